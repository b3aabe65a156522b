/*
 * Shows three user grids for one resource: users who used it, friends who own it, and users who
 * own it. load checks the parameter and inflates the layout, then initView pairs each grid with a
 * ResourceUserHandler and a ResourceUserGridAdapter, and getAppUsers sends one combined request
 * for all three lists. Replies are posted through the Handler created in load: a success fills
 * each grid through processResult, and a failure hides the grids and shows a tips message. The
 * tips text then works as a retry button handled by onClick, while "more" cells in a grid ask that
 * grid's handler for its next page.
 */
package net.valdelio.doyou.android.module.resource;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.component.view.BaseResourceDetailView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.ActivityParameter;
import net.valdelio.doyou.android.data.auto.GetUserListByResourceParameter;
import net.valdelio.doyou.android.data.auto.ResourceUserViewParameter;
import net.valdelio.doyou.android.data.auto.ResourceUsers;
import net.valdelio.doyou.android.data.auto.UserListQueryParameter;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.resource.assist.ResourceUserGridAdapter;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.service.ActivityTransponder;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.ViewUtils;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

/**
 * 应用的用户View
 * 
 */
public class ResourceUserView extends BaseResourceDetailView implements View.OnClickListener{
	/**
	 * Marks the tips text as a retry button; onClick acts only while tipsFunction holds this
	 * value.
	 */
	public static final int TIPS_FUNCITON_RETRY = 1;
	/**
	 * Page size for each grid; the first query asks for USER_REQUEST_COUNT - 1 = 7 users per list,
	 * and each handler's request offset is later set to the same 7.
	 */
	private static final int USER_REQUEST_COUNT = 8;
	/**
	 * Grid ids given to the adapters and compared in the item click listener, so a "more" click
	 * goes to the handler of the grid it came from.
	 */
	private static final Integer GRID_ID_USING_USER = 1;
	private static final Integer GRID_ID_OWNED_FRIEND = 2;
	private static final Integer GRID_ID_OWNED_USER = 3;
	
	/**
	 * Created in initView; getAppUsers callbacks and onClick dereference these, so initView must
	 * run before either.
	 */
	public ResourceUserHandler usingUserHandler;
	public ResourceUserHandler ownedFriendHandler;
	public ResourceUserHandler ownedUserHandler;
	/**
	 * Created in load and passed to every handler; all UI updates after a reply are posted through
	 * it.
	 */
	private Handler handler;
	private Long resourceId;
	/**
	 * Set only on failure and never reset, so the tips text keeps retrying on later clicks.
	 */
	private int tipsFunction;
	/**
	 * Found lazily by initContentTipsView and cached after the first non-null lookup.
	 */
	private View contentTipsView;
	private ImageView contentTipsImage;
	private TextView contentTipsText;
	
	public ResourceUserView(Activity activity, ActivityParameter activityParameter, 
			ActivityTransponder activityTransponder){
		super(activity, activityParameter, activityTransponder);
	}
	
	@Override
	public void load() {
		// Runs once: setInitialized(true) comes last, so an exception from the type check leaves
		// the view uninitialized and a later load checks again.
		if(!isInitialized()){
			if(getActivityParameter() == null || 
					!(getActivityParameter() instanceof ResourceUserViewParameter)){
				throw new IllegalArgumentException("activityParameter is null or activityParameter type is not ResourceUserViewParameter");
			}
			
			// The layout must be set before initView, whose findViewById lookups would otherwise
			// find nothing.
			this.setContentView(R.layout.activity_appuser);
			// Must exist before initView, because every handler is built with it.
			handler = new Handler();
			ResourceUserViewParameter resourceUserViewParameter = (ResourceUserViewParameter) this.getActivityParameter();
			resourceId = resourceUserViewParameter.resourceId;
			
			// Runs before getAppUsers so all three handlers exist when a reply arrives.
			initView();
			
			getAppUsers();
			
			this.setInitialized(true);
		}
	}
	
