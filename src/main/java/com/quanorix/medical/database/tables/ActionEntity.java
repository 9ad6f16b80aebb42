/*
 * Maps one interactive hotspot row of table action_entity through ORMLite: its rectangle and icon
 * position on a page, its type codes, a download flag and a link, tied to a parent DataItemEntity
 * and owning PhotoEntity rows. Photos arrive eagerly through the mPhotos foreign collection.
 * getPhotos copies that collection and orders it by position, while getPhotoArray keeps the
 * collection's order. getImageResource turns the type code into a drawable, and equals matches a
 * stored row against an Action model object, which DataItemEntity.equals relies on when it prunes
 * actions.
 */
package com.quanorix.medical.database.tables;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quanorix.medical.R;
import com.quanorix.medical.model.Action;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@DatabaseTable(tableName = "action_entity")
public final class ActionEntity implements Serializable {

    /**
     * Column names are public so DAO queries can build where clauses without repeating the
     * strings; each constant is used by exactly one annotated field below.
     */
    public static final String FIELD_ID = "action_id";
    public static final String FIELD_PAGE_ID = "action_page_id";
    public static final String FIELD_ISHUE_ID = "action_ishue_id";
    public static final String FIELD_ICON_ID = "action_icon_id";
    public static final String FIELD_POS_X = "action_pos_x";
    public static final String FIELD_POS_Y = "action_pos_y";
    public static final String FIELD_ICON_POS_X = "action_icon_pos_x";
    public static final String FIELD_ICON_POS_Y = "action_icon_pos_y";
    public static final String FIELD_WIDTH = "action_width";
    public static final String FIELD_HEIGHT = "action_height";
    public static final String FIELD_MARK_TYPE_ID = "action_mark_type_id";
    public static final String FIELD_ACTION_TYPE_ID = "action_action_type_id";
    public static final String FIELD_ACTION_TYPE_NAME = "action_type_name";
    public static final String FIELD_ACTION_ID = "action_action_id";
    public static final String FIELD_DOWNLOADED = "action_downloaded";
    public static final String FIELD_ICON_HIDED = "action_icon_hided";
    public static final String FIELD_FULL_LINK = "action_full_link";

    /**
     * Type codes compared with mActionTypeId in getImageResource; only gallery, link and tel get
     * their own icon there.
     */
    public static final int ACTION_TYPE_AUDIO = 1;
    public static final int ACTION_TYPE_GALLERY = 2;
    public static final int ACTION_TYPE_LINK = 3;
    public static final int ACTION_TYPE_VIDEO = 4;
    public static final int ACTION_TYPE_TEL = 5;


    /**
     * The caller assigns the primary key rather than the database generating it, and equals
     * compares it with Action.getIAID.
     */
    @DatabaseField(id = true, columnName= FIELD_ID)
    private int id;

    @DatabaseField(columnName= FIELD_ISHUE_ID)
    private int mIshueId;

    @DatabaseField(columnName = FIELD_PAGE_ID)
    private int mPageId;

    @DatabaseField(columnName= FIELD_ICON_ID)
    private int mIconId;

    @DatabaseField(columnName= FIELD_POS_X)
    private float mPosX;

    @DatabaseField(columnName= FIELD_POS_Y)
    private float mPosY;

    @DatabaseField(columnName= FIELD_ICON_POS_X)
    private float mIconPosX;

    @DatabaseField(columnName= FIELD_ICON_POS_Y)
    private float mIconPosY;

    @DatabaseField(columnName= FIELD_WIDTH)
    private float mWidth;

    @DatabaseField(columnName= FIELD_HEIGHT)
    private float mHeight;

    @DatabaseField(columnName= FIELD_MARK_TYPE_ID)
    private short mMarkTypeId;

    @DatabaseField(columnName= FIELD_ACTION_TYPE_ID)
    private short mActionTypeId;

    @DatabaseField(columnName= FIELD_ACTION_TYPE_NAME)
    private String mActionTypeName;

    @DatabaseField(columnName= FIELD_ACTION_ID)
    private int mActionId;

    @DatabaseField(columnName= FIELD_DOWNLOADED)
    private boolean mDownloaded;

    @DatabaseField(columnName= FIELD_ICON_HIDED)
    private int mIconHided;

    @DatabaseField(columnName = FIELD_FULL_LINK)
    private String mFullLink;

