/*
 * Shows the topics attached to one resource in a pull-to-load list and pages through them by
 * offset, last id and a fixed time point. load() inflates the layout once, reads the resource id
 * from the activity parameter and sends the first request; onLoadMore sends the next one. The
 * asynchronous callbacks post loadFinished or loadFailed to a handler, so list and tip-view
 * changes run on the thread that called load(). When the list is empty a tip view replaces it, and
 * tapping its text either retries the load or, for a logged-in user, posts a comment that
 * commentSucceeded adds as the list header.
 */
package net.valdelio.doyou.android.module.resource;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.TimeUtils;
import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.DynamicService;
import net.valdelio.doyou.android.component.view.BaseResourceDetailView;
import net.valdelio.doyou.android.component.view.PullRefreshListView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.ActivityParameter;
import net.valdelio.doyou.android.data.auto.Dynamic;
import net.valdelio.doyou.android.data.auto.DynamicSummary;
import net.valdelio.doyou.android.data.auto.GetTopicListByResourceParameter;
import net.valdelio.doyou.android.data.auto.Resource;
import net.valdelio.doyou.android.data.auto.ResourceTopicViewParameter;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.resource.assist.ResourceTopicListAdapter;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.service.ActivityTransponder;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.ViewUtils;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

public class ResourceTopicView extends BaseResourceDetailView implements
		PullRefreshListView.PullRefreshListViewListener, View.OnClickListener {
	private PullRefreshListView listView;
	private Handler handler;
	private ResourceTopicListAdapter adapter;
	/**
	 * Sent as the paging offset and advanced by 20 after each successful page while more remain;
	 * lastId goes with it to mark where the next page starts.
	 */
	private Integer requestOffset = 0;
	private Long lastId;
	private Long resourceId;
	/**
	 * Taken once at construction and not reassigned here, so every page is queried against the
	 * same moment.
	 */
	private long timePoint = TimeUtils.getCorrectTimeMillis();
	/**
	 * Set from each successful result; it picks the footer call in updateListView and decides
	 * whether requestOffset advances.
	 */
	private boolean hasMore = true;

	// views showing the tips when the list is empty or loading failed
	private View contentTipsView;
	private TextView contentTipsText;
	private ImageView contentTipsImage;

	// the function type of current tips button
	private int tipsFunction;

	/**
	 * Values for tipsFunction, read in onClick: 1 retries the load, 2 posts a comment on the
	 * resource.
	 */
	private static final int TIPS_FUNCTION_LOAD_DATA = 1;
	private static final int TIPS_FUNCTION_REPLY = 2;

	public ResourceTopicView(Activity activity,
			ActivityParameter activityParameter,
			ActivityTransponder activityTransponder) {
		super(activity, activityParameter, activityTransponder);
	}

	@Override
	public void load() {
		// The guard makes repeated load() calls do nothing. A missing or wrongly typed parameter
		// throws before anything is inflated.
		if (!isInitialized()) {
			if (getActivityParameter() == null
					|| !(getActivityParameter() instanceof ResourceTopicViewParameter)) {
				throw new IllegalArgumentException(
						"activityParameter is null or activityParameter type is not ResourceTopicViewParameter");
			}
			setContentView(R.layout.activity_apptopic);
			// Created here, so loadFailed, loadFinished and commentSucceeded must not run before
			// load(), because each of them posts through this handler.
			handler = new Handler();

			ResourceTopicViewParameter resourceTopicViewParameter = (ResourceTopicViewParameter) getActivityParameter();

			resourceId = resourceTopicViewParameter.resourceId;

			listView = (PullRefreshListView) findViewById(R.id.list_view);
			listView.initLoadingView();
			listView.setPullRefreshListViewListener(this);
			adapter = new ResourceTopicListAdapter(getActivity(), listView);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(adapter);
			setInitialized(true);
			getTopicListByResource();
		}
	}

	/**
	 * Asks for 20 topics after the current offset and lastId, against the fixed timePoint. Without
	 * a resource id it goes straight to the failure path and sends no request.
	 */
	private void getTopicListByResource() {
		if (resourceId != null) {
			GetTopicListByResourceParameter parameter = new GetTopicListByResourceParameter();
			parameter.sessionToken = SharedApplication.getInstance()
					.getSessionToken();
			parameter.requestCount = 20;
			parameter.timePoint = timePoint;
			parameter.timePointType = 1;
			parameter.resourceId = resourceId;
			parameter.requestOffset = requestOffset;
			parameter.lastId = lastId;
			DynamicService.getTopicListByResource(getContext(), parameter,
					new AsyncServiceRequester() {
						@Override
						public void onErrorUnsafe(String message) {
							L.e("getTopicListByResource error", message);
							loadFailed();
						}

						@Override
						public void onResultUnsafe(ResultEx result) {
							if (result.isSuccess()) {
								// hasMore is stored before loadFinished is called because the
								// posted runnable reads it in updateListView and
								// updateListViewData.
								hasMore = result.hasMore();
								List<DynamicSummary> topicList = result
										.getResultArray(DynamicSummary.class);
								loadFinished(topicList);
							} else {
								L.e("getTopicListByResource failed",
										result);
								loadFailed();
							}
						}
					});
		} else {
			loadFailed();
		}
	}

	private void loadFailed() {
		// If nothing has loaded yet, shows the failure tip and arms its text to retry. Otherwise
		// only the footer is reset and the rows already loaded stay visible.
		handler.post(new Runnable() {
			@Override
			public void run() {
				updateListView();
				if (adapter.getCountUnsafe() == 0) {
					showContentTips(R.drawable.tips_failed,
							R.string.tips_failed);
					tipsFunction = TIPS_FUNCTION_LOAD_DATA;
					setContentTipsTextClickListener(ResourceTopicView.this);
				} else {
					hideContentTips();
					ViewUtils.showView(listView);
				}
			}
		});
	}

	/**
	 * Runs through a SafeRunnable on the handler. An empty adapter after the update shows a tip
	 * that invites a reply and hides the list.
	 */
	public void loadFinished(final List<DynamicSummary> topicList) {
		handler.post(new SafeRunnable() {
			@Override
			public void runUnsafe() {
				updateListView();
				updateListViewData(topicList);
				if (adapter.getCountUnsafe() == 0) {
					showContentTips(R.drawable.tips_content,
							R.string.tips_dynamic_detail);
					tipsFunction = TIPS_FUNCTION_REPLY;
					setContentTipsTextClickListener(ResourceTopicView.this);
					ViewUtils.hideView(listView);
				} else {
					hideContentTips();
					ViewUtils.showView(listView);
				}
			}
		});
	}

	/**
	 * Calls pullLoadFinished while hasMore is true and loadFinished once it is false.
	 */
	private void updateListView() {
		if (hasMore) {
			listView.pullLoadFinished();
		} else {
			listView.loadFinished();
		}
	}

	/**
	 * The offset grows by 20 only while hasMore is true; for example, two pages that both report
	 * more leave it at 40. A null or empty list leaves lastId and the adapter contents unchanged.
	 */
	private void updateListViewData(List<DynamicSummary> topicList) {
		if (hasMore) {
			requestOffset += 20;
		}
		if (topicList != null) {
			int topicCount = topicList.size();
			if (topicCount > 0) {
				DynamicSummary dynamic = topicList.get(topicCount - 1);
				lastId = dynamic.id;
				adapter.setContentList(topicList);
			}
		}
	}

	protected void showContentTips(int tipsImageResId, int tipsTextResId) {
		showContentTips(tipsImageResId, getString(tipsTextResId));
	}

	/**
	 * Each tip view is null-checked because initContentTipsView leaves a field null when the
	 * layout lacks that view.
	 */
	protected void showContentTips(int tipsImageResId, String tipsText) {
		initContentTipsView();
		if (contentTipsView != null) {
			contentTipsView.setVisibility(View.VISIBLE);
		}
		if (contentTipsText != null) {
			contentTipsText.setText(tipsText);
		}
		if (contentTipsImage != null) {
			contentTipsImage.setImageResource(tipsImageResId);
		}
	}

	protected void hideContentTips() {
		initContentTipsView();
		if (contentTipsView != null) {
			contentTipsView.setVisibility(View.GONE);
		}
	}

	protected void setContentTipsImageClickListener(View.OnClickListener listener) {
		initContentTipsView();
		if (contentTipsImage != null) {
			contentTipsImage.setOnClickListener(listener);
		}
	}

	protected void setContentTipsTextClickListener(View.OnClickListener listener) {
		initContentTipsView();
		if (contentTipsText != null) {
			contentTipsText.setOnClickListener(listener);
		}
	}

	private void initContentTipsView() {
		// Each field is looked up only while it is still null, so a view that was not found is
		// looked up again on the next call.
		if (contentTipsView == null) {
			contentTipsView = findViewById(R.id.layout_tips);
		}
		if (contentTipsText == null) {
			contentTipsText = (TextView) findViewById(R.id.text_tips);
		}
		if (contentTipsImage == null) {
			contentTipsImage = (ImageView) findViewById(R.id.image_tips);
		}
	}

	@Override
	public void onRefresh() {
		// do nothing now
	}

	@Override
	public void onLoadMore() {
		getTopicListByResource();
	}

	/**
	 * Shows a toast for the comment result. On success it converts the returned Dynamic to a
	 * summary and passes it to commentSucceeded; a success without an object only shows the toast.
	 */
	class CommentResourceRequester extends AsyncServiceRequester {

		@Override
		public void onErrorUnsafe(String message) {
			SharedApplication.makeShortToast(R.string.tip_comment_failed);
		}

		@Override
		public void onResultUnsafe(ResultEx result) {
			if (result.isSuccess()) {
				SharedApplication.makeShortToast(R.string.tip_comment_success);
				Dynamic dynamic = (Dynamic) result
						.getResultObject(Dynamic.class);
				if (dynamic != null) {
					DynamicSummary newDynamic = CommonUtils
							.getDynamicSummary(dynamic);
					commentSucceeded(newDynamic);
				}
			} else {
				SharedApplication.makeShortToast(R.string.tip_comment_failed);
			}
		}
	}

	@Override
	public void commentSucceeded(final DynamicSummary dynamicSummary) {
		// If the list was empty, the tip is hidden and the list shown before the new comment is
		// set as the adapter's header.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adapter.getCountUnsafe() == 0) {
					hideContentTips();
					ViewUtils.showView(listView);
				}
				adapter.setHeaderDynamic(dynamicSummary);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.text_tips) {
			// tipsFunction holds whatever the last loadFailed or loadFinished set, so the same
			// text view either reloads or comments.
			if (tipsFunction == TIPS_FUNCTION_LOAD_DATA) {
				getTopicListByResource();
			} else if (tipsFunction == TIPS_FUNCTION_REPLY) {
				if (SharedApplication.isUserLoggedIn()) {
					// Only the id is filled in; that is all the comment call receives about the
					// resource.
					Resource resource = new Resource();
					resource.id = resourceId;
					getResourceHandler()
							.comment(resource, new CommentResourceRequester());
				} else {
					SharedApplication
							.makeShortToast(R.string.you_are_not_login);
				}
			}
		}
	}
}
