/*
 * Loads images for list rows and listeners by URL. It looks first in a memory cache held by
 * CacheManager, then in a cache folder chosen by image type, and otherwise downloads on a worker
 * thread. Each URL is keyed by StrUtils.getMd5, and that key names both the memory entry and the
 * cached file. Keys with a download in flight sit in requestingHashSet, and a second request for
 * the same key is parked in waitingRequestList until the first finishes. Results come back through
 * the shared application's Handler, where a view is updated only if its tag still matches the
 * request and the adapter is not busy.
 */
package net.valdelio.doyou.android.component.utility;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.valdelio.doyou.android.component.adapter.ImagedListAdapter;
import net.valdelio.doyou.android.component.utility.service.FileService;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.utility.ImageUtils;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.SystemUtil;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

public class LazyImageLoader {
	/**
	 * Callback for loads that hand the result to code rather than to an ImageView. On success a
	 * listener takes precedence, so a view passed alongside it is not updated.
	 */
	public interface ImageLoadListener {
		public void onSuccess(Drawable drawable, Long tagIdentifer);

		public void onFailed(String failedReason);
	}

	/**
	 * Shared loader returned by getInstance. It has no adapter and no thread pool, so each of its
	 * downloads starts a new Thread and it never defers for a busy list.
	 */
	private static LazyImageLoader instance;

	public static final int CACHED_IMAGE_TYPE_ICON = 1;
	public static final int CACHED_IMAGE_TYPE_AVATAR = 2;
	public static final int CACHED_IMAGE_TYPE_SNAPSHOT = 3;
	public static final int CACHED_IMAGE_TYPE_AD = 4;
	public static final int CACHED_IMAGE_TYPE_SCENE = 5;
	public static final int CACHED_IMAGE_TYPE_LOADING = 6;
	public static final int CACHED_IMAGE_TYPE_TEMPORARY = 7;
	/**
	 * Width in pixels that data-plan icons read from the cache folder are constrained to. With
	 * corner radius 0 it selects the constrained-width branch of loadFromFileWithMd5.
	 */
	private static int DATA_PLAN_ICON_WIDTH = 72;

	/**
	 * When set, its isBusy() stops loadDrawableWithURL from starting downloads and stops arriving
	 * results from being put into views.
	 */
	private ImagedListAdapter adapter;

	/**
	 * Null unless the pool-size constructor was used, in which case loadDrawableFromNet falls back
	 * to one new Thread per download.
	 */
	private ExecutorService executorService = null;

	/**
	 * Keys with a download in flight. It is read and written only under requestingLock because
	 * worker threads remove keys.
	 */
	private HashSet<String> requestingHashSet = new HashSet<String>();

	private final Object requestingLock = new Object();

	/**
	 * Requests that arrived while their key was already downloading. dealWaitingRequest drains it
	 * from the Handler callbacks.
	 */
	private LinkedList<WaitingRequest> waitingRequestList = new LinkedList<WaitingRequest>();

	private CacheManager cacheManager;

	public LazyImageLoader() {

	}

	public LazyImageLoader(ImagedListAdapter adapter) {
		this.adapter = adapter;
	}

	public LazyImageLoader(ImagedListAdapter adapter, int threadPoolSize) {
		executorService = Executors.newFixedThreadPool(threadPoolSize);
		this.adapter = adapter;
	}

	public void setCacheManager(CacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}

	/**
	 * Falls back lazily to the CacheManager singleton when none was injected, which is why every
	 * cache access goes through this getter.
	 */
	public CacheManager getCacheManager() {
		if (cacheManager == null) {
			cacheManager = CacheManager.getInstance();
		}
		return cacheManager;
	}

	public static LazyImageLoader getInstance() {
		if (instance == null) {
			instance = new LazyImageLoader();
		}
		return instance;
	}

	/**
	 * The public URL variants differ only in the image type, corner radius, width and memory-cache
	 * flag they pass on. This one passes radius 0 and width 0, so a cached file is decoded without
	 * resizing and the result is not kept in memory.
	 */
	public Drawable loadDetailDataPlanIconWithURL(String imageURL, Long tagIdentifier, ImageView imageView) {
		return loadDrawableWithURL(imageURL, CACHED_IMAGE_TYPE_ICON, tagIdentifier, imageView, 0, 0, false, null);
	}

