/*
 * Binds DataItemEntity items to a RecyclerView grid, inflating one item layout per holder and
 * filling in the name and cover on each bind. Picasso fetches covers from the remote resources
 * folder by cover image name, while folder, video and gallery items get no cover. The list arrives
 * only through updateContent, which must run before the RecyclerView asks for the count, since the
 * field starts out null.
 */
package com.quanorix.medical.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.medical.R;
import com.quanorix.medical.activity.MainActivity;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.model.DataItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Base adapter for the grid of items.
 */
public final class LayoutAdapter extends RecyclerView.Adapter<LayoutAdapter.SimpleViewHolder> {

    /**
     * Contains Issues and Pdf/Epub files to be displayed.
     */
    private List<DataItemEntity> mContent;
    /**
     * Current context.
     */
    private final MainActivity mContext;

    /**
     * Swaps in the new list and rebinds every visible item, since no finer-grained change notices
     * are sent.
     */
    public void updateContent(final List<DataItemEntity> _newContent) {
        mContent = _newContent;
        notifyDataSetChanged();
    }

    public LayoutAdapter(final MainActivity context) {
        mContext = context;
    }

    /**
     * Returns null for an empty list, but any other out-of-range position still throws from the
     * list.
     */
    public DataItemEntity getItem(final int position) {
        return (mContent.size() == 0) ? null : mContent.get(position);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // SimpleViewHolder looks up its views once here, so each bind only sets data.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_grid_issue, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        final DataItemEntity item = mContent.get(position);

        // Items of types 1-3 get no cover image loaded
        switch (item.getType()) {
            case DataItem.ITEM_TYPE_FOLDER:
            case DataItem.ITEM_TYPE_VIDEO:
            case DataItem.ITEM_TYPE_GALLERY:
                // A recycled holder drops the cover of the item it showed before, and its load.
                Picasso.with(mContext).cancelRequest(holder.mItemPicture);
                holder.mItemPicture.setImageDrawable(null);
                break;
            default:
            // Picasso cancels any earlier request for the same ImageView when it starts this one,
            // so a recycled holder shows only the latest cover.
            Picasso.with(mContext).load("http://books.example/Resources/" + item.getCoverImageName()).into(holder.mItemPicture);
            break;
        }
        holder.mItemName.setText(item.getName());
    }

    @Override
    public int getItemCount() {
        return mContent.size();
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final ImageView mItemPicture;
        public final TextView mItemName;

        public SimpleViewHolder(final View view) {
            super(view);
            mItemPicture = (ImageView) view.findViewById(R.id.iv_pic);
            mItemName = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
