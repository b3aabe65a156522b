/*
 * Resolves an ActivityType to a component class through getActivityClass, then starts that class
 * as an activity, as an activity for result, or as a service, filling either the caller's Intent
 * or a new one. Every start method first asks getActivityClass for the class, and a null answer
 * becomes an IllegalArgumentException naming the type. In this class getActivityClass always
 * throws, so each start path ends in that exception unless a subclass overrides it to return a
 * class. Overloads taking an ActivityParameter let it write its values into the intent before the
 * start.
 */
package net.valdelio.doyou.android.framework.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import net.valdelio.doyou.android.data.auto.ActivityParameter;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.service.base.ActivityTransponderBase;

public class ActivityTransponderImplBase implements ActivityTransponderBase {


    /**
     * Reuses the caller's intent, so extras and flags already set on it are kept; setClass
     * replaces any component the intent held.
     */
    @Override
    public void startActivity(Context context, Intent intent, ActivityType intentActivityType) {
        Class<?> cls = getActivityClass(intentActivityType);
        if (cls == null) {
            throw new IllegalArgumentException("Activity type not founded width name ".concat(intentActivityType.toString()));
        } else {
            intent.setClass(context, cls);
            context.startActivity(intent);
        }
    }


    @Override
    public void startActivityForResult(Activity activity, Intent intent, int requestCode, ActivityType intentActivityType) {
        Class<?> cls = getActivityClass(intentActivityType);
        if (cls == null) {
            throw new IllegalArgumentException("Activity type not founded width name ".concat(intentActivityType.toString()));
        } else {
            intent.setClass(activity, cls);
            activity.startActivityForResult(intent, requestCode);
        }
    }


    /**
     * Builds a fresh explicit intent, so the started activity receives no extras.
     */
    @Override
    public void startActivity(Context context, ActivityType intentActivityType) {
        Class<?> cls = getActivityClass(intentActivityType);
        if (cls == null) {
            throw new IllegalArgumentException("Activity type not founded width name ".concat(intentActivityType.toString()));
        } else {
            Intent intent = new Intent(context, cls);
            context.startActivity(intent);
        }
    }


    @Override
    public void startActivityForResult(Activity activity, int requestCode, ActivityType intentActivityType) {
        Class<?> cls = getActivityClass(intentActivityType);
        if (cls == null) {
            throw new IllegalArgumentException("Activity type not founded width name ".concat(intentActivityType.toString()));
        } else {
            Intent intent = new Intent();
            intent.setClass(activity, cls);
            activity.startActivityForResult(intent, requestCode);
        }
    }


    /**
     * Uses the same lookup as the activity methods, but the resolved class goes to
     * Context.startService, so the type must map to a service class rather than an activity.
     */
    @Override
    public void startService(Context context, Intent intent, ActivityType intentActivityType) {
        Class<?> cls = getActivityClass(intentActivityType);
        if (cls == null) {
            throw new IllegalArgumentException("Activity type not founded width name ".concat(intentActivityType.toString()));
        } else {
            intent.setClass(context, cls);
            context.startService(intent);
        }
    }


    @Override
    public void startService(Context context, ActivityType intentActivityType) {
        Class<?> cls = getActivityClass(intentActivityType);
        if (cls == null) {
            throw new IllegalArgumentException("Activity type not founded width name ".concat(intentActivityType.toString()));
        } else {
            Intent intent = new Intent();
            intent.setClass(context, cls);
            context.startService(intent);
        }
    }


    /**
     * Always throws, whatever the type, so a lookup here never returns; a subclass override
     * decides which types map to classes, and the callers above report a null return as an unknown
     * type.
     */
    @Override
    public Class<?> getActivityClass(ActivityType intentActivityType) {
        throw new IllegalArgumentException("Parameter intentActivityType not defined. Please define your activity in net.valdelio.doyou.android.service.ActivityTransponder.");
    }


    /**
     * Writes the parameter into a new intent first, then delegates to the intent overload, which
     * looks up the class and starts it; the lookup therefore happens after the parameters are
     * written.
     */
    @Override
    public void startActivity(Context context, ActivityParameter activityParameter, ActivityType intentActivityType) {
        Intent intent = new Intent();
        activityParameter.setIntentParameter(intent);
        startActivity(context, intent, intentActivityType);
    }


    /**
     * Unlike the startActivity counterpart, looks up and sets the class before the parameter
     * writes its values, so an unknown type fails before the parameter is touched.
     */
    @Override
    public void startActivityForResult(Activity activity, int requestCode, ActivityParameter activityParameter, ActivityType intentActivityType) {
        Class<?> cls = getActivityClass(intentActivityType);
        if (cls == null) {
            throw new IllegalArgumentException("Activity type not founded width name ".concat(intentActivityType.toString()));
        } else {
            Intent intent = new Intent();
            intent.setClass(activity, cls);
            activityParameter.setIntentParameter(intent);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
