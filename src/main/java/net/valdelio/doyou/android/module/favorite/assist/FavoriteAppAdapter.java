/*
 * Backs favourite lists by collecting pages of ResourceSummary from setContentList and binding
 * each row through FavoriteAppViewHolder. favoriteType picks the row menu:
 * FAVORITE_TYPE_MY_FAVORITE adds a comment and a removal requester, and other types get the base
 * menu. Taps on an icon or a row open the resource detail page, and taps on the menu image are
 * passed to the base class. After a successful removal, the item is dropped on the main handler.
 * If the list is then empty and the context is a FavoriteAppActivity, that activity updates its
 * tips.
 */
package net.valdelio.doyou.android.module.favorite.assist;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;

import net.valdelio.doyou.android.component.adapter.ResourceListAdapter;
import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.ResourceHandler;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.SimpleCommentResourceRequester;
import net.valdelio.doyou.android.component.view.OperateCell;
import net.valdelio.doyou.android.component.view.OperateView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.favorite.FavoriteAppActivity;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.StrUtils;

public class FavoriteAppAdapter extends ResourceListAdapter implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Only setContentList and the removal task change it. resourceCount mirrors its size after
	 * each change and is what getCountUnsafe reports.
	 */
	private List<ResourceSummary> resourceList = new LinkedList<ResourceSummary>();
	private int resourceCount = 0;

	public static final int FAVORITE_TYPE_MY_FAVORITE = 1;
	public static final int FAVORITE_TYPE_FRIEND_FAVORITE = 2;

	private int favoriteType;

	private String priceLabel;
	private String sizeLabel;

	/**
	 * Set only when the context is a FavoriteAppActivity. Otherwise the empty-list callback after
	 * a removal is skipped.
	 */
	private FavoriteAppActivity favoriteAppActivity;

	public FavoriteAppAdapter(Context context, ListView listView,
			int favoriteType) {
		super(context, listView);
		if (context instanceof FavoriteAppActivity) {
			this.favoriteAppActivity = (FavoriteAppActivity) context;
		}

		this.favoriteType = favoriteType;

		this.priceLabel = context.getString(R.string.price_label);
		this.sizeLabel = context.getString(R.string.size_label);
	}

	/**
	 * Appends rather than replaces, so each page adds to earlier ones. Null is ignored.
	 */
	public void setContentList(List<ResourceSummary> parameterResourceList) {
		if (parameterResourceList != null) {
			resourceList.addAll(parameterResourceList);
			resourceCount = resourceList.size();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCountUnsafe() {
		return resourceCount;
	}

	@Override
	public Object getItemUnsafe(int position) {
		return resourceList.get(position);
	}

	@Override
	public View getViewUnsafe(int position, View convertView, ViewGroup parent) {
		FavoriteAppViewHolder holder = null;
		if (convertView != null) {
			// A recycled view is assumed to carry the holder set below when it was inflated.
			holder = (FavoriteAppViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.resource_item_reused, null);
			holder = new FavoriteAppViewHolder(convertView);
			convertView.setTag(holder);
		}

		ResourceSummary resource = resourceList.get(position);

		OperateView menuView = holder.menuView;
		// The menu shows only when isMenuShown is TRUE, and null counts as hidden. Menu entries
		// are rebuilt on every bind.
		if (resource.isMenuShown != null && resource.isMenuShown) {
			showView(menuView);
			menuView.setResource(resource);

			List<OperateCell> menus;
			if (this.favoriteType == FAVORITE_TYPE_MY_FAVORITE) {
				menus = ResourceHandler
						.getFavoriteResourceMenuData(
								menuView,
								resource,
								getResourceMenuClickListener(
										new SimpleCommentResourceRequester(),
										new RemoveFavoriteResourceRequester(),
										null));
			} else {
				menus = ResourceHandler.getMenuData(menuView, resource,
						getResourceMenuClickListener());
			}
			menuView.setOpData(menus);
		} else {
			hideView(menuView);
		}

		// 软件名称
		setText(holder.resourceNameText, resource.name);
		// 版本
		setText(holder.versionNameText, resource.versionName);
		// 使用数统计
		holder.hotView.setStatistic(NumberUtils.valueOf(resource.usingCount));
		// 软件大小或价格
		if (resource.type != null
				&& resource.type.intValue() == 4) {
			setText(holder.resourceSizeLabelText, priceLabel);
			if (resource.fee != null && resource.chargeDurationType != null) {
				setText(holder.resourceSizeText, resource.fee
						+ CommonUtils.getDataPlanChargeType(context,
								resource.chargeDurationType));
			} else {
				setText(holder.resourceSizeText, "未知");
			}
		} else {
			setText(holder.resourceSizeLabelText, sizeLabel);
			setText(holder.resourceSizeText,
					StrUtils.getResourceSize(resource.size));
		}

		// 图标
		if (resource.icon != null) {
			// An icon already held on the resource is used directly. Otherwise it is loaded from
			// iconUrl with a key built from the id value and the position. Both branches tag the
			// icon with the resource under its own view id for onClick.
			holder.resourceIconImage.setImageDrawable(resource.icon);
			holder.resourceIconImage.setOnTouchListener(this);
			holder.resourceIconImage.setOnClickListener(this);
			holder.resourceIconImage.setTag(holder.resourceIconImage.getId(),
					resource);
		} else {
			super.loadResourceIcon(getPoolImageLoader(),
					holder.resourceIconImage, resource.iconUrl,
					NumberUtils.valueOf(resource.id) + position);
			holder.resourceIconImage.setOnClickListener(this);
			holder.resourceIconImage.setTag(holder.resourceIconImage.getId(),
					resource);
		}

		// 菜单
		holder.resourceMenuImage.setTag(resource);
		holder.resourceMenuImage.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.image_arrow_menu) { // 展开折叠菜单
			super.onResourceMenuImageCliked(v);
		} else if (viewId == R.id.image_resource_icon) { // 跳转到资源详情页
			// Reads the keyed tag set in getViewUnsafe, and ignores resources that have no id.
			ResourceSummary resource = (ResourceSummary) v.getTag(viewId);
			if (resource != null && resource.id != null) {
				getActivityTransponder().startResourceDetailActivity(context,
						resource);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Requires the row id to be a valid index into resourceList.
		ResourceSummary resource = resourceList.get((int) id);
		if (resource != null && resource.id != null) {
			getActivityTransponder().startResourceDetailActivity(context,
					resource);
		}
	}

	private class RemoveFavoriteResourceRequester extends ServiceRequester {

		public RemoveFavoriteResourceRequester() {
		}

		@Override
		public void onErrorUnsafe(String message) {
			SharedApplication
					.makeShortToast(R.string.tip_cancel_favorite_failed);
		}

		@Override
		public void onResultUnsafe(ResultEx resultEx) {
			if (resultEx.isSuccess()) {
				SharedApplication
						.makeShortToast(R.string.tip_cancel_favorite_success);
				if (clickedResource != null) {
					// The list and count change, clickedResource is cleared and rows refreshed
					// together inside the posted task.
					final Object removedResource = clickedResource;
					Handler handler = SharedApplication.getInstance()
							.getHandler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// If the item is already gone, the task stops without touching the
							// count, clickedResource or the views.
							if (!resourceList.remove(removedResource)) {
								return;
							}
							resourceCount = resourceList.size();
							clickedResource = null;
							notifyDataSetChanged();

							if (resourceCount == 0
									&& favoriteAppActivity != null) {
								favoriteAppActivity.updateContentTips();
							}
						}
					});
				}
			} else {
				SharedApplication
						.makeShortToast(R.string.tip_cancel_favorite_failed);
			}
		}

	}

}
