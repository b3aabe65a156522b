package net.valdelio.doyou.android.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.DynamicService;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.*;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.login.LoginActivity;
import net.valdelio.doyou.android.module.happening.HappeningActivity;
import net.valdelio.doyou.android.module.welcome.LoadingMenuActivity;
import net.valdelio.doyou.android.resource.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchMsgTest {
	ResultEx res;
	@Test
	public void explore() throws Exception {
		SharedApplication app = SharedApplication.getInstance();
		String t = "mt" + System.nanoTime() % 100000;
		Long tid = TestSupport.signUp(t);
		CreateDynamicParameter cp = new CreateDynamicParameter();
		cp.content = "hello"; cp.sessionToken = app.getSessionToken();
		res = null;
		DynamicService.createDynamic(app, cp, new AsyncServiceRequester() { public void onResultUnsafe(ResultEx r) { res = r; } public void onErrorUnsafe(String e) { System.out.println("ERR " + e); } });
		TestSupport.waitUntil("dyn", () -> res != null);
		Dynamic d = res.getResultObject(Dynamic.class);
		System.out.println("DYN " + d.id);
		TestSupport.signUp("mo" + System.nanoTime() % 100000);
		FollowUserParameter fp = new FollowUserParameter(); fp.userId = tid; fp.sessionToken = app.getSessionToken();
		res = null;
		UserService.followUser(app, null, fp, new ServiceRequester() { public void onResultUnsafe(ResultEx r) { res = r; } });
		TestSupport.waitUntil("follow", () -> res != null);
		CommentDynamicParameter c = new CommentDynamicParameter(); c.dynamicId = d.id; c.comment = "nice"; c.sessionToken = app.getSessionToken();
		res = null;
		DynamicService.commentDynamic(app, c, new AsyncServiceRequester() { public void onResultUnsafe(ResultEx r) { res = r; } public void onErrorUnsafe(String e) { System.out.println("ERR " + e); } });
		TestSupport.waitUntil("comment", () -> res != null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edittext_username)).setText(t);
		((EditText) login.findViewById(R.id.edittext_password)).setText("secret1");
		login.findViewById(R.id.button_login).performClick();
		TestSupport.waitUntil("login", login::isFinishing);
		System.out.println("USER " + app.getLocalUser().id + " " + tid);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		System.out.println("ALARMS " + shadowOf(am).getScheduledAlarms().size());
		for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) System.out.println(" alarm " + a.getTriggerAtMs() + " now " + android.os.SystemClock.elapsedRealtime());
		LoadingMenuActivity menu = Robolectric.buildActivity(LoadingMenuActivity.class).setup().get();
		menu.findViewById(R.id.menu_happening).performClick();
		Intent i = shadowOf(app).getNextStartedActivity();
		System.out.println("NEXT " + i);
		HappeningActivity h = (HappeningActivity) Robolectric.buildActivity(HappeningActivity.class, i).setup().get();
		System.out.println("BADGE " + h.findViewById(R.id.image_message_notice).getVisibility());
		shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.waitUntil("notif", () -> shadowOf(nm).size() > 0);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		System.out.println("NOTIF " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText() + " / " + n.tickerText + " " + shadowOf(n.contentIntent).getSavedIntent());
		System.out.println("BADGE " + h.findViewById(R.id.image_message_notice).getVisibility());
		System.out.println("ALARMS " + shadowOf(am).getScheduledAlarms().size());
		h.findViewById(R.id.image_middle).performClick();
		Intent mi = shadowOf(app).getNextStartedActivity();
		System.out.println("MI " + mi);
		final net.valdelio.doyou.android.module.message.MessageActivity m = Robolectric.buildActivity(net.valdelio.doyou.android.module.message.MessageActivity.class, mi).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("BADGE " + h.findViewById(R.id.image_message_notice).getVisibility());
		android.widget.ListView lv = (android.widget.ListView) m.findViewById(R.id.list_view);
		TestSupport.waitUntil("rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		android.widget.ListAdapter ad = lv.getAdapter();
		System.out.println("COUNT " + ad.getCount() + " children " + lv.getChildCount());
		for (int k = 0; k < ad.getCount(); k++) { android.view.View v = ad.getView(k, null, lv); if (v.findViewById(R.id.text_title) != null) System.out.println(" row " + ((android.widget.TextView) v.findViewById(R.id.text_title)).getText() + " | " + ((android.widget.TextView) v.findViewById(R.id.text_content)).getText() + " | " + ((android.widget.TextView) v.findViewById(R.id.text_created_time)).getText()); }
	}
}
