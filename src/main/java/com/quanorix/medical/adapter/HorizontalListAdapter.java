package com.quanorix.medical.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanorix.medical.R;
import com.quanorix.medical.util.BitmapLoader;

import java.util.List;

/**
 * An adapter class for the list view. List view holds items made from a local pictures indicating
 * pages of opened issue, which user can switch between if list is visible.
 */
public final class HorizontalListAdapter extends BaseAdapter {

    /**
     * The context.
     */
    private Context mContext;
    /**
     * LayoutInflater.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * List of local image paths.
     */
    private List<String> mListOfFiles;
    /**
     * Page that is currently selected.
     */
    private int mCurrentlySelectedPage = 0;

    /**
     * An issue/pdf file.
     * Represents pages of an Issue/PDF file.
     */
    public class ViewHolder {
        /**
         * Shows the page image; its background marks the selection state.
         */
        private ImageView mThumbnail;
        /**
         * Set on each bind so callers can map a clicked row back to its page index.
         */
        private int mPosition;
        private TextView mPageNum;

        /**
         * Swaps only the border drawable, so selection can change without rebinding the row.
         */
        public void setSelected(final boolean isSelected) {
            mThumbnail.setBackgroundResource(isSelected ? R.drawable.selected_border_image : R.drawable.border_image);
        }

        public int getPosition() {
            return mPosition;
        }


    }

    /**
     * Constructor that accepts context and a list of files to be processed.
     *
     * @param _context     current {@link Context}
     * @param _listOfFiles list of files
     */
    public HorizontalListAdapter(final Context _context, final List<String> _listOfFiles) {
        mContext = _context;
        mLayoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListOfFiles = _listOfFiles;
    }

    public void setCurrentlySelectedPage(final int _pageIndex) {
        mCurrentlySelectedPage = _pageIndex;
    }


    @Override
    public int getCount() {
        return mListOfFiles.size();
    }

    @Override
    public Object getItem(final int i) {
        return mListOfFiles.get(i);
    }

    @Override
    public long getItemId(final int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = mLayoutInflater.inflate(R.layout.item_horizontal_list, viewGroup, false);

            viewHolder.mThumbnail = (ImageView) view.findViewById(R.id.ivThumbnail);
            viewHolder.mPageNum = (TextView) view.findViewById(R.id.tvPageNumber);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            // The old thumbnail bitmap is recycled after it is detached from the ImageView, so the
            // view never draws a recycled bitmap. The cast assumes the drawable is a
            // BitmapDrawable set by this adapter.
            Bitmap bitmap = ((BitmapDrawable) viewHolder.mThumbnail.getDrawable()).getBitmap();
            viewHolder.mThumbnail.setImageDrawable(null);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        // Width follows the page's aspect ratio at a fixed height, e.g. height 200 px and
        // ratio 0.7 give width 140 px. This is done on every bind, so a recycled row takes the
        // width of the page it shows now.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.mThumbnail.getLayoutParams();
        params.height = mContext.getResources().getDimensionPixelSize(R.dimen.scaled_list_item_height);
        params.width = (int) (params.height * BitmapLoader.getAspectRatio(mListOfFiles.get(i)));
        viewHolder.mThumbnail.setLayoutParams(params);

        // The selection border is reapplied on every bind because recycled rows carry the border
        // of their earlier position.
        if (i == mCurrentlySelectedPage) {
            viewHolder.mThumbnail.setBackgroundResource(R.drawable.selected_border_image);
        } else {
            viewHolder.mThumbnail.setBackgroundResource(R.drawable.border_image);
        }
        viewHolder.mThumbnail.setImageBitmap(
                BitmapLoader.loadBitmap(mListOfFiles.get(i), mContext.getResources().getDimensionPixelSize(R.dimen.scaled_list_item_height)));
        viewHolder.mPosition = i;
        // Page numbers are one-based for display.
        viewHolder.mPageNum.setText(String.valueOf(i + 1));

        return view;
    }

}
