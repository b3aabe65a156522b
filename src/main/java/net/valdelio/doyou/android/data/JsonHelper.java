/*
 * Offers string emptiness checks and URL encoding and decoding. The one-argument encodeURL and
 * decodeURL pass "UTF-8" to the two-argument versions.
 */
package net.valdelio.doyou.android.data;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class JsonHelper {

	/**
	 * 给定的字符串是否不为空
	 */
	public static boolean notEmpty(String value) {
		// Whitespace-only strings count as empty, so "  " gives false here and true in isEmpty.
		return value != null && !"".equals(value.trim());
	}
	
	/**
	 * 给定的字符串是否为空
	 */
	public static boolean isEmpty(String value) {
		return value == null || "".equals(value.trim());		
	}
	
	/**
	 * 将字符串指定Encode编码处理
	 * @param encode 编码类型 例如:"UTF-8"
	 */
	public static String encodeURL(String value, String encode){
		// This uses form encoding, so a space becomes "+": "a b" gives "a+b". On an unsupported
		// charset the input is returned unchanged.
		try {
			value = URLEncoder.encode(value, encode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * 将字符串指定Decode解码处理
	 * @param decode 解码类型 例如:"UTF-8"
	 */	
	public static String decodeURL(String value, String decode){
		// On an unsupported charset the input is returned undecoded, so callers cannot tell
		// failure from a string that needed no decoding.
		try {
			value = URLDecoder.decode(value , decode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * 将字符串指定UTF-8编码处理
	 */
	public static String encodeURL(String value){
		return encodeURL(value, "UTF-8");
	}
	
	/**
	 * 将字符串指定UTF-8解码处理
	 */	
	public static String decodeURL(String value){ 
		return decodeURL(value, "UTF-8");
	}	
}
