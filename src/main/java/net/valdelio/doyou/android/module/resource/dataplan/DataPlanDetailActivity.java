/*
 * Shows one data plan resource as three pages in a ViewPager: intro, user and topic.
 * onCreateUnsafe reads the intent parameters, and only when the resource id, summary and activity
 * type name are all present does it set the banner and build the pages. A tab tap, a swipe and the
 * initial activity type all end in setSelectedPage, which keeps the tab icons, pager position,
 * selectedViewIndex and banner in step. The right banner image acts by page: on the user page it
 * handles the plan, and on the topic page it posts a comment, sending the user to log in first if
 * needed, with onActivityResult finishing that comment.
 */
package net.valdelio.doyou.android.module.resource.dataplan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import net.valdelio.doyou.android.component.activity.SharedDetailActivity;
import net.valdelio.doyou.android.component.adapter.ViewPageAdapter;
import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.ResourceHandler;
import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.SimpleCommentResourceRequester;
import net.valdelio.doyou.android.component.view.BaseResourceDetailView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.DataPlanDetail;
import net.valdelio.doyou.android.data.auto.DataPlanDetailActivityParameter;
import net.valdelio.doyou.android.data.auto.DataPlanIntroViewParameter;
import net.valdelio.doyou.android.data.auto.Dynamic;
import net.valdelio.doyou.android.data.auto.DynamicSummary;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.data.auto.ResourceTopicViewParameter;
import net.valdelio.doyou.android.data.auto.ResourceUserViewParameter;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.ViewUtils;

public class DataPlanDetailActivity extends SharedDetailActivity implements View.OnClickListener {
	/**
	 * Page positions in the pager. They must match the order of pageViews and pageToggers, because
	 * setSelectedPage uses one index for both.
	 */
	private static final int DATAPLAN_INTRO_VIEW_INDEX   = 0;
	private static final int DATAPLAN_USER_VIEW_INDEX     = 1;
	private static final int DATAPLAN_TOPIC_VIEW_INDEX    = 2;
	
	private DataPlanDetailActivityParameter activityParameter;
	
	private BaseResourceDetailView dataplanIntroView;
	private BaseResourceDetailView dataplanUserView;
	private BaseResourceDetailView dataplanTopicView;
		
	private ViewPager viewPager;
	
	private ImageView pageToggers[];
	
	private View pageViews[];

	/**
	 * Index of the page on screen; onClick reads it to choose what the right banner image does.
	 */
	private int selectedViewIndex = 0;
	
	/**
	 * Created on first use by getResourceHandler, so read it through that method.
	 */
	private ResourceHandler resourceHandler;
	
	@Override
	public void onCreateUnsafe(Bundle savedInstanceState){
		super.onCreateUnsafe(savedInstanceState);
		this.setContentView(R.layout.activity_dataplan_detail);
		// If any required parameter is missing, nothing is set up: no banner, no pages and no
		// listeners.
		if(this.checkActivityParameter()){
			this.initTopBanner();
			this.initView();
		}
	}
	
	private boolean checkActivityParameter(){
		this.activityParameter = new DataPlanDetailActivityParameter();
		this.activityParameter.parseIntentParameter(this.getIntent());
		// All three fields must be non-null, since initTopBanner and initView call equals on
		// activityTypeName without checking it.
		return (this.activityParameter.resourceId!=null && this.activityParameter.resourceSummary!=null && this.activityParameter.activityTypeName!=null);
	}
	
	private void initTopBanner(){
		// A type name matching none of the three leaves the banner unset and selectedViewIndex at
		// 0.
		if(this.activityParameter.activityTypeName.equals(ActivityType.DataPlanIntro.toString())){
			this.initTopBanner(R.string.dataplan_detail);
			this.selectedViewIndex = DATAPLAN_INTRO_VIEW_INDEX;
		}else if(this.activityParameter.activityTypeName.equals(ActivityType.DataPlanUser.toString())){
			this.initTopBanner(R.string.dataplan_user);
			this.selectedViewIndex = DATAPLAN_USER_VIEW_INDEX;
		}else if(this.activityParameter.activityTypeName.equals(ActivityType.DataPlanTopic.toString())){
			this.initTopBanner(R.string.dataplan_topic);
			this.selectedViewIndex = DATAPLAN_TOPIC_VIEW_INDEX;
		}
	}
	
