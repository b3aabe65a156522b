/*
 * Polls the message service and turns new messages into a single status bar notification.
 * checkMessages sends the last server time and the current user. The callback clears the in-flight
 * flag and passes the result to processNotification, which stores the new server time, broadcasts
 * "message_new", filters the messages and adds their count to a running total. A total of exactly
 * one gets a notification built for its type, linking to a dynamic, a home page or the message
 * view; larger totals get a count notification. lastTime, hasNewMessage and the total are static
 * and shared by all instances.
 */
package net.valdelio.doyou.android.component.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.component.utility.service.MessageService;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.CheckMessagesParameter;
import net.valdelio.doyou.android.data.auto.CheckedMessages;
import net.valdelio.doyou.android.data.auto.Dynamic;
import net.valdelio.doyou.android.data.auto.DynamicDetailActivityParameter;
import net.valdelio.doyou.android.data.auto.HomePageActivityParameter;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.data.auto.Message;
import net.valdelio.doyou.android.data.auto.MessageActivityParameter;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.StrUtils;

public class MessageNotification {
	/**
	 * Fixed id used by every notify and by cancel, so each new notification from this class
	 * replaces the previous one.
	 */
	private static final int MESSAGE_NOTIFICATION_ID = 123345567;
	/**
	 * Server time of the last successful check; the constructor loads it from preferences and
	 * checkMessages sends it as parameter.lastTime.
	 */
	public static Long lastTime = null;

	public static boolean hasNewMessage = false;
	/**
	 * Running total of notified messages since the last cancel; it decides between a type-specific
	 * notification and a count notification.
	 */
	private static int lastMessageCount = 0;

	private CheckMessagesParameter parameter = null;
	private SharedApplication application;
	/**
	 * Set while a request is in flight so that checkMessages does not start a second one; both
	 * callbacks clear it.
	 */
	private boolean checking;

	private String defaultTitle = null;
	private String gotReplyDynamic = null;
	private String gotSomeMessages = null;
	private String gotSomeFans = null;

	private ServiceRequester checkMessageServiceRequester = new ServiceRequester() {

		@Override
		public void onResultUnsafe(ResultEx resultEx) {
			checking = false;
			if (resultEx.isSuccess()) {
				CheckedMessages checkedMessages = resultEx.getResultObject(CheckedMessages.class);
				processNotification(checkedMessages);
			}
		}

		@Override
		public void onErrorUnsafe(String msg) {
			checking = false;
		}

	};

	/**
	 * True when the last check's server time is less than ten minutes (600000 ms) behind the
	 * device clock. Example: lastTime nine minutes ago gives true; eleven minutes ago, or null,
	 * gives false.
	 */
	public static boolean isRunning() {
		return null != lastTime && System.currentTimeMillis() - lastTime < 10 * 60 * 1000L;
	}

	/**
	 * Each construction reloads lastTime from preferences, overwriting the static value seen by
	 * every other instance.
	 */
	public MessageNotification() {
		application = SharedApplication.getInstance();
		parameter = new CheckMessagesParameter();
		lastTime = StatePreferenceUtils.getLastCheckedMessagesTime();
	}

	/**
	 * Does nothing without a session token or while a check is pending. userId is reset to null
	 * when there is no local user, because the parameter object is reused between calls.
	 */
	public void checkMessages() {
		SharedApplication app = SharedApplication.getInstance();

		String sessionToken = app.getSessionToken();
		if (null != sessionToken && !checking) {
			checking = true;
			parameter.sessionToken = sessionToken;
			parameter.lastTime = lastTime;
			LocalUser localUser = app.getLocalUser();
			if (null != localUser) {
				parameter.userId = localUser.id;
			} else {
				parameter.userId = null;
			}

			MessageService.checkMessages(app, parameter, checkMessageServiceRequester);
		}
	}

	/**
	 * Resetting the total means the next single new message gets a type-specific notification
	 * again.
	 */
	public static void cancel() {
		lastMessageCount = 0;
		hasNewMessage = false;
		NotificationManager notificationManager = (NotificationManager) SharedApplication
				.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(MESSAGE_NOTIFICATION_ID);
	}

