/*
 * Keeps small pieces of app state in the SharedPreferences file named "state_settings", read and
 * written through the getString, putInt and similar helpers of PreferenceBase, keyed by the names
 * of the KEY constants. The SharedPreferences object is fetched on first use and reused by every
 * accessor. The time difference and the flowmeter and message notification flags are also held in
 * static fields: after the first read they come from memory, and their setters update memory and
 * storage together. On/off values are stored as ints 1 or 0. The serial number falls back to the
 * application's device record, or to a new UUID, and is then written back.
 */
package net.valdelio.doyou.android.component.utility;

import android.content.SharedPreferences;

import net.valdelio.doyou.android.data.auto.LocalDevice;
import net.valdelio.doyou.android.data.auto.StartedParameter;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.SystemUtil;

public class StatePreferenceUtils extends PreferenceBase {
	
	/**
	 * Each constant's name, via toString(), is the stored key, so renaming a constant makes values
	 * saved under the old name unreachable.
	 */
	public static enum KEY{
		serial_number,
		time_difference,
		last_start_device_day,
		last_get_loading_image_day,
		last_get_ad_day,
		last_get_secene_day,
		phone_book_enabled,
		report_using_resource,
		option_update_cancelled,
		first_start_application,
		first_install_app,
		started_parameter,
		message_notification,
		new_fans_notification,
		dyamic_reply_notification,
		flowmeter_notification,
		last_checked_messages_time,
		published_time,
		;		
	}
	
	private static final String SHARED_PREFERENCE_NAME = "state_settings";
	
	private static SharedPreferences sharedPreferences;
	private static String serialNumber;
	/**
	 * Null until the first getTimeDifference call or any setTimeDifference call; afterwards reads
	 * skip storage.
	 */
	private static Long timeDifference;
	
	/**
	 * These two flags are null until first read, then cached; their setters keep the cache and the
	 * stored int in step.
	 */
	private static Boolean flowmeterNotificationEnabled = null;
	private static Boolean messageNotificationEnabled = null;
	
	public static void clearAllDebugCaches(){
	}
	
	/**
	 * Opens the file once and reuses it for every later call.
	 */
	public static SharedPreferences getSharedPreferences(){
		if(sharedPreferences == null){
			sharedPreferences = getSharedPreferences(SHARED_PREFERENCE_NAME);
		}
		
		return sharedPreferences;
	}
	
	/**
	 * Always rereads the stored value first, so the field is overwritten on each call. With
	 * nothing stored it takes the application's device serial if present; otherwise it makes a
	 * UUID and also installs a new LocalDevice carrying it, so the application and storage agree.
	 */
	public static String getSerialNumber(){
		serialNumber = getString(getSharedPreferences(), KEY.serial_number.toString(), null);
		if(serialNumber == null){
	        LocalDevice localDevice = SharedApplication.getInstance().getLocalDevice();
	        if(localDevice != null && localDevice.serialNumber != null) {
	            serialNumber = localDevice.serialNumber;            
	            setSerialNumber(serialNumber);
	        }else{
	            serialNumber = StrUtils.getUUID();	            
	            setSerialNumber(serialNumber);
	            
                localDevice = new LocalDevice();
                localDevice.serialNumber = serialNumber;
                SharedApplication.getInstance().setLocalDevice(localDevice);
	        }
		}

		return serialNumber;
	}
	
	public static void setSerialNumber(String serialNumber){
		L.i("set serial number to preferences", serialNumber);
		putString(getSharedPreferences(), KEY.serial_number.toString(), serialNumber);
	}
	
	public static long getTimeDifference(){
		if(timeDifference == null){
			// A missing key yields 0, meaning no correction until a difference has been saved.
			timeDifference = getLong(getSharedPreferences(), KEY.time_difference.toString(), 0L);
		}
		
		return timeDifference;
	}
	
	public static void setTimeDifference(long time){
		timeDifference = time;
		putLong(getSharedPreferences(), KEY.time_difference.toString(), time);
	}
	
	public static String getPublishedTime() {
		return getString(getSharedPreferences(), KEY.published_time.toString(), null);
	}
	
