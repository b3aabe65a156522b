/*
 * Exposes the user-related web service operations as static calls that each build an endpoint URL
 * and post a parameter object to it. getUserRouter picks the base address from the service router
 * held by the SharedApplication singleton, and getServiceURL joins that base with one of the
 * operation-name constants below. Each asynchronous method first checks for a session token and,
 * if none is present, reports sessionError through the listener instead of sending anything;
 * otherwise it hands the URL, parameters and listener to sendAsyncPost. The single synchronous
 * call reads the session token and local user from SharedApplication itself and returns the
 * ResultEx directly, so the app must have stored both before calling it.
 */
package net.valdelio.doyou.android.component.utility.service;

import android.content.Context;
import android.view.View;

import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.AddUserFavoriteResourceParameter;
import net.valdelio.doyou.android.data.auto.AppraiseResourceParameter;
import net.valdelio.doyou.android.data.auto.BindPhoneNumberParameter;
import net.valdelio.doyou.android.data.auto.CancelFollowParameter;
import net.valdelio.doyou.android.data.auto.ConfigUserNotificationSettingParameter;
import net.valdelio.doyou.android.data.auto.ConfigUserPrivacySettingParameter;
import net.valdelio.doyou.android.data.auto.CreateUserFavoriteFolderParameter;
import net.valdelio.doyou.android.data.auto.FindPasswordParameter;
import net.valdelio.doyou.android.data.auto.FollowUserParameter;
import net.valdelio.doyou.android.data.auto.GetClusterListParameter;
import net.valdelio.doyou.android.data.auto.GetFansListByUserParameter;
import net.valdelio.doyou.android.data.auto.GetFollowerListByUserParameter;
import net.valdelio.doyou.android.data.auto.GetFriendListByUserParameter;
import net.valdelio.doyou.android.data.auto.GetInviteLinkByUserParameter;
import net.valdelio.doyou.android.data.auto.GetMatchedFriendListParameter;
import net.valdelio.doyou.android.data.auto.GetRecommendedFollowerListParameter;
import net.valdelio.doyou.android.data.auto.GetRecommendedUserListParameter;
import net.valdelio.doyou.android.data.auto.GetUserClusterListParameter;
import net.valdelio.doyou.android.data.auto.GetUserDetailParameter;
import net.valdelio.doyou.android.data.auto.GetUserFavoriteFolderListParameter;
import net.valdelio.doyou.android.data.auto.GetUserListByResourceParameter;
import net.valdelio.doyou.android.data.auto.GetUserNotificationSettingParameter;
import net.valdelio.doyou.android.data.auto.GetUserPrivacySettingParameter;
import net.valdelio.doyou.android.data.auto.InviteFriendParameter;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.data.auto.LoginUserParameter;
import net.valdelio.doyou.android.data.auto.LogoutUserParameter;
import net.valdelio.doyou.android.data.auto.ModifyResourcePrivacyParameter;
import net.valdelio.doyou.android.data.auto.ModifyUserAuthorityParameter;
import net.valdelio.doyou.android.data.auto.ModifyUserFavoriteFolderParameter;
import net.valdelio.doyou.android.data.auto.ModifyUserInfoParameter;
import net.valdelio.doyou.android.data.auto.RemoveUserFavoriteFolderParameter;
import net.valdelio.doyou.android.data.auto.RemoveUserFavoriteResourceParameter;
import net.valdelio.doyou.android.data.auto.ResetPasswordParameter;
import net.valdelio.doyou.android.data.auto.SearchUserParameter;
import net.valdelio.doyou.android.data.auto.ServiceRouter;
import net.valdelio.doyou.android.data.auto.VerifyPasswordTokenParameter;
import net.valdelio.doyou.android.data.auto.VerifyPhoneNumberTokenParameter;
import net.valdelio.doyou.android.global.SharedApplication;

