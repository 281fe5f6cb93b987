package com.torrolia.cobragold;

import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;

/**
 * Plays MOVIE_URL with ExoPlayer: a movie or episode stream, or a recording's path on this device.
 */
public class MovieExoVideoActivity extends AppCompatActivity {
    SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_exo_video);
        String url = getIntent().getStringExtra("MOVIE_URL");
        player = play(this, url.startsWith("/") ? Uri.fromFile(new File(url)) : Uri.parse(url));
    }

    /** Starts an ExoPlayer on the screen's player_surface with the given address. */
    static SimpleExoPlayer play(AppCompatActivity screen, Uri uri) {
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(screen).build();
        player.setVideoSurfaceView((SurfaceView) screen.findViewById(R.id.player_surface));
        player.setMediaItem(MediaItem.fromUri(uri));
        player.prepare();
        player.setPlayWhenReady(true);
        return player;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
