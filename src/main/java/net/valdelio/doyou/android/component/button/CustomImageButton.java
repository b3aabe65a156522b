/*
 * Builds a clickable LinearLayout that holds an ImageView followed by a single-line TextView, both
 * created in code rather than inflated. Both constructors run initView, which first applies XML
 * attributes through initFromAttrs (image, text, size, color, paddings, orientation) and only then
 * sets child gravity, because that gravity depends on the orientation the attributes chose. The
 * public setters then change the icon, label, color, size, paddings and orientation at runtime.
 * Given 0 or null, setImageViewRes and setImageViewDrawable fall back to R.drawable.logo, and
 * setTextViewRes and setTextViewString fall back to R.string.app.
 */
package net.valdelio.doyou.android.component.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.valdelio.doyou.android.resource.R;

/**
 * 自定义ImageButton，有图标和文字标签
 * 
 */
public class CustomImageButton extends LinearLayout {
	
	private ImageView imageView;//图标控件
	private TextView textView;// 文字标签控件

	public CustomImageButton(Context context) {
		// Instances built in code get no attributes, so initFromAttrs skips all XML setup and only
		// the defaults set in initView apply.
		this(context, null);
	}

	public CustomImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	/**
	 * 初始化组件
	 * 
	 * @param context
	 * @param attrs
	 */
	private void initView(Context context, AttributeSet attrs) {
		imageView = new ImageView(context);
		textView = new TextView(context);
		
		// Must run before the gravity check below: it calls setOrientation, so reading
		// getOrientation earlier would see the LinearLayout default instead of the XML value.
		initFromAttrs(context, attrs);
		//设置排列方式
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		if (getOrientation() == HORIZONTAL) {
			// In a row, icon and text are centered across the row's height; in a column, across
			// its width. One params object is shared by both children.
			lp.gravity = Gravity.CENTER_VERTICAL;
		} else {
			lp.gravity = Gravity.CENTER_HORIZONTAL;
		}
		//子组件沿用外层组件的状态
		imageView.setDuplicateParentStateEnabled(true);
		// Lets the layout's pressed, focused and enabled states reach the children, so a
		// ColorStateList text color or a stateful drawable changes when the whole button is
		// touched.
		textView.setDuplicateParentStateEnabled(true);
		//控件默认属性设置
		imageView.setScaleType(ImageView.ScaleType.CENTER);//图片居中
		textView.setGravity(Gravity.CENTER);// 字体居中
		textView.setSingleLine();//单行显示
		//添加到自定义组件
		addView(imageView, lp);
		// Added after the image, so the icon comes first: left in a row, on top in a column.
		addView(textView, lp);
		//设置外层布局样式
		setClickable(true); //设置为可点击状态
		setLongClickable(true);// 设置为可长按状态
		setFocusable(true);// 可获得焦点
		// Centers the pair of children inside the button when the button is larger than they are.
		setGravity(Gravity.CENTER);// 显示位置
	}