	private void processNotification(CheckedMessages checkedMessages) {
		if (null == checkedMessages) {
			return;
		}

		// The server time becomes the next request's lastTime, is passed to TimeUtils.correctTime
		// and is persisted, even when no messages arrived.
		if (null != checkedMessages.serverTime) {
			lastTime = checkedMessages.serverTime;
			TimeUtils.correctTime(lastTime);
			StatePreferenceUtils.setLastCheckedMessagesTime(lastTime);
		}

		final Message[] messages = checkedMessages.messageList;
		if (null == messages || messages.length == 0) {
			return;
		}

		// The broadcast and hasNewMessage are set for any non-empty message array, even if the
		// filtering below leaves nothing to notify.
		application.sendBroadcast(new Intent("message_new"));
		hasNewMessage = true;

		NotificationManager notificationManager = (NotificationManager) application
				.getSystemService(Context.NOTIFICATION_SERVICE);

		boolean isMessageNotificationEnabled = StatePreferenceUtils.isMessageNotificationEnabled();
		List<Message> messageList = new ArrayList<Message>(messages.length);
		// Walks the array backwards, so messageList.get(0) is the array's last element. Messages
		// with a null type are left out of the notification but are still stored below.
		for (int i = messages.length - 1; i >= 0; i--) {
			Message message = messages[i];
			if (null != message.type) {
				// new fans (3) and new dynamic (4) messages only notify when enabled
				if ((message.type.intValue() == 3 || message.type.intValue() == 4)) {
					if (isMessageNotificationEnabled) {
						messageList.add(message);
					}
				} else {
					messageList.add(message);
				}
			}
		}

		int messageCount = messageList.size();
		if (messageCount > 0) {
			// Example: a first check with one message shows a single notification. A second check
			// with two messages makes the total 3 and replaces it with a count notification
			// showing 3.
			MessageNotification.lastMessageCount += messageCount;			
			if (MessageNotification.lastMessageCount == 1) {
				Message latestMessage = messageList.get(0);
				processSingleNotification(notificationManager, latestMessage);
			} else {
				processMultiNotification(notificationManager, MessageNotification.lastMessageCount);
			}
		}
		
		// Every received message, filtered or not, is stored off this thread through
		// OpenHelper.addMessages.
		SharedApplication.postAsync(new Runnable() {
			@Override
			public void run() {
				OpenHelper.addMessages(messages);
			}
		});
	}

	/**
	 * Types 1 and 2 open the message view, 4 links to the dynamic or the home page, and 3 links to
	 * the sender's home page. A null or any other type falls back to a count notification of one.
	 */
	private void processSingleNotification(NotificationManager notificationManager, Message message) {
		if (null != message.type) {
			if (message.type.intValue() == 1 || message.type.intValue() == 2) {
				processSystemNotification(notificationManager, message);
			} else if (message.type.intValue() == 4) {
				processNewDynamicNotification(notificationManager, message);
			} else if (message.type.intValue() == 3) {
				processNewFansNotification(notificationManager, message);
			} else {
				processMultiNotification(notificationManager, 1);
			}
		} else {
			processMultiNotification(notificationManager, 1);
		}
	}

	/**
	 * Without message content, the text is the messages string formatted with 1. The title and
	 * ticker fall back in turn from the message's own title and ticker.
	 */
	private void processSystemNotification(NotificationManager notificationManager, Message message) {
		Notification notification = newBasicNotification();
		String title, tickerText;
		String content = null;
		if (null != message.content) {
			content = message.content;
		} else {
			content = String.format(getGotSomeMessages(), 1);
		}

		title = getContentTitle(message);
		tickerText = getTickerText(message, title);
		notification.tickerText = tickerText;

		PendingIntent pendingIntent = getMessageViewPendingIntent();
		notification.setLatestEventInfo(application, title, content, pendingIntent);
		notificationManager.notify(MESSAGE_NOTIFICATION_ID, notification);
	}

	/**
	 * number shows the total on the notification; the title is the default title and the text
	 * repeats the ticker.
	 */
	private void processMultiNotification(NotificationManager notificationManager, int messageCount) {
		Notification notification = newBasicNotification();
		String tickerText = String.format(getGotSomeMessages(), messageCount);
		notification.tickerText = tickerText;
		notification.number = messageCount;

		String title = getDefaultTitle();
		String content = tickerText;

		PendingIntent pendingIntent = getMessageViewPendingIntent();
		notification.setLatestEventInfo(application, title, content, pendingIntent);
		notificationManager.notify(MESSAGE_NOTIFICATION_ID, notification);
	}