	public Drawable loadDataPlanIconWithURL(String imageURL, Long tagIdentifier, ImageView imageView) {
		return loadDrawableWithURL(imageURL, CACHED_IMAGE_TYPE_ICON, tagIdentifier, imageView, 0,
				DATA_PLAN_ICON_WIDTH, true, null);
	}

	public Drawable loadDetailIconWithURL(String imageURL, Long tagIdentifier, ImageView imageView) {
		return loadDrawableWithURL(imageURL, CACHED_IMAGE_TYPE_ICON, tagIdentifier, imageView, 8, 0, false, null);
	}

	public Drawable loadAvatarWithURL(String imageURL, Long tagIdentifier, ImageView imageView) {
		// Passing Integer.MAX_VALUE as the radius sends avatars down the round-corner branch in
		// both the file path and the download path.
		return loadDrawableWithURL(imageURL, CACHED_IMAGE_TYPE_AVATAR, tagIdentifier, imageView, Integer.MAX_VALUE, 0,
				true, null);
	}

	public Drawable loadIconWithURL(String imageURL, Long tagIdentifier, ImageView imageView) {
		return loadDrawableWithURL(imageURL, CACHED_IMAGE_TYPE_ICON, tagIdentifier, imageView, 8, 0, true, null);
	}

	/**
	 * Snapshots pass no view, so results reach the caller only through the listener. A null return
	 * means the image is being fetched or the URL was empty.
	 */
	public Drawable loadSnapshotWithURL(String imageURL, Long tagIdentifier, ImageLoadListener imageLoadListener) {
		return loadDrawableWithURL(imageURL, CACHED_IMAGE_TYPE_SNAPSHOT, tagIdentifier, null, 0, 0, false,
				imageLoadListener);
	}

	/**
	 * Returns a drawable found in memory or in the cache folder right away. Otherwise it returns
	 * null after starting a download, whose result arrives later through the view or the listener.
	 * Example: with memoryCache true, a memory hit returns at once. A miss with no cached file
	 * while the adapter is busy returns null and starts no download, so the row is filled only by
	 * a later call.
	 */
	private Drawable loadDrawableWithURL(String imageURL, int cachedImageType, Long tagIdentifier,
			ImageView imageView, int cornerRadiusPixels, int widthPixels, boolean memoryCache,
			ImageLoadListener imageLoadListener) {
		if (StrUtils.isEmpty(imageURL)) {
			L.e("imageURL is null.");
			return null;
		}
		String linkMd5 = StrUtils.getMd5(imageURL);
		// Tags the view before any lookup so that a late download result can tell whether the view
		// has since been reused for another item.
		if (imageView != null) {
			if (tagIdentifier != null) {
				imageView.setTag(tagIdentifier);
			} else {
				imageView.setTag(linkMd5);
			}
		}
		Drawable drawable = loadDrawableFromLocal(cachedImageType, linkMd5, cornerRadiusPixels, widthPixels,
				memoryCache);
		if (drawable == null) {
			if (isListViewBusy()) {
				return null;
			}
			loadDrawableFromNet(linkMd5, imageURL, tagIdentifier, cachedImageType, imageView, cornerRadiusPixels,
					widthPixels, memoryCache, null, imageLoadListener);
		}
		return drawable;
	}

	/**
	 * Reports the key to the cache manager as failed, then notifies the listener and any queued
	 * requests for the same key on the Handler's thread.
	 */
	private void loadFailed(final String linkMd5, final ImageLoadListener imageLoadListener, final String requestURL) {
		getCacheManager().putRequestFailedImage(linkMd5);
		Handler handler = SharedApplication.getInstance().getHandler();
		handler.post(new SafeRunnable() {

			@Override
			public void runUnsafe() {
				if (imageLoadListener != null) {
					String message = "load image failed from url : " + requestURL;
					imageLoadListener.onFailed(message);
				}
				dealWaitingRequest(false, linkMd5, null, requestURL);
			}
		});
	}

