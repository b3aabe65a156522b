/*
 * Shows a heat figure as an image plus a text. The raw count becomes the image's drawable level.
 * The text shortens the count into 亿 (10^8) or 万 (10^4) units and drops the remainder. The content
 * row is inflated from a layout and added as this layout's only child.
 */
package net.valdelio.doyou.android.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.valdelio.doyou.android.resource.R;

/**
 * 用户和为之首页和话题的热度控件
 */
public class HotView extends LinearLayout{
	
	private ImageView hotImage;
	private TextView hotText;
	
	public HotView(Context context) {
		super(context);
		initView(context);
	}
	
	public HotView(Context context, AttributeSet attrs)	{
		super(context, attrs);	
		initView(context);
	}
	
	public void initView(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, then added with explicit wrap-content params that centre it
		// vertically.
		LinearLayout cell_statistic =  (LinearLayout)inflater.inflate(R.layout.cell_statistics, null);
		hotImage = (ImageView) cell_statistic.findViewById(R.id.imageview_hot);
		hotText = (TextView)cell_statistic.findViewById(R.id.textview_statistic);
		LinearLayout.LayoutParams hotTextParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);// 创建每个格子显示的参数对象
		hotTextParam.gravity = Gravity.CENTER_VERTICAL;
		addView(cell_statistic,hotTextParam);
	}
	
	public void setStatistic(int statistic) {
		hotImage.setImageLevel(statistic);
		setTextStyle(statistic);
	}
	
	public void setInnerStatistic(int statistic) {
		hotImage.setImageLevel(statistic);
		setTextStyle(statistic);
	}
	
	public void setBriefStatistic(int statistic) {
		hotImage.setImageLevel(statistic);
		String userNum = "";
		// Integer division picks the largest unit. 250000 gives 25 and 万, and 150000000 gives 1
		// and 亿. 9999, or any negative count, is shown unchanged with 个.
		if(statistic/100000000>0){
			userNum = statistic/100000000 +"亿";
		}else if(statistic/10000>0){
			userNum = statistic/10000+"万";
		}else{
			userNum = statistic+"个";
		}
		hotText.setText(userNum);
		
	}
	
	/**
	 * Uses the same unit rules as setBriefStatistic but puts a longer suffix after the number.
	 */
	private void setTextStyle(int statistic){
		String userNum = "";
		if(statistic/100000000>0){
			userNum = statistic/100000000 +"亿用户正在玩";
		}else if(statistic/10000>0){
			userNum = statistic/10000+"万用户正在玩";
		}else{
			userNum = statistic+"个用户正在玩 ";
		}
		hotText.setText(userNum);
		
	}
}
