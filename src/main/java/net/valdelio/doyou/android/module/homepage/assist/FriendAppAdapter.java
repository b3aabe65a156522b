/*
 * Feeds a ListView with resource summaries that only ever grows, one row per resource, recycling
 * rows through a view holder. Each row shows name, version, usage and comment counts and an icon,
 * plus an operation menu when the resource's isMenuShown flag is true. Taps on the icon or the row
 * open the resource detail screen, and taps on the menu arrow go to the base class.
 */
package net.valdelio.doyou.android.module.homepage.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;

import net.valdelio.doyou.android.component.adapter.ResourceListAdapter;
import net.valdelio.doyou.android.component.adapter.UserAppViewHolder;
import net.valdelio.doyou.android.component.view.OperateCell;
import net.valdelio.doyou.android.component.view.OperateView;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.NumberUtils;

public class FriendAppAdapter extends ResourceListAdapter implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private LinkedList<ResourceSummary> resourceList;
    /**
     * Cached size of resourceList returned by getCountUnsafe. It is refreshed before each
     * notifyDataSetChanged so the list never reads a stale count.
     */
    private int appCount;

    public FriendAppAdapter(Context context, ListView listView) {
        super(context, listView);
        resourceList = new LinkedList<ResourceSummary>();
        appCount = 0;
    }

    /**
     * Appends rather than replaces, so successive pages pile up. A null list is ignored and
     * triggers no refresh.
     */
    public void setContentList(List<ResourceSummary> parameterResourceList) {
        if (parameterResourceList != null) {
            resourceList.addAll(parameterResourceList);
            appCount = resourceList.size();
            notifyDataSetChanged();
        }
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
        UserAppViewHolder holder = null;
        // A recycled row already carries its holder in the tag; a fresh row is inflated and gets a
        // new holder attached.
        if (convertView != null) {
            holder = (UserAppViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.resource_item_user_resource, null);
            holder = new UserAppViewHolder(convertView);
            convertView.setTag(holder);
        }

        ResourceSummary resource = resourceList.get(position);

        // Set menu
        OperateView menuView = holder.menuView;
        if (resource.isMenuShown != null && resource.isMenuShown) {
            showView(menuView);
            menuView.setResource(resource);
            List<OperateCell> menus = getMenuData(menuView, resource, getResourceMenuClickListener());
            menuView.setOpData(menus);
        } else {
            hideView(menuView);
        }

        setText(holder.resourceNameText, resource.name);
        setText(holder.versionNameText, resource.versionName);
        holder.hotView.setStatistic(NumberUtils.valueOf(resource.usingCount));
        setText(holder.commentCountText, new StringBuilder(String.valueOf(NumberUtils.valueOf(resource.commentCount)))
                .toString());
        // The last argument combines the resource id with the row position into a number passed to
        // the icon loader.
        super.loadResourceIcon(getPoolImageLoader(), holder.resourceIconImage, resource.iconUrl,
                NumberUtils.valueOf(resource.id) + position);

        ImageView resourceIconImage = holder.resourceIconImage;
        // The resource is stored under the icon's own view id because onClick reads it back with
        // getTag(view.getId()). The menu image uses the plain tag instead, for the base class
        // handler.
        resourceIconImage.setTag(resourceIconImage.getId(), resource);
        resourceIconImage.setOnClickListener(this);
        holder.resourceMenuImage.setTag(resource);
        holder.resourceMenuImage.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.image_arrow_menu) {
            super.onResourceMenuImageCliked(view);
        } else if (viewId == R.id.image_resource_icon) {
            ResourceSummary resource = (ResourceSummary) view.getTag(view.getId());
            if (resource != null && resource.id != null) {
                getActivityTransponder().startResourceDetailActivity(context, resource);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id argument, not position, is used as the index into resourceList. Rows without a
        // resource id are ignored.
        ResourceSummary resourceSummary = resourceList.get((int) id);
        if (resourceSummary != null && resourceSummary.id != null) {
            getActivityTransponder().startResourceDetailActivity(context, resourceSummary);
        }

    }
}