	/**
	 * The memory-cache write happens on the worker thread before the post, so a lookup can find
	 * the image before the callbacks run.
	 */
	private void loadSucceeded(final String linkMd5, final Long tagIdentifer, final Drawable newDrawable,
			final String requestURL, final ImageLoadListener imageLoadListener, final ImageView imageView,
			boolean memoryCache) {
		if (memoryCache) {
			getCacheManager().putCachedImage(linkMd5, newDrawable);
		}
		Handler handler = SharedApplication.getInstance().getHandler();
		handler.post(new SafeRunnable() {

			@Override
			public void runUnsafe() {
				if (imageLoadListener != null) {
					imageLoadListener.onSuccess(newDrawable, tagIdentifer);
				} else if (imageView != null && !isListViewBusy()
						&& isStillTagged(imageView, tagIdentifer, linkMd5)) {
					imageView.setImageDrawable(newDrawable);
				}
				dealWaitingRequest(true, linkMd5, newDrawable, requestURL);
			}
		});
	}

	/**
	 * Membership is checked under the lock, and the waiting request is queued after the check. A
	 * true result means the caller must not start another download, because the queued entry will
	 * receive the pending result.
	 */
	private boolean isRequesting(final String linkMd5, final Long tagIdentifer, final String requestURL,
			final ImageView imageView, final ImageLoadListener imageLoadListener) {
		boolean isRequesting = false;
		boolean contained;
		synchronized (requestingLock) {
			contained = requestingHashSet.contains(linkMd5);
		}
		if (contained) {
			isRequesting = true;
			L.i("old request unfinished", requestURL);
			waitingRequestList.add(new WaitingRequest(tagIdentifer, linkMd5, imageView, imageLoadListener));
		}
		return isRequesting;
	}

	private boolean isAvailableImageRequest(final String linkMd5) {
		return getCacheManager().isAvailableImageRequest(linkMd5);
	}

	/**
	 * Memory is consulted only when memoryCache is true. Otherwise the file is read on every call
	 * and the result is not stored.
	 */
	public Drawable loadDrawableFromLocal(final int cachedImageType, final String linkMd5, int cornerRadiusPixels,
			int widthPixels, boolean memoryCache) {
		Drawable drawable = null;
		if (memoryCache) {
			drawable = loadFromCacheWithMd5(linkMd5);
			if (drawable != null) {
				return drawable;
			}
		}
		return loadFromFileWithMd5(linkMd5, cachedImageType, cornerRadiusPixels, widthPixels, memoryCache, null);
	}

	/**
	 * Starts at most one download per key. It returns quietly when FileService gives no request
	 * URL, when the key is already in flight (queuing this caller), or when the cache manager
	 * rejects the key. The ImageUtils download call is given the file path in the type's cache
	 * folder.
	 */
	public void loadDrawableFromNet(final String linkMd5, final String imageURL, final Long tagIdentifier,
			final int cachedImageType, final ImageView imageView, final int cornerRadiusPixels,
			final int widthPixels, final boolean memoryCache, final Bitmap overlayBitmap,
			final ImageLoadListener imageLoadListener) {
		final String requestURL = FileService.getFileRequestURL(imageURL);
		if (StrUtils.isEmpty(requestURL)) {
			return;
		}
		if (imageView != null) {
			if (tagIdentifier != null) {
				imageView.setTag(tagIdentifier);
			} else {
				imageView.setTag(linkMd5);
			}
		}
		if (isRequesting(linkMd5, tagIdentifier, requestURL, imageView, imageLoadListener)) {
			return;
		}
		if (!isAvailableImageRequest(linkMd5)) {
			return;
		}
		// The key is added only after both checks pass, so a rejected key never makes later
		// requests wait.
		synchronized (requestingLock) {
			requestingHashSet.add(linkMd5);
		}
		Runnable loader = new SafeRunnable() {

			@Override
			public void runUnsafe() {
				String cachedImageFilePath = getCachedImageFilePath(linkMd5, cachedImageType);
				Drawable newDrawable = null;
				// Only a positive radius uses widthPixels here. With radius 0, as for data-plan
				// icons, the download is decoded without a width constraint.
				if (cornerRadiusPixels > 0) {
					newDrawable = ImageUtils.loadRoundCornerDrawableFromUrl(requestURL, cornerRadiusPixels,
							widthPixels, cachedImageFilePath);
				} else {
					newDrawable = ImageUtils.loadDrawableFromUrl(requestURL, cachedImageFilePath);
				}
				// The key is released before the result is posted. A request arriving between here
				// and the Handler callback finds no key in flight and starts its own download
				// instead of queueing.
				synchronized (requestingLock) {
					requestingHashSet.remove(linkMd5);
				}
				if (newDrawable != null) {
					// The overlay is applied after the download, so the memory cache, when used,
					// holds the overlaid drawable.
					if (overlayBitmap != null) {
						newDrawable = ImageUtils.getRightBottomOverlayDrawable(newDrawable, overlayBitmap);
					}
					loadSucceeded(linkMd5, tagIdentifier, newDrawable, requestURL, imageLoadListener, imageView,
							memoryCache);
				} else {
					loadFailed(linkMd5, imageLoadListener, requestURL);
				}
			}
		};
		// With a pool, downloads share its fixed number of threads. Without one, each download
		// gets its own thread.
		if (executorService != null) {
			executorService.submit(loader);
		} else {
			new Thread(loader).start();
		}
	}

