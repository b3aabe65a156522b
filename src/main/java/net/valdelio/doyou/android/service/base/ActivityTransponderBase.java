/*
 * Generic launcher contract keyed by ActivityType. Each start method names its target by that
 * value and may carry an ActivityParameter or a prepared Intent. The forResult variants need an
 * Activity and a request code, and separate variants start services. getActivityClass maps an
 * ActivityType to the class to launch.
 */
package net.valdelio.doyou.android.service.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import net.valdelio.doyou.android.data.auto.ActivityParameter;
import net.valdelio.doyou.android.dictionary.ActivityType;

public interface ActivityTransponderBase {
    void startActivityForResult(Activity fromActivity, int requestCode, ActivityParameter parameter, ActivityType to);

    void startActivity(Context fromActivity, ActivityParameter parameter, ActivityType to);

    void startActivity(Context fromActivity, Intent intent, ActivityType to);

    void startActivity(Context fromActivity, ActivityType to);

    void startService(Context fromActivity, ActivityType to);

    void startService(Context fromActivity, Intent intent, ActivityType to);

    void startActivityForResult(Activity fromActivity, Intent intent, int requestCode, ActivityType to);

    void startActivityForResult(Activity fromActivity, int requestCode, ActivityType to);

    Class<?> getActivityClass(ActivityType activityType);
}
