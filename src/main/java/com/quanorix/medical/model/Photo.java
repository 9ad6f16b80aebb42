/*
 * Holds one photo record, with two ids, a position and a type string, that Photo.buildItem reads
 * from the "gd_id", "gf_id", "position" and "type" keys of a JSON object. Extras builds these from
 * its "photos" array and orders them by position.
 */
package com.quanorix.medical.model;

import com.google.gson.JsonObject;

public final class Photo {

	private int mGdId;
	private int mGfId;
	/**
	 * The sort key for Extras.getPhotos; smaller values come first.
	 */
	private int mPosition;
	private String mType;

	public String getType() {
		return mType;
	}

	private void setType(String _type) {
		this.mType = _type;
	}

	public int getGfId() {
		return mGfId;
	}

	private void setGfId(int _gfId) {
		mGfId = _gfId;
	}

	public int getPosition() {
		return mPosition;
	}

	private void setPosition(int _position) {
		this.mPosition = _position;
	}

	public int getGdId() {
		return mGdId;
	}

	private void setGdId(int _gdId) {
		mGdId = _gdId;
	}

	public static Photo buildItem(JsonObject _photoObject) {
		Photo currentPhoto = new Photo();
		currentPhoto.setGdId(_photoObject.get("gd_id").getAsInt());
		currentPhoto.setGfId(_photoObject.get("gf_id").getAsInt());
		currentPhoto.setPosition(_photoObject.get("position").getAsInt());
		currentPhoto.setType(_photoObject.get("type").getAsString());
		return currentPhoto;
	}
}
