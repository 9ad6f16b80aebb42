package com.quanorix.medical.pdf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.quanorix.medical.R;
import com.quanorix.medical.activity.GalleryActivity;
import com.quanorix.medical.activity.VideoPlayerActivity;
import com.quanorix.medical.adapter.HorizontalListAdapter;
import com.quanorix.medical.adapter.IssueAdapter;
import com.quanorix.medical.custom.InteractiveClickListener;
import com.quanorix.medical.custom.InteractiveLayout;
import com.quanorix.medical.custom.ViewPagerProvider;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.Bookmarks;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PageEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.manager.FileManager;
import com.quanorix.medical.util.Navigator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Reader of a downloaded issue. The intent's data is the path of the issue's PDF, which lies in
 * the issue's folder next to the page images; the extra "data_item_id" is the issue's id. Pages
 * are rendered with PdfRenderer, one per screen in portrait and two side by side in landscape.
 */
public final class MuPDFActivity extends FragmentActivity implements ViewPagerProvider, InteractiveClickListener {

    /**
     * Bookmarks made here use this file type; folder, type and page index together identify one
     * bookmark.
     */
    private static final int BOOKMARK_TYPE_ISSUE = 0;

    private ViewPager mViewPager;
    private View mTopBar;
    private ListView mPageStrip;
    private GridView mPageGrid;
    private Button mBookmarkButton;
    private HorizontalListAdapter mStripAdapter;
    private IssueAdapter mGridAdapter;

