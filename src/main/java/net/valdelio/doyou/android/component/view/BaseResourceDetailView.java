/*
 * Base for views that fill a resource detail area inside an Activity. The constructor keeps the
 * Activity, its ActivityParameter and the ActivityTransponder. Subclasses inflate their layout
 * with setContentView, implement load to fill it, and open further screens through the
 * startActivity helpers, which route through the transponder. The initialized flag and the detail
 * view id are plain state kept for callers and subclasses, and commentSucceeded is an empty hook
 * that subclasses may override.
 */
package net.valdelio.doyou.android.component.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import net.valdelio.doyou.android.component.utility.ResourceHandler;
import net.valdelio.doyou.android.data.auto.ActivityParameter;
import net.valdelio.doyou.android.data.auto.DynamicSummary;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.service.ActivityTransponder;

/**
 * 资源详情区域视图基类
 */

public abstract class BaseResourceDetailView extends LinearLayout{
	
	protected final static int REQUEST_COUNT = 20;
	// 详情区域视图id
	public final static int RESOURCE_DETAIL_ID_APP_USER = 1;	
	public final static int RESOURCE_DETAIL_ID_APP_TOPIC = 2;	
	public final static int RESOURCE_DETAIL_ID_DATA_PLAN_USER = 3;	
	public final static int RESOURCE_DETAIL_ID_DATA_PLAN_TOPIC = 4;	
	
	private int resourceDetailViewId;
	private Activity activity;
	private ActivityParameter activityParameter;
	private ActivityTransponder activityTransponder;
	private ResourceHandler resourceHandler;
	/**
	 * Starts false and changes only through setInitialized. Nothing in this class reads it, so
	 * callers decide when load counts as done.
	 */
	private boolean initialized = false;
	
	public BaseResourceDetailView(Activity activity, ActivityParameter activityParameter, ActivityTransponder activityTransponder){
		super(activity);

		this.activity = activity;
		this.activityParameter = activityParameter;
		this.activityTransponder = activityTransponder;
	}	
	
	public ActivityTransponder getActivityTransponder() {

		return activityTransponder;
	}

	public ActivityParameter getActivityParameter() {

		return activityParameter;
	}
	
	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
	
	public String getString(int resId){
		return getContext().getString(resId);
	}
	
	public void setContentView(int viewResourceId) {

		LayoutInflater inflater = LayoutInflater.from(this.getContext());

		// Inflating with a null root drops the layout root's own layout params, so the view is
		// added with explicit ones: full width, with height wrapped to content. Each call appends
		// another child instead of replacing earlier content.
		View view = inflater.inflate(viewResourceId, null);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(view, params);
		invalidate();
	}
	
	public ResourceHandler getResourceHandler(){
		// The handler is created on first use and reused afterwards, and it is built on the stored
		// Activity rather than the view's context.
		if(resourceHandler == null){
			resourceHandler = new ResourceHandler(activity);
		}
		
		return resourceHandler;
	}
	
	/**
	 * 获取activity
	 * 
	 * @return
	 */
	public Activity getActivity(){
		return activity;
	}
	
	/**
	 * 启动activity
	 * 
	 * @param activityType
	 */
	public void startActivity(ActivityType activityType) {

		// Uses the stored Activity as the launching context. The overload below also passes an
		// ActivityParameter to the new screen.
		getActivityTransponder().startActivity(activity, activityType);
	}

	/**
	 * 打开指定的Activity
	 * 
	 * @param activityType
	 */
	public void startActivity(ActivityType activityType, ActivityParameter parameter) {

		getActivityTransponder().startActivity(getActivity(), parameter, activityType);
	}
	
	/**
	 * 设置详情区域视图id
	 * 
	 * @param resourceDetailViewId
	 */
	public void setResourceDetailViewID(int resourceDetailViewId){		
		this.resourceDetailViewId = resourceDetailViewId;
	}
	
	/**
	 * 获取详情区域视图id
	 * 
	 * @return
	 */
	public int getResourceDetailViewId(){
		return resourceDetailViewId;
	}

	/**
	 * Subclasses fill the view here. This class never calls load, so the owner must invoke it.
	 */
	public abstract void load();
	
	/**
	 * 评论发表成功时调用
	 * 
	 * @param dynamicSummary
	 */
	public void commentSucceeded(DynamicSummary dynamicSummary){
		
	}
	
}
