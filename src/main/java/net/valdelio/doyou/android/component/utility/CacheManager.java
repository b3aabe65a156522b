/*
 * Keeps decoded images in memory keyed by a string, counts failed image requests per key, and
 * trims the on-disk cache folders through CacheUtils. All instance state lives in one lazily
 * created shared instance; the static clear methods set its maps to null, the put methods recreate
 * them on the next write, and the getters treat a null map as empty. clearExpiredCaches measures
 * the folders' total size on a new thread, picks a byte limit from whether external storage is
 * mounted and how much space it has free, and deletes folder contents in a fixed order, stopping
 * once the running total is no longer above the limit.
 */
package net.valdelio.doyou.android.component.utility;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.HashMap;

import net.valdelio.doyou.android.utility.safe.SafeRunnable;

public class CacheManager {

    /*
     * 设备内存能支持缓存的最大的缓存的大小，10MB
     */
    private static final long MAX_DEVICE_CACHE_SIZE = 10 * 1024 * 1024;
    /*
     * 缓存文件过期的时间，单位为毫秒，1天
     */
    private static final long DEVICE_CACHE_EXPIRED_TIME = 1 * 24 * 3600 * 1000;
    /*
     * SD卡缓存能支持的最大的缓存的大小，30MB，SD卡剩余空间不小于MIN_CARD_AVAILABLE_CACHE_SIZE时使用
     */
    private static final long MAX_CARD_CACHE_SIZE = 30 * 1024 * 1024;
    /*
     * SD卡剩余可用空间的下限，10MB，低于该值时以此作为最大的缓存大小
     */
    private static final long MIN_CARD_AVAILABLE_CACHE_SIZE = 10 * 1024 * 1024;
    /*
     * 缓存文件过期的时间，单位为毫秒，3天
     */
    private static final long SD_CARD_CACHE_EXPIRED_TIME = 3 * 24 * 3600 * 1000;
    /*
     * 单例实例
     */
    private static CacheManager cacheManager;
    /*
     * 最大的图片缓存的个数
     */
    private static final int MAX_CACHE_COUNT = 60;
    /*
     * 缓存图片的对象
     */
    private HashMap<String, Drawable> imageCaches = new HashMap<String, Drawable>();
    /*
     * 图片请求的最大的失败次数
     */
    public static final int REQUEST_IMAGE_FAILED_COUNT = 2;
    /*
     * 最大的图片请求失败的个数
     */
    private static final int MAX_IMAGE_REUQEST_FAILED_MAP_SIZE = 16;
    /*
     * 记录图片请求失败的次数
     */
    public HashMap<String, Integer> imageRequestFailedMap = null;
    /*
     * 已经缓存的图片数量
     */
    private int cachedCount = 0;

    /**
     * 获取本类实例
     */
    public static CacheManager getInstance() {
        // The first call creates the instance and every later call returns that same object; the
        // static clear methods act on it through this field.
        if (cacheManager == null) {
            cacheManager = new CacheManager();
        }
        return cacheManager;
    }

    /**
     * 从缓存中获取图片信息
     * 
     * @param linkMd5
     *            底层存储图片的md5的标记
     * @return 返回Drawable对象，或者不存在的话，直接返回null
     */
    public Drawable getCachedImage(String linkMd5) {
        // The map can be null after clearCaches or destroy, so a null map is answered like a
        // missing key.
        if (null != imageCaches && imageCaches.containsKey(linkMd5)) {
            return imageCaches.get(linkMd5);
        }
        return null;
    }

    /**
     * 将图片信息放入缓存
     * 
     * @param linkMd5
     *            底层存储图片的md5的标记
     * @param drawable
     *            缓存的图片信息
     */
    public void putCachedImage(String linkMd5, Drawable drawable) {
        // Rebuilds the map that clearCaches or destroy set to null, so writes keep working after a
        // clear.
        if (null == imageCaches) {
            imageCaches = new HashMap<String, Drawable>();
        }
        // A key that is already present keeps its first drawable; the new one is dropped and
        // cachedCount does not change.
        if (!imageCaches.containsKey(linkMd5)) {
            // 若已经缓存的图片大于了最大限制的个数，则清空之前的所有，再重新存储
            if (cachedCount > MAX_CACHE_COUNT) {
                // The test is strictly greater than 60, so with a count starting at 0, 61 distinct
                // keys fit; the 62nd new key empties the map, is stored alone, and the count
                // restarts at 1.
                imageCaches.clear();
                cachedCount = 0;
            }
            imageCaches.put(linkMd5, drawable);
            cachedCount++;
        }
    }

