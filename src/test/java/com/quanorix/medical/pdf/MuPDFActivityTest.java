package com.quanorix.medical.pdf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.quanorix.medical.R;
import com.quanorix.medical.TestSupport;
import com.quanorix.medical.activity.GalleryActivity;
import com.quanorix.medical.activity.VideoPlayerActivity;
import com.quanorix.medical.custom.InteractiveLayout;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.Bookmarks;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.util.IntentHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1200dp")
public class MuPDFActivityTest {

    private static final String PAGES = "stubs/data/media/Resources/pages/101/";

    private Application mApp;
    private File mIssueFolder;

    @Before
    public void setUp() throws Exception {
        mApp = TestSupport.openDatabase();
        TestSupport.storeCatalog(true);
        mIssueFolder = new File(mApp.getExternalFilesDir(null), "UNIQUE/Kardiologia 1-2026");
        mIssueFolder.mkdirs();
        for (int pageId = 201; pageId <= 203; pageId++) {
            Files.copy(new File(PAGES + "THUMBS/thumb_" + pageId + ".jpg").toPath(),
                    new File(mIssueFolder, pageId + ".jpg").toPath());
        }
    }

    private MuPDFActivity startReader(boolean _withPdf) throws Exception {
        if (_withPdf) {
            Files.copy(new File(PAGES + "101.pdf").toPath(), new File(mIssueFolder, "101.pdf").toPath());
        }
        DataItemEntity issue = DBManager.getInstance().getItemById(101);
        MuPDFActivity activity = Robolectric.buildActivity(MuPDFActivity.class,
                IntentHelper.CreateIntent(mApp, issue)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Shows the page at the index and returns the area of the action, as laid out on it.
     */
    private InteractiveLayout showArea(MuPDFActivity _activity, int _pageIndex, int _actionId) {
        _activity.jumpToPage(_pageIndex);
        shadowOf(Looper.getMainLooper()).idle();
        InteractiveLayout area = (InteractiveLayout) _activity.getViewPager().findViewWithTag(_actionId);
        assertNotNull("area of action " + _actionId, area);
        return area;
    }

    private static void tap(View _view, float _x, float _y) {
        long time = SystemClock.uptimeMillis();
        _view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, _x, _y, 0));
        _view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, _x, _y, 0));
    }

    @Test
    public void actionsOfEachKindStartWhatTheyPointTo() throws Exception {
        MuPDFActivity activity = startReader(true);
        ViewPager pager = activity.getViewPager();
        assertEquals(3, pager.getAdapter().getCount());

        // A tap inside the gallery area, through the page's touch handling.
        InteractiveLayout gallery = showArea(activity, 0, 301);
        tap((View) gallery.getParent(), gallery.getLeft() + 5, gallery.getTop() + 5);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(301, started.getIntExtra("action_id", 0));

        showArea(activity, 0, 302).itemClicked();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://www.example/kardiologia", started.getDataString());

        showArea(activity, 1, 304).itemClicked();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("video_url").endsWith("/Kardiologia 1-2026/clip.mp4"));

        showArea(activity, 1, 303).itemClicked();
        assertEquals(2, pager.getCurrentItem());

        showArea(activity, 2, 305).itemClicked();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:+48221234567", started.getDataString());
    }

    @Test
    public void areasOfMarkTypeOneHaveNoIconAndStillRespond() throws Exception {
        for (ActionEntity action : DBManager.getInstance().getItemById(101).getActions()) {
            action.setMarkTypeId((short) 1);
            DBManager.getInstance().storeAction(action);
        }
        MuPDFActivity activity = startReader(true);
        for (int actionId : new int[]{301, 302}) {
            assertEquals(0, showArea(activity, 0, actionId).getChildCount());
        }
        InteractiveLayout video = showArea(activity, 1, 304);
        assertEquals(0, video.getChildCount());
        video.itemClicked();
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, showArea(activity, 2, 305).getChildCount());
    }

    @Test
    public void pageStripJumpsAndBookmarkTogglesForCurrentPage() throws Exception {
        MuPDFActivity activity = startReader(true);
        ListView strip = (ListView) activity.findViewById(R.id.reader_page_strip);
        assertEquals(View.GONE, strip.getVisibility());
        // A tap on the page away from its areas shows the bars.
        View page = (View) showArea(activity, 0, 301).getParent();
        tap(page, page.getWidth() - 5, page.getHeight() - 5);
        assertEquals(View.VISIBLE, strip.getVisibility());

        strip.performItemClick(strip.getAdapter().getView(1, null, strip), 1, 1);
        assertEquals(1, activity.getViewPager().getCurrentItem());

        Button bookmark = (Button) activity.findViewById(R.id.reader_bookmark_button);
        bookmark.performClick();
        List<Bookmarks> bookmarks = DBManager.getInstance().getBookmarks();
        assertEquals(1, bookmarks.size());
        assertEquals(1, bookmarks.get(0).getItemIndex());
        assertEquals(101, bookmarks.get(0).getDataItemId());
        assertEquals(mIssueFolder.getPath(), bookmarks.get(0).getPathToFolder());
        assertEquals("Usuń zakładkę", bookmark.getText().toString());

        bookmark.performClick();
        assertEquals(0, DBManager.getInstance().getBookmarks().size());
        assertEquals("Dodaj zakładkę", bookmark.getText().toString());
    }

    @Test
    public void areasArePlacedInPercentOfTheShownPage() throws Exception {
        MuPDFActivity activity = startReader(true);
        InteractiveLayout link = showArea(activity, 0, 302);
        PageView page = (PageView) link.getParent();
        assertPlacedAtHalf(page, link);

        // A second layout at another size places the area again without converting it twice.
        page.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, page.getMeasuredWidth(), page.getMeasuredHeight());
        assertEquals(400, page.getWidth());
        assertPlacedAtHalf(page, link);
    }

    private static void assertPlacedAtHalf(ViewGroup _page, View _area) {
        assertEquals(_page.getWidth() * 0.5, _area.getLeft(), 1);
        assertEquals(_page.getHeight() * 0.5, _area.getTop(), 1);
        assertEquals(_page.getWidth() * 0.3, _area.getWidth(), 1);
        assertEquals(_page.getHeight() * 0.1, _area.getHeight(), 1);
    }

    @Test
    public void missingPdfShowsToastAndFinishes() throws Exception {
        MuPDFActivity activity = startReader(false);
        assertEquals("Nie można otworzyć pliku PDF.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
