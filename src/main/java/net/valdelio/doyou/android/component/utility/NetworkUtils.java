/*
 * Wraps Apache HttpClient GET and POST calls for the app and turns each outcome into either
 * RequestListener callbacks or a filled ResultEx. The two low-level getters run the request,
 * return the response only on status 200, and otherwise record the failure in a caller-supplied
 * HttpResult and return null, so every caller checks isFailed before touching the response. The
 * responseSuccess overloads then read the body as UTF-8 and either hand it to a listener or store
 * it in a ResultEx, parsing bodies that look like JSON objects. The async variants run the
 * matching synchronous method on a new thread, so listener callbacks arrive on that worker thread.
 * Entity builders supply form, string and multipart bodies for the POST paths.
 */
package net.valdelio.doyou.android.component.utility;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.component.utility.service.FileService;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.service.RequestListener;
import net.valdelio.doyou.android.utility.ClientManager;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.SystemUtil;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class NetworkUtils {

	/**
	 * Each call starts its own thread with no pooling or cancellation; the listener is invoked
	 * from that thread, not from the caller's.
	 */
	public static void sendAsyncRequest(final Context context,
			final String url, final RequestListener listener) {
		Thread thread = new Thread(new SafeRunnable() {
			public void runUnsafe() {
				sendRequest(context, url, listener);
			}
		});
		thread.start();
	}

	public static void sendAsyncPost(final Context context, final String url,
			final RequestListener listener) {
		Thread thread = new Thread(new SafeRunnable() {
			public void runUnsafe() {
				sendPost(context, url, listener);
			}
		});
		thread.start();
	}

	public static void sendAsyncPost(final Context context, final String url,
			final HttpEntity httpEntity, final RequestListener listener) {
		Thread thread = new Thread(new SafeRunnable() {
			public void runUnsafe() {
				sendPost(context, url, httpEntity, listener);
			}
		});
		thread.start();
	}

	/**
	 * Uses the shared client; a transport or status failure reaches the listener as the HttpResult
	 * message, and a null listener means the outcome is dropped, though the body is still read.
	 */
	public static void sendRequest(Context context, String url,
			RequestListener listener) {
		HttpResult result = new HttpResult();
		HttpResponse response = getRequestHttpResponse(context, url, false,
				result);
		if (result.isFailed()) {
			if (listener != null) {
				listener.onError(result.message);
			}
		} else {
			responseSuccess(response, listener);
		}
	}

	public static ResultEx sendSyncRequest(Context context, String url) {
		return sendSyncRequest(context, url, false);
	}

	/**
	 * With keepOriginData true the raw body goes to data unparsed. Transport failures set error 2,
	 * the same code responseSuccess uses for an empty body, so the code alone does not tell them
	 * apart.
	 */
	public static ResultEx sendSyncRequest(Context context, String url,
			boolean keepOriginData) {
		HttpResult tempResult = new HttpResult();
		ResultEx result = new ResultEx();
		HttpResponse response = getRequestHttpResponse(context, url, false,
				tempResult);
		if (tempResult.isFailed()) {
			result.error = 2;
			result.message = tempResult.message;
		} else {
			responseSuccess(response, result, keepOriginData);
		}
		return result;
	}

	/**
	 * 使用GET方法获取信息, 以UTF-8文本返回, 出错时返回null
	 */
	public static String sendRequest(Context context, String url) {
		HttpClient client = ClientManager.getHttpClient(context);
		String result = null;
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = client.execute(httpGet);
			result = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Posts with no entity, so the request carries no body.
	 */
	public static void sendPost(Context context, String url,
			RequestListener listener) {
		HttpResult result = new HttpResult();
		HttpResponse response = getPostHttpResponse(context, url, null, false,
				result);
		if (result.isFailed()) {
			if (listener != null) {
				listener.onError(result.message);
			}
		} else {
			responseSuccess(response, listener);
		}
	}

	public static ResultEx sendSyncPost(Context context, String url,
			HttpEntity httpEntity) {
		return sendSyncPost(context, url, httpEntity, false);
	}

	/**
	 * Posts to the url as given, with no FileService rewriting, and reports through ResultEx just
	 * like sendSyncRequest.
	 */
	public static ResultEx sendSyncPost(Context context, String url,
			HttpEntity httpEntity, boolean keepOriginData) {
		HttpResult result = new HttpResult();
		ResultEx resultEx = new ResultEx();
		HttpResponse response = getPostHttpResponse(context, url, httpEntity,
				false, result);
		if (result.isFailed()) {
			resultEx.error = 2;
			resultEx.message = result.message;
		} else {
			responseSuccess(response, resultEx, keepOriginData);
		}
		return resultEx;
	}

	public static void sendPost(Context context, String url,
			HttpEntity httpEntity, RequestListener listener) {
		HttpResult result = new HttpResult();
		HttpResponse response = getPostHttpResponse(context, url, httpEntity,
				false, result);
		if (result.isFailed()) {
			if (listener != null) {
				listener.onError(result.message);
			}
		} else {
			responseSuccess(response, listener);
		}
	}

	/**
	 * 服务调用成功时，读取返回值
	 */
	private static void responseSuccess(HttpResponse response,
			RequestListener listener) {
		try {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String resultString = EntityUtils.toString(entity, "UTF-8");
				if (listener != null) {
					if (resultString != null) {
						listener.onComplete(resultString);
					} else {
						listener.onError("Server returned unreadable content.");
					}
				}
			} else if (listener != null) {
				listener.onError("Server returned empty http entity.");
			}
		} catch (IOException e) {
			SystemUtil.handleException(e);
			if (listener != null) {
				listener.onError(e.getMessage());
			}
		} catch (Throwable t) {
			SystemUtil.handleException(t);
		}
	}

	/**
	 * A body is parsed as JSON only when it both starts with "{" and ends with "}": for example
	 * {"error":0} is parsed into resultEx, while "[1,2]" or "ok" is stored verbatim in data.
	 */
	public static void responseSuccess(HttpResponse response, ResultEx resultEx,
			boolean keepOriginData) {
		try {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String resultString = EntityUtils.toString(entity, "UTF-8");
				if (StrUtils.notEmpty(resultString)) {
					if (keepOriginData) {
						resultEx.data = resultString;
					} else {
						if (resultString.startsWith("{")
								&& resultString.endsWith("}")) {
							resultEx.parseJsonString(resultString);
							// A parsed failure that carries no message gets a default one so
							// callers can always show some text.
							if (resultEx.isFailed() && resultEx.message == null) {
								resultEx.message = "get service failed with no error message.";
							}
						} else {
							resultEx.data = resultString;
						}
					}
					// Returning here is what skips the error assignment below; every other path
					// falls through to it.
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when the entity is null, the body is empty or null, or anything above throws,
		// including a JSON parse failure, whose partial results then get overwritten with error 2.
		resultEx.error = 2;
		resultEx.message = "server returned empty content.";
	}

	/**
	 * 根据URL请求服务，获取HTTP Response, 供后续继续处理
	 */
	public static HttpResponse getRequestHttpResponse(Context context,
			String url, boolean isNewClient, HttpResult tempResult) {
		// The url is rewritten by FileService.getFileRequestURL before the request is built.
		HttpGet get = new HttpGet(FileService.getFileRequestURL(url));
		HttpClient client;
		if (isNewClient) {
			client = ClientManager.createHttpClient(context);
		} else {
			client = ClientManager.getHttpClient(context);
		}
		try {
			HttpResponse response = client.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				return response;
			} else {
				String errorInfo = StrUtils.append(
						"Server returned status code : ", statusCode,
						" ,url : ", url);
				tempResult.failed(errorInfo);
			}
		} catch (SocketTimeoutException e) {
			SystemUtil.handleException(e);
			tempResult.timeout(e.getMessage());
		} catch (ConnectException e) {
			SystemUtil.handleException(e);
			tempResult.timeout(e.getMessage());
		} catch (ClientProtocolException e) {
			SystemUtil.handleException(e);
			tempResult.timeout(e.getMessage());
		} catch (Exception e) {
			SystemUtil.handleException(e);
			tempResult.failed(e.getMessage());
		}
		return null;
	}

	/**
	 * 通过post方式发送http请求并获取Response
	 */
	public static HttpResponse getPostHttpResponse(Context context, String url,
			HttpEntity entity, boolean isNewClient, HttpResult tempResult) {
		HttpPost post = new HttpPost(url);
		return getPostHttpResponse(context, post, entity, isNewClient,
				tempResult);
	}

	/**
	 * 根据HttpPost post 请求创建HttpResponse
	 */
	public static HttpResponse getPostHttpResponse(Context context,
			HttpPost post, HttpEntity entity, boolean isNewCient,
			HttpResult tempResult) {
		HttpClient client;
		if (isNewCient) {
			client = ClientManager.createHttpClient(context);
		} else {
			client = ClientManager.getHttpClient(context);
		}
		if (entity != null) {
			post.setEntity(entity);
		}

		try {
			HttpResponse response = client.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				return response;
			} else {
				String errorInfo = StrUtils.append(
						"Server returned status code : ", statusCode);
				tempResult.failed(errorInfo);
			}
		} catch (SocketTimeoutException e) {
			SystemUtil.handleException(e);
			tempResult.timeout(e.getMessage());
		} catch (ConnectException e) {
			SystemUtil.handleException(e);
			tempResult.timeout(e.getMessage());
		} catch (ClientProtocolException e) {
			SystemUtil.handleException(e);
			tempResult.timeout(e.getMessage());
		} catch (Exception e) {
			SystemUtil.handleException(e);
			tempResult.failed(e.getMessage());
		}
		return null;
	}

	/**
	 * 通过srcUrl将一个文件通过流下载到本地, 如果本地对应文件已存在, 则覆盖本地文件
	 */
	public static void download(Context context, String srcUrl,
			String destPath, RequestListener listener) {
		HttpResult result = new HttpResult();
		HttpResponse response = getRequestHttpResponse(context, srcUrl, true,
				result);
		if (result.isFailed()) {
			if (listener != null) {
				listener.onError(result.message);
			}
		} else {
			try {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					File dstFile = new File(destPath);
					if (!dstFile.exists()) {
						File dirFile = dstFile.getParentFile();
						if (!dirFile.exists()) {
							dirFile.mkdirs();
						}
						dstFile.createNewFile();
					}
					InputStream is = entity.getContent();

					BufferedInputStream bis = new BufferedInputStream(is, 8192);
					try {
						BufferedOutputStream bos;
						bos = new BufferedOutputStream(new FileOutputStream(
								dstFile), 8192);
						try {
							byte[] buffer = new byte[8192];
							// Only the i bytes actually read are written, since the last read may
							// fill the buffer partly: a 10000-byte body is written as 8192 then
							// 1808 bytes.
							for (int i; (i = bis.read(buffer)) != -1;) {
								bos.write(buffer, 0, i);
							}
							bos.flush();
						} finally {
							// The nested finally blocks close the output stream first, then the
							// input stream, even when the copy throws.
							bos.close();
						}
					} finally {
						bis.close();
					}
					if (listener != null) {
						listener.onComplete("File downloaded.");
					}
				} else if (listener != null) {
					listener.onError("Server returned empty http entity.");
				}
			} catch (Exception e) {
				if (listener != null) {
					listener.onError(e.getMessage());
				}
			}
		}
	}

	/**
	 * 根据参数列表获取表单形式的url提交的实体
	 */
	public static UrlEncodedFormEntity getUrlEncodedFormEntity(
			List<NameValuePair> listNameValuePair) {
		UrlEncodedFormEntity formEntity = null;
		if (listNameValuePair != null && !listNameValuePair.isEmpty()) {
			try {
				formEntity = new UrlEncodedFormEntity(listNameValuePair,
						"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return formEntity;
	}

	/**
	 * 根据一个字符串获得StringEntity
	 */
	public static StringEntity getStringEntity(String source) {
		StringEntity entity = null;
		try {
			entity = new StringEntity(source, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * 根据参数名称、参数值的对偶对象数组获取表单形式的POST方法的实体 注意：参数列表个数必须为偶数
	 */
	public static UrlEncodedFormEntity getUrlEncodedFormEntity(
			String... parameters) {
		if (parameters != null && parameters.length > 0) {
			if (parameters.length % 2 != 0) {
				throw new IllegalArgumentException(
						"Parameter array must contains an even number of element.");
			}
			List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
			for (int i = 0; i < parameters.length; i++) {
				String parameterName = parameters[i];
				// The pre-increment here plus the loop's own i++ advance two slots per pass.
				String parameterValue = parameters[++i];
				NameValuePair nameValuePair = new BasicNameValuePair(
						parameterName, parameterValue);
				listNameValuePair.add(nameValuePair);
			}
			return getUrlEncodedFormEntity(listNameValuePair);
		}
		return null;
	}

	/**
	 * 获取文件类型的内容体，数据优先于文件路径
	 */
	public static ContentBody getFileContentBody(
			FileNameValuePair fileNameValuePair) {
		ContentBody contentBody = null;
		if (fileNameValuePair.isValid()) {
			if (fileNameValuePair.fileData != null) {
				contentBody = new ByteArrayBody(fileNameValuePair.fileData,
						fileNameValuePair.contentType, "file");
			} else {
				File imgFile = new File(fileNameValuePair.filePath);
				if (imgFile.exists()) {
					contentBody = new FileBody(imgFile,
							fileNameValuePair.contentType);
				}
			}
		}
		return contentBody;
	}

	/**
	 * 根据参数列表和文件列表获取上传的实体
	 */
	public static MultipartEntity getMultipartEntity(
			List<NameValuePair> listNameValuePair,
			List<FileNameValuePair> listFileNameValuePair) {
		MultipartEntity multipartEntity = new MultipartEntity();
		for (FileNameValuePair fileNameValuePair : listFileNameValuePair) {
			ContentBody contentBody = getFileContentBody(fileNameValuePair);
			if (contentBody != null) {
				multipartEntity.addPart(fileNameValuePair.parameterName,
						contentBody);
			}
		}
		for (NameValuePair nameValuePair : listNameValuePair) {
			try {
				StringBody stringBody = new StringBody(nameValuePair.getValue(),
						Charset.forName("UTF-8"));
				FormBodyPart formBodyPart = new FormBodyPart(
						nameValuePair.getName(), stringBody);
				multipartEntity.addPart(formBodyPart);
			} catch (Exception e) {
				SystemUtil.handleException(e);
			}
		}
		return multipartEntity;
	}

	/**
	 * 可支持上传文件的Post请求
	 */
	public static ResultEx sendMultiPost(Context context, String url,
			List<NameValuePair> listNameValuePair,
			List<FileNameValuePair> listFileNameValuePair, boolean keepOriginData) {
		if (listFileNameValuePair == null
				|| listFileNameValuePair.size() == 0) {
			// 无文件时按普通表单提交
			HttpEntity httpEntity = getUrlEncodedFormEntity(listNameValuePair);
			return sendSyncPost(context, url, httpEntity, keepOriginData);
		} else {
			MultipartEntity multipartEntity = NetworkUtils
					.getMultipartEntity(listNameValuePair,
							listFileNameValuePair);
			HttpResult tempResult = new HttpResult();
			ResultEx resultEx = new ResultEx();
			HttpResponse response = getPostHttpResponse(context, url,
					multipartEntity, true, tempResult);
			if (tempResult.isFailed()) {
				resultEx.error = 2;
				resultEx.message = tempResult.message;
			} else {
				responseSuccess(response, resultEx, keepOriginData);
			}
			return resultEx;
		}
	}

	/**
	 * Mutable outcome holder passed into the response getters; it starts as success and failed or
	 * timeout overwrite the code, substituting a default message when given null. isFailed is true
	 * for both timeout and exception codes.
	 */
	public static class HttpResult {
		public static final int HTTP_RESULT_SUCCESS = 1;
		public static final int HTTP_RESULT_TIMEOUT = 2;
		public static final int HTTP_RESULT_EXCEPTION = 3;

		public int code = HTTP_RESULT_SUCCESS;
		public String message = null;

		public void failed(String msg) {
			code = HTTP_RESULT_EXCEPTION;
			message = msg != null ? msg : "failed to get service.";
		}

		public void timeout(String msg) {
			code = HTTP_RESULT_TIMEOUT;
			message = msg != null ? msg : "connection error.";
		}

		public boolean isFailed() {
			return code != HTTP_RESULT_SUCCESS;
		}
	}
}
