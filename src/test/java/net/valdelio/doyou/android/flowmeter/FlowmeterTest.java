/*
 * Tests the flowmeter screens under Robolectric. Before each test, chinaMobileSim resets the
 * install, the monitor singleton and the stored month's figures, and zeroes the mobile traffic
 * counters. Each test then opens the flowmeter from the data plans' page and checks the figures,
 * notices and warning it shows. Hand calibration types into whichever dialog is latest. Operator
 * calibration reads the screen's outgoing SMS from the SmsManager shadow and injects a reply as an
 * SMS_RECEIVED broadcast built as a raw PDU. Loads and replies arrive asynchronously, so tests
 * wait with TestSupport.waitUntil before asserting.
 */
package net.valdelio.doyou.android.flowmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.start.Start;
import net.valdelio.doyou.android.component.utility.FlowmeterMonitor;
import net.valdelio.doyou.android.component.utility.FlowmeterPreferenceUtils;
import net.valdelio.doyou.android.component.utility.StatePreferenceUtils;
import net.valdelio.doyou.android.data.GlobalConsts;
import net.valdelio.doyou.android.data.auto.RecommendedResourceActivityParameter;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.module.flowmeter.FlowmeterActivity;
import net.valdelio.doyou.android.module.flowmeter.MyBusinessActivity;
import net.valdelio.doyou.android.module.recommendation.RecommendedResourceActivity;
import net.valdelio.doyou.android.resource.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

/** The flowmeter, its calibration by hand, by the operator's SMS and the server, and my business. */
@RunWith(RobolectricTestRunner.class)
public class FlowmeterTest {

	/**
	 * One mebibyte in bytes (2^20 = 1,048,576), so 2 * MB received plus MB sent shows as 3.0M.
	 */
	private static final int MB = 1 << 20;
	private Application app;

