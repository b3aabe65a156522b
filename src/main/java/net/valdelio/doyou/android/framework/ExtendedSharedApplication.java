/*
 * Application subclass that installs ActivityTransponderImpl as the shared transponder when it is
 * constructed. On creation it registers a message alarm receiver and then broadcasts that
 * receiver's start-up action.
 */
package net.valdelio.doyou.android.framework;

import android.content.Intent;
import android.content.IntentFilter;

import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.daemon.MessageAlarmReceiver;

public class ExtendedSharedApplication extends SharedApplication {

	private void logPackageVersion(Class<?> configClass) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 注册消息监听
		registerMessageAlarmReceiver(new MessageAlarmReceiver(),
				new IntentFilter("message_alarm_star_up"));
		// 启动消息通知
		Intent messageAlarmStarUpAction = new Intent(
				"message_alarm_star_up");
		// Sent after the registration, so the receiver is already set up for this action when the
		// broadcast goes out.
		this.sendBroadcast(messageAlarmStarUpAction);
	}

	public ExtendedSharedApplication() {
		super();
		super.setActivityTransponder(new ActivityTransponderImpl());
	}
}
