/*
 * Creates the app's cache folders, whose paths come from SharedApplication, measures and empties
 * them, and builds file names and paths inside them. Sizes are summed only over files directly in
 * a folder; clearing either removes a folder's files through FileUtils.deleteFolderFiles or
 * removes only files older than a given age, and each clear returns a byte count that CacheManager
 * subtracts from its running total. Path builders append the file name straight after the folder
 * path with no separator added between them.
 */
package net.valdelio.doyou.android.component.utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.utility.FileUtils;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.StrUtils;

public class CacheUtils {

    /**
     * 创建缓存目录
     */
    public static void createCacheFolders() {
        // Twelve folders are created; the config, data, loading, scene, ad and flowmeter folders
        // are never counted by getAllCachesSize or trimmed by CacheManager.
        SharedApplication app = SharedApplication.getInstance();

        // 创建根目录
        FileUtils.createFolder(app.getAppRootPath());
        // icon缓存目录
        FileUtils.createFolder(app.getAppIconPath());
        // 应用快照缓存目录
        FileUtils.createFolder(app.getAppSnapshotPath());
        // 应用头像缓存目录
        FileUtils.createFolder(app.getAvatarPath());
        // 配置文件缓存目录
        FileUtils.createFolder(app.getConfigPath());
        // download缓存目录
        FileUtils.createFolder(app.getDownloadPath());
        // 数据缓存目录
        FileUtils.createFolder(app.getDataCachePath());
        // 加载页缓存目录
        FileUtils.createFolder(app.getLoadingPath());
        // app场景缓存目录
        FileUtils.createFolder(app.getScenePath());
        // 广告缓存文件目录
        FileUtils.createFolder(app.getAdPath());
        // 流量缓存目录
        FileUtils.createFolder(app.getFlowmeterPath());
        // 临时文件缓存目录
        FileUtils.createFolder(app.getTemporaryPath());
    }

    /**
     * 获取当前应用使用的缓存大小，获取Icon、头像、下载、应用快照、临时文件的缓存大小
     * 
     * @return 返回当前总的缓存大小
     */
    public static long getAllCachesSize() {
        // Sums exactly the five folders that CacheManager's cleanup clears, so its running total
        // and the amounts it subtracts refer to the same files.
        long totalCache = 0;
        SharedApplication app = SharedApplication.getInstance();
        totalCache += getCachesSize(app.getAppIconPath());
        totalCache += getCachesSize(app.getAvatarPath());
        totalCache += getCachesSize(app.getDownloadPath());
        totalCache += getCachesSize(app.getAppSnapshotPath());
        totalCache += getCachesSize(app.getTemporaryPath());
        return totalCache;
    }