	private void initView(){
		this.hideImageMiddle();
		this.hideImageRight();
		this.viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		
		this.pageToggers = new ImageView[3];
		this.pageToggers[0] = (ImageView) this.findViewById(R.id.image_page_togger1);
		this.pageToggers[1] = (ImageView) this.findViewById(R.id.image_page_togger2);
		this.pageToggers[2] = (ImageView) this.findViewById(R.id.image_page_togger3);
		// Taps on the three tab icons are routed to onClick.
		ViewUtils.bindClickListenerOnViews(this, pageToggers);
		
		this.initPageViews();
		
		// The adapter takes pageViews, so initPageViews must already have run.
		ViewPageAdapter adapter = new ViewPageAdapter(this.pageViews);
		this.viewPager.setAdapter(adapter);
		this.viewPager.setOnPageChangeListener(new DataPlanDetailPageChangeListener());
		
		// With an unmatched type name no page is selected here, so no tab is marked and no page
		// load is started until the user taps or swipes.
		if(this.activityParameter.activityTypeName.equals(ActivityType.DataPlanIntro.toString())){
			this.setSelectedPage(DATAPLAN_INTRO_VIEW_INDEX);
		}else if(this.activityParameter.activityTypeName.equals(ActivityType.DataPlanUser.toString())){
			this.setSelectedPage(DATAPLAN_USER_VIEW_INDEX);
		}else if(this.activityParameter.activityTypeName.equals(ActivityType.DataPlanTopic.toString())){
			this.setSelectedPage(DATAPLAN_TOPIC_VIEW_INDEX);
		}
		
		// The right image is hidden at this point; the user and topic pages show it again with
		// their own icons.
		this.getImageRight().setOnClickListener(this);
	}
	
	private void initPageViews(){
		DataPlanIntroViewParameter dataplanIntroViewParameter = new DataPlanIntroViewParameter();
		dataplanIntroViewParameter.resourceId = this.activityParameter.resourceId;
		DataPlanDetail dataplanDetail = new DataPlanDetail();
		ResourceSummary resourceSummary = this.activityParameter.resourceSummary;
		// The intro page starts with the name, owned count and icon already known from the intent,
		// before its own load.
		if(resourceSummary!=null){
			dataplanDetail.name = resourceSummary.name;
			dataplanDetail.ownedCount = resourceSummary.ownedCount;
			dataplanDetail.iconUrl = resourceSummary.iconUrl;
		}
		dataplanIntroViewParameter.dataPlanDetail = dataplanDetail;
		// Each page is built by the transponder from a parameter object and an ActivityType; the
		// cast assumes the result is a BaseResourceDetailView.
		this.dataplanIntroView = (BaseResourceDetailView) this.getActivityTransponder().createResourceDetailView(this, dataplanIntroViewParameter, this.getActivityTransponder(), ActivityType.DataPlanIntro);
		
		ResourceUserViewParameter dataplanUserViewParameter = new ResourceUserViewParameter();
		dataplanUserViewParameter.resourceId = this.activityParameter.resourceId;
		dataplanUserViewParameter.resourceSummary = this.activityParameter.resourceSummary;
		this.dataplanUserView = (BaseResourceDetailView) this.getActivityTransponder().createResourceDetailView(this, dataplanUserViewParameter, this.getActivityTransponder(), ActivityType.DataPlanUser);
		this.dataplanUserView.setResourceDetailViewID(3);
		
		ResourceTopicViewParameter dataplanTopicViewParameter = new ResourceTopicViewParameter();
		dataplanTopicViewParameter.resourceId = this.activityParameter.resourceId;
		this.dataplanTopicView = (BaseResourceDetailView) this.getActivityTransponder().createResourceDetailView(this, dataplanTopicViewParameter, this.getActivityTransponder(), ActivityType.DataPlanTopic);
		
		// This order fixes the pager positions: intro 0, user 1, topic 2.
		this.pageViews = new View[]{this.dataplanIntroView, this.dataplanUserView, this.dataplanTopicView};
	}
	
	@Override
	public void onClick(View view){
		int viewID = view.getId();
		if(viewID==R.id.image_page_togger1){
			this.setSelectedPage(DATAPLAN_INTRO_VIEW_INDEX);
		}else if(viewID==R.id.image_page_togger2){
			this.setSelectedPage(DATAPLAN_USER_VIEW_INDEX);
		}else if(viewID==R.id.image_page_togger3){
			this.setSelectedPage(DATAPLAN_TOPIC_VIEW_INDEX);
		}else if(viewID==R.id.image_right){
			// The user page's action takes the plan id from the intro page's detail. If the intro
			// view is not a DataPlanIntroView, nothing happens; if its detail is null, an error
			// toast is shown.
			if(this.selectedViewIndex==DATAPLAN_USER_VIEW_INDEX){
				if(this.dataplanIntroView instanceof DataPlanIntroView){
					DataPlanDetail dataPlanDetail = ((DataPlanIntroView)this.dataplanIntroView).getDataPlanDetail();
					if(dataPlanDetail!=null){
						this.getResourceHandler().handleDataPlan(dataPlanDetail.id);
					}else{
						SharedApplication.makeShortToast(R.string.tip_handle_dataplan_error);
					}
				}
			}else if(this.selectedViewIndex==DATAPLAN_TOPIC_VIEW_INDEX){
				// onActivityResult checks the same request code to start the comment once login
				// returns OK.
				if(this.checkUserLogin(USER_LOGIN_REQUEST_CODE)){
					// A user who is already logged in comments at once, and
					// CommentResourceRequester passes the new entry to the topic page.
					this.getResourceHandler().comment(this.activityParameter.resourceSummary, new CommentResourceRequester());
				}
			}
		}
	}

