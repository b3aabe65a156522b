/*
 * Row holder for installed apps that adds the user-resource piece with its comment count and a
 * lock image.
 */
package net.valdelio.doyou.android.component.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.valdelio.doyou.android.resource.R;

/**
 * 已安装应用ViewHolder
 *
 */
public class UserAppViewHolder extends ReusedResourceViewHolder {

    public TextView commentCountText;
    public ImageView lockImage;

    public UserAppViewHolder(View convertView) {
        // The one-argument super constructor looks up userResourceLayout, so the row layout must
        // contain that piece or the next line throws a NullPointerException.
        super(convertView);
        userResourceLayout.setVisibility(View.VISIBLE);
        commentCountText = (TextView) userResourceLayout.findViewById(R.id.text_comment_count);
        lockImage = (ImageView) convertView.findViewById(R.id.image_lock);
    }

}
