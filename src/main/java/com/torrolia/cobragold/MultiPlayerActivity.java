/*
 * Plays two fixed HTTP streams side by side, each in its own SurfaceView. onCreate builds two
 * independent SimpleExoPlayer instances, each with its own bandwidth meter and adaptive track
 * selector. Each stream URI is wrapped in a ProgressiveMediaSource, attached to its surface and
 * started at once. The players are kept in fields so onDestroy can release both.
 */
package com.torrolia.cobragold;

import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public class MultiPlayerActivity extends AppCompatActivity {
    private SurfaceView leftSurface;
    private SurfaceView rightSurface;
    /**
     * Both are created in onCreate and released in onDestroy, the only lifecycle methods this
     * class overrides.
     */
    private SimpleExoPlayer leftPlayer;
    private SimpleExoPlayer rightPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_multi_player);

        leftSurface = (SurfaceView) findViewById (R.id.left_player_surface);
        rightSurface = (SurfaceView) findViewById (R.id.right_player_surface);

        /* Left Player Surface */
        DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter.Builder(this).build();
        // Each player gets its own meter. The AdaptiveTrackSelection factory lets the selector
        // choose among track variants using the measured bandwidth.
        leftPlayer =
                new SimpleExoPlayer.Builder(this).setBandwidthMeter(bandwidthMeterA)
                        .setTrackSelector(new DefaultTrackSelector(this, new AdaptiveTrackSelection.Factory())).build();

        Uri videoURIA = Uri.parse("http://media.example:8060/demo/token/80");
        DefaultHttpDataSourceFactory dataSourceFactoryA = new DefaultHttpDataSourceFactory ("exoplayer");
        DefaultExtractorsFactory extractorsFactoryA = new DefaultExtractorsFactory();

        // The stream is read as a single progressive media file, fetched through the HTTP data
        // source with user agent "exoplayer" and parsed by the default container extractors.
        MediaSource videoSourceA = new ProgressiveMediaSource.Factory(dataSourceFactoryA, extractorsFactoryA).createMediaSource(MediaItem.fromUri(videoURIA));

        // The surface is attached before prepare, so the first decoded frames have somewhere to
        // render.
        leftPlayer.setVideoSurfaceView (leftSurface);
        leftPlayer.prepare (videoSourceA);
        // Playback starts by itself as soon as enough data is buffered, with no user action.
        leftPlayer.setPlayWhenReady (true);

        /*
         * Right Player Surface
         * */

        DefaultBandwidthMeter bandwidthMeterB = new DefaultBandwidthMeter.Builder(this).build();
        // The right player repeats the left setup with a second stream and its own surface.
        rightPlayer =
                new SimpleExoPlayer.Builder(this).setBandwidthMeter(bandwidthMeterB)
                        .setTrackSelector(new DefaultTrackSelector(this, new AdaptiveTrackSelection.Factory())).build();

        Uri videoURIB = Uri.parse("http://media.example:8060/demo/token/82");
        DefaultHttpDataSourceFactory dataSourceFactoryB = new DefaultHttpDataSourceFactory ("exoplayer");
        DefaultExtractorsFactory extractorsFactoryB = new DefaultExtractorsFactory();

        MediaSource videoSourceB = new ProgressiveMediaSource.Factory(dataSourceFactoryB, extractorsFactoryB).createMediaSource(MediaItem.fromUri(videoURIB));

        rightPlayer.setVideoSurfaceView (rightSurface);
        rightPlayer.prepare (videoSourceB);
        rightPlayer.setPlayWhenReady (true);
    }

    @Override
    protected void onDestroy() {
        // Both players end with the screen, so a recreated one does not add two more.
        leftPlayer.release();
        rightPlayer.release();
        super.onDestroy();
    }
}