	/**
	 * Makes exactly one pass over the queue's original length, serving entries for this key and
	 * re-appending the rest, so unrelated entries keep their order. Example: queue [A1, B, A2]
	 * with key A serves A1 and A2 and leaves [B]. Queued views are set only on success; on failure
	 * only listeners hear of it.
	 */
	private void dealWaitingRequest(boolean isSucceeded, String linkMd5, Drawable drawable, String URL) {
		int totalCount = waitingRequestList.size();
		if (totalCount != 0) {
			for (int i = 0; i < totalCount; i++) {
				WaitingRequest waitingRequest = waitingRequestList.removeFirst();
				if (linkMd5.equals(waitingRequest.linkMd5)) {
					if (waitingRequest.imageLoadListener != null) {
						if (isSucceeded) {
							waitingRequest.imageLoadListener.onSuccess(drawable, waitingRequest.tagIdentifer);
						} else {
							String message = "load image failed : " + URL;
							waitingRequest.imageLoadListener.onFailed(message);
						}
					} else if (waitingRequest.imageView != null && !isListViewBusy()
							&& isStillTagged(waitingRequest.imageView, waitingRequest.tagIdentifer, linkMd5)) {
						if (isSucceeded) {
							waitingRequest.imageView.setImageDrawable(drawable);
						}
					}
				} else {
					waitingRequestList.add(waitingRequest);
				}
			}
		}
	}

	/**
	 * Whether the view still carries the tag that loadDrawableFromNet gave it for this request, so
	 * that a recycled row does not get another item's picture.
	 */
	private static boolean isStillTagged(ImageView imageView, Long tagIdentifier, String linkMd5) {
		return (tagIdentifier != null ? tagIdentifier : linkMd5).equals(imageView.getTag());
	}

	/**
	 * Always false when there is no adapter, as for the getInstance loader.
	 */
	private boolean isListViewBusy() {
		return (adapter != null && adapter.isBusy());
	}

	private Drawable loadFromCacheWithMd5(final String linkMd5) {
		return getCacheManager().getCachedImage(linkMd5);
	}

	/**
	 * Picks the decoder from its arguments. A positive radius picks the round-corner loader, and
	 * avatars pass Integer.MAX_VALUE here. Otherwise a width other than 0 and Integer.MAX_VALUE
	 * picks the constrained-width loader, and anything else is a plain decode. Example: radius 0
	 * with width 72 takes the second branch. An unknown type has no folder, so the result is null
	 * with no file read.
	 */
	private Drawable loadFromFileWithMd5(final String linkMd5, int cachedImageType, int cornerRadiusPixels,
			int widthPixels, boolean memoryCache, Bitmap overlayBitmap) {
		String cachedImageFilePath = getCachedImageFilePath(linkMd5, cachedImageType);
		Drawable drawable = null;
		if (cachedImageFilePath != null) {
			if (cornerRadiusPixels > 0) {
				drawable = ImageUtils.loadRoundCornerDrawableFromFile(cachedImageFilePath, cornerRadiusPixels,
						widthPixels);
			} else if (widthPixels > 0 && widthPixels != Integer.MAX_VALUE) {
				drawable = ImageUtils.loadConstrainWidthDrawableFromFile(SharedApplication.getInstance(),
						cachedImageFilePath, widthPixels, false);
			} else {
				drawable = ImageUtils.loadDrawableFromFile(cachedImageFilePath);
			}
			if (drawable != null) {
				if (overlayBitmap != null) {
					drawable = ImageUtils.getRightBottomOverlayDrawable(drawable, overlayBitmap);
				}
				if (memoryCache) {
					getCacheManager().putCachedImage(linkMd5, drawable);
				}
			}
		}
		return drawable;
	}

