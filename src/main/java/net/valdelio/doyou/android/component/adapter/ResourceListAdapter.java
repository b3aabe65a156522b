/*
 * Base list adapter for resource rows: it loads row icons with a shared default image, sends
 * per-row menu actions to a ResourceHandler created on first use, and tracks which row's menu is
 * open. A tap on a row's menu image goes to onResourceMenuImageCliked, which stores that row in
 * clickedResource and refreshes the list. Taps on menu cells go to one cached listener that picks
 * an action by the cell's view id. The favorite callbacks built in getResourceMenuClickListener
 * later read clickedResource to change its favorite flag, broadcast the change and redraw the
 * list. Favorite and comment actions need a logged-in user; otherwise they only show a toast.
 */
package net.valdelio.doyou.android.component.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.LazyImageLoader;
import net.valdelio.doyou.android.component.utility.ResourceHandler;
import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.SimpleCommentResourceRequester;
import net.valdelio.doyou.android.component.view.OperateCell;
import net.valdelio.doyou.android.component.view.OperateView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.FavoriteResourceChangedParameter;
import net.valdelio.doyou.android.data.auto.Resource;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.L;

public abstract class ResourceListAdapter extends ImagedListAdapter {

	/**
	 * Row whose menu was last toggled, or that was set through setClickedResource. The favorite
	 * result callbacks update this object; when it is null they send the broadcast without a
	 * resource id.
	 */
	protected ResourceSummary clickedResource;

	/**
	 * Created on first use by getResourceHandler, so code should go through that getter rather
	 * than read this field.
	 */
	private ResourceHandler resourceHandler;
	/**
	 * Cached menu listener; once it is set, every overload of getResourceMenuClickListener returns
	 * it unchanged.
	 */
	private View.OnClickListener resourceMenuClickListener = null;

	/**
	 * Loaded once from resources and shared by all rows as the placeholder icon.
	 */
	private Drawable defaultIcon;

	public ResourceListAdapter(Context context, ListView listView) {
		super(context, listView);
	}
	public ResourceListAdapter(Context context) {
		super(context, null);
	}

	public ResourceHandler getResourceHandler() {
		if(resourceHandler == null) {
			resourceHandler = new ResourceHandler(context);
		}
		return resourceHandler;
	}

	protected Drawable getDefaultIcon() {
		if(defaultIcon == null) {
			defaultIcon = context.getResources().getDrawable(R.drawable.default_pic_72);
		}

		return defaultIcon;
	}

	/**
	 * When the icon view exists, this adapter becomes its touch listener. The icon, its URL, the
	 * tag id, the current convertView and the default icon then go to the shared loader.
	 */
	protected void loadResourceIcon(LazyImageLoader imageLoader,
									ImageView iconImage,
						String iconUrl,
						Long tagIdentifier) {
		if(iconImage != null) {
			iconImage.setOnTouchListener(this);
		}
		CommonUtils.loadResourceIcon(imageLoader, tagIdentifier, iconImage,iconUrl,
											convertView, getDefaultIcon(), true);

	}

	protected void loadDataPlanIcon(LazyImageLoader imageLoader,
									ImageView iconImage,
						String iconUrl,
						Long tagIdentifier) {
		if(iconImage != null) {
			iconImage.setOnTouchListener(this);
		}
		CommonUtils.loadDataPlanIcon(imageLoader, tagIdentifier, iconImage,iconUrl,
											convertView, getDefaultIcon(), true);

	}

	/**
	 * Same load as loadResourceIcon, but no touch listener is attached to the icon.
	 */
	protected void loadResourceIconWithoutAnim(LazyImageLoader imageLoader,
									ImageView iconImage,
						String iconUrl,
						Long tagIdentifier) {
		CommonUtils.loadResourceIcon(imageLoader, tagIdentifier, iconImage,iconUrl,
											convertView, getDefaultIcon(), true);

	}

	/**
	 * Same load as loadDataPlanIcon, but no touch listener is attached to the icon.
	 */
	protected void loadDataPlanIconWithoutAnim(LazyImageLoader imageLoader,
									ImageView iconImage,
						String iconUrl,
						Long tagIdentifier) {
		CommonUtils.loadDataPlanIcon(imageLoader, tagIdentifier, iconImage,iconUrl,
											convertView, getDefaultIcon(), true);

	}

