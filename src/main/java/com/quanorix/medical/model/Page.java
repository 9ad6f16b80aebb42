/*
 * Holds a page's id, width and height as integers read from the "id", "w" and "h" keys of a JSON
 * object; DataItem.buildItem calls Page.buildItem for each object in an item's "pages" array.
 */
package com.quanorix.medical.model;

import com.google.gson.JsonObject;

public final class Page {

	private int mId;
	private int mWidth;
	private int mHeight;

	public int getId() {
		return mId;
	}

	private void setId(int _id) {
		this.mId = _id;
	}

	public int getWidth() {
		return mWidth;
	}

	private void setWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	private void setHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	public static Page buildItem(JsonObject _pageObject) {
		Page currentPage = new Page();
		currentPage.setId(_pageObject.get("id").getAsInt());
		currentPage.setWidth(_pageObject.get("w").getAsInt());
		currentPage.setHeight(_pageObject.get("h").getAsInt());
		return currentPage;
	}
}
