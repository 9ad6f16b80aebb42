/*
 * Maps one gallery image of an action as an ORMLite row in photo_entity, holding two ids, a
 * position and an optional type. Each row links to its ActionEntity, whose eager mPhotos
 * collection gathers these rows.
 */
package com.quanorix.medical.database.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "photo_entity")
public final class PhotoEntity implements Serializable {

    public static final String FIELD_GF_ID = "photo_gf_id";
    public static final String FIELD_GD_ID = "photo_gd_id";
    public static final String FIELD_POSITION = "photo_position";
    public static final String FIELD_TYPE = "photo_type";


    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = FIELD_GF_ID)
    private int mGfId;

    @DatabaseField(columnName = FIELD_GD_ID)
    private int mGdId;

    /**
     * Sort key for ActionEntity.getPhotos, which orders ascending, so position 0 comes before
     * position 1.
     */
    @DatabaseField(columnName = FIELD_POSITION)
    private int mPosition;

    /**
     * Explicitly nullable, so photos without a type are stored as null and getType can return
     * null.
     */
    @DatabaseField(columnName = FIELD_TYPE, canBeNull = true)
    private String mType;

    /**
     * Set through setActionEntity before creating the row, because this reference is what places
     * the photo in that action's mPhotos.
     */
    @DatabaseField(foreign=true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private ActionEntity mActionEntity;


    public PhotoEntity() {

    }

    public String getType() {
        return mType;
    }

    public void setType(String _type) {
        mType = _type;
    }

    public int getGfId() {
        return mGfId;
    }

    public void setGfId(int _gfId) {
        mGfId = _gfId;
    }

    public int getGdId() {
        return mGdId;
    }

    public void setGdId(int _gdId) {
        mGdId = _gdId;
    }

    public void setPosition(int _position) {
        mPosition= _position;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setActionEntity(ActionEntity _actionEntity) {
        mActionEntity = _actionEntity;
    }
}