	@Before
	public void chinaMobileSim() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// a new install: its own device (no plans ordered), and a monitor of this application
		Start.freshInstall();
		// Nulls the monitor singleton by reflection so that getInstance below builds a fresh one
		// for this test's application instead of reusing one from an earlier test.
		ReflectionHelpers.setStaticField(FlowmeterMonitor.class, "instance", null);
		// a new month's figures, the flow warning on and not yet shown
		FlowmeterPreferenceUtils.getSharedPreferences().edit().clear().commit();
		StatePreferenceUtils.setFlowmeterNotificationEnabled(true);
		// Cancels any warning left over from an earlier test, so flowWarning only finds one raised
		// during this test.
		FlowmeterMonitor.getInstance(app).cancelFlowWarn();
		// The subscriber id is set on the telephony shadow before the app starts, so the app can
		// read it at start.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
		// With both counters at zero, any traffic set later counts in full as this month's and
		// today's use.
		ShadowTrafficStats.setMobileRxBytes(0);
		ShadowTrafficStats.setMobileTxBytes(0);
		// Started last, after every piece of state above is in place.
		TestSupport.startApp();
	}

	/** The flowmeter, from the "mine" tab of the data plans' page (the main menu's business entry). */
	Activity openFlowmeter() {
		// Channel 4 is the parameter this test passes to open the plans' page; the page's mine tab
		// then starts the flowmeter.
		RecommendedResourceActivityParameter p = new RecommendedResourceActivityParameter();
		p.channel = 4;
		Intent intent = new Intent();
		p.setIntentParameter(intent);
		Activity plans = Robolectric.buildActivity(RecommendedResourceActivity.class, intent).setup().get();
		return open(plans.findViewById(R.id.tab_mine), FlowmeterActivity.class);
	}

	/**
	 * Clicks the view and checks that the started intent names the screen. It then builds and sets
	 * up (create, start, resume) that activity with the very same intent, so the intent's
	 * parameters reach it.
	 */
	static <T extends Activity> T open(View clicked, Class<T> screen) {
		return Robolectric.buildActivity(screen, started(clicked, screen)).setup().get();
	}

	static Intent started(View clicked, Class<?> screen) {
		// Cleared first, so the intent checked below can only come from this click.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		clicked.performClick();
		// Runs what the click posted to the main looper before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Asserts that the click started exactly the expected screen class.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The names the list's rows show. */
	static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.textview_business);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	/** The names of the list's items. */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// A ListView with headers wraps its adapter, so header items are counted too; only
		// ResourceSummary items are kept, which drops them.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof ResourceSummary) {
				names.add(((ResourceSummary) list.getAdapter().getItem(i)).name);
			}
		}
		return names;
	}

	/** An SMS arrives as the phone delivers it: SMS_RECEIVED with a 3GPP PDU (UCS-2 text). */
	void receiveSms(String from, String body) {
		// The bytes follow the 3GPP SMS-DELIVER layout, starting with a zero-length service centre
		// address.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no service centre
		pdu.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes: 5 for 10086.
		pdu.write(from.length());
		// Type of address 0x81: unknown number type, ISDN numbering plan.
		pdu.write(0x81);
		// An odd-length number is padded with F so that the last byte is full.
		String digits = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair is written low digit first (swapped semi-octets), so 10086F becomes the
			// bytes 01 80 F6.
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0); // protocol
		pdu.write(0x08); // UCS-2
		// The time stamp field is a fixed seven bytes.
		byte[] time = { 0x21, 0x10, 0x10, 0, 0, 0, 0 };
		pdu.write(time, 0, time.length);
		// UTF-16BE bytes are the UCS-2 text that coding 0x08 declares, for characters in the basic
		// plane such as those in these bodies.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// For UCS-2, the user data length counts bytes. write keeps only the low 8 bits, so the
		// count is exact only up to 255 bytes; the replies used here stay under 100.
		pdu.write(text.length);
		pdu.write(text, 0, text.length);
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		// The extras match what the platform delivers: pdus holds one byte array per message part,
		// and format tells the parser the PDU is 3GPP.
		sms.putExtra("pdus", new Object[] { pdu.toByteArray() });
		sms.putExtra("format", "3gpp");
		// An ordinary broadcast reaches only receivers registered at this moment, so callers first
		// wait for the screen's receiver.
		app.sendBroadcast(sms);
	}

	ShadowSmsManager.TextSmsParams sentSms() {
		// Null until the app sends a text after the last clear; the waits below rely on this.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void flowmeterShowsTheMonthsUseNoticesAndDataPlans() {
		Activity flowmeter = openFlowmeter();
		TextView notice = (TextView) flowmeter.findViewById(R.id.textview_notice);
		assertTrue(notice.getText().toString().contains("流量统计以运营商短信为准"));
		// Marquee ellipsizing scrolls the notice along a single line.
		assertEquals(TextUtils.TruncateAt.MARQUEE, notice.getEllipsize());
		// Before any calibration, the button offers to set the data plan.
		assertEquals(app.getString(R.string.flowmeter_settting_dataplan), text(flowmeter, R.id.button_calibration));
		final ListView list = (ListView) flowmeter.findViewById(R.id.list_view);
		// The plans load asynchronously; three are expected for this subscriber.
		TestSupport.waitUntil("the operator's data plans", () -> names(list).size() == 3);
		assertEquals(Arrays.asList("GPRS套餐5元", "GPRS套餐10元", "GPRS套餐20元"), names(list));
		// below the header, which the provider's notice fills on this small screen
		list.setSelection(list.getHeaderViewsCount());
		// Idling lays the list out at the new position, so the first visible row is the first plan
		// after the header.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("GPRS套餐5元", rows(list).get(0));

		// 3 MB of mobile data later
		ShadowTrafficStats.setMobileRxBytes(2 * MB);
		ShadowTrafficStats.setMobileTxBytes(MB);
		// A new screen reads the counters afresh: 2 MB + 1 MB = 3 MB. All of it falls in this
		// month and today, because the counters were zero at setup.
		flowmeter = openFlowmeter();
		assertEquals("3.0M", text(flowmeter, R.id.textview_month_use));
		assertEquals("3.0M", text(flowmeter, R.id.textview_today_use));
		assertEquals(app.getString(R.string.tip_flowmeter_used_1), text(flowmeter, R.id.textview_flowmete_notice));
	}

	/** Types into the dialog's field and presses one of its buttons. */
	static void answer(int field, String value, int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (field != 0) {
			((EditText) dialog.findViewById(field)).setText(value);
		}
		dialog.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the text of the notification titled with the flowmeter string, or null when none is
	 * posted, as right after setup's cancel.
	 */
	String flowWarning() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (app.getString(R.string.flowmeter_notification).equals(n.extras.getString(Notification.EXTRA_TITLE))) {
				return n.extras.getString(Notification.EXTRA_TEXT);
			}
		}
		return null;
	}

	@Test
	public void calibrationByHandShowsTheFiguresAndWarnsWhenLittleIsLeft() {
		Activity flowmeter = openFlowmeter();
		flowmeter.findViewById(R.id.button_calibration).performClick();
		// With no plan set yet, one dialog takes the plan's total in MB and a second takes the
		// amount used.
		answer(R.id.edittext_total, "100", R.id.button_positive);
		answer(R.id.editText_size, "95", R.id.button_positive);
		// 100 - 95 leaves 5M, which selects the less-than-10 notice and shows the warning bar in
		// place of the normal one.
		assertEquals("95.0M", text(flowmeter, R.id.textview_month_use));
		assertEquals("5.0M", text(flowmeter, R.id.textview_month_surplus));
		assertEquals(app.getString(R.string.tip_flowmeter_less_than_10), text(flowmeter, R.id.textview_flowmete_notice));
		// The bar's percentage updates asynchronously, hence the wait: 5 of 100 shows as 5%.
		TestSupport.waitUntil("the bar", () -> "5%".equals(text(flowmeter, R.id.textview_progress)));
		assertEquals(View.VISIBLE, flowmeter.findViewById(R.id.bar_flow_warn).getVisibility());
		assertEquals(View.GONE, flowmeter.findViewById(R.id.bar_flow).getVisibility());
		assertEquals(app.getString(R.string.tip_flowmeter_waring), flowWarning());
		// Once calibrated, the button's label changes to calibration, and the next press asks only
		// for the amount used.
		assertEquals(app.getString(R.string.flowmeter_calibration), text(flowmeter, R.id.button_calibration));

		// less than 1 MB left
		flowmeter.findViewById(R.id.button_calibration).performClick();
		// 99.5 used of the 100 kept from before leaves 0.5M, which selects the less-than-1 notice.
		answer(R.id.editText_size, "99.5", R.id.button_positive);
		assertEquals("0.5M", text(flowmeter, R.id.textview_month_surplus));
		assertEquals(app.getString(R.string.tip_flowmeter_less_than_1), text(flowmeter, R.id.textview_flowmete_notice));
		// the figures are kept
		Activity again = openFlowmeter();
		// The new screen shows the stored figure, not the traffic counters, which are still zero.
		assertEquals("99.5M", text(again, R.id.textview_month_use));

		// a plan of 3 GB, on a new month's figures
		FlowmeterPreferenceUtils.getSharedPreferences().edit().clear().commit();
		Activity big = openFlowmeter();
		big.findViewById(R.id.button_calibration).performClick();
		// 3072 MB is 3 GB; a figure above a gigabyte still shows in M with one decimal, here
		// 2560.0M.
		answer(R.id.edittext_total, "3072", R.id.button_positive);
		answer(R.id.editText_size, "2560", R.id.button_positive);
		assertEquals("2560.0M", text(openFlowmeter(), R.id.textview_month_use));
	}

	/** Calibrates from the operator: waits for the SMS and for the screen to listen for the result. */
	void askTheOperator() {
		// Cleared so that sentSms stays null until this request's message goes out.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// Presses the neutral button of the dialog now showing, which starts the operator query
		// and its toast.
		answer(0, null, R.id.button_neutral);
		assertEquals(app.getString(R.string.flowmeter_autoconfig), ShadowToast.getTextOfLatestToast());
		// Both the outgoing message and the result receiver must be in place before a reply is
		// injected, or the broadcast would reach no receiver.
		TestSupport.waitUntil("the SMS to the operator", () -> sentSms() != null
				&& shadowOf(app).hasReceiverForIntent(new Intent(GlobalConsts.RECEIVED_FLOWMETER)));
		assertEquals("10086", sentSms().getDestinationAddress());
		assertEquals("CXLL", sentSms().getText());
	}

	@Test
	public void calibrationAsksTheOperatorBySmsAndTheServerReadsTheReply() {
		Activity flowmeter = openFlowmeter();
		flowmeter.findViewById(R.id.button_calibration).performClick();
		// A hand total of 50 is set first; the operator's figures of 100 total, 30 used and 70
		// left then replace it.
		answer(R.id.edittext_total, "50", R.id.button_positive);
		askTheOperator();
		receiveSms("10086", "尊敬的客户，您本月套餐总流量100MB，已使用30MB，剩余70MB。");
		// The reply is parsed asynchronously, so the test waits for the new figure left.
		TestSupport.waitUntil("the new figures", () -> "70.0M".equals(text(flowmeter, R.id.textview_month_surplus)));
		assertEquals("30.0M", text(flowmeter, R.id.textview_month_use));
		assertEquals(app.getString(R.string.tip_calibration_success), ShadowToast.getTextOfLatestToast());

		// a reply without figures
		flowmeter.findViewById(R.id.button_calibration).performClick();
		askTheOperator();
		receiveSms("10086", "您好，您的话费余额为20元。");
		TestSupport.waitUntil("the failure", () -> app.getString(R.string.tip_calibration_failed)
				.equals(ShadowToast.getTextOfLatestToast()));
		// A reply without usable figures leaves the earlier 30.0M in place.
		assertEquals("30.0M", text(flowmeter, R.id.textview_month_use));
	}

	@Test
	public void myBusinessListsWhatTheOperatorsReplyNames() {
		Activity flowmeter = openFlowmeter();
		// Built with the intent that the business icon started, so the screen receives its
		// parameters.
		ActivityController<MyBusinessActivity> screen = Robolectric.buildActivity(MyBusinessActivity.class,
				started(flowmeter.findViewById(R.id.imageview_my_business), MyBusinessActivity.class)).setup();
		Activity business = screen.get();
		// On creation, the business screen sends its own query and registers for the RECEIVED_PCB
		// result; both must exist before a reply is injected.
		TestSupport.waitUntil("the SMS to the operator", () -> sentSms() != null
				&& shadowOf(app).hasReceiverForIntent(new Intent(GlobalConsts.RECEIVED_PCB)));
		assertEquals("10086", sentSms().getDestinationAddress());
		assertEquals("0000", sentSms().getText());
		// the screen is paused and resumed while the reply is on its way
		screen.pause().resume();

		receiveSms("10086", "您已订购：GPRS套餐10元，每月10元。");
		final ListView list = (ListView) business.findViewById(R.id.list_view);
		// The list fills asynchronously from the parsed reply, even though the screen was paused
		// and resumed in between.
		TestSupport.waitUntil("the business list", () -> rows(list).size() == 1);
		assertEquals("GPRS套餐10元", rows(list).get(0));
		assertEquals(app.getString(R.string.tip_get_pcb_success), ShadowToast.getTextOfLatestToast());

		// the list is kept: the next visit shows it at once
		business = open(flowmeter.findViewById(R.id.imageview_my_business), MyBusinessActivity.class);
		// No wait here: the list must already be filled when the screen is created, from what was
		// kept.
		assertEquals(Arrays.asList("GPRS套餐10元"), rows((ListView) business.findViewById(R.id.list_view)));
	}
}
