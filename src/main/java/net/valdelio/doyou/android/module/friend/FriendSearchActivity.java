/*
 * Lets the user search for other users by a typed keyword and page through the results in a
 * pull-to-load list, showing a recommended-follower cloud while no results are listed. Tapping the
 * search text calls startSearchUser(true), which starts a fresh search. Reaching the list bottom
 * calls onLoadMore, which calls startSearchUser(false) to fetch the next page for the stored
 * keyword. searchFriend sends the request with the searchLocked flag set, and its callbacks go to
 * searchFinished or searchFailed. Those two update the paging state (lastId, requestOffset,
 * hasMore) and choose which of the list, loading view, tips and recommendations is visible.
 */
package net.valdelio.doyou.android.module.friend;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.List;

import net.valdelio.doyou.android.component.activity.SharedDetailActivity;
import net.valdelio.doyou.android.component.adapter.FriendAdapter;
import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.component.view.PullRefreshListView;
import net.valdelio.doyou.android.component.view.RecommendedFollowerCloudView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.SearchFilter;
import net.valdelio.doyou.android.data.auto.SearchUserParameter;
import net.valdelio.doyou.android.data.auto.UserRelation;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.ViewUtils;

/**
 * 搜索好友界面。
 */
public class FriendSearchActivity extends SharedDetailActivity implements View.OnClickListener,
																		  PullRefreshListView.PullRefreshListViewListener {
	
	//views
	private PullRefreshListView listView;
	private RecommendedFollowerCloudView recommendedFollowerView;
	private View loadingView;
	private View clearView;
	private EditText	searchEdit;
	private FriendAdapter		adapter;
	
	//data
	private boolean searchLocked = false;
	/**
	 * Id of the last user in the most recent non-empty page, sent as lastId on the next request;
	 * null after resetValues.
	 */
	private Long lastId;
	/**
	 * Offset sent with the next page request; grows by 20, the requestCount page size, after each
	 * successful page while hasMore is true.
	 */
	private Integer requestOffset = 0;	
	/**
	 * Server's hasMore flag from the last successful response; picks the list's end state and
	 * whether requestOffset advances.
	 */
	private boolean hasMore = true;
	/**
	 * Keyword of the current search, captured on a fresh search and reused by load-more so paging
	 * stays on one query even if the text box is edited.
	 */
	private String searchWords;
	
	@Override
	public void onCreateUnsafe( Bundle savedInstanceState )
	{
		super.onCreateUnsafe( savedInstanceState );
		setContentView( R.layout.activity_friend_search );
		
		initTopBanner( R.string.find_friends );
		hideImageMiddle();
		hideImageRight();
		
		initView();
	}
	
	private void initView()
	{
		listView =  (PullRefreshListView) findViewById( R.id.list_view );
		listView.setBottomShadowEnable( true );
		listView.setPullRefreshListViewListener( this );
		// The list stays hidden until a search starts; the recommendation cloud is loaded below
		// and fills the screen first.
		hideView( listView );

		loadingView = findViewById( R.id.loading_data_layout );
		hideView( loadingView );

		recommendedFollowerView = (RecommendedFollowerCloudView) findViewById( R.id.recommended_follower_cloud_view );
		
		clearView = findViewById( R.id.image_clear );
		hideView( clearView );

		searchEdit =  (EditText) findViewById( R.id.edit_search );
		searchEdit.setHint( R.string.search_friend_hint );
		// Keeps the clear icon visible only while the box holds at least one character.
		searchEdit.addTextChangedListener( new TextWatcher() {
			
			@Override
			public void onTextChanged( CharSequence sequence, int start, int before, int count )
			{
			}

			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{
			}
			
			@Override
			public void afterTextChanged( Editable s )
			{
				if( s.length() > 0 )
					showView( clearView );
				else
					hideView( clearView );
			}
		});
		
		// Routes taps on both the search text and the clear icon to onClick.
		ViewUtils.bindClickListenerOnViews( this,this, R.id.text_search, R.id.image_clear );
		
		adapter = new FriendAdapter( this, listView, 1 );
		listView.setAdapter( adapter );
		listView.setOnItemClickListener( adapter );
		
		//初始化推荐关注
		recommendedFollowerView.getRecommendedFollowerList( this );
	}

	@Override
	public void onClick( View v )
	{
		int id = v.getId();
		if( id == R.id.text_search )
		{
			startSearchUser( true );
		}
		else if( id == R.id.image_clear )
		{
			searchEdit.getText().clear();
			hideView( clearView );
		}
		else if( id == R.id.text_tips )
		{
			startSearchUser( true );
		}
	}

	private void startSearchUser( boolean isRefresh )
	{
		if( searchLocked )
		{
			SharedApplication.makeShortToast( R.string.tip_searching );
			return;
		}

		// A fresh search reads the box, rejects empty input with a toast, clears the adapter and
		// shows the loading view before the request goes out.
		if( isRefresh )
		{
			String search = searchEdit.getText().toString();
			if( StrUtils.isEmpty( search ) )
			{
				SharedApplication.makeShortToast( R.string.search_friend_notification );
				return;
			}
			searchWords = search;
			hideContentTips();
			hideView( listView );
			listView.hideBottomShadow();
			adapter.clear();
			showView( loadingView );
		}
		else
		{
			// If load-more fires before any keyword was stored, the box text is used, and the list
			// is shown directly instead of the loading view.
			if( StrUtils.isEmpty( searchWords ) )
			{
				String search = searchEdit.getText().toString();
				if( StrUtils.isEmpty( search ) )
				{
					SharedApplication.makeShortToast( R.string.search_friend_notification );
					return;
				}
				searchWords = search;
				hideView( loadingView );
				showView( listView );
				hideContentTips();
			}
		}

		recommendedFollowerView.hide();
		
		SearchFilter searchFilter = new SearchFilter();
		searchFilter.type = 7;
		// The keyword is trimmed only here, when sent; searchWords keeps the text as typed.
		searchFilter.filterKey = searchWords.trim(); 
		
		SearchFilter[] searchFilters = new SearchFilter[]{ searchFilter };
		searchFriend( searchFilters, isRefresh );
	}
	
	/**
	 * isSwipeRefresh true resets paging first, so the first page goes out with offset 0 and no
	 * lastId.
	 */
	private void searchFriend( SearchFilter[] searchFilters, boolean isSwipeRefresh )
	{
		if( isSwipeRefresh )
			resetValues();

		// Both callbacks clear the lock, so an error result and a transport error unlock just as a
		// success does.
		searchLocked = true;
		// Drops focus and hides the soft keyboard so the results are not covered while loading.
		searchEdit.clearFocus();
		final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
		inputMethodManager.hideSoftInputFromWindow( searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
		SearchUserParameter parameter = new SearchUserParameter();
		parameter.sessionToken = SharedApplication.getInstance().getSessionToken();
		parameter.filters = searchFilters;
		parameter.lastId = lastId;
		parameter.requestCount = 20;
		parameter.requestOffset = requestOffset;

		UserService.searchUser( this, parameter, new AsyncServiceRequester()
		{
			@Override
			public void onErrorUnsafe( String message )
			{
				searchLocked = false;
				searchFailed();
			}

			@Override
			public void onResultUnsafe( ResultEx resultEx )
			{
				searchLocked = false;
				if( resultEx.isSuccess() )
				{
					// hasMore is stored before searchFinished runs, so updateListView and the
					// offset step see the new value.
					hasMore = resultEx.hasMore();
					List<UserRelation> userList = resultEx.getResultArray( UserRelation.class );
					searchFinished( userList, isSwipeRefresh );
				}
				else
				{
					searchFailed();
				}
			};
		} );
	}

	private void resetValues()
	{
		requestOffset = 0;
		lastId = null;
		hasMore = true;
	}

	/**
	 * Already loaded pages stay visible on failure; only an empty adapter gets the failure tip,
	 * which is made tappable to retry.
	 */
	private void searchFailed()
	{
		updateListView();
		SharedApplication.makeShortToast( R.string.tip_operate_failed );

		hideView( loadingView );

		if( adapter.getCountUnsafe() == 0 )
		{
			showContentTips( R.drawable.tips_pity, R.string.tip_search_failed );
			setContentTipsTextClickListener( this );
			hideView( listView );
			recommendedFollowerView.show();
		}
		else
		{
			showView( listView );
			hideContentTips();
			recommendedFollowerView.hide();
		}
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
	 * Example: a first page of 20 users with hasMore true sets lastId to the 20th user's id and
	 * moves requestOffset from 0 to 20; a final page with hasMore false leaves the offset
	 * unchanged.
	 */
	private void searchFinished( List<UserRelation> userList, boolean isSwipeRefresh )
	{
		//加载更多动画、加载成功动画
		updateListView();

		updateListViewData( userList, isSwipeRefresh );

		if( hasMore )
		{
			//更新请求参数
			requestOffset += 20;
		}

		hideView( loadingView );
		
		// A fresh search with zero results lands here, because startSearchUser cleared the adapter
		// and updateListViewData skipped the empty list.
		if( adapter.getCountUnsafe() == 0 )
		{
			showContentTips( R.drawable.tips_pity, R.string.tip_search_no_result );
			// The no-result tip gets no listener, unlike the failure tip, so tapping it does
			// nothing.
			setContentTipsTextClickListener( null );
			hideView( listView );
			recommendedFollowerView.show();
		}
		else
		{
			showView( listView );
			listView.showBottomShadow();
			hideContentTips();
			recommendedFollowerView.hide();
		}
	}
	
	/**
	 * A null or empty page changes nothing: lastId and the adapter contents stay as they were.
	 */
	private void updateListViewData( List<UserRelation> userList, boolean isSwipeRefresh )
	{
		if( null == userList )
			return;

		int userCount = userList.size(); 
		if( 0 == userCount )
			return;

		UserRelation user = userList.get( userCount - 1 );
		lastId = user.id;
		// The refresh flag is passed along with the page to the adapter.
		adapter.setContentList( userList, isSwipeRefresh );
	}

	@Override
	public void onRefresh()
	{
	}

	@Override
	public void onLoadMore()
	{
		// Continues the current keyword with the next page; refused with a toast while a request
		// is still running.
		startSearchUser( false );
	}
}