	public static void setPublishedTime(String time) {
		putString(getSharedPreferences(), KEY.published_time.toString(), time);
	}
	
	/**
	 * Returns true when no published time has been stored yet; otherwise it is true only when the
	 * stored value differs from the application's current one. Nothing here stores the new value,
	 * so setPublishedTime must be called to stop later calls reporting true.
	 */
	public static boolean isNewVersion() {
		boolean isNewVersion = true;
		
		String lastPublishedTime = StatePreferenceUtils.getPublishedTime();
		if(StrUtils.notEmpty(lastPublishedTime)) {			
			String publishedTime = SharedApplication.getDoyouPublishedTime();
			isNewVersion = !lastPublishedTime.equals(publishedTime);
		}		
		
		return isNewVersion;
	}
	
	public static Integer getLastStartDeviceDay(){
		// Each of these day values defaults to 0 when never stored.
		return getInt(getSharedPreferences(), KEY.last_start_device_day.toString(), 0);
	}
	
	public static void setLastStartDeviceDay(int time){
		putInt(getSharedPreferences(), KEY.last_start_device_day.toString(), time);
	}

	public static int getLastGetLoadingImageDay(){
		return getInt(getSharedPreferences(), KEY.last_get_loading_image_day.toString(), 0);
	}
	
	public static void setLastGetLoadingImageDay(int time){
		putInt(getSharedPreferences(), KEY.last_get_loading_image_day.toString(), time);
	}

	public static int getLastGetAdDay(){
		return getInt(getSharedPreferences(), KEY.last_get_ad_day.toString(), 0);
	}
	
	public static void setLastGetAdDay(int time){
		putInt(getSharedPreferences(), KEY.last_get_ad_day.toString(), time);
	}

	public static int getLastGetSceneDay(){
		return getInt(getSharedPreferences(), KEY.last_get_secene_day.toString(), 0);
	}
	
	public static void setLastGetSceneDay(int time){
		putInt(getSharedPreferences(), KEY.last_get_secene_day.toString(), time);
	}
	
	public static boolean isPhonebookEnabled(){
		// Defaults to disabled, and any non-zero value counts as enabled, unlike the flags below,
		// which default to 1 and need exactly 1.
		return getInt(getSharedPreferences(), KEY.phone_book_enabled.toString(), 0) != 0;
	}
	
	public static void setPhonebookEnabled(){
		putInt(getSharedPreferences(), KEY.phone_book_enabled.toString(), 1);
	}
	
	public static void setPhonebookDisabled(){
		putInt(getSharedPreferences(), KEY.phone_book_enabled.toString(), 0);
	}
	
	public static boolean isReportUsingResourceEnable(){
		// Only a stored 1 enables it; a missing key counts as 1.
		return getInt(getSharedPreferences(), KEY.report_using_resource.toString(), 1) == 1;
	}
	
	/**
	 * Stores the raw code, so a code such as 2 later reads as disabled; null leaves the stored
	 * value unchanged.
	 */
	public static void setReportUsingResource(Integer code){
		if(code != null){
			putInt(getSharedPreferences(), KEY.report_using_resource.toString(), code);
		}
	}
	
	public static boolean isOptionUpdateCancelled(){
		// Reads true when never set.
		return getInt(getSharedPreferences(), KEY.option_update_cancelled.toString(), 1) == 1;
	}
	
	public static void setOptionUpdateCancelled(boolean enable){
		putInt(getSharedPreferences(), KEY.option_update_cancelled.toString(), enable ? 1:0);
	}
	
	public static boolean isFirstStartApplication(){
		return getInt(getSharedPreferences(), KEY.first_start_application.toString(), 1) == 1;
	}
	
	public static void setFirstStartApplication(boolean enable){
		putInt(getSharedPreferences(), KEY.first_start_application.toString(), enable ? 1:0);
	}

    public static boolean isFirstInstallApp(){
        return getInt(getSharedPreferences(), KEY.first_install_app.toString(), 1) == 1;
    }
    
    public static void setFirstInstallApp(boolean enable){
        putInt(getSharedPreferences(), KEY.first_install_app.toString(), enable ? 1:0);
    }
	
