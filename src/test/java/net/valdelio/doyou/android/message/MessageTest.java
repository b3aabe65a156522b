/*
 * Runs the message flow against the server. The setup makes a user whose post gets a follow and a
 * reply from a fan, logs that user back in, resets the notification state and opens happenings
 * from the main menu. Each test fires the app's scheduled alarm and waits for the message_update
 * broadcast. It then checks the posted notification, the header's mark, the list's rows and the
 * screens they open. Activities started by taps are read from the shadow application in the order
 * they were started.
 */
package net.valdelio.doyou.android.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.component.utility.MessageNotification;
import net.valdelio.doyou.android.component.utility.OpenHelper;
import net.valdelio.doyou.android.component.utility.StatePreferenceUtils;
import net.valdelio.doyou.android.data.auto.Dynamic;
import net.valdelio.doyou.android.data.auto.DynamicDetailActivityParameter;
import net.valdelio.doyou.android.data.auto.HomePageActivityParameter;
import net.valdelio.doyou.android.data.auto.Message;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.about.WebviewActivity;
import net.valdelio.doyou.android.module.dynamic.DynamicDetailActivity;
import net.valdelio.doyou.android.module.happening.HappeningActivity;
import net.valdelio.doyou.android.module.homepage.HomePageActivity;
import net.valdelio.doyou.android.module.message.MessageActivity;
import net.valdelio.doyou.android.module.welcome.LoadingMenuActivity;
import net.valdelio.doyou.android.resource.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Messages: the check at the alarm's interval, the notification, the header's mark, and the list,
 * whose rows open their screens and are marked read. The server has a follow, a reply and the
 * operator's system message (stubs/data.json) for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	/**
	 * Compared as they stand with the notification and the list's last row.
	 */
	private static final String SYSTEM_TITLE = "兜友活动", SYSTEM_TEXT = "晒出你最常用的应用，赢取流量大礼包";

	private final SharedApplication app = SharedApplication.getInstance();
	/**
	 * Read through its shadow to count and inspect posted notifications.
	 */
	private final NotificationManager notifications = (NotificationManager) app
			.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * The fan's name shows as the title of the reply and follow rows.
	 */
	private String fan;
	/**
	 * The id the follow row's home page must carry.
	 */
	private Long fanId;
	/**
	 * The post the reply row's detail screen must show.
	 */
	private Dynamic feeling;
	/**
	 * Its header holds the mark and the entry that opens the messages.
	 */
	private HappeningActivity happening;

	/** A user posts a feeling, a fan follows and answers it, the user logs in again and opens happenings. */
	@Before
	public void aFanFollowsAndAnswers() {
		// A clock-based suffix keeps each run's names distinct on the server.
		String me = "msg" + System.nanoTime() % 100000;
		Long myId = Users.signUp(me);
		feeling = Users.post("今天的心情");
		fan = "fan" + System.nanoTime() % 100000;
		fanId = Users.signUp(fan);
		// The fan is logged in now, so the follow and the reply come from the fan.
		Users.follow(myId);
		Users.reply(feeling.id, "说得好");
		// Logs the first user back in through the login screen, so the check fetches that user's
		// messages.
		Users.logIn(me);

		// as on a new install: never checked, nothing notified, notifications on
		MessageNotification.cancel();
		MessageNotification.lastTime = null;
		StatePreferenceUtils.setMessageNotificationEnabled(true);
		// Cleared so alarmGoesOff waits for this test's message_update and not an earlier one.
		shadowOf(app).clearBroadcastIntents();
		LoadingMenuActivity menu = Robolectric.buildActivity(LoadingMenuActivity.class).setup().get();
		// Cleared so open(HappeningActivity.class) reads the screen this tap asks for.
		shadowOf(app).clearNextStartedActivities();
		menu.findViewById(R.id.menu_happening).performClick();
		happening = open(HappeningActivity.class);
	}

	@Test
	public void theCheckAtTheAlarmNotifiesMarksTheHeaderAndTheNotificationOpensTheMessages() {
		// Before any check the mark is hidden.
		assertEquals(View.GONE, mark().getVisibility());
		alarmGoesOff();
		assertEquals(View.VISIBLE, mark().getVisibility());
		Notification notification = notification();
		assertEquals(app.getString(R.string.notification_title), shadowOf(notification).getContentTitle());
		// Three messages (follow, reply, system) fill the format string with 3.
		assertEquals(String.format(app.getString(R.string.you_got_some_messages), 3),
				shadowOf(notification).getContentText());

		// The intent the notification's pending intent would start.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, opens).setup().get();
		assertEquals(3, rows(messages).size());
		// Opening the messages cancels the notification and hides the mark.
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(View.GONE, mark().getVisibility());
	}

	@Test
	public void theHeaderOpensTheMessagesAndEachOpensItsScreenAndIsMarkedRead() {
		alarmGoesOff();
		happening.getImageMiddle().performClick();
		MessageActivity messages = open(MessageActivity.class);
		// Rows read top to bottom: the reply, the follow, then the system message.
		assertEquals(Arrays.asList(fan + "|" + app.getString(R.string.reply_your_dynamic),
				fan + "|" + app.getString(R.string.followed_you), SYSTEM_TITLE + "|" + SYSTEM_TEXT), rows(messages));

		// Row 0, the reply, opens the detail of the feeling; row 1, the follow, opens the fan's
		// home page; row 2 opens a web page.
		click(messages, 0);
		DynamicDetailActivityParameter detail = new DynamicDetailActivityParameter();
		detail.parseIntentParameter(started(DynamicDetailActivity.class));
		assertEquals(feeling.id, detail.dynamic.id);
		click(messages, 1);
		HomePageActivityParameter home = new HomePageActivityParameter();
		home.parseIntentParameter(started(HomePageActivity.class));
		assertEquals(fanId, home.userId);
		click(messages, 2);
		WebviewActivity page = open(WebviewActivity.class);
		assertEquals("http://router-a.example:10600/web/activity",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		// After every row is tapped, each stored message has the read status.
		for (Message message : OpenHelper.getMessageList()) {
			assertEquals(Message.StatusCode.READ, (int) message.status);
		}
	}

	@Test
	public void withNotificationsOffOnlyTheSystemMessageIsNotifiedButAllAreStoredAndMarked() {
		StatePreferenceUtils.setMessageNotificationEnabled(false);
		alarmGoesOff();
		// With notifications off, the one notification is the system message itself rather than
		// the count summary.
		Notification notification = notification();
		assertEquals(SYSTEM_TITLE, shadowOf(notification).getContentTitle());
		assertEquals(SYSTEM_TEXT, shadowOf(notification).getContentText());
		assertEquals(MessageActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(View.VISIBLE, mark().getVisibility());
		assertEquals(3, OpenHelper.getMessageList().size());
	}

	/** The mark beside the header's messages entry (the menu behind has a header of its own). */
	private View mark() {
		// Searching from the header entry's parent finds this header's mark and not the menu's.
		return ((View) happening.getImageMiddle().getParent()).findViewById(R.id.image_message_notice);
	}

	/** The alarm goes off: the messages are checked and stored, and the next check is 5 minutes on. */
	private void alarmGoesOff() {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Fires the alarm scheduled next, then idles the main looper so what it posted runs.
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		// The next check is 5 * 60 * 1000 = 300000 ms after the current elapsed-realtime reading.
		assertEquals(SystemClock.elapsedRealtime() + 5 * 60 * 1000,
				shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
		// The message_update broadcast marks the messages as stored; idling again afterwards lets
		// the main thread act on it.
		TestSupport.waitUntil("the messages to be stored", () -> shadowOf(app)
				.getBroadcastIntents().stream().anyMatch(sent -> "message_update".equals(sent.getAction())));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification notification() {
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		// Fails unless exactly one notification is posted.
		assertEquals(1, posted.size());
		return posted.get(0);
	}

	private static Intent started(Class<? extends Activity> screen) {
		// Takes the next started activity off the queue, so successive calls read taps in order.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, started(screen)).setup().get();
	}

	private static void click(MessageActivity messages, int row) {
		ListView list = (ListView) messages.findViewById(R.id.list_view);
		// The shadow's item click counts header rows, so the header count is added to the message
		// index.
		shadowOf(list).performItemClick(list.getHeaderViewsCount() + row);
	}

	/** Each row's title and content, as the list shows them. */
	private static List<String> rows(MessageActivity messages) {
		ListView list = (ListView) messages.findViewById(R.id.list_view);
		// Unwrapping the header adapter makes index 0 the first message; getView with no view to
		// reuse builds each row fresh.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.text_title)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.text_content)).getText());
		}
		return rows;
	}
}
