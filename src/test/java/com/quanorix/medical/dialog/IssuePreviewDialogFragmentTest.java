/*
 * Tests IssuePreviewDialogFragment inside a plain FragmentActivity, showing it the same way
 * KioskFragment does, with downloads running from PublisherServer through the real DownloadService
 * and DownloadAsyncTask. setUp stores catalogue item 101 and hands DownloadService's binder to any
 * client that binds to it. Each test then opens the preview with showPreview and clicks its
 * buttons. The checks cover the files written to the item folder under external files, the
 * database flags, the notification, and the activity started once the download ends. Other items
 * are stored in the tests that need them.
 */
package com.quanorix.medical.dialog;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.medical.R;
import com.quanorix.medical.TestSupport;
import com.quanorix.medical.activity.VideoPlayerActivity;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.manager.DownloadAsyncTask;
import com.quanorix.medical.manager.DownloadProcessListener;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.pdf.MuPDFActivity;
import com.quanorix.medical.service.DownloadService;
import com.quanorix.medical.stubs.PublisherServer;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The preview dialog shown the way KioskFragment shows it, downloading from the stand-in server
 * through the real DownloadService and DownloadAsyncTask.
 */
@RunWith(RobolectricTestRunner.class)
public class IssuePreviewDialogFragmentTest {

    /**
     * Folder, relative to the app's external files directory, that holds item 101's downloaded
     * files.
     */
    private static final String ISSUE_FOLDER = "UNIQUE/Kardiologia 1-2026";

    private Application mApp;
    private FragmentActivity mActivity;
    private PublisherServer mServer;

    @Before
    public void setUp() throws Exception {
        mApp = TestSupport.openDatabase();
        // Only item 101 is stored here; the tests that need item 104 store it themselves,
        // sometimes with changed fields.
        DBManager.getInstance().storeDataItem(DataItem.buildItem(TestSupport.catalogItem(101)), false, false, false);
        // The system hands a bound client the binder that the service's onBind returns.
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(null));
        mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    /**
     * Shows the dialog as KioskFragment.showIssuePreview does.
     */
    private IssuePreviewDialogFragment showPreview(int _itemId, DialogInterface.OnDismissListener _listener) {
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        IssuePreviewDialogFragment preview = new IssuePreviewDialogFragment();
        Bundle args = new Bundle();
        args.putInt("data_item_id", _itemId);
        preview.setArguments(args);
        // The dismiss listener is set after show(), and idling the main looper commits the
        // transaction so that getView() is not null when the preview is returned.
        preview.show(ft, "dialog");
        preview.setOnDismissListener(_listener);
        shadowOf(Looper.getMainLooper()).idle();
        return preview;
    }

    private Button button(IssuePreviewDialogFragment _preview, int _id) {
        return (Button) _preview.getView().findViewById(_id);
    }

    @Test
    public void downloadsIssueFromServerAndOpensReader() throws Exception {
        mServer = PublisherServer.start();
        IssuePreviewDialogFragment preview = showPreview(101, null);
        assertEquals("Kardiologia 1-2026", ((TextView) preview.getView().findViewById(R.id.tvPreviewName)).getText().toString());
        assertEquals("19,99 zł", ((TextView) preview.getView().findViewById(R.id.tvPreviewPrice)).getText().toString());
        // Item 101 has three pages in the preview pager, and the open button stays disabled until
        // the item is downloaded.
        assertEquals(3, ((ViewPager) preview.getView().findViewById(R.id.vpPreviewPages)).getAdapter().getCount());
        assertFalse(button(preview, R.id.btnPreviewOpen).isEnabled());

        button(preview, R.id.btnPreviewDownload).performClick();
        final Intent[] started = new Intent[1];
        // The lambda stores each intent it polls into an array slot, because lambdas may capture
        // only effectively final locals; the wait allows 30000.
        TestSupport.idleUntil(() -> (started[0] = shadowOf(mApp).getNextStartedActivity()) != null, 30000);

        // DownloadService sends the reader's intent once the issue and its actions are downloaded.
        assertEquals(MuPDFActivity.class.getName(), started[0].getComponent().getClassName());
        // The reader intent is started from the application, carries the item id, and points its
        // data at 101.pdf in the issue folder.
        assertEquals(101, started[0].getIntExtra("data_item_id", 0));
        File folder = new File(mApp.getExternalFilesDir(null), ISSUE_FOLDER);
        assertEquals(new File(folder, "101.pdf").getPath(), started[0].getData().getPath());
        // Each file is read over the one connection that asked for it.
        assertEquals(1, Collections.frequency(mServer.getRequests(), "/Resources/pages/101/101.pdf"));
        // Every listed file, the PDF, a page image, an action photo and a clip, must be non-empty
        // in the issue folder.
        for (String name : new String[]{"101.pdf", "201.jpg", "401_1.png", "clip.mp4"}) {
            assertTrue(name, new File(folder, name).length() > 0);
        }
        DataItemEntity stored = DBManager.getInstance().getItemById(101);
        assertTrue(stored.isItemDownloaded());
        for (ActionEntity action : stored.getActions()) {
            assertTrue(action.getDownloaded());
        }
        boolean notified = false;
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            // At least one posted notification must carry the issue_downloaded string as its text.
            notified |= text != null && mApp.getString(R.string.issue_downloaded).equals(text.toString());
        }
        assertTrue(notified);

