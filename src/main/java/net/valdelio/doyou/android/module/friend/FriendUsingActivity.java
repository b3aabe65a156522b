/*
 * Shows resources that the user's friends have used on the current channel as a paged pull-to-load
 * list, with a find-friends prompt and recommended followers when there is nothing to list. When
 * the user is logged in, initView calls init, which builds the adapter and fetches the first page.
 * Otherwise only the prompt and recommendations appear, and init waits for a login result in
 * onActivityResult. Each page goes through getFriendUsingResourceList, whose callbacks call
 * loadFinished or loadFailed. Those advance the paging state (lastId, requestOffset, hasMore) and
 * switch between list, tips and prompt, while tipsFunction records what a tap on the tip text
 * does.
 */
package net.valdelio.doyou.android.module.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import net.valdelio.doyou.android.component.activity.SharedSlidingActivity;
import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.ResourceService;
import net.valdelio.doyou.android.component.view.PullRefreshListView;
import net.valdelio.doyou.android.component.view.RecommendedFollowerView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.FriendUsingActivityParameter;
import net.valdelio.doyou.android.data.auto.GetResourceListOfFriendByChannelParameter;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.friend.assist.FriendUsingResourceAdapter;
import net.valdelio.doyou.android.resource.R;

//使用过
public class FriendUsingActivity extends SharedSlidingActivity implements PullRefreshListView.PullRefreshListViewListener,
																				View.OnClickListener
{
	/**
	 * Sent as userRequestCount with every page request.
	 */
	private static final int EACH_ITEM_USER_REQUEST_COUNT = 4;
	/**
	 * Passed to checkUserLogin from the find-friends prompt; onActivityResult matches it to open
	 * the AddFriend screen after a successful login.
	 */
	private static final int FIND_FRIEND_LOGIN_REQUEST_CODE = 231;
	/**
	 * Values of tipsFunction, read by onClick to decide what a tap on the tip text does.
	 */
	private static final int TIPS_FUNCTION_LOGIN = 1;
	private static final int TIPS_FUNCTION_LOAD_FAILED = 2;
	
	private PullRefreshListView listView;
	private View findFriendTipsView;
	private RecommendedFollowerView recommendedFollowerView;
	
	/**
	 * Null until init runs, which happens only for a logged-in user; onActivityResult checks it so
	 * init is not repeated.
	 */
	private FriendUsingResourceAdapter adapter;

	//data
	private Long lastId;
	private Integer requestOffset = 0;	
	/**
	 * Server's hasMore from the last successful page; chooses the list end state and whether
	 * requestOffset advances.
	 */
	private boolean hasMore = true;
	
	private int tipsFunction;

	@Override
	public void onCreateUnsafe( Bundle savedInstanceState )
	{
		super.onCreateUnsafe( savedInstanceState );

		setContentView( R.layout.activity_friend_using );

		initView();
	}

	private void initView()
	{
		// The parameters are read from the launching intent and used to set up the top bar.
		FriendUsingActivityParameter parameter = new FriendUsingActivityParameter();
		parameter.parseIntentParameter( getIntent() );
		
		initTopView( parameter, R.string.tab_friend_using );
		getTopTab().setFriendUsingSelected();

		findFriendTipsView = findViewById( R.id.layout_friend_tips );
		recommendedFollowerView = (RecommendedFollowerView) findViewById( R.id.recommended_follower_view );
		
		recommendedFollowerView.hide();
		listView = (PullRefreshListView) findViewById( R.id.list_view );
		// When logged out, no adapter is created and no list request is made. init runs later from
		// onActivityResult after a login under USER_LOGIN_REQUEST_CODE or FIND_FRIEND_LOGIN_REQUEST_CODE.
		if( SharedApplication.isUserLoggedIn() )
		{
			init();
		}
		else
		{
			hideContentTips();
			showFindFriendView();
			recommendedFollowerView.getRecommendedFollowerList( this );
			recommendedFollowerView.show();
		}
		
		showImageRight();
	}
	
	/**
	 * The adapter must exist before the first request, because loadFinished and loadFailed both
	 * read its count.
	 */
	private void init()
	{
		listView.setBottomShadowEnable( true );
		listView.initLoadingView();
		listView.setPullRefreshListViewListener( this );

		adapter = new FriendUsingResourceAdapter( this, listView, getChannel() );
		listView.setAdapter( adapter );
		listView.setOnItemClickListener( adapter );
		
		getFriendUsingResourceList();
	}

	//使用过
		private void getFriendUsingResourceList()
		{
			// With no channel, no request is made and neither load callback runs.
			Integer channel = getChannel();
			if( channel == null )
				return;
			
			GetResourceListOfFriendByChannelParameter parameter = new GetResourceListOfFriendByChannelParameter();
			parameter.channel = channel;
			parameter.sessionToken = SharedApplication.getInstance().getSessionToken();
			// Page size 20, matching the requestOffset += 20 step in updateListViewData.
			parameter.requestCount = 20;
			parameter.lastId = lastId;
			parameter.requestOffset = requestOffset;
			parameter.userRequestCount = EACH_ITEM_USER_REQUEST_COUNT;
			ResourceService.getResourceListOfFriendByChannel( this, parameter, new AsyncServiceRequester()
			{
				@Override
				public void onErrorUnsafe( String message )
				{
					loadFailed();
				}

				@Override
				public void onResultUnsafe( ResultEx resultEx )
				{
					if( resultEx.isSuccess() )
					{
						// hasMore is stored before loadFinished so updateListView and the offset
						// step use this response's value.
						hasMore = resultEx.hasMore();
						List<ResourceSummary> resourceList = resultEx.getResultArray( ResourceSummary.class );
						loadFinished( resourceList );
					}
					else
					{
						loadFailed();
					}
				}
			} );
		}

		/**
		 * Items already loaded stay visible; only an empty adapter gets the failure tip, which is
		 * marked as a retry in tipsFunction.
		 */
		private void loadFailed()
		{
			updateListView();
			if( adapter.getCountUnsafe() == 0 )
			{
				showContentTips( R.drawable.tips_failed, R.string.tips_failed );
				tipsFunction = TIPS_FUNCTION_LOAD_FAILED;
				setContentTipsTextClickListener( this );
				hideView( listView );
				hideView( findFriendTipsView );
				recommendedFollowerView.show();
			}
			else
			{
				hideContentTips();
				hideView( findFriendTipsView );
				showView( listView );
				recommendedFollowerView.hide();
			}
		}

		/**
		 * An empty result swaps the list for the find-friends prompt and reloads the
		 * recommendations.
		 */
		private void loadFinished( List<ResourceSummary> resourceList )
		{
			updateListView();
			updateListViewData( resourceList );
			if( adapter.getCountUnsafe() == 0 )
			{
				hideContentTips();
				hideView( listView );
				showFindFriendView();
				hideView( listView );
				listView.hideBottomShadow();
				recommendedFollowerView.getRecommendedFollowerList( this );
				recommendedFollowerView.show();
			}
			else
			{
				hideContentTips();
				hideView( findFriendTipsView );
				showView( listView );
				listView.showBottomShadow();
				recommendedFollowerView.hide();
			}
		}

		/**
		 * The prompt's text gets this listener only if the layout contains it; onClick then
		 * handles it as the find-friends action.
		 */
		private void showFindFriendView()
		{
			showView( findFriendTipsView );
			View findFriendView = findFriendTipsView.findViewById( R.id.text_friend_tips );
			if( findFriendView != null )
				findFriendView.setOnClickListener( this );
		}
		
		/**
		 * 当pull view向上/下拉动恢复时，需要设置此view的状态。此函数设置pull view的状态。
		 */
		private void updateListView(  )
		{
			if( hasMore )
			{
				listView.pullLoadFinished();
			}
			else
			{
				listView.loadFinished();
			}
		}

		/**
		 * Unlike the search screen, the offset advances here and only for a non-empty page;
		 * example: 20 items with hasMore true move requestOffset from 0 to 20 and set lastId to
		 * the 20th item's id.
		 */
		private void updateListViewData( List<ResourceSummary> resourceList )
		{
			if( resourceList != null )
			{
				int count = resourceList.size();
				if( count > 0 )
				{
					if( hasMore )
					{
						requestOffset += 20;
					}

					ResourceSummary resource = resourceList.get( count - 1 );
					lastId = resource.id;
					adapter.setContentList( resourceList );
				}
			}
		}
		
		@Override
		public void onRefresh()
		{
		}

		@Override
		public void onLoadMore()
		{
			// Fetches the next page with the current lastId and requestOffset.
			getFriendUsingResourceList();
		}

		@Override
		public void onClick( View v )
		{
			int id = v.getId();
			if( id == R.id.text_tips )
			{
				if( tipsFunction == TIPS_FUNCTION_LOGIN )
				{
					// The code must match the one checked in onActivityResult.
					checkUserLogin( USER_LOGIN_REQUEST_CODE );
				}
				else if( tipsFunction == TIPS_FUNCTION_LOAD_FAILED )
				{
					// Retry runs only when nothing is loaded; it shows the loading state and
					// refetches without resetting the paging values.
					if( adapter.getCountUnsafe() == 0 )
					{
						hideContentTips();
						showView( listView );
						listView.initPullLoadingView();
						listView.hideBottomShadow();
						getFriendUsingResourceList();
					}
				}
			}
			else if( id == R.id.text_friend_tips )
			{
				// When checkUserLogin returns false, the AddFriend screen is opened from
				// onActivityResult once a RESULT_OK arrives under this code.
				if( checkUserLogin( FIND_FRIEND_LOGIN_REQUEST_CODE ) )
					getActivityTransponder().startActivity( this, ActivityType.AddFriend );
			}
		}

		@Override
		protected void onActivityResult( int requestCode, int resultCode, Intent data )
		{
			super.onActivityResult( requestCode, resultCode, data );
			// Any result other than RESULT_OK, such as a cancelled login, leaves the screen as it
			// is.
			if( resultCode != RESULT_OK )
				return;

			if( requestCode == USER_LOGIN_REQUEST_CODE )
			{
				init();
			}
			else if( requestCode == FIND_FRIEND_LOGIN_REQUEST_CODE ){
				// Skips init when the list was already built, so the adapter is not recreated and
				// the first page not fetched twice.
				if( adapter == null )
					init();
				getActivityTransponder().startActivity( this, ActivityType.AddFriend );
			}
		}
}
