/*
 * Builds a two-level profession picker: a vertical layout holding a spinner of professions above a
 * spinner whose choices depend on the first. Picking a profession uses its position to look up a
 * segment string array in professtion, puts a fresh adapter on the second spinner and registers
 * its listener again. Picking a segment stores its text, which getContentString returns. initView
 * must run before initData because the listeners use both spinners.
 */
package net.valdelio.doyou.android.module.setting.assist;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import net.valdelio.doyou.android.resource.R;

public class ProfessionView extends LinearLayout {

	private Spinner professionSpinner;
	private Spinner professionSegmentSpinner;
	private Context context;
	private String professionSegmentString;
	private String contentString;
	private int professionId = 0;
	/**
	 * Indexed by the position chosen in R.array.profession, so its order and length must match
	 * that array: position 0 picks the student segments and position 9 the other segments, and a
	 * tenth entry or more in R.array.profession would throw ArrayIndexOutOfBoundsException.
	 */
	private int[] professtion = { R.array.profession_student_segment, 
								  R.array.profession_teachers_segment, 
								  R.array.profession_staff_segment, 
								  R.array.profession_managers_segment, 
								  R.array.profession_professionals_segment, 
								  R.array.profession_servants_segment, 
								  R.array.profession_freelance_segment, 
								  R.array.profession_unemployed_segment, 
								  R.array.profession_retirement_segment, 
								  R.array.profession_other_segment };

	public ProfessionView(Context context) {
		this(context, null);
	}

	public ProfessionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		initView();
		initData();
	}

	private void initView() {
		professionSpinner = new Spinner(context);
		professionSegmentSpinner = new Spinner(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER_HORIZONTAL;
		// setMargins takes pixels, so the 20 px side gaps are not scaled for screen density.
		param.setMargins(20, 0, 20, 0);
		// Both spinners share one params object, so they get the same width, gravity and margins.
		this.addView(professionSpinner, param);
		this.addView(professionSegmentSpinner, param);
	}

	private void initData() {
		SpinnerAdapter professionAdapter = new SpinnerAdapter(context, R.array.profession);
		professionSpinner.setAdapter(professionAdapter);
		professionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				professionId = professionSpinner.getSelectedItemPosition();
				// 设置二级职业Spinner内容
				SpinnerAdapter segmentAdapter = new SpinnerAdapter(context, professtion[professionId]);
				// The new adapter replaces the old segment list, but contentString is only written
				// by the segment listener, so until that listener fires it keeps the previous
				// segment's text or null.
				professionSegmentSpinner.setAdapter(segmentAdapter);

				professionSegmentSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// 获取二级职业Spinner选中的Item内容
						professionSegmentString = professionSegmentSpinner.getSelectedItem().toString();
						setContentString(professionSegmentString);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * One spinner row: a single black TextView 200 px wide with 10 px side margins and 15 px top
	 * and bottom margins.
	 */
	class SpinnerAdapterView extends LinearLayout {

		public SpinnerAdapterView(Context context, String myListItem) {
			super(context);
			setOrientation(HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 15, 10, 15);
			TextView name = new TextView(context);
			name.setTextColor(Color.BLACK);
			name.setText(myListItem);
			this.addView(name, params);
		}

	}

	/**
	 * Adapter over one string-array resource; getView builds a new row view on every call and
	 * ignores convertView, and the drop-down list goes through the same getView by BaseAdapter's
	 * default.
	 */
	class SpinnerAdapter extends BaseAdapter {
		private Context context;
		private String[] array;

		public SpinnerAdapter(Context context2, int picArray) {
			this.context = context2;
			// getResources() here resolves to the enclosing ProfessionView, because this is a
			// non-static inner class.
			array = getResources().getStringArray(picArray);
		}

		public int getCount() {
			return array.length;
		}

		public Object getItem(int position) {
			return array[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final String myListItem = array[position];
			return new SpinnerAdapterView(context, myListItem);
		}
	}

	/**
	 * Returns null until a segment has been selected.
	 */
	public String getContentString() {
		return contentString;
	}

	public void setContentString(String contentString) {
		this.contentString = contentString;
	}

}
