/*
 * Extends the reused resource row holder for favourite lists. It makes favoriteResourceLayout
 * visible and finds the size layout inside it, with the value and label texts that
 * FavoriteAppAdapter fills with a size or a price.
 */
package net.valdelio.doyou.android.module.favorite.assist;

import android.view.View;
import android.widget.TextView;

import net.valdelio.doyou.android.component.adapter.ReusedResourceViewHolder;
import net.valdelio.doyou.android.resource.R;

public class FavoriteAppViewHolder extends ReusedResourceViewHolder {
	public View resourceSizeLayout;
	public TextView resourceSizeText;
	public TextView resourceSizeLabelText;

	public FavoriteAppViewHolder(View convertView) {
		super(convertView);
		favoriteResourceLayout.setVisibility(View.VISIBLE);
		resourceSizeLayout = favoriteResourceLayout
				.findViewById(R.id.layout_resource_size);
		resourceSizeText = (TextView) resourceSizeLayout
				.findViewById(R.id.text_resource_size);
		resourceSizeLabelText = (TextView) resourceSizeLayout
				.findViewById(R.id.text_resource_size_label);
	}
}
