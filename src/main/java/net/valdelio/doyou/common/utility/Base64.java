package net.valdelio.doyou.common.utility;

import java.nio.charset.StandardCharsets;

/**
 * Standard Base64 (RFC 4648, with padding, without line breaks), for binary values carried as
 * JSON text.
 */
public final class Base64 {

	private Base64() {

	}

	public static String encodeBytes(byte[] source) {
		return new String(java.util.Base64.getEncoder().encode(source), StandardCharsets.US_ASCII);
	}

	/**
	 * Characters outside the Base64 alphabet, such as line breaks, are skipped.
	 * 
	 * @throws IllegalArgumentException
	 *             if the padding is wrong
	 */
	public static byte[] decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
