/*
 * Static helpers that read and write values in a named private SharedPreferences file obtained
 * from the application instance. Reads are answered at once from the preferences object. Writes
 * and removals build an Editor and hand its commit to SharedApplication.postAsync, so the disk
 * write happens off the caller. The one exception is the putString overload with async false,
 * which commits on the calling thread.
 */
package net.valdelio.doyou.android.component.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import net.valdelio.doyou.android.global.SharedApplication;

/**
 * High level encapsulation, asynchronous execution of put and remove operations.
 */
public class PreferenceBase{
	/**
	 * Integer flags for yes/no settings stored with putInt: 1 means yes and 0 means no.
	 */
	public static final int VALUE_YES = 1;
	public static final int VALUE_NO = 0;
	
	protected static SharedPreferences getSharedPreferences(String sharedPreferenceName){
		return SharedApplication.getInstance().getSharedPreferences(
				sharedPreferenceName, Context.MODE_PRIVATE);
	}
	
	/**
	 * The Integer value is unboxed when it is passed to Editor.putInt, so a null value throws
	 * NullPointerException before anything is queued; the same holds for getInt's default and
	 * putLong.
	 */
	protected static void putInt(SharedPreferences sharedPreferences,
			String key, Integer value) {
		Editor editor = sharedPreferences.edit().putInt(key, value);
		asyncCommit(editor);
	}
	
	protected static int getInt(SharedPreferences sharedPreferences,
			String key, Integer defValue) {
		return sharedPreferences.getInt(key, defValue);
	}
	
	protected static void putString(SharedPreferences sharedPreferences,
			String key, String value) {
		Editor editor = sharedPreferences.edit().putString(key, value);
		asyncCommit(editor);
	}
	
	/**
	 * Lets a caller commit synchronously when the value must be on disk before it goes on; with
	 * async true it behaves like the three-argument overload.
	 */
	protected static void putString(SharedPreferences sharedPreferences,
			String key, String value, boolean async) {
		if (async) {
			Editor editor = sharedPreferences.edit().putString(key, value);
			asyncCommit(editor);
		} else {
			Editor editor = sharedPreferences.edit().putString(key, value);
			editor.commit();
		}
	}
	
	protected static String getString(SharedPreferences sharedPreferences,
			String key, String defValue) {
		return sharedPreferences.getString(key, defValue);
	}

	protected static void putLong(SharedPreferences sharedPreferences,
			String key, Long value) {
		Editor editor = sharedPreferences.edit().putLong(key, value);
		asyncCommit(editor);
		
	}

	/**
	 * The primitive long from getLong is boxed into the returned Long, so the result is never
	 * null.
	 */
	protected static Long getLong(SharedPreferences sharedPreferences,
			String key, long defaultValue) {
		return sharedPreferences.getLong(key, defaultValue);
	}
	
	protected static void removeKey(SharedPreferences sharedPreferences, String key) {
		Editor editor = sharedPreferences.edit().remove(key);
		asyncCommit(editor);
	}
	
	/**
	 * Edits held in an Editor only reach the preferences when commit runs, so a get made right
	 * after a put may still see the old value until the posted Runnable has executed.
	 */
	protected static void asyncCommit(final SharedPreferences.Editor editor){
		SharedApplication.postAsync(new Runnable(){
			@Override
			public void run() {
				editor.commit();
			}
		});
	}
	
}
