/*
 * Shows recommended resources for the current channel as a paged list, with the top tab set to
 * recommendation. initView reads the activity parameters from the intent, sets up the list and
 * adapter, and issues the first request. onLoadMore issues each later request with the lastId and
 * requestOffset kept in fields. The service callbacks update the list and the content tips
 * directly, through loadFinished or loadFailed.
 */
package net.valdelio.doyou.android.module.recommendation;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import net.valdelio.doyou.android.component.activity.SharedSlidingActivity;
import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.ResourceService;
import net.valdelio.doyou.android.component.view.PullRefreshListView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.GetRecommendedResourceListParameter;
import net.valdelio.doyou.android.data.auto.RecommendedResource;
import net.valdelio.doyou.android.data.auto.RecommendedResourceActivityParameter;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.recommendation.assist.RecommendedResourceAdapter;
import net.valdelio.doyou.android.resource.R;

public class RecommendedResourceActivity extends SharedSlidingActivity
		implements PullRefreshListView.PullRefreshListViewListener, View.OnClickListener {

	private PullRefreshListView listView;
	private RecommendedResourceAdapter adapter;
	/**
	 * Resource id of the last item in the latest non-empty page; null until then, and left
	 * unchanged when that item has no resource.
	 */
	private Long lastId;
	/**
	 * Raised by 20 on every successful result while hasMore is true, even when that page came back
	 * null or empty.
	 */
	private Integer requestOffset = 0;
	private boolean hasMore = true;

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		setContentView(R.layout.activity_recommended_resource);
		initView();
	}

	private void initView() {
		RecommendedResourceActivityParameter param = new RecommendedResourceActivityParameter();
		param.parseIntentParameter(getIntent());
		initTopView(param, R.string.tab_recommendation);

		getTopTab().setRecommendationSelected();

		listView = (PullRefreshListView) findViewById(R.id.list_view);
		listView.initLoadingView();
		listView.setPullRefreshListViewListener(this);
		adapter = new RecommendedResourceAdapter(this, listView, getChannel());
		listView.setAdapter(adapter);
		showImageRight();
		getRecommendedResourceList();
	}

	/**
	 * get the list of recommended resources.
	 */
	private void getRecommendedResourceList() {
		GetRecommendedResourceListParameter params = new GetRecommendedResourceListParameter();
		params.channel = getChannel();
		params.lastId = lastId;
		params.requestCount = 20;
		params.requestOffset = requestOffset;
		params.sessionToken = SharedApplication.getInstance().getSessionToken();

		ResourceService.getRecommendedResourceList(this, params,
				new AsyncServiceRequester() {

					@Override
					public void onErrorUnsafe(String errorInfo) {
						loadFailed();
					}

					@Override
					public void onResultUnsafe(ResultEx resultEx) {
						if (resultEx.isSuccess()) {
							// Stored before loadFinished so that updateListView and the offset
							// step both see this page's value.
							hasMore = resultEx.hasMore();
							List<RecommendedResource> resourceList = resultEx
									.getResultArray(RecommendedResource.class);
							loadFinished(resourceList);
						} else {
							loadFailed();
						}
					}
				});

	}

	/**
	 * Leaves the cursor alone; with no items it shows clickable failure tips for a retry,
	 * otherwise the rows already loaded stay visible.
	 */
	private void loadFailed() {
		updateListView();
		if (adapter.getCountUnsafe() == 0) {
			showContentTips(R.drawable.tips_failed, R.string.tips_failed);
			setContentTipsTextClickListener(this);
			hideView(listView);
		} else {
			hideContentTips();
			showView(listView);
		}
	}

	private void loadFinished(List<RecommendedResource> list) {
		updateListView();
		updateListViewData(list);
		if (adapter.getCountUnsafe() == 0) {
			// An empty first result shows the no-recommendation tips; unlike loadFailed, no click
			// listener is set here.
			showContentTips(R.drawable.tips_pity,
					R.string.tips_no_recommended_resource);
			hideView(listView);
		} else {
			hideContentTips();
			showView(listView);
		}
	}

	private void updateListView() {
		if (hasMore) {
			listView.pullLoadFinished();
		} else {
			listView.loadFinished();
		}
	}

	private void updateListViewData(List<RecommendedResource> list) {
		// The offset moves before the null check, so an empty successful page with hasMore true
		// still advances it, e.g. from 20 to 40.
		if (hasMore) {
			requestOffset += 20;
		}

		if (list == null) {
			return;
		}

		int size = list.size();
		if (size <= 0) {
			return;
		}

		RecommendedResource recommendedResource = list.get(size - 1);
		if (recommendedResource.resource != null) {
			lastId = recommendedResource.resource.id;
		}

		adapter.setContentList(list);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		getRecommendedResourceList();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// A retry only applies while the list is empty; it restores the list's loading view and
		// resends with the current cursor.
		if (viewId == R.id.text_tips && adapter.getCountUnsafe() == 0) {
			listView.initPullLoadingView();
			hideContentTips();
			showView(listView);
			getRecommendedResourceList();
		}
	}

	@Override
	protected void onDestroyUnsafe() {
		super.onDestroyUnsafe();
	}

	/**
	 * Refreshes the list view when the activity resumes and already has items.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws rows that are already loaded, so item changes made while the activity was in the
		// background are shown.
		if (adapter != null && adapter.getCountUnsafe() > 0) {
			adapter.notifyDataSetChanged();
		}
	}

}
