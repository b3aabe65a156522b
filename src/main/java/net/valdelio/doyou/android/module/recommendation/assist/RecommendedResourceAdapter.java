/*
 * Backs the recommended-resource list. setContentList appends each page to a linked list, and
 * getViewUnsafe binds each row's resource, optional comment user and like/dislike buttons through
 * a reused ViewHolder. The adapter is the click listener for rows, icons and buttons. Each
 * clickable view carries its RecommendedResource as a tag keyed by the view's own id, which
 * onClick reads back. Liking sends an appraisement and marks the item on success; disliking
 * removes the item at once through the application handler and may also send an appraisement.
 */
package net.valdelio.doyou.android.module.recommendation.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import net.valdelio.doyou.android.component.adapter.ResourceListAdapter;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.component.view.HotView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.AppraiseResourceParameter;
import net.valdelio.doyou.android.data.auto.RecommendedResource;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.StrUtils;

public class RecommendedResourceAdapter extends ResourceListAdapter implements
		View.OnClickListener {
	
	/**
	 * Row count reported by getCountUnsafe; reset to the list size after every append and every
	 * removal.
	 */
	private int userCount=0;
	/**
	 * Every page appended so far, in arrival order; items are only ever added by setContentList or
	 * removed by deleteItem.
	 */
	private LinkedList<RecommendedResource> recomendedResourceList = new LinkedList<RecommendedResource>();
	/**
	 * Given by the activity; the value 4 selects the data-plan icon loader, and the channel is
	 * sent with each appraisement request.
	 */
	private Integer channel;

	public RecommendedResourceAdapter(Context context, ListView listView,
			Integer channel) {
		super(context, listView);
		this.channel = channel;
	}

	/**
	 * A null page is ignored; otherwise items are appended after earlier pages, so a page received
	 * twice shows twice.
	 */
	public void setContentList(List<RecommendedResource> parameterResourceList) {
		if (parameterResourceList==null) {
			return;
		}
		recomendedResourceList.addAll(parameterResourceList);
          userCount=recomendedResourceList.size();
		notifyDataSetChanged();
	}

	@Override
	public int getCountUnsafe() {
		return userCount;
	}

	@Override
	public Object getItemUnsafe(int position) {
		return recomendedResourceList.get(position);
	}

	@Override
	public View getViewUnsafe(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A recycled row already carries its ViewHolder as a tag; a new row is inflated and tagged
		// once so later binds skip findViewById.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.recommended_resource_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		// Each bind step sets its views and listeners for null and non-null data alike, so a
		// recycled row shows nothing from its previous item.
		RecommendedResource rr = recomendedResourceList.get(position);

		// bind resource information
		bindResourceInfo(rr, holder, position);

		// bind comment user information
		bindUserInfo(rr, holder, position);

		// bind like and dislike buttons
		bindHandleFunction(rr, holder);

		return convertView;
	}

	private void bindHandleFunction(RecommendedResource rr, ViewHolder holder) {
		// Only appraisement 1 draws the red like image; null or any other value gives the gray
		// one.
		if (rr.appraisement != null && rr.appraisement == 1) {
			holder.likeButtonImage.setImageResource(R.drawable.appraise_resource_red);
		} else {
			holder.likeButtonImage.setImageResource(R.drawable.appraise_resource_gray);
		}
		holder.likeButtonImage.setOnClickListener(this);
		// Tags are stored under the button's own view id, the same key onClick reads with
		// v.getTag(viewId).
		holder.likeButtonImage.setTag(holder.likeButtonImage.getId(), rr);
		holder.dislikeButtonImage.setTag(holder.dislikeButtonImage.getId(), rr);
		holder.dislikeButtonImage.setOnClickListener(this);
	}

	private void bindUserInfo(RecommendedResource rr, ViewHolder holder,
			int position) {
		UserSummary commentUser = rr.commentUser;
		ImageView avatarImage = holder.avatarImage;

		if (commentUser == null) {
			hideView(holder.resourceUserLayout);
			showView(holder.resourceBottomLayout);
		} else {
			showView(holder.resourceUserLayout);
			hideView(holder.resourceBottomLayout);
			super.loadUserAvatarWithoutAnim(getPoolImageLoader(), avatarImage,
					commentUser.avatarUrl,
					NumberUtils.valueOf(commentUser.id) + position,
					commentUser.authType);
			setText(holder.topicText, StrUtils.valueOf(rr.commentContent));
		}
	}

	private void bindResourceInfo(RecommendedResource rr, ViewHolder holder,
			int position) {

		ResourceSummary obj = rr.resource;

		// A missing resource clears text, icon and statistic and drops the click listeners, so the
		// row neither shows nor opens the previous item.
		if (obj == null) {
			holder.resourceIconImage.setOnClickListener(null);
			holder.resourceIconImage.setImageDrawable(getDefaultIcon());

			setText(holder.resourceNameText, "");
			holder.hotView.setStatistic(0);
			setText(holder.versionNameText, "");
			holder.resourceLayout.setOnClickListener(null);
		} else {
			ImageView imageView = holder.resourceIconImage;
			imageView.setOnClickListener(this);
			imageView.setTag(holder.resourceIconImage.getId(), rr);
			// Channel 4 loads the icon through loadDataPlanIcon; a null or any other channel uses
			// loadResourceIcon.
			if (channel != null && channel == 4) {
				super.loadDataPlanIcon(getPoolImageLoader(), imageView,
						obj.iconUrl, NumberUtils.valueOf(obj.id) + position);
			} else {
				super.loadResourceIcon(getPoolImageLoader(), imageView,
						obj.iconUrl, NumberUtils.valueOf(obj.id) + position);
			}

			setText(holder.resourceNameText, obj.name);
			holder.hotView
					.setStatistic(NumberUtils.valueOf(obj.usingCount));
			setText(holder.versionNameText, obj.versionName);
			holder.resourceLayout.setOnClickListener(this);
			holder.resourceLayout.setTag(holder.resourceLayout.getId(), rr);
		}

	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.resource_content_layout
				|| viewId == R.id.image_resource_icon) {
			// A view without a tag under its id yields null and the click is ignored.
			RecommendedResource rrTag = (RecommendedResource) v.getTag(viewId);
			if (rrTag != null && rrTag.resource != null) {
				getActivityTransponder().startResourceDetailActivity(context,
						rrTag.resource);
			}
		} else if (viewId == R.id.image_like) {
			// Liking needs a logged-in user and shows a toast instead; disliking has no such
			// check.
			if (!SharedApplication.isUserLoggedIn()) {
				SharedApplication.makeShortToast(R.string.tips_login_appraise);
				return;
			}
			RecommendedResource rrTag = (RecommendedResource) v.getTag(viewId);
			if (rrTag != null && rrTag.resource != null) {
				// An item already at appraisement 1 is not liked again.
				if (rrTag.appraisement == null || rrTag.appraisement != 1) {
					likeResource(rrTag, v);
				}
			}
		} else if (viewId == R.id.image_dislike) {
			RecommendedResource rrTag = (RecommendedResource) v.getTag(viewId);
			if (rrTag != null) {
				dislikeResource(rrTag);
			}
		}
	}

	/**
	 * Removes only the first item whose resource id matches, then stops; a null id or no match
	 * leaves the list and count unchanged.
	 */
	private void deleteItem(Long resourceId) {
		if (resourceId == null) {
			return;
		}

		int len = recomendedResourceList.size();
		for (int i = 0; i < len; i++) {
			RecommendedResource item = recomendedResourceList.get(i);
			if (item.resource != null && item.resource.id != null
					&& item.resource.id.equals(resourceId)) {
				recomendedResourceList.remove(i);
				userCount=recomendedResourceList.size();
				notifyDataSetChanged();
				SharedApplication
						.makeShortToast(R.string.tips_recommended_resource_removed);
				break;
			}
		}
	}

	private void dislikeResource(RecommendedResource rr) {
		if (rr.resource == null || rr.resource.id == null) {
			return;
		}
		final Long resourceId = rr.resource.id;
		// The row is removed through a posted runnable regardless of the service call, whose
		// callbacks below ignore the outcome.
		SharedApplication.getInstance().getHandler().post(new Runnable() {

			@Override
			public void run() {
				deleteItem(resourceId);
			}

		});

		// The request is sent with appraisement 1 only when the item's appraisement is not already
		// 10.
		if (rr.appraisement == null || rr.appraisement != 10) {
			AppraiseResourceParameter param = new AppraiseResourceParameter();
			param.resourceId = resourceId;
			param.sessionToken = SharedApplication.getInstance()
					.getSessionToken();
			param.appraisement = 1;
			param.channel = channel;

			UserService.appraiseResource(context, null, param,
					new ServiceRequester() {

						@Override
						public void onErrorUnsafe(String errorInfo) {
						}

						@Override
						public void onResultUnsafe(ResultEx resultEx) {
							if (resultEx.isSuccess()) {
							}
						}
					});
		}
	}

	private void likeResource(final RecommendedResource rr, View triggerView) {
		if (rr == null || rr.resource == null || rr.resource.id == null) {
			SharedApplication.makeShortToast(R.string.tip_operate_failed);
			return;
		}
		AppraiseResourceParameter param = new AppraiseResourceParameter();
		param.resourceId = rr.resource.id;
		param.sessionToken = SharedApplication.getInstance().getSessionToken();
		// The request carries 10, while success stores 1 on the item, the value that
		// bindHandleFunction and onClick test for a liked item.
		param.appraisement = 10;
		param.channel = channel;

		UserService.appraiseResource(context, triggerView, param,
				new ServiceRequester() {

					@Override
					public void onErrorUnsafe(String errorInfo) {
						SharedApplication
								.makeShortToast(R.string.tip_operate_failed);
					}

					@Override
					public void onResultUnsafe(ResultEx resultEx) {
						if (resultEx.isSuccess()) {
							// The item is changed in place and the redraw is posted to the
							// application handler, so the next bind draws the red like image.
							rr.appraisement = 1;
							SharedApplication.getInstance().getHandler()
									.post(new Runnable() {

										@Override
										public void run() {
											notifyDataSetChanged();
										}
									});
							SharedApplication
									.makeShortToast(R.string.tips_add_to_favorite);
						} else {
							SharedApplication
									.makeShortToast(R.string.tip_operate_failed);
						}
					}
				});
	}

	/**
	 * Caches one inflated row's child views; the name, version and hot view are looked up inside
	 * the resource content layout.
	 */
	private class ViewHolder {
		public TextView resourceNameText;
		public HotView hotView;
		public TextView versionNameText;
		public ImageView resourceIconImage;
		public View resourceLayout;
		public ImageView avatarImage;
		public TextView topicText;
		public ImageView likeButtonImage;
		public ImageView dislikeButtonImage;
		public View resourceUserLayout;
		public View resourceBottomLayout;

		public ViewHolder(View convertView) {
			resourceLayout = convertView
					.findViewById(R.id.resource_content_layout);
			resourceNameText = (TextView) resourceLayout
					.findViewById(R.id.text_resource_name);
			versionNameText = (TextView) resourceLayout
					.findViewById(R.id.text_version_name);
			hotView = (HotView) resourceLayout.findViewById(R.id.hot_view);
			resourceIconImage = (ImageView) convertView
					.findViewById(R.id.image_resource_icon);
			avatarImage = (ImageView) convertView
					.findViewById(R.id.image_avatar);
			topicText = (TextView) convertView.findViewById(R.id.text_topic);
			likeButtonImage = (ImageView) convertView
					.findViewById(R.id.image_like);
			dislikeButtonImage = (ImageView) convertView
					.findViewById(R.id.image_dislike);
			resourceUserLayout = convertView
					.findViewById(R.id.resource_comment_user_layout);
			resourceBottomLayout = convertView
					.findViewById(R.id.resource_bottom_layout);
		}
	}
}
