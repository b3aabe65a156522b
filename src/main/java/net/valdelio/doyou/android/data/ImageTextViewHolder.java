/*
 * Keeps one ImageView and one TextView together in a single holder.
 */
package net.valdelio.doyou.android.data;

import android.widget.ImageView;
import android.widget.TextView;

public class ImageTextViewHolder {
    public ImageView imageView;
    public TextView textView;
}
