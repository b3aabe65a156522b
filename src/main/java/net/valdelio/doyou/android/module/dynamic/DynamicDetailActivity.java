/*
 * Shows one dynamic, or a topic, as a fixed list header with a paged list of replies beneath it,
 * and lets the user post a comment. onCreateUnsafe reads the dynamic and showType from the intent,
 * builds the matching header, attaches DynamicDetailAdapter and requests the first page of
 * replies. Reply pages and newly posted comments both reach the list through loadFinished, which
 * runs on the handler and updates the paging state (requestOffset, lastId, hasMore) and the empty
 * or failure tips. tipsFunction records what a tap on the tips text should do, and onClick
 * dispatches every tap by view id. When the screen is opened from a notification, the message is
 * marked read and back may lead to the loading menu instead.
 */
package net.valdelio.doyou.android.module.dynamic;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.component.activity.SharedDetailActivity;
import net.valdelio.doyou.android.component.adapter.DynamicAdapter;
import net.valdelio.doyou.android.component.adapter.DynamicViewHolder;
import net.valdelio.doyou.android.component.dialog.CommentPopupWindow;
import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.LazyImageLoader;
import net.valdelio.doyou.android.component.utility.OpenHelper;
import net.valdelio.doyou.android.component.utility.TimeUtils;
import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.DynamicService;
import net.valdelio.doyou.android.component.utility.service.SimpleCommentResourceRequester;
import net.valdelio.doyou.android.component.utility.service.SimpleHandleFavoriteRequester;
import net.valdelio.doyou.android.component.view.OperateCell;
import net.valdelio.doyou.android.component.view.OperateView;
import net.valdelio.doyou.android.component.view.PullRefreshListView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.CommentDynamicParameter;
import net.valdelio.doyou.android.data.auto.Dynamic;
import net.valdelio.doyou.android.data.auto.DynamicDetailActivityParameter;
import net.valdelio.doyou.android.data.auto.DynamicSummary;
import net.valdelio.doyou.android.data.auto.GetDynamicDetailParameter;
import net.valdelio.doyou.android.data.auto.GetReplyListByTopicParameter;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.dynamic.assist.DynamicDetailAdapter;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

