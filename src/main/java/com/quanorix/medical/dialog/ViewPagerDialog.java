/*
 * Shows a full-screen pager of the files listed for one data item, with a page counter and buttons
 * to open, share or delete it. The constructor sets the content view before initViews looks up its
 * widgets. initViews builds the file list once, and the adapter, the page counter and the share
 * action all index into that same list. The buttons and the pager adapter all report clicks to one
 * onClick, which opens the item's PDF in a viewer activity, sends the current page to a share
 * chooser, or removes the item's bookmark and closes the dialog.
 */
package com.quanorix.medical.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.medical.R;
import com.quanorix.medical.adapter.GalleryPagerAdapter;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.manager.FileManager;
import com.quanorix.medical.pdf.MuPDFActivity;
import com.quanorix.medical.util.Navigator;

import java.io.File;
import java.util.ArrayList;

public final class ViewPagerDialog extends Dialog implements View.OnClickListener {
    private ViewPager mViewPager;
    private Button mOpenButton;
    private Button mShareButton;
    private Button mDeleteButton;
    private TextView mPageText;
    /**
     * Loaded once in initViews and never reloaded, so pager position N maps to element N here for
     * the dialog's lifetime.
     */
    private ArrayList<String> mListOfFilesToShow;
    private Context mContext;
    private DataItemEntity mDataItem;
    /**
     * Cleared on the first transform that runs while page 0 is current, so the entry animation
     * starts on one view only and not on every later scroll.
     */
    private boolean isFirstShow = true;

    public ViewPagerDialog(Context _context, DataItemEntity _dataItem) {
        super(_context, R.style.ViewPagerDialog);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_pager_fragment);
        mContext = _context;
        mDataItem = _dataItem;

        initViews();
    }

    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.catalogViewPager);
        // The cast requires getListOfFiles to return an ArrayList at runtime; any other list type
        // throws ClassCastException here.
        mListOfFilesToShow = (ArrayList<String>) FileManager.getListOfFiles(mContext, mDataItem.getName());
        GalleryPagerAdapter pagerAdapter = new GalleryPagerAdapter(mContext, mListOfFilesToShow);
        pagerAdapter.setOnClickListener(this);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);

        mOpenButton = (Button) findViewById(R.id.btnOpenCatalog);
        mShareButton = (Button) findViewById(R.id.btnShareCatalog);
        mDeleteButton = (Button) findViewById(R.id.btnDeleteCatalog);

        mPageText = (TextView) findViewById(R.id.tvCatalogPages);
        // The counter starts on the first page, so an empty folder shows "1/0".
        mPageText.setText("1/" + mListOfFilesToShow.size());

        mShareButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mOpenButton.setOnClickListener(this);

        // Plays the entry animation once, on the first page shown
        mViewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                if (mViewPager.getCurrentItem() == 0 && isFirstShow) {
                    isFirstShow = false;
                    view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.in_animation));
                }
            }
        });
    }

    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { /* Phony method */ }

        public void onPageScrollStateChanged(int state) { /* Phony method */ }

        // Pager positions are zero-based, so selecting position 2 of five files shows "3/5".
        public void onPageSelected(int position) {
            mPageText.setText((position + 1) + "/" + mListOfFilesToShow.size());
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDeleteCatalog:
                // The bookmark is removed before dismiss, so the dialog closes only after the
                // database call returns.
                DBManager.getInstance().deleteBookmarkIfExist(mDataItem);
                dismiss();
                break;
            case R.id.btnOpenCatalog:
                openPresentationScreen();
                break;
            case R.id.btnShareCatalog:
                // This shares the page that is currently visible; an empty folder has none to share.
                if (mViewPager.getCurrentItem() < mListOfFilesToShow.size()) {
                    shareImage(mListOfFilesToShow.get(mViewPager.getCurrentItem()));
                }
                break;
            // Clicks from any other view, including those routed through the adapter's listener,
            // also open the presentation.
            default:
                openPresentationScreen();
                break;
        }
    }

    private void openPresentationScreen() {

        // The path is storage path, then name, then id with a .pdf suffix; for example, name
        // "Cardio" and id 7 give ".../Cardio/7.pdf".
        final Uri uri = Uri.parse(Navigator.getStoragePath(mContext) + "/"
                + mDataItem.getName() + "/" + mDataItem.getId() + ".pdf");

        final Intent intent = new Intent(mContext, MuPDFActivity.class);
        // The viewer receives the id both as this extra and inside the file name.
        intent.putExtra("data_item_id", mDataItem.getId());
        intent.setData(uri);

        // The cast requires mContext to be a FragmentActivity; any other context throws
        // ClassCastException.
        Navigator.startActivity((FragmentActivity) mContext, intent, true);

    }

    private void shareImage(String localAbsoluteFilePath) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri photoUri = Uri.fromFile(new File(localAbsoluteFilePath));

        shareIntent.setData(photoUri);
        shareIntent.setType("image/*");
        // EXTRA_STREAM is the field that carries the attached file URI to the receiving app.
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);

        // The chooser makes the system list matching apps on every share instead of going straight
        // to a default.
        mContext.startActivity(Intent.createChooser(shareIntent, "Sharing Options"));

    }
}
