/*
 * Keeps the app's catalogue in a local database through ORMLite DAOs obtained from one DBHelper,
 * turning incoming DataItem models into entity rows and reading them back. init must run before
 * getInstance is used; until then getInstance returns null. Storing an item writes its settings
 * and payments, then the item row, then its actions with their photos, then its pages. Updating an
 * existing item refreshes a subset of its fields and merges actions and photos into the stored
 * rows. Failures are caught inside each method: most are printed, some are dropped silently, and
 * reads fall back to an empty list, null or false.
 */
package com.quanorix.medical.manager;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.quanorix.medical.database.DBHelper;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.Bookmarks;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PageEntity;
import com.quanorix.medical.database.tables.PaymentsEntity;
import com.quanorix.medical.database.tables.PhotoEntity;
import com.quanorix.medical.database.tables.SettingsEntity;
import com.quanorix.medical.model.Action;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.model.Page;
import com.quanorix.medical.model.Payments;
import com.quanorix.medical.model.Photo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class DBManager
{

    private static DBManager instance;
    private DBHelper helper;


    public static void init(Context ctx)
    {
        // Only the first call creates the manager; later calls, even with another Context, keep
        // the first helper.
        if (null == instance)
        {
            instance = new DBManager(ctx);
        }
    }

    public static DBManager getInstance()
    {
        return instance;
    }

    /**
     * Creates the single DBHelper from which every DAO below is obtained.
     */
    private DBManager(Context ctx)
    {
        helper = new DBHelper(ctx);
    }

    private DBHelper getHelper()
    {
        return helper;
    }

    /**
     * createOrUpdate inserts the row when no row has the entity's id and overwrites it otherwise;
     * a failure is only printed.
     */
    public void storeItem(DataItemEntity _dataItemEntity)
    {
        try
        {
            final Dao< DataItemEntity, Integer > dataItemTable = getHelper().getDataItemTable();
            dataItemTable.createOrUpdate(_dataItemEntity);
        } catch ( SQLException e )
        {
            e.printStackTrace();
        }
    }

    public void storeAction(ActionEntity _actionItem)
    {
        try
        {
            final Dao< ActionEntity, Integer > actionTable = getHelper().getActionTable();
            actionTable.createOrUpdate(_actionItem);
        } catch ( SQLException e )
        {
            e.printStackTrace();
        }
    }

    public void storePayments(PaymentsEntity _payments)
    {
        try
        {
            final Dao< PaymentsEntity, Integer > paymentsTable = getHelper().getPaymentsTable();
            // The returned status tells whether a row was inserted or an existing one was changed.
            final Dao.CreateOrUpdateStatus changedRows = paymentsTable.createOrUpdate(_payments);

            if (_payments.getIssueId() == 1474)
            {
                Log.e("WAS CREATED", Boolean.toString(changedRows.isCreated()));
                Log.e("WAS UPDATED", Boolean.toString(changedRows.isUpdated()));
            }
        } catch ( SQLException e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns every payments row, with no ordering requested, or an empty list when the query
     * fails.
     */
    public List< PaymentsEntity > getPaymentsAll()
    {
        List< PaymentsEntity > items;
        try
        {
            final Dao< PaymentsEntity, Integer > paymentsTable = getHelper().getPaymentsTable();
            items = paymentsTable.queryBuilder().query();
        } catch ( SQLException e )
        {
            e.printStackTrace();
            items = new ArrayList<>();
        }
        return items;
    }

    public void storePage(PageEntity _pageItem)
    {
        try
        {
            final Dao< PageEntity, Integer > pagesTable = getHelper().getPagesTable();
            pagesTable.createOrUpdate(_pageItem);
        } catch ( SQLException e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Removes all rows whose page_id equals the given id; any exception, not only an SQL one, is
     * dropped without being printed.
     */
    public void deletePage(int _id)
    {
        try
        {
            Dao< PageEntity, Integer > pageDao = getHelper().getPagesTable();
            DeleteBuilder<PageEntity, Integer> builder = pageDao.deleteBuilder();

            builder.where().eq("page_id", _id);
            builder.delete();
        } catch ( Exception e )
        {
        }
    }

    /**
     * Called only from storePhotos, before the new photos are written.
     */
    private void deletePhotos(ActionEntity _action)
    {
        try
        {
            Dao< PhotoEntity, Integer > photoDao = getHelper().getPhotoTable();
            DeleteBuilder<PhotoEntity, Integer> builder = photoDao.deleteBuilder();

            // Removes the photos stored earlier for this action, since a photo's generated id
            // would otherwise let storePhotos add them again. ORMLite names the foreign column
            // after the field.
            builder.where().eq("mActionEntity_id", new SelectArg(_action.getId()));
            builder.delete();
        } catch ( SQLException e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes one photo; storePhotos calls it once the link to the action is set.
     */
    private void storePhoto(PhotoEntity _photoItem)
    {
        try
        {
            final Dao< PhotoEntity, Integer > photosTable = getHelper().getPhotoTable();
            photosTable.createOrUpdate(_photoItem);
        } catch ( SQLException e )
        {
            e.printStackTrace();
        }
    }

    private void storeSettings(SettingsEntity _settings)
    {
        try
        {
            final Dao< SettingsEntity, Integer > settingsTable = getHelper().getSettingsTable();
            settingsTable.createOrUpdate(_settings);
        } catch ( SQLException e )
        {
            e.printStackTrace();
        }
    }

    public void storeBookmark(Bookmarks _bookmark)
    {
        try
        {
            final Dao< Bookmarks, Integer > bookmarkTable = getHelper().getBookmarksTable();
            bookmarkTable.createOrUpdate(_bookmark);
        } catch ( SQLException e )
        {
            e.printStackTrace();
        }
    }

    public void storePayment(Payments _payments)
    {
        try
        {
            // The table holds PaymentsEntity rows, so the model is copied into one as storeItem
            // does. The model carries no issue id, so the row's issue id stays 0.
            PaymentsEntity paymentsEntity = new PaymentsEntity();
            paymentsEntity.setIsBought(_payments.isBought());
            paymentsEntity.setPrice(_payments.getPrice());
            paymentsEntity.setValidDueDate(_payments.getValidDueDate());
            final Dao< PaymentsEntity, Integer > paymentsTable = getHelper().getPaymentsTable();
            paymentsTable.createOrUpdate(paymentsEntity);
        } catch ( SQLException e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the bookmarks that point at the item's id; when there are none, the delete removes
     * nothing and raises no error.
     */
    public void deleteBookmarkIfExist(DataItemEntity _dataItem)
    {
        try
        {
            Dao< Bookmarks, Integer > bookmarksDao = getHelper().getBookmarksTable();
            DeleteBuilder<Bookmarks, Integer> builder = bookmarksDao.deleteBuilder();

            builder.where().eq("data_item_id", _dataItem.getId());
            builder.delete();
        } catch ( SQLException e )
        {
            e.printStackTrace();
        }
    }

    /**
     * A row is removed only when all three columns match; as in deletePage, any exception is
     * dropped silently.
     */
    public void deleteBookmark(String _path, int _itemType, int _itemIndex)
    {
        try
        {
            Dao< Bookmarks, Integer > bookmarksDao = getHelper().getBookmarksTable();
            DeleteBuilder<Bookmarks, Integer> builder = bookmarksDao.deleteBuilder();

            builder.where().eq("path_to_file", _path).and().eq("file_type", _itemType).and().eq("item_index", _itemIndex);
            builder.delete();
        } catch ( Exception e )
        {
        }
    }

    /**
     * Loads every bookmark and compares type, path and index in memory, returning on the first
     * match. getBookmarks already turns a query failure into an empty list, so the result is then
     * false.
     */
    public boolean isBookmarkExist(String _path, int _itemType, int _itemIndex)
    {
        try
        {
            List< Bookmarks > bookmarks = getBookmarks();

            for (Bookmarks bookmark : bookmarks)
            {
                if (bookmark.getFileType() == _itemType
                        && bookmark.getPathToFolder().equals(_path)
                        && bookmark.getItemIndex() == _itemIndex)
                    return true;
            }
        } catch ( Exception e )
        {
        }
        return false;
    }

    /**
     * Replaces the action's photos: the old rows for the action are deleted first, then each photo
     * in the list is tied to the action and stored. The action must already carry its id, since
     * both the delete and the foreign link use it.
     */
    public void storePhotos(List< PhotoEntity > _list, ActionEntity _action)
    {
        deletePhotos(_action);
        for (PhotoEntity photoEntity : _list)
        {
            photoEntity.setActionEntity(_action);
            storePhoto(photoEntity);
        }
    }

    /**
     * True when the query returns null or no rows; a query failure falls through to false, so an
     * unreadable table is reported as not empty.
     */
    public synchronized boolean isDataItemTableEmpty()
    {
        try
        {
            Dao< DataItemEntity, Integer > dataItemTable = getHelper().getDataItemTable();
            if (dataItemTable.queryForAll() == null || dataItemTable.queryForAll().size() == 0)
                return true;

        } catch ( SQLException e )
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Items whose item_parent_id equals the given id, with no ordering requested; empty on
     * failure.
     */
    public List< DataItemEntity > getItemsByParentId(int _parentId)
    {
        final Dao< DataItemEntity, Integer > dataItemTable = getHelper().getDataItemTable();

        List< DataItemEntity > items;
        try
        {
            items = dataItemTable.queryBuilder().where().eq("item_parent_id", _parentId).query();
        } catch ( SQLException e )
        {
            e.printStackTrace();
            items = new ArrayList<>();
        }
        return items;
    }

    /**
     * Only rows with item_favorite true, with no ordering requested; empty on failure.
     */
    public List< DataItemEntity > getFavoriteItems()
    {
        final Dao< DataItemEntity, Integer > dataItemTable = getHelper().getDataItemTable();

        List< DataItemEntity > items;
        try
        {
            items = dataItemTable.queryBuilder().where().eq("item_favorite", true).query();

        } catch ( SQLException e )
        {
            e.printStackTrace();
            items = new ArrayList<>();
        }

        return items;
    }

    /**
     * Filters getAllItems in memory, so the result keeps its descending item_order.
     */
    public List< DataItemEntity > getBoughtItems()
    {
        List< DataItemEntity > boughtItems = new ArrayList<>();
        List< DataItemEntity > itemList = getAllItems();

        for (DataItemEntity item : itemList)
        {
            if (item.getPayments().isBought())
                boughtItems.add(item);
        }

        return boughtItems;
    }

    /**
     * Picks the item with the largest id, not the largest order. For ids 5, 12 and 7 in that list
     * order, the scan starts at 5, moves to 12 and keeps it over 7. Null when the table is empty
     * or could not be read.
     */
    public DataItemEntity getLastIssue()
    {
        List< DataItemEntity > items = getAllItems();
        DataItemEntity lastIssue = null;
        if (items == null || items.size() == 0)
            return lastIssue;

        lastIssue = items.get(0);
        for (int i = 1; i < items.size(); i++)
        {
            if (items.get(i).getId() > lastIssue.getId())
                lastIssue = items.get(i);
        }

        return lastIssue;
    }

    /**
     * Returns the head of getAllItems, which is the item with the highest item_order because that
     * list is sorted in descending order.
     */
    public DataItemEntity getFirstIssue()
    {
        List< DataItemEntity > items = getAllItems();
        if (items == null || items.size() == 0)
            return null;

        return items.get(0);
    }

    /**
     * Looks up by the action_id column and returns the first match, or null when none exists or
     * the query fails.
     */
    public ActionEntity getActionById(int _id)
    {
        final Dao< ActionEntity, Integer > actionTable = getHelper().getActionTable();
        ActionEntity action;
        try
        {
            action = actionTable.queryBuilder()
                    .where().eq("action_id", _id)
                    .queryForFirst();
        } catch ( SQLException e )
        {
            e.printStackTrace();
            action = null;
        }
        return action;
    }

    /**
     * Matches the item_id column; the result is null both when no row matches and when the query
     * fails, so callers cannot tell these cases apart.
     */
    public DataItemEntity getItemById(int _id)
    {
        final Dao< DataItemEntity, Integer > dataItemTable = getHelper().getDataItemTable();
        DataItemEntity item;
        try
        {
            item = dataItemTable.queryBuilder().where().eq("item_id", _id).queryForFirst();
        } catch ( SQLException e )
        {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    /**
     * Compares the settings table's item_id column with the given value and returns the first
     * matching row, or null.
     */
    public SettingsEntity getSettingsByParentId(int _parentId)
    {
        final Dao< SettingsEntity, Integer > settingTable = getHelper().getSettingsTable();
        SettingsEntity setting;
        try
        {
            setting = settingTable.queryBuilder().where().eq("item_id", _parentId).queryForFirst();
        } catch ( SQLException e )
        {
            e.printStackTrace();
            setting = null;
        }
        return setting;
    }

    /**
     * orderBy with false sorts item_order in descending order, so the highest order comes first;
     * the other item reads in this class build on this list.
     */
    public List< DataItemEntity > getAllItems()
    {
        List< DataItemEntity > items;
        try
        {
            final Dao< DataItemEntity, Integer > dataItemTable = getHelper().getDataItemTable();
            items = dataItemTable.queryBuilder().orderBy("item_order", false).query();
        } catch ( SQLException e )
        {
            e.printStackTrace();
            items = new ArrayList<>();
        }
        return items;
    }

    /**
     * Items not marked downloaded whose type is ITEM_TYPE_ISSUE, kept in descending item_order.
     */
    public List< DataItemEntity > getItemsForDownload()
    {
        List< DataItemEntity > itemsForDownload = new ArrayList<>();
        List< DataItemEntity > allItems = getAllItems();
        for (DataItemEntity item : allItems)
        {
            if (!item.isItemDownloaded() && item.getType() == DataItem.ITEM_TYPE_ISSUE)
                itemsForDownload.add(item);
        }
        return itemsForDownload;
    }

    /**
     * Each model is stored with downloaded, favourite and bought all false; the bought flag then
     * comes only from the model's own payments.
     */
    public void storeDownloadedItems(List< DataItem > _dataItems)
    {
        for (DataItem item : _dataItems)
        {
            storeItem(item, false, false, false);
        }
    }

    public void storeDataItem(DataItem _dataItem, boolean _isDownloaded, boolean _isFavourite, boolean _isBought)
    {
        storeItem(_dataItem, _isDownloaded, _isFavourite, _isBought);
    }

    /**
     * Marks each given item and all of its actions as downloaded. update changes only rows that
     * already exist, so an entity that was never stored changes nothing.
     */
    public void updateDataItems(DataItemEntity... _updatedItems)
    {
        for (DataItemEntity updateItem : _updatedItems)
        {
            updateItem.setDownloaded(true);
            updateActions(updateItem.getActions());
            updateDataItem(updateItem);
        }
    }

    private void updateActions(List< ActionEntity > _actions)
    {
        for (ActionEntity action : _actions)
        {
            action.setDownloaded(true);
            updateAction(action);
        }
    }

    /**
     * Unlike storeAction, this never inserts a row; a failure is printed and the loop in
     * updateActions goes on with the next action.
     */
    private void updateAction(ActionEntity _action)
    {
        try
        {
            final Dao< ActionEntity, Integer > actionTable = getHelper().getActionTable();
            actionTable.update(_action);
        } catch ( SQLException e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes the entity's current fields over its stored row, matched by id.
     */
    public void updateDataItem(DataItemEntity _updatedItem)
    {
        try
        {
            final Dao< DataItemEntity, Integer > dataItemTable = getHelper().getDataItemTable();
            dataItemTable.update(_updatedItem);
        } catch ( SQLException e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the items one by one inside a single try, so the first SQL error stops the remaining
     * deletions.
     */
    public void deleteDataItems(List< DataItemEntity > _deletingItems)
    {
        try
        {
            final Dao< DataItemEntity, Integer > dataItemTable = getHelper().getDataItemTable();
            for (DataItemEntity deletingItem : _deletingItems)
            {
                dataItemTable.delete(deletingItem);
            }
        } catch ( SQLException e )
        {
            e.printStackTrace();
        }
    }

    public void deleteDataItem(DataItemEntity _deletingItem)
    {
        try
        {
            final Dao< DataItemEntity, Integer > dataItemTable = getHelper().getDataItemTable();
            dataItemTable.delete(_deletingItem);
        } catch ( SQLException e )
        {
            e.printStackTrace();
        }
    }

    public void deleteAction(ActionEntity _action)
    {
        try
        {
            final Dao< ActionEntity, Integer > actionsTable = getHelper().getActionTable();
            actionsTable.delete(_action);
        } catch ( SQLException e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes an already stored item from a new model. Only the id, downloaded flag, name,
     * parent, type and cover name are copied, so the texts, price text, order, favourite flag,
     * settings and payments keep the entity's values.
     */
    public void updateDataItem(DataItemEntity _entityItem, DataItem _dataItem, boolean _downloaded)
    {

        _entityItem.setId(_dataItem.getId());
        _entityItem.setDownloaded(_downloaded);
        _entityItem.setName(_dataItem.getName());
        _entityItem.setParentId(_dataItem.getParentFolderId());
        _entityItem.setType(_dataItem.getType());
        _entityItem.setCoverImageName(_dataItem.getCoverImageName());
        storeItem(_entityItem);

        // Each incoming action updates its own stored row, or a new one keyed by its IAID as
        // storeItem keys them, so every action is kept.
        for (Action action : _dataItem.getActions())
        {
            ActionEntity actionEntity = getActionById(action.getIAID());
            if (actionEntity == null)
            {
                actionEntity = new ActionEntity();
                actionEntity.setId(action.getIAID());
            }
            actionEntity.setFullLink(action.getFullLink());
            actionEntity.setIshueId(action.getIshueId());
            actionEntity.setActionId(action.getActionId());
            actionEntity.setActionTypeId(action.getActionTypeId());
            actionEntity.setHeight(action.getHeight());
            actionEntity.setIconId(action.getIconId());
            actionEntity.setIconPosX(action.getIconPosX());
            actionEntity.setIconPosY(action.getIconPosY());
            actionEntity.setPageId(action.getPageId());
            actionEntity.setIconHided(action.getIconHided());
            actionEntity.setPosX(action.getPosX());
            actionEntity.setPosY(action.getPosY());
            actionEntity.setWidth(action.getWidth());
            actionEntity.setDataItemEntity(_entityItem);
            storeAction(actionEntity);

            // A new action has no stored photos yet, and no photo collection to read them from.
            List< PhotoEntity > photos = actionEntity.mPhotos == null ? new ArrayList< PhotoEntity >() : actionEntity.getPhotos();
            // Stored photos are matched to incoming ones by list position: index i overwrites the
            // i-th stored photo, and indexes past the stored count add new ones. With one stored
            // photo and three incoming, index 0 is rewritten and indexes 1 and 2 are appended.
            // Stored photos beyond the incoming count stay in the list.
            for (int i = 0; i < action.getExtras().getPhotos().size(); i++)
            {
                if (photos.size() > i)
                {
                    photos.get(i).setGfId(action.getExtras().getPhotos().get(i).getGfId());
                    photos.get(i).setGdId(action.getExtras().getPhotos().get(i).getGdId());
                    photos.get(i).setPosition(action.getExtras().getPhotos().get(i).getPosition());
                    photos.get(i).setType(action.getExtras().getPhotos().get(i).getType());
                } else
                {
                    PhotoEntity photoEntity = new PhotoEntity();
                    photoEntity.setGdId(action.getExtras().getPhotos().get(i).getGdId());
                    photoEntity.setGfId(action.getExtras().getPhotos().get(i).getGfId());
                    photoEntity.setType(action.getExtras().getPhotos().get(i).getType());
                    photoEntity.setPosition(action.getExtras().getPhotos().get(i).getPosition());
                    photos.add(photoEntity);
                }
            }
            // storePhotos deletes the action's old photo rows and writes this merged list back, so
            // the rewritten photos are stored afresh.
            storePhotos(photos, actionEntity);
        }

        // Pages are rebuilt rather than merged: each page's old rows are removed by page_id, and a
        // new row is stored for this item.
        if (_dataItem.getPages() != null)
        {
            for (Page page : _dataItem.getPages())
            {
                PageEntity pageEntity = new PageEntity();
                pageEntity.setPageId(page.getId());
                pageEntity.setWidth(page.getWidth());
                pageEntity.setHeight(page.getHeight());
                pageEntity.setDataItem(_entityItem);
                deletePage(page.getId());
                storePage(pageEntity);
            }
        }
    }

    /**
     * Shorthand that marks the refreshed item as downloaded.
     */
    public void updateDataItem(DataItemEntity _entityItem, DataItem _dataItem)
    {
        updateDataItem(_entityItem, _dataItem, true);
    }

    /**
     * Builds and stores a full item from the model, writing settings and payments before the item
     * row, then the actions with their photos, then the pages, and returns the item entity.
     * Settings and payments are created as new entities each time, and the settings row links to
     * the item through the id set above.
     */
    private DataItemEntity storeItem(DataItem _dataItem, boolean _isDownloaded, boolean _isFavourite, boolean _isBought)
    {
        DataItemEntity dataItem = new DataItemEntity();
        dataItem.setId(_dataItem.getId());
        dataItem.setDownloaded(_isDownloaded);
        dataItem.setName(_dataItem.getName());
        dataItem.setT1(_dataItem.getT1());
        dataItem.setT2(_dataItem.getT2());
        dataItem.setT3(_dataItem.getT3());
        dataItem.setT4(_dataItem.getT4());
        dataItem.setD1(_dataItem.getD1());
        dataItem.setD2(_dataItem.getD2());
        dataItem.setD3(_dataItem.getD3());
        dataItem.setD4(_dataItem.getD4());
        dataItem.setPriceText(_dataItem.getPriceText());
        dataItem.setOrder(_dataItem.getOrder());
        dataItem.setParentId(_dataItem.getParentFolderId());
        dataItem.setType(_dataItem.getType());
        dataItem.setCoverImageName(_dataItem.getCoverImageName());
        dataItem.setFavorite(_isFavourite);

        SettingsEntity settingsEntity = new SettingsEntity();

        settingsEntity.setId(_dataItem.getSettings().getId());
        settingsEntity.setLink(_dataItem.getSettings().getLink());
        settingsEntity.setGallery(_dataItem.getSettings().getGallery());
        settingsEntity.setVideo(_dataItem.getSettings().getVideo());
        settingsEntity.setAudio(_dataItem.getSettings().getAudio());
        settingsEntity.setSwipeType(_dataItem.getSettings().getSwipeType());
        settingsEntity.setSpisPage(_dataItem.getSettings().getSpisPage());
        settingsEntity.setDataItemEntity(dataItem);
        storeSettings(settingsEntity);

        PaymentsEntity paymentsEntity = new PaymentsEntity();
        // The payment is keyed to the item by issue id. The model's bought flag is copied first,
        // and _isBought can only raise it to true, never clear it.
        paymentsEntity.setIssueId(_dataItem.getId());
        paymentsEntity.setIsBought(_dataItem.getPayments().isBought());
        if (_isBought)
            paymentsEntity.setIsBought(true);

        paymentsEntity.setPrice(_dataItem.getPayments().getPrice());
        paymentsEntity.setValidDueDate(_dataItem.getPayments().getValidDueDate());
        storePayments(paymentsEntity);
        dataItem.mPayments = paymentsEntity;

        storeItem(dataItem);

        // One entity object is refilled for every action. Each pass first sets its id from the
        // action's IAID, so createOrUpdate writes each action to the row with that id.
        ActionEntity actionEntity = new ActionEntity();

        for (Action action : _dataItem.getActions())
        {
            actionEntity.setId(action.getIAID());
            actionEntity.setFullLink(action.getFullLink());
            actionEntity.setIshueId(action.getIshueId());
            actionEntity.setActionId(action.getActionId());
            actionEntity.setActionTypeId(action.getActionTypeId());
            actionEntity.setHeight(action.getHeight());
            actionEntity.setIconId(action.getIconId());
            actionEntity.setIconPosX(action.getIconPosX());
            actionEntity.setIconPosY(action.getIconPosY());
            actionEntity.setIconHided(action.getIconHided());
            actionEntity.setPageId(action.getPageId());
            actionEntity.setPosX(action.getPosX());
            actionEntity.setPosY(action.getPosY());
            actionEntity.setWidth(action.getWidth());

            // Actions take the same downloaded flag as their item.
            actionEntity.setDownloaded(_isDownloaded);

            actionEntity.setDataItemEntity(dataItem);
            storeAction(actionEntity);
            // Photos are rebuilt from the model and replace any already stored for this action id.
            storePhotos(getPhotos(action), actionEntity);
        }

        // Pages are replaced by page_id in the same way as in updateDataItem, here linked to the
        // new entity.
        if (_dataItem.getPages() != null)
        {
            for (Page page : _dataItem.getPages())
            {
                PageEntity pageEntity = new PageEntity();
                pageEntity.setPageId(page.getId());
                pageEntity.setWidth(page.getWidth());
                pageEntity.setHeight(page.getHeight());
                pageEntity.setDataItem(dataItem);
                deletePage(page.getId());
                storePage(pageEntity);
            }
        }

        return dataItem;
    }

    /**
     * Converts the action's photo models into new, unsaved entities in the same order; storePhotos
     * links them to the action.
     */
    private List< PhotoEntity > getPhotos(Action _action)
    {
        List< PhotoEntity > photos = new ArrayList<>();
        for (Photo photo : _action.getExtras().getPhotos())
        {
            PhotoEntity photoEntity = new PhotoEntity();
            photoEntity.setGdId(photo.getGdId());
            photoEntity.setGfId(photo.getGfId());
            photoEntity.setType(photo.getType());
            photoEntity.setPosition(photo.getPosition());
            photos.add(photoEntity);
        }
        return photos;
    }

    /**
     * Returns every bookmark row; any exception, not only an SQL one, is printed and gives an
     * empty list.
     */
    public List< Bookmarks > getBookmarks()
    {
        List< Bookmarks > bookmarks;
        try
        {
            final Dao< Bookmarks, Integer > bookmarksDao = getHelper().getBookmarksTable();
            bookmarks = bookmarksDao.queryForAll();
        } catch ( Exception e )
        {
            e.printStackTrace();
            bookmarks = new ArrayList<>();
        }
        return bookmarks;
    }

}
