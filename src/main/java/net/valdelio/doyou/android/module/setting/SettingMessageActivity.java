/*
 * Shows four notification switches, for messages, flowmeter, dynamic replies and new fans, loaded
 * from local preferences into both the checkboxes and the boolean fields. When logged in it also
 * fetches the server settings and overwrites the two server-backed switches. Row clicks only
 * toggle checkboxes; nothing is saved until the screen is destroyed, when each checkbox is
 * compared with its field, changed values are written to preferences, and changed server-backed
 * ones are sent to the server.
 */
package net.valdelio.doyou.android.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.component.activity.SharedDetailActivity;
import net.valdelio.doyou.android.component.utility.FlowmeterMonitor;
import net.valdelio.doyou.android.component.utility.StatePreferenceUtils;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.ConfigUserNotificationSettingParameter;
import net.valdelio.doyou.android.data.auto.GetUserNotificationSettingParameter;
import net.valdelio.doyou.android.data.auto.UserNotificationItem;
import net.valdelio.doyou.android.data.auto.UserNotificationSettings;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.ViewUtils;

public class SettingMessageActivity extends SharedDetailActivity implements
		View.OnClickListener {

	private CheckBox checkBoxNotification;
	private CheckBox checkBoxFlowmeter;
	private CheckBox checkBoxDynamicReply;
	private CheckBox checkBoxNewFans;

	/**
	 * Baseline values as loaded or last synced from the server; configUserNotificationSetting
	 * compares them with the checkboxes to find changes.
	 */
	private boolean isMessageNotificationEnabled;
	private boolean isFlowmeterNotificationEnabled;
	private boolean isDynamicReplyNotificationEnabled;
	private boolean isNewFansNotificationEnabled;

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		setContentView(R.layout.activity_setting_message);
		initTopBanner(R.string.message_notice);
		initView();
		initData();
	}

	public void initView() {
		hideImageMiddle();
		hideImageRight();
		checkBoxNotification = (CheckBox) findViewById(R.id.check_notification_setting);
		checkBoxFlowmeter = (CheckBox) findViewById(R.id.check_flowmeter_setting);
		checkBoxDynamicReply = (CheckBox) findViewById(R.id.check_dynamic_reply_setting);
		checkBoxNewFans = (CheckBox) findViewById(R.id.check_new_fans_setting);

		// Logged out, the dynamic reply and new fans rows are hidden and the flowmeter row gets a
		// different background; hidden rows cannot be clicked, so their checkboxes stay at
		// baseline and nothing is sent to the server.
		if (!SharedApplication.isUserLoggedIn()) {
			findViewById(R.id.tbrow_flowmeter_setting).setBackgroundResource(
					R.drawable.setting_item_bg);
			hideView(findViewById(R.id.tbrow_dynamic_reply_setting));
			hideView(findViewById(R.id.tbrow_new_fans_setting));
		}

		ViewUtils.bindClickListenerOnViews(this, this,
				R.id.tbrow_notification_setting,
				R.id.tbrow_flowmeter_setting, R.id.tbrow_dynamic_reply_setting,
				R.id.tbrow_new_fans_setting);
	}

	private void initData() {

		isMessageNotificationEnabled = StatePreferenceUtils
				.isMessageNotificationEnabled();
		isFlowmeterNotificationEnabled = StatePreferenceUtils
				.isFlowmeterNotificationEnabled();
		isDynamicReplyNotificationEnabled = StatePreferenceUtils
				.isDynamicReplyNotificationEnabled();
		isNewFansNotificationEnabled = StatePreferenceUtils
				.isNewFansNotificationEnabled();

		// Checkboxes start equal to their baselines, so closing the screen without touching
		// anything saves and sends nothing.
		checkBoxNotification.setChecked(isMessageNotificationEnabled);
		checkBoxFlowmeter.setChecked(isFlowmeterNotificationEnabled);
		checkBoxDynamicReply.setChecked(isDynamicReplyNotificationEnabled);
		checkBoxNewFans.setChecked(isNewFansNotificationEnabled);

		if (SharedApplication.isUserLoggedIn()) {
			getNotificationSetting();
		}
	}

	/**
	 * An error reply is ignored, leaving the locally stored values in place.
	 */
	private void getNotificationSetting() {
		GetUserNotificationSettingParameter parameter = new GetUserNotificationSettingParameter();
		parameter.sessionToken = SharedApplication.getInstance()
				.getSessionToken();
		UserService.getUserNotificationSetting(this, parameter,
				new ServiceRequester() {

					@Override
					public void onErrorUnsafe(String errorMessage) {

					}

					@Override
					public void onResultUnsafe(ResultEx resultEx) {

						if (resultEx.isSuccess()) {

							UserNotificationSettings retult = (UserNotificationSettings) resultEx
									.getResultObject(UserNotificationSettings.class);

							// A missing or empty item list leaves the local values unchanged.
							if (retult != null && retult.userNotificationItemList!=null && retult.userNotificationItemList.length>0) {
								setUserNotificationItemSetting(retult.userNotificationItemList);
							}
						}
					}
				});
	}

	private void setUserNotificationItemSetting(
			final UserNotificationItem[] userNotificationItemList) {

		// Fields and checkboxes are updated inside a runnable posted to getHandler() rather than
		// directly in the result callback.
		getHandler().post(new Runnable() {

			@Override
			public void run() {
				for (UserNotificationItem userNotificationItem : userNotificationItemList) {
					// Items with a null code or value are skipped; code 4 is dynamic reply and 1
					// is new fans, value 1 means on and any other value off, and other codes are
					// ignored. Example: {4, 2} while dynamic reply is on calls
					// setDynamicReplyNotificationEnabled(false).
					if (userNotificationItem.notificationItem != null
							&& userNotificationItem.notificationValue != null) {

						if (userNotificationItem.notificationItem == 4) {
							if (userNotificationItem.notificationValue == 1) {
								if (!isDynamicReplyNotificationEnabled) {
									setDynamicReplyNotificationEnabled(true);
								}
							} else {
								if (isDynamicReplyNotificationEnabled) {
									setDynamicReplyNotificationEnabled(false);
								}
							}
						}
						else if (userNotificationItem.notificationItem == 1) {
							if (userNotificationItem.notificationValue == 1) {
								if (!isNewFansNotificationEnabled) {
									setNewFansNotificationEnabled(true);
								}
							} else {
								if (isNewFansNotificationEnabled) {
									setNewFansNotificationEnabled(false);
								}
							}
						}
					}
				}
			}

		});
	}

	/**
	 * Updates baseline, checkbox and preference together, so a value taken from the server is not
	 * treated as a user change when the screen closes.
	 */
	private void setNewFansNotificationEnabled(boolean enabled) {

		isNewFansNotificationEnabled = enabled;
		checkBoxNewFans.setChecked(enabled);
		StatePreferenceUtils.setNewFansNotificationEnabled(enabled);
	}

	private void setDynamicReplyNotificationEnabled(boolean enabled) {

		isDynamicReplyNotificationEnabled = enabled;
		checkBoxDynamicReply.setChecked(enabled);
		StatePreferenceUtils.setDynamicReplyNotificationEnabled(enabled);
	}


	/**
	 * Capacity 2 because only dynamic reply and new fans go to the server; message and flowmeter
	 * changes are stored only locally.
	 */
	private void configUserNotificationSetting() {
		List<UserNotificationItem> userNotificationItemList = new ArrayList<UserNotificationItem>(
				2);

		if (isMessageNotificationEnabled != checkBoxNotification.isChecked()) {
			StatePreferenceUtils
					.setMessageNotificationEnabled(checkBoxNotification
							.isChecked());
		}

		if (isFlowmeterNotificationEnabled != checkBoxFlowmeter.isChecked()) {
			StatePreferenceUtils
					.setFlowmeterNotificationEnabled(checkBoxFlowmeter
							.isChecked());
			// Any flowmeter change, on or off, cancels the current flow warning.
			FlowmeterMonitor.getInstance(this).cancelFlowWarn();
		}

		if (isDynamicReplyNotificationEnabled != checkBoxDynamicReply
				.isChecked()) {
			StatePreferenceUtils
					.setDynamicReplyNotificationEnabled(checkBoxDynamicReply
							.isChecked());
			UserNotificationItem userNotificationItem = new UserNotificationItem();
			userNotificationItem.notificationItem = 4;
			// Sends 1 for on and 2 for off; the reading side treats only 1 as on.
			userNotificationItem.notificationValue = (checkBoxDynamicReply
					.isChecked() ? 1 : 2);
			userNotificationItemList.add(userNotificationItem);
		}

		if (isNewFansNotificationEnabled != checkBoxNewFans.isChecked()) {
			StatePreferenceUtils
					.setNewFansNotificationEnabled(checkBoxNewFans.isChecked());
			UserNotificationItem userNotificationItem = new UserNotificationItem();
			userNotificationItem.notificationItem = 1;
			userNotificationItem.notificationValue = (checkBoxNewFans
					.isChecked() ? 1 : 2);
			userNotificationItemList.add(userNotificationItem);
		}

		// The request is sent only when a server-backed item changed; on failure a toast is shown,
		// but the preferences written above keep the new values.
		if (userNotificationItemList.size() != 0) {
			ConfigUserNotificationSettingParameter parameter = new ConfigUserNotificationSettingParameter();
			parameter.sessionToken = SharedApplication.getInstance()
					.getSessionToken();
			parameter.userNotificationItemList = userNotificationItemList
					.toArray(new UserNotificationItem[0]);
			UserService.configUserNotificationSetting(this, parameter,
					new ServiceRequester() {

						@Override
						public void onErrorUnsafe(String errorMessage) {
							SharedApplication
									.makeShortToast(R.string.notification_setting_failed);
						}

						@Override
						public void onResultUnsafe(ResultEx resultEx) {
							if (resultEx.isFailed()) {
								SharedApplication
										.makeShortToast(R.string.notification_setting_failed);
							}
						}
					});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroyUnsafe() {
		super.onDestroyUnsafe();
		// Saving happens here, after the base teardown, so every exit that destroys the screen
		// saves, while onPause adds nothing.
		configUserNotificationSetting();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each row click inverts its checkbox; the ternary is plain negation.
		if (id == R.id.tbrow_notification_setting) {
			checkBoxNotification.setChecked(!checkBoxNotification.isChecked() ? true
					: false);

		} else if (id == R.id.tbrow_flowmeter_setting) {
			checkBoxFlowmeter.setChecked(!checkBoxFlowmeter.isChecked() ? true
					: false);
		} else if (id == R.id.tbrow_dynamic_reply_setting) {
			checkBoxDynamicReply.setChecked(!checkBoxDynamicReply.isChecked() ? true
					: false);
		} else if (id == R.id.tbrow_new_fans_setting) {
			checkBoxNewFans.setChecked(!checkBoxNewFans.isChecked() ? true
					: false);
		}

	}

}
