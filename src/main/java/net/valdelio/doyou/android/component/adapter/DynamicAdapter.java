/*
 * Binds a ListView of Dynamic entries held in a linked list, and sends taps on avatars, reply
 * counts, quoted entries and resource icons to other screens. getViewUnsafe reuses or inflates a
 * row. bindBasicDynamic then fills the author, counts, time and text line, and bindDynamicDetail
 * picks one of three layouts by type and fills the resource, the quoted entry and the menus. Every
 * bind reads the type-to-phrase map and the text-only type set, which init builds once. After each
 * change made through this adapter, itemCount is set back to the list size, and it is the count
 * the list is given.
 */
package net.valdelio.doyou.android.component.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import net.valdelio.doyou.android.component.utility.TimeUtils;
import net.valdelio.doyou.android.component.view.OperateView;
import net.valdelio.doyou.android.data.auto.Dynamic;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.SystemUtil;

/**
 * 动态适配器
 */
public class DynamicAdapter extends ResourceListAdapter implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Count reported to the list; each mutator here either resets it from the list size or steps
	 * it together with the list, so the two stay equal.
	 */
	private int itemCount = 0;
	private LinkedList<Dynamic> dynamicList = new LinkedList<Dynamic>();
	private String defaultNickName;
	/**
	 * Maps a type code to the localized phrase put before a resource name or quoted text; types
	 * missing from it get an empty content line.
	 */
	private HashMap<Integer, String> dynamicDescriptionMap;
	/**
	 * Type codes that getDynamicViewType always lays out as text only, even when a resource is
	 * attached.
	 */
	private HashSet<Integer> textDynamicSet;

	/**
	 * The same ListView handed to the parent is registered here for row clicks.
	 */
	public DynamicAdapter(Context context, ListView listView) {
		super(context, listView);
		init(listView);
	}

	/**
	 * Reads the context field set by the parent constructor, so it must run after super.
	 */
	private void init(ListView listView) {
		listView.setOnItemClickListener(this);
		defaultNickName = context.getString(R.string.visitor);
		// description shown for each dynamic type code
		dynamicDescriptionMap = new HashMap<Integer, String>(16);
		dynamicDescriptionMap.put(1,
				context.getString(R.string.using));
		dynamicDescriptionMap.put(5,
				context.getString(R.string.shared));
		dynamicDescriptionMap.put(6,
				context.getString(R.string.updated_resource));
		dynamicDescriptionMap.put(7,
				context.getString(R.string.added_resource));
		dynamicDescriptionMap.put(8,
				context.getString(R.string.removed_resource));
		dynamicDescriptionMap.put(9,
				context.getString(R.string.all_using));
		dynamicDescriptionMap.put(10,
				context.getString(R.string.all_added));
		dynamicDescriptionMap.put(11,
				context.getString(R.string.all_removed));
		dynamicDescriptionMap.put(12,
				context.getString(R.string.all_updated));
		dynamicDescriptionMap.put(13,
				context.getString(R.string.phonebook_received_invitation));
		dynamicDescriptionMap.put(14,
				context.getString(R.string.qq_weibo_received_invitation));
		dynamicDescriptionMap.put(15,
				context.getString(R.string.sina_weibo_received_invitation));
		dynamicDescriptionMap.put(16,
				context.getString(R.string.renren_received_invitation));
		dynamicDescriptionMap.put(2,
				context.getString(R.string.written_feeling));
		dynamicDescriptionMap.put(3,
				context.getString(R.string.updated_signature));
		dynamicDescriptionMap.put(4,
				context.getString(R.string.commented));
		// Codes 4 and 17 share one phrase and are handled together throughout this adapter.
		dynamicDescriptionMap.put(17,
				context.getString(R.string.commented));
		dynamicDescriptionMap.put(18,
				context.getString(R.string.followed_me));

		// dynamic types rendered with text content only
		textDynamicSet = new HashSet<Integer>();
		textDynamicSet.add(2);
		textDynamicSet.add(3);
		textDynamicSet.add(13);
		textDynamicSet.add(14);
		textDynamicSet.add(15);
		textDynamicSet.add(16);
		textDynamicSet.add(18);
	}

	/**
	 * Null input is ignored. With insertFront the batch goes before the existing rows in its own
	 * order; otherwise it goes in at index itemCount, the end. E.g. rows [a,b] plus [c,d] give
	 * [c,d,a,b] or [a,b,c,d].
	 */
	public void setContentList(List<Dynamic> contentList, boolean insertFront) {
		if (contentList == null) {
			return;
		}

		if (insertFront) {
			this.dynamicList.addAll(0, contentList);
		} else {
			this.dynamicList.addAll(this.itemCount, contentList);
		}
		this.itemCount = this.dynamicList.size();
		this.notifyDataSetChanged();
	}

	public void clearData() {
		this.dynamicList.clear();
		this.itemCount = 0;
		this.notifyDataSetChanged();
	}

	/**
	 * Prepends one entry and steps itemCount with it; null is ignored.
	 */
	public void addFirstDynamic(Dynamic dynamic) {
		if (dynamic == null) {
			return;
		}

		this.dynamicList.addFirst(dynamic);
		this.itemCount++;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCountUnsafe() {
		return this.itemCount;
	}

	@Override
	public Object getItemUnsafe(int position) {
		return this.dynamicList.get(position);
	}

	/**
	 * The id is the position itself, which onItemClick reads back as a list index.
	 */
	@Override
	public long getItemIdUnsafe(int position) {
		return position;
	}

	/**
	 * The holder is built once per inflated row and kept as its tag. Every field, tag and listener
	 * is rebound on each call, because a recycled row still carries the previous entry's values.
	 */
	@Override
	public View getViewUnsafe(int position, View convertView,
			ViewGroup parent) {
		DynamicViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (DynamicViewHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated without a parent, so the ListView does not supply layout params for the
			// root.
			convertView = inflater.inflate(R.layout.dynamic_list_item, null);

			viewHolder = DynamicViewHelper.newDynamicViewHolder(convertView);

			convertView.setTag(viewHolder);
		}

		Dynamic dynamic = this.dynamicList.get(position);

		bindBasicDynamic(dynamic, viewHolder, position);

		bindDynamicDetail(dynamic, viewHolder, position);

		return convertView;
	}

	/**
	 * DynamicViewHelper sets visibility first, then the visible parts are filled. Both the
	 * related-dynamic branch and the resource branch bind both menus, and each menu binder hides
	 * its menu when there is no resource with an id.
	 */
	private void bindDynamicDetail(Dynamic dynamic,
			DynamicViewHolder viewHolder, int position) {
		int dynamicViewType = getDynamicViewType(dynamic, viewHolder);
		if (dynamicViewType == DynamicViewHelper.DYNAMIC_VIEW_TYPE_ONLY_TEXT_CONTENT) {
			DynamicViewHelper.setDynamicViewOnlyTextContent(viewHolder);
		} else if (dynamicViewType == DynamicViewHelper.DYNAMIC_VIEW_TYPE_WITH_RELATED_DYNAMIC) {
			DynamicViewHelper.setDynamicViewWithRelatedDynamic(viewHolder,
					dynamic);
			bindDynamicRelatedDynamic(dynamic, viewHolder, position);
			bindRelatedDynamicResourceMenu(dynamic, viewHolder);
			bindDynamicResourceMenu(dynamic, viewHolder);
		} else if (dynamicViewType == DynamicViewHelper.DYNAMIC_VIEW_TYPE_WITH_RESURCE) {
			DynamicViewHelper.setDynamicViewWithResource(viewHolder);
			bindDynamicResource(dynamic, viewHolder, position);
			bindRelatedDynamicResourceMenu(dynamic, viewHolder);
			bindDynamicResourceMenu(dynamic, viewHolder);
		} else {
			DynamicViewHelper.setDynamicViewOnlyTextContent(viewHolder);
		}
	}

	/**
	 * Covers the menu inside the quoted entry's resource block. The menu is shown only when the
	 * resource's isMenuShown flag is true. Every other path hides it, so a recycled row cannot
	 * keep another entry's open menu.
	 */
	private void bindRelatedDynamicResourceMenu(Dynamic dynamic,
			DynamicViewHolder viewHolder) {
		DynamicViewHolder.RelatedDynamicViewHolder relatedDynamicViewHolder = viewHolder.relatedDynamicViewHolder;
		DynamicViewHolder.ResourceViewHolder resourceViewHolder = relatedDynamicViewHolder.resourceViewHolder;
		ImageView arrowMenuImage = resourceViewHolder.arrowMenuImage;
		OperateView menuView = resourceViewHolder.menuView;

		Dynamic relatedDynamic = dynamic.relatedDynamic;
		if ((relatedDynamic != null) && (relatedDynamic.relatedResource != null)
				&& (relatedDynamic.relatedResource.id != null)) {
			ResourceSummary resource = relatedDynamic.relatedResource;
			arrowMenuImage.setTag(resource);
			arrowMenuImage.setOnClickListener(this);

			if ((resource.isMenuShown != null) && resource.isMenuShown) {
				showView(menuView);

				menuView.setResource(resource);
				menuView.setOpData(getMenuData(menuView, resource,
						getResourceMenuClickListener()));
			} else {
				hideView(menuView);
			}
		} else {
			hideView(menuView);
		}
	}

	/**
	 * Same rule for the entry's own resource, but the menu toggled is the row-level menuView,
	 * while the arrow is the one in the main resource block.
	 */
	private void bindDynamicResourceMenu(Dynamic dynamic,
			DynamicViewHolder viewHolder) {
		ResourceSummary resource = dynamic.relatedResource;
		OperateView menuView = viewHolder.menuView;
		ImageView arrowMenuImage = viewHolder.resourceViewHolder.arrowMenuImage;
		if ((resource != null) && (resource.id != null)) {
			arrowMenuImage.setTag(resource);
			arrowMenuImage.setOnClickListener(this);

			if ((resource.isMenuShown != null) && resource.isMenuShown) {
				showView(menuView);

				menuView.setResource(resource);
				menuView.setOpData(getMenuData(menuView, resource,
						getResourceMenuClickListener()));
			} else {
				hideView(menuView);
			}
		} else {
			hideView(menuView);
		}
	}

	/**
	 * Types in textDynamicSet are always text-only. Types 4 and 17 prefer a quoted entry, then a
	 * resource, then text. Any other type shows its resource if it has one. E.g. type 4 with both
	 * a quoted entry and a resource gets the related-dynamic layout; type 13 with a resource still
	 * gets text-only. The holder argument is not read.
	 */
	public int getDynamicViewType(Dynamic dynamic, DynamicViewHolder viewHolder) {
		final int type = NumberUtils.valueOf(dynamic.type);
		if (textDynamicSet.contains(type)) {
			return DynamicViewHelper.DYNAMIC_VIEW_TYPE_ONLY_TEXT_CONTENT;
		} else if ((type == 17)
				|| (type == 4)) {
			if (dynamic.relatedDynamic != null) {
				return DynamicViewHelper.DYNAMIC_VIEW_TYPE_WITH_RELATED_DYNAMIC;
			} else if (dynamic.relatedResource != null) {
				return DynamicViewHelper.DYNAMIC_VIEW_TYPE_WITH_RESURCE;
			} else {
				return DynamicViewHelper.DYNAMIC_VIEW_TYPE_ONLY_TEXT_CONTENT;
			}
		} else if (dynamic.relatedResource != null) {
			return DynamicViewHelper.DYNAMIC_VIEW_TYPE_WITH_RESURCE;
		} else {
			return DynamicViewHelper.DYNAMIC_VIEW_TYPE_ONLY_TEXT_CONTENT;
		}
	}
	

	/**
	 * The avatar's tag under its own view id carries the author for onClick. With no author, the
	 * image, both tags and the listener are reset, so a tap on a recycled row opens nobody. The
	 * image load key is the author id plus the row position. An empty nickname shows the visitor
	 * string and is logged.
	 */
	private void bindBasicDynamic(Dynamic dynamic,
			DynamicViewHolder viewHolder, int position) {
		UserSummary user = dynamic.createUser;
		ImageView avatarImage = viewHolder.avatarImage;
		if (user != null) {
			String avatarUrl = user.avatarUrl;
			super.loadUserAvatar(getPoolImageLoader(), avatarImage, avatarUrl,
					NumberUtils.valueOf(user.id) + position, user.authType);

			if (StrUtils.notEmpty(user.nickname)) {
				setText(viewHolder.nicknameText, user.nickname);
			} else {
				setText(viewHolder.nicknameText,
						context.getString(R.string.visitor));
				L.e("user with no nickname.");
			}

			avatarImage.setTag(avatarImage.getId(), user);
			avatarImage.setOnClickListener(this);
		} else {
			avatarImage.setImageDrawable(getDefaultAvatar());
			avatarImage.setTag(avatarImage.getId(), null);
			avatarImage.setTag(null);
			avatarImage.setOnClickListener(null);

			setText(viewHolder.nicknameText, defaultNickName);
		}

		setText(viewHolder.replyText,
				String.valueOf(NumberUtils.valueOf(dynamic.commentCount)));

		setText(viewHolder.timeInfoText,
				TimeUtils.getTimeDescription(context, dynamic.createTime));

		bindDynamicTextContent(dynamic, viewHolder);

		// The reply count view carries the entry itself, and onClick opens its detail from it.
		viewHolder.replyText.setTag(dynamic);
		viewHolder.replyText.setOnClickListener(this);
	}

	/**
	 * Types 4 and 17 show their content as is. Types 2, 3 and 18 use a phrase plus quoted text.
	 * Every other type, 13 to 16 included, uses the phrase plus a resource name.
	 */
	private void bindDynamicTextContent(Dynamic dynamic,
			DynamicViewHolder viewHolder) {
		int handleDynamicType = NumberUtils.valueOf(dynamic.type);

		if ((handleDynamicType == 17)
				|| (handleDynamicType == 4)) {
			setText(viewHolder.contentText, StrUtils.valueOf(dynamic.content));
		} else if ((handleDynamicType == 2)
				|| (handleDynamicType == 3)
				|| (handleDynamicType == 18)) {
			bindSimpleTextContent(dynamic, viewHolder);
		} else {
			bindSimpleHandleResourceTextContent(dynamic, viewHolder);
		}
	}

	/**
	 * Builds HTML of the form phrase, space, then the name inside a font tag, and renders it with
	 * Html.fromHtml. Only the resource name is HTML-escaped: a name A&B becomes A&amp;B and
	 * displays as A&B. The phrase goes in unescaped. With no resource the colored span is empty.
	 */
	private void bindSimpleHandleResourceTextContent(Dynamic dynamic,
			DynamicViewHolder viewHolder) {
		String handleDynamicDes = dynamicDescriptionMap.get(dynamic.type);
		if (handleDynamicDes != null) {
			StringBuilder sb = new StringBuilder(handleDynamicDes);

			String resourceName = "";
			if (dynamic.relatedResource != null) {
				resourceName = TextUtils.htmlEncode(StrUtils.valueOf(dynamic.relatedResource.name));
			} else {
				L.e("resource without name.");
			}

			sb.append(" <font color='#74ad38'>");
			sb.append(resourceName);
			sb.append("</font>");

			String handleHtmlStr = sb.toString();
			viewHolder.contentText.setText(Html.fromHtml(handleHtmlStr));
		} else {
			L.e("dynamic type handle description not found in the map.",
					dynamic.type);
			setText(viewHolder.contentText, "");
		}
	}

	/**
	 * For types 2 and 3 the content is quoted after the phrase: phrase P and content hi give
	 * P:"hi".
	 */
	private void bindSimpleTextContent(Dynamic dynamic,
			DynamicViewHolder viewHolder) {
		String handleDynamicDes = dynamicDescriptionMap.get(dynamic.type);
		if (handleDynamicDes != null) {
			StringBuilder sb = new StringBuilder(handleDynamicDes);
			// a follow dynamic shows only its description
			if (dynamic.type.intValue() != 18) {
				sb.append(":\"");
				sb.append(StrUtils.valueOf(dynamic.content));
				sb.append("\"");
			}

			setText(viewHolder.contentText, sb.toString());
		} else {
			L.e("dynamic type handle description not found in the map.",
					dynamic.type);
			setText(viewHolder.contentText, "");
		}
	}

	/**
	 * Reached only on the resource-layout path, where getDynamicViewType has already found
	 * relatedResource non-null.
	 */
	private void bindDynamicResource(Dynamic dynamic,
			DynamicViewHolder viewHolder, int position) {
		ResourceSummary resource = dynamic.relatedResource;
		DynamicViewHolder.ResourceViewHolder resourceViewHolder = viewHolder.resourceViewHolder;

		bindResource(resource, resourceViewHolder, position);
	}

	/**
	 * The title is nickname:phrase, using the visitor string when the quoted author or its
	 * nickname is null. The content line hides when content is null. The resource block is filled
	 * only when present; DynamicViewHelper has already set its visibility. The block's tag carries
	 * the quoted entry, so a tap opens that entry's detail rather than the outer one.
	 */
	private void bindDynamicRelatedDynamic(Dynamic dynamic,
			DynamicViewHolder viewHolder, int position) {
		Dynamic relatedDynamic = dynamic.relatedDynamic;
		if (relatedDynamic != null) {
			UserSummary relatedDynamicUser = relatedDynamic.createUser;

			String relatedDynamicNickName = null;
			if (relatedDynamicUser != null) {
				relatedDynamicNickName = relatedDynamicUser.nickname;
			}

			if (relatedDynamicNickName == null) {
				relatedDynamicNickName = context.getString(R.string.visitor);
			}

			String dynamicDes = StrUtils.valueOf(dynamicDescriptionMap
					.get(relatedDynamic.type));

			String dynamicTitle = new StringBuilder(relatedDynamicNickName)
					.append(":").append(dynamicDes).toString();
			setText(viewHolder.relatedDynamicViewHolder.titleText, dynamicTitle);

			String content = relatedDynamic.content;
			if (content != null) {
				showView(viewHolder.relatedDynamicViewHolder.contentText);
				setText(viewHolder.relatedDynamicViewHolder.contentText, content);
			} else {
				hideView(viewHolder.relatedDynamicViewHolder.contentText);
			}

			ResourceSummary relatedResource = relatedDynamic.relatedResource;
			if (relatedResource != null) {
				bindResource(
						relatedResource,
						viewHolder.relatedDynamicViewHolder.resourceViewHolder,
						position);
			}

			setText(viewHolder.relatedDynamicViewHolder.commentCountText,
					String.valueOf(NumberUtils
							.valueOf(relatedDynamic.commentCount)));

			setText(viewHolder.relatedDynamicViewHolder.timeInfoText, TimeUtils
					.getTimeDescription(context, relatedDynamic.createTime));

			viewHolder.relatedDynamicLayout.setTag(relatedDynamic);
			viewHolder.relatedDynamicLayout.setOnClickListener(this);
		}
	}

	/**
	 * resource must be non-null. The icon and the arrow store the resource in different tag slots:
	 * the icon under its view id, the arrow as its plain tag, matching how onClick and the
	 * parent's menu handler read them. The icon load key is the resource id plus the row position.
	 */
	private void bindResource(ResourceSummary resource,
			DynamicViewHolder.ResourceViewHolder resourceViewHolder, int position) {
		setText(resourceViewHolder.nameText, resource.name);
		resourceViewHolder.hotView.setStatistic(NumberUtils
				.valueOf(resource.usingCount));
		setText(resourceViewHolder.versionText, resource.versionName);
		super.loadResourceIcon(getPoolImageLoader(),
				resourceViewHolder.iconImage, resource.iconUrl,
				NumberUtils.valueOf(resource.id) + position);

		ImageView resourceIconImage = resourceViewHolder.iconImage;
		resourceIconImage.setTag(resourceIconImage.getId(), resource);
		resourceIconImage.setOnClickListener(this);

		resourceViewHolder.arrowMenuImage.setTag(resource);
		resourceViewHolder.arrowMenuImage.setOnClickListener(this);
	}

	/**
	 * Dispatches by view id. The main and quoted resource blocks use the same view ids, so one
	 * branch serves both. Any Throwable is passed to SystemUtil.handleException instead of leaving
	 * the click handler.
	 */
	@Override
	public void onClick(View view) {
		try {
			int viewId = view.getId();

			if (viewId == R.id.image_avatar) {
				UserSummary user = (UserSummary) view.getTag(viewId);
				if (user != null) {
					getActivityTransponder().startHomePageActivity(context,
							user);
				}
			} else if ((viewId == R.id.text_reply_dynamic)) {
				Dynamic dynamic = (Dynamic) view.getTag();
				if (dynamic != null) {
					viewDynamicDetail(dynamic);
				}
			} else if (viewId == R.id.layout_related_dynamic) {
				Dynamic dynamic = (Dynamic) view.getTag();
				if (dynamic != null) {
					viewDynamicDetail(dynamic);
				}
			} else if (viewId == R.id.image_resource_icon) {
				ResourceSummary res = (ResourceSummary) view.getTag(viewId);
				if (res != null) {
					super.getActivityTransponder().startResourceDetailActivity(
							context, res);
				}
			} else if (viewId == R.id.image_arrow_menu) {
				super.onResourceMenuImageCliked(view);
			}
		} catch (Throwable e) {
			SystemUtil.handleException(this, e);
		}
	}

	/**
	 * Opens the detail screen only when the context is an Activity; otherwise the tap does
	 * nothing.
	 */
	private void viewDynamicDetail(Dynamic dynamic) {
		if (context instanceof Activity) {
			getActivityTransponder().startDynamicDetailActivity(
					(Activity) context, dynamic);
		}
	}

	/**
	 * Returns the live list, not a copy; changes made through it update neither itemCount nor the
	 * ListView.
	 */
	public LinkedList<Dynamic> getDynamicList() {
		return dynamicList;
	}

	/**
	 * Uses the row id, which getItemIdUnsafe sets to the data position, and ignores any id outside
	 * 0 to itemCount-1, such as rows that hold no entry.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int dynamicListPosition = (int) id;
		if ((dynamicListPosition >= 0)
				&& (dynamicListPosition < this.itemCount)) {
			Dynamic dynamic = dynamicList.get(dynamicListPosition);
			if (dynamic != null) {
				viewDynamicDetail(dynamic);
			}
		}
	}

}