	/**
	 * 从属性关联中初始化控件
	 * @param context
	 * @param attrs
	 */
	@SuppressWarnings("deprecation")
	private void initFromAttrs(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// Indices into the CustomButton styleable read below: 0 image, 1 text, 2 text size, 3
			// text color, 4 text spacing, 5 to 8 top, bottom, left and right padding, 9
			// orientation.
			TypedArray ta = context.obtainStyledAttributes(attrs,
					R.styleable.CustomButton);
			//设置标签图片
			Drawable d = ta.getDrawable(0);
			if (d != null) {
				imageView.setImageDrawable(d);
			}
			//设置标签文字大小
			int textSize = ta.getDimensionPixelSize(2, 15);
			// Defaults to 15 pixels when the attribute is absent; with COMPLEX_UNIT_PX,
			// applyDimension returns the value unchanged, so an XML 20px stays 20 and is applied
			// as pixels.
			float rawSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, context.getResources().getDisplayMetrics());
			if (textSize != 0) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rawSize);
			}
			//设置图片与文字横向排列还是纵向排列
			int orientation = ta.getInt(9, HORIZONTAL);
			int txtPadding = ta.getDimensionPixelSize(4, -1);
			// -1 marks an absent spacing, which clears all text padding; otherwise the gap goes on
			// the side facing the icon, e.g. 8px becomes left padding 8 in a row or top padding 8
			// in a column.
			if (txtPadding != -1) {
				if(orientation == HORIZONTAL){
					textView.setPadding(txtPadding, 0, 0, 0);
				}else{
					textView.setPadding(0, txtPadding, 0, 0);
				}
			} else {
				textView.setPadding(0, 0, 0, 0);
			}
			//设置Button边框
			int padL = ta.getDimensionPixelSize(7, 0);
			int padR = ta.getDimensionPixelSize(8, 0);
			int padT = ta.getDimensionPixelSize(5, 0);
			int padB = ta.getDimensionPixelSize(6, 0);
			// Argument order is left, top, right, bottom, so index 5 is top and 6 is bottom;
			// missing values default to 0.
			setPadding(padL, padT, padR, padB);
			//设置标签色
			ColorStateList t = ta.getColorStateList(3);
			if (t != null) {
				textView.setTextColor(t);
			}
			//设置标签文字
			String text = ta.getString(1);
			if (text != null) {
				textView.setText(text);
			}
			// Read after getString; when the attribute refers to a string resource, a non-zero id
			// sets the text again from that resource.
			int textRes = ta.getResourceId(1, 0);
			if (textRes != 0) {
				textView.setText(textRes);
			}
			
			// Any value other than HORIZONTAL, e.g. 5, becomes VERTICAL, so setOrientation gets
			// one of the two constants.
			int ori = (orientation == HORIZONTAL ? HORIZONTAL : VERTICAL);
			setOrientation(ori);

			// Hands the TypedArray back to the framework; no reads may follow.
			ta.recycle();
		}
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		// Only the field changes; the ImageView added in initView stays as the child on screen,
		// while later setters act on the new reference.
		this.imageView = imageView;
	}

	public TextView getTextView() {
		return textView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}
	
	/**
	 * 根据资源ID设定图片标签
	 * 
	 * @param imgRes
	 */
	public void setImageViewRes(int imgRes) {
		if (imgRes == 0) {
			// Zero counts as no resource, and R.drawable.logo is shown instead.
			imageView.setImageResource(R.drawable.logo);
		} else {
			imageView.setImageResource(imgRes);
		}
	}

	/**
	 * 根据Drawable设定图片标签
	 * 
	 * @param d
	 */
	public void setImageViewDrawable(Drawable d) {
		if (d == null) {
			imageView.setImageResource(R.drawable.logo);
		} else {
			// Bounds are set to the drawable's minimum size before it is handed to the ImageView.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			imageView.setImageDrawable(d);
		}
	}
	
	/**
	 * 根据资源ID设定文字标签
	 * 
	 * @param textRes
	 */
	public void setTextViewRes(int textRes) {
		if (textRes == 0) {
			// An id of 0 falls back to R.string.app rather than being passed to setText.
			textView.setText(R.string.app);
		} else {
			textView.setText(textRes);
		}
	}

	/**
	 * 根据字符串设定文字标签
	 * 
	 * @param text
	 */
	public void setTextViewString(String text) {
		if (text == null) {
			textView.setText(R.string.app);
		} else {
			textView.setText(text);
		}
	}

	/**
	 * 设置按钮排列方式
	 * 
	 * @param buttonOrientation
	 */
	public void setButtonOrientation(int buttonOrientation) {
		// 设置Button排列方式
		setOrientation(buttonOrientation);
		// 设置标签排列方式
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Same gravity rule as initView; one new params object replaces whatever layout params
		// each child had.
		if (buttonOrientation == HORIZONTAL) {
			lp.gravity = Gravity.CENTER_VERTICAL;
		} else {
			lp.gravity = Gravity.CENTER_HORIZONTAL;
		}
		textView.setLayoutParams(lp);
		imageView.setLayoutParams(lp);
	}

	/**
	 * 设置文字标签内边距
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setTextViewPadding(int left, int top, int right, int bottom) {
		textView.setPadding(left, top, right, bottom);
	}

	/**
	 * 设置图片标签内边距
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setImageViewPadding(int left, int top, int right, int bottom) {
		imageView.setPadding(left, top, right, bottom);
	}

	/**
	 * 设置文字颜色
	 * 
	 * @param colorStateList
	 */
	public void setTextColor(ColorStateList colorStateList) {
		textView.setTextColor(colorStateList);
	}
	
	/**
	 * 设置文字颜色
	 * 
	 * @param color
	 */
	@SuppressWarnings("deprecation")
	public void setTextColorRes(int color) {
		// The int is a color resource id and is resolved to a ColorStateList before it is applied.
		textView.setTextColor(getResources().getColorStateList(color));
	}

	/**
	 * 设置文字的大小
	 * 
	 * @param textSize
	 */
	@SuppressWarnings("deprecation")
	public void setTextSize(float textSize) {
		// Unlike setTextSizeRes, the value goes through the one-argument setTextSize, which reads
		// it as scaled pixels, so 14 becomes 14sp; 0 is ignored.
		float rawSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
				textSize, getResources().getDisplayMetrics());
		if (rawSize != 0) {
			textView.setTextSize(rawSize);
		}
	}

	/**
	 * 设置文字的大小
	 * 
	 * @param id
	 */
	@SuppressWarnings("deprecation")
	public void setTextSizeRes(int id) {
		// getDimension converts the resource to pixels for the current display, e.g. 12dp at
		// density 2.0 gives 24, which is applied as PX.
		float rawSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(id), getResources()
						.getDisplayMetrics());
		if (rawSize != 0) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rawSize);
		}
	}
	
}
