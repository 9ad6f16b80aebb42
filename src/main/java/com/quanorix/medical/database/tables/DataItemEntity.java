/*
 * Maps a catalogue item row of data_item through ORMLite: its type, parent and server index, name,
 * text fields, cover, and favorite and download flags, plus eagerly loaded ActionEntity and
 * PageEntity children and a required PaymentsEntity. getActions and getPages copy the child
 * collections out as lists, and getActionsMap regroups the actions by page id. equals compares the
 * item with a DataItem model object. When the ids match, it deletes through DBManager every stored
 * action that the model no longer lists, so a comparison also changes the database.
 */
package com.quanorix.medical.database.tables;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.model.DataItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@DatabaseTable(tableName = "data_item")
public final class DataItemEntity implements Serializable {

    public static final String FIELD_ID = "item_id";
    public static final String FIELD_TYPE = "item_type";
    public static final String FIELD_PARENT_ID = "item_parent_id";
    public static final String FIELD_SERVER_INDEX = "item_server_index";
    public static final String FIELD_NAME = "item_name";
    public static final String FIELD_T1 = "item_t1";
    public static final String FIELD_T2 = "item_t2";
    public static final String FIELD_T3 = "item_t3";
    public static final String FIELD_T4 = "item_t4";
    public static final String FIELD_D1 = "item_d1";
    public static final String FIELD_D2 = "item_d2";
    public static final String FIELD_D3 = "item_d3";
    public static final String FIELD_D4 = "item_d4";
    public static final String FIELD_COVER_IMAGE = "item_cover_image";
    public static final String FIELD_FAVORITE = "item_favorite";
    public static final String FIELD_ORDER = "item_order";
    public static final String FIELD_ACTIONS = "item_actions";
    public static final String FIELD_PAGES = "item_pages";
    public static final String FIELD_PRICETEXT = "item_pricetext";
    public static final String FIELD_DOWNLOADED = "item_downloaded";


    /**
     * The caller supplies the primary key rather than the database generating it; equals and
     * hashCode depend on it alone.
     */
    @DatabaseField(id = true, columnName = FIELD_ID)
    private int mItemId;

    @DatabaseField(columnName = FIELD_TYPE)
    private int mType;

    @DatabaseField(columnName = FIELD_PARENT_ID)
    private int mParentId;

    @DatabaseField(columnName = FIELD_SERVER_INDEX)
    private int mServerIndex;

    @DatabaseField(columnName = FIELD_NAME)
    private String mName;

    @DatabaseField(columnName = FIELD_T1)
    private String mT1;

    @DatabaseField(columnName = FIELD_T2)
    private String mT2;

    @DatabaseField(columnName = FIELD_T3)
    private String mT3;

    @DatabaseField(columnName = FIELD_T4)
    private String mT4;

    @DatabaseField(columnName = FIELD_D1)
    private String mD1;

    @DatabaseField(columnName = FIELD_D2)
    private String mD2;

    @DatabaseField(columnName = FIELD_D3)
    private String mD3;

    @DatabaseField(columnName = FIELD_D4)
    private String mD4;

    @DatabaseField(columnName = FIELD_COVER_IMAGE)
    private String mCoverImageName;

    /**
     * Defaults to false for items built in code; a row read back takes the stored value.
     */
    @DatabaseField(columnName = FIELD_FAVORITE)
    private boolean isFavorite = false;

    @DatabaseField(columnName = FIELD_ORDER)
    private int mOrder;

    @DatabaseField(columnName = FIELD_PRICETEXT)
    private String mPriceText;

    @DatabaseField(columnName = FIELD_DOWNLOADED)
    private boolean mDownloaded;

    /**
     * Both child collections load eagerly with the item, from rows whose foreign reference points
     * here, so children need setDataItemEntity or setDataItem before they are created.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<ActionEntity> mActions;

    @ForeignCollectionField(eager = true)
    private ForeignCollection<PageEntity> mPages;
    
    /**
     * The payment is mandatory (canBeNull false). With foreignAutoCreate, ORMLite inserts the
     * PaymentsEntity when this item is created and the payment has no id yet. It is a public field
     * with no setter, so callers assign it directly.
     */
    @DatabaseField(foreign = true,
            foreignAutoCreate = true,
            foreignAutoRefresh = true,
            canBeNull = false)
	public PaymentsEntity mPayments;
    
    public DataItemEntity() {

    }

    public void setId(int _itemId) {
        mItemId = _itemId;
    }

    public int getId() {
        return mItemId;
    }

    public void setType(int _itemType) {
        mType = _itemType;
    }

