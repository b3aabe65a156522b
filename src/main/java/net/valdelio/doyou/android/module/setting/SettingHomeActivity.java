/*
 * Runs the settings home screen: each resume rebuilds click bindings, shows or hides rows by login
 * state, and refreshes the avatar, the phonebook status and the bound state of three social
 * networks. Row clicks either open another settings screen, or, for the phonebook and network
 * rows, show an unbind confirmation or start authorization. snsType and bPhoneBook are written by
 * the row handlers and read later by the dialog listener, and sns keeps the network being
 * authorized so onActivityResult can pass it the result. Logout first clears local state, then
 * asks the server to log out if a session token is still available.
 */
package net.valdelio.doyou.android.module.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.valdelio.doyou.android.component.activity.SharedSlidingActivity;
import net.valdelio.doyou.android.component.dialog.CustomDialog;
import net.valdelio.doyou.android.component.safe.DialogInterfaceSafeOnClickListener;
import net.valdelio.doyou.android.component.utility.CacheManager;
import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.SocialPreferenceUtils;
import net.valdelio.doyou.android.component.utility.StatePreferenceUtils;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.component.utility.sns.QQWeiboSns;
import net.valdelio.doyou.android.component.utility.sns.QQWeiboUtils;
import net.valdelio.doyou.android.component.utility.sns.RenrenSns;
import net.valdelio.doyou.android.component.utility.sns.RenrenUtils;
import net.valdelio.doyou.android.component.utility.sns.SNS;
import net.valdelio.doyou.android.component.utility.sns.SinaWeiboSns;
import net.valdelio.doyou.android.component.utility.sns.SinaWeiboUtils;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.data.auto.LogoutUserParameter;
import net.valdelio.doyou.android.data.auto.SettingHomeActivityParameter;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.ViewUtils;

