/*
 * Downloads resource packages over HTTP, one new thread per request, and reports progress and
 * outcome through a DownloadListener. A request first passes checkDownload, which rejects
 * duplicates, enforces the user's concurrent-download limit and reserves a slot in mapDownloading.
 * prepareDownload then starts a thread running doDownload, which streams the response into a
 * temporary '.x' file and renames it once the stream ends. mapDownloading is shared by the UI side
 * and the worker threads: removing an entry is how cancel signals a running download. When
 * notifications are wanted, InnerResourceDownloadListener posts each event to the handler, updates
 * a per-package progress notification tracked in mapNotificationID, and forwards the event to the
 * caller's listener.
 */
package net.valdelio.doyou.android.component.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.widget.RemoteViews;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.valdelio.doyou.android.component.utility.service.FileService;
import net.valdelio.doyou.android.data.auto.Resource;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.service.DownloadListener;
import net.valdelio.doyou.android.utility.AppUtils;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.SystemUtil;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Function : resource downloader
 *
 */
public class ResourceDownloader {
	
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static ResourceDownloader appDownloader;
	/**
	 * app download list, format:{packageName:appInfo}; the download threads remove from it
	 */
	private Map<String, Resource> mapDownloading = null;
	/**
	 * app notification id list, format:{packageName:notificationID}
	 */
	private HashMap<String, Integer> mapNotificationID = null;
	
	/**
	 * Created with the instance, so it posts to the looper of the thread that first calls
	 * getInstance; the inner listener uses it to move callbacks off the download threads.
	 */
	private Handler handler = new Handler();
	
	/**
	 * get resource downloader instance, singleton mode
	 * @return
	 */
	public static ResourceDownloader getInstance(){
		if(appDownloader == null){
			appDownloader = new ResourceDownloader();
		}
		return appDownloader;
	};
	
	/**
	 * constructor
	 */
	private ResourceDownloader(){
		// The download map is wrapped as synchronized because worker threads poll and remove
		// entries while callers add and cancel; LinkedHashMap keeps insertion order. The
		// notification map has no such wrapper and, in this class, is used from handler-posted
		// code and from cancel.
		mapDownloading = Collections.synchronizedMap(new LinkedHashMap<String, Resource>());
		mapNotificationID = new LinkedHashMap<String, Integer>();
	}
	
