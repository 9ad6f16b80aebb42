/*
 * Holds one catalogue item read from JSON: its ids, ordering, a type code, a price text, a cover
 * image name and eight short text fields, plus its actions, pages, settings and payment data.
 * DataItem.buildItem reads the scalar keys directly. It hands the nested "actions" and "pages"
 * arrays and the "settings" and "payments" objects to private parse helpers, which call the
 * buildItem methods of Action, Page, Settings and Payments. The equals method compares a parsed
 * item with a stored DataItemEntity. As a side effect, it writes a changed price for an item that
 * is not bought back through DBManager.
 */
package com.quanorix.medical.model;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PaymentsEntity;
import com.quanorix.medical.manager.DBManager;

import java.util.ArrayList;
import java.util.List;

public final class DataItem {

    // item types
    public static final int ITEM_TYPE_ISSUE = 0;
    public static final int ITEM_TYPE_FOLDER = 1;
    public static final int ITEM_TYPE_VIDEO = 2;
    public static final int ITEM_TYPE_GALLERY = 3;

    private int mId;
    private int mAppId;
    private int mCId;
    private int mParTdId;
    private int mOrder;
    private int mType;
    private int mParentFolderId;
    private String mName;
    private String mCoverImageName;
    private String mPriceText;
    private String mT1;
    private String mT2;
    private String mT3;
    private String mT4;
    private String mD1;
    private String mD2;
    private String mD3;
    private String mD4;
    private Description mDescription;

    /**
     * Starts as an empty list, so getActions does not return null on an instance that was not
     * built from JSON; buildItem replaces it.
     */
    private List<Action> mActions = new ArrayList<>();

    private List<Page> mPages = new ArrayList<>();
    /**
     * A default Settings instance that buildItem replaces; when the "settings" value is JSON null,
     * buildItem uses a fresh Settings instead.
     */
    private Settings mSettings = new Settings();
    /**
     * Null until setPayments or buildItem runs. equals reads mPayments.getPrice, so a null here
     * throws inside equals and the result there is false.
     */
    private Payments mPayments;

    public int getId() {
        return mId;
    }

    private void setId(int _id) {
        this.mId = _id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String _name) {
        this.mName = _name;
    }

    public String getT1() {
        return mT1;
    }

    public void setT1(String _mT1) {
        this.mT1 = _mT1;
    }

    public String getT2() {
        return mT2;
    }

    public void setT2(String _mT2) {
        this.mT2 = _mT2;
    }
    public String getT3() {
        return mT3;
    }

    public void setT3(String _mT3) {
        this.mT3 = _mT3;
    }

    public String getT4() {
        return mT4;
    }

    public void setT4(String _mT4) {
        this.mT4 = _mT4;
    }



    public String getD1() {
        return mD1;
    }

    public void setD1(String _mD1) {
        this.mD1 = _mD1;
    }

    public String getD2() {
        return mD2;
    }

    public void setD2(String _mD2) {
        this.mD2 = _mD2;
    }

    public String getD3() {
        return mD3;
    }

    public void setD3(String _mD3) {
        this.mD3 = _mD3;
    }

    public String getD4() {
        return mD4;
    }

    public void setD4(String _mD4) {
        this.mD4 = _mD4;
    }

    public int getOrder() {
        return mOrder;
    }

    private void setOrder(int _order) {
        this.mOrder = _order;
    }

    public String getPriceText() {
        return mPriceText;
    }

    private void setPriceText(String _mPriceText) {
        this.mPriceText = _mPriceText;
    }

    public int getParentFolderId() {
        return mParentFolderId;
    }

    private void setParentFolderId(int _parentFolderId) {
        mParentFolderId = _parentFolderId;
    }

    public int getType() {
        return mType;
    }

    private void setType(int _type) {
        this.mType = _type;
    }

    public List<Page> getPages() {
        // Logs the page count under an Android log tag, then returns the stored list itself, so a
        // caller that changes it changes this item's pages.
        Log.i("ABC getPages mPagesa:", Integer.toString(mPages.size()));
        Log.i( "ABC getPages mPagesb:",   Integer.toString(mPages.size() ));
        return mPages;
    }

    /**
     * The list passed in is kept as is.
     */
    private void setPages(List<Page> _pages) {
        this.mPages = _pages;
        Log.i("ABC pagesCount:", Integer.toString(mPages.size()));
    }

    public List<Action> getActions() {
        return mActions;
    }

    private void setActions(List<Action> mActions) {
        this.mActions = mActions;
    }

    public void setCoverImageName(String _name) {
        mCoverImageName = _name;
    }

    public String getCoverImageName() {
        return mCoverImageName;
    }

    public int getAppId() {
        return mAppId;
    }

    public void setAppId(int _appId) {
        mAppId = _appId;
    }

    public int getCId() {
        return mCId;
    }

    public void setCId(int id_category) {
        mCId = id_category;
    }

    public int getParTdId() {
        return mParTdId;
    }

    public void setParTdId(int id_parent) {
        mParTdId = id_parent;
    }

    public Settings getSettings() {
        return mSettings;
    }

    public void setSettings(Settings mSettings) {
        this.mSettings = mSettings;
    }

    public void setPayments(Payments _payments) {
        this.mPayments = _payments;
    }