	/**
	 * Checks the memory cache first whatever the caller wants, then reads the temporary or avatar
	 * folder. A file hit is always stored in memory.
	 */
	public Drawable loadAvatarFromLocalWithMd5(ImageView imageView, Long tagIdentifier, final String linkMd5,
			Bitmap overlayBitmap, boolean isTemporary) {
		if (imageView != null) {
			if (tagIdentifier != null) {
				imageView.setTag(tagIdentifier);
			} else {
				imageView.setTag(linkMd5);
			}
		}
		Drawable drawable = loadFromCacheWithMd5(linkMd5);
		if (drawable == null) {
			if (isTemporary) {
				drawable = loadFromFileWithMd5(linkMd5, CACHED_IMAGE_TYPE_TEMPORARY, Integer.MAX_VALUE, 0, true,
						overlayBitmap);
			} else {
				drawable = loadFromFileWithMd5(linkMd5, CACHED_IMAGE_TYPE_AVATAR, Integer.MAX_VALUE, 0, true,
						overlayBitmap);
			}
		}
		return drawable;
	}

	/**
	 * Reads straight from the folder and never reads or writes the memory cache. The view is
	 * tagged with the key, never with a tagIdentifier.
	 */
	public Drawable loadAvatarFromFileWithMd5NoCache(ImageView imageView, final String linkMd5, Bitmap overlayBitmap,
			boolean isTemporary) {
		if (imageView != null) {
			imageView.setTag(linkMd5);
		}
		Drawable drawable;
		if (isTemporary) {
			drawable = loadFromFileWithMd5(linkMd5, CACHED_IMAGE_TYPE_TEMPORARY, Integer.MAX_VALUE, 0, false,
					overlayBitmap);
		} else {
			drawable = loadFromFileWithMd5(linkMd5, CACHED_IMAGE_TYPE_AVATAR, Integer.MAX_VALUE, 0, false, overlayBitmap);
		}
		return drawable;
	}

	/**
	 * Tags the view here, and loadDrawableFromNet tags it again with the same value. isTemporary
	 * only selects the folder the image is cached under.
	 */
	public void loadAvatarFromNetWithMd5(ImageView imageView, final String imageURL, Long tagIdentifier,
			final String linkMd5, boolean memoryCache, boolean isTemporary, Bitmap overlayBitmap,
			ImageLoadListener imageLoadListener) {
		if (imageView != null) {
			if (tagIdentifier != null) {
				imageView.setTag(tagIdentifier);
			} else {
				imageView.setTag(linkMd5);
			}
		}
		if (isTemporary) {
			loadDrawableFromNet(linkMd5, imageURL, tagIdentifier, CACHED_IMAGE_TYPE_TEMPORARY, imageView,
					Integer.MAX_VALUE, 0, memoryCache, overlayBitmap, imageLoadListener);
		} else {
			loadDrawableFromNet(linkMd5, imageURL, tagIdentifier, CACHED_IMAGE_TYPE_AVATAR, imageView,
					Integer.MAX_VALUE, 0, memoryCache, overlayBitmap, imageLoadListener);
		}
	}

	/**
	 * Uses the same radius and width as loadIconWithURL, so an icon read here decodes the same way
	 * as one loaded there.
	 */
	public Drawable loadIconFromLocalWithMd5(ImageView imageView, final String linkMd5) {
		if (imageView != null) {
			imageView.setTag(linkMd5);
		}

		Drawable drawable = loadFromCacheWithMd5(linkMd5);
		if (drawable == null) {
			drawable = loadFromFileWithMd5(linkMd5, CACHED_IMAGE_TYPE_ICON, 8, 0, true, null);
		}

		return drawable;
	}

	public Drawable loadDataPlanIconFromLocalWithMd5(ImageView imageView, final String linkMd5) {
		if (imageView != null) {
			imageView.setTag(linkMd5);
		}

		Drawable drawable = loadFromCacheWithMd5(linkMd5);
		if (drawable == null) {
			drawable = loadFromFileWithMd5(linkMd5, CACHED_IMAGE_TYPE_ICON, 0, DATA_PLAN_ICON_WIDTH, true, null);
		}

		return drawable;
	}

