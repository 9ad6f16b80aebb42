/*
 * Opens the app's SQLite database through ORMLite and hands out one cached DAO per entity table.
 * On first open the framework calls onCreate, which builds the seven tables. When the stored
 * version is lower than DB_VERSION, onUpgrade drops all seven tables and rebuilds them empty, so
 * no rows survive a version bump. Each getter creates its DAO from the helper's connection source
 * on first use and returns that same instance afterwards.
 */
package com.quanorix.medical.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.Bookmarks;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PageEntity;
import com.quanorix.medical.database.tables.PaymentsEntity;
import com.quanorix.medical.database.tables.PhotoEntity;
import com.quanorix.medical.database.tables.SettingsEntity;

import java.sql.SQLException;

public final class DBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "quanorix.db.gb";

    /**
     * Raising this number makes onUpgrade run on existing installs, wiping every table including
     * bookmarks, settings and payments.
     */
    private static final int DB_VERSION = 101;

    /**
     * DAO caches, each null until its getter first succeeds.
     */
    private Dao<DataItemEntity, Integer> mDataItemTable;
    private Dao<ActionEntity, Integer> mActionTable;
    private Dao<PhotoEntity, Integer> mPhotosTable;
    private Dao<SettingsEntity, Integer> mSettingsTable;
    private Dao<PageEntity, Integer> mPagesTable;
    private Dao<PaymentsEntity, Integer> mPaymentsTable;
    private Dao<Bookmarks, Integer> mBookmarksTable;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // createTableIfNotExists skips tables already present, so a repeat run adds only those not
        // yet created.
        try {
            TableUtils.createTableIfNotExists(connectionSource, DataItemEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, ActionEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, PageEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, PhotoEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, Bookmarks.class);
            TableUtils.createTableIfNotExists(connectionSource, SettingsEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, PaymentsEntity.class);
        } catch (SQLException e) {
            // A failure is only printed: later tables in the list are not attempted and the open
            // goes on with whatever exists.
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource,
                          int oldVer, int newVer) {
        try {
            // The true argument makes dropTable ignore errors, so a table that does not exist yet
            // does not stop the rest being dropped.
            TableUtils.dropTable(connectionSource, DataItemEntity.class, true);
            TableUtils.dropTable(connectionSource, ActionEntity.class, true);
            TableUtils.dropTable(connectionSource, PageEntity.class, true);
            TableUtils.dropTable(connectionSource, PhotoEntity.class, true);
            TableUtils.dropTable(connectionSource, Bookmarks.class, true);
            TableUtils.dropTable(connectionSource, SettingsEntity.class, true);
            TableUtils.dropTable(connectionSource, PaymentsEntity.class, true);
            // Rebuilding reuses onCreate, so the new schema comes only from the entity classes.
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            // Unlike onCreate, an upgrade failure is rethrown unchecked, so opening the database
            // fails rather than continuing with dropped tables.
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates the DAO on the first call; if createDao throws, the error is printed, null is
     * returned and the next call tries again. The raw Dao type means callers cast rows themselves.
     */
    public Dao getDataItemTable() {
        if (mDataItemTable == null) {
            try {
                mDataItemTable = DaoManager.createDao(getConnectionSource(), DataItemEntity.class);
                // Logs the new DAO's description, once, on creation only.
                Log.i("mDataItemTable", mDataItemTable.toString());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mDataItemTable;
    }

    /**
     * Same lazy pattern: null after a failed create, the cached instance after success.
     */
    public Dao getActionTable() {
        if (mActionTable == null) {
            try {
                mActionTable = DaoManager.createDao(getConnectionSource(), ActionEntity.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mActionTable;
    }

    public Dao getPagesTable() {
        if (mPagesTable == null) {
            try {
                mPagesTable = DaoManager.createDao(getConnectionSource(), PageEntity.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mPagesTable;
    }

    /**
     * The field is named mPhotosTable while the getter says Photo; both refer to the PhotoEntity
     * DAO.
     */
    public Dao getPhotoTable() {
        if (mPhotosTable == null) {
            try {
                mPhotosTable = DaoManager.createDao(getConnectionSource(), PhotoEntity.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mPhotosTable;
    }

    public Dao getSettingsTable() {
        if (mSettingsTable == null) {
            try {
                mSettingsTable = DaoManager.createDao(getConnectionSource(), SettingsEntity.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mSettingsTable;
    }

    public Dao getPaymentsTable() {
        if (mPaymentsTable == null) {
            try {
                mPaymentsTable = DaoManager.createDao(getConnectionSource(), PaymentsEntity.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mPaymentsTable;
    }

    /**
     * Last of the lazy getters; like the others it is unsynchronized and may return null.
     */
    public Dao getBookmarksTable() {
        if (mBookmarksTable == null) {
            try {
                mBookmarksTable = DaoManager.createDao(getConnectionSource(), Bookmarks.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mBookmarksTable;
    }
}
