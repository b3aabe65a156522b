package net.valdelio.doyou.android.component.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.valdelio.doyou.android.component.safe.SafeBroadcastReceiver;
import net.valdelio.doyou.android.component.utility.service.DeviceService;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.data.GlobalConsts;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.CheckFlowmeterParameter;
import net.valdelio.doyou.android.data.auto.CheckedFlowmeter;
import net.valdelio.doyou.android.data.auto.LocalFlowmeter;
import net.valdelio.doyou.android.data.auto.MonthFlowmeter;
import net.valdelio.doyou.android.data.auto.UploadProgramControlledBusinessParameter;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.NumberUtils;

/**
 * Mobile data use of this month and of today, in bytes, kept in FlowmeterPreferenceUtils and
 * brought up to date from the mobile byte counters on every init(). It also asks the operator by
 * SMS for the real figures (calibration) or for the program-controlled business list, and warns
 * by notification when little of the month's allowance is left.
 */
public class FlowmeterMonitor {
	private static final int FLOW_WARN_NOTIFICATION_ID = 123345568;

	private static FlowmeterMonitor instance;

	private Context context;
	private LocalFlowmeter localFlowmeter;
	private MonthFlowmeter monthFlowmeter;
	private boolean flowWarnShown = false;

	private ProviderSmsReceiver flowmeterSmsReceiver;
	private ProviderSmsReceiver pcbSmsReceiver;

	private FlowmeterMonitor(Context context) {
		this.context = context;
	}