/**
 * Holds no instance state: every member is static, and the unqualified helpers getServiceURL,
 * sendPost, sendAsyncPost, sessionError and userNotFoundError are inherited from ServiceBase, so
 * their behaviour lives there rather than here.
 */
public class UserService extends ServiceBase {
	
	/// Get Web Service endpoint
	public static String getUserRouter(){
		// The router is read on every call rather than cached, so a router replaced in
		// SharedApplication takes effect for the next request.
		final ServiceRouter router = SharedApplication.getInstance().getServiceRouter(); 
		// A user-specific router overrides the default: when userRouter is null, defaultRouter is
		// returned instead. When no router has been loaded at all the result is null, and every
		// caller in this class passes that value straight into getServiceURL without a check.
		if(router != null)
			return (router.userRouter != null) ? router.userRouter : router.defaultRouter;
		else
			return null;
	};
		
	/// Services
	private static final String GET_USER_LIST_BY_RESOURCE = "getUserListByResource";
	/**
	 * Each constant is the operation name that getServiceURL appends to the router base. Changing
	 * a string changes which operation is requested, whatever the Java method that uses it is
	 * called.
	 */
	private static final String GET_USER_CLUSTER_LIST = "getUserClusterList";
	private static final String GET_CLUSTER_LIST = "getClusterList";
	private static final String GET_FRIEND_LIST_BY_USER = "getFriendListByUser";
	private static final String GET_FOLLOWER_LIST_BY_USER = "getFollowerListByUser";
	private static final String GET_FANS_LIST_BY_USER = "getFansListByUser";
	private static final String GET_USER_DETAIL = "getUserDetail";
	private static final String MODIFY_USER_AUTHORITY = "modifyUserAuthority";
	private static final String GET_USER_NOTIFICATION_SETTING = "getUserNotificationSetting";
	private static final String CONFIG_USER_NOTIFICATION_SETTING = "configUserNotificationSetting";
	private static final String MODIFY_USER_INFO = "modifyUserInfo";
	private static final String CONFIG_USER_PRIVACY_SETTING = "configUserPrivacySetting";
	private static final String GET_USER_PRIVACY_SETTING = "getUserPrivacySetting";
	private static final String LOGIN_USER = "loginUser";
	private static final String LOGOUT_USER = "logoutUser";
	private static final String FOLLOW_USER = "followUser";
	private static final String CANCEL_FOLLOW = "cancelFollow";
	private static final String INVITE_FRIEND = "inviteFriend";
	private static final String GET_RECOMMENDED_FOLLOWER_LIST = "getRecommendedFollowerList";
	private static final String ADD_USER_FAVORITE_RESOURCE = "addUserFavoriteResource";
	private static final String REMOVE_USER_FAVORITE_RESOURCE = "removeUserFavoriteResource";
	private static final String FIND_PASSWORD = "findPassword";
	private static final String VERIFY_PASSWORD_TOKEN = "verifyPasswordToken";
	private static final String RESET_PASSWORD = "resetPassword";
	private static final String BIND_PHONE_NUMBER = "bindPhoneNumber";
	private static final String VERIFY_PHONE_NUMBER_TOKEN = "verifyPhoneNumberToken";
	private static final String GET_USER_FAVORITE_FOLDER_LIST = "getUserFavoriteFolderList";
	private static final String CREATE_USER_FAVORITE_FOLDER = "createUserFavoriteFolder";
	private static final String REMOVE_USER_FAVORITE_FOLDER = "removeUserFavoriteFolder";
	private static final String MODIFY_USER_FAVORITE_FOLDER = "modifyUserFavoriteFolder";
	private static final String SEARCH_USER = "searchUser";
	private static final String GET_INVITE_LINK_BY_USER = "getInviteLinkByUser";
	/**
	 * The URL names visibility while the method that uses it takes a
	 * ModifyResourcePrivacyParameter; only this string decides the operation requested, so
	 * renaming the parameter type leaves the request path unchanged.
	 */
	private static final String MODIFY_RESOURCE_VISIBILITY = "modifyResourceVisibility";
	private static final String GET_RECOMMENDED_USER_LIST = "getRecommendedUserList";
	private static final String GET_MATCHED_FRIEND_LIST = "getMatchedFriendList";
	private static final String APPRAISE_RESOURCE = "appraiseResource";