	private void initView(){
		View layoutUsingUser = this.findViewById(R.id.layout_using_user);
		View layoutOwnedFriend = this.findViewById(R.id.layout_owned_friend);
		View layoutOwnedUser = this.findViewById(R.id.layout_owned_user);
		// Falls back to "Unknown" when the parameter carries no summary or no name.
		String resourceName = getResourceName();
		
		//该详情页类型下不显示“我用过”表格
		if(getResourceDetailViewId() == 3) {
			// Detail view type 3 has no using-user grid; loadAllUserFinished and onClick apply the
			// same check.
			ViewUtils.hideView(layoutUsingUser);
		}
		
		//没有登录的情况下，不显示共用过次应用的好友表格
		if(!(SharedApplication.isUserLoggedIn())){
			// Logged-out users see no friend grid; the handler is hidden again at construction
			// just below.
			ViewUtils.hideView(layoutOwnedFriend);
		}
		
		//初始化“我用过”应用的表格
		usingUserHandler = new ResourceUserHandler(getActivity(), 1, resourceName, handler, resourceId, USER_REQUEST_COUNT, layoutUsingUser, getResourceDetailViewId());
		//初始化“共用过”应用的表格
		ownedFriendHandler = new ResourceUserHandler(getActivity(), 2, resourceName, handler, resourceId, USER_REQUEST_COUNT, layoutOwnedFriend, getResourceDetailViewId());
		if(!(SharedApplication.isUserLoggedIn())){
			ownedFriendHandler.hide();
		}
		//初始化“发布过”应用的表格
		ownedUserHandler = new ResourceUserHandler(getActivity(), 3, resourceName, handler, resourceId, USER_REQUEST_COUNT, layoutOwnedUser, getResourceDetailViewId());
		
		//“我用过”应用表格
		ResourceUserGridAdapter appUserGridAdapterUsingUser = new ResourceUserGridAdapter(getActivity(), 
				usingUserHandler.getGridView(), GRID_ID_USING_USER, USER_REQUEST_COUNT);
		// The listener wraps the same adapter as the grid, so click positions resolve against the
		// users actually shown.
		usingUserHandler.setAdapter(appUserGridAdapterUsingUser);
		usingUserHandler.setGridViewOnItemClickListener(new ResourceUserGridItemClickListener(appUserGridAdapterUsingUser));
		//“共用过”应用表格
		ResourceUserGridAdapter appUserGridAdapterOwnedFriend = new ResourceUserGridAdapter(getActivity(), 
				ownedFriendHandler.getGridView(), GRID_ID_OWNED_FRIEND, USER_REQUEST_COUNT);
		ownedFriendHandler.setAdapter(appUserGridAdapterOwnedFriend);
		ownedFriendHandler.setGridViewOnItemClickListener(new ResourceUserGridItemClickListener(appUserGridAdapterOwnedFriend));
		//“发布过”应用表格
		ResourceUserGridAdapter appUserGridAdapterOwnedUser = new ResourceUserGridAdapter(getActivity(), 
				ownedUserHandler.getGridView(), GRID_ID_OWNED_USER, USER_REQUEST_COUNT);
		ownedUserHandler.setAdapter(appUserGridAdapterOwnedUser);
		ownedUserHandler.setGridViewOnItemClickListener(new ResourceUserGridItemClickListener(appUserGridAdapterOwnedUser));
		
		// All three handlers show loading views, including ones already hidden, until the reply
		// replaces them.
		usingUserHandler.showLoadingView();
		ownedFriendHandler.showLoadingView();
		ownedUserHandler.showLoadingView();
	}
	
	class ResourceUserGridItemClickListener implements AdapterView.OnItemClickListener{
		ResourceUserGridAdapter adapter;
		public ResourceUserGridItemClickListener(ResourceUserGridAdapter adapter){
			this.adapter = adapter;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Entries with a null id are ignored; other ids either open a home page or, for the
			// placeholder id, load more.
			UserSummary user = adapter.getUser(position);
			if(user.id != null){
				//不是更多按钮时打开用户主页
				if(!user.id.equals(ResourceUserGridAdapter.MORE_USER_BUTTON_ID)){
					startToHomePage(user);
				}else{
					int gridId = adapter.getGridId();
					//“我用过”更多
					if(gridId == GRID_ID_USING_USER){
						usingUserHandler.getResourceUserList();
					}
					//“共用过”更多
					else if(gridId == GRID_ID_OWNED_FRIEND){
						ownedFriendHandler.getResourceUserList();
					}
					//“发布过”更多
					else if(gridId == GRID_ID_OWNED_USER){
						ownedUserHandler.getResourceUserList();
					}
				}
			}
		}
	}
	
	private void startToHomePage(UserSummary user){
		// A null user opens nothing.
		if(user != null)
			getActivityTransponder().startHomePageActivity(getActivity(), user);
	}
	
