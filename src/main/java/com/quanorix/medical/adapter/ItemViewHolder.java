package com.quanorix.medical.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.medical.R;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.squareup.picasso.Picasso;

/**
 * Class holds views of a list item.
 * Each item is displayed inside of a GridView.
 */
public final class ItemViewHolder {

    /**
     * An instance of an image.
     */
    private ImageView mItemIcon;
    /**
     * An instance of a Issue name.
     */
    private TextView mItemName;


    /**
     * Helper-method that initiates UI Views.
     *
     * @param _inflater      inflated that helps to initiate Views from a layout file.
     * @param _inflatingView view object that holds inflating views
     * @param _parentView    parent inflated container.
     * @return inflated view
     */
    public View initViews(final LayoutInflater _inflater, final View _inflatingView, final ViewGroup _parentView) {
        View view = _inflater.inflate(R.layout.item_grid_issue_1, _parentView, false);
        mItemIcon = (ImageView) view.findViewById(R.id.iv_pic);
        mItemName = (TextView) view.findViewById(R.id.tv_name);
        return view;
    }

    /**
     * Helper-method that updates UI Views with new data.
     *
     * @param _currentItem item to be displayed.
     */
    public void displayItem(final Context _context, final DataItemEntity _currentItem) {
        // Logs every bind at error level, which is noisy while scrolling.
        Log.e("displayItem",_currentItem.getName());
        mItemName.setText(_currentItem.getName());
        // Picasso loads asynchronously into the view and cancels the pending load on this view
        // when it is reused for another item.
        Picasso.with(_context).load("http://books.example/Resources/" + _currentItem.getCoverImageName()).into(mItemIcon);
    }
}
