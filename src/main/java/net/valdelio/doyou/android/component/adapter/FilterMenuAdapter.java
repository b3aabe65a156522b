/*
 * Supplies the rows of a FilterMenu's list from an array of string resource ids. Each id serves as
 * the item and as its item id, and its text is resolved through the Context. The row's check image
 * shows only when the id equals the menu's selected id. Backgrounds are chosen by position, so a
 * lone row and the first, middle and last rows each get their own drawable.
 */
package net.valdelio.doyou.android.component.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.valdelio.doyou.android.component.view.FilterMenu;
import net.valdelio.doyou.android.data.ImageTextViewHolder;
import net.valdelio.doyou.android.resource.R;

public class FilterMenuAdapter extends BaseAdapter {

	private int count = 0;
	
	private FilterMenu filterMenu;
	
	public FilterMenuAdapter(FilterMenu filterMenu, int[] menus) {
		this.context = filterMenu.getContext();
		this.filterMenu = filterMenu;
		count = menus.length;
		this.menus = menus;
	}

	private Context context;
	
	private int[] menus;

	public int getCount() {
		return count;
	}

	public Object getItem(int position) {
		return menus[position];
	}

	public long getItemId(int position) {
		return menus[position];
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageTextViewHolder holder;

		int menuItemResId = menus[position];
		// A recycled row keeps the ImageTextViewHolder set in its tag when it was first inflated,
		// so findViewById runs only for new rows.
		if (convertView != null) {
			holder = (ImageTextViewHolder) convertView.getTag();
		} else {
			holder = new ImageTextViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.filter_menu_item, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.image_view);
			holder.textView = (TextView) convertView
					.findViewById(R.id.text_view);

			convertView.setTag(holder);
		}

		// Example with four items: position 0 gets the top drawable, 3 the bottom, and 1 and 2 the
		// middle; a single item gets the content shape instead.
		if (count == 1) {
			convertView.setBackgroundResource(R.drawable.filter_shape_content);
		} else {
			if (position == 0) {
				convertView.setBackgroundResource(R.drawable.setting_item_bg_top);
			} else if (position == count - 1) {
				convertView
						.setBackgroundResource(R.drawable.setting_item_bg_bottom);
			} else {
				convertView
						.setBackgroundResource(R.drawable.setting_item_bg_middle);
			}
		}
		
		// Visibility is set in both branches because a recycled row may still carry the previous
		// item's state.
		if (filterMenu.getSelectedMenu() == menuItemResId) {
			holder.imageView.setVisibility(View.VISIBLE);
		}
		else {
			holder.imageView.setVisibility(View.INVISIBLE);
		}
		
		holder.textView.setText(context.getString(menuItemResId));
		
		return convertView;
	}

}