public class SettingHomeActivity extends SharedSlidingActivity implements
		View.OnClickListener {

	/**
	 * Request code for the login screen opened from the user info row; onActivityResult rebuilds
	 * the view and data when that code returns.
	 */
	private static final int FLAG_LOGIN = 10;

	private ImageView imageAvatar;

	private TextView textPhoneBookActiveStatus;

	private TextView weiBoText;
	private TextView qqText;
	private TextView renrenText;

	/**
	 * True while the open unbind dialog is for the phonebook. The positive button checks this
	 * before snsType, so each SNS row click clears it.
	 */
	private boolean bPhoneBook = false;
	/**
	 * Network picked by the last row click: 1 Sina Weibo, 2 QQ Weibo, 3 Renren; createSns,
	 * setBindText and the dialog listener all use this numbering, and the default 0 matches none
	 * of them.
	 */
	private int snsType;
	/**
	 * Null until bindSns or a restore creates it; onActivityResult forwards non-login results only
	 * while it is non-null.
	 */
	private SNS sns;
	/**
	 * Recreated by initView on each resume; logoutUserDo posts its navigation through it.
	 */
	private Handler handler;

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		setContentView(R.layout.activity_setting_home);
		initTopBanner(R.string.setting);
		hideImageMiddle();
		hideImageRight();
	}

	@Override
	protected void onResume() {
		// Done on every resume rather than once in onCreate, so row visibility and statuses follow
		// login or binding changes made on other screens.
		initView();
		initData();

		super.onResume();
	}

	private void initView() {

		handler = new Handler();

		ViewUtils.bindClickListenerOnViews(this, this,
				R.id.tbrow_userinfo,
				R.id.tbrow_authority,
				R.id.tbrow_privacy,
				R.id.tbrow_message_notice,
				R.id.tbrow_phonebook,
				R.id.tbrow_sina_weibo,
				R.id.tbrow_qq_weibo,
				R.id.tbrow_renren,
				R.id.tbrow_download,
				R.id.tbrow_app_move,
				R.id.button_loginout);

		isUserLogin();

		View userInfoView = findViewById(R.id.tbrow_userinfo);

		imageAvatar = (ImageView) userInfoView.findViewById(R.id.image_avatar);

		textPhoneBookActiveStatus = (TextView) findViewById(R.id.text_phonebook_status);

		weiBoText = (TextView) findViewById(R.id.text_sina_weibo_status);

		qqText = (TextView) findViewById(R.id.text_qq_weibo_status);

		renrenText = (TextView) findViewById(R.id.text_renren_status);

		SettingHomeActivityParameter parameter = new SettingHomeActivityParameter();
		parameter.parseIntentParameter(getIntent());
		// The null check comes first because comparing with 2 unboxes actionType; for type 2 the
		// left image's click listener is replaced with one that only finishes this screen.
		if (parameter.actionType != null && parameter.actionType == 2) {
			getImageLeft().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

	}

	/**
	 * Message notice, download and app move rows stay visible when logged out; with the rows below
	 * it hidden, the user info row takes the top-item background.
	 */
	private void isUserLogin() {

		if (!isUserLoggedIn()) {

			findViewById(R.id.tbrow_userinfo).setBackgroundResource(
					R.drawable.setting_item_bg_top);

			ViewUtils.hideViews(this, R.id.tbrow_authority,
					R.id.tbrow_privacy, R.id.tbrow_phonebook,
					R.id.tbrow_sina_weibo, R.id.tbrow_qq_weibo,
					R.id.tbrow_renren, R.id.button_loginout);
		} else {
			ViewUtils.showViews(this, R.id.tbrow_authority,
					R.id.tbrow_privacy, R.id.tbrow_message_notice,
					R.id.tbrow_phonebook, R.id.tbrow_sina_weibo,
					R.id.tbrow_qq_weibo, R.id.tbrow_renren,
					R.id.button_loginout);
		}
	}

	private void initData() {
		LocalUser localUser = SharedApplication.getInstance().getLocalUser();
		// With no local user only an error is logged, and the avatar and status texts keep
		// whatever they already show.
		if (localUser == null) {
			L.e("user对象为空");
		} else {

			CommonUtils.loadUserAvatar(this.imageAvatar, null, localUser,
					getDefaultSmallAvatar());

			if (StatePreferenceUtils.isPhonebookEnabled()) {
				textPhoneBookActiveStatus.setText(R.string.activate);
			} else {
				textPhoneBookActiveStatus.setText(R.string.not_activate);
			}

			setBindText(1);
			setBindText(2);
			setBindText(3);

		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		// Logged out, the user info row opens login for a result; logged in, it opens the user
		// info screen.
		if (id == R.id.tbrow_userinfo) {

			if (!isUserLoggedIn()) {
				getActivityTransponder().startActivityForResult(this,
						FLAG_LOGIN,
						ActivityType.Login);

			} else {
				getActivityTransponder().startActivity(this,
						ActivityType.SettingUserInfo);
			}
		} else if (id == R.id.tbrow_authority) {
			getActivityTransponder().startActivity(this,
					ActivityType.SettingAuthority);

		} else if (id == R.id.tbrow_privacy) {
			getActivityTransponder().startActivity(this,
					ActivityType.SettingPrivacy);

		} else if (id == R.id.tbrow_message_notice) {
			getActivityTransponder().startActivity(this,
					ActivityType.SettingMessage);

		} else if (id == R.id.tbrow_phonebook) {
			phoneBookClick();
		} else if (id == R.id.tbrow_sina_weibo) {
			weiboClick();
		} else if (id == R.id.tbrow_qq_weibo) {
			qqClick();
		} else if (id == R.id.tbrow_renren) {
			renrenClick();
		} else if (id == R.id.tbrow_download) {
			getActivityTransponder().startActivity(this,
					ActivityType.SettingAppDownloadManage);
		} else if (id == R.id.tbrow_app_move) {
			getActivityTransponder().startActivity(this,
					ActivityType.SettingAppManage);

		} else if (id == R.id.button_loginout) {
			// Local logout runs before the server request, so LogoutUser sends whatever token
			// getSessionToken still returns at that point.
			logoutUserDo();
			LogoutUser();
		}
	}

	private void phoneBookClick() {
		// An active phonebook offers unbinding; bPhoneBook makes the dialog's confirm button
		// disable the phonebook rather than a network.
		if (StatePreferenceUtils.isPhonebookEnabled()) {
			bPhoneBook = true;
			showDialogUnbind(R.string.phonebook);
		} else {
			bPhoneBook = false;
			getActivityTransponder().startActivity(this,
					ActivityType.PhonebookImport);
		}

	}

	private void weiboClick() {
		// snsType is set before either branch, because both the unbind dialog listener and bindSns
		// read it.
		snsType = 1;
		bPhoneBook = false;
		if (SinaWeiboUtils.isAuthValild()) {
			showDialogUnbind(R.string.sinaweibo);
		} else {
			bindSns();
		}
	}

	private void qqClick() {
		snsType = 2;
		bPhoneBook = false;
		if (QQWeiboUtils.isAuthValild()) {
			showDialogUnbind(R.string.qqweibo);
		} else {
			bindSns();
		}
	}

	private void renrenClick() {
		snsType = 3;
		bPhoneBook = false;
		if (RenrenUtils.isAuthValild()) {
			showDialogUnbind(R.string.renren);
		} else {
			bindSns();
		}
	}

	/**
	 * The title joins the confirm text and the item name, and one listener serves both buttons, so
	 * what confirm does depends on bPhoneBook and snsType when it is pressed.
	 */
	private void showDialogUnbind(int id) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		CustomOnClickListener listener = new CustomOnClickListener();
		builder.setTitle(getString(R.string.sure_unbind) + getString(id))
				.setNegativeButton(getString(R.string.cancel), listener)
				.setPositiveButton(getString(R.string.confirm), listener);
		CustomDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Inner class, so it reads and writes the activity's bPhoneBook, snsType and status text
	 * fields directly.
	 */
	class CustomOnClickListener extends DialogInterfaceSafeOnClickListener {
		@Override
		public void onClickUnsafe(DialogInterface dialog, int id) {
			switch (id) {
			case DialogInterface.BUTTON_POSITIVE:
				if (bPhoneBook) {
					StatePreferenceUtils.setPhonebookDisabled();
					textPhoneBookActiveStatus.setText(R.string.not_activate);
					bPhoneBook = false;
				} else {
					// Clears the stored auth of the chosen network and marks its row unbound; any
					// other snsType clears nothing, but the dialog is still dismissed.
					switch (snsType) {
					case 1:
						SocialPreferenceUtils.clearSinaWeiboAuth();
						weiBoText.setText(R.string.unbound);
						break;
					case 2:
						SocialPreferenceUtils.clearQQWeiboAuth();
						qqText.setText(R.string.unbound);
						break;
					case 3:
						SocialPreferenceUtils.clearRenrenAuth();
						renrenText.setText(R.string.unbound);
						break;
					}
				}
				dialog.dismiss();
				break;
			// showDialogUnbind sets no neutral button; this case leaves the dialog open.
			case DialogInterface.BUTTON_NEUTRAL:
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			default:
				dialog.dismiss();
				break;
			}

		};

	}

	/**
	 * Replaces sns with a fresh instance for the current snsType and starts authorization only
	 * when it is not already valid; the outcome comes back through onActivityResult.
	 */
	private void bindSns() {

		createSns();

		if (!sns.isAuthValild()) {
			sns.authorize(this);
		}
	}

	/**
	 * Reads each network's stored auth validity, so the text matches whatever SinaWeiboUtils,
	 * QQWeiboUtils or RenrenUtils report now; values other than 1 to 3 change nothing.
	 */
	private void setBindText(int snsType) {

		switch (snsType) {
		case 1:
			if (SinaWeiboUtils.isAuthValild()) {
				weiBoText.setText(R.string.bounded);
			} else {
				weiBoText.setText(R.string.unbound);
			}
			break;
		case 2:
			if (QQWeiboUtils.isAuthValild()) {
				qqText.setText(R.string.bounded);
			} else {
				qqText.setText(R.string.unbound);
			}
			break;
		case 3:
			if (RenrenUtils.isAuthValild()) {
				renrenText.setText(R.string.bounded);
			} else {
				renrenText.setText(R.string.unbound);
			}

			break;
		default:
			break;
		}
	}

	private void LogoutUser() {
		LogoutUserParameter parameter = new LogoutUserParameter();
		SharedApplication application = SharedApplication.getInstance();
		String sessionToken = application.getSessionToken();
		// With no token the server is not told at all; on a reply only success is logged, and
		// timeouts and errors go to the base requester.
		if (sessionToken != null) {
			parameter.sessionToken = sessionToken;
			UserService.logoutUser(this, parameter, new ServiceRequester() {

				@Override
				public void onTimeoutUnsafe() {
					super.onTimeoutUnsafe();
				}

				@Override
				public void onResultUnsafe(ResultEx resultEx) {
					if (resultEx.isSuccess()) {
						L.e("logout success");
					}
				}

				@Override
				public void onErrorUnsafe(String error) {
					super.onErrorUnsafe(error);
				}
			});
		}
	}

	private void logoutUserDo() {
		SharedApplication.getInstance().logoutUser();
		SocialPreferenceUtils.clearAllSocialAuth();
		notifyUserChanged(false, "user_logout");

		// Posting makes the switch to the loading menu and finish run after this click handler
		// returns, so the cache clearing below and LogoutUser in onClick run first.
		handler.post(new Runnable() {

			@Override
			public void run() {

				getActivityTransponder().startActivity(
						SettingHomeActivity.this, ActivityType.LoadingMenu);
				finish();
			}
		});

		CacheManager.clearExpiredCaches();
	}

	/**
	 * Keeps a started bind's network, so that a screen rebuilt while the authorization screen is
	 * open still takes the result.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (sns != null) {
			// Only stored when a bind was started; otherwise the key is absent.
			outState.putInt("snsType", snsType);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A missing key gives 0, createSns then matches nothing and sns stays null, so no
		// authorization result will be forwarded.
		snsType = savedInstanceState.getInt("snsType");
		createSns();
	}

	/** Sets sns to the SNS matching snsType; any other type leaves it as it is. */
	private void createSns() {
		switch (snsType) {
		case 1:
			sns = new SinaWeiboSns();
			break;
		case 2:
			sns = new QQWeiboSns();
			break;
		case 3:
			sns = new RenrenSns();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {

		// A login result rebuilds the screen so the rows hidden while logged out appear.
		if (requestCode == FLAG_LOGIN) {
			initView();
			initData();
		} else if (sns != null) {
			// Any request code other than FLAG_LOGIN reaches sns while it is set; its return value
			// says whether authorization succeeded.
			boolean isSuccess = sns.onActivityResult(requestCode, resultCode,
					data);

			if (isSuccess) {
				// Refreshes only the row of the network just authorized, e.g. snsType 2 updates
				// qqText.
				if (snsType == 1) {

					setBindText(1);
				} else if (snsType == 2) {
					setBindText(2);
				} else if (snsType == 3) {
					setBindText(3);
				}
			} else {
				L.e("Authorizing failed.");
			}
		}

	}
}
