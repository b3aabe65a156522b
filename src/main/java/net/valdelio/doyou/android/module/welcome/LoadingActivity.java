/*
 * Shows a splash screen while a worker thread prepares cache folders, loads the service router,
 * sets up the device and asks the server whether an update is needed. initView records the start
 * time, warns if the network is down and applies a cached background image, then starts init on a
 * new thread. Most outcomes end in finishToHome, which keeps the splash up until at least three
 * seconds have passed since startTime and then opens the guide or the main menu. Update dialogs
 * are posted through getHandler() instead of being built on the worker thread. The user's answer
 * decides whether the new package is downloaded and whether the app goes on to the home screen.
 */
package net.valdelio.doyou.android.module.welcome;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.RelativeLayout;

import net.valdelio.doyou.android.component.activity.SharedDetailActivity;
import net.valdelio.doyou.android.component.dialog.CustomDialog;
import net.valdelio.doyou.android.component.safe.DialogInterfaceSafeOnClickListener;
import net.valdelio.doyou.android.component.utility.CacheUtils;
import net.valdelio.doyou.android.component.utility.DeviceInitializer;
import net.valdelio.doyou.android.component.utility.LoadingImageLoader;
import net.valdelio.doyou.android.component.utility.ResourceDownloader;
import net.valdelio.doyou.android.component.utility.StatePreferenceUtils;
import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.ConfigService;
import net.valdelio.doyou.android.component.utility.service.RouteService;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.CheckVersionParameter;
import net.valdelio.doyou.android.data.auto.CheckedVersion;
import net.valdelio.doyou.android.data.auto.LoadingImage;
import net.valdelio.doyou.android.data.auto.Resource;
import net.valdelio.doyou.android.data.auto.ServiceRouter;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.ImageUtils;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.SystemUtil;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

public class LoadingActivity extends SharedDetailActivity {

