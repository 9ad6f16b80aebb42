/*
 * Holds an id and a list of Photo objects parsed from a JSON object. Action.buildItem calls
 * Extras.buildItem for its "extras" value, and getPhotos hands the photos back ordered by
 * position.
 */
package com.quanorix.medical.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Extras {

	private int mId;
	private List<Photo> mPhotos;

	public int getId() {
		return mId;
	}

	private void setId(int _id) {
		this.mId = _id;
	}

	public List<Photo> getPhotos() {
		// Sorts the stored list in place on every call, ascending by position. Positions 3, 1, 2
		// come back as 1, 2, 3, and anyone already holding the list sees the new order too.
		Collections.sort(mPhotos, new Comparator<Photo>() {
			@Override
			public int compare(Photo p1, Photo p2) {
				return p1.getPosition() - p2.getPosition();
			}
		});
		return mPhotos;
	}

	private void setPhotos(List<Photo> _photos) {
		this.mPhotos = _photos;
	}

	public static Extras buildItem(JsonObject _parseObject) {
        Extras currentExtras = new Extras();
		currentExtras.setId(_parseObject.get("id").getAsInt());
		// Requires an "id" key and a "photos" array; only object elements of the array become
		// photos.
		currentExtras.setPhotos(parsePhotos( _parseObject.get("photos").getAsJsonArray()));
       return currentExtras;
    }

	private static List<Photo> parsePhotos(JsonArray _photos) {
        List<Photo> photos = new ArrayList<>();
        for(JsonElement parseElements : _photos) {
            if(parseElements.isJsonObject()) {
                Photo currentPhoto = Photo.buildItem((JsonObject) parseElements);
                photos.add(currentPhoto);
            }
        }
		return photos;
	}

}