	/**
	 * Example: setSelectedPage(1) deselects tabs 0 and 2, selects tab 1, moves the pager to 1 and
	 * runs showDataPlanUserView. An index outside 0 to 2 only deselects every tab.
	 */
	private void setSelectedPage(int selectedIndex){
		this.selectedViewIndex = selectedIndex;
		int length = this.pageToggers.length;
		for(int i=0; i<length; i++){
			ImageView pageToggler = this.pageToggers[i];
			if(selectedIndex==i){
				pageToggler.setSelected(true);
				this.viewPager.setCurrentItem(selectedIndex);
				if(i==0){
					this.showDataPlanIntroView();
				}else if(i==1){
					this.showDataPlanUserView();
				}else if(i==2){
					this.showDataPlanTopicView();
				}
			}else{
				pageToggler.setSelected(false);
			}
		}
	}
	
	/**
	 * Handles the result of a comment started from onClick. Both an error and an unsuccessful
	 * result show the same failure toast.
	 */
	class CommentResourceRequester extends AsyncServiceRequester{

		@Override
		public void onErrorUnsafe(String message) {
			SharedApplication.makeShortToast(R.string.tip_comment_failed);
		}

		@Override
		public void onResultUnsafe(ResultEx result) {
			if(result.isSuccess()){
				SharedApplication.makeShortToast(R.string.tip_comment_success);
				// On success the returned Dynamic becomes a summary for the topic page. A success
				// with no Dynamic shows only the toast.
				Dynamic dynamic = (Dynamic) result.getResultObject(Dynamic.class);
				if(dynamic!=null){
					DynamicSummary dynamicSummary = CommonUtils.getDynamicSummary(dynamic);
					DataPlanDetailActivity.this.dataplanTopicView.commentSucceeded(dynamicSummary);
				}
			}else{
				SharedApplication.makeShortToast(R.string.tip_comment_failed);
			}
		}
	}
	
	public class DataPlanDetailPageChangeListener implements ViewPager.OnPageChangeListener{
	    // This method will be invoked when a new page becomes selected. 
	    @Override
	    public void onPageSelected(int position){
	    	// A swipe lands here, so tabs, banner and selectedViewIndex follow the pager just as
	    	// they do after a tap.
	    	setSelectedPage(position);
	    }
	 // invoked while swiping in progress.
	    @Override
	    public void onPageScrolled(int arg0, float arg1,int arg2){
	    }
	 // invoked when a touch gesture is complete.
	    @Override
	    public void onPageScrollStateChanged(int arg0){
	    }
	}
	
	private void showDataPlanIntroView(){
		// A page loads only while it is not yet initialized; later visits only reset the banner
		// and the right image.
		if(!this.dataplanIntroView.isInitialized()){
			this.dataplanIntroView.load();
		}
		this.initTopBanner(R.string.dataplan_detail);
		this.hideImageMiddle();
		// The intro page has no action, so the right image is hidden.
		this.hideImageRight();
	}

	private void showDataPlanUserView(){
		if(!this.dataplanUserView.isInitialized()){
			this.dataplanUserView.load();
		}
		this.initTopBanner(R.string.dataplan_user);
		// One right image serves both the user and topic pages with a different icon; onClick
		// picks its action from selectedViewIndex.
		this.getImageRight().setImageResource(R.drawable.topmenu_handle);
		this.showImageRight();
		this.hideImageMiddle();
	}
	
	private void showDataPlanTopicView(){
		if(!this.dataplanTopicView.isInitialized()){
			this.dataplanTopicView.load();
		}
		this.initTopBanner(R.string.dataplan_topic);
		this.getImageRight().setImageResource(R.drawable.topmenu_comment);
		this.showImageRight();
		this.hideImageMiddle();
	}
	
	/**
	 * Makes one handler bound to this activity on the first call and returns that same handler on
	 * every later call.
	 */
	public ResourceHandler getResourceHandler(){
		if(this.resourceHandler==null){
			this.resourceHandler = new ResourceHandler(this);
		}
		return this.resourceHandler;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any result other than OK, such as a cancelled login, is ignored.
		if(resultCode!=RESULT_OK){
			return;
		}
		// comment request started after the login screen
		if(requestCode==USER_LOGIN_REQUEST_CODE){
			// This path posts the comment with SimpleCommentResourceRequester rather than this
			// activity's CommentResourceRequester.
			this.getResourceHandler().comment(this.activityParameter.resourceSummary, new SimpleCommentResourceRequester());
		}
	}
}
