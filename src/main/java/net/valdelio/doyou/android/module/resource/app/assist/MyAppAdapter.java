/*
 * Adapts the list of the user's apps by merging installed apps with server summaries, using
 * different rules for channel 3 and for other channels. Each row shows a lock for hidden apps, an
 * optional operation menu, usage and comment counts, and an icon that is either local or loaded
 * from iconUrl. Menu cells dispatch on their view id to download, start, hide, show, share or
 * comment. Icon clicks and item clicks open the detail screen, but only for entries with a server
 * id. Showing an app again reads appListPrivacy from the owning MyAppActivity.
 */
package net.valdelio.doyou.android.module.resource.app.assist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.component.adapter.ResourceListAdapter;
import net.valdelio.doyou.android.component.adapter.UserAppViewHolder;
import net.valdelio.doyou.android.component.utility.ResourceDownloader;
import net.valdelio.doyou.android.component.utility.ResourceHandler;
import net.valdelio.doyou.android.component.utility.service.SimpleCommentResourceRequester;
import net.valdelio.doyou.android.component.view.OperateCell;
import net.valdelio.doyou.android.component.view.OperateView;
import net.valdelio.doyou.android.data.auto.Resource;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.resource.app.MyAppActivity;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.StrUtils;

public class MyAppAdapter extends ResourceListAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Rows backing the list. appCount is what the list reports and is set only by setContentList.
	 */
	private List<ResourceSummary> resourceList = new ArrayList<ResourceSummary>();
	private int appCount = 0;

	private MyAppActivity myAppActivity;

	// menu's click listener
	private View.OnClickListener resourceMenuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ResourceSummary resource = (ResourceSummary) v.getTag();
			if (resource != null) {
				int operate = v.getId();
				if (operate == ResourceHandler.MENU_ID_UPDATE) {
					ResourceDownloader.getInstance().download(myAppActivity, resource);
				} else if (operate == ResourceHandler.MENU_ID_START) {
					start(myAppActivity, resource.packageName);
				} else if (operate == ResourceHandler.MENU_ID_HIDE) {
					hide(resource);
				} else if (operate == ResourceHandler.MENU_ID_SHOW) {
					// appListPrivacy may still be null if the privacy request has not succeeded.
					show(resource, myAppActivity.appListPrivacy);
				} else if (operate == ResourceHandler.MENU_ID_SHARE) {
					share(resource);
				} else if (operate == ResourceHandler.MENU_ID_COMMENT) {
					// 评论
					comment(resource, new SimpleCommentResourceRequester());
				}
			} else {
				L.e("no resource found in clicked view's tag.");
			}
		}
	};

	public MyAppAdapter(MyAppActivity activity, ListView listView) {
		super(activity, listView);
		this.myAppActivity = activity;
	}

	/**
	 * 设置对齐加载的数据
	 * 
	 * @param localResourceList
	 *            手机上安装的所有应用程序
	 * @param parameterResourceList
	 *            云端应用程序列表
	 */
	public void setContentList(Integer channel, List<Resource> localResourceList,
			List<ResourceSummary> parameterResourceList) {
		// A null local list or channel changes nothing and skips the data-set notification.
		if (localResourceList == null || channel == null) {
			return;
		}

		// channel 3: games
		if (channel.intValue() != 3) {
			// 将云端未同步的应用加入进来
			for (Resource resource : localResourceList) {
				// 不同步游戏
				if (resource.channel == null
						|| !NumberUtils.isEqual(resource.channel, Integer.valueOf(3))) {
					boolean hasReturn = false;
					// 如果parameterResourceList中有该应用程序的资源信息
					if (parameterResourceList != null) {
						// Matching is by package name, and the first server match wins. Order
						// follows the local list. Example: installed [a, b] with server [b', c]
						// gives [a built from local fields, b' with b's icon], and the server-only
						// c is dropped.
						for (ResourceSummary resourceSummary : parameterResourceList) {
							// 手机本地安装应用程序的包名在云端应用程序列表中找到
							if (StrUtils.isEqual(resourceSummary.packageName, resource.packageName)) {
								// 在云端应用程序资源中加入icon信息
								resourceSummary.icon = resource.icon;
								// 将该云端应用程序添加至应用程序列表
								resourceList.add(resourceSummary);
								hasReturn = true;
								break;
							}
						}
					}

					// 该应用程序没有在云端appStore上找到资源信息
					if (!hasReturn) {
						// 在手机本地安装应用程序的信息上生成一个在云端的应用程序信息
						ResourceSummary resourceSummary = new ResourceSummary();
						resourceSummary.id = resource.id;
						resourceSummary.icon = resource.icon;
						resourceSummary.name = resource.name;
						resourceSummary.packageName = resource.packageName;
						resourceSummary.versionCode = resource.versionCode;
						resourceSummary.versionName = resource.versionName;
						resourceSummary.visibility = resource.visibility;
						// 将手机本地安装应用程序的信息添加至应用程序列表
						resourceList.add(resourceSummary);
					}
				}
			}
			appCount = resourceList.size();
		} else {
			// 游戏是完全与云端进行同步
			if (parameterResourceList != null) {
				// 将手机本地安装应用程序的icon关联至云端的信息
				for (ResourceSummary resourceSummary : parameterResourceList) {
					for (Resource resource : localResourceList) {
						if (StrUtils.isEqual(resourceSummary.packageName, resource.packageName)) {
							resourceSummary.icon = resource.icon;
							// 如果云端versionCode 大于 本地versionCode
							if (resource.versionCode < NumberUtils.valueOf(resourceSummary.versionCode)) {
								resourceSummary.canUpdate = true;
							}
							break;
						}
					}
				}
				// Clearing first makes the server list replace the rows instead of adding to them.
				resourceList.clear();
				resourceList.addAll(parameterResourceList);
				appCount = parameterResourceList.size();
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCountUnsafe() {
		return appCount;
	}

	@Override
	public Object getItemUnsafe(int position) {
		return resourceList.get(position);
	}

	@Override
	public View getViewUnsafe(int position, View convertView, ViewGroup parent) {
		UserAppViewHolder holder;
		if (convertView != null) {
			holder = (UserAppViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.resource_item_user_resource,
					null);
			holder = new UserAppViewHolder(convertView);
			convertView.setTag(holder);
		}

		final ResourceSummary resource = resourceList.get(position);
		Integer visibility = resource.visibility;
		// visibility 3: hidden
		if (visibility != null && visibility.intValue() == 3) {
			showView(holder.lockImage);
		} else {
			hideView(holder.lockImage);
		}

		// set menu.
		OperateView menuView = holder.menuView;
		// A null isMenuShown counts as hidden.
		if (resource.isMenuShown != null && resource.isMenuShown) {
			showView(menuView);
			menuView.setResource(resource);
			List<OperateCell> menus = getMenuData(menuView, resource);
			menuView.setOpData(menus);
			// Hide is disabled when no user is logged in or the entry has no server id, such as a
			// row built only from local fields.
			if (!SharedApplication.isUserLoggedIn() || resource.id == null) {
				menuView.setButtonEnabled(ResourceHandler.MENU_ID_HIDE, false);
			}
		} else {
			hideView(menuView);
		}

		setText(holder.resourceNameText, resource.name);

		setText(holder.versionNameText, resource.versionName);

		holder.hotView.setStatistic(NumberUtils.valueOf(resource.usingCount));

		setText(holder.commentCountText, NumberUtils.valueOf(resource.commentCount) + "");

		// Both branches store the resource under the icon view's id as the tag key, which onClick
		// reads back with getTag(viewId).
		if (resource.icon != null) {
			// set icon in local device.
			holder.resourceIconImage.setImageDrawable(resource.icon);
			holder.resourceIconImage.setOnTouchListener(this);
			holder.resourceIconImage.setOnClickListener(this);
			holder.resourceIconImage.setTag(holder.resourceIconImage.getId(), resource);
		} else {
			// set icon on cloud.
			super.loadResourceIcon(getPoolImageLoader(), holder.resourceIconImage,
					resource.iconUrl, NumberUtils.valueOf(resource.id) + position);
			holder.resourceIconImage.setOnClickListener(this);
			holder.resourceIconImage.setTag(holder.resourceIconImage.getId(), resource);
		}

		// The menu arrow's plain tag is the resource, and its clicks go to the superclass through
		// onClick.
		holder.resourceMenuImage.setTag(resource);
		holder.resourceMenuImage.setOnClickListener(this);

		return convertView;
	}

	/**
	 * get menu data for myApp item.
	 */
	private List<OperateCell> getMenuData(OperateView operateView, ResourceSummary resource) {
		// The menu always has four cells in this order: update or start, show or hide, share,
		// comment. Update replaces start only when canUpdate is true.
		List<OperateCell> menuData = new ArrayList<OperateCell>(4);
		if (resource.canUpdate != null && resource.canUpdate) {
			menuData.add(new OperateCell(operateView, R.drawable.submenu_update, R.string.update,
					ResourceHandler.MENU_ID_UPDATE, resourceMenuClickListener));
		} else {
			menuData.add(new OperateCell(operateView, R.drawable.submenu_start, R.string.start,
					ResourceHandler.MENU_ID_START, resourceMenuClickListener));
		}

		if (resource.visibility != null && resource.visibility.intValue() == 3) {
			menuData.add(new OperateCell(operateView, R.drawable.submenu_show, R.string.show,
					ResourceHandler.MENU_ID_SHOW, resourceMenuClickListener));
		} else {
			menuData.add(new OperateCell(operateView, R.drawable.submenu_hide, R.string.hide,
					ResourceHandler.MENU_ID_HIDE, resourceMenuClickListener));
		}

		menuData.add(new OperateCell(operateView, R.drawable.submenu_share, R.string.share,
				ResourceHandler.MENU_ID_SHARE, resourceMenuClickListener));
		menuData.add(new OperateCell(operateView, R.drawable.submenu_comment, R.string.comment,
				ResourceHandler.MENU_ID_COMMENT, resourceMenuClickListener));

		return menuData;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.image_arrow_menu) {
			super.onResourceMenuImageCliked(v);
		} else if (viewId == R.id.image_resource_icon) {
			ResourceSummary resource = (ResourceSummary) v.getTag(viewId);
			// Entries without a server id, such as rows built only from local fields, do not open
			// the detail screen.
			if (resource != null && resource.id != null) {
				getActivityTransponder().startResourceDetailActivity(context, resource);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is ignored, and position n maps to row n - 1.
		if (position > 0) {
			ResourceSummary resource = resourceList.get(position - 1);
			if (resource != null && resource.id != null) {
				getActivityTransponder().startResourceDetailActivity(context, resource);
			}
		}
	}
}
