/*
 * Looks up the views of a dynamic list row once and stores them in a DynamicViewHolder, and
 * switches which blocks of a row are visible for the three layout types. newDynamicViewHolder
 * fills the top-level fields first, because the two layouts found there are then searched for the
 * nested resource and quoted-entry views. The same resource view ids are looked up inside each
 * block separately, so the main resource and the quoted entry's resource get their own views.
 * DynamicAdapter chooses the type and calls a setDynamicView method before filling the row.
 */
package net.valdelio.doyou.android.component.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.valdelio.doyou.android.component.view.HotView;
import net.valdelio.doyou.android.component.view.OperateView;
import net.valdelio.doyou.android.data.auto.Dynamic;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.ViewUtils;

public class DynamicViewHelper {

	/**
	 * Layout type codes that DynamicAdapter.getDynamicViewType returns and setDynamicView branches
	 * on.
	 */
	public static final int DYNAMIC_VIEW_TYPE_WITH_RELATED_DYNAMIC = 3;
	public static final int DYNAMIC_VIEW_TYPE_WITH_RESURCE = 2;
	public static final int DYNAMIC_VIEW_TYPE_ONLY_TEXT_CONTENT = 1;

	public static DynamicViewHolder newDynamicViewHolder(View convertView) {
		DynamicViewHolder holder = new DynamicViewHolder();
		bindDynamicView(convertView, holder);

		View relatedDynamicLayout = holder.relatedDynamicLayout;
		DynamicViewHolder.RelatedDynamicViewHolder relatedDynamicViewHolder = holder.relatedDynamicViewHolder;
		bindRelatedDynamicViewHolder(relatedDynamicLayout,
				relatedDynamicViewHolder);

		View resourceLayout = holder.resourceLayout;
		DynamicViewHolder.ResourceViewHolder resourceViewHolder = holder.resourceViewHolder;

		bindResourceView(resourceLayout, resourceViewHolder);
		return holder;
	}
	
	/**
	 * Searches only within the quoted-entry layout, so ids shared with the main row resolve to
	 * this block's own children.
	 */
	private static void bindRelatedDynamicViewHolder(View relatedDynamicLayout,
			DynamicViewHolder.RelatedDynamicViewHolder relatedDynamicViewHolder) {
		relatedDynamicViewHolder.timeInfoText = (TextView) relatedDynamicLayout
				.findViewById(R.id.text_related_dynamic_timeinfo);
		relatedDynamicViewHolder.commentCountText = (TextView) relatedDynamicLayout
				.findViewById(R.id.text_related_dynamic_commentcount);
		relatedDynamicViewHolder.titleText = (TextView) relatedDynamicLayout
				.findViewById(R.id.text_related_dynamic_title);
		relatedDynamicViewHolder.contentText = (TextView) relatedDynamicLayout
				.findViewById(R.id.text_related_dynamic_content);
		relatedDynamicViewHolder.resourceLayout = relatedDynamicLayout
				.findViewById(R.id.layout_related_dynamic_resource_item);
		bindResourceView(relatedDynamicViewHolder.resourceLayout,
				relatedDynamicViewHolder.resourceViewHolder);
	}

	/**
	 * Used for both the main resource block and the one nested in the quoted entry, each time
	 * searching inside the given layout.
	 */
	private static void bindResourceView(View resourceLayout,
			DynamicViewHolder.ResourceViewHolder resourceViewHolder) {
		resourceViewHolder.iconImage = (ImageView) resourceLayout
				.findViewById(R.id.image_resource_icon);
		resourceViewHolder.arrowMenuImage = (ImageView) resourceLayout
				.findViewById(R.id.image_arrow_menu);
		resourceViewHolder.menuView = (OperateView) resourceLayout
				.findViewById(R.id.resource_menu);
		resourceViewHolder.nameText = (TextView) resourceLayout
				.findViewById(R.id.text_resource_name);
		resourceViewHolder.hotView = (HotView) resourceLayout
				.findViewById(R.id.hot_view);
		resourceViewHolder.contentLayout = resourceLayout
				.findViewById(R.id.layout_resource_content);
		resourceViewHolder.versionText = (TextView) resourceLayout
				.findViewById(R.id.text_version_name);
	}

	private static void bindDynamicView(View convertView,
			DynamicViewHolder holder) {
		holder.avatarImage = (ImageView) convertView
				.findViewById(R.id.image_avatar);
		holder.contentText = (TextView) convertView
				.findViewById(R.id.text_content);
		holder.nicknameText = (TextView) convertView
				.findViewById(R.id.text_nickname);
		holder.replyText = (TextView) convertView
				.findViewById(R.id.text_reply_dynamic);
		holder.timeInfoText = (TextView) convertView
				.findViewById(R.id.text_timeinfo);
		holder.menuView = (OperateView) convertView
				.findViewById(R.id.dynamic_resource_menu);
		holder.resourceLayout = convertView
				.findViewById(R.id.layout_resource_item);
		holder.relatedDynamicLayout = convertView
				.findViewById(R.id.layout_related_dynamic);
	}

	public static void setDynamicViewOnlyTextContent(DynamicViewHolder holder) {
		setDynamicView(holder, DYNAMIC_VIEW_TYPE_ONLY_TEXT_CONTENT, null);
	}

	public static void setDynamicViewWithResource(DynamicViewHolder holder) {
		setDynamicView(holder, DYNAMIC_VIEW_TYPE_WITH_RESURCE, null);
	}

	public static void setDynamicViewWithRelatedDynamic(
			DynamicViewHolder holder, Dynamic dynamic) {
		setDynamicView(holder, DYNAMIC_VIEW_TYPE_WITH_RELATED_DYNAMIC, dynamic);
	}

	/**
	 * Text-only hides both blocks and the row-level menu. The resource type shows only the
	 * resource block and leaves the menu to the adapter's menu binders. The related type needs a
	 * non-null dynamic: it shows the quoted block and toggles its nested resource block by whether
	 * the quoted entry has a resource. If the quoted entry is null, the nested block keeps its
	 * previous visibility.
	 */
	private static void setDynamicView(DynamicViewHolder holder, int type,
			Dynamic dynamic) {
		View resourceLayout = holder.resourceLayout;
		View relatedDynamicLayout = holder.relatedDynamicLayout;
		if (type == DYNAMIC_VIEW_TYPE_ONLY_TEXT_CONTENT) {
			ViewUtils.hideView(resourceLayout);
			ViewUtils.hideView(relatedDynamicLayout);
			ViewUtils.hideView(holder.menuView);
		} else if (type == DYNAMIC_VIEW_TYPE_WITH_RESURCE) {
			ViewUtils.showView(resourceLayout);
			ViewUtils.hideView(relatedDynamicLayout);
		} else if (type == DYNAMIC_VIEW_TYPE_WITH_RELATED_DYNAMIC) {
			ViewUtils.hideView(resourceLayout);
			ViewUtils.showView(relatedDynamicLayout);

			if ((dynamic.relatedDynamic != null)) {
				if ((dynamic.relatedDynamic.relatedResource != null)) {
					ViewUtils.showView(holder.relatedDynamicViewHolder.resourceLayout);
				} else {
					ViewUtils.hideView(holder.relatedDynamicViewHolder.resourceLayout);
				}
			}
		}
	}
}
