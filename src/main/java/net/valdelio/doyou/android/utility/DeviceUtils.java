/*
 * Reads device and telephony details for the app: contacts from the SIM card and from the phone's
 * contacts provider, SIM identity (IMSI and line number) and IMEI, screen size and density, and
 * build information. getContacts fills one shared list with SIM entries first and phone entries
 * after, and getFilteredContacts relies on that order when it drops duplicates. All members are
 * static and keep no state between calls.
 */
package net.valdelio.doyou.android.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.valdelio.doyou.android.data.Contact;
import net.valdelio.doyou.android.data.auto.SimCard;

public class DeviceUtils {
	/**
	 * getPhoneNumber treats a line number shorter than this many characters as absent.
	 */
	private static final int MIN_PHONE_NUMBER_LENGTH = 10;
	/**
	 * getIMSI treats a subscriber ID shorter than this many characters as absent.
	 */
	private static final int MIN_IMSI_LENGTH = 10;

	/**
	 * Column positions within PHONE_PROJECTION, so they must follow the order of its entries.
	 */
	private static final int PHONE_DISPLAY_NAME_INDEX = 0;
	private static final int PHONE_NUMBER_INDEX = 1;
	/**
	 * Both contact queries use this projection, but only the name and number columns are read.
	 */
	private static final String[] PHONE_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };

	/**
	 * Appends one Contact per row of the phone contacts provider, sorted by display name. Rows
	 * whose number StrUtils.isEmpty rejects are skipped, and a null cursor adds nothing.
	 */
	private static void getPhoneContacts(Context context, List<Contact> contacts) {
		ContentResolver resolver = context.getContentResolver();

		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONE_PROJECTION, null, null, Phone.DISPLAY_NAME);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONE_NUMBER_INDEX);

				// 当手机号码为空的或者为空字段 跳过当前循环
				if (StrUtils.isEmpty(phoneNumber)) {
					continue;
				}

				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONE_DISPLAY_NAME_INDEX);

				Contact contactUser = new Contact();
				contactUser.nickname = contactName;
				contactUser.phoneNumber = phoneNumber;
				contacts.add(contactUser);
			}

			phoneCursor.close();
		}
	}

	/**
	 * Works like getPhoneContacts but reads the SIM address book. It queries the "icc" provider
	 * first and falls back to the "sim" provider only when the first query returns a null cursor.
	 */
	private static void getSIMContacts(Context context, List<Contact> contacts) {
		ContentResolver resolver = context.getContentResolver();
		// 获取Sims卡联系人
		Uri uri = Uri.parse("content://icc/adn");
		Cursor cursor = resolver.query(uri, PHONE_PROJECTION,
				null, null, Phone.DISPLAY_NAME);

		if (cursor == null) {
			// 获取Sim卡联系人
			uri = Uri.parse("content://sim/adn");

			cursor = resolver.query(uri, PHONE_PROJECTION,
					null, null, Phone.DISPLAY_NAME);
		}

		if (cursor != null) {
			while (cursor.moveToNext()) {
				// 得到手机号码
				String phoneNumber = cursor.getString(PHONE_NUMBER_INDEX);

				// 当手机号码为空的或者为空字段 跳过当前循环
				if (StrUtils.isEmpty(phoneNumber)) {
					continue;
				}

				// 得到联系人名称
				String contactName = cursor.getString(PHONE_DISPLAY_NAME_INDEX);

				Contact contactUser = new Contact();
				contactUser.nickname = contactName;
				contactUser.phoneNumber = phoneNumber;
				contacts.add(contactUser);
			}

			cursor.close();
		}
	}

	/**
	 * SIM contacts go in before phone contacts, so in getFilteredContacts a SIM entry wins over a
	 * phone entry with the same name.
	 */
	public static List<Contact> getContacts(Context context) {
		List<Contact> contacts = new ArrayList<Contact>();
		getSIMContacts(context, contacts);
		getPhoneContacts(context, contacts);
		return contacts;
	}

	/**
	 * Keeps contacts that have both fields set and a number starting with "1". It drops any later
	 * entry whose nickname was already seen, keeping list order. For example, SIM "Ann" 138… and
	 * phone "Ann" 139… yield only the SIM entry.
	 */
	public static List<Contact> getFilteredContacts(Context context) {
		List<Contact> contacts = getContacts(context);

		Set<String> nicknameSet = new HashSet<String>();
		List<Contact> filteredContacts = new ArrayList<Contact>();

		for (Contact contact : contacts) {
			if (contact.nickname == null || contact.phoneNumber == null) {
				continue;
			}

			if (!contact.phoneNumber.startsWith("1")) {
				continue;
			}

			if (!nicknameSet.contains(contact.nickname)) {
				nicknameSet.add(contact.nickname);
				filteredContacts.add(contact);
			}
		}

		return filteredContacts;
	}

	public static String getIMEI(TelephonyManager telephonyManager) {
		String imei = telephonyManager.getDeviceId();
		return imei;
	}

	/**
	 * Returns null when neither the IMSI nor the line number passed validation. Otherwise it
	 * returns a one-element array whose fields may still be null one at a time.
	 */
	public static SimCard[] getSimCardList(TelephonyManager telephonyManager) {
		SimCard[] simCardList = null;

		String imsi = getIMSI(telephonyManager);
		String phoneNumber = getPhoneNumber(telephonyManager);
		if (imsi != null || phoneNumber != null) {
			SimCard sim = new SimCard();
			sim.imsi = imsi;
			sim.phoneNumber = phoneNumber;
			simCardList = new SimCard[] { sim };
		}

		return simCardList;
	}

	/**
	 * Returns the subscriber ID, or null when it is missing, shorter than MIN_IMSI_LENGTH, or
	 * rejected by StrUtils.isDifferentCharString.
	 */
	public static String getIMSI(TelephonyManager telephonyManager) {
		String imsi = telephonyManager.getSubscriberId();
		if (imsi == null || imsi.length() < MIN_IMSI_LENGTH
				|| !StrUtils.isDifferentCharString(imsi)) {
			imsi = null;
		}
		return imsi;
	}

	/**
	 * Returns the line number under the same rules as getIMSI, using MIN_PHONE_NUMBER_LENGTH.
	 */
	public static String getPhoneNumber(TelephonyManager telephonyManager) {
		String phoneNumber = telephonyManager.getLine1Number();
		if (phoneNumber == null || phoneNumber.length() < MIN_PHONE_NUMBER_LENGTH
				|| !StrUtils.isDifferentCharString(phoneNumber)) {
			phoneNumber = null;
		}
		return phoneNumber;
	}

	/**
	 * Returns {shorter side, longer side} in pixels for either orientation. Returns null when
	 * there is no display or its width is not positive.
	 */
	public static int[] getScreenSize(WindowManager windowManager) {
		Display dis = windowManager.getDefaultDisplay();
		if (dis != null) {
			int x = dis.getWidth();
			if (x > 0) {
				int y = dis.getHeight();
				if (x > y) { // 确保返回的宽度不大于高度
					// Swaps the two values without a temporary: for 800x480, t = 1280, then y =
					// 800 and x = 480.
					int t = x + y;
					y = t - y;
					x = t - y;
				}
				int[] screenSize = new int[] {
						x, y };
				return screenSize;
			}
		}
		return null;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static int getOSSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Converts density-independent pixels to pixels and truncates toward zero; for example, 10 dip
	 * at density 1.5 gives 15.
	 */
	public static int getDipDimensionValue(Context context, int dipValue) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				dipValue,
				context.getResources().getDisplayMetrics()
				);
	}

	public static boolean isHighDensityScreen(WindowManager windowManager) {
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		// Both conditions must hold, and a densityDpi of exactly 240 does not count as high.
		return dm.densityDpi > 240 && dm.heightPixels >= 800;
	}

	public static int getDensityDpi(WindowManager windowManager) {
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		return dm.densityDpi;
	}

	public static float getDensity(WindowManager windowManager) {
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

	// TODO:TEST
	public static void test(Context context) {
		// Gathers TelephonyManager readings into one string, one "name = value" line each, and
		// prints it to standard output.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String str = "";
		str += "DeviceId(IMEI) = " + tm.getDeviceId() + "\n";
		str += "DeviceSoftwareVersion = " + tm.getDeviceSoftwareVersion() + "\n";
		str += "Line1Number = " + tm.getLine1Number() + "\n";
		str += "NetworkCountryIso = " + tm.getNetworkCountryIso() + "\n";
		str += "NetworkOperator = " + tm.getNetworkOperator() + "\n";
		str += "NetworkOperatorName = " + tm.getNetworkOperatorName() + "\n";
		str += "NetworkType = " + tm.getNetworkType() + "\n";
		str += "PhoneType = " + tm.getPhoneType() + "\n";
		str += "SimCountryIso = " + tm.getSimCountryIso() + "\n";
		str += "SimOperator = " + tm.getSimOperator() + "\n";
		str += "SimOperatorName = " + tm.getSimOperatorName() + "\n";
		str += "SimSerialNumber = " + tm.getSimSerialNumber() + "\n";
		str += "SimState = " + tm.getSimState() + "\n";
		str += "SubscriberId(IMSI) = " + tm.getSubscriberId() + "\n";
		str += "VoiceMailNumber = " + tm.getVoiceMailNumber() + "\n";
		System.out.println(str);
	}

}