	/**
	 * Opens the message view with actionType 2. The random request code between 1 and 1000000
	 * makes it unlikely that PendingIntent.getActivity with flags 0 returns an earlier pending
	 * intent for an equal intent, which would still carry its old extras.
	 */
	private PendingIntent getMessageViewPendingIntent() {
		Class<?> activityClass = application.getActivityTransponder().getActivityClass(
				ActivityType.Message);
		Intent intent = new Intent();
		intent.setClass(application, activityClass);
		intent.setFlags(541065216);

		MessageActivityParameter messageActivityParameter = new MessageActivityParameter();
		messageActivityParameter.actionType = 2;
		messageActivityParameter.setIntentParameter(intent);

		PendingIntent sender = PendingIntent.getActivity(application,
				NumberUtils.random(1, 1000000), intent, 0);
		return sender;
	}

	/**
	 * Links to the related dynamic's detail view when there is one, and otherwise to the local
	 * user's home page. When there is neither a dynamic nor a local user id, no notification is
	 * posted at all.
	 */
	private void processNewDynamicNotification(NotificationManager notificationManager, Message message) {
		Notification notification = newBasicNotification();

		String title = getContentTitle(message);
		String contentText = getNewDynamicContentText(message);

		notification.tickerText = this.getTickerText(message, contentText);

		if (null != message.relatedDynamic) {
			PendingIntent dynamicDetailPendingIntent = getDynamicDetailPendingIntent(
					message.relatedDynamic, message.id);
			notification.setLatestEventInfo(application, title, contentText,
					dynamicDetailPendingIntent);
			notificationManager.notify(MESSAGE_NOTIFICATION_ID, notification);
		} else {
			LocalUser localUser = application.getLocalUser();
			if (null != localUser && null != localUser.id) {
				PendingIntent homePagePendingIntent = getHomePagePendingIntent(localUser, message.id);
				notification.setLatestEventInfo(application, title, contentText,
						homePagePendingIntent);
				notificationManager.notify(MESSAGE_NOTIFICATION_ID, notification);
			}

		}
	}

	/**
	 * Builds the home page parameters from the local user's id, nickname and avatar, with viewType
	 * 2 and the message id.
	 */
	private PendingIntent getHomePagePendingIntent(LocalUser localUser, Long messageId) {
		Class<?> activityClass = application.getActivityTransponder().getActivityClass(
				ActivityType.HomePage);

		Intent intent = new Intent();
		intent.setClass(application, activityClass);
		intent.setFlags(541065216);

		HomePageActivityParameter homePageActivityParameter = new HomePageActivityParameter();
		homePageActivityParameter.userId = localUser.id;
		homePageActivityParameter.userSummary = new UserSummary();
		homePageActivityParameter.userSummary.id = localUser.id;
		homePageActivityParameter.userSummary.nickname = localUser.nickname;
		homePageActivityParameter.userSummary.avatarUrl = localUser.avatarUrl;
		homePageActivityParameter.viewType = 2;
		homePageActivityParameter.messageId = messageId;			
		homePageActivityParameter.setIntentParameter(intent);

		PendingIntent sender = PendingIntent.getActivity(application,
				NumberUtils.random(1, 1000000), intent, 0);
		return sender;
	}

	/**
	 * Opens the detail view for the given dynamic with showType 1, viewType 1 and the message id.
	 */
	private PendingIntent getDynamicDetailPendingIntent(Dynamic dynamic, Long messageId) {
		Class<?> activityClass = application.getActivityTransponder().getActivityClass(
				ActivityType.DynamicDetail);
		Intent intent = new Intent();
		intent.setClass(application, activityClass);
		intent.setFlags(541065216);

		DynamicDetailActivityParameter dynamicDetailActivityParameter = new DynamicDetailActivityParameter();
		dynamicDetailActivityParameter.dynamic = dynamic;
		dynamicDetailActivityParameter.showType = 1;
		dynamicDetailActivityParameter.viewType = 1;
		dynamicDetailActivityParameter.messageId = messageId;
		dynamicDetailActivityParameter.setIntentParameter(intent);

		PendingIntent sender = PendingIntent.getActivity(application,
				NumberUtils.random(1, 1000000), intent, 0);
		return sender;
	}

