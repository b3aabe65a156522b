package net.valdelio.doyou.android.utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Character set helpers.
 */
public class CharsetUtils {

	/**
	 * URL-encodes the text as UTF-8 for use inside a query string, e.g. "http://a.example/b?c=d"
	 * gives "http%3A%2F%2Fa.example%2Fb%3Fc%3Dd".
	 */
	public static String encodeURL(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8.
			throw new IllegalStateException(e);
		}
	}
}