	protected void download(Resource resource) {
		getResourceHandler().download(resource);
	}

	protected void addFavorite(View clickedView,Resource resource, ServiceRequester requester) {
		// With no logged-in user, no request is sent and only a toast is shown; removeFavorite and
		// comment follow the same rule.
		if(SharedApplication.isUserLoggedIn()){
			getResourceHandler().addFavorite(clickedView, resource, requester);
		}else{
			SharedApplication.makeShortToast(R.string.you_are_not_login);
		}
	}

	protected void share(ResourceSummary resource) {
		getResourceHandler().share(resource);
	}

	protected void removeFavorite(View clickedView,Resource resource, ServiceRequester requester) {
		if(SharedApplication.isUserLoggedIn()){
			getResourceHandler().removeFavorite(clickedView, resource, requester);
		}else{
			SharedApplication.makeShortToast(R.string.you_are_not_login);
		}

	}

	protected void comment(Resource resource,AsyncServiceRequester commentResourceRequester) {

		if(SharedApplication.isUserLoggedIn()){
			getResourceHandler().comment(resource,commentResourceRequester);
		}else{
			SharedApplication.makeShortToast(R.string.you_are_not_login);
		}

	}

	protected void handleDataPlan(Long resourceId) {
		getResourceHandler().handleDataPlan(resourceId);
	}

	protected void hide(Resource resource) {
		getResourceHandler().hide(resource,this);
	}

	protected void show(Resource resource,Integer screenType) {
		getResourceHandler().show(resource,screenType,this);
	}

	protected void start(Context context,String packageName) {
		getResourceHandler().start(context,packageName);
	}

	public List<OperateCell> getMenuData(OperateView operateView,ResourceSummary resource, View.OnClickListener onClickListener) {
			 return ResourceHandler.getMenuData(operateView,resource,onClickListener);
	}

	public List<OperateCell> getFavoriteResourceMenuData(OperateView operateView,ResourceSummary resource, View.OnClickListener onClickListener) {
		return ResourceHandler.getFavoriteResourceMenuData(operateView,resource,onClickListener);
}

