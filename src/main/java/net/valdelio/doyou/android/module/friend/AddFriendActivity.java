/*
 * Offers five ways to add friends as clickable rows. onCreateUnsafe binds this activity as the
 * click listener for all five rows and hides the banner's middle and right images. onClick
 * dispatches on the view id: search and phonebook open activities by ActivityType. The three
 * social rows open the friend invite screen with a numeric invite way.
 */
package net.valdelio.doyou.android.module.friend;

import android.os.Bundle;
import android.view.View;

import net.valdelio.doyou.android.component.activity.SharedDetailActivity;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.ViewUtils;

public class AddFriendActivity extends SharedDetailActivity implements View.OnClickListener {
	
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		initTopBanner(R.string.add_friend);
		
		ViewUtils.bindClickListenerOnViews(this, this,
				R.id.tbrow_search, R.id.tbrow_phonebook,
				R.id.tbrow_qqweibo, R.id.tbrow_sinaweibo, R.id.tbrow_renren);
		this.hideImageMiddle();
		this.hideImageRight();
	}
	
	@Override
	public void onClick(View v) {
		// Ids other than the five bound rows fall through every branch and do nothing.
		int id = v.getId();
		if (id == R.id.tbrow_search) {
			getActivityTransponder().startActivity(this, ActivityType.FriendSearch);
		} else if (id == R.id.tbrow_phonebook) {
			getActivityTransponder().startActivity(this, ActivityType.PhonebookImport);
		} else if (id == R.id.tbrow_qqweibo) {
			// invite way: 2 = Tencent Weibo
			getActivityTransponder().startFriendInviteActivity(this, 2);
		} else if (id == R.id.tbrow_sinaweibo) {
			// invite way: 1 = Sina Weibo
			getActivityTransponder().startFriendInviteActivity(this, 1);
		} else if (id == R.id.tbrow_renren) {
			// invite way: 3 = Renren
			getActivityTransponder().startFriendInviteActivity(this, 3);
		}
	}
}
