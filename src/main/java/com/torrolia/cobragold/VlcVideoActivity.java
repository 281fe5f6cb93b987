/*
 * Builds one LibVLC instance and a player bound to the surface view in onCreate, starts playback
 * at once and releases both in onDestroy. Player events drive the screen: the spinner follows
 * buffering, reaching the end closes the activity, and an error leaves it open with a toast.
 */
package com.torrolia.cobragold;

import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;

/**
 * VLC player for movies, episodes and recordings. MOVIE_URL is an http stream or a local file;
 * SUBTITLE_URL, when given, is added as a subtitle track, and VIDEO_TITLE is shown over the video.
 */
public class VlcVideoActivity extends AppCompatActivity {
    private LibVLC libVlc;
    private MediaPlayer vlcPlayer;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vlc_video);
        progressBar = (ProgressBar) findViewById(R.id.videoProgressBar);
        ((TextView) findViewById(R.id.txt_title)).setText(getIntent().getStringExtra("VIDEO_TITLE"));

        libVlc = new LibVLC(this);
        vlcPlayer = new MediaPlayer(libVlc);
        vlcPlayer.getVLCVout().setVideoView((SurfaceView) findViewById(R.id.main_surface));
        // Attaching the views before play gives the player its surface when video starts.
        vlcPlayer.getVLCVout().attachViews();
        vlcPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                switch (event.type) {
                    case MediaPlayer.Event.Buffering:
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    case MediaPlayer.Event.Playing:
                        progressBar.setVisibility(View.GONE);
                        break;
                    // Finishing here returns to the calling screen as soon as the media ends.
                    case MediaPlayer.Event.EndReached:
                        finish();
                        break;
                    // The spinner is hidden so it does not keep spinning, but the activity stays
                    // open.
                    case MediaPlayer.Event.EncounteredError:
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(VlcVideoActivity.this, "Failed to play media", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

        // A recording is a path on this device; everything else is a stream address.
        String url = getIntent().getStringExtra("MOVIE_URL");
        Uri uri = url.startsWith("/") ? Uri.fromFile(new File(url)) : Uri.parse(url);
        vlcPlayer.setMedia(new Media(libVlc, uri));
        String subtitleUrl = getIntent().getStringExtra("SUBTITLE_URL");
        if (subtitleUrl != null && subtitleUrl.length() > 0) {
            // The last argument selects the subtitle track at once; an empty string counts as no
            // subtitle.
            vlcPlayer.addSlave(Media.Slave.Type.Subtitle, Uri.parse(subtitleUrl), true);
        }
        vlcPlayer.play();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player was made from libVlc, so it is released first.
        vlcPlayer.release();
        libVlc.release();
    }
}
