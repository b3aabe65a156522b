/*
 * Sends a user's contacts, from the phone book or a social network account, to the server for
 * friend matching and marks the matches in a contact adapter. matchFriends picks a match type and
 * username prefix from snsType and turns the contacts into UserRelation entries with
 * processUserRelations. It then issues one request. A successful non-empty result is posted to the
 * given Handler, where the adapter is updated and the callback gets the matched count and index.
 * Errors, failed results and empty results produce no callback.
 */
package net.valdelio.doyou.android.module.friend;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.component.adapter.GroupContactAdapter;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.data.Contact;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.GetMatchedFriendListParameter;
import net.valdelio.doyou.android.data.auto.UserRelation;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.utility.StrUtils;

public class MatchFriendHelper
{
	public interface MatchFriendCallback
	{
		/**
		 * Receives adapter.getMatchedFriendCount() as maxCount and the index returned by
		 * adapter.matchFriendList as currentCount.
		 */
		void update( int maxCount, int currentCount );
	}
	
	public static void matchFriends( Context context, final Handler handler, int snsType, List<Contact> contactList,
			final GroupContactAdapter adapter, final MatchFriendCallback matchFriendCallback )
	{
		GetMatchedFriendListParameter parameter = new GetMatchedFriendListParameter();
		parameter.sessionToken = SharedApplication.getInstance().getSessionToken();
		
		String usernamePrefix = "";
		boolean isPhonebook = false;
		// snsType 1 to 3 choose a network prefix for usernames and 4 switches to phone numbers;
		// any other value leaves matchType unset and the prefix empty, so uids are sent without a
		// prefix.
		if( snsType == 1 )
		{
			parameter.matchType = 2;
			usernamePrefix = "weibo:";
		}
		else if( snsType == 2 )
		{
			parameter.matchType = 3;
			usernamePrefix = "qq:";
		}
		else if( snsType == 3 )
		{
			parameter.matchType = 4;
			usernamePrefix = "renren:";
		}
		else if( snsType == 4 )
		{
			parameter.matchType = 1;
			isPhonebook = true;
		}
		parameter
			.friendList = processUserRelations( contactList, usernamePrefix, isPhonebook );
		
		UserService.getMatchedFriendList( context, parameter, new ServiceRequester()
		{
			@Override
			public void onErrorUnsafe( String message )
			{
			}

			@Override
			public void onResultUnsafe( ResultEx resultEx )
			{
				if( resultEx.isSuccess() )
				{
					final List<UserRelation> matchedUserRelationList = resultEx.getResultArray( UserRelation.class );
					if( matchedUserRelationList != null && matchedUserRelationList.size() > 0 )
					{
						// The adapter update and callback are posted to the handler, so they run
						// on the handler's thread rather than in the request callback.
						handler.post(  new Runnable()
						{
							@Override
							public void run()
							{
								int matchedIndex = adapter.matchFriendList( matchedUserRelationList );
								matchFriendCallback.update( adapter.getMatchedFriendCount(), matchedIndex );
							}
						} );
					}
				}
			}

			
		} );
	}
	
	/**
	 * Contacts with an empty key are skipped, so the array can be shorter than the list; example:
	 * prefix "qq:" and uid "123" give username "qq:123", while phone-book entries carry only the
	 * phone number.
	 */
	private static UserRelation[] processUserRelations( List<Contact> contactList, String usernamePrefix, boolean isPhonebook )
	{
		int count = contactList.size();
		List<UserRelation> userRelationList = new ArrayList<UserRelation>( count );
		
		for( int i = 0; i < count; i++ )
		{
			Contact contact = contactList.get( i );
			
			if( isPhonebook )
			{
				if( StrUtils.notEmpty( contact.phoneNumber ) )
				{
					UserRelation userRelation = new UserRelation();
					userRelation.phoneNumber = contact.phoneNumber;
					userRelationList.add( userRelation );
				}
			}
			else
			{
				if( StrUtils.notEmpty( contact.uid ) )
				{
					UserRelation userRelation = new UserRelation();
					userRelation.username = new StringBuilder( usernamePrefix ).append( contact.uid ).toString();
					userRelationList.add( userRelation );
				}
			} 
		}
		
		return userRelationList.toArray( new UserRelation[0] );
	}
}
