package net.valdelio.doyou.android.component.utility;

import android.content.Context;
import android.content.Intent;

import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;

/**
 * Puts the app's shortcut on the home screen through the launcher's install-shortcut broadcast.
 */
public class ShortCutUtils {
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/**
	 * Runs on every application start but adds the shortcut only on the first one after install.
	 * The shortcut opens the loading screen, as the launcher icon does.
	 */
	public static void addShortcut(Context context) {
		if (!StatePreferenceUtils.isFirstInstallApp()) {
			return;
		}

		Class<?> launcherClass = SharedApplication.getInstance().getActivityTransponder()
				.getActivityClass(ActivityType.Loading);
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setClass(context, launcherClass);

		Intent shortcutIntent = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.logo));
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		// Asks the launcher not to add a second shortcut for the same intent.
		shortcutIntent.putExtra("duplicate", false);
		context.sendBroadcast(shortcutIntent);

		StatePreferenceUtils.setFirstInstallApp(false);
	}
}
