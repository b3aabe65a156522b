/*
 * Row of four tabs, each with a label and an underline, where at most one tab looks selected at a
 * time. Every selection goes through hideBottomLines, which hides all underlines, clears the
 * selected state, and restores each label's original colours. Only then are the chosen tab's
 * underline shown and its label turned white. No tab is selected after construction; the host
 * picks one with the setXxxSelected methods. User clicks select the tab and then notify
 * onTabClickListener, while selection made from code notifies no one.
 */
package net.valdelio.doyou.android.component.misc;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.ViewUtils;

public class TopTab extends LinearLayout implements View.OnClickListener{
	private TextView happeningText;
	private TextView mineText;
	private TextView friendUsingText;
	private TextView recommendationText;

	/**
	 * Each label's colours as read from the layout, captured once so that hideBottomLines can undo
	 * the white text.
	 */
	private ColorStateList happeningTextColors;
	private ColorStateList mineTextColors;
	private ColorStateList friendUsingTextColors;
	private ColorStateList recommendationTextColors;

	private View happeningView;
	private View mineView;
	private View friendUsingView;
	private View recommendationView;

	private View happeningLine;
	private View mineLine;
	private View friendUsingLine;
	private View recommendationLine;
	
	/**
	 * Receives the clicked tab view after the selection has changed; when null, clicks only change
	 * the selection.
	 */
	private View.OnClickListener onTabClickListener;
	
	public TopTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TopTab(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context){
		View customView = LayoutInflater.from(context).inflate(R.layout.top_tab, null);
		
		happeningView = customView.findViewById(R.id.tab_happening);
		happeningView.setOnClickListener(this);
		happeningLine = customView.findViewById(R.id.bottom_line_happening);
		happeningText = (TextView)happeningView.findViewById(R.id.text_happening);
		
		friendUsingView = customView.findViewById(R.id.tab_friend_using);
		friendUsingView.setOnClickListener(this);
		friendUsingLine = customView.findViewById(R.id.bottom_line_friend_using);
		friendUsingText = (TextView)friendUsingView.findViewById(R.id.text_friend_using);
		
		recommendationView = customView.findViewById(R.id.tab_recommendation);
		recommendationView.setOnClickListener(this);
		recommendationLine = customView.findViewById(R.id.bottom_line_recommendation);
		recommendationText = (TextView)recommendationView.findViewById(R.id.text_recommendation);
		
		mineView = customView.findViewById(R.id.tab_mine);
		mineView.setOnClickListener(this);
		mineLine = customView.findViewById(R.id.bottom_line_mine);
		mineText = (TextView)mineView.findViewById(R.id.text_mine);
		
		// Must run before any setXxxSelected call; reading the colours after a label was turned
		// white would make white the colour to restore.
		happeningTextColors = happeningText.getTextColors();
		friendUsingTextColors = friendUsingText.getTextColors();
		recommendationTextColors = recommendationText.getTextColors();
		mineTextColors = mineText.getTextColors();
		
		// Leaves every tab unselected until the host picks one.
		hideBottomLines();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(customView, params);
	}
	
	public void setOnTabClickListener(View.OnClickListener onTabClickListener) {
		this.onTabClickListener = onTabClickListener;
	}
	
	public void setHappeningSelected(){
		// Resets all four tabs first, so the previously selected tab loses its underline, selected
		// state and white text.
		hideBottomLines();
		ViewUtils.showView(happeningLine);
		happeningText.setSelected(true);
		happeningText.setTextColor(Color.WHITE);
	}
	
	public void setFriendUsingSelected(){
		hideBottomLines();
		ViewUtils.showView(friendUsingLine);
		friendUsingText.setSelected(true);
		friendUsingText.setTextColor(Color.WHITE);
	}
	
	public void setRecommendationSelected(){
		hideBottomLines();
		ViewUtils.showView(recommendationLine);
		recommendationText.setSelected(true);
		recommendationText.setTextColor(Color.WHITE);
	}
	
	public void setMineSelected(){
		hideBottomLines();
		ViewUtils.showView(mineLine);
		mineText.setSelected(true);
		mineText.setTextColor(Color.WHITE);
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
	
		if(viewId == R.id.tab_happening){
			// The underline's visibility records which tab is selected; clicking the selected tab
			// returns early, so the listener hears only about real changes.
			if(happeningLine.getVisibility() == View.VISIBLE){
				return;
			}
			setHappeningSelected();
		}else if(viewId == R.id.tab_friend_using){
			if(friendUsingLine.getVisibility() == View.VISIBLE){
				return;
			}
			setFriendUsingSelected();
		}else if(viewId == R.id.tab_recommendation){
			if(recommendationLine.getVisibility() == View.VISIBLE){
				return;
			}
			setRecommendationSelected();
		}else if(viewId == R.id.tab_mine){
			if(mineLine.getVisibility() == View.VISIBLE){
				return;
			}
			setMineSelected();
		}
		
		// Also reached by a click whose id matches none of the four tabs; such a click is passed
		// on without any change of selection.
		if(onTabClickListener != null){
			onTabClickListener.onClick(v);
		}
	}
	
	/**
	 * Resets all four tabs to the unselected look; every selection method relies on it to keep at
	 * most one tab highlighted.
	 */
	private void hideBottomLines(){
		ViewUtils.setViewInvisible(happeningLine);
		ViewUtils.setViewInvisible(friendUsingLine);
		ViewUtils.setViewInvisible(recommendationLine);
		ViewUtils.setViewInvisible(mineLine);
		
		happeningText.setSelected(false);
		friendUsingText.setSelected(false);
		recommendationText.setSelected(false);
		mineText.setSelected(false);
		
		happeningText.setTextColor(happeningTextColors);
		friendUsingText.setTextColor(friendUsingTextColors);
		recommendationText.setTextColor(recommendationTextColors);
		mineText.setTextColor(mineTextColors);
	} 
}
