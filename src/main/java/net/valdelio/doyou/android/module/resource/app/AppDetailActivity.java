/*
 * Shows one app resource as three swipeable pages (intro, users, topics) in a ViewPager, with
 * three tab images kept in step with the pager. Intent parameters choose the resource and the
 * starting page. If any of the three required values is missing, only the layout is set and no
 * banner or pages are built. Each page loads its content the first time it is shown, and every
 * page switch retitles the banner and sets up the right-hand top button. That button downloads on
 * the user page and comments on the topic page; if checkUserLogin returns false, the comment is
 * retried from onActivityResult once that request code returns RESULT_OK.
 */
package net.valdelio.doyou.android.module.resource.app;

import android.app.Activity;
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
import net.valdelio.doyou.android.component.view.BaseResourceDetailView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.AppDetailActivityParameter;
import net.valdelio.doyou.android.data.auto.AppIntroViewParameter;
import net.valdelio.doyou.android.data.auto.Dynamic;
import net.valdelio.doyou.android.data.auto.DynamicSummary;
import net.valdelio.doyou.android.data.auto.ResourceTopicViewParameter;
import net.valdelio.doyou.android.data.auto.ResourceUserViewParameter;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.ViewUtils;

public class AppDetailActivity extends SharedDetailActivity implements
		View.OnClickListener {

	/**
	 * Page positions used to index pageToggers and pageViews and as ViewPager item positions, so
	 * the order of both arrays must match these values.
	 */
	private static final int APP_INTRO_VIEW_INDEX = 0;
	private static final int APP_USER_VIEW_INDEX = 1;
	private static final int APP_TOPIC_VIEW_INDEX = 2;

	// request code for the login screen shown before commenting
	private static final int REQUEST_CODE_COMMENT_LOGIN = 121544;

	/**
	 * Filled from the launching Intent in checkActivityParameter; later methods use its fields
	 * without null checks because they only run when that check passed.
	 */
	private AppDetailActivityParameter activityParameter;
	/**
	 * Index of the page now shown; onClick reads it to decide what the right-hand button does.
	 */
	private int selectedViewIndex = 0;
	/**
	 * Created lazily; always reach it through getResourceHandler.
	 */
	private ResourceHandler resourceHandler;

	private ImageView[] pageToggers;
	private View[] pageViews;
	private ViewPager viewPager;

	private BaseResourceDetailView appIntroView;
	private BaseResourceDetailView appUserView;
	private BaseResourceDetailView appTopicView;

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);

		setContentView(R.layout.activity_appdetail);

		// When a required parameter is missing, the activity stays on an empty layout with no
		// listeners or pages.
		if (this.checkActivityParameter()) {
			this.initTopBanner();
			this.initView();
		}
	}

	private boolean checkActivityParameter() {
		activityParameter = new AppDetailActivityParameter();
		activityParameter.parseIntentParameter(getIntent());

		return (activityParameter.resourceId != null
				&& activityParameter.resourceSummary != null && activityParameter.activityTypeName != null);
	}

	/**
	 * A name matching none of the three types sets no title and leaves selectedViewIndex at 0.
	 */
	private void initTopBanner() {
		if (activityParameter.activityTypeName
				.equals(ActivityType.AppIntro.toString())) {
			this.initTopBanner(R.string.app_detail);
			selectedViewIndex = APP_INTRO_VIEW_INDEX;
		} else if (activityParameter.activityTypeName
				.equals(ActivityType.AppUser.toString())) {
			this.initTopBanner(R.string.app_user);
			selectedViewIndex = APP_USER_VIEW_INDEX;
		} else if (activityParameter.activityTypeName
				.equals(ActivityType.AppTopic.toString())) {
			this.initTopBanner(R.string.app_topic);
			selectedViewIndex = APP_TOPIC_VIEW_INDEX;
		}
	}

	private void initView() {
		this.hideImageMiddle();
		this.hideImageRight();

		viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		pageToggers = new ImageView[3];
		pageToggers[0] = (ImageView) this
				.findViewById(R.id.image_page_togger1);
		pageToggers[1] = (ImageView) this
				.findViewById(R.id.image_page_togger2);
		pageToggers[2] = (ImageView) this
				.findViewById(R.id.image_page_togger3);

		// Routes tab taps to onClick.
		ViewUtils.bindClickListenerOnViews(this, pageToggers);

		// Must run before the adapter is built, because the adapter takes pageViews.
		this.initPageViews();

		ViewPageAdapter adapter = new ViewPageAdapter(pageViews);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new AppDetailPageChangeListener());

		// The start page is chosen here as well as in initTopBanner, because setSelectedPage also
		// loads the page and sets the top buttons; an unmatched type name selects no page, so
		// nothing loads.
		if (activityParameter.activityTypeName
				.equals(ActivityType.AppIntro.toString())) {
			this.setSelectedPage(APP_INTRO_VIEW_INDEX);
		} else if (activityParameter.activityTypeName
				.equals(ActivityType.AppUser.toString())) {
			this.setSelectedPage(APP_USER_VIEW_INDEX);
		} else if (activityParameter.activityTypeName
				.equals(ActivityType.AppTopic.toString())) {
			this.setSelectedPage(APP_TOPIC_VIEW_INDEX);
		}

		// The right-hand button's action depends on selectedViewIndex when it is tapped.
		this.getImageRight().setOnClickListener(this);
	}

	private void initPageViews() {
		AppIntroViewParameter appIntroViewParameter = new AppIntroViewParameter();
		appIntroViewParameter.resourceId = activityParameter.resourceId;
		appIntroViewParameter.resourceSummary = activityParameter.resourceSummary;

		// The casts assume the transponder returns BaseResourceDetailView instances. Only the
		// intro and user parameters carry the resource summary; the topic parameter gets just the
		// id.
		appIntroView = (BaseResourceDetailView) this
				.getActivityTransponder().createResourceDetailView(this,
						appIntroViewParameter, this.getActivityTransponder(),
						ActivityType.AppIntro);

		ResourceUserViewParameter appUserViewParameter = new ResourceUserViewParameter();
		appUserViewParameter.resourceId = activityParameter.resourceId;
		appUserViewParameter.resourceSummary = activityParameter.resourceSummary;

		appUserView = (BaseResourceDetailView) this
				.getActivityTransponder().createResourceDetailView(this,
						appUserViewParameter, this.getActivityTransponder(),
						ActivityType.AppUser);

		appUserView.setResourceDetailViewID(1);

		ResourceTopicViewParameter appTopicViewParameter = new ResourceTopicViewParameter();
		appTopicViewParameter.resourceId = activityParameter.resourceId;

		appTopicView = (BaseResourceDetailView) this
				.getActivityTransponder().createResourceDetailView(this,
						appTopicViewParameter, this.getActivityTransponder(),
						ActivityType.AppTopic);

		// Order must agree with the index constants, since the pager shows them by position.
		pageViews = new View[3];
		pageViews[0] = appIntroView;
		pageViews[1] = appUserView;
		pageViews[2] = appTopicView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.image_page_togger1) {
			this.setSelectedPage(APP_INTRO_VIEW_INDEX);
		} else if (id == R.id.image_page_togger2) {
			this.setSelectedPage(APP_USER_VIEW_INDEX);
		} else if (id == R.id.image_page_togger3) {
			this.setSelectedPage(APP_TOPIC_VIEW_INDEX);
		} else if (id == R.id.image_right) {
			// On the intro page the button is hidden and this branch does nothing.
			if (selectedViewIndex == APP_USER_VIEW_INDEX) {
				this.getResourceHandler().download(
						this.activityParameter.resourceSummary);
			} else if (selectedViewIndex == APP_TOPIC_VIEW_INDEX) {
				// When this returns false no comment is sent here; it is sent later from
				// onActivityResult.
				if (this.checkUserLogin(REQUEST_CODE_COMMENT_LOGIN)) {
					this.getResourceHandler()
							.comment(
									this.activityParameter.resourceSummary,
									new CommentResourceRequester());
				}
			}
		}
	}

	/**
	 * Shared entry point for tab taps, swipes and the initial selection. For viewIndex 2, tabs 0
	 * and 1 are deselected, tab 2 is selected, the pager moves to item 2 and showAppTopicView
	 * runs. An index outside 0..2 deselects every tab and shows nothing.
	 */
	private void setSelectedPage(int viewIndex) {
		selectedViewIndex = viewIndex;

		int count = pageToggers.length;

		for (int i = 0; i < count; i++) {
			ImageView togger = pageToggers[i];

			if (viewIndex == i) {
				togger.setSelected(true);
				viewPager.setCurrentItem(viewIndex);
				if (i == APP_INTRO_VIEW_INDEX) {
					this.showAppIntroView();
				} else if (i == APP_USER_VIEW_INDEX) {
					this.showAppUserView();
				} else if (i == APP_TOPIC_VIEW_INDEX) {
					this.showAppTopicView();
				}
			} else {
				togger.setSelected(false);
			}
		}
	}

	private void showAppIntroView() {
		// isInitialized stops the view reloading when the user returns to this page.
		if (!appIntroView.isInitialized()) {
			appIntroView.load();
		}

		this.initTopBanner(R.string.app_detail);
		this.hideImageMiddle();
		this.hideImageRight();
	}

	private void showAppUserView() {
		if (!appUserView.isInitialized()) {
			appUserView.load();
		}

		this.initTopBanner(R.string.app_user);
		// The user page swaps in the download icon, because onClick downloads while this page is
		// selected.
		this.getImageRight().setImageResource(R.drawable.topmenu_download);
		this.showImageRight();
		this.hideImageMiddle();
	}

	private void showAppTopicView() {
		if (!appTopicView.isInitialized()) {
			appTopicView.load();
		}

		this.initTopBanner(R.string.app_topic);
		// The topic page shows the comment icon, because onClick comments while this page is
		// selected.
		this.getImageRight().setImageResource(R.drawable.topmenu_comment);
		this.showImageRight();
		this.hideImageMiddle();
	}

	/**
	 * Creates the handler on first use and reuses it afterwards.
	 */
	public ResourceHandler getResourceHandler() {
		if (resourceHandler == null) {
			resourceHandler = new ResourceHandler(this);
		}

		return resourceHandler;
	}

	/**
	 * Sends swipes through setSelectedPage so the tabs, banner and lazy loading follow the pager.
	 */
	public class AppDetailPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int index) {
			setSelectedPage(index);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	}
	
	/**
	 * Handles the comment request from both onClick and onActivityResult, showing a toast for the
	 * outcome.
	 */
	class CommentResourceRequester extends AsyncServiceRequester {

		@Override
		public void onErrorUnsafe(String errorMessage) {
			SharedApplication.makeShortToast(R.string.tip_comment_failed);
		}

		@Override
		public void onResultUnsafe(ResultEx resultEx) {
			if (resultEx.isSuccess()) {
				SharedApplication.makeShortToast(R.string.tip_comment_success);
				// On success with no Dynamic in the result, the success toast still shows but the
				// topic view is not updated.
				Dynamic dynamic = (Dynamic) resultEx.getResultObject(Dynamic.class);
				if (dynamic != null) {
					DynamicSummary newDynamic = CommonUtils
							.getDynamicSummary(dynamic);
					appTopicView.commentSucceeded(newDynamic);
				}
			} else {
				SharedApplication.makeShortToast(R.string.tip_comment_failed);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return for the comment login request code retries the comment; any
		// other result gets no handling here.
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == REQUEST_CODE_COMMENT_LOGIN) {
				this.getResourceHandler().comment(
						this.activityParameter.resourceSummary,
						new CommentResourceRequester());
			}
		}
	}
}
