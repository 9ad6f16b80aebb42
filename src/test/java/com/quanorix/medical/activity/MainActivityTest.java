/*
 * Drives MainActivity under Robolectric against a PublisherServer that serves the catalogue, issue
 * data, covers and the banner, sometimes from a temporary copy of the catalogue file that a test
 * rewrites between steps. Most tests start the activity through startAndWaitForItems, which idles
 * until the shown tab lists the expected number of items. visibleList, bigPreviewTitle and tapItem
 * then reach the views of that tab. The tests check the tabs, the big preview, the banner link,
 * the issue preview, failures and retries, reuse of list rows, and starts that are offline, have a
 * broken catalogue or lack external storage. Statics are reset before each test and the server is
 * stopped after it.
 */
package com.quanorix.medical.activity;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanorix.medical.R;
import com.quanorix.medical.TestSupport;
import com.quanorix.medical.adapter.LayoutAdapter;
import com.quanorix.medical.dialog.IssuePreviewDialogFragment;
import com.quanorix.medical.fragments.KioskFragment;
import com.quanorix.medical.manager.CoverDownloader;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.stubs.PublisherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Server started by the test itself; tearDown stops it only if it was set, and the offline
     * test sets it to null after stopping it by hand.
     */
    private PublisherServer mServer;

    @Before
    public void setUp() throws Exception {
        // TestSupport.resetStatics runs before each test so that nothing held in static fields
        // carries over from the previous one.
        TestSupport.resetStatics();
    }

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    /**
     * The list of the tab that is shown.
     */
    private static RecyclerView visibleList(MainActivity _activity) {
        // Returns the list of the first fragment that is non-null, has its user-visible hint set
        // and has a view, or null when none qualifies.
        for (Fragment fragment : _activity.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.getUserVisibleHint() && fragment.getView() != null) {
                return (RecyclerView) fragment.getView().findViewById(R.id.list);
            }
        }
        return null;
    }

    private static MainActivity startAndWaitForItems(final int _count) throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition re-reads visibleList on every check, because the shown fragment, its view
        // and its adapter may not exist yet when idling starts.
        TestSupport.idleUntil(() -> visibleList(activity) != null && visibleList(activity).getAdapter() != null
                && visibleList(activity).getAdapter().getItemCount() == _count, 10000);
        return activity;
    }

    private static String bigPreviewTitle(MainActivity _activity) {
        // The big preview sits beside the list inside the list's parent view, so its title is
        // found from there.
        return ((TextView) ((View) visibleList(_activity).getParent()).findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void startShowsCatalogueTabsBigPreviewAndBanner() throws Exception {
        mServer = PublisherServer.start();
        // Four items are expected: the catalogue's first issue sits at position 0 and the video
        // lecture at position 3.
        MainActivity activity = startAndWaitForItems(4);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpKiosk);
        assertEquals("Wszystkie", pager.getAdapter().getPageTitle(0));
        assertEquals("Ulubione", pager.getAdapter().getPageTitle(2));

        LayoutAdapter list = (LayoutAdapter) visibleList(activity).getAdapter();
        assertEquals("Kardiologia 1-2026", list.getItem(0).getName());
        assertEquals("Wykład wideo", list.getItem(3).getName());
        View page = (View) visibleList(activity).getParent();
        assertEquals("Kardiologia 1-2026", bigPreviewTitle(activity));
        assertEquals("19,99 zł", ((TextView) page.findViewById(R.id.tvPrice)).getText().toString());
        assertEquals("Nowe wytyczne leczenia nadciśnienia.", ((TextView) page.findViewById(R.id.tvDescription1)).getText().toString());

        final File covers = new File(activity.getExternalFilesDir(null), "UNIQUE/covers");
        // Covers are written to UNIQUE/covers under external files; waiting for cover_104.png, the
        // video item's cover, shows that covers are downloaded in the background after start.
        TestSupport.idleUntil(() -> new File(covers, "cover_104.png").exists(), 10000);
        TestSupport.idleUntil(() -> mServer.getRequests().contains("/banners/banner.png"), 10000);

        // Clicking the banner should open the address carried by the banner data in a browser
        // through an ACTION_VIEW intent.
        page.findViewById(R.id.ivBannerView).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://ads.example/baners/redirect.php?appid=178", browser.getDataString());
    }

    private static void tapItem(MainActivity _activity, int _position) {
        RecyclerView list = visibleList(_activity);
        // getChildAt uses the child index in the current layout, which matches the adapter
        // position only while the list is scrolled to its start.
        View cell = list.getChildAt(_position);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The tap goes through the list's own touch handling as a down event followed by an up
        // event 50 later at the cell's centre, rather than through performClick on the cell.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void clickOnItemLoadsItsDataAndShowsPreview() throws Exception {
        mServer = PublisherServer.start();
        final MainActivity activity = startAndWaitForItems(4);
        tapItem(activity, 1);

        TestSupport.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null, 10000);
        IssuePreviewDialogFragment preview = (IssuePreviewDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // Tapping position 1 should request issue data with issue_id=102 and open the preview
        // tagged "dialog" for item 102.
        assertEquals(102, preview.getArguments().getInt("data_item_id"));
        assertTrue(mServer.getRequests().toString().contains("issue_id=102"));
        assertEquals("Neurologia 2-2026", ((TextView) preview.getView().findViewById(R.id.tvPreviewName)).getText().toString());
    }

    @Test
    public void issueDataThatFailsToLoadLetsANewClickTryAgain() throws Exception {
        Path data = Files.createTempDirectory("stubdata");
        Path catalog = data.resolve("catalog.json");
        Files.copy(new File("stubs/data/catalog.json").toPath(), catalog);
        // Keeps the unchanged catalogue text so it can be written back at the end, once both
        // failures have been seen.
        String good = new String(Files.readAllBytes(catalog), StandardCharsets.UTF_8);
        mServer = PublisherServer.start(data.toFile());
        final MainActivity activity = startAndWaitForItems(4);
        // The catalogue file is rewritten only after the banner request has been seen.
        TestSupport.idleUntil(() -> mServer.getRequests().contains("/banners/banner.png"), 10000);

        // Issue data that the parser can not read, then a request that fails.
        Files.write(catalog, good.replace("\"kolejnosc\"", "\"order\"").getBytes(StandardCharsets.UTF_8));
        tapItem(activity, 1);
        // With the "kolejnosc" key renamed, the server's answer loads but cannot be parsed, and a
        // parser error toast is expected.
        TestSupport.idleUntil(() -> "Parser error3".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // A lone "{" is meant to make the load itself fail, which shows a different toast than the
        // parser error.
        Files.write(catalog, "{".getBytes(StandardCharsets.UTF_8));
        tapItem(activity, 1);
        TestSupport.idleUntil(() -> "Nie udało się wczytać informacji na temat wydania.".equals(ShadowToast.getTextOfLatestToast()), 10000);

        Files.write(catalog, good.getBytes(StandardCharsets.UTF_8));
        // After two failed taps on the same item, a third tap with good data must still open the
        // preview, so neither failure may leave the item blocked.
        tapItem(activity, 1);
        TestSupport.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null, 10000);
    }

    @Test
    public void rowReusedForItemWithoutCoverDropsTheOldCover() throws Exception {
        mServer = PublisherServer.start();
        MainActivity activity = startAndWaitForItems(4);
        RecyclerView list = visibleList(activity);
        LayoutAdapter adapter = (LayoutAdapter) list.getAdapter();
        // The test makes its own holder and binds it by hand, so the list's layout does not rebind
        // it in the meantime.
        final LayoutAdapter.SimpleViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        TestSupport.idleUntil(() -> holder.mItemPicture.getDrawable() != null, 10000);

        // "Galeria Kongresu" has no cover.
        adapter.onBindViewHolder(holder, 2);
        // Idling the main looper lets any pending cover work for the earlier binding run before
        // the picture is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Galeria Kongresu", holder.mItemName.getText().toString());
        assertNull(holder.mItemPicture.getDrawable());
    }

    @Test
    public void colorsArrivingAfterTheTabIsLeftAreKept() throws Exception {
        mServer = PublisherServer.start();
        // A tab that is no longer attached to its screen when the colours arrive.
        new KioskFragment().onResume();
        final Field colors = KioskFragment.class.getDeclaredField("mColorsText");
        colors.setAccessible(true);
        // mColorsText is a static field, read through reflection with a null receiver; the test
        // passes once the colours have been stored there.
        TestSupport.idleUntil(() -> colors.get(null) != null, 10000);
    }

    @Test
    public void newStartShowsChangedDataAndKeepsFavourite() throws Exception {
        Path data = Files.createTempDirectory("stubdata");
        Files.copy(new File("stubs/data/catalog.json").toPath(), data.resolve("catalog.json"));
        mServer = PublisherServer.start(data.toFile());
        startAndWaitForItems(4);
        com.quanorix.medical.database.tables.DataItemEntity issue = DBManager.getInstance().getItemById(101);
        // The favourite flag is set only in the local database; the catalogue does not carry it.
        issue.setFavorite(true);
        DBManager.getInstance().updateDataItem(issue);

        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("catalog.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        // The first catalogue entry gets a new name and a payments price of 2999, and the next
        // start must pick up both.
        JsonObject changed = json.getAsJsonArray("catalog").get(0).getAsJsonObject();
        changed.addProperty("name", "Kardiologia 1-2026 wydanie specjalne");
        changed.getAsJsonObject("payments").addProperty("price", 2999);
        Files.write(data.resolve("catalog.json"), json.toString().getBytes(StandardCharsets.UTF_8));

        final MainActivity again = startAndWaitForItems(4);
        // The title is polled because the changed catalogue arrives after the stored items are
        // first shown.
        TestSupport.idleUntil(() -> bigPreviewTitle(again).endsWith("specjalne"), 10000);
        assertEquals(2999, DBManager.getInstance().getItemById(101).getPayments().getPrice());
        assertEquals(1, DBManager.getInstance().getFavoriteItems().size());
        // The catalogue has been stored again, yet item 101 is still the only favourite.
        assertTrue(DBManager.getInstance().getItemById(101).isFavorite());
    }

    @Test
    public void offlineStartShowsStoredItems() throws Exception {
        mServer = PublisherServer.start();
        // The first start stores the catalogue; the second start must show those stored items
        // without reaching the server.
        startAndWaitForItems(4);
        mServer.stop();
        mServer = null;

        Application app = RuntimeEnvironment.getApplication();
        // Setting the active network info to null makes the app see no network, which should
        // produce the offline toast.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = startAndWaitForItems(4);
        assertEquals("Jesteś w trybie offline.", ShadowToast.getTextOfLatestToast());
        assertEquals("Kardiologia 1-2026", bigPreviewTitle(offline));
    }

    @Test
    public void catalogueThatBreaksTheParserIsReported() throws Exception {
        Path data = Files.createTempDirectory("stubdata");
        String catalog = new String(Files.readAllBytes(new File("stubs/data/catalog.json").toPath()), StandardCharsets.UTF_8);
        // Renaming the "kolejnosc" key breaks parsing of the whole catalogue, so nothing is stored
        // and the list stays empty.
        Files.write(data.resolve("catalog.json"), catalog.replace("\"kolejnosc\"", "\"order\"").getBytes(StandardCharsets.UTF_8));
        mServer = PublisherServer.start(data.toFile());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleUntil(() -> "Nie udało się odczytać katalogu.".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(DBManager.getInstance().getAllItems().isEmpty());
        assertEquals(0, visibleList(activity).getAdapter().getItemCount());

        // With no stored issue the big preview opens nothing.
        ((View) visibleList(activity).getParent()).findViewById(R.id.iv_pic).performClick();
        // Idling the main looper runs anything the click posted, so the missing "dialog" fragment
        // shows that it was never added.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void coverCutOffMidDownloadIsFetchedAgainByTheNextRun() throws Exception {
        mServer = PublisherServer.start();
        // The server cuts the first response for cover 101 partway through, so the first run can
        // leave a short file behind.
        mServer.dropOnce("/Resources/trees/issues/101/cover_101.png");
        Application app = RuntimeEnvironment.getApplication();
        String json = new String(Files.readAllBytes(new File("stubs/data/catalog.json").toPath()), StandardCharsets.UTF_8);
        JsonArray catalog = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("catalog");
        for (int i = 0; i < 2; i++) {
            // Each CoverDownloader run is waited on for up to 10 seconds. A second run over the
            // same catalogue must fetch the cover again, so the file ends with the full length of
            // the source.
            new CoverDownloader(app, catalog).execute().get(10, TimeUnit.SECONDS);
        }
        assertEquals(new File("stubs/data/media/Resources/trees/issues/101/cover_101.png").length(),
                new File(app.getExternalFilesDir(null), "UNIQUE/covers/cover_101.png").length());
    }

    @Test
    public void startWithoutExternalStorageShowsTheCatalogue() throws Exception {
        mServer = PublisherServer.start();
        // An unknown external storage state must not stop the catalogue from loading and showing
        // its four items.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        startAndWaitForItems(4);
    }
}