    public Payments getPayments() {
        return mPayments;
    }
    /**
     * Scalar keys are read with no null check, so each must be present and non-null; a missing key
     * makes JsonObject.get return null and the chained call throws. The order value comes from the
     * "kolejnosc" key. For the four nested keys, a JSON null is replaced by an empty list, a new
     * Settings or a new Payments, but a missing key still throws.
     */
    public static DataItem buildItem(JsonObject _parseElement) {
        DataItem currentItem = new DataItem();
        currentItem.setId(_parseElement.get("id").getAsInt());
        currentItem.setAppId(_parseElement.get("app_id").getAsInt());
        currentItem.setCId(_parseElement.get("c_id").getAsInt());
        currentItem.setOrder(_parseElement.get("kolejnosc").getAsInt());
        currentItem.setPriceText(_parseElement.get("price_text").getAsString());
        currentItem.setCoverImageName(_parseElement.get("img").getAsString());
        currentItem.setName(_parseElement.get("name").getAsString());
        currentItem.setT1(_parseElement.get("t1").getAsString());
        currentItem.setT2(_parseElement.get("t2").getAsString());
        currentItem.setT3(_parseElement.get("t3").getAsString());
        currentItem.setT4(_parseElement.get("t4").getAsString());
        currentItem.setD1(_parseElement.get("d1").getAsString());
        currentItem.setD2(_parseElement.get("d2").getAsString());
        currentItem.setD3(_parseElement.get("d3").getAsString());
        currentItem.setD4(_parseElement.get("d4").getAsString());
        currentItem.setParentFolderId(_parseElement.get("p_folder").getAsInt());
        currentItem.setType(_parseElement.get("type").getAsInt());
        currentItem.setActions(_parseElement.get("actions").isJsonNull() ? new ArrayList<>() : parseActions(_parseElement.get("actions").getAsJsonArray()));
        currentItem.setPages(_parseElement.get("pages").isJsonNull() ? new ArrayList<>() : parsePages(_parseElement.get("pages").getAsJsonArray()));
        currentItem.setSettings(_parseElement.get("settings").isJsonNull() ? new Settings() : parseSettings(_parseElement.get("settings").getAsJsonObject()));
        currentItem.setPayments(_parseElement.get("payments").isJsonNull() ? new Payments() : parsePayments(_parseElement.get("payments").getAsJsonObject()));
        return currentItem;
    }

    private static Payments parsePayments(JsonObject _payments) {
        return Payments.buildItem(_payments);
    }


    /**
     * Keeps only elements that are JSON objects, so nulls, numbers or nested arrays in "pages" are
     * skipped rather than failing. For example, [{...}, null, {...}] gives two pages, in array
     * order.
     */
    private static List<Page> parsePages(JsonArray _parseArray) {
        List<Page> pageList = new ArrayList<>();
        for (JsonElement parseElement : _parseArray) {
            if (parseElement.isJsonObject()) {
                Page currentPage = Page.buildItem((JsonObject) parseElement);
                pageList.add(currentPage);
            }
        }
        return pageList;
    }

    /**
     * Filters like parsePages, so non-object elements are dropped, and produces Action objects in
     * array order.
     */
    private static List<Action> parseActions(JsonArray _parseArray) {
        List<Action> actionList = new ArrayList<>();
        for (JsonElement parseElement : _parseArray) {
            if (parseElement.isJsonObject()) {
                Action currentAction = Action.buildItem((JsonObject) parseElement);
                actionList.add(currentAction);
            }
        }
        return actionList;
    }

    private static Settings parseSettings(JsonObject _parseObject) {
        return Settings.buildItem(_parseObject);
    }

    /**
     * Returns true for the same reference. Otherwise it returns true only for a DataItemEntity
     * whose id equals mId, whose action list has the same size, and which contains every Action of
     * this item. Containment goes through List.contains, which calls each Action's equals against
     * the entity's elements and matches on ia_id, action type id and action id. For example, two
     * actions here and two entity actions with matching triples give true, while one mismatch
     * returns false at once from inside the loop. Any exception leaves the result false, because
     * isEqual is set only after the loop.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        boolean retVal = false;
        try {
            if (o == null) {
                retVal = false;
            } else if (o == this) {
                retVal = true;
            } else {
                if (o instanceof DataItemEntity) {
                    retVal = (((DataItemEntity) o).getId() == this.mId && mActions.size() == ((DataItemEntity)o).getActions().size());
                    // The price check runs before the action loop, so the database write can
                    // happen even when the loop then returns false.
                    if(retVal) {
                        // a changed price of a not yet bought item is written back to the database
                        if (this.mPayments.getPrice() != ((DataItemEntity)o).getPayments().getPrice()
                                && !((DataItemEntity) o).getPayments().isBought()) {
                            PaymentsEntity paymentsEntity = ((DataItemEntity) o).getPayments();
                            paymentsEntity.setPrice(this.mPayments.getPrice());
                            paymentsEntity.setIssueId(((DataItemEntity) o).getId());
                            DBManager.getInstance().storePayments(paymentsEntity);
                        }

                        for (int i = 0; i < this.mActions.size(); i++) {
                            if (!((DataItemEntity) o).getActions().contains(this.mActions.get(i))) {
                                return false;
                            }
                        }
                    }
                }
            }
            isEqual = retVal;
        } catch (Exception ignored) {
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Only mId feeds the hash, so id 7 gives 126.
        return 119 + mId;
    }
}
