/*
 * Looks up and caches the views of a contact list row once, when the row is inflated, so adapters
 * can rebind recycled rows through the public fields without repeated findViewById calls.
 */
package net.valdelio.doyou.android.component.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.valdelio.doyou.android.resource.R;

public class FriendViewHolder {
	/**
	 * Any id missing from the inflated layout leaves its field null, since findViewById returns
	 * null for an unknown id.
	 */
	public FriendViewHolder(View convertView) {
		avatarImage = (ImageView) convertView.findViewById(R.id.image_avatar);
		nicknameText = (TextView) convertView.findViewById(R.id.text_nickname);
		noClusterInfoText = (TextView) convertView.findViewById(R.id.text_no_cluster_info);
		genderImage = (ImageView) convertView.findViewById(R.id.image_gender);
		clusterLayout = (LinearLayout) convertView.findViewById(R.id.layout_clusters);
		handleFriendText = (TextView) convertView.findViewById(R.id.text_handle_friend);
		multiSelectImage = (ImageView) convertView.findViewById(R.id.image_select_button);

		// Exactly three cluster slots exist; handleUserCluster in FriendAdapterBase caps the names
		// it shows at this length.
		clusterTextArray = new TextView[3];
		clusterTextArray[0] = (TextView) convertView.findViewById(R.id.text_cluster1);
		clusterTextArray[1] = (TextView) convertView.findViewById(R.id.text_cluster2);
		clusterTextArray[2] = (TextView) convertView.findViewById(R.id.text_cluster3);

		friendLayout = (RelativeLayout) convertView.findViewById(R.id.layout_contact_user);
		groupHeaderText = (TextView) convertView.findViewById(R.id.text_header);
	}

	public ImageView avatarImage;
	
	public ImageView genderImage;
	
	public TextView nicknameText;

	public TextView noClusterInfoText;
	
	public LinearLayout clusterLayout;
	
	public TextView[] clusterTextArray;

	public TextView handleFriendText;
	
	public ImageView multiSelectImage;
	
	public RelativeLayout friendLayout;
	
	public TextView groupHeaderText;
}
