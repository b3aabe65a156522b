/*
 * Pairs a drawable with an image URL in two public fields.
 */
package net.valdelio.doyou.android.module.resource.app.assist;

import android.graphics.drawable.Drawable;

public class Snapshot {
	
	public Drawable drawable;
	public String imageUrl;

}
