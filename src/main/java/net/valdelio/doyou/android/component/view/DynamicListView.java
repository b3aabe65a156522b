/*
 * A pull-to-refresh list that places an advertisement banner as its first header. Every
 * constructor calls initView, so the AdvertisementBox exists from construction on.
 * initAdvertisement passes a channel to the box, and closeAd hides it without removing the header
 * from the list.
 */
package net.valdelio.doyou.android.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import net.valdelio.doyou.android.component.misc.AdvertisementBox;
import net.valdelio.doyou.android.utility.ViewUtils;

/**
 * 动态列表视图（显示动态消息时使用）
 */
public class DynamicListView extends PullRefreshListView {
	
	private AdvertisementBox advertisementBox;
	

	public DynamicListView(Context context) {
		
		super(context);
		
		// The header is added inside the constructor, before code outside it can set an adapter.
		// ListView on older Android releases needs that order for addHeaderView.
		initView(context);
	}

	public DynamicListView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		initView(context);
		
	}
	
	public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
		
		initView(context);
		
	}

	private void initView(Context context) {
		
		addAdvertisementHeader(context);		// 添加广告headerView
		
	}

	private void addAdvertisementHeader(Context context) {
		advertisementBox = new AdvertisementBox(context);
		
		addHeaderView(advertisementBox);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		super.onScrollStateChanged(view, scrollState);
	}
	
	/**
	 * 关闭广告条 
	 */
	public void closeAd(){
		ViewUtils.hideView(advertisementBox);
	}
	
	/**
	 * 初始化广告
	 * @param channel
	 */
	public void initAdvertisement(Integer channel){
		// The guard skips the call while the box has not been created yet.
		if(advertisementBox != null){
			advertisementBox.initAdvertisement(channel);
		}
	}

	public AdvertisementBox getAdvertisementBox() {
		return advertisementBox;
	}

}