	private void getAppUsers(){
		// One request carries three list queries, so one reply fills or fails all three grids
		// together.
		GetUserListByResourceParameter getUserListByResourceParameter = new GetUserListByResourceParameter();
		getUserListByResourceParameter.sessionToken = SharedApplication.getInstance().getSessionToken();
		getUserListByResourceParameter.queryType = 1;
		getUserListByResourceParameter.resourceId = resourceId;
		
		UserListQueryParameter ownedUserListQuery = new UserListQueryParameter();
		// First page for each list: 7 users, no last id, offset 0.
		ownedUserListQuery.count = USER_REQUEST_COUNT - 1;
		ownedUserListQuery.lastId = null;
		ownedUserListQuery.offset = 0;
		getUserListByResourceParameter.ownedUserListQuery = ownedUserListQuery;
		
		UserListQueryParameter ownedFriendListQuery = new UserListQueryParameter();
		ownedFriendListQuery.count = USER_REQUEST_COUNT - 1;
		ownedFriendListQuery.lastId = null;
		ownedFriendListQuery.offset = 0;
		getUserListByResourceParameter.ownedFriendListQuery = ownedFriendListQuery;
		
		UserListQueryParameter usingUserListQuery = new UserListQueryParameter();
		usingUserListQuery.count = USER_REQUEST_COUNT - 1;
		usingUserListQuery.lastId = null;
		usingUserListQuery.offset = 0;
		getUserListByResourceParameter.usingUserListQuery = usingUserListQuery;
		
		// Network errors, unsuccessful results and an unparseable result object all end in
		// loadAllUserFailed.
		UserService.getUserListByResource(getContext(), getUserListByResourceParameter, 
				new ServiceRequester() {

					@Override
					public void onErrorUnsafe(String message) {
						loadAllUserFailed();
					}

					@Override
					public void onResultUnsafe(ResultEx resultEx) {
						if(resultEx.isSuccess()){
							ResourceUsers resourceUsers = (ResourceUsers) resultEx.getResultObject(ResourceUsers.class);
							if(resourceUsers != null) loadAllUserFinished(resourceUsers);
							else loadAllUserFailed();

						}else{
							loadAllUserFailed();
						}
					}
		});
	}
	
	private void loadAllUserFailed(){
		// Posted so the view changes run on the thread of the Handler created in load.
		handler.post(new SafeRunnable(){
			@Override
			public void runUnsafe() {
				showContentTips(R.drawable.tips_failed, R.string.tips_failed);
				tipsFunction = TIPS_FUNCITON_RETRY;
				// Registers this view, so a tap on the tips text reaches onClick and retries.
				setContentTipsTextClickListener(ResourceUserView.this);
				usingUserHandler.hide();
				ownedFriendHandler.hide();
				ownedUserHandler.hide();
			}
		});
	}
	
	/**
	 * Fills one grid from its list, or shows the grid's empty view when the list is null or empty.
	 */
	private void processResult(ResourceUserHandler resourceUserHandler, UserSummary[] userList, int totalCount){
		if(userList != null){
			int count = userList.length;
			if(count > 0){
				// The flag tells whether more users remain: 7 returned of 20 total gives true, 7
				// of 7 gives false.
				resourceUserHandler.setContentList(userList, count < totalCount);
				// The last user's id and an offset of 7 give the handler where its next page
				// starts.
				resourceUserHandler.setLastUserId(userList[count - 1].id);
				resourceUserHandler.setRequestOffset(USER_REQUEST_COUNT - 1);
				return;
			}
		}
		resourceUserHandler.showEmptyView();
	}
	
	private void loadAllUserFinished(final ResourceUsers resourceUsers){
		handler.post(new SafeRunnable(){
			@Override
			public void runUnsafe() { 
				// For view type 3 the friend and owned-user grids are not re-shown here, and no
				// branch re-shows the using-user grid after a failure.
				if(3 != getResourceDetailViewId()){
					//只在登录的情况下显示共用过的应用
					if(SharedApplication.isUserLoggedIn()){
						ownedFriendHandler.show();
					}
					ownedUserHandler.show();
				}
				hideContentTips();
				
				
				// The caller has already checked for null; this guard only protects the posted
				// block.
				if(resourceUsers != null){
					// Totals come from the reply's count fields, not from the length of the
					// returned lists.
					int usingUserTotalCount = NumberUtils.valueOf(resourceUsers.usingUserTotalCount);
					int ownedFriendTotalCount = NumberUtils.valueOf(resourceUsers.ownedFriendTotalCount);
					int ownedUserTotalCount = NumberUtils.valueOf(resourceUsers.ownedUserTotalCount);
					//处理“我用过”的应用
					processResult(usingUserHandler, resourceUsers.usingUserList, usingUserTotalCount);
					//处理“共用过”的应用
					processResult(ownedFriendHandler, resourceUsers.ownedFriendList, ownedFriendTotalCount);
					//处理“发布过”的应用
					processResult(ownedUserHandler, resourceUsers.ownedUserList, ownedUserTotalCount);
					
					// Titles show the full totals, for example 20 even when only 7 users are
					// listed.
					usingUserHandler.setTitle(usingUserTotalCount);
					ownedFriendHandler.setTitle(ownedFriendTotalCount);
					ownedUserHandler.setTitle(ownedUserTotalCount);
				} 
			}
		});
	}
	
