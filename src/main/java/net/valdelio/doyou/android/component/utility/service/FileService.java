/*
 * Builds file URLs and file requests over the file route. getFileId extracts a numeric id from a
 * "dy:"-prefixed location, and the id-based builders turn that id into a storage or social
 * download address. getFile and saveFile post asynchronously like the other services. When no
 * route is available, the id-based builders return an empty string.
 */
package net.valdelio.doyou.android.component.utility.service;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.valdelio.doyou.android.data.auto.GetFileParameter;
import net.valdelio.doyou.android.data.auto.SaveFileParameter;
import net.valdelio.doyou.android.data.auto.ServiceRouter;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.utility.StrUtils;

public class FileService extends ServiceBase {
	private static final String FILE_LOCATION_PREFIX = "dy:";
	private static final String SOCIAL_FILE_DOWNLOAD_PREFIX = "doyou_";
	private static final String GET_STORAGE = "getStorage";
	private static final String GET_FILE = "getFile";
	private static final String SAVE_FILE = "saveFile";


	/**
	 * 根据文件id拼接下载url
	 * @param id
	 * @return 失败返回空串
	 */
	public static String getFileRequestURL(Long id)
	{
		// Example: with route R, id 42 and token T the result is R followed by
		// "getStorage?id=42&t=T"; a null id or token is appended as the text "null".
		StringBuilder url = new StringBuilder();
		String fileRouter = getFileRouter();
		if(fileRouter != null)
			url.append(fileRouter).append(GET_STORAGE).append("?id=").append(id)
				.append("&t=").append(SharedApplication.getInstance().getSessionToken());
		return url.toString();

	}
	
	/**
	 * 从"dy:"开头的文件地址中取出文件id
	 * @param fileUrl
	 * @return 失败返回null
	 */
	public static Long getFileId(String fileUrl)
	{
		// Worked cases: "dy:123.jpg" is cut at the dot and parses to 123. "dy:abc45.png" fails
		// that parse and falls back to the first digit run, 45. "dy:.png" has its dot at index 0,
		// so only the regex runs, it finds no digits, and the result is null. A digit run too long
		// for a long makes parseLong throw, leaving id null.
		Long id = null;
		if(fileUrl != null && fileUrl.startsWith(FILE_LOCATION_PREFIX))
		{
			String name = fileUrl.substring(FILE_LOCATION_PREFIX.length());
			if(!"".equals(name)){
				String tempName;
				int posIndex = name.indexOf(".");
				if(posIndex > 0)
				{
					try {
						tempName = name.substring(0,posIndex);
						id = Long.parseLong(tempName);
					} catch (Exception e)
					{
					}
				}
				
				// 取第一段数字作为id
				if(id == null)
				{
					Pattern p = Pattern.compile("(\\d+)");
					Matcher m = p.matcher(name);
					if (m.find())
					{
						try {
							id = Long.parseLong(m.group(1));
						} catch (Exception e) {
						}
					}
				}
			}
		}
		return id;
	}
	
	public static String getFileRequestURL(String fileUrl) {
		//处理服务端文件ID的情况
		String url = "";
		// Locations without the "dy:" prefix are returned unchanged. A prefixed one with no
		// parsable id gives an empty string, as does a null or empty input.
		if(StrUtils.notEmpty(fileUrl)){
			if(!fileUrl.startsWith(FILE_LOCATION_PREFIX)){
				url = fileUrl;
			}else{
				Long fileId = getFileId(fileUrl);
				if(fileId != null)
					url = getFileRequestURL(fileId);
			}
		}
		return url;
	}
	
	/**
	 * 根据文件名拼接社区资源文件的下载url
	 * @param fileUrl
	 * @return 正确返回下载地址，失败返回空串
	 */
	public static String getSocialDownloadURL(String fileUrl){
		String url = "";
		if(StrUtils.notEmpty(fileUrl) && fileUrl.startsWith(FILE_LOCATION_PREFIX)){
			Long fileId = getFileId(fileUrl);
			if(fileId != null)
				url = getSocialDownloadURL(fileId);
		}
		return url;
	}
	
	/**
	 * 根据文件id拼接社区资源文件的下载url
	 * @param fileId
	 * @return 正确返回下载地址，失败返回空串
	 */
	public static String getSocialDownloadURL(Long fileId){
		StringBuilder url = new StringBuilder();
		String fileRouter = getFileRouter();
		if(fileRouter != null)
			url.append(fileRouter).append(SOCIAL_FILE_DOWNLOAD_PREFIX)
				.append(fileId);
		return url.toString();
	}
	
	/**
	 * 获取文件缓存的名字
	 * @param fileUrl
	 * @return 地址的md5
	 */
	public static String getCacheFileName(String fileUrl){
		// The cache name depends only on the URL text, so equal URLs share one cache file, while
		// URLs that differ only in their token get different names.
		String md5 = StrUtils.getMd5(fileUrl);
		return md5;
	}
	
	public static String getFileRouter()
	{
		ServiceRouter router = SharedApplication.getInstance().getServiceRouter();
		if(router != null)
		{
			if(router.fileRouter != null)
				return router.fileRouter;
			else
				return router.defaultRouter;
		}
		return null;
	}
	
	public static void getFile(Context context, GetFileParameter parameter, ServiceRequester requester){
		if(parameter.sessionToken != null){
			String url = getServiceURL(getFileRouter(), GET_FILE);
			sendAsyncPost(context, url, parameter, requester);
		}else{
			sessionError(requester);
		}
		
	}
	
	public static void saveFile(Context context, SaveFileParameter parameter, ServiceRequester requester){
		if(parameter.sessionToken != null){
			String url = getServiceURL(getFileRouter(), SAVE_FILE);
			sendAsyncPost(context, url, parameter, requester);
		}else{
			sessionError(requester);
		}
	}
}
