package com.quanorix.medical.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.medical.R;
import com.quanorix.medical.database.tables.Bookmarks;
import com.quanorix.medical.util.BitmapLoader;

import java.io.File;
import java.util.Arrays;

/**
 * Class holds views of a list item.
 * Each item is displayed inside of a GridView.
 */
public final class BookmarksHolder {

    /**
     * An instance of an image.
     */
    private ImageView mItemIcon;
    /**
     * An instance of a Bookmark name.
     */
    private TextView mBookmarkName;


    /**
     * Helper-method that initiates UI Views.
     *
     * @param _inflater      inflated that helps to initiate Views from a layout file.
     * @param _inflatingView view object that holds inflating views
     * @param _parentView    parent inflated container.
     * @return inflated view
     */
    public View initViews(final LayoutInflater _inflater, final View _inflatingView, final ViewGroup _parentView) {
        // Passing the parent with attachToRoot false applies the layout's params without adding
        // the view twice.
        View view = _inflater.inflate(R.layout.item_grid_issue, _parentView, false);
        mItemIcon = (ImageView) view.findViewById(R.id.iv_pic);
        mBookmarkName = (TextView) view.findViewById(R.id.tv_name);
        return view;
    }

    /**
     * Helper-method that updates UI Views with new data.
     *
     * @param _currentItem item to be displayed.
     */
    public void displayItem(final Bookmarks _currentItem) {
        File bookmarkedFile;
        // Cleared first, so a recycled row never keeps the icon of the bookmark it showed before;
        // only file types 0 and 3 load an icon.
        mItemIcon.setImageDrawable(null);
        switch (_currentItem.getFileType()) {
            case 0:
                File rootDir = new File(_currentItem.getPathToFolder());
                // The bookmark stores an index into the folder listing, sorted by name so that it
                // is the same each time; a folder that is gone or holds fewer files shows no icon.
                bookmarkedFile = getListedFile(rootDir, _currentItem.getItemIndex());
                if (bookmarkedFile != null) {
                    mItemIcon.setImageBitmap(BitmapLoader.loadBitmap(bookmarkedFile.getPath(), 190, 190));
                }
                break;
            case 3:
                rootDir = new File(_currentItem.getPathToFolder());
                bookmarkedFile = getListedFile(rootDir, _currentItem.getItemIndex());
                // Type 3 loads at half the size of type 0, 95 against 190.
                if (bookmarkedFile != null) {
                    mItemIcon.setImageBitmap(BitmapLoader.loadBitmap(bookmarkedFile.getPath(), 95, 95));
                }
                break;
        }
        // The index is zero-based, so index 4 is shown as "S. 5".
        mBookmarkName.setText(_currentItem.getFileName() + ", S. " + (_currentItem.getItemIndex() + 1));
    }

    /**
     * @return the file at the index of the folder's listing sorted by name, or null when the folder
     * is gone or holds no file at that index.
     */
    private static File getListedFile(final File _folder, final int _index) {
        File[] files = _folder.listFiles();
        if (files == null || _index < 0 || _index >= files.length) {
            return null;
        }
        Arrays.sort(files);
        return files[_index];
    }
}
