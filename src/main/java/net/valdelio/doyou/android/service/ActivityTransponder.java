/*
 * Declares navigation entry points on top of ActivityTransponderBase. Where the base methods take
 * an ActivityParameter, Intent or ActivityType, these take domain records such as a resource,
 * dynamic, topic or user, plus a Context or Activity to start from. One method builds a resource
 * detail View instead of starting an activity.
 */
package net.valdelio.doyou.android.service;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import net.valdelio.doyou.android.data.auto.ActivityParameter;
import net.valdelio.doyou.android.data.auto.Dynamic;
import net.valdelio.doyou.android.data.auto.DynamicSummary;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.service.base.ActivityTransponderBase;

public interface ActivityTransponder extends ActivityTransponderBase {
    void startShareActivity(Context context, ResourceSummary resource, Integer shareType);

    void startResourceDetailActivity(Context context, ResourceSummary resource, ActivityType from);

    void startResourceDetailActivity(Context context, ResourceSummary resource);

    void startFriendInviteActivity(Context context, Integer to);

    void startDynamicDetailActivity(Activity activity, Dynamic dynamic);

    void startTopicDetailActivity(Context context, DynamicSummary topic);

    void startHomePageActivity(Context context, UserSummary user);

    /**
     * Overload of the UserSummary variant that identifies the user by id alone.
     */
    void startHomePageActivity(Context context, Long userId);

    View createResourceDetailView(Activity activity,
            ActivityParameter parameter,
            ActivityTransponder activityTransponder,
            ActivityType from);
}
