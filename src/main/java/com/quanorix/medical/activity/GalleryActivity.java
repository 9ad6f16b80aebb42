package com.quanorix.medical.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.medical.R;
import com.quanorix.medical.adapter.GalleryPagerAdapter;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.Bookmarks;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PhotoEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.manager.FileManager;
import com.quanorix.medical.util.Navigator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows the downloaded photos of a gallery as swipeable pages, with the page number and a button
 * that bookmarks the current photo. It opens either a gallery item ("data_item_id") or a gallery
 * action of an issue page ("action_id").
 */
public final class GalleryActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Bookmark file type of a gallery photo, the type BookmarksHolder shows from the folder listing.
     */
    private static final int BOOKMARK_TYPE_GALLERY = 3;

    private ViewPager mViewPager;
    private TextView mPageText;
    private Button mBookmarkButton;
    /**
     * The gallery item, or the issue that holds the gallery action.
     */
    private DataItemEntity mDataItem;
    /**
     * The folder the photos were downloaded to.
     */
    private String mFolderPath;
    /**
     * Absolute paths, one per page in page order. The list is empty when the gallery has no
     * photos.
     */
    private ArrayList<String> mListOfFilesToShow = new ArrayList<>();

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.activity_gallery);

        if (getIntent().hasExtra("action_id")) {
            ActionEntity action = DBManager.getInstance().getActionById(getIntent().getIntExtra("action_id", 0));
            // ActionEntity gives no access to its item, but its ishue_id is the id of the issue,
            // whose folder holds the action's photos.
            mDataItem = DBManager.getInstance().getItemById(action.getIshueId());
            mFolderPath = Navigator.getStoragePath(this) + "/" + mDataItem.getName();
            // Named as DownloadAsyncTask stores the photos of an issue's gallery action.
            for (PhotoEntity photo : action.getPhotos()) {
                mListOfFilesToShow.add(mFolderPath + "/" + photo.getGdId() + "_" + photo.getGfId()
                        + "." + photo.getType());
            }
        } else {
            mDataItem = DBManager.getInstance().getItemById(getIntent().getIntExtra("data_item_id", 0));
            mFolderPath = Navigator.getStoragePath(this) + "/" + mDataItem.getName();
            // A gallery item's photos are those of its first action.
            int photoCount = mDataItem.getActions().get(0).getPhotos().size();
            // FileManager.getFileName gives the name of the i-th photo, so the pages follow the
            // order of the action's photos.
            for (int i = 0; i < photoCount; i++) {
                mListOfFilesToShow.add(mFolderPath + "/" + FileManager.getFileName(mDataItem, i));
            }
        }

        initViews();
    }

    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.vpGallery);
        mPageText = (TextView) findViewById(R.id.tvGalleryPages);
        mBookmarkButton = (Button) findViewById(R.id.btnGalleryBookmark);

        // The adapter keeps this list rather than a copy, so the list has to be complete before
        // this point.
        mViewPager.setAdapter(new GalleryPagerAdapter(this, mListOfFilesToShow));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int _position) {
                updatePageViews();
            }
        });
        mBookmarkButton.setOnClickListener(this);
        // Called once here because onPageSelected does not fire for the page shown first.
        updatePageViews();
    }

    /**
     * Shows the number of the current page, e.g. "2/3", and the bookmark state of its photo.
     */
    private void updatePageViews() {
        int size = mListOfFilesToShow.size();
        // With 3 photos and the first page selected this shows "1/3". With no photos it shows
        // "0/0".
        mPageText.setText((size == 0 ? 0 : mViewPager.getCurrentItem() + 1) + "/" + size);

        int index = getBookmarkIndex();
        // A photo missing from the folder can not be shown in the bookmarks, so it can not be
        // bookmarked.
        mBookmarkButton.setEnabled(index >= 0);
        mBookmarkButton.setText(DBManager.getInstance().isBookmarkExist(mFolderPath, BOOKMARK_TYPE_GALLERY, index)
                ? "Usuń zakładkę" : "Dodaj zakładkę");
    }

    /**
     * BookmarksHolder shows file number index of the folder listing sorted by name, so a bookmark
     * stores the place of the current photo in that listing rather than its page number.
     *
     * @return the index of the current photo in the folder listing, or -1 when it is not there.
     */
    private int getBookmarkIndex() {
        if (mListOfFilesToShow.isEmpty()) {
            return -1;
        }
        String fileName = new File(mListOfFilesToShow.get(mViewPager.getCurrentItem())).getName();
        File[] files = new File(mFolderPath).listFiles();
        if (files != null) {
            // listFiles returns files in no fixed order. Sorting by path is the same as sorting by
            // name within one folder, and it is lexicographic, so "a_10.jpg" comes before
            // "a_2.jpg".
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().equals(fileName)) {
                    return i;
                }
            }
        }
        // Also reached when the folder can not be listed.
        return -1;
    }

    @Override
    public void onClick(View _view) {
        // The same index is used for the lookup and for storing, so a second click removes the
        // bookmark that the first click added.
        int index = getBookmarkIndex();
        if (DBManager.getInstance().isBookmarkExist(mFolderPath, BOOKMARK_TYPE_GALLERY, index)) {
            DBManager.getInstance().deleteBookmark(mFolderPath, BOOKMARK_TYPE_GALLERY, index);
        } else {
            Bookmarks bookmark = new Bookmarks();
            bookmark.setPathToFolder(mFolderPath);
            bookmark.setFileType(BOOKMARK_TYPE_GALLERY);
            bookmark.setItemIndex(index);
            // The bookmark is labelled with the item's name and leads back to the item by its id.
            bookmark.setFileName(mDataItem.getName());
            bookmark.setDataItemId(mDataItem.getId());
            DBManager.getInstance().storeBookmark(bookmark);
        }
        updatePageViews();
    }
}
