/*
 * Holds the data for one popup item: an id, text given as a resource id or a string, and an image
 * given as a resource id or a Drawable. Resource ids default to 0 and the string and Drawable to
 * null, and plain getters and setters expose each field.
 */
package net.valdelio.doyou.android.data;

import android.graphics.drawable.Drawable;

public class PopupObject {

	private int popupImageRes = 0;
	
	private int popupTextRes = 0;
	
	private String popupTextString = null;
	
	private Drawable popupDrawable = null;
	
	private int id = 0;

	public int getPopupImageRes() {
		return popupImageRes;
	}

	public void setPopupImageRes(int popupImageRes) {
		this.popupImageRes = popupImageRes;
	}

	public int getPopupTextRes() {
		return popupTextRes;
	}

	public void setPopupTextRes(int popupTextRes) {
		this.popupTextRes = popupTextRes;
	}

	public String getPopupTextString() {
		return popupTextString;
	}

	public void setPopupTextString(String popupTextString) {
		this.popupTextString = popupTextString;
	}

	public Drawable getPopupDrawable() {
		return popupDrawable;
	}

	public void setPopupDrawable(Drawable popupDrawable) {
		this.popupDrawable = popupDrawable;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	
}
