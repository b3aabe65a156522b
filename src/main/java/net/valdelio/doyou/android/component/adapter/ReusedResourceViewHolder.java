/*
 * Holds the child views of one resource row, looked up once by id from the row view, so an adapter
 * can refill a recycled row without searching again. hide and show switch the whole row between
 * GONE and VISIBLE.
 */
package net.valdelio.doyou.android.component.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.valdelio.doyou.android.component.view.HotView;
import net.valdelio.doyou.android.component.view.OperateView;
import net.valdelio.doyou.android.resource.R;

public class ReusedResourceViewHolder {

    public View convertView;

    public ImageView resourceIconImage,resourceMenuImage;
    public TextView resourceNameText,versionNameText;
    public HotView hotView;
    public OperateView menuView;
    public View clusterUsingLayout,userResourceLayout,favoriteResourceLayout;

    public ReusedResourceViewHolder(View convertView) {
        this(convertView, false);
    }

    /**
     * With beBasic true, the three piece layouts are never looked up and stay null, so callers
     * must not use them. Any id missing from the layout also leaves its field null.
     */
    public ReusedResourceViewHolder(View convertView,boolean beBasic) {
        this.convertView = convertView;

        resourceIconImage = (ImageView) convertView.findViewById(R.id.image_resource_icon);
        resourceNameText = (TextView) convertView.findViewById(R.id.text_resource_name);
        versionNameText = (TextView) convertView.findViewById(R.id.text_version_name);
        hotView = (HotView) convertView.findViewById(R.id.hot_view);
        menuView = (OperateView) convertView.findViewById(R.id.resource_menu);
        resourceMenuImage = (ImageView) convertView.findViewById(R.id.image_arrow_menu);
        if(!beBasic){
            clusterUsingLayout = convertView.findViewById(R.id.layout_item_piece_cluster_using);
            userResourceLayout = convertView.findViewById(R.id.layout_item_piece_user_resource);
            favoriteResourceLayout = convertView.findViewById(R.id.layout_item_piece_favorite_resource);
        }
    }

    public void hide() {
        // A null row view makes both hide and show do nothing.
        if(convertView != null) {
            convertView.setVisibility(View.GONE);
        }
    }

    public void show() {
        if(convertView != null) {
            convertView.setVisibility(View.VISIBLE);
        }
    }

}
