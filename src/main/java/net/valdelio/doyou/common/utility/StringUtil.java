/*
 * String helpers for null checks, first-letter case changes, camel-case to constant names,
 * joining, repetition and extracting text between markers; most of them return null or the input
 * unchanged when the text is null or empty.
 */
package net.valdelio.doyou.common.utility;

public final class StringUtil {

	private StringUtil() {

	}

	public static boolean isNullOrEmpty(String text) {
		return null == text || text.isEmpty();
	}

	public static boolean isNullOrEmpty(Object obj) {
		// A non-String object counts as empty only when it is null, while a String also counts as
		// empty when it has no characters.
		if (obj instanceof String) {
			return null == obj || obj.toString().isEmpty();
		}
		else {
			return null == obj;
		}
	}

	public static String upperFirstLetter(String text) {
		if (!isNullOrEmpty(text)) {
			return text.substring(0, 1).toUpperCase() + text.substring(1);
		}
		else {
			return text;
		}
	}

	public static String lowerFirstLetter(String text) {
		if (!isNullOrEmpty(text)) {
			return text.substring(0, 1).toLowerCase() + text.substring(1);
		}
		else {
			return text;
		}
	}

	public static String toConstName(String camelCaseStr) {
		if (!StringUtil.isNullOrEmpty(camelCaseStr)) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < camelCaseStr.length(); ++i) {
				Character c = camelCaseStr.charAt(i);
				// An underscore goes before every upper-case letter after the first, so "userId"
				// becomes "USER_ID" and "ABC" becomes "A_B_C".
				if (i > 0 && Character.isUpperCase(c)) {
					buf.append("_");
				}
				buf.append(c);
			}
			camelCaseStr = buf.toString().toUpperCase();
		}

		return camelCaseStr;
	}

	public static String join(String spaner, Iterable<String> items) {
		String result;

		if (items == null) {
			result = null;
		}
		else {
			StringBuffer buffer = new StringBuffer();
			if (spaner == null || spaner.length() <= 0) {
				// spaner is null/empty
				for (String bar : items) {
					buffer.append(bar);
				}
			}
			else {
				// spaner is neither null nor empty
				for (String bar : items) {
					// The separator is added only once the buffer is non-empty, so leading empty
					// items lose their separator: join(",", ["", "a"]) gives "a".
					if (buffer.length() > 0) {
						buffer.append(spaner);
					}
					buffer.append(bar);
				}
			}

			result = buffer.toString();
		}

		return result;
	}

	public static String makeRepeatingString(String pieceString, int times) {
		StringBuilder tmp = new StringBuilder();
		// A zero or negative count gives an empty string.
		for (int i = 0; i < times; ++i) {
			tmp.append(pieceString);
		}

		return tmp.toString();
	}

	public static String getSimpleClassName(String classNameWithNamespace) {
		String simpleName;

		if (classNameWithNamespace == null) {
			simpleName = null;
		}
		else {
			int dotPos = classNameWithNamespace.lastIndexOf('.');
			if (dotPos >= 0) {
				// "java.util.Map" gives "Map", and a trailing dot gives an empty string.
				simpleName = classNameWithNamespace.substring(1 + dotPos);
			}
			else {
				simpleName = classNameWithNamespace;
			}
		}

		return simpleName;
	}

	public static String extractInnerText(String wholeText, String start, String tail) {
		int startPos = wholeText.indexOf(start);
		// The tail is searched only after the start marker, so extractInnerText("a[b]c", "[", "]")
		// gives "b"; when start is missing, startPos is -1 and the check below still returns null.
		int tailPos = wholeText.indexOf(tail, startPos + start.length());
		if (startPos >= 0 && tailPos >= 0) {
			return wholeText.substring(startPos + start.length(), tailPos);
		}
		else {
			return null;
		}
	}

	public static boolean equals(String a, String b) {
		return (a == null) ? (b == null) : a.equals(b);
	}
}
