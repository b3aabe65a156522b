package net.valdelio.doyou.android.component.utility.service;

import android.content.Intent;
import android.os.Handler;

import net.valdelio.doyou.android.component.button.CustomImageButton;
import net.valdelio.doyou.android.component.utility.ResourceHandler;
import net.valdelio.doyou.android.component.view.OperateView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.FavoriteResourceChangedParameter;
import net.valdelio.doyou.android.data.auto.Resource;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

/**
 * Finishes adding (isAdd true) or removing a favorite made from an OperateView's menu: it tells
 * the user, marks the view's resource, announces the change and turns the menu's favorite button
 * into its opposite, so the next click undoes this one.
 */
public class SimpleHandleFavoriteRequester extends ServiceRequester {
	private Handler handler;
	private OperateView operateView;
	private boolean isAdd;

	public SimpleHandleFavoriteRequester(Handler handler, OperateView operateView, boolean isAdd) {
		this.handler = handler;
		this.operateView = operateView;
		this.isAdd = isAdd;
	}

	@Override
	public void onErrorUnsafe(String message) {
		SharedApplication.makeShortToast(isAdd ? R.string.tip_favorite_failed : R.string.tip_cancel_favorite_failed);
	}

	@Override
	public void onResultUnsafe(ResultEx result) {
		if (result.isFailed()) {
			onErrorUnsafe(result.message);
			return;
		}

		SharedApplication.makeShortToast(isAdd ? R.string.tip_favorite_success : R.string.tip_cancel_favorite_success);

		// isMyFavorite 1 means favorite and 2 not; the broadcast's operation codes are the other
		// way round.
		Long resourceId = null;
		Resource resource = operateView.getResource();
		if (resource != null) {
			resourceId = resource.id;
			if (resource instanceof ResourceSummary) {
				((ResourceSummary) resource).isMyFavorite = isAdd ? 1 : 2;
			}
		}
		sendFavoriteResourceChangedBroadcast(resourceId);

		handler.post(new SafeRunnable() {
			@Override
			public void runUnsafe() {
				switchFavoriteButton();
			}
		});
	}

	private void sendFavoriteResourceChangedBroadcast(Long resourceId) {
		Intent intent = new Intent("favorite_resource_changed");
		FavoriteResourceChangedParameter parameter = new FavoriteResourceChangedParameter();
		parameter.resourceId = resourceId;
		parameter.operation = isAdd ? FavoriteResourceChangedParameter.OperationCode.ADD
				: FavoriteResourceChangedParameter.OperationCode.REMOVE;
		parameter.setIntentParameter(intent);
		SharedApplication.getInstance().sendBroadcast(intent);
	}

	/**
	 * The button keeps its click listener; the menus dispatch on the button id, so the new id
	 * gives the opposite action.
	 */
	private void switchFavoriteButton() {
		int fromId = isAdd ? ResourceHandler.MENU_ID_ADD_FAVORITE : ResourceHandler.MENU_ID_REMOVE_FAVORITE;
		CustomImageButton button = operateView.getButton(fromId);
		if (button != null) {
			if (isAdd) {
				button.setId(ResourceHandler.MENU_ID_REMOVE_FAVORITE);
				button.setImageViewRes(R.drawable.submenu_collected);
				button.setTextViewRes(R.string.cancel);
			} else {
				button.setId(ResourceHandler.MENU_ID_ADD_FAVORITE);
				button.setImageViewRes(R.drawable.submenu_collect);
				button.setTextViewRes(R.string.add_favorite);
			}
		}
	}
}
