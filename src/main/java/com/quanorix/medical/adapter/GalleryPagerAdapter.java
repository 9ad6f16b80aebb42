package com.quanorix.medical.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quanorix.medical.R;
import com.quanorix.medical.util.BitmapLoader;

import java.util.ArrayList;

/**
 * Pager adapter that shows one local image file per page, scaled to fit the screen.
 */
public final class GalleryPagerAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Absolute paths of the image files, one per page.
     */
    private ArrayList<String> mFilePaths;
    /**
     * Receives a click on any page; may be null.
     */
    private View.OnClickListener mOnClickListener;

    /**
     * The list is kept, not copied. Its size must not change unless notifyDataSetChanged is called
     * after the change.
     */
    public GalleryPagerAdapter(Context _context, ArrayList<String> _filePaths) {
        mContext = _context;
        mFilePaths = _filePaths;
    }

    public void setOnClickListener(View.OnClickListener _listener) {
        mOnClickListener = _listener;
    }

    @Override
    public int getCount() {
        return mFilePaths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup _container, int _position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The placeholder colour shows around a letterboxed image and on a page with no bitmap.
        imageView.setBackgroundResource(R.color.image_placeholder);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The page is not measured yet, so the image is decoded for the screen size. A file that
        // can not be decoded leaves only the placeholder background.
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        imageView.setImageBitmap(BitmapLoader.loadBitmap(mFilePaths.get(_position),
                metrics.widthPixels, metrics.heightPixels));
        // The page has no id, so a listener that switches on view ids sees it as a page click.
        if (mOnClickListener != null) {
            imageView.setOnClickListener(mOnClickListener);
        }
        // The view itself is the page key. isViewFromObject compares the view and the key by
        // identity.
        _container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup _container, int _position, Object _object) {
        // The key is the ImageView, as returned by instantiateItem.
        _container.removeView((View) _object);
    }

    @Override
    public boolean isViewFromObject(View _view, Object _object) {
        return _view == _object;
    }
}
