/*
 * Hosts the main menu fragment in a full-screen frame built in code, keeps it in step with user
 * broadcasts and starts a background daemon service. onCreateUnsafe registers the activity with
 * the application, adds the fragment, registers a receiver for avatar, login and logout actions,
 * posts the service start and clears expired caches. onPostCreateUnsafe then lets the fragment set
 * up its views. The receiver is unregistered in onDestroyUnsafe. The Menu key opens a quit pop
 * menu, and Back shows a quit dialog instead of leaving.
 */
package net.valdelio.doyou.android.module.welcome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.valdelio.doyou.android.component.adapter.MainMenuFragment;
import net.valdelio.doyou.android.component.misc.QuitPopMenu;
import net.valdelio.doyou.android.component.safe.SafeFragmentActivity;
import net.valdelio.doyou.android.component.utility.CacheManager;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.service.ActivityTransponder;

public class LoadingMenuActivity extends SafeFragmentActivity {
	private MainMenuFragment mainMenu;
	private BroadcastReceiver userBroadcastReceiver;

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		SharedApplication.getInstance().addActivity(this);

		FrameLayout menuFrameLayout = new FrameLayout(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		menuFrameLayout.setLayoutParams(layoutParams);

		// The layout resource id is reused as this view's id, so the fragment transaction below
		// can target the frame.
		menuFrameLayout.setId(R.layout.slidingmenumain);
		setContentView(menuFrameLayout);

		mainMenu = new MainMenuFragment(getActivityTransponder());
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// commit is scheduled rather than applied at once. The fragment's initView is called
		// later, in onPostCreateUnsafe.
		transaction.replace(R.layout.slidingmenumain, mainMenu);
		transaction.commit();

		initUserBroadcastReceiver();

		startDaemonService();

		CacheManager.clearExpiredCaches();
	}

	@Override
	public void onPostCreateUnsafe(Bundle savedInstanceState) {
		super.onPostCreateUnsafe(savedInstanceState);
		mainMenu.initView();
	}

	public ActivityTransponder getActivityTransponder() {
		SharedApplication sharedApplication = (SharedApplication) getApplicationContext();
		return sharedApplication.getActivityTransponder();
	}

	private void initUserBroadcastReceiver() {
		// The null check keeps this to one registered receiver per activity instance.
		if (userBroadcastReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("modify_avatar");
			filter.addAction("user_login");
			filter.addAction("user_logout");

			userBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String intentAction = intent.getAction();
					// Logout clears the user in the application before the menu is reset. Any
					// other registered action (avatar change or login) only refreshes the menu's
					// user info.
					if ("user_logout".equals(intentAction)) {
						SharedApplication.getInstance().logoutUser();
						if (mainMenu != null) {
							mainMenu.logoutUserInfo();
						}
					} else {
						if (mainMenu != null) {
							mainMenu.updateUserInfo();
						}
					}
				}
			};

			registerReceiver(userBroadcastReceiver, filter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The menu asks for login through this activity, so the result arrives here.
		mainMenu.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroyUnsafe() {
		// Unregisters only if a receiver was registered, and does so before the superclass
		// teardown.
		if (userBroadcastReceiver != null) {
			unregisterReceiver(userBroadcastReceiver);
		}

		super.onDestroyUnsafe();
	}

	private void startDaemonService() {
		// The handler is bound to the looper of the thread running onCreate. Posting to it defers
		// the service start until the current message finishes.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				SharedApplication sharedApplication = SharedApplication
						.getInstance();
				ActivityTransponder activityTransponder = sharedApplication
						.getActivityTransponder();

				activityTransponder.startService(LoadingMenuActivity.this,
						new Intent("net.valdelio.doyou.action.START_UP"),
						ActivityType.DaemonService);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Menu key shows the pop menu but still falls through to the superclass. Back is
		// consumed by returning true, so the quit dialog replaces the default finish.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			QuitPopMenu menu = new QuitPopMenu(LoadingMenuActivity.this);
			menu.showMenu();
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			QuitPopMenu menu = new QuitPopMenu(LoadingMenuActivity.this);
			menu.showQuitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
