package net.valdelio.doyou.android.friend;

import static net.valdelio.doyou.android.friend.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.component.adapter.GroupContactAdapter;
import net.valdelio.doyou.android.component.utility.StatePreferenceUtils;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.BindPhoneNumberParameter;
import net.valdelio.doyou.android.data.auto.VerifyPhoneNumberTokenParameter;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.friend.AddFriendActivity;
import net.valdelio.doyou.android.resource.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

/** Friends: my friends, add friend, search, the phone book, and a friend's pages. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {

	/** Job 4: phone-book contacts that are users by their phone number can be followed; the others get an SMS. */
	@Test
	public void phonebookContactsMatchedByPhoneNumber() {
		String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
		user("fpb");
		bindPhone(phone);
		user("fpa");
		RoboCursor contacts = new RoboCursor();
		contacts.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID, Phone.CONTACT_ID));
		contacts.setResults(new Object[][] { { "张三", phone, 0, 1 }, { "Tom", "13900000002", 0, 2 },
				{ "3号", "13900000003", 0, 3 }, { "Office", "01012345678", 0, 4 } });
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, contacts);
		StatePreferenceUtils.setPhonebookDisabled();
		TestSupport.waitUntil("the guide to be due", () -> !StatePreferenceUtils.isPhonebookEnabled());

		Activity book = openNext(click(Robolectric.buildActivity(AddFriendActivity.class).setup().get(), R.id.tbrow_phonebook));
		click(book, R.id.text_enable_phonebook);
		ListView list = book.findViewById(R.id.list_view);
		TestSupport.waitUntil("the matched friend", () -> shown(book, R.id.text_tips_content));
		assertEquals("发现 1 位好友已在使用，点击查看", text(book.getWindow().getDecorView(), R.id.text_tips_content));
		GroupContactAdapter adapter = (GroupContactAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals("[#, T, Z]", Arrays.toString(adapter.getSections()));
		assertEquals(6, adapter.getCount());
		assertEquals("张三", text(adapter.getView(5, null, list), R.id.text_nickname));
		assertEquals("关注", text(adapter.getView(5, null, list), R.id.text_handle_friend));
		assertEquals("邀请", text(adapter.getView(3, null, list), R.id.text_handle_friend));

		adapter.getView(5, null, list).findViewById(R.id.text_handle_friend).performClick();
		TestSupport.waitUntil("the follow", () -> "关注成功".equals(toast()));
		assertEquals("取消", text(adapter.getView(5, null, list), R.id.text_handle_friend));

		adapter.getView(3, null, list).findViewById(R.id.text_handle_friend).performClick();
		Intent sms = next();
		assertEquals("13900000002", sms.getStringExtra("address"));
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("doyou_"));
	}

	/** Binds the phone number to the user logged in, with the code the server sends by SMS (printed here). */
	private static void bindPhone(String phone) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			BindPhoneNumberParameter bind = new BindPhoneNumberParameter();
			bind.sessionToken = SharedApplication.getInstance().getSessionToken();
			bind.phoneNumber = phone;
			call(r -> UserService.bindPhoneNumber(RuntimeEnvironment.getApplication(), bind, r));
		} finally {
			System.setOut(out);
		}
		Matcher code = Pattern.compile("code for " + phone + ": (\\d+)").matcher(printed.toString());
		assertTrue(code.find());
		VerifyPhoneNumberTokenParameter verify = new VerifyPhoneNumberTokenParameter();
		verify.sessionToken = SharedApplication.getInstance().getSessionToken();
		verify.phoneNumber = phone;
		verify.verifyCode = code.group(1);
		call(r -> UserService.verifyPhoneNumberToken(RuntimeEnvironment.getApplication(), verify, r));
	}

	/** Calls a service of the app and waits for its answer, which must be a success. */
	private static void call(java.util.function.Consumer<ServiceRequester> service) {
		AtomicReference<ResultEx> answer = new AtomicReference<ResultEx>();
		service.accept(new ServiceRequester() {
			@Override
			public void onResultUnsafe(ResultEx result) {
				answer.set(result);
			}
		});
		TestSupport.waitUntil("the service's answer", () -> answer.get() != null);
		assertTrue(answer.get().message, answer.get().isSuccess());
	}
}