public class DynamicDetailActivity extends SharedDetailActivity
		implements PullRefreshListView.PullRefreshListViewListener, View.OnClickListener {
	/**
	 * Values for tipsFunction: RELOAD re-requests replies after a failed load, and REPLY opens the
	 * comment dialog when there are no replies.
	 */
	private static final int TIPS_FUNCTION_RELOAD = 1;
	private static final int TIPS_FUNCTION_REPLY = 2;

	private PullRefreshListView listView;
	private View headerView;
	private View loadingView;
	private TextView commentCountText;

	/**
	 * Only created when showType is 1; it renders the dynamic header and builds its resource menu.
	 */
	private DynamicAdapter dynamicAdapter;
	private DynamicDetailAdapter adapter;
	private DynamicViewHolder viewHolder;
	/**
	 * Menu toggled by handleMenuView; it is assigned only for dynamic headers of view type 2 or 3.
	 */
	private OperateView menuView;
	private int tipsFunction;

	/**
	 * Paging cursor sent with every reply request; lastId stays null until the first non-empty
	 * page arrives.
	 */
	private Integer requestOffset = 0;
	private Long lastId;
	private boolean hasMore = true;
	private Dynamic parameterDynamic;
	private Integer showType;
	private boolean fromNotification = false;
	private View.OnClickListener resourceMenuClickListener;
	/**
	 * Created on the first showCommentDialog and reused afterwards; onClick reads the typed
	 * comment from it.
	 */
	private CommentPopupWindow popupWindow;

	/**
	 * The intent parameters must be parsed before initView and initData, because both headers and
	 * the reply request read parameterDynamic and showType.
	 */
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);

		setContentView(R.layout.activity_dynamic_detail);

		DynamicDetailActivityParameter parameter = new DynamicDetailActivityParameter();
		parameter.parseIntentParameter(getIntent());
		parameterDynamic = parameter.dynamic;
		showType = parameter.showType;

		if (parameterDynamic == null || showType == null) {
			// Nothing to show without the intent parameters
			return;
		}
		
		// Passed through NumberUtils.valueOf here and again in assignUpdateDynamic;
		// commentSucceeded later adds one to this value.
		parameterDynamic.commentCount = NumberUtils.valueOf(parameterDynamic.commentCount);

		// A type 17 dynamic that arrives without its related dynamic is fetched in full; the
		// result is written into parameterDynamic and the header is redrawn.
		if(parameterDynamic.type != null && parameterDynamic.type == 17 && parameterDynamic.relatedDynamic == null){
			getDynamicDetail();
		}
		
		initView();
		initData();

		// viewType 1 marks an opening from a notification, which also changes how onBackPressed
		// behaves.
		if (parameter.viewType != null && parameter.viewType == 1) {
			fromNotification = true;
			this.bindNotificationViewBackListener();
			// set read state and broadcast it
			OpenHelper.setMessageRead(parameter.messageId);
			// The broadcast carries only the action, with no extras.
			sendBroadcast(new Intent("message_read"));
		}

	}

	/**
	 * Pull-to-refresh and pull-to-load both start disabled; this activity is still registered as
	 * the list's listener.
	 */
	private void initView() {
		listView = (PullRefreshListView) findViewById(R.id.list_view);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshListViewListener(this);
		listView.setVerticalScrollBarEnabled(false);

		loadingView = findViewById(R.id.loading_data_layout);

		// A showType of 1 builds the dynamic header from DynamicAdapter; any other value builds
		// the topic header.
		if (showType == 1) {
			initDynamicHeaderView();
		} else {
			initTopicHeaderView();
		}

		this.hideImageMiddle();
		// The right banner image becomes the comment button, and onClick handles its taps.
		setRightImageDrawable(R.drawable.topmenu_comment);
		this.getImageRight().setOnClickListener(this);
	}

	/**
	 * Renders parameterDynamic as row 0 of a one-item DynamicAdapter list, keeps that row view and
	 * its holder, and adds the view as a header that cannot be selected.
	 */
	private void initDynamicHeaderView() {
		initTopBanner(R.string.dynamic_detail);
		dynamicAdapter = new DynamicAdapter(this, listView);

		List<Dynamic> parameterDynamicList = new ArrayList<Dynamic>(1);
		parameterDynamicList.add(parameterDynamic);

		dynamicAdapter.setContentList(parameterDynamicList, false);
		headerView = dynamicAdapter.getViewUnsafe(0, null, null);
		viewHolder = (DynamicViewHolder) headerView.getTag();
		if (viewHolder != null) {
			showDynamicViewHolder();
		}

		listView.setOnItemClickListener(null);
		listView.addHeaderView(headerView, null, false);
	}

	private void showDynamicViewHolder() {
		final Drawable d = getResources().getDrawable(
				R.drawable.icon_comment_count);
		// setCompoundDrawables draws the drawable at its own bounds, so the bounds are set to the
		// intrinsic size first.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		viewHolder.replyText.setCompoundDrawables(d, null, null, null);
		// The reply text becomes a plain comment-count label, with no background or click
		// handling; commentSucceeded later updates it through commentCountText.
		viewHolder.replyText.setBackgroundDrawable(null);
		viewHolder.replyText.setOnClickListener(null);
		viewHolder.replyText.setClickable(false);
		commentCountText = viewHolder.replyText;

		int type = dynamicAdapter
				.getDynamicViewType(parameterDynamic, viewHolder);
		// Type 2 takes the resource directly from the dynamic, and type 3 takes it from the
		// related dynamic. The arrow image carries the resource as its tag, which onClick reads to
		// toggle the menu.
		if (type == 2) {
			ImageView arrowMenuImage = viewHolder.resourceViewHolder.arrowMenuImage;
			menuView = viewHolder.menuView;
			ResourceSummary resource = parameterDynamic.relatedResource;
			if (resource != null && resource.id != null) {
				arrowMenuImage.setTag(resource);
				arrowMenuImage.setOnClickListener(this);
				menuView.setResource(resource);
				List<OperateCell> menuList = dynamicAdapter.getMenuData(
						menuView, resource, this.getResourceMenuClickListener());
				menuView.setOpData(menuList);
			}
		} else if (type == 3) {
			ImageView arrowMenuImage = viewHolder.relatedDynamicViewHolder.resourceViewHolder.arrowMenuImage;
			menuView = viewHolder.relatedDynamicViewHolder.resourceViewHolder.menuView;
			if (parameterDynamic.relatedDynamic != null) {
				ResourceSummary resource = parameterDynamic.relatedDynamic.relatedResource;
				if (resource != null && resource.id != null) {
					arrowMenuImage.setTag(resource);
					menuView.setResource(resource);
					List<OperateCell> menuList = dynamicAdapter.getMenuData(
							menuView, resource,
							this.getResourceMenuClickListener());
					menuView.setOpData(menuList);
				}
			}
			// Set even when there is no resource; onClick ignores the tap if the tag is null.
			arrowMenuImage.setOnClickListener(this);
		}
	}

	/**
	 * Errors are ignored. On success the header row is rebound into the existing headerView on the
	 * handler, and showDynamicViewHolder is then reapplied to the rebound views.
	 */
	private void getDynamicDetail() {
		GetDynamicDetailParameter parameter = new GetDynamicDetailParameter();
		parameter.dynamicId = parameterDynamic.id;
		parameter.sessionToken = SharedApplication.getInstance()
				.getSessionToken();

		DynamicService.getDynamicDetail(this, parameter,
				new AsyncServiceRequester() {

					public void onErrorUnsafe(String errorMessage) {
					}

					public void onResultUnsafe(ResultEx ex) {
						if (ex.isSuccess()) {
							Dynamic updateDynamic = (Dynamic) ex.getResultObject(Dynamic.class);
							if (updateDynamic != null) {
								assignUpdateDynamic(updateDynamic);
								getHandler().post(new Runnable(){
									public void run() {
										dynamicAdapter.getViewUnsafe(0, headerView, null);
										showDynamicViewHolder();
									}
								});
							}
						}
					}
				});
	}
	
	/**
	 * Copies the fields into the existing object rather than replacing it, because the list handed
	 * to dynamicAdapter holds this same instance, so rebinding row 0 shows the new values.
	 */
	private void assignUpdateDynamic(Dynamic updateDynamic){
		if (updateDynamic != null && parameterDynamic != null) {
			parameterDynamic.commentCount = NumberUtils
					.valueOf(updateDynamic.commentCount);
			parameterDynamic.content = updateDynamic.content;
			parameterDynamic.createTime = updateDynamic.createTime;
			parameterDynamic.createUser = updateDynamic.createUser;
			parameterDynamic.id = updateDynamic.id;
			parameterDynamic.relatedDynamic = updateDynamic.relatedDynamic;
			parameterDynamic.relatedResource = updateDynamic.relatedResource;
			parameterDynamic.type = updateDynamic.type;
		}
	}

	/**
	 * The local headerView shadows the field, which therefore stays null in topic mode.
	 */
	private void initTopicHeaderView() {
		initTopBanner(R.string.topic_detail);
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.apptopic_detail_header_item, null);
		ImageView avatarImage = (ImageView) headerView
				.findViewById(R.id.image_avatar);
		TextView nicknameText = (TextView) headerView
				.findViewById(R.id.text_nickname);
		TextView contentText = (TextView) headerView
				.findViewById(R.id.text_content);
		TextView timeInfoText = (TextView) headerView
				.findViewById(R.id.text_timeinfo);
		TextView commentCountText = (TextView) headerView
				.findViewById(R.id.text_comment_count);
		this.commentCountText = commentCountText;

		UserSummary user = parameterDynamic.createUser;
		String avatarUrl = null;
		Integer authType = null;
		// Without a creator, the nickname shows the visitor text and the avatar loads with a null
		// URL and a null auth type.
		if (user != null) {
			this.setText(nicknameText, user.nickname);
			authType = user.authType;
			avatarUrl = user.avatarUrl;
		} else {
			this.setText(nicknameText, this.getString(R.string.visitor));
		}
		this.setText(contentText, parameterDynamic.content);
		this.setText(timeInfoText,
				TimeUtils.getTimeDescription(this, parameterDynamic.createTime));
		this.setText(commentCountText, "" + parameterDynamic.commentCount);
		CommonUtils.loadUserAvatar(this.getApplicationContext(), authType,
				null, new LazyImageLoader(), avatarImage, avatarUrl, headerView,
				this.getDefaultSmallAvatar(), false, false);

		// The avatar is only clickable when the user has an id; the tag carries the user to
		// onClick.
		if (user != null && user.id != null) {
			avatarImage.setTag(user);
			avatarImage.setOnClickListener(this);
		}
		
		listView.setOnItemClickListener(null);
		listView.addHeaderView(headerView, null, false);
	}

	/**
	 * The adapter must exist before the first request, because loadFinished and loadFailed both
	 * read its count.
	 */
	private void initData() {
		adapter = new DynamicDetailAdapter(this, listView);
		listView.setAdapter(adapter);

		getReplyListByTopic();
	}

	/**
	 * Requests pages of 20 replies using lastId and requestOffset; the callbacks hand off to
	 * loadFinished or loadFailed, which post their work to the handler.
	 */
	private void getReplyListByTopic() {
		GetReplyListByTopicParameter parameter = new GetReplyListByTopicParameter();
		parameter.sessionToken = SharedApplication.getInstance()
				.getSessionToken();
		parameter.dynamicId = parameterDynamic.id;
		parameter.requestCount = 20;
		parameter.lastId = this.lastId;
		parameter.requestOffset = this.requestOffset;

		DynamicService.getReplyListByTopic(this, parameter,
				new AsyncServiceRequester() {
					public void onErrorUnsafe(String errorMessage) {
						loadFailed();
					}

					public void onResultUnsafe(ResultEx ex) {
						if (ex.isSuccess()) {
							List<DynamicSummary> dynamicList = ex
									.getResultArray(DynamicSummary.class);
							// hasMore is set before loadFinished posts its runnable, so that
							// runnable sees the new value.
							hasMore = ex.hasMore();
							loadFinished(dynamicList, false);
						} else {
							loadFailed();
						}
					}
				});
	}

	/**
	 * Adds one to the local count instead of fetching it again; the label shows the result, for
	 * example 3 becomes 4.
	 */
	private void commentSucceeded() {
		this.getHandler().post(new SafeRunnable() {

			public void runUnsafe() {
				// update comment count of parameter dynamic
				parameterDynamic.commentCount = parameterDynamic.commentCount + 1;
				setText(commentCountText, "" + parameterDynamic.commentCount);
			}
		});
	}

	/**
	 * Shows the failure tips only when the list is empty; when replies already exist, a failure
	 * just hides the loading view and the tips.
	 */
	private void loadFailed() {
		this.getHandler().post(new Runnable() {
			
			public void run() {
				hideView(loadingView);
				if (adapter.getCountUnsafe() == 0) {
					showContentTips(R.drawable.tips_failed,
							R.string.tips_failed);
					tipsFunction = TIPS_FUNCTION_RELOAD;
					setContentTipsTextClickListener(DynamicDetailActivity.this);
				} else {
					hideContentTips();
				}
			}
		});
	}

	/**
	 * Tells the list whether further pages remain, using hasMore from the last reply response.
	 */
	private void updateListView() {
		if (hasMore) {
			listView.pullLoadFinished();
		} else {
			listView.loadFinished();
		}
	}

	private void updateListViewData(List<DynamicSummary> dynamicList,
			boolean insertTop) {
		if (dynamicList != null) {
			int size = dynamicList.size();
			if (size > 0) {
				// lastId comes from the last item of an appended batch; a reply inserted at the top,
				// or a null or empty batch, leaves it unchanged.
				DynamicSummary last = dynamicList.get(size - 1);
				if (!insertTop) {
					lastId = last.id;
				}

				adapter.setContentList(dynamicList, insertTop);
			}
		}
	}

	/**
	 * Shared by reply paging (insertTop false) and a newly posted comment (insertTop true); the
	 * work runs on the handler.
	 */
	private void loadFinished(final List<DynamicSummary> dynamicList,
			final boolean insertTop) {
		this.getHandler().post(new SafeRunnable() {

			public void runUnsafe() {
				updateListView();
				updateListViewData(dynamicList, insertTop);

				// Offset advances only while the server reports more pages, e.g. 0, 20, 40; a new
				// reply inserted at the top moves the rest down by one.
				if (hasMore) {
					// For example, after two full pages the offset is 40; a comment posted while
					// hasMore is true makes it 41.
					requestOffset += insertTop ? dynamicList.size() : 20;
				}

				hideView(loadingView);
				// An empty list shows the no-replies tips, and tapping them opens the comment
				// dialog.
				if (adapter.getCountUnsafe() == 0) {
					showContentTips(R.drawable.tips_content,
							R.string.tips_dynamic_detail);
					tipsFunction = TIPS_FUNCTION_REPLY;
					setContentTipsTextClickListener(DynamicDetailActivity.this);
				} else {
					hideContentTips();
				}
			}
		});
	}

	/**
	 * Does nothing; pull-to-refresh is disabled in initView.
	 */
	public void onRefresh() {
	}

	public void onLoadMore() {
		this.getReplyListByTopic();
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.image_avatar) {
			UserSummary user = (UserSummary) v.getTag();
			if (user != null) {
				this.getActivityTransponder().startHomePageActivity(this, user);
			}
		} else if (id == R.id.image_right) {
			// When the user is not logged in, onActivityResult reopens the comment dialog once the
			// login returns RESULT_OK with the same request code.
			if (this.checkUserLogin(USER_LOGIN_REQUEST_CODE)) {
				this.showCommentDialog();
			}
		} else if (id == R.id.text_tips) {
			if (tipsFunction == TIPS_FUNCTION_RELOAD) {
				this.hideContentTips();
				this.showView(loadingView);
				this.getReplyListByTopic();
			} else if (tipsFunction == TIPS_FUNCTION_REPLY) {
				if (this.checkUserLogin(USER_LOGIN_REQUEST_CODE)) {
					this.showCommentDialog();
				}
			}
		} else if (id == CommentPopupWindow.SEND_BUTTON_ID) {
			String comment = popupWindow.getComment();
			if (StrUtils.notEmpty(comment)) {
				popupWindow.dismiss();
				this.commentDynamic(comment);
			} else {
				SharedApplication.makeShortToast(R.string.write_something);
			}
		} else if (id == R.id.image_arrow_menu) {
			ResourceSummary resource = (ResourceSummary) v.getTag();
			if (resource != null) {
				handleMenuView(resource);
			}
		}
	}

	/**
	 * The shown state lives on the resource's isMenuShown flag, and a null flag counts as hidden.
	 * The single menuView field is the menu that showDynamicViewHolder assigned last.
	 */
	private void handleMenuView(ResourceSummary resource) {
		if (resource.isMenuShown != null && resource.isMenuShown) {
			resource.isMenuShown = false;
			if (menuView != null) {
				hideView(menuView);
			}
		} else {
			resource.isMenuShown = true;
			if (menuView != null) {
				showView(menuView);
			}
		}
	}

	private void showCommentDialog() {
		if (popupWindow == null) {
			popupWindow = new CommentPopupWindow(this);
			popupWindow.setOnSendClickListener(this);
		}
		popupWindow.show();
	}

	/**
	 * On success the returned Dynamic is converted to a summary, inserted at the top of the list
	 * and counted. The popup text is cleared on any success, while a failure keeps the text so the
	 * user can resend it.
	 */
	private void commentDynamic(String comment) {
		final SharedApplication globalApplication = SharedApplication
				.getInstance();
		CommentDynamicParameter parameter = new CommentDynamicParameter();
		parameter.comment = comment;
		parameter.dynamicId = parameterDynamic.id;
		parameter.sessionToken = globalApplication.getSessionToken();

		DynamicService.commentDynamic(this, parameter,
				new AsyncServiceRequester() {
					public void onErrorUnsafe(String errorMessage) {
						L.e("commentDynamic errir", errorMessage);
						SharedApplication.makeShortToast(R.string.tip_comment_failed);
					}

					public void onResultUnsafe(ResultEx ex) {
						if (ex.isSuccess()) {
							SharedApplication.makeShortToast(R.string.tip_comment_success);
							Dynamic replyToResource = (Dynamic) ex
									.getResultObject(Dynamic.class);
							if (replyToResource != null) {
								List<DynamicSummary> dynamicList = new ArrayList<DynamicSummary>(
										1);
								DynamicSummary item = CommonUtils
										.getDynamicSummary(replyToResource);
								dynamicList.add(item);
								loadFinished(dynamicList, true);
								commentSucceeded();
							}
							popupWindow.clear();
						} else {
							L.e("commentDynamic failed", ex);
							SharedApplication.makeShortToast(R.string.tip_comment_failed);
						}
					}
				});
	}

	/**
	 * Only handles the login request code; it reopens the comment dialog after a successful login.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == USER_LOGIN_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			this.showCommentDialog();
		}
	}

	@Override
	protected void onDestroyUnsafe() {
		super.onDestroyUnsafe();

	}

	/**
	 * Built on the first call and cached afterwards. The two favorite requesters differ only by
	 * their boolean flag and are bound to the menuView set at that moment, which
	 * showDynamicViewHolder assigns before it calls this method.
	 */
	public View.OnClickListener getResourceMenuClickListener() {
		if (resourceMenuClickListener == null) {
			resourceMenuClickListener = dynamicAdapter
					.getResourceMenuClickListener(
							new SimpleCommentResourceRequester(),
							new SimpleHandleFavoriteRequester(getHandler(),
									menuView, false),
							new SimpleHandleFavoriteRequester(getHandler(),
									menuView, true));
		}

		return resourceMenuClickListener;
	}

	/**
	 * When the screen was opened from a notification and the application reports a single
	 * activity, back opens the loading menu and finishes this screen instead of just closing it.
	 */
	public void onBackPressed() {
		if (this.fromNotification
				&& SharedApplication.getInstance().onlyOneActivity()) {
			Intent intent = new Intent();
			intent.setClass(this,
					this.getActivityTransponder().getActivityClass(
							ActivityType.LoadingMenu));
			this.startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

}
