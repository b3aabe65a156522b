/*
 * Operation bar that lays out one horizontal row of equally wide CustomImageButtons built from a
 * list of OperateCell entries. setOpData clears the row and creates one button per cell, copying
 * its image, title, id and listener. The bar's current resource becomes each button's tag and
 * decides whether the comment button starts disabled, so setResource must come before setOpData.
 * Buttons can later be looked up or enabled by id.
 */
package net.valdelio.doyou.android.component.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import net.valdelio.doyou.android.component.button.CustomImageButton;
import net.valdelio.doyou.android.component.utility.ResourceHandler;
import net.valdelio.doyou.android.data.auto.Resource;
import net.valdelio.doyou.android.resource.R;

/**
 * 操作栏
 */
public class OperateView extends LinearLayout {

	private LinearLayout contentLinear;
	private Context context;
	//操作栏所属资源
	private Resource resource;

	public OperateView(Context context) {
		this(context, null);
	}

	public OperateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The minimum height comes from the operate_banner_height dimension, cut to whole pixels.
		setMinimumHeight((int) context.getResources().getDimension(R.dimen.operate_banner_height));
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundResource(R.color.cell_operate);

		contentLinear = new LinearLayout(context);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    // Puts 10 pixel margins above and below the button row.
	    params.setMargins(0, 10, 0 , 10);

		contentLinear.setOrientation(LinearLayout.HORIZONTAL);

		addView(contentLinear, params);
	}

	public void setButtonEnabled(int id, boolean enabled) {
		// findViewById searches this bar and its row, so any child view with the id can be
		// toggled, not just a button.
		View v = findViewById(id);
		if (v != null) {
			if (v instanceof CustomImageButton) {
				((CustomImageButton) v).setEnabled(enabled);
			} else {
				v.setEnabled(enabled);
			}
		}
	}

	public CustomImageButton getButton(int id) {
		View v = findViewById(id);
		if (v != null && v instanceof CustomImageButton) {
			return (CustomImageButton) v;
		}
		return null;
	}

	public void setOpData(List<OperateCell> cellData) {
		// A null list leaves the current buttons in place, while an empty list clears them.
		if (cellData == null) {
			return;
		}
		
		if (contentLinear.getChildCount() != 0) {
			contentLinear.removeAllViews();
		}

		for (int i = 0; i < cellData.size(); i++) {
			CustomImageButton button = new CustomImageButton(context);
			// The tag holds the resource as it is at this moment, and a later setResource does not
			// update it.
			button.setTag(getResource());
			setButtonCell(button, cellData.get(i));
			if (button.getId() == ResourceHandler.MENU_ID_COMMENT) {
				//资源没有id时禁用该按钮
				if (resource != null && (resource.id  == null)) {
						button.setEnabled(false);
				}
			}
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// Weight 1 on each button splits the row width equally, so four cells each get a
			// quarter.
			params.weight = 1;
			contentLinear.addView(button, i, params);
		}
	}

	private void setButtonCell(CustomImageButton button, OperateCell cell) {
		if (cell.getId() != 0) {
			button.setId(cell.getId());
		}
		Object image = cell.getImageObject();
		Object title = cell.getTitleObject();
		
		button.setButtonOrientation(LinearLayout.VERTICAL);
		button.setTextViewPadding(0, 3, 0, 0);
		button.setTextSizeRes(R.dimen.operate_banner_textSize);
		button.setTextColor(context.getResources().getColorStateList(R.color.button_textview_color));

		// Image and title values of any other type are ignored, which leaves that part of the
		// button unset.
		if (image instanceof Integer) {
			button.setImageViewRes((Integer) image);
		}
		else if (image instanceof Drawable) {
			button.setImageViewDrawable((Drawable) image);
		}
		
		if (title instanceof Integer) {
			button.setTextViewRes((Integer) title);
		} else if (title instanceof String) {
			button.setTextViewString((String) title);
		}
		
		button.setOnClickListener(cell.getListener());

	}

	public Resource getResource() {
		return resource;
	}

	public void setResource(Resource resource) {
		this.resource = resource;
	}

}
