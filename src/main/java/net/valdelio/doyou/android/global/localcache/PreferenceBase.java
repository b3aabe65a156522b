/*
 * Static helpers that open a named private preference file through the application singleton and
 * read or write typed values in it. Reads return at once. Every put and remove builds an editor
 * and passes it to asyncCommit, which posts the commit to SharedApplication.postAsync instead of
 * committing on the calling thread.
 */
package net.valdelio.doyou.android.global.localcache;

import android.content.Context;
import android.content.SharedPreferences;

import net.valdelio.doyou.android.global.SharedApplication;

public class PreferenceBase {

	protected static SharedPreferences getSharedPreferences(String sharedPreferenceName) {
		return SharedApplication.getInstance().getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
	}

	/**
	 * multmsgnum is unboxed, so a null value throws before any commit is posted.
	 */
	protected static void putInt(SharedPreferences sharedPreferences, String key, Integer multmsgnum) {
		asyncCommit(sharedPreferences.edit().putInt(key, multmsgnum));
	}

	/**
	 * The Integer default is unboxed, so passing null throws even when the key exists.
	 */
	protected static int getInt(SharedPreferences sharedPreferences, String key, Integer defOption) {
		return sharedPreferences.getInt(key, defOption);
	}

	protected static void putString(SharedPreferences sharedPreferences, String key, String value) {
		asyncCommit(sharedPreferences.edit().putString(key, value));
	}

	protected static String getString(SharedPreferences sharedPreferences, String key, String defOption) {
		return sharedPreferences.getString(key, defOption);
	}

	/**
	 * The Long value is unboxed, so a null value throws before any commit is posted.
	 */
	protected static void putLong(SharedPreferences sharedPreferences, String key, Long value) {
		asyncCommit(sharedPreferences.edit().putLong(key, value));
	}

	protected static Long getLong(SharedPreferences sharedPreferences, String key, Long defOption) {
		return sharedPreferences.getLong(key, defOption);
	}

	protected static void removeKey(SharedPreferences sharedPreferences, String key) {
		asyncCommit(sharedPreferences.edit().remove(key));
	}

	/**
	 * Every write but logoutUser's goes through here: the edit is handed to
	 * SharedApplication.postAsync, and its changes stay invisible to readers until the posted
	 * commit runs.
	 */
	protected static void asyncCommit(final SharedPreferences.Editor editor) {
		SharedApplication.postAsync(new Runnable() {

			@Override
			public void run() {
                // The boolean returned by commit is not read.
                editor.commit();
			}
		});
	}
}
