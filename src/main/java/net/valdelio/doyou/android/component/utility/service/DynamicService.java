/*
 * Posts broadcast and comment requests to the server over the dynamic route. These cover fetching
 * the displayed feed, a user's broadcasts, a resource's topics and a topic's replies, plus
 * creating broadcasts, commenting, sharing and loading one broadcast's detail. Every request
 * method takes the same path: it checks parameter.sessionToken, builds the URL from
 * getDynamicRouter and a method-name constant through getServiceURL, then calls sendAsyncPost with
 * an AsyncServiceRequester. A null token goes to sessionError, and nothing is posted.
 */
package net.valdelio.doyou.android.component.utility.service;

import android.content.Context;

import net.valdelio.doyou.android.data.auto.CommentDynamicParameter;
import net.valdelio.doyou.android.data.auto.CommentResourceParameter;
import net.valdelio.doyou.android.data.auto.CreateDynamicParameter;
import net.valdelio.doyou.android.data.auto.GetDynamicDetailParameter;
import net.valdelio.doyou.android.data.auto.GetDynamicListByUserParameter;
import net.valdelio.doyou.android.data.auto.GetHappeningDynamicListParameter;
import net.valdelio.doyou.android.data.auto.GetReplyListByTopicParameter;
import net.valdelio.doyou.android.data.auto.GetTopicListByResourceParameter;
import net.valdelio.doyou.android.data.auto.ServiceRouter;
import net.valdelio.doyou.android.data.auto.ShareResourceParameter;
import net.valdelio.doyou.android.global.SharedApplication;

public class DynamicService extends ServiceBase {
	/** 获取客户端中展示的内容 */
	private static final String GET_HAPPENING_DYNAMIC_LIST = "getHappeningDynamicList";
	/** 获取用户广播 */
	public static final String GET_DYNAMIC_LIST_BY_USER = "getDynamicListByUser";

	/** 获取某个资源的话题摘要列表 */
	private static final String GET_TOPIC_LIST_BY_RESOURCE = "getTopicListByResource";
	/** 获取指定话题下的小狗留言 */
	private static final String GET_REPLY_LIST_BYTOPIC = "getReplyListByTopic";
	/** 发广播信息 */
	private static final String CREATE_DYNAMIC = "createDynamic";
	/** 评论资源，给小狗资源留言或者是评论资源 */
	private static final String COMMENT_RESOURCE = "commentResource";
	/** 评论广播或者评论话题 或者话题留言 */
	private static final String COMMENT_DYNAMIC = "commentDynamic";
	/** 分享小狗资源 */
	private static final String SHARE_RESOURCE = "shareResource";
	/** 获取广播信息详情 */
	private static final String GET_DYNAMIC_DETAIL = "getDynamicDetail";

	/**
	 * Uses dynamicRouter when the shared ServiceRouter provides one, otherwise defaultRouter;
	 * returns null before any ServiceRouter is set, and that null is passed on to getServiceURL.
	 */
	public static String getDynamicRouter()
	{
		ServiceRouter router = SharedApplication.getInstance().getServiceRouter();
		if(router != null)
		{
			if(router.dynamicRouter != null)
				return router.dynamicRouter;
			else
				return router.defaultRouter;
		}
		return null;
	}

	/**
	 * 获取客户端中展示的内容
	 */
	public static void getHappeningDynamicList(Context context, GetHappeningDynamicListParameter parameter, AsyncServiceRequester requester) {
		// The token comes from the parameter, so the caller must fill it first. Because the method
		// returns nothing, the reply reaches the caller only through the requester.
		if(parameter.sessionToken != null)
		{
			String url = getServiceURL(getDynamicRouter(), GET_HAPPENING_DYNAMIC_LIST);
			sendAsyncPost(context, url, parameter, requester);
		}
		else
			sessionError(requester);
	}
	
	/**
	 * 获取用户广播
	 */
	public static void getDynamicListByUser(Context context, GetDynamicListByUserParameter parameter, AsyncServiceRequester requester) {
		// GET_DYNAMIC_LIST_BY_USER is the only public method-name constant in this class; the
		// others are private.
		if(parameter.sessionToken != null)
		{
			String url = getServiceURL(getDynamicRouter(), GET_DYNAMIC_LIST_BY_USER);
			sendAsyncPost(context, url, parameter, requester);
		}
		else
			sessionError(requester);
	}
	
	/**
	 * 获取某个资源的话题摘要列表
	 */
	public static void getTopicListByResource(Context context, GetTopicListByResourceParameter parameter, AsyncServiceRequester requester) {
		if(parameter.sessionToken != null)
		{
			String url = getServiceURL(getDynamicRouter(), GET_TOPIC_LIST_BY_RESOURCE);
			sendAsyncPost(context, url, parameter, requester);
		}
		else
			sessionError(requester);
	}
	
	/**
	 * 获取指定话题下的小狗留言
	 */
	public static void getReplyListByTopic(Context context, GetReplyListByTopicParameter parameter, AsyncServiceRequester requester) {
		if(parameter.sessionToken != null)
		{
			String url = getServiceURL(getDynamicRouter(), GET_REPLY_LIST_BYTOPIC);
			sendAsyncPost(context, url, parameter, requester);
		}
		else
			sessionError(requester);
	}
	
	/** 发广播信息 */
	public static void createDynamic(Context context, CreateDynamicParameter parameter, AsyncServiceRequester requester) {
		// Creating, commenting and sharing send their payloads the same way as the list queries:
		// one asynchronous POST on the dynamic route, with no check beyond the token.
		if(parameter.sessionToken != null)
		{
			String url = getServiceURL(getDynamicRouter(), CREATE_DYNAMIC);
			sendAsyncPost(context, url, parameter, requester);
		}
		else
			sessionError(requester);

	}
	
	/** 评论资源，给小狗资源留言或者是评论资源*/
	public static void commentResource(Context context, CommentResourceParameter parameter, AsyncServiceRequester requester) {
		if(parameter.sessionToken != null)
		{
			String url = getServiceURL(getDynamicRouter(), COMMENT_RESOURCE);
			sendAsyncPost(context, url, parameter, requester);
		}
		else
			sessionError(requester);
	}
	
	/** 评论广播或者评论话题 或者话题留言 */
	public static void commentDynamic(Context context, CommentDynamicParameter parameter, AsyncServiceRequester requester) {
		if(parameter.sessionToken != null)
		{
			String url = getServiceURL(getDynamicRouter(), COMMENT_DYNAMIC);
			sendAsyncPost(context, url, parameter, requester);
		}
		else
			sessionError(requester);
	}
	
	/** 分享小狗资源*/
	public static void shareResource(Context context, ShareResourceParameter parameter, AsyncServiceRequester requester) {
		if(parameter.sessionToken != null)
		{
			String url = getServiceURL(getDynamicRouter(), SHARE_RESOURCE);
			sendAsyncPost(context, url, parameter, requester);
		}
		else
			sessionError(requester);

	}

	/**
	 * 获取广播信息详情
	 */
	public static void getDynamicDetail(Context context, GetDynamicDetailParameter parameter, AsyncServiceRequester requester) {
		// The target broadcast is identified only by fields in the parameter, which this method
		// passes through without inspecting them.
		if(parameter.sessionToken != null)
		{
			String url = getServiceURL(getDynamicRouter(), GET_DYNAMIC_DETAIL);
			sendAsyncPost(context, url, parameter, requester);
		}
		else
			sessionError(requester);

	}
}
