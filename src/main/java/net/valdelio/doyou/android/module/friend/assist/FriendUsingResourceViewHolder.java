/*
 * Extends the reused resource row holder by showing its cluster-using layout and looking up the
 * more-users image and four avatar images inside it.
 */
package net.valdelio.doyou.android.module.friend.assist;

import android.view.View;
import android.widget.ImageView;

import net.valdelio.doyou.android.component.adapter.ReusedResourceViewHolder;
import net.valdelio.doyou.android.resource.R;

public class FriendUsingResourceViewHolder extends ReusedResourceViewHolder {

    public ImageView moreImage;
    public ImageView []avatarImages;

    public FriendUsingResourceViewHolder(View convertView) {
        super(convertView);

        clusterUsingLayout.setVisibility(View.VISIBLE);

        moreImage = (ImageView) clusterUsingLayout.findViewById(R.id.image_more_user);

        // Slot order here is the order avatars are filled, and the array length caps how many
        // users a row shows.
        avatarImages = new ImageView[]{(ImageView) clusterUsingLayout.findViewById(R.id.image_avatar1),
                (ImageView) clusterUsingLayout.findViewById(R.id.image_avatar2),
                (ImageView) clusterUsingLayout.findViewById(R.id.image_avatar3),
                (ImageView) clusterUsingLayout.findViewById(R.id.image_avatar4)};
    }
}
