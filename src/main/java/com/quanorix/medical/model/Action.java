/*
 * Holds one action record read from a JSON object: its ids, a type code, a rectangle given by
 * position and size, an icon position and hidden flag, a link and a nested Extras object.
 * Action.buildItem fills every field through the private setters, and DataItem.buildItem calls it
 * for each object in an item's "actions" array. The equals method matches an Action against a
 * stored ActionEntity rather than against another Action, which is how DataItem.equals checks that
 * a parsed item's actions are all present in the database.
 */
package com.quanorix.medical.model;

import com.google.gson.JsonObject;
import com.quanorix.medical.database.tables.ActionEntity;

public final class Action {

    private int mActionId;
    /**
     * Read from "ia_id". It is the only field that hashCode uses, and equals compares it with
     * ActionEntity.getId.
     */
    private int mIA_ID;
    private short mActionTypeId;
    private int mPageId;
    private float mPosX;
    private float mPosY;
    private float mWidth;
    private float mHeight;
    private int mIconId;
    private float mIconPosX;
    private float mIconPosY;
    private int mIconHided;
    private int mIshueId;
    private String mFullLink;
    private Extras mExtras;

    public String getFullLink() {
        return mFullLink;
    }

    private void setFullLink(String _fullLink) {
        this.mFullLink = _fullLink;
    }

    public int getPageId() {
        return mPageId;
    }

    private void setPageId(int _pageId) {
        this.mPageId = _pageId;
    }

    public int getIshueId() {
        return mIshueId;
    }

    private void setIconHided(int _iconHided) {
        this.mIconHided = _iconHided;
    }

    public int getIconHided() {
        return mIconHided;
    }

    private void setIshueId(int _ishueId) {
        this.mIshueId = _ishueId;
    }

    public int getIconId() {
        return mIconId;
    }

    private void setIconId(int _iconId) {
        this.mIconId = _iconId;
    }

    public float getPosX() {
        return mPosX;
    }

    private void setPosX(float mPosX) {
        this.mPosX = mPosX;
    }

    public float getPosY() {
        return mPosY;
    }

    private void setPosY(float mPosY) {
        this.mPosY = mPosY;
    }

    public float getIconPosX() {
        return mIconPosX;
    }

    private void setIconPosX(float mIconPosX) {
        this.mIconPosX = mIconPosX;
    }

    public float getIconPosY() {
        return mIconPosY;
    }

    private void setIconPosY(float mIconPosY) {
        this.mIconPosY = mIconPosY;
    }

    public float getWidth() {
        return mWidth;
    }

    private void setWidth(float mWidth) {
        this.mWidth = mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    private void setHeight(float mHeight) {
        this.mHeight = mHeight;
    }

    public short getActionTypeId() {
        return mActionTypeId;
    }

    private void setActionTypeId(short _actionTypeId) {
        this.mActionTypeId = _actionTypeId;
    }

    public int getActionId() {
        return mActionId;
    }

    private void setActionId(int _actionId) {
        this.mActionId = _actionId;
    }

    public int getIAID() {
        return mIA_ID;
    }

    private void setIAID(int _iaId) {
        this.mIA_ID = _iaId;
    }

    public Extras getExtras() {
        return mExtras;
    }

    private void setExtras(Extras _extras) {
        this.mExtras = _extras;
    }

    /**
     * Gson's JsonObject.get gives null for an absent key, so every key listed here must be present
     * or the chained getAs call throws. A present but non-numeric value in a numeric key also
     * throws.
     */
    public static Action buildItem(JsonObject _parseObject) {
        Action currentAction = new Action();
        currentAction.setIAID(_parseObject.get("ia_id").getAsInt());
        currentAction.setPageId(_parseObject.get("page_id").getAsInt());
        currentAction.setIconId(_parseObject.get("icon_id").getAsInt());
        currentAction.setPosX(_parseObject.get("posX").getAsFloat());
        currentAction.setPosY(_parseObject.get("posY").getAsFloat());
        currentAction.setIconPosX(_parseObject.get("ico_posX").getAsFloat());
        currentAction.setIconPosY(_parseObject.get("ico_posY").getAsFloat());
        currentAction.setIconHided(_parseObject.get("icon_hided").getAsInt());
        currentAction.setWidth(_parseObject.get("width").getAsFloat());
        currentAction.setHeight(_parseObject.get("height").getAsFloat());
        currentAction.setActionTypeId(_parseObject.get("action_tid").getAsShort());
        currentAction.setActionId(_parseObject.get("action_id").getAsInt());
        currentAction.setIshueId(_parseObject.get("ishue_id").getAsInt());
        // A JSON null link becomes an empty string, so getFullLink does not return null in that
        // case.
        currentAction.setFullLink(_parseObject.get("full_link").isJsonNull() ? "" : _parseObject.get("full_link").getAsString());
        // The "extras" value must be a JSON object; unlike "full_link", a JSON null here throws.
        currentAction.setExtras(Extras.buildItem(_parseObject.get("extras").getAsJsonObject()));
        return currentAction;
    }

    /**
     * Returns true only when o is an ActionEntity whose id, action type id and action id equal
     * mIA_ID, mActionTypeId and mActionId; any other object, including another Action, gives
     * false. List.contains calls this method against each list element, so DataItem.equals relies
     * on it. Any exception thrown by the entity getters is swallowed and the result stays false.
     */
    @Override
    public boolean equals(Object o) {
        boolean retVal = false;
        try {
            if (o == null) {
                retVal = false;
            } else {
                if (o instanceof ActionEntity) {
                    retVal = (((ActionEntity) o).getId() == this.mIA_ID &&
                            ((ActionEntity) o).getActionTypeId() == this.mActionTypeId &&
                            ((ActionEntity) o).getActionId() == this.mActionId);
                }
            }

        } catch (Exception ignored) {
        }
        return retVal;
    }

    @Override
    public int hashCode() {
        // Depends only on mIA_ID, so ia_id 5 gives a hash of 124, and all actions sharing an ia_id
        // share a hash.
        return 119 + mIA_ID;
    }
}
