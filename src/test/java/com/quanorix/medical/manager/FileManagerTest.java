package com.quanorix.medical.manager;

import android.graphics.Bitmap;

import com.quanorix.medical.TestSupport;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.model.DataItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.openDatabase();
    }

    @Test
    public void namesFilesAsTheDownloadStoresThem() throws Exception {
        DBManager db = DBManager.getInstance();
        db.storeDataItem(DataItem.buildItem(TestSupport.catalogItem(103)), false, false, false);
        db.storeDataItem(DataItem.buildItem(TestSupport.catalogItem(104)), false, false, false);

        assertEquals("402_2.png", FileManager.getFileName(db.getItemById(103), 1));
        assertEquals("lecture.mp4", FileManager.getFileName(db.getItemById(104), 0));

        ActionEntity noFolder = new ActionEntity();
        noFolder.setFullLink("/clip.mp4");
        assertEquals("", FileManager.getVideoFileName(noFolder));
        noFolder.setFullLink("Resources/video/clip.mp4");
        assertEquals("clip.mp4", FileManager.getVideoFileName(noFolder));
    }

    @Test
    public void folderListingLeavesOutPdfs() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "UNIQUE/Kardiologia 1-2026");
        folder.mkdirs();
        for (String name : new String[]{"201.jpg", "202.jpg", "101.pdf"}) {
            new File(folder, name).createNewFile();
        }
        List<String> files = FileManager.getFilesOfFolder(folder.getPath());
        assertEquals(2, files.size());
        for (String file : files) {
            assertFalse(file.endsWith(".pdf"));
        }
        DataItemEntity issue = new DataItemEntity();
        issue.setName("Kardiologia 1-2026");
        assertEquals(3, FileManager.getListOfFiles(RuntimeEnvironment.getApplication(), issue.getName()).size());
    }

    @Test
    public void bitmapIsSavedOrNullWhenFolderIsMissing() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        File saved = FileManager.saveBitmapAsFile(RuntimeEnvironment.getApplication(), bitmap, "cover.png");
        assertTrue(saved.length() > 0);
        assertNull(FileManager.convertBitmapToFile(new File(saved.getParentFile(), "missing"), bitmap, "cover.png"));
    }
}