	public Drawable loadIconFromFileWithMd5NoCache(ImageView imageView, final String linkMd5) {
		if (imageView != null) {
			imageView.setTag(linkMd5);
		}

		Drawable drawable = loadFromFileWithMd5(linkMd5, CACHED_IMAGE_TYPE_ICON, 8, 0, false, null);

		return drawable;
	}

	public Drawable loadDataPlanIconFromFileWithMd5NoCache(ImageView imageView, final String linkMd5) {
		if (imageView != null) {
			imageView.setTag(linkMd5);
		}

		Drawable drawable = loadFromFileWithMd5(linkMd5, CACHED_IMAGE_TYPE_ICON, 0, DATA_PLAN_ICON_WIDTH, false, null);

		return drawable;
	}

	public void loadIconFromNetWithMd5(ImageView imageView, Long tagIdentifier, final String imageURL,
			final String linkMd5, boolean memoryCache, ImageLoadListener imageLoadListener) {
		loadDrawableFromNet(linkMd5, imageURL, tagIdentifier, CACHED_IMAGE_TYPE_ICON, imageView, 8, 0, memoryCache,
				null, imageLoadListener);
	}

	/**
	 * Joins the folder and the key with no separator, so each folder path must end with one.
	 * Example: folder "/cache/icon/" and key "abc" give "/cache/icon/abc". Returns null for an
	 * unknown type.
	 */
	private String getCachedImageFilePath(String linkMd5, int cachedImageType) {
		String folderPath = getCachedImageFileFolder(cachedImageType);
		return (folderPath != null) ? new StringBuilder(folderPath).append(linkMd5).toString() : null;
	}

	/**
	 * Maps each CACHED_IMAGE_TYPE constant to a folder path from the shared application. Any other
	 * value hits the default and gives null.
	 */
	private String getCachedImageFileFolder(int cachedImageType) {
		SharedApplication application = SharedApplication.getInstance();
		String result = null;
		switch (cachedImageType) {
		case CACHED_IMAGE_TYPE_ICON:
			result = application.getAppIconPath();
			break;
		case CACHED_IMAGE_TYPE_AVATAR:
			result = application.getAvatarPath();
			break;
		case CACHED_IMAGE_TYPE_SNAPSHOT:
			result = application.getAppSnapshotPath();
			break;
		case CACHED_IMAGE_TYPE_AD:
			result = application.getAdPath();
			break;
		case CACHED_IMAGE_TYPE_SCENE:
			result = application.getScenePath();
			break;
		case CACHED_IMAGE_TYPE_LOADING:
			result = application.getLoadingPath();
			break;
		case CACHED_IMAGE_TYPE_TEMPORARY:
			result = application.getTemporaryPath();
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Stops the pool from taking new work and drops the bookkeeping collections. It then destroys
	 * the shared instance too, even when called on a different loader.
	 */
	public void destroy() {
		if (executorService != null) {
			try {
				executorService.shutdown();
				executorService = null;
			} catch (Exception e) {
				SystemUtil.handleException(e);
			}
		}
		if (requestingHashSet != null) {
			try {
				requestingHashSet = null;
			} catch (Exception e) {
				SystemUtil.handleException(e);
			}
		}
		if (waitingRequestList != null) {
			try {
				waitingRequestList = null;
			} catch (Exception e) {
				SystemUtil.handleException(e);
			}
		}
		if (instance != null) {
			try {
				// clear the singleton first so its own destroy() does not recurse into it again
				LazyImageLoader current = instance;
				instance = null;
				current.destroy();
			} catch (Exception e) {
				SystemUtil.handleException(e);
			}
		}
	}

	/**
	 * Holds a caller that asked for a key already downloading: the tag it expects on its view and
	 * where to deliver the result.
	 */
	public class WaitingRequest {
		public Long tagIdentifer;
		public String linkMd5;
		public ImageView imageView;
		public ImageLoadListener imageLoadListener;

		public WaitingRequest(Long tagIdentifer, String linkMd5, ImageView imageView, ImageLoadListener imageLoadListener) {
			this.tagIdentifer = tagIdentifer;
			this.linkMd5 = linkMd5;
			this.imageView = imageView;
			this.imageLoadListener = imageLoadListener;
		}
	}
}
