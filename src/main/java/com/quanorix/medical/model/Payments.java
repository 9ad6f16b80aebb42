/*
 * Holds whether an item is bought, its integer price and a due date string, set by buildItem from
 * the "bought", "price" and "validDueDate" keys; DataItem.equals compares this price with the
 * stored entity's.
 */
package com.quanorix.medical.model;

import com.google.gson.JsonObject;

import java.io.Serializable;

public final class Payments implements Serializable {

	private boolean mBought;
	private int mPrice;
	private String validDueDate;

	public int getPrice() {
		return mPrice;
	}

	public String getValidDueDate() {return validDueDate; }

	public boolean isBought() {
		return mBought;
	}

	public static Payments buildItem(JsonObject _object) {
		Payments payments = new Payments();
		payments.mBought = _object.get("bought").getAsBoolean();
		payments.mPrice = _object.get("price").getAsInt();
		payments.validDueDate = _object.get("validDueDate").getAsString();
		return payments;
	}
}
