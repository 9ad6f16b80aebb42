package com.quanorix.medical.model;

/**
 * Plain holder pairing an item name with its picture value.
 */
public class StoreModel {
    public String mItemName;
    public String mItemPicture;

    public StoreModel(String _item1, String _item2){
        mItemName = _item1;
        mItemPicture = _item2;
    }
}