    /**
     * 记录图片请求失败的次数
     * 
     * @param linkMd5
     *            图片存储的底层md5字符串
     */
    public void putRequestFailedImage(String linkMd5) {
        // Rebuilt after clearCaches or destroy set it to null.
        if (null == imageRequestFailedMap) {
            imageRequestFailedMap = new HashMap<String, Integer>();
        }
        // 如果失败的map集合个数达到MAX_IMAGE_REUQEST_FAILED_MAP_SIZE，则直接清空
        if (imageRequestFailedMap.size() >= MAX_IMAGE_REUQEST_FAILED_MAP_SIZE) {
            // Clearing happens before this call's key is recorded, so with 16 keys stored, the
            // next call, even for a known key, wipes all counts and that key restarts at 1;
            // blocked keys become requestable again.
            imageRequestFailedMap.clear();
        }
        // 记录图片失败的次数，若多次失败，则取消请求
        if (imageRequestFailedMap.containsKey(linkMd5)) {
            Integer num = imageRequestFailedMap.get(linkMd5);
            // Adds one to the stored count; with two failures recorded, isAvailableImageRequest
            // starts returning false for this key.
            imageRequestFailedMap.put(linkMd5, num + 1);
        } else {
            imageRequestFailedMap.put(linkMd5, 1);
        }
    }

    /**
     * 获取图片请求的失败的个数
     * 
     * @param linkMd5
     *            图片存储的底层md5字符串
     * @return 返回失败的次数
     */
    public Integer getRequestImageFailedCount(String linkMd5) {
        if (null != imageRequestFailedMap && imageRequestFailedMap.containsKey(linkMd5)) {
            return imageRequestFailedMap.get(linkMd5);
        }
        // Unknown keys and a null map both count as zero failures.
        return 0;
    }

    /**
     * 判断当前字符串对应的图片是否允许继续请求
     * 
     * @param linkMd5
     *            底层存储图片的md5的标记
     * @return 若允许请求则返回true，否则一律返回false
     */
    public boolean isAvailableImageRequest(String linkMd5) {
        // With the limit of 2, a key may be requested after 0 or 1 recorded failure and is refused
        // from the second failure until the failure map is cleared.
        return getRequestImageFailedCount(linkMd5) < REQUEST_IMAGE_FAILED_COUNT;
    }

    /**
     * 清空缓存
     */
    public static void destroy() {
        if (cacheManager != null) {
            // clearCaches sets both maps to null; the next put call creates empty ones.
            clearCaches();
            cacheManager.imageCaches = null;
        }
    }

    /*
     * 清理缓存数据
     */
    public static void clearCaches() {
        // Does nothing until getInstance has created the shared instance.
        if (cacheManager != null) {
            cacheManager.imageCaches = null;
            cacheManager.imageRequestFailedMap = null;
        }
    }