	/**
	 * Set in initView before the worker starts; finishToHome measures the elapsed splash time from
	 * it.
	 */
	private long startTime = 0;
	/**
	 * Minimum time the splash stays visible, in milliseconds.
	 */
	private final static long LOADING_PAGE_DELAY_MILLIS = 3000L;

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		setContentView(R.layout.activity_loading);
		initView();
	}

	private void initView() {
		startTime = System.currentTimeMillis();

		checkNetwork();

		initLoadingImage();

		// The network and version checks run off the calling thread. Any Throwable from init goes
		// to SystemUtil.handleException instead of escaping the thread.
		new Thread(new SafeRunnable() {
			@Override
			public void runUnsafe() {
				try {
					init();
				} catch (Throwable e) {
					SystemUtil.handleException(this, e);
				}
			}
		}).start();
	}

	private void checkNetwork() {
		boolean netState = SharedApplication.updateNetwork();
		if (!netState) {
			SharedApplication.makeLongToast(R.string.network_unavailable);
		}
	}

	/**
	 * The background changes only if a loading image is chosen, its cached path exists and the
	 * file decodes to a drawable. A null at any of these steps leaves the layout's own background.
	 */
	private void initLoadingImage() {
		LoadingImageLoader loadingImageLoader = new LoadingImageLoader(this);

		LoadingImage loadingImage = loadingImageLoader.getShownLoadingImage();

		if (loadingImage != null) {
			String cacheImagePath = loadingImageLoader
					.getCacheImagePath(loadingImage.imageUrl);

			if (cacheImagePath != null) {
				Drawable drawable = ImageUtils
						.loadDrawableFromFile(cacheImagePath);

				if (drawable != null) {
					RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layout_loading);
					relativeLayout.setBackgroundDrawable(drawable);
				}
			}
		}

	}

	/**
	 * Each failed step (no network, no router, device setup returning false) goes straight to
	 * finishToHome. Only when all of them succeed does checkVersion run, and its callback then
	 * picks the next screen.
	 */
	private void init() {
		CacheUtils.createCacheFolders();

		boolean hasNetworks = SharedApplication.isNetworksAvailable();

		if (hasNetworks) {
			boolean gotRouter = checkServiceRouter();

			if (gotRouter) {
				boolean status = checkDevice();
				if (status) {
					checkVersion();
				} else {
					finishToHome();
				}
			} else {
				finishToHome();
			}
		} else {
			finishToHome();
		}
	}

	private boolean checkDevice() {
		DeviceInitializer deviceInitializer = new DeviceInitializer(this,
				getWindowManager());
		return deviceInitializer.init();
	}

	/**
	 * A fresh fetch is forced by a new app version, a missing router or a router with no
	 * defaultRouter. On a new version, the published time is saved before the fetch. Otherwise it
	 * returns true without a request, and a fetched router is only tested for null.
	 */
	private boolean checkServiceRouter() {
		boolean gotRouter = true;

		ServiceRouter router = SharedApplication.getInstance()
				.getServiceRouter();

		boolean newVersion = StatePreferenceUtils.isNewVersion();

		if (newVersion || router == null || router.defaultRouter == null) {
			if (newVersion) {
				StatePreferenceUtils.setPublishedTime(SharedApplication
						.getDoyouPublishedTime());
			}

			router = RouteService.getServiceRouter(this);
			gotRouter = (router != null);
		}

		return gotRouter;
	}

	/**
	 * Sends the current version code, session token and product edition. An error, a failed
	 * result, a null reply or a reply missing needUpdate or downloadUrl all fall back to going
	 * home.
	 */
	private void checkVersion() {
		CheckVersionParameter checkVersionParameter = new CheckVersionParameter();
		checkVersionParameter.currentVersionCode = SharedApplication
				.getDoyouVersionCode();
		checkVersionParameter.sessionToken = SharedApplication.getInstance()
				.getSessionToken();
		checkVersionParameter.productEdition = SharedApplication
				.getDoyouProductEdition();

		ConfigService.checkVersion(this, checkVersionParameter,
				new AsyncServiceRequester() {

					@Override
					public void onErrorUnsafe(String err) {
						delayToHomeAfterCheckVersion();
					}

					@Override
					public void onResultUnsafe(ResultEx result) {
						if (result.isFailed()) {
							delayToHomeAfterCheckVersion();
							return;
						}

						CheckedVersion checkedVersion = (CheckedVersion) result
								.getResultObject(CheckedVersion.class);

						if (checkedVersion == null) {
							delayToHomeAfterCheckVersion();
							return;
						}

						if (checkedVersion.needUpdate == null
								|| checkedVersion.downloadUrl == null) {
							delayToHomeAfterCheckVersion();
							return;
						}

						Integer needUpdate = checkedVersion.needUpdate;

						// needUpdate codes: 2 is optional, 3 is suggested and 4 is forced. Any
						// other value, for example 1, goes home without a dialog.
						if (needUpdate == 2) {
							optionUpdate(checkedVersion);
						} else if (needUpdate == 3) {
							suggestUpdate(checkedVersion);
						} else if (needUpdate == 4) {
							forceUpdate(checkedVersion);
						} else {
							delayToHomeAfterCheckVersion();
						}
					}
				});
	}

	private void delayToHomeAfterCheckVersion() {
		finishToHome();
	}

	/**
	 * An optional update the user has declined before is not offered again. The declined flag is
	 * cleared only when an optional update is accepted.
	 */
	private void optionUpdate(final CheckedVersion checkedVersion) {
		boolean optionUpdateCancelled = StatePreferenceUtils
				.isOptionUpdateCancelled();
		if (optionUpdateCancelled) {
			delayToHomeAfterCheckVersion();
		} else {
			showUpdateDialog(checkedVersion);
		}
	}

	private void suggestUpdate(final CheckedVersion checkedVersion) {
		showUpdateDialog(checkedVersion);
	}

	private void forceUpdate(final CheckedVersion checkedVersion) {
		showUpdateDialog(checkedVersion);
	}

	private void showUpdateDialog(final CheckedVersion checkedVersion) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				show(checkedVersion);
			}
		});
	}

	private void show(final CheckedVersion checkedVersion) {
		DialogInterfaceSafeOnClickListener safeOnClickListener = new DialogInterfaceSafeOnClickListener() {
			@Override
			public void onClickUnsafe(DialogInterface dialog, int which) {
				dialog.dismiss();

				if (which == DialogInterface.BUTTON_POSITIVE) {
					confirmUpdate(checkedVersion);
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					cancelUpdate(checkedVersion);
				}
			}
		};

		CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this);
		dialogBuilder.setTitle(R.string.app_update_notification);

		// A forced update (4) gets no negative button. With setCancelable(false) below, "download
		// now" is the only choice offered.
		if (checkedVersion.needUpdate.intValue() != 4) {
			dialogBuilder.setNegativeButton(getString(R.string.noupdate),
					safeOnClickListener);
		}

		dialogBuilder.setPositiveButton(getString(R.string.download_now),
				safeOnClickListener);

		if (StrUtils.notEmpty(checkedVersion.introduction)) {
			dialogBuilder.setMessage(formatIntroduction(checkedVersion.introduction));
		}

		CustomDialog customDialog = dialogBuilder.create();
		customDialog.setCancelable(false);
		customDialog.show();
	}
	
	private String formatIntroduction(String introduction) {
		// Turns HTML break tags and escaped line-break sequences from the server text into real
		// newlines. "<br>" is replaced before "<br/>", so both forms end up as a newline.
		return introduction.replace("<br>", "\n").replace("<br/>", "\n").replace("\\\\r\\\\n", "\n").replace("\\\\n", "\n");
	}

	/**
	 * The download starts first. An accepted optional update (2) clears the declined flag and goes
	 * home. A forced one (4) finishes the splash without going home. A suggested one (3) just goes
	 * home.
	 */
	private void confirmUpdate(CheckedVersion checkedVersion) {
		download(checkedVersion);
		Integer needUpdate = checkedVersion.needUpdate;
		if (needUpdate == 2) {
			StatePreferenceUtils.setOptionUpdateCancelled(false);
		} else if (needUpdate == 4) {
			finish();
			return;
		}
		finishToHome();
	}

	/**
	 * Declining an optional update (2) records that choice, so later launches skip the dialog.
	 * Code 4 still downloads and finishes without going home. Anything else goes home.
	 */
	private void cancelUpdate(CheckedVersion checkedVersion) {
		Integer needUpdate = checkedVersion.needUpdate;
		if (needUpdate == 2) {
			StatePreferenceUtils.setOptionUpdateCancelled(true);
			finishToHome();
		} else if (needUpdate == 4) {
			download(checkedVersion);
			finish();
		} else {
			finishToHome();
		}
	}

	/**
	 * The URL and version code come from the server reply; the package name and display name come
	 * from the running app. The application context is passed, not this activity.
	 */
	private void download(CheckedVersion checkedVersion) {
		Resource resource = new Resource();

		resource.downloadUrl = checkedVersion.downloadUrl;
		resource.packageName = SharedApplication.getDoyouPackageName();
		resource.name = SharedApplication.getDoyouOfficialName();
		resource.versionCode = checkedVersion.versionCode;

		ResourceDownloader downloader = ResourceDownloader.getInstance();
		downloader.download(getApplicationContext(), resource);
	}

	private void finishToHome() {
		// Remaining splash time. If the checks took 1200 ms, home opens after another 1800 ms. If
		// they took 3500 ms, delay is -500 and home opens at once.
		long delay = LOADING_PAGE_DELAY_MILLIS - (System.currentTimeMillis() - startTime);
		
		if(delay > 0) {
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					toHome();
				}
			}, delay);
		} else {
			// Runs on whichever thread called finishToHome, which can be the init worker thread.
			toHome();
		}
	}

	private void toHome() {
		// A first launch goes to the guide and later launches go to the main menu. finish()
		// removes the splash so Back does not return to it.
		if (StatePreferenceUtils.isFirstStartApplication()) {
			getActivityTransponder().startActivity(this, ActivityType.Guide);
		} else {
			getActivityTransponder().startActivity(this,
					ActivityType.LoadingMenu);
		}
		finish();
	}

}