	/**
	 * Uses the message content if present. Otherwise it formats the reply string with the related
	 * user's nickname, then with the dynamic creator's nickname, then with a fixed placeholder
	 * name.
	 */
	private String getNewDynamicContentText(Message message) {
		String contentText;
		if (null != message.content) {
			contentText = message.content;
		} else {
			if (null != message.relatedUser && StrUtils.notEmpty(message.relatedUser.nickname)) {
				contentText = String.format(getGotReplyDynamic(), message.relatedUser.nickname);
			} else {
				if (null != message.relatedDynamic && null != message.relatedDynamic.createUser
						&& StrUtils.notEmpty(message.relatedDynamic.createUser.nickname)) {
					contentText = String.format(getGotReplyDynamic(),
							message.relatedDynamic.createUser.nickname);
				} else {
					contentText = String.format(getGotReplyDynamic(), "路人甲");
				}
			}
		}
		return contentText;
	}

	/**
	 * Links to the sender's home page when the related user has an id, and otherwise to the
	 * message view.
	 */
	private void processNewFansNotification(NotificationManager notificationManager, Message message) {
		Notification notification = newBasicNotification();
		String title = getContentTitle(message);

		String contentText = getNewFansContentText(message);
		notification.tickerText = getTickerText(message, contentText);

		PendingIntent pendingIntent;

		if (null != message.relatedUser && null != message.relatedUser.id) {
			pendingIntent = getMyFansPendingIntent(message.relatedUser, message.id);
		} else {
			pendingIntent = getMessageViewPendingIntent();
		}

		notification.setLatestEventInfo(application, title, contentText, pendingIntent);
		notificationManager.notify(MESSAGE_NOTIFICATION_ID, notification);
	}

	/**
	 * Unlike getHomePagePendingIntent, passes the related user's own summary, so the home page
	 * that opens is that user's page.
	 */
	private PendingIntent getMyFansPendingIntent(UserSummary user, Long messageId) {
		Class<?> activityClass = application.getActivityTransponder().getActivityClass(
				ActivityType.HomePage);
		Intent intent = new Intent();
		intent.setClass(application, activityClass);
		intent.setFlags(541065216);

		HomePageActivityParameter homePageActivityParameter = new HomePageActivityParameter();
		homePageActivityParameter.viewType = 2;
		homePageActivityParameter.userId = user.id;
		homePageActivityParameter.userSummary = user;
		homePageActivityParameter.messageId = messageId;				
		homePageActivityParameter.setIntentParameter(intent);

		PendingIntent sender = PendingIntent.getActivity(application,
				NumberUtils.random(1, 1000000), intent, 0);
		return sender;
	}

	/**
	 * Uses the content if present, else the new fans string formatted with the related user's
	 * nickname or with the fixed placeholder name.
	 */
	private String getNewFansContentText(Message message) {
		String contentText;
		if (null != message.content) {
			contentText = message.content;
		} else {
			if (null != message.relatedUser && StrUtils.notEmpty(message.relatedUser.nickname)) {
				contentText = String.format(getGotSomeFans(), message.relatedUser.nickname);
			} else {
				contentText = String.format(getGotSomeFans(), "路人甲");
			}
		}
		return contentText;
	}

	/**
	 * Prefers the message's ticker, then its content, then the caller's text.
	 */
	private String getTickerText(Message message, String defaultText) {
		String tickerText;
		if (null != message.ticker) {
			tickerText = message.ticker;
		} else if (null != message.content) {
			tickerText = message.content;
		} else {
			tickerText = defaultText;
		}

		return tickerText;
	}

	private String getContentTitle(Message message) {
		String title;
		if (null != message.title) {
			title = message.title;
		} else {
			title = getDefaultTitle();
		}

		return title;
	}

	/**
	 * FLAG_AUTO_CANCEL removes the notification when it is tapped, and when is set to the time it
	 * is built.
	 */
	private Notification newBasicNotification() {
		Notification notification = new Notification();
		notification.icon = R.drawable.logo;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		return notification;
	}

	/**
	 * This getter and the three below look up their string resource on first use and return the
	 * cached string after that.
	 */
	public String getDefaultTitle() {
		if (null == defaultTitle) {
			defaultTitle = application.getString(R.string.notification_title);
		}
		return defaultTitle;
	}

	public String getGotReplyDynamic() {
		if (null == gotReplyDynamic) {
			gotReplyDynamic = application.getString(R.string.someone_reply_your_dynamic);
		}
		return gotReplyDynamic;
	}

	public String getGotSomeMessages() {
		if (null == gotSomeMessages) {
			gotSomeMessages = application.getString(R.string.you_got_some_messages);
		}
		return gotSomeMessages;
	}

	public String getGotSomeFans() {
		if (null == gotSomeFans) {
			gotSomeFans = application.getString(R.string.you_got_some_new_fans);
		}
		return gotSomeFans;
	}

}
