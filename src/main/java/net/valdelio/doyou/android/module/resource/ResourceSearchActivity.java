/*
 * Searches resources by keyword and shows the results in a pull-to-load list, 20 per request. A
 * search starts from the search text, the retry tip, or a resource name passed in the Intent. Each
 * request goes through searchResource, and its callback ends in searchFinished or searchFailed,
 * which switch between the loading view, the list and a tips view. Paging state (requestOffset,
 * lastId, hasMore) is reset on each fresh search and advanced after each page. searchLocked stops
 * a second request from starting until the current one answers.
 */
package net.valdelio.doyou.android.module.resource;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.List;

import net.valdelio.doyou.android.component.activity.SharedDetailActivity;
import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.ResourceService;
import net.valdelio.doyou.android.component.view.PullRefreshListView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.ResourceSearchActivityParameter;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.data.auto.SearchFilter;
import net.valdelio.doyou.android.data.auto.SearchResourceParameter;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.resource.assist.SearchResultAppAdapter;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.ViewUtils;

/**
 * This is the SEARCH RESOURCE activity
 */
public class ResourceSearchActivity extends SharedDetailActivity implements
		View.OnClickListener, PullRefreshListView.PullRefreshListViewListener {

	private PullRefreshListView listView;
	private EditText searchEdit;
	private View clearView;
	private View loadingView;
	private SearchResultAppAdapter adapter;
	/**
	 * Keyword of the current search, which load-more reuses even if the field has been edited
	 * since.
	 */
	private String searchWords;

	private static final int TIPS_FUNCTION_RETRY = 1;
	private static final int TIPS_FUNCTION_EMPTY_RESULT = 2;
	private boolean searchLocked = false;
	/**
	 * Decides what tapping the tips text does: only TIPS_FUNCTION_RETRY starts a new search.
	 */
	private int tipsFunction;

	/**
	 * Paging cursor: starts at 0 and grows by 20 after each successful page while hasMore is true,
	 * and resetValues puts it back to 0 along with lastId and hasMore.
	 */
	private Integer requestOffset = 0;
	private boolean hasMore = true;
	private Long lastId;

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		setContentView(R.layout.activity_resource_search);
		initTopBanner(R.string.search_resource);
		hideImageMiddle();
		hideImageRight();

		initView();
	}

	private void initView() {
		listView = (PullRefreshListView) findViewById(R.id.list_view);
		listView.setBottomShadowEnable(true);
		listView.setPullRefreshListViewListener(this);

		hideView(listView);
		loadingView = findViewById(R.id.loading_data_layout);
		hideView(loadingView);

		clearView = findViewById(R.id.image_clear);
		hideView(clearView);

		searchEdit = (EditText) findViewById(R.id.edit_search);
		searchEdit.setHint(R.string.search_resource_hint);
		// Only afterTextChanged is used, to show the clear icon while the field has any text.
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					showView(clearView);
				} else {
					hideView(clearView);
				}
			}
		});

		ViewUtils.bindClickListenerOnViews(this, this, R.id.text_search,
				R.id.image_clear);

		adapter = new SearchResultAppAdapter(this, listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);

		ResourceSearchActivityParameter parameter = new ResourceSearchActivityParameter();
		parameter.parseIntentParameter(getIntent());
		// A name from the Intent is searched at once through searchResource, bypassing
		// startSearchApp, so searchWords is not set and the loading view is not shown.
		if (StrUtils.notEmpty(parameter.resourceName)) {
			SearchFilter searchFilter = new SearchFilter();
			searchFilter.type = 8;
			searchFilter.filterKey = parameter.resourceName.trim();
			SearchFilter[] searchFilters = { searchFilter };
			searchResource(searchFilters, true);
		}
	}

	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.text_search) {
			startSearchApp(true);
		} else if (vid == R.id.image_clear) {
			searchEdit.getText().clear();
			hideView(clearView);
		} else if (vid == R.id.text_tips) {
			if (tipsFunction == TIPS_FUNCTION_RETRY) {
				startSearchApp(true);
			}
		}
	}

	private void startSearchApp(boolean isRefresh) {
		if (this.searchLocked) {
			SharedApplication.makeShortToast(R.string.tip_searching);
		} else {
			// A fresh search reads the field, clears the adapter and shows the loading view, while
			// a load-more keeps the list and the stored keyword.
			if (isRefresh) {
				String search = searchEdit.getText().toString();
				if (StrUtils.isEmpty(search)) {
					SharedApplication.makeShortToast(R.string.search_notification);
					return;
				}
				searchWords = search;

				hideContentTips();
				hideView(listView);
				adapter.clear();
				showView(loadingView);
			} else {
				// Load-more falls back to the field text only when no keyword is stored yet.
				if (StrUtils.isEmpty(searchWords)) {
					String search = searchEdit.getText().toString();
					if (StrUtils.isEmpty(search)) {
						SharedApplication.makeShortToast(R.string.search_notification);
						return;
					}
					searchWords = search;

					hideView(loadingView);
					showView(listView);
					hideContentTips();
				}
			}

			SearchFilter searchFilter = new SearchFilter();
			searchFilter.type = 8;
			searchFilter.filterKey = searchWords.trim();
			SearchFilter[] searchFilters = { searchFilter };
			searchResource(searchFilters, isRefresh);
		}
	}

	private void searchResource(SearchFilter[] searchFilters, boolean isRefresh) {
		if (isRefresh) {
			// Only a fresh search resets the paging state, so load-more continues from
			// requestOffset and lastId.
			resetValues();
		}

		// Set before the request and cleared first in both callbacks, so an error or a failed
		// result never leaves searching blocked.
		searchLocked = true;

		searchEdit.clearFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// nothing may hold focus once the search field has cleared it
		View focusView = getCurrentFocus();
		if (focusView != null) {
			inputMethodManager.hideSoftInputFromWindow(focusView
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		SearchResourceParameter searchResourceParameter = new SearchResourceParameter();
		searchResourceParameter.sessionToken = SharedApplication.getInstance()
				.getSessionToken();
		searchResourceParameter.filters = searchFilters;
		searchResourceParameter.lastId = lastId;
		searchResourceParameter.requestCount = 20;
		searchResourceParameter.requestOffset = requestOffset;
		ResourceService.searchResource(this, searchResourceParameter,
				new AsyncServiceRequester() {

					@Override
					public void onErrorUnsafe(String errorMsg) {
						// For example, search "maps" returns 20 items with more available, so the
						// offset becomes 20. Editing the field to "music" and pulling up still
						// loads "maps" from offset 20.
						searchLocked = false;
						searchFailed();
					}

					@Override
					public void onResultUnsafe(ResultEx result) {
						searchLocked = false;
						if (result.isSuccess()) {
							hasMore = result.hasMore();
							List<ResourceSummary> userList = result
									.getResultArray(ResourceSummary.class);
							searchFinished(userList, isRefresh);
						} else {
							searchFailed();
						}
					}
				});
	}

	private void resetValues() {
		requestOffset = 0;
		lastId = null;
		hasMore = true;
	}

	private void searchFailed() {
		// The list footer is finished before the views are switched, so the pull state ends even
		// when the request failed.
		updateListView();

		SharedApplication.makeShortToast(R.string.tip_operate_failed);
		hideView(loadingView);
		// With nothing loaded, a retry tip replaces the list, and its text taps come back to
		// onClick. Otherwise the earlier results stay visible.
		if (adapter.getCountUnsafe() == 0) {
			showContentTips(R.drawable.tips_pity,
					R.string.tip_search_failed);
			tipsFunction = TIPS_FUNCTION_RETRY;
			setContentTipsTextClickListener(this);
			hideView(listView);
		} else {
			showView(listView);
			hideContentTips();
		}
	}

	private void updateListView() {
		// hasMore chooses between pullLoadFinished and loadFinished.
		if (this.hasMore) {
			listView.pullLoadFinished();
		} else {
			listView.loadFinished();
		}
	}

	private void searchFinished(List<ResourceSummary> userList, boolean isRefresh) {
		updateListView();
		updateListViewData(userList, isRefresh);

		// When the server reports no more, the offset stays where it is.
		if (this.hasMore) {
			requestOffset += 20;
		}
		hideView(loadingView);
		if (adapter.getCountUnsafe() == 0) {
			showContentTips(R.drawable.tips_pity,
					R.string.tip_search_no_resource_result);
			// An empty-result tip sets a function that onClick ignores, so tapping it does
			// nothing.
			tipsFunction = TIPS_FUNCTION_EMPTY_RESULT;
			hideView(listView);
		} else {
			showView(listView);
			listView.showBottomShadow();
			hideContentTips();
		}
	}

	private void updateListViewData(List<ResourceSummary> resourceList,
			boolean isRefresh) {
		// A null or empty page leaves lastId and the adapter as they were, and lastId becomes the
		// id of the page's last item.
		if (resourceList != null) {
			int resourceCount = resourceList.size();
			if (resourceCount > 0) {
				ResourceSummary user = resourceList.get(resourceCount - 1);
				lastId = user.id;
				adapter.setContentList(resourceList, isRefresh);
			}
		}
	}

	public void onRefresh() {
	}

	/**
	 * Pulling up continues the current search and does not start a fresh one.
	 */
	public void onLoadMore() {
		this.startSearchApp(false);
	}
}
