/*
 * Maps one page of an item as an ORMLite row in page_entity: its page id, image name, width and
 * height. Each row links back to the owning DataItemEntity, whose eager mPages collection gathers
 * these rows.
 */
package com.quanorix.medical.database.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "page_entity")
public final class PageEntity implements Serializable{

    public static final String FIELD_ID = "page_id";
    public static final String FIELD_IMAGE = "page_image";
    public static final String FIELD_WIDTH = "page_width";
    public static final String FIELD_HEIGHT = "page_height";

    /**
     * Row key generated by the database and separate from mPageId; no column is declared unique,
     * so several rows may share one page id.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = FIELD_ID)
    private int mPageId;

    @DatabaseField(columnName = FIELD_IMAGE)
    private String mImage;

    @DatabaseField(columnName = FIELD_WIDTH)
    private int mWidth;

    @DatabaseField(columnName = FIELD_HEIGHT)
    private int mHeight;

    /**
     * Call setDataItem before the row is created, because this reference is what places the page
     * in DataItemEntity.mPages; auto refresh follows references at most three levels deep.
     */
    @DatabaseField(foreign=true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private DataItemEntity mDataItemEntity;

    public PageEntity() {

    }

    public void setImage(String _photoImage) {
        mImage = _photoImage;
    }

    public String getImage() {
        return mImage;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int _width) {
        this.mWidth = _width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int _height) {
        this.mHeight = _height;
    }

    public int getPageId() {
        return mPageId;
    }

    public void setPageId(int mPageId) {
        this.mPageId = mPageId;
    }

    public void setDataItem(DataItemEntity _dataItemEntity) {
        this.mDataItemEntity = _dataItemEntity;
    }
}
