/*
 * Shows each installed-app Resource from the inherited list as a row built from the app manager
 * layout. getViewUnsafe inflates a row only when none is recycled, caches its child views once
 * through setHolderView in the view tag, and then fills the row with the icon, name, version and
 * formatted size.
 */
package net.valdelio.doyou.android.module.setting.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import net.valdelio.doyou.android.data.auto.Resource;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.StrUtils;

public class AppManagerListAdapater extends SharedSettingListAdapater {

	public AppManagerListAdapater(Context context) {
		super(context);
	}

	@Override
	public View getViewUnsafe(int position, View convertView, ViewGroup parent) {
		AppManagerItemHolder holder;
		// A recycled row already carries its holder in the tag, so the findViewById lookups run
		// once per inflated row, not once per bind.
		if (convertView != null) {
			holder = (AppManagerItemHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.app_item_piece_appmanager, null);
			holder = setHolderView(convertView);
			convertView.setTag(holder);
		}

		Object item = getItemUnsafe(position);
		// A non-Resource item skips binding, so a reused row keeps whatever it showed before.
		if (item instanceof Resource) {
			Resource resource = (Resource) item;
			setAppManagerData(resource, holder, position);
		}
		return convertView;
	}

	public void setAppManagerData(final Resource resource, AppManagerItemHolder holder, final int position) {
		holder.appLogo.setImageDrawable(resource.icon);
		holder.appTitle.setText(resource.name);
		holder.appVersionName.setText(resource.versionName);
		// The byte size is passed through StrUtils.getResourceSize before display and goes through
		// the inherited setText helper, not TextView.setText directly.
		setText(holder.appFileSize, StrUtils.getResourceSize(resource.size));
	}

	private AppManagerItemHolder setHolderView(View view) {
		AppManagerItemHolder holder = new AppManagerItemHolder();
		holder.appLogo = (ImageView) view.findViewById(R.id.image_applogo);
		holder.appTitle = (TextView) view.findViewById(R.id.text_apptitle);
		holder.appVersionName = (TextView) view.findViewById(R.id.text_version);
		holder.appFileSize = (TextView) view.findViewById(R.id.text_size);
		holder.appCheckBox = (CheckBox) view.findViewById(R.id.checkbox_appmanager);
		return holder;
	}

	public class AppManagerItemHolder {
		public ImageView appLogo = null;
		public TextView appTitle = null;
		public TextView appVersionName = null;
		public TextView appFileSize = null;
		public CheckBox appCheckBox = null;
	}
}
