/*
 * Feeds a list of Bookmarks rows to an AdapterView and reuses row views through BookmarksHolder. A
 * new row is inflated and its holder stored as the view's tag. A recycled row hands that holder
 * back, and the holder binds the bookmark at the given position.
 */
package com.quanorix.medical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quanorix.medical.database.tables.Bookmarks;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter for the grid of Bookmarks.
 */
public final class BookmarksAdapter extends BaseAdapter {

    /**
     * Current context.
     */
    private Context mContext;
    /**
     * Inflater for the grid.
     */
    private LayoutInflater mInflater;
    /**
     * Contains Bookmarks to be displayed.
     */
    private List<Bookmarks> mContent;

    /**
     * Keeps the given list itself, not a copy, so changes the caller makes to it appear once
     * notifyDataSetChanged is called.
     */
    public BookmarksAdapter(final Context _context, final List<Bookmarks> _content) {
        mContext = _context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContent = _content;
    }

    /**
     * Constructor that initiates an empty adapter.
     */
    public BookmarksAdapter(final Context _context) {
        this(_context, new ArrayList<Bookmarks>());
    }

    @Override
    public int getCount() {
        return mContent.size();
    }

    @Override
    public Object getItem(final int i) {
        return mContent.get(i);
    }

    /**
     * The id is just the position, so it changes whenever items move.
     */
    @Override
    public long getItemId(final int i) {
        return i;
    }

    @Override
    public View getView(final int pos, View view, final ViewGroup viewGroup) {
        BookmarksHolder viewHolder;
        if (view == null) {
            viewHolder = new BookmarksHolder();
            view = viewHolder.initViews(mInflater, view, viewGroup);
            view.setTag(viewHolder);
        } else {
            // A recycled row always carries the holder that was set when it was first inflated.
            viewHolder = (BookmarksHolder) view.getTag();
        }
        viewHolder.displayItem(mContent.get(pos));
        return view;
    }
}