    public int getType() {
        return mType;
    }

    public void setServerIndex(int _index) {
        mServerIndex = _index;
    }

    public int getServerIndex() {
        return mServerIndex;
    }

    public void setParentId(int _itemParentId) {
        mParentId = _itemParentId;
    }

    public int getParentId() {
        return mParentId;
    }

    public void setName(String _itemName) {
        this.mName = _itemName;
    }

    public String getName() {
        return mName;
    }

    public void setT1(String _t1) {
        mT1 = _t1;
    }

    public String getT1() {
        return mT1;
    }

    public void setT2(String _t2) {
        mT2 = _t2;
    }

    public String getT2() {
        return mT2;
    }

    public void setT3(String _t3) {
        mT3 = _t3;
    }

    public String getT3() {
        return mT3;
    }

    public void setT4(String _t4) {
        mT4 = _t4;
    }

    public String getT4() {
        return mT4;
    }

    public void setD1(String _d1) {
        mD1 = _d1;
    }

    public String getD1() {
        return mD1;
    }

    public void setD2(String _d2) {
        mD2 = _d2;
    }

    public String getD2() {
        return mD2;
    }

    public void setD3(String _d3) {
        mD3 = _d3;
    }

    public String getD3() {
        return mD3;
    }

    public void setD4(String _d4) {
        mD4 = _d4;
    }

    public String getD4() {
        return mD4;
    }

    public void setOrder(int _itemOrder) {
        mOrder = _itemOrder;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setPriceText(String _mPriceText) {
        mPriceText = _mPriceText;
    }

    public String getPriceText() {
        return mPriceText;
    }

    public void setDownloaded(boolean _itemDownloaded) {
        mDownloaded = _itemDownloaded;
    }

    public boolean isItemDownloaded() {
        return mDownloaded;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean _isFavorite) {
        isFavorite = _isFavorite;
    }

    public void setCoverImageName(String _coverImageName) {
        mCoverImageName = _coverImageName;
    }

    public String getCoverImageName() {
        return mCoverImageName;
    }
    
    public PaymentsEntity getPayments(){
    	return mPayments;
    }

    public List<PageEntity> getPages() {

        // Builds a fresh list on each call, in the order the foreign collection returns, with no
        // sort by page id.
        List<PageEntity> pagesList = new ArrayList<PageEntity>();
        for (PageEntity page: mPages) {
            pagesList.add(page);
        }

        return pagesList;
    }

    public List<ActionEntity> getActions() {

        List<ActionEntity> actionList = new ArrayList<ActionEntity>();
        for (ActionEntity action : mActions) {
            actionList.add(action);
        }
        return actionList;
    }

    /**
     * Groups actions by page id and creates each list on first sight. Actions on pages 1, 1 and 2
     * give {1: [a, b], 2: [c]}. A page with no actions has no key, so get returns null for it.
     */
    public HashMap<Integer, ArrayList<ActionEntity>> getActionsMap() {

        HashMap<Integer, ArrayList<ActionEntity>> mapActions = new HashMap<Integer, ArrayList<ActionEntity>>();
        for (ActionEntity action : mActions) {
            if (!mapActions.containsKey(action.getPageId())) {
                mapActions.put(action.getPageId(), new ArrayList<ActionEntity>());
            }

            mapActions.get(action.getPageId()).add(action);

        }

        return mapActions;
    }

    @Override
    public boolean equals(Object o) {

        // Stays false for any non-null object that is not a DataItem.
        boolean isEqual = false;

        if (o == null) {
            isEqual = false;
        }
        else {

            try {
                if (o instanceof DataItem) {

                    DataItem dataItem = (DataItem)o;
                    isEqual = (dataItem.getId() == mItemId);

                    // Different ids return at once, before any action is touched.
                    if (!isEqual) {
                        return false;
                    }

                    // With equal ids, each stored action missing from the model's actions is
                    // deleted. On a standard list, contains calls actionEntity.equals, which
                    // matches an Action by IAID, type and action id. This runs on every equals
                    // call with a matching id, including inside List.contains or indexOf.
                    for (ActionEntity actionEntity : mActions) {
                        if (!dataItem.getActions().contains(actionEntity)) {
                            DBManager.getInstance().deleteAction(actionEntity);
                        }
                    }
                }
            } catch (Exception e){
                // An exception turns the result into false, but any action already deleted in the
                // loop stays deleted.
                isEqual = false;
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Offset of 119 on the id, the same scheme as ActionEntity: item 10 hashes to 129.
        return (mItemId + 119);
    }

}
