/*
 * Avatar step of profile completion. It reuses SettingUserInfoActivity's avatar cropping and
 * user-info request, but with its own layout. Back is blocked by a hidden left image and an empty
 * onBackPressed, so the user leaves through the next-step button, which starts the upload, opens
 * BindPhone and finishes without waiting for the reply. The right-hand image uploads in place and
 * stays disabled until modifySuccess re-enables it.
 */
package net.valdelio.doyou.android.module.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import net.valdelio.doyou.android.component.utility.CacheUtils;
import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.LazyImageLoader;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.data.auto.ModifyUserInfoParameter;
import net.valdelio.doyou.android.data.auto.UserBasic;
import net.valdelio.doyou.android.data.auto.UserDetail;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.FileUtils;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.ViewUtils;

/**
 * 上传头像界面
 */
public class UploadAvatarActivity extends SettingUserInfoActivity {

	public static final int BIND_CODE = 111;
	private ImageView uploadImageAvatar;

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_improve_info);
		initTopBanner(R.string.improve_info);

		// handler is an inherited field; modifySuccess posts its view updates through it.
		handler = new Handler();

		hideImageMiddle();
		hideImageRight();
		
		// 把返回更改为不可用状态
		getImageLeft().setVisibility(View.INVISIBLE);
		showRightButton();

		uploadImageAvatar = (ImageView) findViewById(R.id.imageview_upload_avatar);
		ViewUtils.bindClickListenerOnViews(this, this,
				R.id.textview_upload_avatar, R.id.textview_next_step);
	}

	@Override
	public void initData() {
		SharedApplication application = SharedApplication.getInstance();
		LocalUser localUser = application.getLocalUser();
		// The temp avatar path depends on the user id, so without a local user or an id,
		// avatarFile is not assigned here.
		if (null != localUser && null != localUser.id) {
			avatarFile = new File(CacheUtils.getCurrentUserTempAvatar(localUser.id));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.textview_upload_avatar) {
			showAvatarPopup();
		} else if (v.getId() == R.id.textview_next_step) {
			// Only starts the upload; BindPhone opens and this screen finishes without waiting for
			// the reply.
			UploadAvatar();
			getActivityTransponder().startActivity(this, ActivityType.BindPhone);
			finish();
		} else if (v == getImageRight()) {  //上传头像
			getImageRight().setEnabled(false);
			UploadAvatar();
		}
	}

	/**
	 * Fills a fresh parameter from localUserDetail through the inherited setModifyParamer, then
	 * sends it with modifyUserInfoDo.
	 */
	private void UploadAvatar() {
		ModifyUserInfoParameter modifyUserInfoParameter = new ModifyUserInfoParameter();
		setModifyParamer(localUserDetail, modifyUserInfoParameter);
		modifyUserInfoDo(modifyUserInfoParameter);
	}

	/**
	 * Left empty, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void modifySuccess(final UserBasic userBasic) {
		// A null userBasic counts as failure: it shows a toast and re-enables the upload image.
		if (userBasic == null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					SharedApplication.makeShortToast(R.string.tip_upload_avatar_failed);
					getImageRight().setEnabled(true);
				}
			});
			
		} else {
			SharedApplication.makeShortToast(R.string.tip_upload_avatar_success);
			handler.post(new Runnable() {
				@Override
				public void run() {
					getImageRight().setEnabled(true);
					
					SharedApplication application = SharedApplication.getInstance();
					LocalUser originalLocalUser = application.getLocalUser();
					
					if (localUserDetail == null) {
						localUserDetail = new UserDetail();
						if (originalLocalUser != null)
							localUserDetail.id = originalLocalUser.id;
					}
					
					// newLocalUser carries only the avatar URL from the response and replaces the
					// application's local user below. changeAvatar is true only when a local user
					// existed and its URL differs, as in "a" to "b"; a null URL in the response
					// leaves it false.
					LocalUser newLocalUser = new LocalUser();
					boolean changeAvatar = false;
					if (userBasic.avatarUrl != null) {
						localUserDetail.avatarUrl = userBasic.avatarUrl;
						newLocalUser.avatarUrl = userBasic.avatarUrl;
						if (originalLocalUser != null && StrUtils.notEqual(originalLocalUser.avatarUrl, userBasic.avatarUrl))
							changeAvatar = true;
					}
					
					bindUserData(localUserDetail);

					application.setLocalUser(newLocalUser);
					notifyUserChanged(changeAvatar, "modify_avatar");
				}
			});
			
			// Runs on this thread right after the post, so the file may be deleted before the
			// posted update runs.
			if (avatarFile != null && avatarFile.exists()) {
				FileUtils.deleteFile(avatarFile);
			}
		}
	}

	@Override
	public void cropSuccessed(Bitmap mBm) {
		// Shows the cropped bitmap as a preview before any upload.
		if (null != uploadImageAvatar) {
			uploadImageAvatar.setImageBitmap(mBm);
		}
	}

	@Override
	public void bindUserData(UserDetail changeUserDetail) {
		super.bindUserData(changeUserDetail);
		// The inherited binding runs first; this screen's preview loads the avatar only when a URL
		// is present.
		if ( changeUserDetail.avatarUrl != null
				&& uploadImageAvatar != null) {
			CommonUtils.loadUserAvatar(getApplicationContext(), changeUserDetail.authType, null, new LazyImageLoader(), uploadImageAvatar, 
					changeUserDetail.avatarUrl, null, getDefaultSmallAvatar(), false, false);
		}
	}
	
}