    private ParcelFileDescriptor mFileDescriptor;
    private PdfRenderer mPdfRenderer;
    private DataItemEntity mDataItem;
    private List<PageEntity> mPages;
    /**
     * Kept for the whole activity: its actions are converted from percentages to pixels once, and
     * a new map from the item would hold fresh, unconverted copies.
     */
    private HashMap<Integer, ArrayList<ActionEntity>> mActionsMap;
    /**
     * Folder of the PDF, which also holds the page images, the gallery photos and the videos.
     */
    private String mIssueFolder;
    private boolean mBarsVisible = false;

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.activity_reader);

        // A missing extra reads as id 0, and an id with no item ends the activity below.
        mDataItem = DBManager.getInstance().getItemById(getIntent().getIntExtra("data_item_id", 0));
        Uri pdfUri = getIntent().getData();
        // Each failure finishes the activity before initViews runs, so the views are only set up
        // for an open PDF.
        if (mDataItem == null || pdfUri == null || !openPdf(new File(pdfUri.getPath()))) {
            Toast.makeText(this, "Nie można otworzyć pliku PDF.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // This folder is the key of the issue's bookmarks and holds its page images and media.
        mIssueFolder = new File(pdfUri.getPath()).getParent();
        mPages = mDataItem.getPages();
        mActionsMap = mDataItem.getActionsMap();

        initViews();
    }

    /**
     * @return false when the file is missing or is not a readable PDF
     */
    private boolean openPdf(File _pdfFile) {
        try {
            // SecurityException is caught as well, because PdfRenderer throws it for a
            // password-protected file.
            mFileDescriptor = ParcelFileDescriptor.open(_pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            mPdfRenderer = new PdfRenderer(mFileDescriptor);
            return true;
        } catch (IOException | SecurityException e) {
            // The descriptor is closed here only when the renderer did not take it; after success
            // the renderer owns it.
            if (mFileDescriptor != null) {
                try {
                    mFileDescriptor.close();
                } catch (IOException closeException) {
                }
            }
            return false;
        }
    }

    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.reader_pager);
        mTopBar = findViewById(R.id.reader_top_bar);
        mPageStrip = (ListView) findViewById(R.id.reader_page_strip);
        mPageGrid = (GridView) findViewById(R.id.reader_page_grid);
        mBookmarkButton = (Button) findViewById(R.id.reader_bookmark_button);

        mViewPager.setAdapter(new ReaderPagerAdapter());
        // Every page change refreshes the marked pages and the bookmark button's text.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int _position) {
                updateBars();
            }
        });

        // Sorted so that the page images, named by page id, come in page order.
        List<String> files = FileManager.getFilesOfFolder(mIssueFolder);
        Collections.sort(files);
        // A strip position is passed to jumpToPage as a page index, so the folder's sorted files
        // must match the pages one to one.
        mStripAdapter = new HorizontalListAdapter(this, files);
        mPageStrip.setAdapter(mStripAdapter);
        mPageStrip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
                jumpToPage(_position);
            }
        });

        // Grid cells follow the order of mPages, so a cell position is also a page index.
        List<String> pageImages = new ArrayList<>();
        for (PageEntity page : mPages) {
            pageImages.add(mIssueFolder + "/" + page.getPageId() + ".jpg");
        }
        mGridAdapter = new IssueAdapter(this, pageImages).setIssue(mDataItem);
        // The cell shape is set once, for the orientation the activity was created in.
        mGridAdapter.setWidthHeightCoeff(isLandscape());
        mPageGrid.setAdapter(mGridAdapter);
        mPageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
                // The grid is hidden first so the chosen page is not left behind it.
                mPageGrid.setVisibility(View.GONE);
                jumpToPage(_position);
            }
        });

        findViewById(R.id.reader_pages_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                mPageGrid.setVisibility(mPageGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        mBookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                toggleBookmark();
            }
        });

        // Sets the marks and the button text for the first screen, before any page change happens.
        updateBars();
    }

    @Override
    protected void onDestroy() {
        // The renderer closes the file descriptor it was given.
        if (mPdfRenderer != null) {
            mPdfRenderer.close();
            mPdfRenderer = null;
        }
        super.onDestroy();
    }

    private int getPagesPerScreen() {
        // Landscape always pairs pages; for example, screen 3 in landscape holds pages 6 and 7.
        return isDoublePageLandscape() ? 2 : 1;
    }

    /**
     * @return index of the page shown, the left one of a pair in landscape
     */
    private int getCurrentPageIndex() {
        // For example, screen 3 gives page 6 in landscape and page 3 in portrait.
        return mViewPager.getCurrentItem() * getPagesPerScreen();
    }

    /**
     * Marks the current page in the strip and the grid and sets the bookmark button's text.
     */
    private void updateBars() {
        int pageIndex = getCurrentPageIndex();
        mStripAdapter.setCurrentlySelectedPage(pageIndex);
        mStripAdapter.notifyDataSetChanged();
        // Both pages of a pair are marked; on an odd page count the second index of the last pair
        // is past the last page.
        mGridAdapter.setSelected(getPagesPerScreen() == 2 ? new int[]{pageIndex, pageIndex + 1} : new int[]{pageIndex});
        mGridAdapter.notifyDataSetChanged();
        // The lookup uses the left page of a pair, the same index toggleBookmark stores.
        mBookmarkButton.setText(DBManager.getInstance().isBookmarkExist(mIssueFolder, BOOKMARK_TYPE_ISSUE, pageIndex)
                ? "Usuń zakładkę" : "Dodaj zakładkę");
    }

    private void toggleBookmark() {
        int pageIndex = getCurrentPageIndex();
        DBManager dbManager = DBManager.getInstance();
        // Toggle: an existing bookmark for this page is deleted, otherwise a new one is stored.
        if (dbManager.isBookmarkExist(mIssueFolder, BOOKMARK_TYPE_ISSUE, pageIndex)) {
            dbManager.deleteBookmark(mIssueFolder, BOOKMARK_TYPE_ISSUE, pageIndex);
        } else {
            Bookmarks bookmark = new Bookmarks();
            bookmark.setPathToFolder(mIssueFolder);
            bookmark.setFileName(mDataItem.getName());
            bookmark.setDataItemId(mDataItem.getId());
            bookmark.setFileType(BOOKMARK_TYPE_ISSUE);
            bookmark.setItemIndex(pageIndex);
            dbManager.storeBookmark(bookmark);
        }
        // Refreshes the button so its text matches the new bookmark state.
        updateBars();
    }

    /**
     * Renders a page into a bitmap that fits the screen's share of one page. The size depends only
     * on the page and the screen, so it is the same each time the page is shown.
     */
    private Bitmap renderPage(int _pageIndex) {
        PdfRenderer.Page page = mPdfRenderer.openPage(_pageIndex);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The screen width is shared by the pages shown side by side. For example, a 1920x1080
        // landscape screen and a 595x842 page give min(960/595, 1080/842) = 1.283, a 763x1080
        // bitmap.
        float scale = Math.min((float) metrics.widthPixels / getPagesPerScreen() / page.getWidth(),
                (float) metrics.heightPixels / page.getHeight());
        // Each side is at least 1 pixel, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (page.getWidth() * scale)),
                Math.max(1, (int) (page.getHeight() * scale)), Bitmap.Config.ARGB_8888);
        // The renderer leaves the page's background transparent.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // PdfRenderer allows only one open page at a time, so the page is closed before the next
        // render.
        page.close();
        return bitmap;
    }

    @Override
    public ViewPager getViewPager() {
        return mViewPager;
    }

    @Override
    public void jumpToPage(int _index) {
        // Integer division maps a page to its screen; for example, page 7 in landscape is on
        // screen 3.
        mViewPager.setCurrentItem(_index / getPagesPerScreen(), false);
    }

    /**
     * Shows or hides the top bar and the page strip; the page grid is hidden with them.
     */
    @Override
    public void animateBars() {
        // Each call flips the state; the bars start hidden.
        mBarsVisible = !mBarsVisible;
        mTopBar.setVisibility(mBarsVisible ? View.VISIBLE : View.GONE);
        mPageStrip.setVisibility(mBarsVisible ? View.VISIBLE : View.GONE);
        if (!mBarsVisible) {
            mPageGrid.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isDoublePageLandscape() {
        return isLandscape();
    }

    @Override
    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onInteractiveViewClicked(ActionEntity _actionEntity) {
        switch (_actionEntity.getActionTypeId()) {
            case ActionEntity.ACTION_TYPE_GALLERY: {
                Intent intent = new Intent(this, GalleryActivity.class);
                intent.putExtra("action_id", _actionEntity.getId());
                Navigator.startActivity(this, intent);
                break;
            }
            case ActionEntity.ACTION_TYPE_LINK: {
                // The same field holds either a page number or an address.
                String link = _actionEntity.getFullLink();
                if (InteractiveLayout.isNumber(link)) {
                    // Numeric links are page numbers counted from 1.
                    jumpToPage((int) (Long.parseLong(link) - 1));
                } else {
                    Navigator.startActivity(this, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
                break;
            }
            case ActionEntity.ACTION_TYPE_VIDEO: {
                Intent intent = new Intent(this, VideoPlayerActivity.class);
                // Videos are read from the issue's folder under the file name FileManager derives
                // from the action.
                intent.putExtra("video_url", mIssueFolder + "/" + FileManager.getVideoFileName(_actionEntity));
                Navigator.startActivity(this, intent);
                break;
            }
            case ActionEntity.ACTION_TYPE_TEL:
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place a
                // call.
                Navigator.startActivity(this, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + _actionEntity.getFullLink())));
                break;
            // Other action types do nothing.
            default:
                break;
        }
    }

    /**
     * One view per screen: a page, or a pair of pages in landscape.
     */
    private final class ReaderPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int pagesPerScreen = getPagesPerScreen();
            // Rounds up: 7 pages in landscape make 4 screens, and the last screen holds one page.
            return (mPdfRenderer.getPageCount() + pagesPerScreen - 1) / pagesPerScreen;
        }

        @Override
        public Object instantiateItem(ViewGroup _container, int _position) {
            int pagesPerScreen = getPagesPerScreen();
            LinearLayout screen = new LinearLayout(MuPDFActivity.this);
            for (int i = 0; i < pagesPerScreen; i++) {
                int pageIndex = _position * pagesPerScreen + i;
                FrameLayout pageFrame = new FrameLayout(MuPDFActivity.this);
                // Every slot takes an equal share of the width, even when empty, so a lone last
                // page stays in the left half.
                screen.addView(pageFrame, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                // On an odd page count, the right slot of the last screen stays empty.
                if (pageIndex >= mPdfRenderer.getPageCount()) {
                    continue;
                }
                // A PDF with more pages than the item lists shows the extra pages without actions.
                int pageId = pageIndex < mPages.size() ? mPages.get(pageIndex).getPageId() : 0;
                // The action objects come from mActionsMap each time, so every view of a page
                // shares the same objects, as PageView requires.
                PageView pageView = new PageView(MuPDFActivity.this, MuPDFActivity.this, MuPDFActivity.this,
                        renderPage(pageIndex), pageId, mActionsMap.get(pageId));
                // The pages of a pair meet in the middle of the screen.
                int gravity = pagesPerScreen == 1 ? Gravity.CENTER
                        : Gravity.CENTER_VERTICAL | (i == 0 ? Gravity.RIGHT : Gravity.LEFT);
                pageFrame.addView(pageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
            }
            // The screen is both added and returned, so isViewFromObject can compare by identity.
            _container.addView(screen);
            return screen;
        }

        @Override
        public void destroyItem(ViewGroup _container, int _position, Object _object) {
            _container.removeView((View) _object);
        }

        @Override
        public boolean isViewFromObject(View _view, Object _object) {
            return _view == _object;
        }
    }
}
