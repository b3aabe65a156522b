/*
 * Static string helpers: blank checks and comparisons, concatenation, building and parsing URL
 * query strings, character width, MD5 and HMAC-SHA1 digests, and byte-size text. Blank means null
 * or whitespace only, and isEqual and isValidURL build on that test. The three redirect parsers
 * share one path: take what follows the first '#' and split it with getParametersFromQuery. The
 * digest methods return null instead of throwing when hashing fails.
 */
package net.valdelio.doyou.android.utility;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class StrUtils
{
	public static final String UNKNOWN = "未知";
	
	public static boolean notEmpty(String text)
	{
		return text != null && !("".equals(text.trim()));
	}
	
	public static boolean isEmpty(String text)
	{
		return text == null || "".equals(text.trim());
	}

	/**
	 * Any two blank values count as equal, so null equals "  ". Non-blank values are compared
	 * exactly without trimming, so " a" and "a" differ.
	 */
	public static boolean isEqual(String text1, String text2)
	{
		if (isEmpty(text1))
			return isEmpty(text2);
		if (isEmpty(text2))
			return false;
		
		return text1.equals(text2);
	}
	
	public static boolean notEqual(String text1, String text2)
	{
		return ! isEqual(text1, text2);
	}
	
	/**
	 * Only the prefix is checked, so https URLs also pass.
	 */
	public static boolean isValidURL(String url)
	{
		return notEmpty(url) ? url.startsWith("http") : false;
	}
	
	public static String append(Object... strs)
	{
		final int len = strs.length;
		if (len > 0)
		{
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < len; i++)
			{
				sb.append(strs[i]);
			}
			
			return sb.toString();
		}
		else
		{
			return "";
		}
	}
	
	public static String resourceAppend(Context context, int... resIds)
	{
		StringBuilder sb = new StringBuilder();
		for (int resId : resIds)
		{
			sb.append(context.getString(resId));
		}
		
		return sb.toString();
	}
	
	/**
	 * Arguments alternate name and value, so ("a", 1, "b", 2) gives "a=1&b=2". An odd count throws
	 * ArrayIndexOutOfBoundsException because the last name has no value.
	 */
	public static String appendURLParameters(Object... strs)
	{
		final int len = strs.length;
		if (len > 0)
		{
			StringBuilder sb = new StringBuilder();
			
			for (int i = 0; i < len; i ++)
			{
				if (i > 0)
				{
					sb.append("&");
				}
				
				sb.append(strs[i]).append("=");
				
				i ++;
				sb.append(strs[i]);
			}
			
			return sb.toString();
		}
		else
		{
			return "";
		}
	}
	
	public static String appendURLParametersToTail(String url, Object... strs)
	{
		StringBuilder sb = new StringBuilder(url);

		final int len = strs.length;
		if (len > 0)
		{						
			for (int i = 0; i < len; i ++)
			{
				sb.append("&");
				sb.append(strs[i]).append("=");
				
				i ++;
				sb.append(strs[i]);
			}
		}

		return sb.toString();
	}

	/*
	http://www.qq.com/#access_token=yyyyyyyyyyyyy_yyyyy&expires_in=2592000
	*/
	public static HashMap<String, String> getSinaWeiboParameters(String redirectURL)
	{
		// Returns null for a null URL or one without '#'. Otherwise only the fragment after the
		// first '#' is parsed.
		if (redirectURL != null)
		{
			int pos = redirectURL.indexOf("#");
			if (pos != -1)
			{
				String query = redirectURL.substring(pos + 1, redirectURL.length());
				return getParametersFromQuery(query);
			}
			else
			{
				L.e(append("The redirect url error : ", redirectURL));
			}
		}	
		
		return null;
	}
	
	public static HashMap<String, String> getQQAuthParameters(String redirectURL)
	{
		if (redirectURL != null)
		{
			int pos = redirectURL.indexOf("#");
			if (pos != -1)
			{
				String query = redirectURL.substring(pos + 1, redirectURL.length());
				return getParametersFromQuery(query);
			}
		}	
		
		return null;
	}
	
	public static HashMap<String, String> getRenrenParameters(String redirectURL)
	{
		if (redirectURL != null)
		{
			int pos = redirectURL.indexOf("#");
			if (pos != -1)
			{
				String query = redirectURL.substring(pos + 1, redirectURL.length());				
				return getParametersFromQuery(query);
			}		
		}
		
		return null;
	}
	
	/**
	 * Keeps only pieces with exactly one '=': "a=1&b&c=2=3&d=" yields {a=1}, since split drops the
	 * empty value of "d=". A repeated name keeps its last value, and a null query throws
	 * NullPointerException.
	 */
	public static HashMap<String, String> getParametersFromQuery(String query)
	{
		HashMap<String, String> map = new HashMap<String, String>(4);
		String[] arr = query.split("&");
		final int len = arr.length;
		if (len > 0)
		{
			for (int i = 0; i < len; i ++)
			{
				// 0: param name
				// 1: param value
				String[] pair = arr[i].split("=");
				if (pair.length == 2)
				{
					map.put(pair[0], pair[1]);
				}				
			}
		}
		else
		{
			L.e(append("The query has no parameters : ", query));
		}
		
		return map;
	}
	
	public static boolean isLetter(char ch)
	{
		return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
	}
	
	public static boolean isAscii(char ch)
	{
		return ch > 31 && ch < 127;
	}
	
	public static boolean isChinese(char a)
	{
		int v = (int) a;
		return (v >= '一' && v <= '鿻');
	}
	
	/**
	 * Chars in the isChinese range count as two columns and all others as one, so two Latin
	 * letters plus one such char give 4. Null gives 0.
	 */
	public static int getShowLength(String text)
	{
		int len = 0;		
		if (text != null)
		{
			for (char ch : text.toCharArray())
			{
				if (isChinese(ch))
				{
					len += 2;
				}
				else
				{
					len += 1;
				}
			}
		}
		
		return len;
	}
	
	public static String getUUID()
	{
		return UUID.randomUUID().toString().replace("-", "");
	}
	
	public static String valueOf(String text)
	{
		return text == null ? "" : text;
	}
	
	/**
	 * A null text is hashed as the empty string. The result is 32 lowercase hex digits, or null if
	 * MD5 or UTF-8 is unavailable.
	 */
	public static String getMd5(String text)
	{
		String result = null;
		
		if (text == null)
		{
			text = "";
		}
		
		MessageDigest md5 = null;
		try
		{
			md5 = MessageDigest.getInstance("MD5");
			byte[] hashs = md5.digest(text.getBytes("UTF-8"));
			if (hashs != null)
			{
				StringBuilder sb = new StringBuilder(hashs.length * 2);
				for (byte b : hashs)
				{
					// Pads bytes below 0x10 so that each byte always takes two digits: 0x0A
					// becomes "0a", not "a".
					if ((b & 0xFF) < 0x10)
					{
						sb.append("0");
					}
					sb.append(Integer.toHexString(b & 0xFF));
				}
				result = sb.toString();
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			// do nothing
		}
		catch (UnsupportedEncodingException e)
		{
			// do nothing
		}
		
		return result;
	}

	/**
	 * Wraps the text in a fixed prefix and suffix before hashing, so the result differs from
	 * getMd5 of the same text. Null stays null.
	 */
	public static String md5(String text)
	{
		return text != null ? getMd5(new StringBuilder("doyou_").append(text).append("!@#$%^").toString()) : null;
	}
	
	/**
	 * Integer division to kilobytes: 5000 gives "4K", under 1024 bytes or negative gives UNKNOWN,
	 * and 2097152 gives "2.00M". The megabyte format uses the default locale, so its decimal
	 * separator can vary.
	 */
	public static String getResourceSize(Long size)
	{
		// 计算文件大小
		String sizeStr = null;
		if(size != null)
		{
			long k = size/1024;
			if(k < 1024)
			{
				sizeStr = k <= 0 ? UNKNOWN : k + "K";
			}
			else
			{
				double s = (size * 1.0) / (1024 * 1024);
				sizeStr = String.format("%.2f", s) + "M";
			}	
		}
		else
		{
			sizeStr = UNKNOWN;
		}
		
		return sizeStr;
	}
	
	public static String trimValue(String text)
	{
		return text != null ? text.trim() : null;
	}
	
	/**
	 * Returns the Base64 form of the HMAC-SHA1 under the UTF-8 key bytes. Any exception, including
	 * from a null key or text, goes to SystemUtil.handleException, and the method returns null.
	 */
	public static String hamc_sha1(String key, String text)
	{
		String str = null;
		
		try
		{
			byte[] keyBytes = key.getBytes("UTF-8");
			
			String sha1 = "HmacSHA1";
			SecretKey sk = new SecretKeySpec(keyBytes, sha1);
			
			Mac mac = Mac.getInstance(sha1);
			mac.init(sk);
			byte[] textBtyes = text.getBytes("UTF-8");
			byte[] bytes = mac.doFinal(textBtyes);
			
			str = net.valdelio.doyou.common.utility.Base64.encodeBytes(bytes);
		}
		catch (Exception ex)
		{
			SystemUtil.handleException(ex);
		}
		
		return str;
	}

	/**
	 * Checks whether the input string contains at least two different characters.
	 */
	public static boolean isDifferentCharString(String input)
	{
		if (input == null || input.length() <= 1)
		{
			return false;
		}
		
		char[] chars = input.toCharArray();
		// The first pass compares chars[0] with itself; any later char unlike it returns true, so
		// "aab" is true and "aaa" false.
		char unique = chars[0];
		
		for (char c : chars)
		{
			if (unique != c)
			{
				return true;
			}
		}
		
		return false;
	}
}
