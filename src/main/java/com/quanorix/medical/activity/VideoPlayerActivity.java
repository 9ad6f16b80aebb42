package com.quanorix.medical.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.quanorix.medical.R;
import com.quanorix.medical.manager.FileManager;

/**
 * Plays a downloaded video file, given by its local path in the "video_url" extra, with the
 * standard playback controls.
 */
public final class VideoPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);

        // The extra holds a local file path, which is checked on disk below.
        String videoPath = getIntent().getStringExtra("video_url");
        // A video that was not downloaded, or was deleted, closes the player instead of showing
        // the player's error dialog.
        if (videoPath == null || !FileManager.isFileExist(videoPath)) {
            Toast.makeText(this, "Plik wideo nie istnieje.", Toast.LENGTH_SHORT).show();
            // The return keeps the rest of onCreate from running on an activity that is finishing.
            finish();
            return;
        }

        setContentView(R.layout.activity_video_player);
        VideoView videoView = (VideoView) findViewById(R.id.vvVideo);

        MediaController mediaController = new MediaController(this);
        // Anchoring places the controls over the video. VideoView shows them when it is touched.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(videoPath);
        videoView.start();
    }
}