	public static synchronized FlowmeterMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new FlowmeterMonitor(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Adds the mobile bytes counted since the last call to this month and to today; a new month
	 * or day starts from 0. The counters restart at boot, so a reading below the stored one counts
	 * in full. The first call only takes the reading. Must run before the getters and before
	 * calibrationFlowmeter.
	 */
	public void init() {
		Date now = TimeUtils.getCorrectDate();
		String monthCode = new SimpleDateFormat("yyyyMM").format(now);
		String todayCode = new SimpleDateFormat("yyyyMMdd").format(now);

		// -1 from both counters means the device does not count mobile bytes.
		long counter = TrafficStatsNew.getMobileTotal();
		long newlyUsed = 0;
		LocalFlowmeter flowmeter = FlowmeterPreferenceUtils.getMonthFlowmeter();
		if (flowmeter == null) {
			flowmeter = new LocalFlowmeter();
		} else if (counter >= 0) {
			long lastCounter = FlowmeterPreferenceUtils.getMonthStartUsed();
			newlyUsed = counter >= lastCounter ? counter - lastCounter : counter;
		}

		MonthFlowmeter month = null;
		if (flowmeter.monthDetails != null) {
			for (MonthFlowmeter monthDetail : flowmeter.monthDetails) {
				if (monthDetail != null && monthCode.equals(monthDetail.monthCode)) {
					month = monthDetail;
					break;
				}
			}
		}
		if (month == null) {
			month = new MonthFlowmeter();
			month.monthCode = monthCode;
			List<MonthFlowmeter> monthDetails = new ArrayList<MonthFlowmeter>();
			if (flowmeter.monthDetails != null) {
				monthDetails.addAll(Arrays.asList(flowmeter.monthDetails));
			}
			monthDetails.add(month);
			flowmeter.monthDetails = monthDetails.toArray(new MonthFlowmeter[0]);
		}
		month.monthUsed = NumberUtils.valueOf(month.monthUsed) + newlyUsed;

		if (!todayCode.equals(flowmeter.todayCode)) {
			flowmeter.todayCode = todayCode;
			flowmeter.todayUsed = 0L;
		}
		flowmeter.todayUsed = NumberUtils.valueOf(flowmeter.todayUsed) + newlyUsed;

		FlowmeterPreferenceUtils.setMonthFlowmeter(flowmeter);
		if (counter >= 0) {
			FlowmeterPreferenceUtils.setMonthStartUsed(counter);
		}

		localFlowmeter = flowmeter;
		monthFlowmeter = month;
		checkFlowWarn();
	}

	/**
	 * This month's allowance; 0 when it is not known.
	 */
	public Long getTotal() {
		return NumberUtils.valueOf(localFlowmeter.total);
	}

	public Long getUsed() {
		return monthFlowmeter.monthUsed;
	}

	public Long getDayUsed() {
		return localFlowmeter.todayUsed;
	}

	/**
	 * Takes the allowance and this month's use from the checked figures. Without a used size, the
	 * use is the total less the left size.
	 */
	public void calibrationFlowmeter(CheckedFlowmeter checkedFlowmeter) {
		if (checkedFlowmeter.totalSize != null) {
			localFlowmeter.total = checkedFlowmeter.totalSize.longValue();
		}
		if (checkedFlowmeter.usedSize != null) {
			monthFlowmeter.monthUsed = checkedFlowmeter.usedSize.longValue();
		} else if (checkedFlowmeter.totalSize != null && checkedFlowmeter.leftSize != null) {
			monthFlowmeter.monthUsed = (long) (checkedFlowmeter.totalSize - checkedFlowmeter.leftSize);
		}
		FlowmeterPreferenceUtils.setMonthFlowmeter(localFlowmeter);
		checkFlowWarn();
	}

	/**
	 * Sends the operator's flowmeter query. With waitReply, the operator's answer is sent to the
	 * server, which reads the figures out of it; they calibrate the flowmeter and
	 * RECEIVED_FLOWMETER is broadcast.
	 */
	public void sendFlowMeterSms(String providerNumber, String command, boolean waitReply) {
		if (waitReply) {
			unRegisterFlowmeter();
			flowmeterSmsReceiver = registerProviderSmsReceiver(providerNumber, false);
		}
		SmsManager.getDefault().sendTextMessage(providerNumber, null, command, null, null);
	}

	/**
	 * Sends the operator's business query. With waitReply, the operator's answers go to the
	 * server through MyBusinessOperate, which caches the business list, broadcasts RECEIVED_PCB
	 * and ends the listening with unRegisterPCB.
	 */
	public void sendPCBSms(String providerNumber, String command, boolean waitReply) {
		if (waitReply) {
			unRegisterPCB();
			pcbSmsReceiver = registerProviderSmsReceiver(providerNumber, true);
		}
		SmsManager.getDefault().sendTextMessage(providerNumber, null, command, null, null);
	}

	public void unRegisterPCB() {
		if (pcbSmsReceiver != null) {
			context.unregisterReceiver(pcbSmsReceiver);
			pcbSmsReceiver = null;
		}
	}

	public void cancelFlowWarn() {
		flowWarnShown = false;
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(FLOW_WARN_NOTIFICATION_ID);
	}

	private void unRegisterFlowmeter() {
		if (flowmeterSmsReceiver != null) {
			context.unregisterReceiver(flowmeterSmsReceiver);
			flowmeterSmsReceiver = null;
		}
	}

	private ProviderSmsReceiver registerProviderSmsReceiver(String providerNumber, boolean pcb) {
		ProviderSmsReceiver receiver = new ProviderSmsReceiver(providerNumber, pcb);
		context.registerReceiver(receiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
		return receiver;
	}

	/**
	 * The flowmeter listening ends with the first answer; the business listening goes on until
	 * the list has been cached.
	 */
	private void onProviderMessages(List<String> messageList, boolean pcb) {
		String sessionToken = SharedApplication.getInstance().getSessionToken();
		if (pcb) {
			UploadProgramControlledBusinessParameter parameter = new UploadProgramControlledBusinessParameter();
			parameter.sessionToken = sessionToken;
			parameter.messageList = messageList.toArray(new String[0]);
			new MyBusinessOperate(context).uploadPCBDo(parameter);
		} else {
			unRegisterFlowmeter();
			CheckFlowmeterParameter parameter = new CheckFlowmeterParameter();
			parameter.sessionToken = sessionToken;
			parameter.messageList = messageList.toArray(new String[0]);
			DeviceService.checkFlowmeter(context, parameter, new ServiceRequester() {

				@Override
				public void onResultUnsafe(ResultEx result) {
					if (result.isSuccess()) {
						CheckedFlowmeter checkedFlowmeter = result.getResultObject(CheckedFlowmeter.class);
						if (checkedFlowmeter != null) {
							init();
							calibrationFlowmeter(checkedFlowmeter);
							SharedApplication.makeShortToast(R.string.tip_calibration_success);
							context.sendBroadcast(new Intent(GlobalConsts.RECEIVED_FLOWMETER));
						}
					} else {
						SharedApplication.makeShortToast(R.string.tip_calibration_failed);
					}
				}

				@Override
				public void onErrorUnsafe(String message) {
					SharedApplication.makeShortToast(R.string.tip_calibration_failed);
				}
			});
		}
	}

	/**
	 * Warns once when a tenth or less of a known allowance is left, if the user has not switched
	 * the flowmeter notification off. cancelFlowWarn allows the next warning.
	 */
	private void checkFlowWarn() {
		long total = getTotal();
		if (!flowWarnShown && total > 0 && total - getUsed() <= total / 10
				&& StatePreferenceUtils.isFlowmeterNotificationEnabled()) {
			flowWarnShown = true;
			showFlowWarn();
		}
	}

	private void showFlowWarn() {
		Class<?> activityClass = SharedApplication.getInstance().getActivityTransponder()
				.getActivityClass(ActivityType.Flowmeter);
		Intent intent = new Intent(context, activityClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		String text = context.getString(R.string.tip_flowmeter_waring);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.logo)
				.setTicker(text)
				.setContentTitle(context.getString(R.string.flowmeter_notification))
				.setContentText(text)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.build();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(FLOW_WARN_NOTIFICATION_ID, notification);
	}

	/**
	 * Passes on the bodies of the received SMS that come from the provider number; other SMS are
	 * ignored.
	 */
	private class ProviderSmsReceiver extends SafeBroadcastReceiver {
		private String providerNumber;
		private boolean pcb;

		ProviderSmsReceiver(String providerNumber, boolean pcb) {
			this.providerNumber = providerNumber;
			this.pcb = pcb;
		}

		@Override
		public void onReceiveUnsafe(Context context, Intent intent) {
			List<String> messageList = new ArrayList<String>();
			SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
			for (SmsMessage message : messages) {
				if (providerNumber.equals(message.getOriginatingAddress())) {
					messageList.add(message.getMessageBody());
				}
			}
			if (messageList.size() > 0) {
				onProviderMessages(messageList, pcb);
			}
		}
	}
}
