/*
 * Shows the happening dynamic feed in a pull-to-refresh list, fetching pages of 20 through
 * DynamicService. Refresh and load-more share one request parameter object and one
 * getHappeningDynamicList method, and isNewDynamic selects which cursor fields are filled. Each
 * successful response goes to the adapter. The first and last items of the adapter's merged list
 * then become the cursors for the next refresh and load-more. On failure, existing items stay
 * visible; an empty list instead gets a tappable failure tip, and tapping it retries through the
 * refresh path.
 */
package net.valdelio.doyou.android.module.happening;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import net.valdelio.doyou.android.component.activity.SharedSlidingActivity;
import net.valdelio.doyou.android.component.adapter.DynamicAdapter;
import net.valdelio.doyou.android.component.utility.TimeUtils;
import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.DynamicService;
import net.valdelio.doyou.android.component.view.DynamicListView;
import net.valdelio.doyou.android.component.view.PullRefreshListView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.Dynamic;
import net.valdelio.doyou.android.data.auto.GetHappeningDynamicListParameter;
import net.valdelio.doyou.android.data.auto.HappeningActivityParameter;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;

public class HappeningActivity extends SharedSlidingActivity implements PullRefreshListView.PullRefreshListViewListener,
        View.OnClickListener {

    /**
     * True while the current request fetches newer items and false for older ones; loadFinished
     * passes it to the adapter to say which kind of batch arrived.
     */
    private boolean isNewDynamic = true;
    /**
     * Updated only from load-more responses; once it is false, loadFinished hides the list footer.
     */
    private boolean hasMoreOldDynamic = true;
    /**
     * Reused for every request: the fixed fields are set once in initView, and
     * getHappeningDynamicList rewrites the cursor fields before each call.
     */
    private GetHappeningDynamicListParameter parameter;

    private DynamicListView listView;
    private DynamicAdapter adapter;

    // pull refresh
    private long lastPullRefreshTime;
    /**
     * Id of the first item in the adapter, sent as lastId on refresh; it is null until a non-empty
     * load, so the first request carries no id.
     */
    private Long pullRefreshLastId;

    // pull load
    private Long pullLoadLastId;
    /**
     * Time point for load-more, set to the last item's createTime minus one; it stays null until a
     * loaded item has a createTime.
     */
    private Long pullLoadTimePoint;

    @Override
    public void onCreateUnsafe(Bundle savedInstanceState) {
        super.onCreateUnsafe(savedInstanceState);
        setContentView(R.layout.activity_happening);
        initView();
    }

    private void initView() {
        HappeningActivityParameter activityParameter = new HappeningActivityParameter();
        activityParameter.parseIntentParameter(getIntent());
        this.initTopView(activityParameter, R.string.doyou_dynamic);
        this.getTopTab().setHappeningSelected();

        // list view
        listView = (DynamicListView) this.findViewById(R.id.list_view);
        listView.initLoadingView();
        listView.initAdvertisement(this.getChannel());
        listView.setPullRefreshListViewListener(this);
        adapter = new DynamicAdapter(this, listView);
        listView.setAdapter(adapter);

        // parameter
        parameter = new GetHappeningDynamicListParameter();
        parameter.sessionToken = SharedApplication.getInstance().getSessionToken();
        parameter.requestCount = 20;
        parameter.timePointType = 1;
        parameter.channel = this.getChannel();

        showImageRight();

        // The initial load goes through the refresh path while both cursors are still null, so no
        // position is sent.
        getNewHappeningDynamicList();
    }

    private void getNewHappeningDynamicList() {
        isNewDynamic = true;
        getHappeningDynamicList();
    }

    private void getOldHappeningDynamicList() {
        isNewDynamic = false;
    	getHappeningDynamicList();
    }

    private void getHappeningDynamicList() {
        // Refresh clears timePoint and sends the newest known id with list type 1; load-more sends
        // the oldest item's time point and id with list type 2.
        if (isNewDynamic) {
            parameter.timePoint = null;
            parameter.lastId = pullRefreshLastId;
            parameter.dynamicListType = 1;
        } else {
            parameter.timePoint = pullLoadTimePoint;
            parameter.lastId = pullLoadLastId;
            parameter.dynamicListType = 2;
        }
        // Captures the mode for this request, because an overlapping refresh or load-more may
        // change the shared field before this callback runs.
        final boolean requestIsNew = isNewDynamic;

        DynamicService.getHappeningDynamicList(this, parameter, new AsyncServiceRequester() {
            @Override
            public void onErrorUnsafe(String error) {
                loadFailed();
            }

            @Override
            public void onResultUnsafe(ResultEx result) {
                // Restores the mode so loadFinished passes the right flag to the adapter and
                // hasMoreOldDynamic is updated only for load-more replies.
                isNewDynamic = requestIsNew;
                if (result.isSuccess()) {
                    if (!isNewDynamic) {
                        hasMoreOldDynamic = result.hasMore();
                    }
                    List<Dynamic> dynamicList = result.getResultArray(Dynamic.class);
                    loadFinished(dynamicList);
                } else {
                    loadFailed();
                }
            }
        });
    }

    private void loadFailed() {
        listView.stopAll();
        // Items already shown are kept on failure; only an empty adapter swaps the list for the
        // retry tip.
        if (adapter.getCountUnsafe() == 0) {
            showContentTips(R.drawable.tips_failed, R.string.tips_failed);
            setContentTipsTextClickListener(this);
            hideView(listView);
        } else {
            hideContentTips();
            showView(listView);
        }
    }

    /**
     * Always stops the pull indicators and records the finish time; a null or empty batch leaves
     * the adapter and both cursors unchanged.
     */
    private void loadFinished(List<Dynamic> dynamicList) {
        /********************************** pull **********************************/
        listView.stopAll();
        lastPullRefreshTime = TimeUtils.getCorrectTimeMillis();

        /********************************** dynamic **********************************/
        if (dynamicList != null) {
            int dynamicCount = dynamicList.size();
            if (dynamicCount > 0) {
                adapter.setContentList(dynamicList, isNewDynamic);
                List<Dynamic> newDynamicList = adapter.getDynamicList();
                int newDynamicCount = adapter.getCountUnsafe();

                // used for pull refresh
                Dynamic firstDynamic = newDynamicList.get(0);
                // Cursors are read from the adapter's merged list, not from the batch, so they
                // cover everything shown: the first item for refresh and the last for load-more.
                pullRefreshLastId = firstDynamic.id;

                // used for pull load
                Dynamic lastDynamic = newDynamicList.get(newDynamicCount - 1);
                pullLoadLastId = lastDynamic.id;
                if (lastDynamic.createTime != null) {
                    // Example: a last createTime of 1000 gives timePoint 999 for the next
                    // load-more; a null createTime keeps the previous time point.
                    pullLoadTimePoint = lastDynamic.createTime - 1;
                }
            }
        }

        /********************************** more **********************************/
        if (!hasMoreOldDynamic) {
            hideView(listView.getFooter());
        }
    }

    private String getRefreshTimeDescription() {
        // Builds the "latest update" label from the time of the previous successful load; before
        // any load, lastPullRefreshTime is still 0.
        String value = TimeUtils.getTimeDescription(getApplicationContext(), lastPullRefreshTime);
        value = new StringBuilder(getString(R.string.latest_update_at)).append(value).toString();
        return value;
    }

    @Override
    public void onRefresh() {
        // The label shows when the last load finished and is set before the new request starts.
        listView.setRefreshTime(getRefreshTimeDescription());
        getNewHappeningDynamicList();
    }

    @Override
    public void onLoadMore() {
        getOldHappeningDynamicList();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.text_tips) // no visible happening dynamic
        {
            // Retries only when nothing is shown, the one state in which loadFailed makes the tips
            // text tappable.
            if (adapter.getCountUnsafe() == 0) {
                showView(listView);
                hideContentTips();
                listView.initPullLoadingView();
                getNewHappeningDynamicList();
            }
        }
    }
}
