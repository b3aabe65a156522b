package net.valdelio.doyou.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import android.widget.EditText;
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
import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.DynamicService;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.CommentDynamicParameter;
import net.valdelio.doyou.android.data.auto.CreateDynamicParameter;
import net.valdelio.doyou.android.data.auto.Dynamic;
import net.valdelio.doyou.android.data.auto.DynamicDetailActivityParameter;
import net.valdelio.doyou.android.data.auto.FollowUserParameter;
import net.valdelio.doyou.android.data.auto.HomePageActivityParameter;
import net.valdelio.doyou.android.data.auto.Message;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.about.WebviewActivity;
import net.valdelio.doyou.android.module.dynamic.DynamicDetailActivity;
import net.valdelio.doyou.android.module.happening.HappeningActivity;
import net.valdelio.doyou.android.module.homepage.HomePageActivity;
import net.valdelio.doyou.android.module.login.LoginActivity;
import net.valdelio.doyou.android.module.message.MessageActivity;
import net.valdelio.doyou.android.module.welcome.LoadingMenuActivity;
import net.valdelio.doyou.android.resource.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Messages: the check at the alarm's interval, the notification, the header's mark, and the
 * message list, whose rows open their screens and are marked read.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	private static final String SYSTEM_TITLE = "兜友活动", SYSTEM_TEXT = "晒出你最常用的应用，赢取流量大礼包";

	private final SharedApplication app = SharedApplication.getInstance();
	private String fan;
	private Long fanId;
	private Dynamic feeling;

	/** A new user posts a feeling, a fan follows and answers it, and the user logs in again. */
	@Before
	public void aFanFollowsAndAnswers() {
		String me = "msg" + System.nanoTime() % 100000;
		Long myId = signUp(me);
		CreateDynamicParameter post = new CreateDynamicParameter();
		post.content = "今天的心情";
		post.sessionToken = app.getSessionToken();
		Answer posted = new Answer();
		DynamicService.createDynamic(app, post, posted);
		feeling = posted.await().getResultObject(Dynamic.class);

		fan = "fan" + System.nanoTime() % 100000;
		fanId = signUp(fan);
		FollowUserParameter follow = new FollowUserParameter();
		follow.userId = myId;
		follow.sessionToken = app.getSessionToken();
		Answer followed = new Answer();
		UserService.followUser(app, null, follow, followed.plain);
		followed.await();
		CommentDynamicParameter reply = new CommentDynamicParameter();
		reply.dynamicId = feeling.id;
		reply.comment = "说得好";
		reply.sessionToken = app.getSessionToken();
		Answer replied = new Answer();
		DynamicService.commentDynamic(app, reply, replied);
		assertTrue(replied.await().isSuccess());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edittext_username)).setText(me);
		((EditText) login.findViewById(R.id.edittext_password)).setText("secret1");
		login.findViewById(R.id.button_login).performClick();
		TestSupport.waitUntil("the user to log in", login::isFinishing);

		// as on a new install: never checked, nothing notified, notifications on
		MessageNotification.cancel();
		MessageNotification.lastTime = null;
		StatePreferenceUtils.setMessageNotificationEnabled(true);
		shadowOf(app).clearNextStartedActivities();
		shadowOf(app).clearBroadcastIntents();
	}

	@Test
	public void theCheckAtTheAlarmNotifiesMarksTheHeaderAndTheNotificationOpensTheMessages() {
		HappeningActivity happening = happening();
		View mark = mark(happening);
		assertEquals(View.GONE, mark.getVisibility());

		alarmGoesOff();
		assertEquals(View.VISIBLE, mark.getVisibility());
		Notification notification = notification();
		assertEquals(app.getString(R.string.notification_title), shadowOf(notification).getContentTitle());
		assertEquals(String.format(app.getString(R.string.you_got_some_messages), 3),
				shadowOf(notification).getContentText());

		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, opens).setup().get();
		assertEquals(3, rows(messages).size());
		assertEquals(0, shadowOf(notifications()).size());
		assertEquals(View.GONE, mark.getVisibility());
	}

	@Test
	public void theHeaderOpensTheMessagesAndEachOpensItsScreenAndIsMarkedRead() {
		HappeningActivity happening = happening();
		alarmGoesOff();
		happening.getImageMiddle().performClick();
		MessageActivity messages = open(MessageActivity.class);
		assertEquals(Arrays.asList(fan + "|" + app.getString(R.string.reply_your_dynamic),
				fan + "|" + app.getString(R.string.followed_you), SYSTEM_TITLE + "|" + SYSTEM_TEXT), rows(messages));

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

		for (Message message : OpenHelper.getMessageList()) {
			assertEquals(Message.StatusCode.READ, (int) message.status);
		}
	}

	@Test
	public void withNotificationsOffOnlyTheSystemMessageIsNotifiedButAllAreStoredAndMarked() {
		StatePreferenceUtils.setMessageNotificationEnabled(false);
		HappeningActivity happening = happening();
		alarmGoesOff();

		Notification notification = notification();
		assertEquals(SYSTEM_TITLE, shadowOf(notification).getContentTitle());
		assertEquals(SYSTEM_TEXT, shadowOf(notification).getContentText());
		assertEquals(MessageActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(View.VISIBLE, mark(happening).getVisibility());
		assertEquals(3, OpenHelper.getMessageList().size());
	}

	@Test
	public void selectedMessagesAreDeletedFromTheListAndTheStore() {
		alarmGoesOff();
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		View mask = messages.findViewById(R.id.layout_delete_mask);
		messages.getImageRight().performClick();
		assertEquals(View.VISIBLE, mask.getVisibility());
		click(messages, 1);
		assertEquals(app.getString(R.string.delete) + "(1)", text(messages, R.id.text_delete_all));
		assertEquals(View.GONE, mask.getVisibility());
		messages.findViewById(R.id.text_delete_all).performClick();
		assertEquals(2, rows(messages).size());
		assertEquals(2, storedAfterTheDelete());

		messages.findViewById(R.id.select_all_layout).performClick();
		assertEquals(app.getString(R.string.deselect_all), text(messages, R.id.text_select_all));
		messages.findViewById(R.id.text_delete_all).performClick();
		assertEquals(0, rows(messages).size());
		assertEquals(app.getString(R.string.tips_no_message), text(messages, R.id.text_tips));
		assertEquals(0, storedAfterTheDelete());
	}

	/** Registers and logs in a new user (TestSupport.signUp waits for a user only when none is logged in). */
	private Long signUp(String name) {
		app.logoutUser();
		return TestSupport.signUp(name);
	}

	/** The menu's happenings screen, whose header holds the messages entry and its mark. */
	private HappeningActivity happening() {
		LoadingMenuActivity menu = Robolectric.buildActivity(LoadingMenuActivity.class).setup().get();
		menu.findViewById(R.id.menu_happening).performClick();
		return open(HappeningActivity.class);
	}

	/** The mark beside the header's messages entry (the menu behind has a header of its own). */
	private static View mark(HappeningActivity screen) {
		return ((View) screen.getImageMiddle().getParent()).findViewById(R.id.image_message_notice);
	}

	/** The alarm goes off: the messages are checked and stored, and the next check is 5 minutes on. */
	private void alarmGoesOff() {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SystemClock.elapsedRealtime() + 5 * 60 * 1000,
				shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
		TestSupport.waitUntil("the messages to be stored", () -> {
			for (Intent sent : shadowOf(app).getBroadcastIntents()) {
				if ("message_update".equals(sent.getAction())) {
					return true;
				}
			}
			return false;
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Notification notification() {
		assertEquals(1, shadowOf(notifications()).size());
		return shadowOf(notifications()).getAllNotifications().get(0);
	}

	/** Messages stored once the app's storage thread has run the delete. */
	private static int storedAfterTheDelete() {
		boolean[] ran = new boolean[1];
		SharedApplication.postAsync(() -> ran[0] = true);
		TestSupport.waitUntil("the storage thread", () -> ran[0]);
		return OpenHelper.getMessageList().size();
	}

	private Intent started(Class<? extends Activity> screen) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, started(screen)).setup().get();
	}

	private static void click(MessageActivity messages, int row) {
		ListView list = (ListView) messages.findViewById(R.id.list_view);
		shadowOf(list).performItemClick(list.getHeaderViewsCount() + row);
	}

	/** Each row's title and content, as the list shows them. */
	private static List<String> rows(MessageActivity messages) {
		ListView list = (ListView) messages.findViewById(R.id.list_view);
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(text(row, R.id.text_title) + "|" + text(row, R.id.text_content));
		}
		return rows;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Waits for the server's answer to a call made through the app's service classes. */
	private static final class Answer extends AsyncServiceRequester {
		private volatile ResultEx result;
		final ServiceRequester plain = new ServiceRequester() {
			@Override
			public void onResultUnsafe(ResultEx answer) {
				result = answer;
			}
		};

		@Override
		public void onResultUnsafe(ResultEx answer) {
			result = answer;
		}

		@Override
		public void onErrorUnsafe(String error) {
			result = new ResultEx();
		}

		ResultEx await() {
			TestSupport.waitUntil("the server's answer", () -> result != null);
			return result;
		}
	}
}
