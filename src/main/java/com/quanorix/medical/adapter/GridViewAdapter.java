/*
 * Shows DataItemEntity entries in a grid, and updateContent can swap the content list at any time,
 * which makes the grid rebind. Each row keeps an ItemViewHolder as its view tag. The holder is
 * created once when the row is inflated and reused when the row is recycled, and getView hands it
 * the context and the item to display.
 */
package com.quanorix.medical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quanorix.medical.database.tables.DataItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter for the grid of Issues.
 */
public final class GridViewAdapter extends BaseAdapter {

    /**
     * Current context.
     */
    private Context mContext;
    /**
     * Inflater for the grid.
     */
    private LayoutInflater mInflater;
    /**
     * Contains issues to be displayed.
     */
    private List<DataItemEntity> mContent;

    public GridViewAdapter(final Context _context, final List<DataItemEntity> _content) {
        mContext = _context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContent = _content;
    }

    /**
     * Constructor that initiates an empty adapter.
     */
    public GridViewAdapter(final Context _context) {
        this(_context, new ArrayList<DataItemEntity>());
    }

    /**
     * Replaces the list reference and notifies the grid, so counts and rows come from the new list
     * on the next layout. The list must not be null, since getCount reads its size.
     */
    public void updateContent(final List<DataItemEntity> _newContent) {
        this.mContent = _newContent;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mContent.size();
    }

    @Override
    public Object getItem(final int i) {
        return mContent.get(i);
    }

    @Override
    public long getItemId(final int i) {
        return i;
    }

    @Override
    public View getView(final int pos, View view, final ViewGroup viewGroup) {
        ItemViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ItemViewHolder();
            view = viewHolder.initViews(mInflater, view, viewGroup);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) view.getTag();
        }
        // The context is passed on every bind because the holder keeps none of its own.
        viewHolder.displayItem(mContext, mContent.get(pos));
        return view;
    }
}
