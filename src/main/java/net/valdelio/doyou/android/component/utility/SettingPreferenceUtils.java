package net.valdelio.doyou.android.component.utility;

import android.content.SharedPreferences;

/**
 * Static accessors for the download settings in the "download_settings" preference file. Boolean
 * flags are stored as ints 1/0, like StatePreferenceUtils does.
 */
public class SettingPreferenceUtils extends PreferenceBase {

	/**
	 * Each constant's toString() is the stored key, so renaming one orphans the value saved under
	 * the old name.
	 */
	public static enum KEY {
		download_count,
		limit_size,
		download_sound,
		download_install,
		download_delete,
		;
	}

	private static final String SHARED_PREFERENCE_NAME = "download_settings";

	/**
	 * At most this many downloads run at the same time unless the user changes it. ResourceDownloader
	 * refuses a download once this many are running, so it must stay above 0.
	 */
	private static final int DEFAULT_DOWNLOAD_COUNT = 3;

	/**
	 * Size limit in MB for downloads without Wi-Fi.
	 */
	private static final int DEFAULT_LIMIT_SIZE = 10;

	private static SharedPreferences sharedPreferences;

	public static SharedPreferences getSharedPreferences() {
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences(SHARED_PREFERENCE_NAME);
		}
		return sharedPreferences;
	}

	public static int getDownloadCount() {
		return getInt(getSharedPreferences(), KEY.download_count.toString(), DEFAULT_DOWNLOAD_COUNT);
	}

	public static void setDownLoadCount(int count) {
		putInt(getSharedPreferences(), KEY.download_count.toString(), count);
	}

	public static int getLimitSize() {
		return getInt(getSharedPreferences(), KEY.limit_size.toString(), DEFAULT_LIMIT_SIZE);
	}

	public static void setLimitSize(int size) {
		putInt(getSharedPreferences(), KEY.limit_size.toString(), size);
	}

	/**
	 * Whether a finished download plays the notification sound. On unless switched off.
	 */
	public static boolean getDownLoadSound() {
		return getInt(getSharedPreferences(), KEY.download_sound.toString(), 1) == 1;
	}

	public static void setDownLoadSound(boolean enable) {
		putInt(getSharedPreferences(), KEY.download_sound.toString(), enable ? 1 : 0);
	}

	/**
	 * Whether a finished apk download opens the installer at once. On unless switched off.
	 */
	public static boolean getDownLoadInstall() {
		return getInt(getSharedPreferences(), KEY.download_install.toString(), 1) == 1;
	}

	public static void setDownLoadInstall(boolean enable) {
		putInt(getSharedPreferences(), KEY.download_install.toString(), enable ? 1 : 0);
	}

	/**
	 * Whether downloaded apks of apps that are already installed are deleted. Off unless switched
	 * on.
	 */
	public static boolean getDownLoadDelete() {
		return getInt(getSharedPreferences(), KEY.download_delete.toString(), 0) == 1;
	}

	public static void setDownLoadDelete(boolean enable) {
		putInt(getSharedPreferences(), KEY.download_delete.toString(), enable ? 1 : 0);
	}
}