	/**
	 * Builds a new object from the stored JSON on every call; any parse failure is passed to
	 * SystemUtil.handleException and gives null, as does a missing key.
	 */
	public static StartedParameter getStartedParameter(){
		StartedParameter startedParameter = null;
		
		String string = getString(getSharedPreferences(), KEY.started_parameter.toString(), null);
		
		if(string != null){
			try {
				startedParameter = new StartedParameter();
				startedParameter.parseJsonString(string);
			} catch (Throwable e) {
				startedParameter = null;
				SystemUtil.handleException(e);
			}
		}
		
		return startedParameter;
	}
	
	/**
	 * A null parameter, or a null JSON result, leaves any earlier stored value in place;
	 * serialization failures are reported, not thrown.
	 */
	public static void setStartedParameter(StartedParameter param){
		if(param != null){
			try {
				String string = param.toJsonString();
				if(string != null){
					putString(getSharedPreferences(), KEY.started_parameter.toString(), string);
				}
			} catch (Throwable e) {
				SystemUtil.handleException(e);
			}
		}
	}
	
	public static boolean isNewFansNotificationEnabled(){
		return getInt(getSharedPreferences(), KEY.new_fans_notification.toString(), 1) == 1;
	}
	
	public static void setNewFansNotificationEnabled(boolean enable){
		putInt(getSharedPreferences(), KEY.new_fans_notification.toString(), enable ? 1:0);
	}

	public static boolean isDynamicReplyNotificationEnabled(){
		return getInt(getSharedPreferences(), KEY.dyamic_reply_notification.toString(), 1) == 1;
	}
	
	public static void setDynamicReplyNotificationEnabled(boolean enable){
		putInt(getSharedPreferences(), KEY.dyamic_reply_notification.toString(), enable ? 1:0);
	}	
	
	public static boolean isFlowmeterNotificationEnabled(){

	    if(flowmeterNotificationEnabled == null){
	        // A missing key counts as enabled.
	        flowmeterNotificationEnabled = getInt(getSharedPreferences(), KEY.flowmeter_notification.toString(), 1) == 1;
		}
	    
	    return flowmeterNotificationEnabled;
		
	}
	
	public static void setFlowmeterNotificationEnabled(boolean enable){
	    flowmeterNotificationEnabled = enable;
		putInt(getSharedPreferences(), KEY.flowmeter_notification.toString(), enable ? 1:0);
	}	
	
	public static boolean isMessageNotificationEnabled(){

	    if(messageNotificationEnabled == null){
	        // A missing key counts as enabled.
	        messageNotificationEnabled = getInt(getSharedPreferences(), KEY.message_notification.toString(), 1) == 1;
		}
	    
	    return messageNotificationEnabled;
	}
	
	public static void setMessageNotificationEnabled(boolean enable){
	    messageNotificationEnabled = enable;
		putInt(getSharedPreferences(), KEY.message_notification.toString(), enable ? 1:0);
	}	
	
	public static Long getLastCheckedMessagesTime(){
		// A stored 0 and a missing key both become null, so saving 0 cannot be told apart from
		// never having checked.
		long result = getLong(getSharedPreferences(), KEY.last_checked_messages_time.toString(), 0L);
		return result == 0 ? null  : result;
	}
	
	public static void setLastCheckedMessagesTime(Long value){
		putLong(getSharedPreferences(), KEY.last_checked_messages_time.toString(), value);
	}
	
	/**
	 * Uses the started parameter's value only when it is strictly greater than 180000: a stored
	 * 120000 or 180000 returns defaultDuration, while 300000 returns 300000. The JSON is parsed
	 * again on each call.
	 */
	public static long getCheckMessagesDuration(long defaultDuration){
		long duration = defaultDuration;
		StartedParameter startedParameter = getStartedParameter();
		if(startedParameter != null && startedParameter.checkMessagesDuration != null && startedParameter.checkMessagesDuration > 180000){
			duration = startedParameter.checkMessagesDuration;
		}
		return duration;
	}
	

	
}
