package net.valdelio.doyou.android.module.daemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import net.valdelio.doyou.android.component.safe.SafeBroadcastReceiver;
import net.valdelio.doyou.android.component.utility.MessageNotification;
import net.valdelio.doyou.android.component.utility.StatePreferenceUtils;
import net.valdelio.doyou.android.data.GlobalConsts;

/**
 * Checks for new messages on every "message_alarm_star_up" broadcast and sets an alarm that sends
 * the next one, so messages are checked now and then for as long as the app runs. The
 * application registers it at start-up and sends the first broadcast.
 */
public class MessageAlarmReceiver extends SafeBroadcastReceiver {
	/**
	 * Used unless the started parameter gives a longer duration than 3 minutes.
	 */
	private static final long DEFAULT_CHECK_MESSAGES_DURATION = 5 * GlobalConsts.MILLIS_OF_MINUTE;

	private MessageNotification messageNotification;

	@Override
	public void onReceiveUnsafe(Context context, Intent intent) {
		if (messageNotification == null) {
			messageNotification = new MessageNotification();
		}
		messageNotification.checkMessages();

		// The same PendingIntent every time, so a new alarm replaces one still pending.
		Intent alarmIntent = new Intent(GlobalConsts.BROADCAST_MESSAGE_ALARM_START_UP);
		alarmIntent.setPackage(context.getPackageName());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		long duration = StatePreferenceUtils.getCheckMessagesDuration(DEFAULT_CHECK_MESSAGES_DURATION);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + duration, pendingIntent);
	}
}
