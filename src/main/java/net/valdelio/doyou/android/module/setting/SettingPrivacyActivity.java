/*
 * Shows and edits two privacy settings, one for the app list and one for news. On create it
 * fetches the current settings and writes each value into the text view whose id equals the item
 * code, tagging that view with the value. Picking a visibility from a row's popup updates the
 * text, and records a pending value only when it differs from the loaded tag. On pause the pending
 * values go out in one configure request from a new thread; nothing is sent when neither row was
 * changed.
 */
package net.valdelio.doyou.android.module.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.component.dialog.CustomPopupWindow;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.data.PopupObject;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.ConfigUserPrivacySettingParameter;
import net.valdelio.doyou.android.data.auto.GetUserPrivacySettingParameter;
import net.valdelio.doyou.android.data.auto.MyAppActivityParameter;
import net.valdelio.doyou.android.data.auto.Resource;
import net.valdelio.doyou.android.data.auto.UserPrivacyItem;
import net.valdelio.doyou.android.data.auto.UserPrivacySettings;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.ViewUtils;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

public class SettingPrivacyActivity extends SettingBaseActivity implements
		View.OnClickListener {

	private Handler handler;

	/**
	 * Created on the first tap and reused afterwards; each holds the visibility list plus a cancel
	 * entry.
	 */
	private CustomPopupWindow myAppDialog = null;
	private CustomPopupWindow myNewsDialog = null;
	private TextView myAppTextView;
	private TextView myNewsTextView;

	/**
	 * Pending choices to send on pause; null means the row was not picked or was set back to the
	 * server's value.
	 */
	Resource.Visibility appVisibility = null;
	Resource.Visibility newsVisibility = null;

	private UserPrivacyItem[] userPrivacyItems;
	/**
	 * Both request parameters are built once and get the session token in initData;
	 * configParameter's item list is replaced on each send.
	 */
	private ConfigUserPrivacySettingParameter configParameter = new ConfigUserPrivacySettingParameter();
	private GetUserPrivacySettingParameter getParameter = new GetUserPrivacySettingParameter();

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		setContentView(R.layout.activity_setting_privacy);
		initTopBanner(R.string.privacy);
		initView();
		initData();
	}

	@Override
	public void initView() {
		super.initView();
		
		handler = new Handler();
		
		ViewUtils.bindClickListenerOnViews(this, this,
				R.id.tbrow_my_app_list, R.id.tbrow_my_news,
				R.id.tbrow_single_app_setting);

		// the view ids double as the privacy item codes
		myAppTextView = (TextView) findViewById(R.id.text_my_app_list);
		// After this, findViewById(1) in setTextViewValue returns this view, so a server item with
		// code 1 fills the app-list row and code 4 fills the news row.
		myAppTextView.setId(1);
		
		myNewsTextView = (TextView) findViewById(R.id.text_my_news);
		myNewsTextView.setId(4);
	}

	private void initData() {
		getParameter.sessionToken = SharedApplication.getInstance()
				.getSessionToken();
		configParameter.sessionToken = SharedApplication.getInstance()
				.getSessionToken();

		// Runs after initView, so the handler and the renumbered views exist before any result is
		// applied.
		getPrivacyData();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Each pause starts a new thread that sends whatever pending values the click listeners
		// last set.
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendSettingPrivacyData();
			}
		}).start();
	}

	private void sendSettingPrivacyData() {
		// Item codes come from the views' reassigned ids (1 and 4); the values are the chosen
		// Visibility codes.
		List<UserPrivacyItem> privacyItems = new ArrayList<UserPrivacyItem>(2);
		
		if (appVisibility != null) {
			UserPrivacyItem privacyItem = new UserPrivacyItem();
			privacyItem.privacyItem = myAppTextView.getId();
			privacyItem.privacyValue = appVisibility.code;
			privacyItems.add(privacyItem);
		}
		
		if (newsVisibility != null) {
			UserPrivacyItem privacyItem = new UserPrivacyItem();
			privacyItem.privacyItem = myNewsTextView.getId();
			privacyItem.privacyValue = newsVisibility.code;
			privacyItems.add(privacyItem);
		}
		
		// An empty list means both pending values are null, and no request is made.
		if (privacyItems.size() > 0) {
			this.configParameter.userPrivacyItemList = privacyItems.toArray(new UserPrivacyItem[0]);
			configPrivacy();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tbrow_my_app_list) {
			showMyAppDialog();
		} else if (id == R.id.tbrow_my_news) {
			showMyNewsDialog();
		} else if (id == R.id.tbrow_single_app_setting) {
			MyAppActivityParameter data = new MyAppActivityParameter();
			data.actionType = 2;
			getActivityTransponder().startActivity(this, data,
					ActivityType.MyApp);
		}
	}

	/**
	 * Adds an entry for every Resource.Visibility except code 3, each with the visibility code as
	 * its id. Then it appends a cancel entry whose id is R.string.cancel, which the click
	 * listeners use to tell cancel apart from a choice.
	 */
	private List<PopupObject> getPrivacyPopupData() {
		List<PopupObject> objs = new ArrayList<PopupObject>();
		for (Resource.Visibility visibility : Resource.Visibility.values()) {
			if (visibility.code != 3) {
				PopupObject o = new PopupObject();
				o.setId(visibility.code);
				o.setPopupTextString(visibility.localizedName);
				objs.add(o);
			}
		}

		PopupObject obj1 = new PopupObject();
		obj1.setPopupImageRes(R.drawable.icon_cancel_normal);
		obj1.setPopupTextRes(R.string.cancel);
		obj1.setId(R.string.cancel);
		objs.add(obj1);

		return objs;
	}

	private void showMyAppDialog() {
		// Built only once; later taps show it again unless it is already open.
		if (myAppDialog == null) {
			myAppDialog = new CustomPopupWindow(this);
			myAppDialog.setData(getPrivacyPopupData(),
					myAppOnItemClickListener);
			myAppDialog.show();
		} else if (myAppDialog != null && !myAppDialog.isShowing()) {
			myAppDialog.show();
		}
	}

	private void showMyNewsDialog() {
		if (myNewsDialog == null) {
			myNewsDialog = new CustomPopupWindow(this);
			myNewsDialog.setData(getPrivacyPopupData(),
					myNewsOnItemClickListener);
			myNewsDialog.show();
		} else {
			if (myNewsDialog != null && !myNewsDialog.isShowing()) {
				myNewsDialog.show();
			}
		}
	}

	/**
	 * Reads the chosen code from the clicked view's id, matching the ids set in
	 * getPrivacyPopupData. The tag holds the value loaded from the server. If that was 2 and the
	 * user picks 2, appVisibility becomes null and nothing is sent for this row; any other pick is
	 * stored as pending. The text updates either way.
	 */
	AdapterView.OnItemClickListener myAppOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			int code = view.getId();
			if (code == R.string.cancel) {
				myAppDialog.dismiss();
				return;
			}

			Resource.Visibility visibility = Resource.Visibility.parseCode(code);
			myAppDialog.dismiss();

			Object tag = myAppTextView.getTag();

			myAppTextView.setText(visibility.localizedName);
			if (tag == null || !(tag instanceof Integer)
					|| (Integer) tag != visibility.code) {
				appVisibility = visibility;
			} else {
				appVisibility = null;
			}
		}
	};

	/**
	 * Same rule as myAppOnItemClickListener, for the news row and newsVisibility.
	 */
	AdapterView.OnItemClickListener myNewsOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			int code = view.getId();
			if (code == R.string.cancel) {
				myNewsDialog.dismiss();
				return;
			}

			Resource.Visibility visibility = Resource.Visibility.parseCode(code);
			myNewsDialog.dismiss();

			Object tag = myNewsTextView.getTag();

			myNewsTextView.setText(visibility.localizedName);
			if (tag == null || !(tag instanceof Integer)
					|| (Integer) tag != visibility.code) {
				newsVisibility = visibility;
			} else {
				newsVisibility = null;
			}
		}
	};

	/**
	 * Failures here are only logged; the rows keep their layout text, and the pending values stay
	 * null until the user picks.
	 */
	private void getPrivacyData() {
		UserService.getUserPrivacySetting(this, getParameter, new ServiceRequester() {

			@Override
			public void onErrorUnsafe(String error) {
				L.e("get privacy data error",error);
			}

			@Override
			public void onResultUnsafe(ResultEx result) {
				if (result.isSuccess()) {
					UserPrivacySettings userPrivacySettings = (UserPrivacySettings) result.getResultObject(UserPrivacySettings.class);
					getDataSuccess(userPrivacySettings);
				} else {
					L.e("get privacy data failed", result);
				}
			}
			
		});
	}

	/**
	 * View updates are posted to the handler rather than done in the callback; userPrivacyItems
	 * keeps the server's array.
	 */
	private void getDataSuccess(final UserPrivacySettings settings) {
		if (settings == null) {
			L.e("get privacy success but data error");
		} else {
			handler.post(new SafeRunnable() {
				@Override
				public void runUnsafe() {
					userPrivacyItems = settings.userPrivacyItemList;
					for (int i = 0; i < userPrivacyItems.length; i++) {
						UserPrivacyItem item = userPrivacyItems[i];
						setTextViewValue(item);
					}
				}
			});

		}
	}

	/**
	 * Items with a null code or null value are logged and skipped. The code is used as a view id,
	 * so a code that matches no view is skipped. The tag set here is what the click listeners
	 * compare against to detect a change.
	 */
	private void setTextViewValue(UserPrivacyItem item) {
		Integer itemPrivacyItem = item.privacyItem;
		if (itemPrivacyItem == null) {
			L.e("privacy data null");
		} else {
			Integer itemPrivacyValue = item.privacyValue;
			if (itemPrivacyValue == null) {
				L.e("privacy data null");
			} else {
				TextView tv = (TextView) findViewById(itemPrivacyItem);
				// Also skipped when the value's PrivacyValue has no localized name.
				if (tv != null
						&& UserPrivacyItem.PrivacyValue.parseCode(
								itemPrivacyValue).localizedName != null) {
					tv.setText(UserPrivacyItem.PrivacyValue.parseCode(
							itemPrivacyValue).localizedName);
					tv.setTag(itemPrivacyValue);
				}
			}
		}
	}

	private void configPrivacy() {
		// Called from the thread started in onPause; success and failure are reported only by
		// toast and log.
		UserService.configUserPrivacySetting(this, configParameter, new ServiceRequester() {

			@Override
			public void onErrorUnsafe(String error) {
				L.e("config privacy data error", error);
				SharedApplication.makeLongToast(R.string.tip_notice_error);
			}

			@Override
			public void onResultUnsafe(ResultEx result) {
				if (result.isSuccess()) {
					SharedApplication
							.makeShortToast(R.string.tip_modify_userinfo_success);
				} else {
					L.e("config privacy data failed", result);
					SharedApplication
							.makeLongToast(R.string.tip_modify_userinfo_failed);
				}
			}

		});
	}

}
