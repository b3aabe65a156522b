package net.valdelio.doyou.android.utility;

import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import net.valdelio.doyou.android.data.Contact;

/**
 * Pinyin initials of contact names, for the A-Z sections of the contact lists.
 */
public class PinyinUtils {

	/**
	 * The section of contacts whose pinyin does not start with a letter.
	 */
	private static final String OTHER_SECTION = "#";

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Gives the contact its pinyin initials, unless it has some already, and adds the contact's
	 * section to sectionHeaders: the first initial if it is a letter, otherwise "#". For
	 * example "张三" gets "ZS" in section "Z", "Tom" gets "TOM" in "T", "3号" gets "3H" in "#", and a
	 * contact without a nickname gets "#".
	 */
	public static void processPinyin(Contact contact, Set<String> sectionHeaders) {
		if (StrUtils.isEmpty(contact.pinyin)) {
			contact.pinyin = getInitials(contact.nickname);
		}
		char first = contact.pinyin.charAt(0);
		if (StrUtils.isLetter(first)) {
			sectionHeaders.add(String.valueOf(first));
		} else {
			sectionHeaders.add(OTHER_SECTION);
		}
	}

	/**
	 * The first pinyin letter of each Chinese character (the first reading of a character with
	 * several), upper-case letters for other letters, and other characters as they are; white
	 * space is left out. Never empty: "#" when nothing is left.
	 */
	private static String getInitials(String name) {
		StringBuilder initials = new StringBuilder();
		if (name != null) {
			for (int i = 0; i < name.length(); i++) {
				char ch = name.charAt(i);
				if (Character.isWhitespace(ch)) {
					continue;
				}
				String[] readings = null;
				try {
					readings = PinyinHelper.toHanyuPinyinStringArray(ch, FORMAT);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					// The format above is a valid combination.
					throw new IllegalStateException(e);
				}
				if (readings != null && readings.length > 0 && readings[0].length() > 0) {
					initials.append(readings[0].charAt(0));
				} else {
					initials.append(Character.toUpperCase(ch));
				}
			}
		}
		if (initials.length() == 0) {
			initials.append(OTHER_SECTION);
		}
		return initials.toString();
	}
}