	/**
	 * The listener is built on the first call only, so the requesters passed on any later call are
	 * not used.
	 */
	public View.OnClickListener getResourceMenuClickListener(final AsyncServiceRequester commentServiceRequester,
															 final ServiceRequester removeFavoriteServiceRequester,
															 final ServiceRequester addFavoriteServiceRequester) {

		if(resourceMenuClickListener != null) {
			return resourceMenuClickListener;
		}

		resourceMenuClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each menu cell must carry its ResourceSummary as the view tag; a missing tag is
				// only logged and no action runs.
				ResourceSummary resource = (ResourceSummary) v.getTag();
				if(resource != null) {
					final int id = v.getId();
					// Ids not listed here are ignored, and the download and update ids both start
					// a download.
					switch(id) {
						case ResourceHandler.MENU_ID_DOWNLOAD:
						case ResourceHandler.MENU_ID_UPDATE://下载按钮
						{
							download(resource);
							break;
						}
						case ResourceHandler.MENU_ID_ADD_FAVORITE://添加收藏
						{
							addFavorite(v,resource, addFavoriteServiceRequester);
							break;
						}
						case ResourceHandler.MENU_ID_REMOVE_FAVORITE://移除收藏
						{
							removeFavorite(v,resource, removeFavoriteServiceRequester);
							break;
						}
						case ResourceHandler.MENU_ID_SHARE://分享
						{
							share(resource);
							break;
						}
						case ResourceHandler.MENU_ID_COMMENT:
						{
							comment(resource, commentServiceRequester);
							break;
						}
						case ResourceHandler.MENU_ID_START://启动应用
						{
							start(context,resource.packageName);
							break;
						}
						case ResourceHandler.MENU_ID_HANDLE_DATA_PALN:
						{
							handleDataPlan(resource.id);
							break;
						}
					}
				} else {
					L.e("no resource found in clicked view's tag.");
				}
			}

		};
		return resourceMenuClickListener;
	}

	/**
	 * Shortcut that uses a SimpleCommentResourceRequester for comments, together with the default
	 * favorite callbacks built below.
	 */
	public View.OnClickListener getResourceMenuClickListener() {
		return getResourceMenuClickListener(new SimpleCommentResourceRequester());
	}

	public View.OnClickListener getResourceMenuClickListener(final AsyncServiceRequester commentResourceRequester) {

		// On success the clicked row gets isMyFavorite = 2 and a broadcast with operation 1 is
		// sent. An error, or a result that is not a success, only shows the failure toast.
		ServiceRequester removeFavoriteServiceRequester = new ServiceRequester() {

			@Override
			public void onErrorUnsafe(String errorMessage) {
				SharedApplication.makeShortToast(R.string.tip_cancel_favorite_failed);
			}

			@Override
			public void onResultUnsafe(ResultEx resultEx) {
				if(resultEx.isSuccess()) {
					SharedApplication.makeShortToast(R.string.tip_cancel_favorite_success);

					if(clickedResource != null) {
						clickedResource.isMyFavorite = 2;
						sendFavoriteResourceChangedBroadcast(clickedResource.id, 1);

						// The refresh is posted to the application's handler rather than run
						// directly inside the result callback.
						SharedApplication.getInstance().getHandler().post(new Runnable() {

							@Override
							public void run() {
								notifyDataSetChanged();

							}

						});
					} else {
						sendFavoriteResourceChangedBroadcast(null, 1);
					}

				} else {
					SharedApplication.makeShortToast(R.string.tip_cancel_favorite_failed);

				}
			}
		};

		// Mirror of the remove callback: on success the row gets isMyFavorite = 1 and the
		// broadcast carries operation 2.
		ServiceRequester addFavoriteServiceRequester = new ServiceRequester() {

			@Override
			public void onErrorUnsafe(String errorMessage) {
				SharedApplication.makeShortToast(R.string.tip_favorite_failed);
			}

			@Override
			public void onResultUnsafe(ResultEx resultEx) {
				if(resultEx.isSuccess()) {
					SharedApplication.makeShortToast(R.string.tip_favorite_success);

					if(clickedResource != null) {
						clickedResource.isMyFavorite = 1;
						sendFavoriteResourceChangedBroadcast(clickedResource.id, 2);

						SharedApplication.getInstance().getHandler().post(new Runnable() {

							@Override
							public void run() {

								notifyDataSetChanged();

							}

						});
					} else {
						sendFavoriteResourceChangedBroadcast(null, 2);
					}
				}else{
					SharedApplication.makeShortToast(R.string.tip_favorite_failed);
				}

			}

		};
		return getResourceMenuClickListener(commentResourceRequester,removeFavoriteServiceRequester,addFavoriteServiceRequester);
	}

	/**
	 * 发送收藏夹修改广播。
	 *
	 * @param operation 操作
	 */
	private void sendFavoriteResourceChangedBroadcast(Long resourceId, Integer operation) {
		// A null operation sends nothing. Otherwise the resource id (which may be null) and the
		// operation are written into an intent with action "favorite_resource_changed", and the
		// intent is broadcast through the application instance.
		if(operation != null) {
			Intent intent = new Intent("favorite_resource_changed");

			FavoriteResourceChangedParameter parameter = new FavoriteResourceChangedParameter();

			parameter.resourceId = resourceId;
			parameter.operation = operation;
			parameter.setIntentParameter(intent);

			SharedApplication.getInstance().sendBroadcast(intent);
		}
	}

	/**
	 * Toggles the menu of the tapped row and closes the one opened before, so taps handled here
	 * leave only one menu open. For example, with row A open, tapping B closes A and opens B, and
	 * tapping B again closes it.
	 */
	public void onResourceMenuImageCliked(View v) {
		ResourceSummary resource = (ResourceSummary) v.getTag();
		if(resource != null) {
			boolean isMenuShown = false;

			// The new state is worked out before the old row is cleared. Without that order,
			// tapping the row that is already open would clear it first and then open it again.
			if(resource.isMenuShown == null || !resource.isMenuShown) {
				isMenuShown = true;
			}

			if(clickedResource != null) {
				clickedResource.isMenuShown = false;
			}

			clickedResource = resource;
			clickedResource.isMenuShown = isMenuShown;

			notifyDataSetChanged();
		} else {
			L.e("resource not found in clicked view's tag");
		}
	}

	/**
	 * Sets the row that the favorite callbacks will update, without changing any menu state.
	 */
	public void setClickedResource(ResourceSummary resource) {
		clickedResource = resource;
	}

}