        Button open = button(preview, R.id.btnPreviewOpen);
        assertTrue(open.isEnabled());
        open.performClick();
        // After the download, the open button starts the reader again, this time from the host
        // activity.
        assertEquals(MuPDFActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadedIssueShowsEachPageFromItsOwnFile() throws Exception {
        DataItemEntity issue = DBManager.getInstance().getItemById(101);
        // Marks the issue as downloaded without any download, so the pages come only from what is
        // copied into the folder next.
        issue.setDownloaded(true);
        DBManager.getInstance().updateDataItem(issue);
        // Pages 201 and 203 are there, 202 is not.
        File folder = new File(mApp.getExternalFilesDir(null), ISSUE_FOLDER);
        folder.mkdirs();
        // The thumbnails are copied out of page order, yet the pager lists pages 201, 202 and 203
        // in that order.
        for (String pageId : new String[]{"203", "201"}) {
            Files.copy(new File("stubs/data/media/Resources/pages/101/THUMBS/thumb_" + pageId + ".jpg").toPath(),
                    new File(folder, pageId + ".jpg").toPath());
        }
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) showPreview(101, null).getView()
                .findViewById(R.id.vpPreviewPages)).getAdapter();

        assertEquals(new File(folder, "201.jpg").getPath(), pages.getItem(0).getArguments().getString("arg_local_url"));
        // Page 202 has no local file, so its fragment receives a remote thumbnail address instead
        // of a local path.
        assertEquals("http://books.example/Resources/pages/101/THUMBS/thumb_202.jpg",
                pages.getItem(1).getArguments().getString("arg_global_url"));
        assertEquals(new File(folder, "203.jpg").getPath(), pages.getItem(2).getArguments().getString("arg_local_url"));
    }

    @Test
    public void favouriteToggleIsStoredAndDismissListenerRuns() throws Exception {
        mServer = PublisherServer.start();
        final boolean[] dismissed = new boolean[1];
        IssuePreviewDialogFragment preview = showPreview(101, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface _dialog) {
                dismissed[0] = true;
            }
        });
        Button favourite = button(preview, R.id.btnPreviewFavorite);
        assertEquals("Dodaj do ulubionych", favourite.getText().toString());
        favourite.performClick();
        // Each click flips the favourite state, and the label follows it.
        assertEquals("Usuń z ulubionych", favourite.getText().toString());

        preview.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The listener set after show() still runs on dismiss, and the favourite flag has reached
        // the database by then.
        assertTrue(dismissed[0]);
        assertEquals(1, DBManager.getInstance().getFavoriteItems().size());
        assertEquals(101, DBManager.getInstance().getFavoriteItems().get(0).getId());
    }

    @Test
    public void downloadsVideoWithoutIssuePdfAndOpensPlayer() throws Exception {
        // The server holds no PDF for a video, though the attachment list ends with one.
        DBManager.getInstance().storeDataItem(DataItem.buildItem(TestSupport.catalogItem(104)), false, false, false);
        mServer = PublisherServer.start();
        IssuePreviewDialogFragment preview = showPreview(104, null);
        button(preview, R.id.btnPreviewDownload).performClick();
        final Intent[] started = new Intent[1];
        // A video item's download ends by starting the player rather than the reader.
        TestSupport.idleUntil(() -> (started[0] = shadowOf(mApp).getNextStartedActivity()) != null, 30000);

        assertEquals(VideoPlayerActivity.class.getName(), started[0].getComponent().getClassName());
        File video = new File(mApp.getExternalFilesDir(null), "UNIQUE/Wykład wideo/lecture.mp4");
        // The player gets the path of lecture.mp4 inside the item's own folder as its video_url
        // extra.
        assertEquals(video.getPath(), started[0].getStringExtra("video_url"));
        assertTrue(video.length() > 0);
        assertTrue(DBManager.getInstance().getItemById(104).isItemDownloaded());
    }

    @Test
    public void itemNameLeadingOutOfStorageFailsAndWritesNothing() throws Exception {
        JsonObject item = TestSupport.catalogItem(104);
        // A name made of parent-directory steps would put the item folder outside UNIQUE.
        item.addProperty("name", "../../Film");
        DBManager.getInstance().storeDataItem(DataItem.buildItem(item), false, false, false);
        mServer = PublisherServer.start();
        IssuePreviewDialogFragment preview = showPreview(104, null);
        button(preview, R.id.btnPreviewDownload).performClick();
        // The download must fail with the failure toast, leave the item not downloaded, start no
        // activity, re-enable the download button, create nothing at the resolved path, and send
        // no request at all.
        TestSupport.idleUntil(() -> "Nie udało się pobrać wydania.".equals(ShadowToast.getTextOfLatestToast()), 30000);

        assertFalse(DBManager.getInstance().getItemById(104).isItemDownloaded());
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertTrue(button(preview, R.id.btnPreviewDownload).isEnabled());
        assertFalse(new File(mApp.getExternalFilesDir(null), "UNIQUE/../../Film").exists());
        assertTrue(mServer.getRequests().isEmpty());
    }

    @Test
    public void downloadedFolderIsStoredAndOpensNothing() throws Exception {
        JsonObject folder = TestSupport.catalogItem(104);
        // Type 1 makes the item a folder: the download completes and enables the open button, but
        // no activity is started.
        folder.addProperty("type", 1);
        DBManager.getInstance().storeDataItem(DataItem.buildItem(folder), false, false, false);
        mServer = PublisherServer.start();
        IssuePreviewDialogFragment preview = showPreview(104, null);
        button(preview, R.id.btnPreviewDownload).performClick();
        TestSupport.idleUntil(() -> button(preview, R.id.btnPreviewOpen).isEnabled(), 30000);

        assertTrue(DBManager.getInstance().getItemById(104).isItemDownloaded());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void fileCutOffMidDownloadIsFetchedAgainByTheNextDownload() throws Exception {
        mServer = PublisherServer.start();
        // The first response for the PDF is cut partway through; each of the two rounds shows a
        // new preview, clicks download and waits for the reader to start.
        mServer.dropOnce("/Resources/pages/101/101.pdf");
        for (int i = 0; i < 2; i++) {
            button(showPreview(101, null), R.id.btnPreviewDownload).performClick();
            TestSupport.idleUntil(() -> shadowOf(mApp).getNextStartedActivity() != null, 30000);
        }
        // The second download must fetch the PDF again, so the stored file ends with the full
        // length of the source.
        assertEquals(new File("stubs/data/media/Resources/pages/101/101.pdf").length(),
                new File(mApp.getExternalFilesDir(null), ISSUE_FOLDER + "/101.pdf").length());
    }

    @Test
    public void progressOfAnAttachmentAlreadyOnDiskComesOnTheMainThread() throws Exception {
        File folder = new File(mApp.getExternalFilesDir(null), ISSUE_FOLDER);
        folder.mkdirs();
        // clip.mp4 is already in the issue folder, so that attachment counts as on disk when
        // DownloadAsyncTask reaches it.
        Files.copy(new File("stubs/data/media/Resources/video/clip.mp4").toPath(), new File(folder, "clip.mp4").toPath());
        mServer = PublisherServer.start();
        final boolean[] offMainThread = new boolean[1];
        final boolean[] finished = new boolean[1];
        new DownloadAsyncTask(mApp, new DownloadProcessListener() {
            public void onDownloadStarted() {
            }

            public void onDownloadFinished(DataItemEntity _entity) {
                finished[0] = true;
            }

            public void onDownloadProgress(int _progress) {
                // Records any progress call made on a thread other than the main looper's; the OR
                // keeps a single such call from being overwritten by later ones.
                offMainThread[0] |= Looper.myLooper() != Looper.getMainLooper();
            }

            public void onDownloadFailed() {
            }
        }).execute(DBManager.getInstance().getItemById(101));
        TestSupport.idleUntil(() -> finished[0], 30000);
        // Once the download has finished, no progress call may have come off the main thread.
        assertFalse(offMainThread[0]);
    }
}
