/*
 * Checks that VideoPlayerActivity, started from the intent IntentHelper builds for catalogue item
 * 104, plays the video file found in that item's download folder. When the file is missing, the
 * activity shows a toast and finishes. setUp opens the database, stores the catalogue and builds
 * the intent shared by both tests.
 */
package com.quanorix.medical.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.VideoView;

import com.quanorix.medical.R;
import com.quanorix.medical.TestSupport;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.util.IntentHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    private Application mApp;
    /**
     * Built from the stored item 104 in setUp, so each test starts the player for the same video
     * item.
     */
    private Intent mIntent;

    @Before
    public void setUp() throws Exception {
        mApp = TestSupport.openDatabase();
        TestSupport.storeCatalog(true);
        mIntent = IntentHelper.CreateIntent(mApp, DBManager.getInstance().getItemById(104));
    }

    @Test
    public void playsDownloadedVideo() throws Exception {
        // Where the download stores the video item's file.
        File video = new File(mApp.getExternalFilesDir(null), "UNIQUE/Wykład wideo/lecture.mp4");
        // Creates the folder named after the item before copying, because Files.copy does not
        // create parent directories.
        video.getParentFile().mkdirs();
        Files.copy(new File("stubs/data/media/Resources/video/lecture.mp4").toPath(), video.toPath());

        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, mIntent).setup().get();

        assertFalse(activity.isFinishing());
        VideoView videoView = (VideoView) activity.findViewById(R.id.vvVideo);
        // The player is given the item's file path, and the shadow reports it as started.
        assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
    }

    @Test
    public void missingVideoShowsToastAndFinishes() {
        // No file is copied here, so the player finds nothing at the item's path.
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, mIntent).setup().get();

        assertEquals("Plik wideo nie istnieje.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
