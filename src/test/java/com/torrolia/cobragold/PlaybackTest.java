/*
 * Robolectric tests build each player screen from intent extras and check the stream it opened.
 * They cover the VLC movie player, the ExoPlayer channel and movie players, the two-pane multi
 * player, and an OSD message that is polled, shown and answered. Unlike the movie tests, setUp
 * also calls StandIn.loadContent before any screen is built. exoUrl reads the URI of a player's
 * current media item. ready keeps advancing the main looper until the player reports STATE_READY.
 */
package com.torrolia.cobragold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.videolan.libvlc.MediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.storeAccount();
        StandIn.loadContent();
    }

    /**
     * Throws NullPointerException if no media item has been set, so it is called only on players
     * already built through setup.
     */
    private static String exoUrl(SimpleExoPlayer player) {
        return player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** Waits for the player to open its stream; its playback thread moves on only as the test clock does. */
    private static void ready(SimpleExoPlayer player) throws Exception {
        StandIn.waitFor(() -> {
            // Each check advances 10 ms of test clock so the player's posted callbacks run before
            // its state is read.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return player.getPlaybackState() == Player.STATE_READY;
        });
    }

    @Test
    public void vlcPlaysMoviesWithSubtitlesAndEpisodes() throws Exception {
        VlcVideoActivity movie = Robolectric.buildActivity(VlcVideoActivity.class, new Intent()
                .putExtra("MOVIE_URL", "http://media.cobragold.test/movies/1001_720.mp4")
                .putExtra("SUBTITLE_URL", "http://media.cobragold.test/movies/1001.srt")
                .putExtra("VIDEO_TITLE", "Desert Run")).setup().get();
        assertEquals("http://media.cobragold.test/movies/1001_720.mp4", PlayerTest.vlcUrl(movie));
        MediaPlayer vlc = (MediaPlayer) PlayerTest.field(movie, "vlcPlayer");
        assertTrue(vlc.isPlaying());
        // The subtitle URL becomes the VLC player's only slave. An empty SUBTITLE_URL adds none,
        // so the episode's slaves print as [].
        assertEquals("[http://media.cobragold.test/movies/1001.srt]", PlayerTest.field(vlc, "slaves").toString());
        assertEquals("Desert Run", ((TextView) movie.findViewById(R.id.txt_title)).getText().toString());

        VlcVideoActivity episode = Robolectric.buildActivity(VlcVideoActivity.class, new Intent()
                .putExtra("MOVIE_URL", "http://media.cobragold.test/series/50112_720.mp4").putExtra("SUBTITLE_URL", "")).setup().get();
        assertEquals("http://media.cobragold.test/series/50112_720.mp4", PlayerTest.vlcUrl(episode));
        assertEquals("[]", PlayerTest.field(PlayerTest.field(episode, "vlcPlayer"), "slaves").toString());
    }

    @Test
    public void exoPlayersPlayAChannelAndAMovie() throws Exception {
        ExoVideoActivity channel = Robolectric.buildActivity(ExoVideoActivity.class, new Intent()
                .putExtra("CATEGORY_ID", 2).putExtra("CHANNEL_ID", 1)).setup().get();
        // Category 2 at position 1 plays stream 202 under the account's live path.
        assertEquals("http://media.cobragold.test/live/demo/secret/202.ts", exoUrl(channel.player));

        MyApplication.preferences.addFavoriteChannel(301);
        // With category -2 and IS_FAVORITE, CHANNEL_ID is the stored favourite's stream id 301
        // itself, not a list position.
        ExoVideoActivity favourite = Robolectric.buildActivity(ExoVideoActivity.class, new Intent()
                .putExtra("CATEGORY_ID", -2).putExtra("CHANNEL_ID", 301).putExtra("IS_FAVORITE", true)).setup().get();
        assertEquals("http://media.cobragold.test/live/demo/secret/301.ts", exoUrl(favourite.player));

        MovieExoVideoActivity movie = Robolectric.buildActivity(MovieExoVideoActivity.class, new Intent()
                .putExtra("MOVIE_URL", "http://media.cobragold.test/movies/1002_1080.mp4")).setup().get();
        assertEquals("http://media.cobragold.test/movies/1002_1080.mp4", exoUrl(movie.player));
        // Readiness is awaited only after all three screens exist. The channel and movie players
        // each must reach STATE_READY against the test server.
        ready(channel.player);
        ready(movie.player);
    }

    @Test
    public void multiPlayerPlaysTwoStreamsSideBySide() throws Exception {
        org.robolectric.android.controller.ActivityController<MultiPlayerActivity> controller =
                Robolectric.buildActivity(MultiPlayerActivity.class).setup();
        MultiPlayerActivity screen = controller.get();
        // With no extras, the two players open token streams ending in 80 and 82.
        SimpleExoPlayer left = (SimpleExoPlayer) PlayerTest.field(screen, "leftPlayer");
        SimpleExoPlayer right = (SimpleExoPlayer) PlayerTest.field(screen, "rightPlayer");
        assertTrue(exoUrl(left).endsWith("/demo/token/80"));
        assertTrue(exoUrl(right).endsWith("/demo/token/82"));
        ready(left);
        ready(right);
        // Running pause, stop and destroy in lifecycle order returns both players to STATE_IDLE.
        controller.pause().stop().destroy();
        assertEquals(Player.STATE_IDLE, left.getPlaybackState());
        assertEquals(Player.STATE_IDLE, right.getPlaybackState());
    }

    @Test
    public void osdMessageIsPolledShownAndAnswered() throws Exception {
        MasterActivity master = Robolectric.setupActivity(MasterActivity.class);
        // Robolectric only records the service start, so the test builds OSDMessageService and
        // calls onStartCommand itself.
        Intent started = shadowOf(master).getNextStartedService();
        assertEquals(OSDMessageService.class.getName(), started.getComponent().getClassName());
        OSDMessageService service = Robolectric.buildService(OSDMessageService.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        // Thirty minutes of test clock let the service's timed work run. The wait then ends on its
        // first broadcast, whose action must be OSD_MESSAGE.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        StandIn.waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("OSD_MESSAGE", broadcast.getAction());

        Dialog osd = ShadowDialog.getLatestDialog();
        assertEquals("Maintenance tonight from 02:00 to 03:00.", ((TextView) osd.findViewById(R.id.txt_message)).getText().toString());
        ((EditText) osd.findViewById(R.id.txt_reply)).setText("Thanks & noted");
        ((android.app.AlertDialog) osd).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> StandIn.server().lastRequest.containsKey("osd") && StandIn.server().lastRequest.get("osd").has("reply"));
        assertEquals("Thanks & noted", StandIn.server().lastRequest.get("osd").getString("reply"));
    }
}
