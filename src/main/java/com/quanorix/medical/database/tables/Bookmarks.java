/*
 * Stores one saved bookmark as an ORMLite row in bookmarks: the item it belongs to, an index
 * within that item, and the file name, folder path and file type of what was marked. The database
 * generates the row key on insert, and no column is declared unique, so saving the same bookmark
 * twice gives two rows.
 */
package com.quanorix.medical.database.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bookmarks")
public final class Bookmarks{

    public static final String FIELD_DATA_ITEM_ID = "data_item_id";
    public static final String FIELD_ITEM_INDEX = "item_index";
    public static final String FIELD_FILE_NAME = "file_name";
    /**
     * The constant's column name is path_to_file, so queries on the folder path have to go through
     * this constant.
     */
    public static final String FIELD_PATH_TO_FOLDER = "path_to_file";
    public static final String FIELD_FILE_TYPE = "file_type";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = FIELD_ITEM_INDEX)
    private int mIndex;

    @DatabaseField(columnName = FIELD_FILE_NAME)
    private String mFileName;

    @DatabaseField(columnName = FIELD_PATH_TO_FOLDER)
    private String mPathToFolder;

    /**
     * Plain integer rather than a foreign field, so ORMLite keeps no link to the DataItemEntity
     * and loads nothing with it.
     */
    @DatabaseField(columnName = FIELD_DATA_ITEM_ID)
    private int mDataItemId;

    @DatabaseField(columnName = FIELD_FILE_TYPE)
    private int mFileType;

    public Bookmarks () {

    }

    public void setPathToFolder(String _path) {
        mPathToFolder = _path;
    }

    public String getPathToFolder() {
        return mPathToFolder;
    }

    public int getFileType() {
        return mFileType;
    }

    public void setFileType(int _type) {
        mFileType = _type;
    }

    public void setItemIndex(int _index) {
        mIndex = _index;
    }

    public int getItemIndex() {
        return mIndex;
    }

    public void setDataItemId(int _id) {
        mDataItemId = _id;
    }

    public int getDataItemId() {
        return mDataItemId;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String _fileName) {
        mFileName = _fileName;
    }
}
