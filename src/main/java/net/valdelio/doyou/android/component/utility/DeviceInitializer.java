package net.valdelio.doyou.android.component.utility;

import android.content.Context;
import android.view.WindowManager;

import net.valdelio.doyou.android.component.utility.service.DeviceService;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.LocalDevice;
import net.valdelio.doyou.android.data.auto.RegisteredDevice;
import net.valdelio.doyou.android.data.auto.StartedDevice;
import net.valdelio.doyou.android.data.auto.StartedParameter;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.utility.L;

/**
 * Registers the device when it has no session token yet, otherwise starts it, at most once a
 * day. Blocking: call it off the UI thread, once the service router is known.
 */
public class DeviceInitializer {
	private Context context;
	private WindowManager windowManager;

	public DeviceInitializer(Context context, WindowManager windowManager) {
		this.context = context;
		this.windowManager = windowManager;
	}

	/**
	 * True when the device has a session token it may use: it was registered or started now, or
	 * it was already started today.
	 */
	public boolean init() {
		SharedApplication application = SharedApplication.getInstance();
		boolean registered = application.getSessionToken() != null;
		int today = TimeUtils.getTodayDayCount();

		if (registered && StatePreferenceUtils.getLastStartDeviceDay() == today) {
			return true;
		}

		// Without a session token startDevice registers the device instead, and the answer is a
		// RegisteredDevice rather than a StartedDevice.
		ResultEx result = DeviceService.startDevice(context, windowManager);
		if (result.isFailed()) {
			L.w("start device failed", result.message);
			return false;
		}

		Long id;
		String sessionToken;
		Long serverTime;
		StartedParameter startedParameter;
		if (registered) {
			StartedDevice startedDevice = result.getResultObject(StartedDevice.class);
			if (startedDevice == null) {
				return false;
			}
			id = startedDevice.id;
			sessionToken = startedDevice.sessionToken;
			serverTime = startedDevice.serverTime;
			startedParameter = startedDevice.startedParameter;
		} else {
			RegisteredDevice registeredDevice = result.getResultObject(RegisteredDevice.class);
			if (registeredDevice == null || registeredDevice.sessionToken == null) {
				return false;
			}
			id = registeredDevice.id;
			sessionToken = registeredDevice.sessionToken;
			serverTime = registeredDevice.serverTime;
			startedParameter = registeredDevice.startedParameter;
		}

		TimeUtils.correctTime(serverTime);

		// Null fields are not merged into the stored device, so a start that answers without a
		// token keeps the one the device has.
		LocalDevice localDevice = new LocalDevice();
		localDevice.id = id;
		localDevice.sessionToken = sessionToken;
		application.setLocalDevice(localDevice);

		if (startedParameter != null) {
			StatePreferenceUtils.setStartedParameter(startedParameter);
			StatePreferenceUtils.setReportUsingResource(startedParameter.reportUsingResource);
		}

		StatePreferenceUtils.setLastStartDeviceDay(today);
		return true;
	}
}
