/*
 * Robolectric tests drive the live-TV VideoActivity through keys, menu items and taps, then check
 * the address its VLC player was given. Helpers here are shared by the other test classes. They
 * read private fields by reflection and build a player for a category and list position. They also
 * send key-downs followed by a main-looper run, so each reaction has finished before the next
 * check.
 */
package com.torrolia.cobragold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.storeAccount();
        StandIn.loadContent();
    }

    /**
     * Climbs from the runtime class until a class declares the name, so a field declared two
     * classes up takes two hasField misses first. If no class declares it, the climb stops at
     * Object and getDeclaredField throws NoSuchFieldException. setAccessible opens private fields.
     */
    static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (type.getSuperclass() != null && !hasField(type, name)) {
            type = type.getSuperclass();
        }
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Checks only the fields this exact class declares. The first class up the chain that declares
     * the name wins and hides any same-named field above it.
     */
    private static boolean hasField(Class<?> type, String name) {
        for (Field field : type.getDeclaredFields()) {
            if (field.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** The address the VLC stand-in was last given by a player screen. */
    static String vlcUrl(Activity player) throws Exception {
        // A missing field throws, and a null hop throws NullPointerException, so this works only
        // once the player has been given media.
        return field(field(field(player, "vlcPlayer"), "media"), "uri").toString();
    }

    /**
     * index is a position in the category's list: category 1 at position 0 plays stream 101.
     */
    private static VideoActivity channel(int categoryId, int index) {
        return Robolectric.buildActivity(VideoActivity.class, new Intent()
                .putExtra("CATEGORY_ID", categoryId).putExtra("CHANNEL_ID", index)).setup().get();
    }

    private static void key(Activity activity, int code) {
        // Only ACTION_DOWN is sent. The idle runs whatever the key handling posted to the main
        // looper.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String number(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txt_channel_num)).getText().toString();
    }

    @Test
    public void playsTheChannelWithTheAccountAndZapsWithinTheList() throws Exception {
        VideoActivity player = channel(1, 0);
        assertEquals("http://media.cobragold.test/live/demo/secret/101.ts", vlcUrl(player));
        assertEquals("World News", ((TextView) player.findViewById(R.id.txt_channel)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.info_bar).getVisibility());

        // From position 0 a DPAD_DOWN stays on 101. From the third channel, shown as 3, another UP
        // stays on 103, so zapping stops at both ends of the 3-channel list.
        key(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(vlcUrl(player).endsWith("/101.ts"));
        key(player, KeyEvent.KEYCODE_DPAD_UP);
        key(player, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("3", number(player));
        key(player, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(vlcUrl(player).endsWith("/103.ts"));
        key(player, KeyEvent.KEYCODE_0);
        assertTrue(vlcUrl(player).endsWith("/102.ts"));

        // ENTER opens list_holder with 4 categories and the 3 channels of this one. BACK closes
        // the panel instead of leaving the screen.
        key(player, KeyEvent.KEYCODE_ENTER);
        assertEquals(View.VISIBLE, player.findViewById(R.id.list_holder).getVisibility());
        assertEquals(4, ((RecyclerView) player.findViewById(R.id.rv_categories)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) player.findViewById(R.id.rv_channels)).getAdapter().getItemCount());
        key(player, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, player.findViewById(R.id.list_holder).getVisibility());
    }

    @Test
    public void numberEntryPlaysTheTypedChannelOnlyWithinTheList() throws Exception {
        VideoActivity player = channel(-1, 0);
        // Typing a digit shows press_holder. The stream is checked after 4 seconds of test clock,
        // and both 5 and 9 leave it on 202.
        key(player, KeyEvent.KEYCODE_5);
        assertEquals(View.VISIBLE, player.findViewById(R.id.press_holder).getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertTrue(vlcUrl(player).endsWith("/202.ts"));

        key(player, KeyEvent.KEYCODE_9);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertTrue(vlcUrl(player).endsWith("/202.ts"));
    }

    @Test
    public void favouriteMenuItemStoresTheChannel() throws Exception {
        // Category 2 at position 1 is stream 202, and the favourite item toggles that id in the
        // preferences.
        VideoActivity player = channel(2, 1);
        shadowOf(player).clickMenuItem(R.id.action_favorite);
        assertTrue(MyApplication.preferences.isChannelFavorite(202));
        shadowOf(player).clickMenuItem(R.id.action_favorite);
        assertFalse(MyApplication.preferences.isChannelFavorite(202));
    }

    @Test
    public void aFavouriteIsPlayedAtItsPlaceInTheFavouritesAndPlayPlaysIt() throws Exception {
        MyApplication.preferences.addFavoriteChannel(202);
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, new Intent()
                .putExtra("CATEGORY_ID", -2).putExtra("CHANNEL_ID", 202).putExtra("IS_FAVORITE", true)).setup().get();
        // The player is stopped by hand, so isPlaying afterwards shows that the play item
        // restarted it on 202 without removing the favourite.
        org.videolan.libvlc.MediaPlayer vlc = (org.videolan.libvlc.MediaPlayer) field(player, "vlcPlayer");
        vlc.stop();
        shadowOf(player).clickMenuItem(R.id.action_play);
        assertTrue(vlc.isPlaying());
        assertTrue(vlcUrl(player).endsWith("/202.ts"));
        assertTrue(MyApplication.preferences.isChannelFavorite(202));
    }

    @Test
    public void m3uModeLeavesChannelKeysAndTapsAlone() throws Exception {
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("M3U_LIST", true)
                .putExtra("M3U_CHANNEL", "http://media.cobragold.test/live/101.ts")).setup().get();
        // In M3U mode, key code 239, ENTER, digits and GUIDE are sent along with taps and the
        // record and EPG items. None of them may change the stream or queue a service.
        for (int code : new int[]{KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_0, 239, KeyEvent.KEYCODE_GUIDE}) {
            key(player, code);
        }
        player.findViewById(R.id.main_surface).performClick();
        player.findViewById(R.id.btn_record).performClick();
        shadowOf(player).clickMenuItem(R.id.action_start_recording);
        shadowOf(player).clickMenuItem(R.id.action_epg);
        // The play item must hand VLC a new media object. This is checked by identity, since the
        // URL stays the M3U_CHANNEL one.
        Object media = field(field(player, "vlcPlayer"), "media");
        shadowOf(player).clickMenuItem(R.id.action_play);
        assertTrue(media != field(field(player, "vlcPlayer"), "media"));
        assertEquals("http://media.cobragold.test/live/101.ts", vlcUrl(player));
        assertNull(shadowOf(player).getNextStartedService());
    }

    @Test
    public void aspectRatioReachesThePlayerAndTheWakeLockEndsWithTheScreen() throws Exception {
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("CATEGORY_ID", 1).putExtra("CHANNEL_ID", 0)).setup();
        // resolution_4_3 sets aspectRatio 4:3 on the VLC player. The latest wake lock is held
        // while the screen lives and is released once pause, stop and destroy have run.
        shadowOf(controller.get()).clickMenuItem(R.id.resolution_4_3);
        assertEquals("4:3", field(field(controller.get(), "vlcPlayer"), "aspectRatio"));
        assertTrue(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause().stop().destroy();
        assertFalse(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void epgPanelAndDialogShowTheChannelsProgrammes() throws Exception {
        VideoActivity player = channel(1, 0);
        // The EPG button fills rv_epg with the 2 programmes of channel 101.
        player.findViewById(R.id.btn_epg).performClick();
        RecyclerView epg = player.findViewById(R.id.rv_epg);
        StandIn.waitFor(() -> epg.getAdapter().getItemCount() == 2);
        assertEquals("Morning Headlines", ((TextView) StandIn.item(epg, 0).findViewById(R.id.txt_title)).getText().toString());

        // GUIDE opens a dialog whose WebView URL carries mode=epg, the stream id and the channel
        // name, with its space encoded as %20.
        key(player, KeyEvent.KEYCODE_GUIDE);
        android.webkit.WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url.contains("mode=epg") && url.contains("&ch_id=101&ch_name=World%20News"));
    }

    @Test
    public void recordingIsSavedListedPlayedAndDeleted() throws Exception {
        VideoActivity player = channel(1, 0);
        // Key 239 starts recording: the timer shows and a RecordService start is queued, which the
        // test runs itself because Robolectric only records it. The wait ends once IPTV_Rec holds
        // one file of the expected size, and pressing 239 again hides the timer and stops the
        // service.
        key(player, 239);
        assertEquals(View.VISIBLE, player.findViewById(R.id.record_timer).getVisibility());
        Intent record = shadowOf(player).getNextStartedService();
        RecordService service = Robolectric.buildService(RecordService.class, record).create().get();
        service.onStartCommand(record, 0, 1);
        File folder = new File(Environment.getExternalStorageDirectory(), "IPTV_Rec");
        StandIn.waitFor(() -> folder.listFiles() != null && folder.listFiles().length == 1 && folder.listFiles()[0].length() == 8460);
        key(player, 239);
        assertEquals(View.GONE, player.findViewById(R.id.record_timer).getVisibility());
        assertEquals(RecordService.class.getName(), shadowOf(player).getNextStoppedService().getComponent().getClassName());

        RecordingsActivity list = Robolectric.setupActivity(RecordingsActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_recordings);
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = StandIn.item(rows, 0).findViewById(R.id.root);
        row.performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(VlcVideoActivity.class.getName(), play.getComponent().getClassName());
        VlcVideoActivity vlc = Robolectric.buildActivity(VlcVideoActivity.class, play).setup().get();
        assertEquals("file://" + folder.listFiles()[0].getPath(), vlcUrl(vlc).replace("%20", " ").replace("%3A", ":"));

        // A long press asks to delete. Confirming and running 200 ms of posted work removes both
        // the file and its row.
        row.performLongClick();
        HomeTest.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(0, folder.listFiles().length);
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void previewPlaysASecondChannelAgainAfterAPause() throws Exception {
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("CATEGORY_ID", 1).putExtra("CHANNEL_ID", 0)).setup();
        // Pause and resume come first so the preview is checked on a screen that has been paused
        // once.
        controller.pause().resume();
        VideoActivity player = controller.get();
        key(player, KeyEvent.KEYCODE_ENTER);
        // With the list open, pip and then a click on channel row 2 play stream 103 in the
        // exoPlayer preview inside player_holder1. The server must then see a request for that
        // path.
        player.findViewById(R.id.btn_pip).performClick();
        StandIn.item(player.findViewById(R.id.rv_channels), 2).findViewById(R.id.root).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SimpleExoPlayer preview = (SimpleExoPlayer) field(player, "exoPlayer");
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_holder1).getVisibility());
        assertEquals("http://media.cobragold.test/live/demo/secret/103.ts", preview.getCurrentMediaItem().playbackProperties.uri.toString());
        StandIn.waitFor(() -> StandIn.server().requests.contains("/live/demo/secret/103.ts"));
    }
}