	/**
	 * cancel download
	 * @param appInfo : resource information
	 */
	public void cancel(Context context, Resource appInfo){
		// Removing the entry is the cancel signal: the download loop sees the key gone after its
		// next chunk, reports onDownloadCancelled and deletes the partial file. A shown progress
		// notification is cleared right away.
		mapDownloading.remove(appInfo.packageName);
		if(mapNotificationID.containsKey(appInfo.packageName)){
			NotificationManager manager = 
					(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			cancelNotification(manager, appInfo);
		}
	}
	
	/**
	 * get downloading app list
	 * @return
	 */
	public Map<String, Resource> getMapDownloading(){
		// Returns the live synchronized map, not a copy; code iterating it must synchronize on the
		// map itself.
		return mapDownloading;
	}
	
	/**
	 * determin the app whether downloading.
	 * @param appInfo
	 * @return : true downloading,false not downloading.
	 */
	public boolean isDownloading(Resource appInfo){
		return mapDownloading.containsKey(appInfo.packageName);
	}
	
	/**
	 * download app without an outer listener, this method will display a download progress notification.
	 * @param appInfo : app information
	 */
	public void download(final Context context, final Resource appInfo){
		// checkDownload has already reserved the slot, so if starting the thread throws, the entry
		// is removed again to free it.
		boolean canDownload = checkDownload(appInfo);
		if (canDownload) {
			final DownloadListener listener = new InnerResourceDownloadListener(context, appInfo, null);
			try {
				prepareDownload(context, appInfo, listener);
			} catch(Exception e){
				e.printStackTrace();
				mapDownloading.remove(appInfo.packageName);
			}
		}
	}
	
	
	/**
	 * download app, this method will display a download progress notification.
	 * @param appInfo : app information
	 * @param outerListener : download listener
	 */
	public void download(final Context context, final Resource appInfo, DownloadListener outerListener){
		boolean canDownload = checkDownload(appInfo);
		if (canDownload) {
			final DownloadListener listener = new InnerResourceDownloadListener(context, appInfo, outerListener);
			try {
				prepareDownload(context, appInfo, listener);
			} catch(Exception e){
				e.printStackTrace();
				mapDownloading.remove(appInfo.packageName);
			}
		}
	}
	
	/**
	 * download app
	 * @param appInfo : app information.
	 * @param outerListener : download listener.
	 * @param showDownloadProgressNotification : whether display download notification.
	 */
	public void download(final Context context, final Resource appInfo, DownloadListener outerListener, boolean showDownloadProgressNotification){
		boolean canDownload = checkDownload(appInfo);
		if (canDownload) {
			DownloadListener listener = null;
			// Without the notification wrapper, the caller's listener is called directly from the
			// download thread instead of through the handler.
			if(showDownloadProgressNotification){
				listener = new InnerResourceDownloadListener(context, appInfo, outerListener);
			} else {
				if(outerListener == null){
					L.e("Argument error, you must supply a AppDownloadListener.");
					return;
				}
				listener = outerListener;
			}
			
			try {
				prepareDownload(context, appInfo, listener);
			} catch(Exception e){
				e.printStackTrace();
				mapDownloading.remove(appInfo.packageName);
			}
		}
	}
	
	/**
	 * check whether downloadable by exist count and downloading map
	 * 
	 * @return true if it can be downloaded, false otherwise
	 */
	private boolean checkDownload(Resource appInfo) {
		boolean canDownload = false;
		// A package already in the map is rejected. Otherwise the user-set concurrent limit from
		// SettingPreferenceUtils is checked: with a limit of 2 and two entries present, a third
		// package gets a toast and false. On success the entry is added here, before the thread
		// exists, so a repeat call made before the download starts is already rejected.
		if(mapDownloading.containsKey(appInfo.packageName)){
			L.i(StrUtils.append("App ", appInfo.name, " is downloading."));
		}
		else{ 
			int currentDownloadCount = SettingPreferenceUtils.getDownloadCount();
			if(mapDownloading.size() >= currentDownloadCount){
				L.i("downloading resource count is out or limit, current limit count is " + currentDownloadCount);
				SharedApplication.makeShortToast(R.string.tip_download_count_limit);
			}
			else{
				mapDownloading.put(appInfo.packageName, appInfo);
				canDownload = true;
			}
		}
		return canDownload;
	}

	/**
	 * prepare download, the real download will execute at the other thread
	 * 
	 * @param appInfo
	 * @param listener
	 */
	private void prepareDownload(final Context context, final Resource appInfo, final DownloadListener listener) {
		// One fresh thread per download, with no pool; the body runs through SafeRunnable's
		// runUnsafe.
		Thread downloadThread = new Thread(new SafeRunnable(){
			@Override
			public void runUnsafe() {
				doDownload(context, appInfo, listener);
			}
		});
		downloadThread.start();
	}

	/**
	 * do download, notice that this method is not running at ui thread
	 * 
	 * @param appInfo
	 * @param listener
	 */
	private void doDownload(final Context context, final Resource appInfo, final DownloadListener listener) {
		NetworkUtils.HttpResult httpResult = new NetworkUtils.HttpResult();
		String url = appInfo.downloadUrl;
		// The stored URL is rewritten by FileService before the request. Request failure comes
		// back through httpResult rather than as an exception, and then the entity path is
		// skipped.
		url = FileService.getFileRequestURL(url);
		HttpResponse httpResponse = NetworkUtils.getRequestHttpResponse(
				context, url, true, httpResult);
		if(httpResult.isFailed()){
			listener.onError(appInfo, httpResult.message);
			mapDownloading.remove(appInfo.packageName);
		}
		else{
			InputStream is = null;
			OutputStream os = null;
			try{
				HttpEntity entity = httpResponse.getEntity();
				if(entity != null){
					listener.onDownloadBegin(appInfo);
					long fileLength = entity.getContentLength();
					String filePath = CacheUtils.getDownloadAppFilePath(appInfo.packageName, appInfo.versionCode);
					String fileName = CacheUtils.getDownloadAppFileName(appInfo.packageName, appInfo.versionCode);
                    // Data goes to the final path plus '.x' and is renamed only once the stream is
                    // fully read, so the final path never holds a half-written file from this
                    // loop.
                    filePath = StrUtils.append(filePath, ".x");
					File file = new File(filePath);
					
					FileOutputStream fos = null;
					
					//SDcard file saving
					if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
						if(CacheManager.getSDCardFreeSize() < fileLength){
							if(CacheManager.getSystemFreeSize() < fileLength){
								SharedApplication.makeShortToast(R.string.insufficient_storage);
								listener.onError(appInfo, "Server returned empty http entity.");
								mapDownloading.remove(appInfo.packageName);
								return;
							}
							else{
								fos = SharedApplication.getInstance().openFileOutput(fileName, 1);
							}
						}
						// Missing parent directories are created before the temp file is opened.
						if(!file.exists()){
							File parentFile = file.getParentFile();
							if(!parentFile.exists()){
								parentFile.mkdirs();
							}
							file.createNewFile();
						}
						fos = new FileOutputStream(file);
					}
					//system file saving
					else{
						if(CacheManager.getSystemFreeSize() < fileLength){
							SharedApplication.makeShortToast(R.string.insufficient_storage);
							listener.onError(appInfo, "Server returned empty http entity.");
							mapDownloading.remove(appInfo.packageName);
							return;
						}else{
							fos = SharedApplication.getInstance().openFileOutput(fileName, 1);
						}
					}
					is = new BufferedInputStream(entity.getContent(), 8192);
					os = new BufferedOutputStream(fos, 8192);
					
					byte[] buffer = new byte[8192];
					long downloadCount = 0;
					int readLength = 0;
					
					// Copies in 8 KB chunks and counts the bytes read for progress.
					while((readLength = (is.read(buffer))) != -1){
						os.write(buffer, 0, readLength);
						downloadCount += readLength;
						
						// The map is rechecked after every chunk; a missing key means cancel
						// removed it.
						if(mapDownloading.containsKey(appInfo.packageName)){
							// downloading ok...
							int percent = (int) (downloadCount * 100 / fileLength);
							if(percent % 5 == 0){
								listener.onDownloading(appInfo, downloadCount, fileLength);
								appInfo.downloadPercent = percent;
							}
						} else { 
							// download canceled
							listener.onDownloadCancelled(appInfo);
							mapDownloading.remove(appInfo.packageName);
							
							is.close();
							os.close();
							// Delete temporary files
							file.delete(); 
							return;
						}
					}
					
					appInfo.downloadPercent = 100;
					
					os.flush();
					is.close();
					os.close();
					
					// Strips the two-character '.x' suffix to get the path that onDownloadEnd and
					// showFinishNotification look up through CacheUtils.
					filePath = filePath.substring(0, filePath.length() - 2);
					file.renameTo(new File(filePath));
					
					// download ok...
					mapDownloading.remove(appInfo.packageName);
					listener.onDownloadEnd(appInfo);
				}
				else{
					listener.onError(appInfo, "Server returned empty http entity.");
					mapDownloading.remove(appInfo.packageName);
				}
			}
			catch(Exception e){
				SystemUtil.handleException(e);
				listener.onError(appInfo, e.getMessage());
				mapDownloading.remove(appInfo.packageName);
			}
			finally{
				try{
					// The finally block removes the entry again on every path through the try,
					// early returns included, so no exit leaves the slot reserved. Removing an
					// absent key has no effect.
					mapDownloading.remove(appInfo.packageName);
					if(is != null){
						is.close();
					}
					if(os != null){
						os.close();
					}
				}
				catch(IOException e){
					listener.onError(appInfo, e.getMessage());
				}
			}
		}
	}
	
