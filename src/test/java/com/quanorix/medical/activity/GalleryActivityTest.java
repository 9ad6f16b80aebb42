/*
 * Exercises GalleryActivity under Robolectric against a database that setUp fills with the
 * catalogue before each test. Each test copies photo files into the folder a downloaded item uses,
 * starts the activity from an intent built for a catalogue item or for a reader action id, and
 * then checks the ViewPager, its page label and the bookmarks stored through DBManager. setUp has
 * to run first, because copyPhotos needs mApp and the intents are built from items read out of the
 * stored catalogue.
 */
package com.quanorix.medical.activity;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.medical.R;
import com.quanorix.medical.TestSupport;
import com.quanorix.medical.database.tables.Bookmarks;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.util.IntentHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * Application returned by TestSupport.openDatabase; its external files directory is the root
     * under which copyPhotos writes.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = TestSupport.openDatabase();
        TestSupport.storeCatalog(true);
    }

    /**
     * Copies the stand-in photos gallery/_gdId/1.png.. to the item's folder as _gdId_1.png.., as the
     * download stores them.
     */
    private void copyPhotos(String _itemName, int _gdId, int _count) throws Exception {
        // The target is <external files>/UNIQUE/<item name>, so "Galeria Kongresu" with id 402 and
        // a count of 3 ends up holding 402_1.png, 402_2.png and 402_3.png.
        File folder = new File(mApp.getExternalFilesDir(null), "UNIQUE/" + _itemName);
        folder.mkdirs();
        for (int i = 1; i <= _count; i++) {
            // Files.copy without a replace option throws if the target file already exists, so
            // each test may copy a given id into a given folder only once.
            Files.copy(new File("stubs/data/media/Resources/gallery/" + _gdId + "/" + i + ".png").toPath(),
                    new File(folder, _gdId + "_" + i + ".png").toPath());
        }
    }

    @Test
    public void galleryItemShowsPhotosAndTogglesBookmark() throws Exception {
        copyPhotos("Galeria Kongresu", 402, 3);
        Intent intent = IntentHelper.CreateIntent(mApp, DBManager.getInstance().getItemById(103));
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpGallery);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 1 should read as "2/3": the label counts pages from one, out of the three copied
        // photos.
        pager.setCurrentItem(1);
        assertEquals("2/3", ((TextView) activity.findViewById(R.id.tvGalleryPages)).getText().toString());

        Button bookmarkButton = (Button) activity.findViewById(R.id.btnGalleryBookmark);
        // The first click stores a single bookmark of file type 3 for item 103, and its item index
        // points into the folder listing: the sorted names 402_1, 402_2 and 402_3 put index 1 on
        // 402_2.png, the page that is shown.
        bookmarkButton.performClick();
        List<Bookmarks> bookmarks = DBManager.getInstance().getBookmarks();
        assertEquals(1, bookmarks.size());
        Bookmarks bookmark = bookmarks.get(0);
        assertEquals(3, bookmark.getFileType());
        assertEquals(103, bookmark.getDataItemId());
        // The bookmarks grid shows this file of the folder listing sorted by name.
        File[] files = new File(bookmark.getPathToFolder()).listFiles();
        // listFiles gives no fixed order, so the names are sorted before the stored index is used.
        Arrays.sort(files);
        assertEquals("402_2.png", files[bookmark.getItemIndex()].getName());
        assertEquals("Usuń zakładkę", bookmarkButton.getText().toString());

        // A second click on the same page removes that bookmark and puts the button's first label
        // back.
        bookmarkButton.performClick();
        assertTrue(DBManager.getInstance().getBookmarks().isEmpty());
        assertEquals("Dodaj zakładkę", bookmarkButton.getText().toString());
    }

    @Test
    public void readerActionShowsPhotosFromIssueFolder() throws Exception {
        copyPhotos("Kardiologia 1-2026", 401, 2);
        // Only an action id is passed, so the photos are looked up in the folder of the issue that
        // owns action 301, which is where the test copied the two 401 photos.
        Intent intent = new Intent(mApp, GalleryActivity.class).putExtra("action_id", 301);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpGallery);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1/2", ((TextView) activity.findViewById(R.id.tvGalleryPages)).getText().toString());
    }

    @Test
    public void storingCatalogAgainKeepsEachPhotoOnce() throws Exception {
        // Each start stores the catalogue again, and so does the preview for its item.
        TestSupport.storeCatalog(true);
        // Here the catalogue has been stored twice. The gallery showing "1/3" means the three
        // photos were not doubled, and action 301 still holds two photos.
        copyPhotos("Galeria Kongresu", 402, 3);
        Intent intent = IntentHelper.CreateIntent(mApp, DBManager.getInstance().getItemById(103));
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();

        assertEquals("1/3", ((TextView) activity.findViewById(R.id.tvGalleryPages)).getText().toString());
        assertEquals(2, DBManager.getInstance().getActionById(301).getPhotos().size());
    }
}
