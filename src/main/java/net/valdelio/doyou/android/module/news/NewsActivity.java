/*
 * Shows the signed-in user's dynamics as a paged list, fetched 20 at a time from DynamicService.
 * prepareRequest builds the request parameter from the application's session token and local user.
 * getMyDynamicList then copies the paging cursor kept in fields into it and sends it, and
 * onLoadMore repeats that call for later pages. Results go through loadFinished and failures
 * through loadFailed, and both post their list and tips updates to the activity handler.
 */
package net.valdelio.doyou.android.module.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import net.valdelio.doyou.android.component.activity.SharedDetailActivity;
import net.valdelio.doyou.android.component.adapter.DynamicAdapter;
import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.DynamicService;
import net.valdelio.doyou.android.component.view.DynamicListView;
import net.valdelio.doyou.android.component.view.PullRefreshListView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.Dynamic;
import net.valdelio.doyou.android.data.auto.GetDynamicListByUserParameter;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

public class NewsActivity extends SharedDetailActivity implements
		PullRefreshListView.PullRefreshListViewListener, View.OnClickListener {

	private DynamicListView listView;
	private DynamicAdapter adapter;

	/**
	 * Paging cursor taken from the last item of the latest non-empty page; both stay null until
	 * one arrives, so the first request sends null for them.
	 */
	private Long timePoint;
	private Long lastId;
	private GetDynamicListByUserParameter parameter;
	/**
	 * Raised by 20, the requestCount, after each non-empty page while hasMore is true: 0 for the
	 * first request, 20 for the second, 40 for the third.
	 */
	private Integer requestOffset = 0;
	/**
	 * Starts true so the first fetch goes out; once a result reports no more, getMyDynamicList
	 * fails locally without calling the service.
	 */
	private boolean hasMore = true;

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		setContentView(R.layout.activity_news);
		initTopBanner(R.string.my_dynamic);
		hideImageMiddle();
		hideImageRight();
		init();
	}

	private void init() {
		initView();
		initData();
	}

	private void initView() {
		listView = (DynamicListView) findViewById(R.id.list_view);

		listView.initLoadingView();
		listView.setPullRefreshListViewListener(this);
		listView.initAdvertisement(null);
	}

	private void initData() {
		adapter = new DynamicAdapter(this, listView);
		listView.setAdapter(adapter);
		prepareRequest();
	}

	/**
	 * prepare the parameters of the service to get data.
	 */
	private void prepareRequest() {
		SharedApplication app = SharedApplication.getInstance();
		String sessionToken = app.getSessionToken();
		LocalUser currentUser = app.getLocalUser();
		// Without a session token and a user id no request can be built, so parameter is left
		// unset and only the failure tips are shown.
		if (sessionToken == null || currentUser == null
				|| currentUser.id == null) {
			L.e("current user was not found.");
			loadFailed();
			return;
		}

		parameter = new GetDynamicListByUserParameter();
		parameter.sessionToken = sessionToken;
		parameter.requestCount = 20;
		parameter.userId = currentUser.id;
		parameter.timePointType = 1;

		getMyDynamicList();
	}

	/**
	 * get the list of my dynamics about resource and user which has been
	 * concerned.
	 * 
	 */
	private void getMyDynamicList() {
		if (!hasMore) {
			loadFailed();
			return;
		}

		// The cursor is copied in on every call, so both onLoadMore and a retry from the tips
		// continue after the last page loaded instead of starting over.
		parameter.timePoint = timePoint;
		parameter.lastId = lastId;
		parameter.requestOffset = requestOffset;

		DynamicService.getDynamicListByUser(this, parameter,
				new AsyncServiceRequester() {

					@Override
					public void onErrorUnsafe(String error) {
						loadFailed();
					}

					@Override
					public void onResultUnsafe(ResultEx result) {
						if (result.isSuccess()) {
							List<Dynamic> list = result
									.getResultArray(Dynamic.class);
							hasMore = result.hasMore();
							loadFinished(list);
						} else {
							loadFailed();
						}
					}
				});
	}

	private void loadFailed() {
		// Also posts an empty loadFinished, which runs before the runnable below on the same
		// handler.
		loadFinished(null);

		getHandler().post(new SafeRunnable() {
			@Override
			public void runUnsafe() {
				updateListView();

				// By this point loadFinished(null) has already shown the no-news tips for an empty
				// list; with no items these failure tips and the retry listener replace them, and
				// with items the list is simply kept visible.
				if (adapter.getCountUnsafe() == 0) {
					showContentTips(R.drawable.tips_failed,
							R.string.tips_failed);
					setContentTipsTextClickListener(NewsActivity.this);
					hideView(listView);
				} else {
					hideContentTips();
					showView(listView);
				}
			}
		});
	}

	private void loadFinished(final List<Dynamic> list) {
		getHandler().post(new SafeRunnable() {
			@Override
			public void runUnsafe() {
				updateListView();
				updateListViewData(list);
				// Cleared so the no-news tips are not clickable; loadFailed sets the listener
				// again afterwards when a retry is wanted.
				setContentTipsTextClickListener(null);
				if (adapter.getCountUnsafe() == 0) {
					String tips = StrUtils.resourceAppend(NewsActivity.this,
							R.string.you, R.string.tips_news);
					showContentTips(R.drawable.tips_content, tips);
					hideView(listView);
				} else {
					hideContentTips();
					showView(listView);
				}
			}
		});
	}

	private void updateListView() {
		if (hasMore) {
			listView.pullLoadFinished();
		} else {
			listView.loadFinished();
		}
	}

	private void updateListViewData(List<Dynamic> list) {
		// A null or empty page leaves the cursor and the adapter untouched.
		if (list==null) {
			return;
		}
		int size = list.size();
		if (size <= 0) {
			return;
		}

		if (hasMore) {
			requestOffset += 20;
		}
		Dynamic dynamic = list.get(size - 1);
		lastId = dynamic.id;
		timePoint = dynamic.createTime;
		adapter.setContentList(list, false);
	}

	/**
	 * Pull-to-refresh does nothing; only onLoadMore fetches data.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		getMyDynamicList();
	}

	@Override
	public void onDestroy() {
		super.onDestroyUnsafe();
	}

	/**
	 * This method will be called when the new activity which started by current
	 * activity finished and return to previous activity.</br> Subclass must
	 * call super.onActivityResult().
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The tips text only has this listener after loadFailed sets it.
		if (viewId == R.id.text_tips) {
			prepareRequest();
		}
	}

}
