package net.valdelio.doyou.android.module.setting.assist;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.resource.R;

/**
 * Two stacked spinners, like ProfessionView: the first picks a province, the second one of that
 * province's cities. The list comes from R.raw.city, a UTF-8 text with one province a line, the
 * province's name, a colon and its cities separated by commas, e.g. "广东:广州,深圳,珠海".
 */
public class ProvinceView extends LinearLayout {

	private Spinner provinceSpinner;
	private Spinner citySpinner;
	private List<String> provinces = new ArrayList<String>();
	private List<String[]> cities = new ArrayList<String[]>();

	public ProvinceView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		readCities();
		initView(context);
		initData(context);
	}

	private void readCities() {
		BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.city),
				Charset.forName("UTF-8")));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					provinces.add(line.substring(0, colon).trim());
					String[] names = line.substring(colon + 1).split(",");
					for (int i = 0; i < names.length; i++) {
						names[i] = names[i].trim();
					}
					cities.add(names);
				}
			}
		} catch (IOException e) {
			// A resource of the app's own package is always readable.
			throw new IllegalStateException(e);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				// Nothing more is read from it.
			}
		}
	}

	private void initView(Context context) {
		provinceSpinner = new Spinner(context);
		citySpinner = new Spinner(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER_HORIZONTAL;
		param.setMargins(20, 0, 20, 0);
		this.addView(provinceSpinner, param);
		this.addView(citySpinner, param);
	}

	private void initData(final Context context) {
		provinceSpinner.setAdapter(new NameAdapter(context, provinces.toArray(new String[provinces.size()])));
		citySpinner.setAdapter(new NameAdapter(context, cities.get(0)));
		provinceSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The city list always belongs to the selected province.
				NameAdapter cityAdapter = (NameAdapter) citySpinner.getAdapter();
				if (cityAdapter.names != cities.get(position)) {
					citySpinner.setAdapter(new NameAdapter(context, cities.get(position)));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * The selected province and city separated by a space, e.g. "广东 深圳"; null while nothing is
	 * selected.
	 */
	public String getContentString() {
		Object province = provinceSpinner.getSelectedItem();
		Object city = citySpinner.getSelectedItem();
		if (province == null || city == null) {
			return null;
		}
		return province + " " + city;
	}

	private static class NameAdapter extends BaseAdapter {
		private final Context context;
		private final String[] names;

		NameAdapter(Context context, String[] names) {
			this.context = context;
			this.names = names;
		}

		public int getCount() {
			return names.length;
		}

		public Object getItem(int position) {
			return names[position];
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Black text with the row size of ProfessionView's spinners.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView name = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			name.setTextColor(Color.BLACK);
			name.setPadding(10, 15, 10, 15);
			name.setText(names[position]);
			return name;
		}
	}
}
