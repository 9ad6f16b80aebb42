package com.quanorix.medical.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PageEntity;
import com.quanorix.medical.fragments.SimpleImageFragment;
import com.quanorix.medical.manager.DBManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Simple pager adapter to populate view pager with pages from the issue.
 */
public final class SimpleGalleryAdapter extends FragmentPagerAdapter {

    private final DataItemEntity issue;
    private List<File> mListOfFiles;
    private Context mContext;

    public SimpleGalleryAdapter(final Context _context, final FragmentManager fm, final DataItemEntity issue) {
        super(fm);
        this.issue = issue;
        mContext = _context;
        // The file list is built once here; files added later are not seen until getListOfFiles is
        // called again.
        getListOfFiles();
    }

    /**
     * Helper-method to create a list of local files from the issue's folder path.
     */
    public void getListOfFiles() {
        final String pathToDir = getFullPath("", this.issue);
        Log.i("SimpleGalleryAdapter", pathToDir);
        // Leading "/" segments from getFullPath join onto the base, e.g. parent "A" with child "B"
        // gives ".../UNIQUE/A/B".
        String fullPath = mContext.getExternalFilesDir(null).getPath() + "/UNIQUE" + pathToDir;
        File itemListDirectory = new File(fullPath);
        if (itemListDirectory.exists()) {
            // Each page position takes the file that the download stores for that page, named by
            // its page id; the folder also holds the issue's PDF and attachments.
            mListOfFiles = new ArrayList<>();
            for (PageEntity page : issue.getPages()) {
                mListOfFiles.add(new File(itemListDirectory, page.getPageId() + ".jpg"));
            }
        } else {
            mListOfFiles = new ArrayList<>();
        }
    }

    /**
     * Walks up the parent chain, prepending each name, until it reaches an item whose parent id is
     * 0. A null item returns null, which becomes the text "null" in the path.
     */
    private String getFullPath(String path, DataItemEntity _dataItem) {
        if (_dataItem == null) {
            return null;
        } else {
            if (_dataItem.getParentId() == 0) {
                String pathFull = "/" + _dataItem.getName() + path;
                Log.e("pathFull",pathFull);
                return pathFull;
            } else {
                return getFullPath(
                        "/" + _dataItem.getName() + path,
                        DBManager.getInstance().getItemById(_dataItem.getParentId()));
            }
        }
    }

    @Override
    public Fragment getItem(final int position) {
        final Fragment resultFragment = new SimpleImageFragment();
        final Bundle args = new Bundle();
        // Uses the local file only when the issue is downloaded and the page's file is there;
        // otherwise it falls back to the remote thumbnail for that page.
        if (issue.isItemDownloaded() && mListOfFiles != null && mListOfFiles.size() > position
                && mListOfFiles.get(position).exists()) {
            args.putString("arg_local_url", mListOfFiles.get(position).getAbsolutePath());
            args.putBoolean("arg_issue_downloaded", true);
        } else {

            String globalUrl = "http://books.example/Resources/pages/" + issue.getId() + "/THUMBS/thumb_" + issue.getPages().get(position).getPageId() + ".jpg";
            Log.e("pathFull2",globalUrl);
            args.putString("arg_global_url", globalUrl);

        }
        resultFragment.setArguments(args);
        return resultFragment;
    }

    @Override
    public int getCount() {
        // The page count comes from the issue, so local files beyond it are never shown, and a
        // page without its file shows the remote thumbnail.
        return issue.getPages().size();
    }
}