    /**
     * 获取目录中的所有文件的大小
     * 
     * @param dir
     *            需要统计的目录
     * @return 返回当前目录中的所有文件的大小
     */
    public static long getCachesSize(String dir) {
        long totalCache = 0;
        File file = new File(dir);
        if (file.exists()) {
            // Only regular files directly inside the folder count; subfolders and their contents
            // add nothing, and a null listing (not a directory or a read error) yields 0.
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        totalCache += files[i].length();
                    }
                }
            }
        }
        return totalCache;
    }

    /**
     * 删除某些过期文件
     * 
     * @param dir
     *            需要删除文件的目录
     * @param expiredTime
     *            缓存文件过期的时间，单位为毫秒
     * @return 返回总共清理的文件大小，返回单位为B
     */
    public static long clearCaches(String dir, long expiredTime) {
        long totalSize = 0;
        File file = new File(dir);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                // 比较文件的时间
                long currentTime = System.currentTimeMillis();
                long modifyTime;
                for (int i = 0; i < files.length; i++) {
                    // 若文件修改时间距离现在的时间大于expiredTime时长
                    // 则直接删除该文件，并且累加文件的大小
                    modifyTime = files[i].lastModified();
                    // Example with a 1-day age of 86,400,000 ms: a file modified 90,000,000 ms ago
                    // is deleted, one modified 80,000,000 ms ago is kept; a lastModified of 0,
                    // which File returns when the time can't be read, makes the file look old
                    // enough to delete.
                    if (currentTime - modifyTime > expiredTime) {
                        // 删除前记录大小，删除后length()返回0
                        long fileSize = files[i].length();
                        // Bytes are added only when the delete succeeds, so a failed delete does
                        // not lower the caller's running total.
                        if (files[i].delete()) {
                            totalSize += fileSize;
                        }
                    }
                }
            }
        }
        return totalSize;
    }

    /**
     * 清空目录文件夹中的所有文件
     * 
     * @param dir
     *            需要删除文件的目录
     * @return 返回总共清理的文件大小，返回单位为B
     */
    public static long clearCaches(String dir) {
        // Removes files regardless of age, unlike the two-argument overload.
        return FileUtils.deleteFolderFiles(dir);
    }

    /**
     * 清空app icon缓存
     */
    public static long clearAppIconCaches() {
        // CacheManager uses the age-based overload below for icons; this one empties the folder
        // regardless of age.
        return FileUtils.deleteFolderFiles(SharedApplication.getInstance().getAppIconPath());
    }

    /**
     * 清空app icon缓存
     * 
     * @param expiredTime
     *            文件过期的时间，单位为毫秒
     */
    public static long clearAppIconCaches(long expiredTime) {
        // Uses the icon folder with the age rule of clearCaches(String, long).
        return clearCaches(SharedApplication.getInstance().getAppIconPath(), expiredTime);
    }

    /**
     * 清空app snapshot缓存
     */
    public static long clearAppSnapshotCaches() {
        // CacheManager empties this folder whole once download and temporary clearing are not
        // enough.
        return FileUtils.deleteFolderFiles(SharedApplication.getInstance().getAppSnapshotPath());
    }

    /**
     * 清空app avatar缓存
     */
    public static long clearAppAvatarCaches() {
        return FileUtils.deleteFolderFiles(SharedApplication.getInstance().getAvatarPath());
    }

    /**
     * 清空app avatar缓存
     * 
     * @param expiredTime
     *            文件过期的时间，单位为毫秒
     */
    public static long clearAppAvatarCaches(long expiredTime) {
        // CacheManager calls this with 1 day or 3 days, depending on whether external storage is
        // mounted.
        return clearCaches(SharedApplication.getInstance().getAvatarPath(), expiredTime);
    }

    /**
     * 清空 config 配置缓存文件夹
     */
    public static long clearConfigCaches() {
        return FileUtils.deleteFolderFiles(SharedApplication.getInstance().getConfigPath());
    }

    /**
     * 清空 download 文件夹文件
     */
    public static long clearDownloadCaches() {
        // Downloaded apk files, named by getDownloadAppFilePath, are removed by this call, which
        // CacheManager makes first whenever the cache is over its limit.
        return FileUtils.deleteFolderFiles(SharedApplication.getInstance().getDownloadPath());
    }

    /**
     * 清空 data cache 文件夹文件
     */
    public static long clearDataCaches() {
        return FileUtils.deleteFolderFiles(SharedApplication.getInstance().getDataCachePath());
    }

    /**
     * 清空 *.loading 文件夹文件
     */
    public static long clearLoadingCaches() {
        return FileUtils.deleteFolderFiles(SharedApplication.getInstance().getLoadingPath());
    }

    /**
     * 清空 app *.scene 文件夹文件
     */
    public static long clearSceneCaches() {
        return FileUtils.deleteFolderFiles(SharedApplication.getInstance().getScenePath());
    }

    /**
     * 清空 app ad 广告文件夹文件
     */
    public static long clearAdCaches() {
        return FileUtils.deleteFolderFiles(SharedApplication.getInstance().getAdPath());
    }

    /**
     * 清空 flow meter 流量文件夹
     */
    public static long clearFlowmeterCaches() {
        return FileUtils.deleteFolderFiles(SharedApplication.getInstance().getFlowmeterPath());
    }

    /**
     * 清空临时缓存文件夹
     */
    public static long clearTemporaryCaches() {
        return FileUtils.deleteFolderFiles(SharedApplication.getInstance().getTemporaryPath());
    }

    /**
     * 缓存文件的名称，通过MD5进行处理
     * 
     * @param imageURL
     *            图片地址
     * @return 返回32位的md5值
     */
    public static String getImageCacheName(String imageURL) {
        // The same URL always maps to the same MD5 name, so the avatar, icon and snapshot path
        // builders find a file saved earlier for that URL.
        return StrUtils.getMd5(imageURL);
    }

    /**
     * 获取下载的App应用的apk文件的名字
     * 
     * @param packageName
     *            应用包名
     * @param versionCode
     *            versionCode的版本号
     * @return 返回修改之后的apk文件名的名字
     */
    public static String getDownloadAppFileName(String packageName, Integer versionCode) {
        // The name is the package name, an underscore, the version text from NumberUtils.valueOf,
        // then ".apk".
        return new StringBuilder(packageName).append("_").append(NumberUtils.valueOf(versionCode)).append(".apk")
                .toString();
    }

    /**
     * 获取下载的App应用的apk文件的路径全名
     */
    public static String getDownloadAppFilePath(String packageName, Integer versionCode) {
        // Files under this path are removed by clearDownloadCaches, the first step of
        // CacheManager's cleanup.
        StringBuilder curPath = new StringBuilder(SharedApplication.getInstance().getDownloadPath());
        // 文件名
        curPath.append(getDownloadAppFileName(packageName, versionCode));
        return curPath.toString();
    }

    /**
     * 获取图片本地缓存的路径
     * 
     * @param imageURL
     *            图片存取的地址
     */
    public static String getAvatarCachePath(String imageURL) {
        // Avatar files are candidates for age-based deletion by clearAppAvatarCaches.
        StringBuilder curPath = new StringBuilder(SharedApplication.getInstance().getAvatarPath());
        // 文件名
        curPath.append(getImageCacheName(imageURL));
        return curPath.toString();
    }

    /**
     * 获取图片本地缓存的路径
     * 
     * @param iconURL
     *            图标地址
     */
    public static String getIconCachePath(String iconURL) {
        StringBuilder curPath = new StringBuilder(SharedApplication.getInstance().getAppIconPath());
        // 文件名
        curPath.append(getImageCacheName(iconURL));
        return curPath.toString();
    }

    /**
     * 获取图片本地缓存的路径
     * 
     * @param snapshotURL
     *            截图的地址
     * 
     * @return 返回路径
     */
    public static String getSnapshotCachePath(String snapshotURL) {
        // Snapshot files are deleted together, with no age check, by clearAppSnapshotCaches.
        StringBuilder curPath = new StringBuilder(SharedApplication.getInstance().getAppSnapshotPath());
        // 文件名
        curPath.append(getImageCacheName(snapshotURL));
        return curPath.toString();
    }

    /**
     * 获取用户头像图片的路径，不带后缀名
     * 
     * @param userId
     *            用户ID
     * @return 返回图片的路径
     */
    public static String getCurrentUserAvatar(long userId) {
        // The id is appended as decimal digits, so user 42 gives the avatar folder path followed
        // by "42"; the file sits in the avatar folder and can be removed by age-based avatar
        // clearing.
        return new StringBuilder(SharedApplication.getInstance().getAvatarPath()).append(userId).toString();
    }

    /**
     * 获取用户头像临时图片的路径
     * 
     * @param userId
     *            用户ID
     * @return 返回图片的路径
     */
    public static String getCurrentUserTempAvatar(long userId) {
        // For user 42 the name is "42temp", next to the permanent "42" file in the same avatar
        // folder.
        return new StringBuilder(SharedApplication.getInstance().getAvatarPath()).append(
                new StringBuilder().append(userId).append("temp").toString()).toString();
    }

    /**
     * 获取当前月份（yyyyMM）的流量文件路径，该月的流量消耗都存放在这个文件中
     * 
     * @return 返回当前月份的流量文件存储路径
     */
    public static String getCurrentMonthFlowmeterPath() {
        // A new formatter is made on each call; the pattern gives four year digits and two month
        // digits in the device's default time zone, so each month gets its own file.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMM");
        String currentStr = simpleDate.format(new Date());
        return new StringBuilder(SharedApplication.getInstance().getFlowmeterPath()).append(currentStr).toString();
    }

    /**
     * 热点页动态列表数据缓存
     */
    public static String getHappeningDynamicListCachePath() {
        // Kept in the data cache folder, which getAllCachesSize does not count and CacheManager's
        // cleanup does not touch.
        return new StringBuilder(SharedApplication.getInstance().getDataCachePath()).append("happening_dynamic_list")
                .toString();
    }

    /**
     * 保存邀请二维码图片的本地文件路径
     */
    public static String getInviteQCodeSavePath() {
        SharedApplication app = SharedApplication.getInstance();
        LocalUser user = app.getLocalUser();
        // userId stays null when no local user is set, and that null is passed on to
        // NumberUtils.valueOf.
        Long userId = null;
        if (null != user) {
            userId = user.id;
        }
        // The file lands in the avatar folder, so age-based avatar clearing can delete it too.
        return new StringBuilder(app.getAvatarPath()).append("qcode_").append(NumberUtils.valueOf(userId)).toString();
    }
}