	/** Synchronous Calls **/

	/**
	 * Synchronous call for getInviteLinkByUser
	 * @return ResultEx
	 */	
	public static ResultEx getInviteLinkByUser(Context context) {
		// Assigned on exactly one of the three branches below, so the single return at the end
		// always has a value.
		ResultEx result;
		final SharedApplication instance = SharedApplication.getInstance();
		// The token comes from the app-wide session, not from a caller-supplied parameter object,
		// which differs from most of the asynchronous calls below.
		final String sessionToken = instance.getSessionToken();
		// The session is checked before the user, so a missing session is reported as sessionError
		// even when no local user exists either.
		if(sessionToken != null){
			final LocalUser user = instance.getLocalUser(); 
			// Both the user and its id must be present; a stored user without an id is treated the
			// same as no user and yields userNotFoundError.
			if(user != null && user.id != null){
				final GetInviteLinkByUserParameter parameters = new GetInviteLinkByUserParameter();
				parameters.sessionToken = sessionToken;
				parameters.userId = user.id;
				// sendPost hands back the ResultEx itself, so this method does not return until
				// the post has produced a result.
				final String url = getServiceURL(getUserRouter(), GET_INVITE_LINK_BY_USER); 
				result = sendPost(context, url, parameters);
			}else{
				result = userNotFoundError();
			}					
		}else{
			// No exception is thrown for a missing session or user; the caller must inspect the
			// returned ResultEx to tell failure from success.
			result = sessionError();
		}		
		return result;
	}


	/** Asynchronous Calls **/


