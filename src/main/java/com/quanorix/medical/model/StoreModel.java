/*
 * Pairs an item name with a picture string in two public, mutable fields.
 */
package com.quanorix.medical.model;

public class StoreModel {
    public String mItemName;
    public String mItemPicture;

    public StoreModel(String _itemName, String _itemPicture){
        mItemName = _itemName;
        mItemPicture = _itemPicture;
    }
}
