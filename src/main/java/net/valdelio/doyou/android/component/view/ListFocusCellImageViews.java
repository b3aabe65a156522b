package net.valdelio.doyou.android.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * List focus cell image view, the view provide its parent to control it's
 * status. for example, in a list, when a list item is touched, this view of
 * the list item won't change its status. 
 */
public class ListFocusCellImageViews extends ImageView {

	public ListFocusCellImageViews(Context context) {
		super(context);
	}

	public ListFocusCellImageViews(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Pressed state is ignored while the parent row is pressed, so touching the row does not
	 * highlight this image. Assumes the parent is a View.
	 */
	@Override
	public void setPressed(boolean pressed) {
		View parent = (View) getParent();
		boolean isPressed = parent.isPressed();
		if(!isPressed){
			super.setPressed(pressed);
		}
	}

}