    /**
     * Back reference to the owning item: DataItemEntity.mActions is filled from rows whose
     * reference points at that item, and auto refresh loads the item's fields on read, at most
     * three levels deep.
     */
    @DatabaseField(foreign=true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private DataItemEntity mDataItemEntity;

    /**
     * Loaded eagerly with the action, so iterating it needs no further query; ORMLite fills it
     * from PhotoEntity rows whose mActionEntity points here.
     */
    @ForeignCollectionField(eager=true)
    public ForeignCollection<PhotoEntity> mPhotos;

    /**
     * Not annotated, so ORMLite neither stores nor loads it; a row read from the database starts
     * false.
     */
    private boolean mRecalculated = false;

    public ActionEntity() {}

    public void setId(int _itemId) {
        this.id = _itemId;
    }

    public int getId() {
        return id;
    }

    public boolean isRecalculated() {
        return mRecalculated;
    }

    public void setRecalculated(boolean _recalculated) {
        mRecalculated = _recalculated;
    }

    public void setFullLink(String _fullLink) {
        mFullLink = _fullLink;
    }

    public String getFullLink() {
        return mFullLink;
    }

    public int getPageId() {
        return mPageId;
    }

    public void setPageId(int _pageId) {
        mPageId = _pageId;
    }

    public int getIshueId() {
        return mIshueId;
    }

    public void setIshueId(int _ishueId) {
        mIshueId = _ishueId;
    }

    public int getIconId() {
        return mIconId;
    }

    public void setIconId(int _iconId) {
        mIconId = _iconId;
    }

    public float getPosX() {
        return mPosX;
    }

    public void setPosX(float _posX) {
        mPosX = _posX;
    }

    public int getIconHided() {
        return mIconHided;
    }

    public void setIconHided(int _mIconHided) {
        mIconHided = _mIconHided;
    }

    public float getPosY() {
        return mPosY;
    }

    public void setPosY(float _posY) {
        mPosY = _posY;
    }

    public float getIconPosX() {
        return mIconPosX;
    }

    public void setIconPosX(float _iconPosX) {
        mIconPosX = _iconPosX;
    }

    public float getIconPosY() {
        return mIconPosY;
    }

    public void setIconPosY(float _iconPosY) {
        mIconPosY = _iconPosY;
    }

    public float getWidth() {
        return mWidth;
    }

    public void setWidth(float _width) {
        mWidth = _width;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setHeight(float _height) {
        mHeight = _height;
    }

    public short getMarkTypeId() {
        return mMarkTypeId;
    }

    public void setMarkTypeId(short _markTypeId) {
        mMarkTypeId = _markTypeId;
    }

    public short getActionTypeId() {
        return mActionTypeId;
    }

    public void setActionTypeId(short _actionTypeId) {
        mActionTypeId = _actionTypeId;
    }

    public String getActionTypeName() {
        return mActionTypeName;
    }

    public void setActionTypeName(String _actionTypeName) {
        mActionTypeName = _actionTypeName;
    }

    public boolean getDownloaded() {
        return mDownloaded;
    }

    public void setDownloaded(boolean _downloaded) {
        mDownloaded = _downloaded;
    }

    public int getActionId() {
        return mActionId;
    }

    public void setActionId(int _actionId) {
        mActionId = _actionId;
    }

    /**
     * Set this before the row is created, because this reference is what puts the action into the
     * item's mActions collection.
     */
    public void setDataItemEntity(DataItemEntity _itemEntity) {
        mDataItemEntity = _itemEntity;
    }

    public List<PhotoEntity> getPhotos() {

        // Copies into a new list so that sorting leaves the ORMLite collection untouched and
        // callers can change the result freely.
        List<PhotoEntity> photos = new ArrayList<PhotoEntity>();
        for (PhotoEntity photo : mPhotos) {
            photos.add(photo);
        }

        Collections.sort(photos, new Comparator<PhotoEntity>() {
            @Override
            public int compare(PhotoEntity photoEntity, PhotoEntity photoEntity2) {
                // Ascending by position: positions 3, 1, 2 come back as 1, 2, 3.
                return  photoEntity.getPosition() - photoEntity2.getPosition();
            }
        });

        return photos;
    }

    public PhotoEntity[] getPhotoArray() {
        // Unlike getPhotos, this keeps the collection's own order and does not sort by position.
        return mPhotos.toArray(new PhotoEntity[mPhotos.size()]);
    }

    public int getImageResource() {

        // Audio (1), video (4) and any unknown code fall to the default branch, so a stored 1
        // returns video_interactive_icon.
        switch (mActionTypeId) {
            case ACTION_TYPE_GALLERY:
                return R.drawable.gallery_interactive_icon;
            case ACTION_TYPE_LINK:
                return R.drawable.link_interactive_icon;
            case ACTION_TYPE_TEL:
                return R.drawable.tel_interactive_icon;
            default:
                return R.drawable.video_interactive_icon;
        }
    }

    @Override
    public boolean equals(Object o) {

        boolean isEqual;

        if (o == null) {
            isEqual = false;
        }

        else {
            // Any exception from the Action getters is caught and reported as not equal.
            try {
                // Only an Action can match; another ActionEntity, even for the same row, gives
                // false. All three must agree: with IAID 7, type 2 and action 40, the Action
                // matches only the row with id 7, type 2 and action id 40.
                if (o instanceof Action) {
                    Action action = (Action)o;
                    isEqual = ((action.getIAID() == id) && (action.getActionTypeId() == mActionTypeId) && (action.getActionId() == mActionId));
                }

                else {
                    isEqual = false;
                }
            } catch (Exception e) {
                isEqual = false;
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Uses the id alone, offset by 119, so id 5 hashes to 124.
        return (id + 119);
    }
}
