package com.valrotec.playlist;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video whose URL Main passes as "link", full screen with playback controls.
 */
public class Player extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        setContentView(video);
        video.setMediaController(new MediaController(this));
        // Main must put "link" in the intent. Without it the extra is null and Uri.parse throws,
        // so the screen fails in onCreate.
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("link")));
        video.start();
    }
}
