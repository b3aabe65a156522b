/*
 * Stores monthly flowmeter data in the flowmeter_setting preferences: a long counter under
 * month_start_used and a LocalFlowmeter serialized as JSON under month_detail. The
 * SharedPreferences object is fetched once and kept in a static field, and the keys are the enum
 * constant names.
 */
package net.valdelio.doyou.android.component.utility;

import android.content.SharedPreferences;

import net.valdelio.doyou.android.data.auto.LocalFlowmeter;
import net.valdelio.doyou.android.utility.SystemUtil;

public class FlowmeterPreferenceUtils extends PreferenceBase {
    private static SharedPreferences sharedPreferences = null;
    private static final String SHARED_PREFERENCE_NAME = "flowmeter_setting";

    enum KEY {
        month_detail, month_start_used
    }

    public static SharedPreferences getSharedPreferences() {
        if(sharedPreferences == null) {
            sharedPreferences = getSharedPreferences(SHARED_PREFERENCE_NAME);
        }
        return sharedPreferences;
    }

    /**
     * Returns 0 when nothing has been saved.
     */
    public static long getMonthStartUsed() {
        return getLong(getSharedPreferences(), KEY.month_start_used.toString(), 0L);
    }
    public static void setMonthStartUsed(long used) {
        putLong(getSharedPreferences(), KEY.month_start_used.toString(), used);
    }

    public static LocalFlowmeter getMonthFlowmeter() {
        String jsonString = getString(getSharedPreferences(), KEY.month_detail.toString(), null);
        // Returns null when nothing is saved or parsing throws; the error goes to
        // SystemUtil.handleException instead of propagating.
        if (jsonString != null) {
            LocalFlowmeter localFlowmeter = new LocalFlowmeter();
            try {
                localFlowmeter.parseJsonString(jsonString);
                return localFlowmeter;
            } catch (Throwable e) {
                SystemUtil.handleException(e);
            }
        }
        return null;
    }

    /**
     * If serialization yields null or throws, the stored value is left as it was.
     */
    public static void setMonthFlowmeter(LocalFlowmeter flowmeter) {
        try {
            String jsonString = flowmeter.toJsonString();
            if (jsonString != null) {
                putString(getSharedPreferences(), KEY.month_detail.toString(), jsonString);
            }
        } catch (Throwable e) {
            SystemUtil.handleException(e);
        }
    }

}
