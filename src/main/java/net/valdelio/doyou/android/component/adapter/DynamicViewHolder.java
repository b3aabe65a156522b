/*
 * Caches the views of one dynamic list row so rebinding avoids repeated lookups; DynamicViewHelper
 * fills it and DynamicAdapter reads it.
 */
package net.valdelio.doyou.android.component.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.valdelio.doyou.android.component.view.HotView;
import net.valdelio.doyou.android.component.view.OperateView;

public class DynamicViewHolder{
	public ImageView avatarImage;
	public TextView nicknameText;
	public TextView timeInfoText;
	public TextView contentText;
	public TextView replyText;
	public View relatedDynamicLayout;
	public View resourceLayout;
	public OperateView menuView;
	/**
	 * Nested holders are created along with this one, so the helper only fills their fields; as
	 * inner classes they need this enclosing instance.
	 */
	public RelatedDynamicViewHolder relatedDynamicViewHolder = new RelatedDynamicViewHolder();
	public ResourceViewHolder resourceViewHolder  = new ResourceViewHolder();

	public class RelatedDynamicViewHolder {
		public View resourceLayout;
		public TextView timeInfoText;
		public TextView commentCountText;
		public TextView titleText;
		public TextView contentText;
		public ResourceViewHolder resourceViewHolder = new ResourceViewHolder();
	}

	public class ResourceViewHolder {
		public ImageView iconImage;
		public ImageView arrowMenuImage;
		public OperateView menuView;
		public TextView nameText;
		public HotView hotView;
		public View contentLayout;
		public TextView versionText;
	}
}
