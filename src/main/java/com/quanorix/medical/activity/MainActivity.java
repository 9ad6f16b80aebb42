package com.quanorix.medical.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.quanorix.medical.R;
import com.quanorix.medical.adapter.BookmarksAdapter;
import com.quanorix.medical.database.tables.Bookmarks;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.dialog.ViewPagerDialog;
import com.quanorix.medical.fragments.KioskFragment;
import com.quanorix.medical.manager.CoverDownloader;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.api.ApiServiceManager;
import com.quanorix.medical.parser.DataModelParser;
import com.quanorix.medical.parser.ParserListener;
import com.quanorix.medical.util.NetworkManager;
import com.quanorix.medical.util.QuanorixHelper;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The kiosk: three tabs of items (all, bought, favourites) and the bookmarks grid. Online, the
 * catalogue is loaded from the server and stored first; offline, the stored items are shown.
 */
public final class MainActivity extends FragmentActivity {

    /**
     * Tab titles, in the order of the "type" argument of {@link KioskFragment}.
     */
    private static final String[] TAB_TITLES = {"Wszystkie", "Kupione", "Ulubione"};

    private ViewPager mViewPager;
    private KioskPagerAdapter mPagerAdapter;
    private GridView mBookmarksGrid;

    /**
     * Stores the parsed catalogue: new items with default flags, items already stored again with
     * their downloaded, favourite and bought flags.
     */
    private final ParserListener mParserListener = new ParserListener() {
        @Override
        public void onParseStarted() {
        }

        @Override
        public void onElementParsed(DataItem _item) {
        }

        @Override
        public void onParseFinishedBackgroundThread(List<DataItem> _resultList) {
            // Runs on the parser's background thread, before onParseFinished.
            for (DataItem newItem : _resultList) {
                DataItemEntity storedItem = DBManager.getInstance().getItemById(newItem.getId());
                if (storedItem == null) {
                    // A new item starts not downloaded, not favourite and not bought.
                    DBManager.getInstance().storeDataItem(newItem, false, false, false);
                } else {
                    // storedItem stays in memory after the delete, so its flags can still be read
                    // when the new catalogue data is stored.
                    DBManager.getInstance().deleteDataItem(storedItem);
                    DBManager.getInstance().storeDataItem(newItem, storedItem.isItemDownloaded(), storedItem.isFavorite(), storedItem.getPayments().isBought());
                }
            }
        }

        @Override
        public void onParseFinished(List<DataItem> _resultList) {
            // Every tab is built again, so the big preview and the lists show the stored catalogue;
            // a screen already left shows it at its next start.
            if (!isDestroyed()) {
                // Because getItemPosition returns POSITION_NONE, this rebuilds every tab's view
                // from the stored items.
                mPagerAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onParseFailed() {
            Toast.makeText(MainActivity.this, "Nie udało się odczytać katalogu.", Toast.LENGTH_LONG).show();
        }
    };

    private final Callback<JsonArray> mCatalogCallback = new Callback<JsonArray>() {
        @Override
        public void success(JsonArray _catalog, Response _response) {
            // The covers are downloaded independently of the parse, so a parse failure does not
            // stop them.
            new CoverDownloader(MainActivity.this, _catalog).execute();
            new DataModelParser(MainActivity.this).parseResult(_catalog, mParserListener);
        }

        @Override
        public void failure(RetrofitError _error) {
            // Any failed call, including a server error, leaves the stored items on screen.
            Toast.makeText(MainActivity.this, "Tryb offline", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // DBManager is initialised before the tabs, the bookmarks grid or the callbacks call
        // DBManager.getInstance().
        DBManager.init(this);

        mViewPager = (ViewPager) findViewById(R.id.vpKiosk);
        mPagerAdapter = new KioskPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        mBookmarksGrid = (GridView) findViewById(R.id.gvBookmarks);
        mBookmarksGrid.setOnItemClickListener(mOnBookmarkClickListener);
        findViewById(R.id.btnBookmarks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBookmarks();
            }
        });

        // When offline, no request is made and the tabs show only the stored items.
        if (NetworkManager.isConnected(this)) {
            ApiServiceManager.getCatalog(QuanorixHelper.getAndroidId(this), mCatalogCallback);
        } else {
            Toast.makeText(this, "Jesteś w trybie offline.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the grid of all bookmarks over the tabs, or hides it.
     */
    private void toggleBookmarks() {
        if (mBookmarksGrid.getVisibility() == View.VISIBLE) {
            mBookmarksGrid.setVisibility(View.GONE);
        } else {
            // The adapter is built again each time the grid is shown, so bookmarks added or
            // removed elsewhere appear.
            refreshBookmarks();
            mBookmarksGrid.setVisibility(View.VISIBLE);
        }
    }

    private void refreshBookmarks() {
        mBookmarksGrid.setAdapter(new BookmarksAdapter(this, DBManager.getInstance().getBookmarks()));
    }

    private final AdapterView.OnItemClickListener mOnBookmarkClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
            // The grid's items are the Bookmarks objects returned by getBookmarks.
            Bookmarks bookmark = (Bookmarks) _parent.getItemAtPosition(_position);
            DataItemEntity item = DBManager.getInstance().getItemById(bookmark.getDataItemId());
            // A bookmark whose item is no longer stored does nothing.
            if (item == null) {
                return;
            }
            ViewPagerDialog dialog = new ViewPagerDialog(MainActivity.this, item);
            // Deleting in the dialog closes it; the grid then shows what is left.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface _dialog) {
                    refreshBookmarks();
                }
            });
            dialog.show();
        }
    };

    /**
     * One {@link KioskFragment} a tab, told its type by the "type" argument.
     */
    private static final class KioskPagerAdapter extends FragmentPagerAdapter {

        KioskPagerAdapter(FragmentManager _fragmentManager) {
            super(_fragmentManager);
        }

        @Override
        public Fragment getItem(int _position) {
            // FragmentPagerAdapter calls getItem only when it holds no fragment for the position,
            // so each tab gets its argument once.
            KioskFragment fragment = new KioskFragment();
            Bundle args = new Bundle();
            // 0 is all items, 1 bought and 2 favourites, matching TAB_TITLES.
            args.putInt("type", _position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int _position) {
            return TAB_TITLES[_position];
        }

        /**
         * Every tab counts as changed, so notifyDataSetChanged builds their views again.
         */
        @Override
        public int getItemPosition(Object _object) {
            return PagerAdapter.POSITION_NONE;
        }
    }
}
