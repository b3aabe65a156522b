/*
 * Describes one button of an OperateView. It holds the image (an Integer resource id or a
 * Drawable), the title (an Integer resource id or a String), an optional view id and a click
 * listener.
 */
package net.valdelio.doyou.android.component.view;

import android.view.View;

import net.valdelio.doyou.android.data.auto.Resource;

public class OperateCell {
	
	private Object imageObject;
	private Object titleObject;
	private View.OnClickListener listener;
	/**
	 * 0 means no id, and OperateView then leaves the button's id unset.
	 */
	private int id	=	0;
	private OperateView operateView;
	
	public OperateCell(OperateView operateView,Object imageObject,Object titleObject,int id,View.OnClickListener listener){
		this.operateView = operateView;
		this.imageObject = imageObject;
		this.titleObject = titleObject;
		this.id = id;
		this.listener = listener;
	}
	
	public OperateCell(OperateView operateView){
		this.operateView = operateView;
	}
	
	/**
	 * Returns the owning view's resource, or null when the cell has no view.
	 */
	public Resource getResource() {
		if (operateView != null) {
			return operateView.getResource();
		}
		return null;
	}
	
	public Object getImageObject() {
		return imageObject;
	}
	public void setImageObject(Object imageObject) {
		this.imageObject = imageObject;
	}
	public Object getTitleObject() {
		return titleObject;
	}
	public void setTitleObject(Object titleObject) {
		this.titleObject = titleObject;
	}

	public View.OnClickListener getListener() {
		return listener;
	}

	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public OperateView getOperateView() {
		return operateView;
	}

	public void setOperateView(OperateView operateView) {
		this.operateView = operateView;
	}
	
}