    /*
     * 在后台线程中清理过期的缓存数据
     */
    public static void clearExpiredCaches() {
        // The size scan and deletions run on a new thread, so the caller returns at once and
        // nothing reports when the cleanup finishes.
        Thread t = new Thread(new SafeRunnable() {

            // With external storage mounted, the limit is 10 MB when its free space is under 10 MB
            // and 30 MB otherwise, and clearSDCardCaches deletes files older than 3 days; without
            // it, the branch below uses a 10 MB limit and a 1-day age.
            @Override
            public void runUnsafe() {
                // 获取当前应用的缓存大小
                long totalCacheSize = CacheUtils.getAllCachesSize();
                // 1.如果SD卡存在，则需要对SD存储的缓存文件进行过期的清理，否则对设备存储空间的缓存进行清理
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    // 2.获取SD卡的剩余空间，如果小于了MIN_CARD_AVAILABLE_CACHE_SIZE，则按该值进行清理

                    if (getSDCardFreeSize() < MIN_CARD_AVAILABLE_CACHE_SIZE) {
                        // 3.如果大于了MIN_CARD_AVAILABLE_CACHE_SIZE,则按照顺序进行清理
                        clearSDCardCaches(totalCacheSize, MIN_CARD_AVAILABLE_CACHE_SIZE);
                    } else {
                        // 3.如果大于了MAX_CARD_CACHE_SIZE,则按照顺序进行清理
                        clearSDCardCaches(totalCacheSize, MAX_CARD_CACHE_SIZE);
                    }

                } else {
                    // Example: total 25 MB; download and temporary free 8 MB, leaving 17 MB;
                    // snapshots free 5 MB, leaving 12 MB; avatars older than a day free 3 MB,
                    // leaving 9 MB, so icons are kept.
                    if (totalCacheSize > MAX_DEVICE_CACHE_SIZE) {
                        // Subtracting the bytes each clear call returns keeps a running estimate,
                        // so the folders are not scanned again between steps.
                        totalCacheSize = totalCacheSize - CacheUtils.clearDownloadCaches();
                        totalCacheSize = totalCacheSize - CacheUtils.clearTemporaryCaches();
                        if (totalCacheSize > MAX_DEVICE_CACHE_SIZE) {
                            totalCacheSize = totalCacheSize - CacheUtils.clearAppSnapshotCaches();
                            if (totalCacheSize > MAX_DEVICE_CACHE_SIZE) {
                                totalCacheSize = totalCacheSize
                                        - CacheUtils.clearAppAvatarCaches(DEVICE_CACHE_EXPIRED_TIME);
                                if (totalCacheSize > MAX_DEVICE_CACHE_SIZE) {
                                    totalCacheSize = totalCacheSize
                                            - CacheUtils.clearAppIconCaches(DEVICE_CACHE_EXPIRED_TIME);
                                }
                            }
                        }
                    }
                }
            }

        });
        // Each call starts another thread; overlapping calls can scan and delete the same folders.
        t.start();
    }

    /**
     * 对SD卡的缓存进行清理
     * 
     * @param totalCacheSize
     *            应用使用到的缓存大小
     * @param maxCarcCacheSize
     *            SD卡对应用允许的最大的缓存大小
     */
    private static void clearSDCardCaches(long totalCacheSize, long maxCarcCacheSize) {
        // Download and temporary folders are always emptied together, snapshots are emptied whole,
        // and avatar and icon folders lose only files older than 3 days, each step running only
        // while the total is above the limit.
        if (totalCacheSize > maxCarcCacheSize) {
            // a.清空下载目录文件夹
            totalCacheSize = totalCacheSize - CacheUtils.clearDownloadCaches();
            // b.清空临时文件夹
            totalCacheSize = totalCacheSize - CacheUtils.clearTemporaryCaches();
            // 判断缓存大小是否满足，若满足则直接返回
            if (totalCacheSize > maxCarcCacheSize) {
                // c.清空应用快照文件夹
                totalCacheSize = totalCacheSize - CacheUtils.clearAppSnapshotCaches();
                if (totalCacheSize > maxCarcCacheSize) {
                    // d.清理应用头像文件夹中的过期文件
                    totalCacheSize = totalCacheSize - CacheUtils.clearAppAvatarCaches(SD_CARD_CACHE_EXPIRED_TIME);
                    if (totalCacheSize > maxCarcCacheSize) {
                        // e.清理icon图标文件夹中的过期文件
                        totalCacheSize = totalCacheSize - CacheUtils.clearAppIconCaches(SD_CARD_CACHE_EXPIRED_TIME);
                    }
                }
            }
        }
    }

    /**
     * 获取 SD卡剩余可用空间
     * 
     * @return 返回unit：B，字节单位的大小
     */
    public static long getSDCardFreeSize() {
        // Stays 0 when external storage is not mounted, which makes clearExpiredCaches pick the
        // lower 10 MB limit.
        long size = 0;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            // Both values are held as long before multiplying, so large cards don't overflow; for
            // example 4096-byte blocks times 2,621,440 free blocks gives 10,737,418,240 bytes.
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            size = blockSize * availableBlocks;
        }
        return size;
    }

    /**
     * 获取系统剩余可用空间
     * 
     * @return 返回unit：B，字节单位的大小
     */
    public static long getSystemFreeSize() {
        // Measures the partition of the system root directory, not the external storage or the
        // app's cache folders.
        File path = Environment.getRootDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

}