	/** shows download progress notifications and forwards events to the outer listener */
	private class InnerResourceDownloadListener implements DownloadListener{
		/**
		 * Holds the last percent shown, so duplicate progress events neither refresh the
		 * notification nor reach the outer listener. It starts at -1 so that the first event
		 * always passes.
		 */
		private int lastPercent = -1;
		private Context context = null;
		private DownloadListener outerListener;
		private NotificationManager notificationManager;
		private Notification notification;
		
		/**
		 * constructor of InnerResourceDownloadListener
		 * @param appInfo : app information.
		 * @param outerListener : app download listener
		 */
		public InnerResourceDownloadListener(Context context, final Resource appInfo, final DownloadListener outerListener){
			this.context = context;
			this.outerListener = outerListener;
			// Builds one Notification per download with a custom RemoteViews layout. Tapping it
			// opens the activity the application maps to SettingAppDownloadManage. The same object
			// is refreshed for progress and later reused for the finish notice.
			notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			notification = new Notification();
			notification.icon = R.drawable.logo;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.tickerText = StrUtils.append(context.getString(R.string.downloading), appInfo.name);
			notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_item_download);
			notification.contentView.setImageViewResource(R.id.image_icon, R.drawable.logo);
			notification.contentView.setTextViewText(R.id.text_appname, appInfo.name);
			
			
			SharedApplication application = (SharedApplication)context.getApplicationContext();
			Class<?> activityClass = application.getActivityTransponder()
					.getActivityClass(ActivityType.SettingAppDownloadManage);
			Intent notificationIntent = new Intent();
			notificationIntent.setClass(SharedApplication.getInstance(), activityClass);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);
			notification.contentIntent = pendingIntent;
		}

		@Override
		public void onDownloadBegin(final Resource appInfo) {
			// Runs on the download thread: the toast is requested from there, and only the outer
			// callback is posted to the handler.
			SharedApplication.makeShortToast(StrUtils.append(context.getString(R.string.start_download), " ", StrUtils.valueOf(appInfo.name)));
			
			handler.post(new Runnable(){
				@Override
				public void run() {
					if(outerListener != null){
						outerListener.onDownloadBegin(appInfo);
					}
				}
			});
		}

		@Override
		public void onDownloading(final Resource appInfo, final long value, final long maxValue) {
			handler.post(new Runnable(){
				@Override
				public void run() {
					// The percent is recomputed from the raw byte counts on the handler thread and
					// compared with lastPercent.
					int percent = (int) (value * 100 / maxValue);
					
					if(lastPercent != percent){
						lastPercent = percent;
						
						updateNotification(appInfo, percent);
						if(outerListener != null){
							outerListener.onDownloading(appInfo, value, maxValue);
						}
					}
				}
			});
		}

		@Override
		public void onDownloadEnd(final Resource appInfo) {
			handler.post(new Runnable(){
				@Override
				public void run() {
					// The finish notice is posted under its own id. The progress notification
					// recorded in mapNotificationID is then cancelled. If auto-install is enabled
					// and the saved APK exists, the install is launched and the finish notice is
					// removed at once.
					int notificationID = showFinishNotification(context, appInfo, notificationManager, notification);
					cancelNotification(notificationManager, appInfo);
					
					if(SettingPreferenceUtils.getDownLoadInstall()){
						String savePath = CacheUtils.getDownloadAppFilePath(appInfo.packageName, appInfo.versionCode);
						File apkFile = new File(savePath);
						if(apkFile.exists()){
							AppUtils.installApkFromFile(context, apkFile);
						}
						//cancel notification immediately.
						notificationManager.cancel(notificationID);
					}
					if(outerListener != null){
						outerListener.onDownloadEnd(appInfo);
					}
				}
			});
		}

		@Override
		public void onDownloadCancelled(final Resource appInfo) {
			handler.post(new Runnable(){
				@Override
				public void run() {
					cancelNotification(notificationManager, appInfo);
					
					if(outerListener != null){
						outerListener.onDownloadCancelled(appInfo);
					}
				}
			});
		}
		
		@Override
		public void onTimeout(final Resource appInfo) {
			SharedApplication.makeLongToast(R.string.bad_net_connection);
			
			handler.post(new Runnable(){
				@Override
				public void run() {
					cancelNotification(notificationManager, appInfo);
					
					if(outerListener != null){
						outerListener.onTimeout(appInfo);
					}
				}
			});
		}

		@Override
		public void onError(final Resource appInfo, final String error) {
			// The toast is requested from the calling thread. The posted part clears the progress
			// notification, which does nothing if none was ever shown, and then forwards the
			// message.
			SharedApplication.makeShortToast(R.string.download_failed);
			
			handler.post(new Runnable(){
				@Override
				public void run() {
					cancelNotification(notificationManager, appInfo);
					
					if(outerListener != null){
						outerListener.onError(appInfo, error);
					}
				}
			});
		}
		
		private void updateNotification(final Resource appInfo, final int percent){
			long now = System.currentTimeMillis();
			
			notification.contentView.setProgressBar(R.id.progress_bar, 100, percent, false);
			notification.contentView.setTextViewText(R.id.text_progress, StrUtils.append(percent, "%"));
			notification.when = now;
			
			// The first progress update for a package takes its id from the current time in
			// milliseconds cast to int and records it. Later updates reuse that id, so the same
			// notification entry is refreshed rather than a new one added.
			Integer notificationID = mapNotificationID.get(appInfo.packageName);
			if(notificationID != null){
				notificationManager.notify(notificationID.intValue(), notification);
			}
			else{
				notificationID = (int)now;
				notificationManager.notify(notificationID.intValue(), notification);
				mapNotificationID.put(appInfo.packageName, notificationID);
			}
		}
	}
	
	/**
	 * Cancels and forgets the recorded progress notification for the package; a package with no
	 * recorded id is left alone.
	 */
	private void cancelNotification(NotificationManager notificationManager,
			Resource appInfo) {
		Integer notificationID = mapNotificationID.get(appInfo.packageName);
		if(notificationID != null){
			notificationManager.cancel(notificationID);
			mapNotificationID.remove(appInfo.packageName);
		}
	}
	
	/**
	 * display download finish notification
	 * @param context
	 * @param appInfo
	 * @param notificationManager
	 * @return : notificationID, is accurate to milliseconds.
	 */
	private int showFinishNotification(Context context, Resource appInfo, 
			NotificationManager notificationManager, Notification notification){
		String tipTitle = StrUtils.append(appInfo.name, context.getString(R.string.download_finished));
		long now = System.currentTimeMillis();
		
		String apkSavePath = CacheUtils.getDownloadAppFilePath(appInfo.packageName, appInfo.versionCode);
		File apkFile = new File(apkSavePath);
		// Tapping the finish notice fires the install intent that AppUtils.installApk builds for
		// the saved file.
		PendingIntent contentIntent = AppUtils.installApk(context, apkFile);

		notification.tickerText = tipTitle;
		notification.when = now;
		// The default sound is added only when the user setting enables it.
		if(SettingPreferenceUtils.getDownLoadSound()){
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		notification.setLatestEventInfo(context, context.getString(R.string.downloaded), tipTitle, contentIntent);
		// Posted under a fresh time-based id, separate from the progress id, and returned so that
		// onDownloadEnd can cancel it after an automatic install.
		notificationManager.notify((int)now, notification);
		return (int)now;
	}
}
