/*
 * Checks the bookmark flow from start to end under Robolectric. A bookmark made in the gallery
 * appears in the main screen's bookmark grid, opens a dialog that counts the folder's files, and
 * can be deleted from that dialog. Bookmarks whose files are gone still appear in the list, but
 * they show no image and share nothing. Before every test, setUp resets the statics, stores the
 * catalogue as downloaded and takes the device offline.
 */
package com.quanorix.medical.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.medical.R;
import com.quanorix.medical.TestSupport;
import com.quanorix.medical.database.tables.Bookmarks;
import com.quanorix.medical.dialog.ViewPagerDialog;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.util.IntentHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // Resets the app's statics first, so bookmarks stored by an earlier test do not leak into
        // the counts asserted below.
        mApp = TestSupport.openDatabase();
        TestSupport.storeCatalog(true);
        // The downloaded gallery's photos, named as the download stores them.
        File folder = new File(mApp.getExternalFilesDir(null), "UNIQUE/Galeria Kongresu");
        // The folder must exist before copying, since Files.copy fails when the target's parent
        // directory is missing.
        folder.mkdirs();
        for (int i = 1; i <= 3; i++) {
            Files.copy(new File("stubs/data/media/Resources/gallery/402/" + i + ".png").toPath(),
                    new File(folder, "402_" + i + ".png").toPath());
        }
        // Offline, so the kiosk shows the stored items without asking the server.
        shadowOf((ConnectivityManager) mApp.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void galleryBookmarkShowsInGridAndDialogDeletesIt() throws Exception {
        Intent intent = IntentHelper.CreateIntent(mApp, DBManager.getInstance().getItemById(103));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ((ViewPager) gallery.findViewById(R.id.vpGallery)).setCurrentItem(1);
        gallery.findViewById(R.id.btnGalleryBookmark).performClick();
        // The database holds no bookmarks after setUp, so the one the gallery just stored is the
        // first.
        Bookmarks bookmark = DBManager.getInstance().getBookmarks().get(0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnBookmarks).performClick();
        GridView grid = (GridView) main.findViewById(R.id.gvBookmarks);
        // Idling the main looper lets the grid lay out its cells before getChildAt reads them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getChildAt(0);
        assertEquals("Galeria Kongresu, S. " + (bookmark.getItemIndex() + 1),
                ((TextView) cell.findViewById(R.id.tv_name)).getText().toString());

        grid.performItemClick(cell, 0, grid.getAdapter().getItemId(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ViewPagerDialog);
        assertTrue(dialog.isShowing());
        // The count starts at 1 and runs over the three photos copied in setUp.
        assertEquals("1/3", ((TextView) dialog.findViewById(R.id.tvCatalogPages)).getText().toString());

        dialog.findViewById(R.id.btnDeleteCatalog).performClick();
        // Runs anything the delete posted to the main looper before the dialog and the grid are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(DBManager.getInstance().getBookmarks().isEmpty());
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void bookmarksOfMissingFilesShowWithoutIconAndShareNothing() throws Exception {
        File storage = new File(mApp.getExternalFilesDir(null), "UNIQUE");
        // A photo index past the folder's files, and a page of an issue whose folder was deleted.
        storeBookmark(new File(storage, "Galeria Kongresu").getPath(), 3, 7, 103, "Galeria Kongresu");
        // Type 0 is the reader's issue bookmark type; index 1 is the second page, hence the "S. 2"
        // label below.
        storeBookmark(new File(storage, "Kardiologia 1-2026").getPath(), 0, 1, 101, "Kardiologia 1-2026");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnBookmarks).performClick();
        GridView grid = (GridView) main.findViewById(R.id.gvBookmarks);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getChildCount());
        View cell = grid.getChildAt(1);
        assertEquals("Kardiologia 1-2026, S. 2", ((TextView) cell.findViewById(R.id.tv_name)).getText().toString());
        // Nothing exists at the bookmarked folder, so the cell gets no image.
        assertNull(((ImageView) cell.findViewById(R.id.iv_pic)).getDrawable());

        grid.performItemClick(cell, 1, grid.getAdapter().getItemId(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The missing folder yields zero files, while the shown position still counts from 1.
        assertEquals("1/0", ((TextView) dialog.findViewById(R.id.tvCatalogPages)).getText().toString());
        dialog.findViewById(R.id.btnShareCatalog).performClick();
        // With no file to send, the share button starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static void storeBookmark(String _folder, int _type, int _index, int _itemId, String _name) {
        Bookmarks bookmark = new Bookmarks();
        bookmark.setPathToFolder(_folder);
        bookmark.setFileType(_type);
        bookmark.setItemIndex(_index);
        bookmark.setDataItemId(_itemId);
        bookmark.setFileName(_name);
        DBManager.getInstance().storeBookmark(bookmark);
    }
}
