package net.valdelio.doyou.android.component.utility;

import net.valdelio.doyou.android.utility.StrUtils;

/**
 * One file part of a multipart upload (see NetworkUtils.getMultipartEntity): the form parameter
 * it is sent under, its content type, and its content, given either in memory (fileData) or as
 * the path of a file (filePath). The in-memory data wins when both are set.
 */
public class FileNameValuePair {

	public String parameterName;
	public String filePath;
	public byte[] fileData;
	public String contentType;

	/**
	 * True when the part can be sent: it has a parameter name, a content type, and either data or
	 * a file path.
	 */
	public boolean isValid() {
		return StrUtils.notEmpty(parameterName) && StrUtils.notEmpty(contentType)
				&& (fileData != null || StrUtils.notEmpty(filePath));
	}
}
