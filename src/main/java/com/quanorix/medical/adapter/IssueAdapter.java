/*
 * Shows one cell per page of the issue set with setIssue, and loads each page thumbnail from the
 * matching entry of the file-path list when the issue is downloaded. A flag picks portrait or
 * landscape cells by swapping the width and height dimensions. An array of one or two positions
 * picks which cells get the thick padding that marks them selected. The issue must be set before
 * the adapter is counted.
 */
package com.quanorix.medical.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.medical.R;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PageEntity;
import com.quanorix.medical.util.BitmapLoader;

import java.util.List;

/**
 * An adapter that designed to work like a grid with fixed size columns and variable cells number
 * depending to the number of pages.
 */
public class IssueAdapter extends BaseAdapter {
    private List<String> mListOfFiles;
    private Context mContext;
    private LayoutInflater inflater;
    private DataItemEntity issue;
    /**
     * Starts with position 0 selected, and at least one element is always needed because getView
     * reads the first one unconditionally.
     */
    private int[] selected = new int[]{0};
    private boolean mWidthGreaterThanHeight = false;

    public IssueAdapter(final Context _context, final List<String> _listOfFiles) {
        mListOfFiles = _listOfFiles;
        mContext = _context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the adapter so the call can be chained right after construction.
     */
    public IssueAdapter setIssue(final DataItemEntity issue) {
        this.issue = issue;
        return this;
    }

    /**
     * @param _selected selected positions. A cell is marked as selected if its position
     *                  matches the first value or, if present, the second one.
     */
    public void setSelected(final int[] _selected) {
        this.selected = _selected;
    }

    public void setWidthHeightCoeff(final boolean _flag) {
        mWidthGreaterThanHeight = _flag;
    }

    @Override
    public int getCount() {
        // Counts the issue's pages, not the file-list entries, so the list needs at least as many
        // paths as the issue has pages.
        return issue.getPages().size();
    }

    @Override
    public PageEntity getItem(final int position) {
        return issue.getPages().get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView;
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_preview, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.fl = (FrameLayout) view.findViewById(R.id.layout_preview_image);
            viewHolder.iv = (ImageView) view.findViewById(R.id.iv_pic);
            viewHolder.tv = (TextView) view.findViewById(R.id.tv_number);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // For an issue that is not downloaded, only the selection padding is updated. The number
        // and image stay as the cell last had them, or as the layout's defaults for a new cell.
        if (issue.isItemDownloaded()) {
            viewHolder.tv.setText(String.valueOf(position + 1));

            // Taken before the new bitmap is set, so the old one is recycled only after the view
            // no longer draws it.
            Drawable oldImage = viewHolder.iv.getDrawable();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.iv.getLayoutParams();
            // For example, with the flag set the height takes scaled_list_item_width and the width
            // takes scaled_list_item_height, and the bitmap is decoded at the same swapped width
            // and height.
            params.height = mWidthGreaterThanHeight ? (int) mContext.getResources().getDimension(R.dimen.scaled_list_item_width) : (int) mContext.getResources().getDimension(R.dimen.scaled_list_item_height);
            params.width = mWidthGreaterThanHeight ? (int) mContext.getResources().getDimension(R.dimen.scaled_list_item_height) : (int) mContext.getResources().getDimension(R.dimen.scaled_list_item_width);
            viewHolder.iv.setLayoutParams(params);
            viewHolder.iv.setImageBitmap(BitmapLoader.loadBitmap(mListOfFiles.get(position),
                    mWidthGreaterThanHeight ? (int) mContext.getResources().getDimension(R.dimen.scaled_list_item_height) : (int) mContext.getResources().getDimension(R.dimen.scaled_list_item_width),
                    mWidthGreaterThanHeight ? (int) mContext.getResources().getDimension(R.dimen.scaled_list_item_width) : (int) mContext.getResources().getDimension(R.dimen.scaled_list_item_height)));

            if (oldImage != null) {
                Bitmap oldBitmap = ((BitmapDrawable) oldImage).getBitmap();
                oldBitmap.recycle();
            }
        }
        // Selected cells get 6 px of padding around the image and other cells get 1 px. For
        // example, selected {3, 4} marks positions 3 and 4.
        if (selected[0] == position || (selected.length > 1 && selected[1] == position)) {
            viewHolder.fl.setPadding(6, 6, 6, 6);
        } else {
            viewHolder.fl.setPadding(1, 1, 1, 1);
        }
        return view;
    }

    private class ViewHolder {
        FrameLayout fl;
        ImageView iv;
        TextView tv;
    }
}