	/**
	* Asynchronous call for getUserListByResource
 	*/
	public static void getUserListByResource(Context context,GetUserListByResourceParameter parameters,ServiceRequester listener) {
		// Only the token inside the caller's parameter object is checked, not the one in
		// SharedApplication, so the caller must fill parameters.sessionToken first. A null
		// parameters object throws NullPointerException here before anything is sent.
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), GET_USER_LIST_BY_RESOURCE);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			// The failure goes to the same listener that would receive the server reply, so
			// callers handle a missing session on their normal callback path and this method never
			// throws for it.
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for getUserClusterList
 	*/
	public static void getUserClusterList(Context context,GetUserClusterListParameter parameters,ServiceRequester listener) {
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), GET_USER_CLUSTER_LIST);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for getClusterList
 	*/
	public static void getClusterList(Context context,GetClusterListParameter parameters,ServiceRequester listener) {
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), GET_CLUSTER_LIST);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for getFriendListByUser
 	*/
	public static void getFriendListByUser(Context context,GetFriendListByUserParameter parameters,AsyncServiceRequester listener) {
		// Takes an AsyncServiceRequester instead of a ServiceRequester, so the sendAsyncPost and
		// sessionError calls here resolve against that listener type; getRecommendedFollowerList
		// and searchUser follow the same pattern.
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), GET_FRIEND_LIST_BY_USER);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for getFollowerListByUser
 	*/
	public static void getFollowerListByUser(Context context,GetFollowerListByUserParameter parameters,ServiceRequester listener) {
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), GET_FOLLOWER_LIST_BY_USER);
			// The follower and fans lists use different operation names and parameter types, but
			// the token check and posting are identical.
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for getFansListByUser
 	*/
	public static void getFansListByUser(Context context,GetFansListByUserParameter parameters,ServiceRequester listener) {
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), GET_FANS_LIST_BY_USER);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for getUserDetail
 	*/
	public static void getUserDetail(Context context,Long userId,ServiceRequester listener) {
		// Unlike its neighbours, this call builds its own parameter object from the app-wide
		// session token, so callers supply only the user id.
		final String sessionToken = SharedApplication.getInstance().getSessionToken();
		if(sessionToken != null){
			final GetUserDetailParameter parameters = new GetUserDetailParameter();
			// userId is a boxed Long copied without a null check, so a null id is placed in the
			// request as is.
			parameters.userId = userId;
			parameters.sessionToken = sessionToken;
			final String url = getServiceURL(getUserRouter(), GET_USER_DETAIL);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for modifyUserAuthority
 	*/
	public static void modifyUserAuthority(Context context,ModifyUserAuthorityParameter parameters,ServiceRequester listener) {
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), MODIFY_USER_AUTHORITY);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for getUserNotificationSetting
 	*/
	public static void getUserNotificationSetting(Context context,GetUserNotificationSettingParameter parameters,ServiceRequester listener) {
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), GET_USER_NOTIFICATION_SETTING);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for configUserNotificationSetting
 	*/
	public static void configUserNotificationSetting(Context context,ConfigUserNotificationSettingParameter parameters,ServiceRequester listener) {
		// Reading and configuring the notification setting are separate operations with separate
		// parameter types; this method only posts and does not touch any locally held copy of the
		// settings.
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), CONFIG_USER_NOTIFICATION_SETTING);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for modifyUserInfo
 	*/
	public static void modifyUserInfo(Context context,ModifyUserInfoParameter parameters,ServiceRequester listener) {
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), MODIFY_USER_INFO);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for configUserPrivacySetting
 	*/
	public static void configUserPrivacySetting(Context context,ConfigUserPrivacySettingParameter parameters,ServiceRequester listener) {
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), CONFIG_USER_PRIVACY_SETTING);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for getUserPrivacySetting
 	*/
	public static void getUserPrivacySetting(Context context,GetUserPrivacySettingParameter parameters,ServiceRequester listener) {
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), GET_USER_PRIVACY_SETTING);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for loginUser
 	*/
	public static void loginUser(Context context,LoginUserParameter parameters,ServiceRequester listener) {
		// Login follows the same rule as the other calls: with no sessionToken in the parameters
		// it reports sessionError and never posts, so the parameter object must already carry a
		// token before logging in.
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), LOGIN_USER);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for logoutUser
 	*/
	public static void logoutUser(Context context,LogoutUserParameter parameters,ServiceRequester listener) {
		// The token in the parameters is what the request carries; this method clears nothing in
		// SharedApplication itself.
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), LOGOUT_USER);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for followUser
 	*/
	public static void followUser(Context context,final View view,FollowUserParameter parameters,ServiceRequester listener) {
		// The View is forwarded to the sendAsyncPost overload that accepts one, as in
		// cancelFollow, the two favorite-resource calls and appraiseResource. On the session error
		// path the View is ignored and only the listener is called.
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), FOLLOW_USER);
			sendAsyncPost(context, view, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for cancelFollow
 	*/
	public static void cancelFollow(Context context,final View view,CancelFollowParameter parameters,ServiceRequester listener) {
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), CANCEL_FOLLOW);
			sendAsyncPost(context, view, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for inviteFriend
 	*/
	public static void inviteFriend(Context context,InviteFriendParameter parameters,ServiceRequester listener) {
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), INVITE_FRIEND);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for getRecommendedFollowerList
 	*/
	public static void getRecommendedFollowerList(Context context,GetRecommendedFollowerListParameter parameters,AsyncServiceRequester listener) {
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), GET_RECOMMENDED_FOLLOWER_LIST);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for addUserFavoriteResource
 	*/
	public static void addUserFavoriteResource(Context context,final View view,AddUserFavoriteResourceParameter parameters,ServiceRequester listener) {
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), ADD_USER_FAVORITE_RESOURCE);
			sendAsyncPost(context, view, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for removeUserFavoriteResource
 	*/
	public static void removeUserFavoriteResource(Context context,final View view,RemoveUserFavoriteResourceParameter parameters,ServiceRequester listener) {
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), REMOVE_USER_FAVORITE_RESOURCE);
			sendAsyncPost(context, view, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for findPassword
 	*/
	public static void findPassword(Context context,FindPasswordParameter parameters,ServiceRequester listener) {
		// The password-recovery calls here, verifyPasswordToken and resetPassword, apply the same
		// sessionToken check, so a caller without a token gets sessionError rather than a request.
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), FIND_PASSWORD);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for verifyPasswordToken
 	*/
	public static void verifyPasswordToken(Context context,VerifyPasswordTokenParameter parameters,ServiceRequester listener) {
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), VERIFY_PASSWORD_TOKEN);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for resetPassword
 	*/
	public static void resetPassword(Context context,ResetPasswordParameter parameters,ServiceRequester listener) {
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), RESET_PASSWORD);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for bindPhoneNumber
 	*/
	public static void bindPhoneNumber(Context context,BindPhoneNumberParameter parameters,ServiceRequester listener) {
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), BIND_PHONE_NUMBER);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for verifyPhoneNumberToken
 	*/
	public static void verifyPhoneNumberToken(Context context,VerifyPhoneNumberTokenParameter parameters,ServiceRequester listener) {
		// Binding a phone number and verifying its token are two separate posts; nothing here
		// links them, so the caller is responsible for issuing them in order.
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), VERIFY_PHONE_NUMBER_TOKEN);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for getUserFavoriteFolderList
 	*/
	public static void getUserFavoriteFolderList(Context context,GetUserFavoriteFolderListParameter parameters,ServiceRequester listener) {
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), GET_USER_FAVORITE_FOLDER_LIST);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for createUserFavoriteFolder
 	*/
	public static void createUserFavoriteFolder(Context context,CreateUserFavoriteFolderParameter parameters,ServiceRequester listener) {
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), CREATE_USER_FAVORITE_FOLDER);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for removeUserFavoriteFolder
 	*/
	public static void removeUserFavoriteFolder(Context context,RemoveUserFavoriteFolderParameter parameters,ServiceRequester listener) {
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), REMOVE_USER_FAVORITE_FOLDER);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for modifyUserFavoriteFolder
 	*/
	public static void modifyUserFavoriteFolder(Context context,ModifyUserFavoriteFolderParameter parameters,ServiceRequester listener) {
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), MODIFY_USER_FAVORITE_FOLDER);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for searchUser
 	*/
	public static void searchUser(Context context,SearchUserParameter parameters,AsyncServiceRequester listener) {
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), SEARCH_USER);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for modifyResourceVisibility
 	*/
	public static void modifyResourceVisibility(Context context,ModifyResourcePrivacyParameter parameters,ServiceRequester listener) {
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), MODIFY_RESOURCE_VISIBILITY);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for getRecommendedUserList
 	*/
	public static void getRecommendedUserList(Context context,GetRecommendedUserListParameter parameters,ServiceRequester listener) {
		// Like the other list calls, any paging or filter fields travel inside the parameter
		// object unchanged; this method reads nothing from it except sessionToken.
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), GET_RECOMMENDED_USER_LIST);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for getMatchedFriendList
 	*/
	public static void getMatchedFriendList(Context context,GetMatchedFriendListParameter parameters,ServiceRequester listener) {
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), GET_MATCHED_FRIEND_LIST);
			sendAsyncPost(context, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

	/**
	* Asynchronous call for appraiseResource
 	*/
	public static void appraiseResource(Context context,final View view,AppraiseResourceParameter parameters,ServiceRequester listener) {
		// Takes a View like followUser and forwards it with the request; when the token is missing
		// the View is unused and only the listener hears of the failure.
		if(parameters.sessionToken != null){
			final String url = getServiceURL(getUserRouter(), APPRAISE_RESOURCE);
			sendAsyncPost(context, view, url, parameters, listener);
		}else{
			sessionError(listener);
		}
	}

}