	private String getResourceName(){
		String defaultResourceName = "Unknown";
		// The cast holds because load rejects any other parameter type before calling initView.
		ResourceUserViewParameter userAppViewParameter = (ResourceUserViewParameter) getActivityParameter();
		return userAppViewParameter.resourceSummary == null || 
				userAppViewParameter.resourceSummary.name == null ? 
						defaultResourceName : userAppViewParameter.resourceSummary.name;
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Acts only for the tips text while in retry mode; taps on other views are ignored.
		if(viewId == R.id.text_tips && tipsFunction == TIPS_FUNCITON_RETRY){
			hideContentTips();
			// Restores the same visibility rules as initView before the grids reload.
			if(3 == getResourceDetailViewId()){
				usingUserHandler.hide();
			}else{
				usingUserHandler.show();
				usingUserHandler.showLoadingView();
			}
			
			//没有登录的情况下，不显示共用过次应用的好友表格
			if(!SharedApplication.isUserLoggedIn()){
				ownedFriendHandler.hide();
			}else{
				ownedFriendHandler.show();
				ownedFriendHandler.showLoadingView();
			}
			
			ownedUserHandler.show();
			ownedUserHandler.showLoadingView();
			
			
			// Sends the combined request again from the first page, since getAppUsers always
			// builds fresh queries with offset 0.
			getAppUsers();
		}
	}

	/**
	 * 设置内容提示的信息的资源
	 * @param tipsImageResource 图片资源
	 * @param tipsTextResource 文字资源
	 */
	protected void showContentTips(int tipsImageResource, int tipsTextResource) {
		// Resolves the string resource and delegates to the String overload.
		showContentTips(tipsImageResource, this.getString(tipsTextResource));
	}
	
	/**
	 * 设置内容提示的信息
	 * @param tipsImageResource
	 * @param tipsText
	 */
	protected void showContentTips(int tipsImageResource, String tipsText){
		// Every tips method starts with this lookup, so the tips views can be used before load has
		// found them.
		initContentTipsView();
		
		// The null checks let the tips methods do nothing when the layout lacks the tips views.
		if(contentTipsView != null)contentTipsView.setVisibility(View.VISIBLE);
		if(contentTipsText != null)contentTipsText.setText(tipsText);
		if(contentTipsImage != null)contentTipsImage.setImageResource(tipsImageResource);
	}
	
	/**
	 * 隐藏内容提示部分
	 */
	protected void hideContentTips(){
		initContentTipsView();
		
		if(contentTipsView != null)contentTipsView.setVisibility(View.GONE);
	}
	
	/**
	 * 设置内容提示图片的事件，
	 * 在提示图片不为空的情况下，点击图片
	 * @param listener 事件监听
	 */
	protected void setContentTipsImageClickListener(View.OnClickListener listener){
		initContentTipsView();
		
		// Nothing in this view calls this; the retry path only uses the text listener.
		if(contentTipsImage != null)contentTipsImage.setOnClickListener(listener);
	}
	
	/**
	 * 设置内容提示文字的事件，
	 * 在提示文字不为空的情况下，点击文字
	 * @param listener 事件监听
	 */
	protected void setContentTipsTextClickListener(View.OnClickListener listener){
		initContentTipsView();
		
		if(contentTipsText != null)contentTipsText.setOnClickListener(listener);
	}
	
	private void initContentTipsView(){
		// Each view is looked up only while still null; a failed lookup is tried again on the next
		// call.
		if(contentTipsView == null){
			contentTipsView = this.findViewById(R.id.layout_tips);
		}
		if(contentTipsText == null){
			contentTipsText = (TextView) this.findViewById(R.id.text_tips);
		}
		if(contentTipsImage == null){
			contentTipsImage = (ImageView) this.findViewById(R.id.image_tips);
		}
	}
}
