/*
 * Drives the live TV screens under Robolectric against the account and content that StandIn sets
 * up before every test. It checks list counts, the intents each tap starts, favourite toggling,
 * the playlist screens and the search screens. Most tests follow the same steps: build an
 * activity, read a RecyclerView adapter count through count, take a bound row with StandIn.item
 * and click its holder, then read the next started intent from the shadow activity. Favourites and
 * categories are kept in MyApplication.preferences, so an activity built later in the same test
 * sees changes made through an earlier one.
 */
package com.torrolia.cobragold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    @Before
    public void setUp() throws Exception {
        // The three StandIn calls run in this order before every test, and the counts asserted
        // below, such as three categories and three channels on the live screen, depend on the
        // content loaded here.
        StandIn.start();
        StandIn.storeAccount();
        StandIn.loadContent();
        // Both selections are static fields and outlive each activity, so they are put back to -1
        // here; otherwise an earlier test's choice could change which category a new screen opens
        // with.
        MyApplication.selectedCategoryId = -1;
        MyApplication.selectedChannelsCategoryId = -1;
    }

    /**
     * Reads the item count of the RecyclerView with the given id. The view must exist and already
     * have an adapter, or the call throws instead of returning a count.
     */
    private static int count(Activity activity, int id) {
        return ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount();
    }

    @Test
    public void liveListsCategoriesAndChannelsPlaysAndTogglesFavourites() {
        // setupActivity runs create, start and resume, so the lists are bound before their counts
        // are read.
        LiveActivity live = Robolectric.setupActivity(LiveActivity.class);
        assertEquals(3, count(live, R.id.rv_categories));
        assertEquals(3, count(live, R.id.rv_items));

        // The tile at index 1 sends CHANNEL_ID 1, matching its index, and CATEGORY_ID 1, while its
        // favourite state is stored under 102, so the extra and the stored favourite use different
        // numbers.
        View tile = StandIn.item(live.findViewById(R.id.rv_items), 1);
        tile.findViewById(R.id.holder).performClick();
        Intent play = shadowOf(live).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("CHANNEL_ID", -1));
        assertEquals(1, play.getIntExtra("CATEGORY_ID", -1));

        // The star is read from the same tile view, so the VISIBLE check below shows that the
        // visible row updates in place without the activity being rebuilt.
        ImageView star = tile.findViewById(R.id.img_favorite);
        assertEquals(View.GONE, star.getVisibility());
        // The favourite is asserted only after the long-click dialog's positive button has been
        // pressed.
        tile.findViewById(R.id.holder).performLongClick();
        HomeTest.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(MyApplication.preferences.isChannelFavorite(102));
        assertEquals(View.VISIBLE, star.getVisibility());

        // A fresh activity reads favourites again from preferences: tile 1 must keep its star and
        // tile 0 must stay unmarked, which shows that only the chosen channel changed.
        live = Robolectric.setupActivity(LiveActivity.class);
        assertEquals(View.VISIBLE, StandIn.item(live.findViewById(R.id.rv_items), 1).findViewById(R.id.img_favorite).getVisibility());
        assertEquals(View.GONE, StandIn.item(live.findViewById(R.id.rv_items), 0).findViewById(R.id.img_favorite).getVisibility());
        View again = StandIn.item(live.findViewById(R.id.rv_items), 1);
        // Long-pressing a channel that is already a favourite and confirming removes it, so the
        // same dialog works in both directions.
        again.findViewById(R.id.holder).performLongClick();
        HomeTest.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(MyApplication.preferences.isChannelFavorite(102));

        live.findViewById(R.id.nav_bar_item_search).performClick();
        assertEquals(NAFChannelsActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Runs at 1280 by 720 dp in landscape, where all four lists on the live screen and on the
     * player must still be laid out with a width above zero.
     */
    @Test
    @Config(qualifiers = "w1280dp-h720dp-land")
    public void liveScreenAndPlayerSideListsEachGetWidth() {
        LiveActivity live = Robolectric.setupActivity(LiveActivity.class);
        // The player opens on category 1 and channel 0. The ENTER key is dispatched and the main
        // looper idled before the widths are read, so anything the key posts has run by then.
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, new Intent()
                .putExtra("CATEGORY_ID", 1).putExtra("CHANNEL_ID", 0)).setup().get();
        player.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // getWidth stays zero until a layout pass has run, so this loop fails if any list is
        // collapsed or was never measured.
        for (View list : new View[]{live.findViewById(R.id.rv_categories), live.findViewById(R.id.rv_items),
                player.findViewById(R.id.rv_categories), player.findViewById(R.id.rv_channels)}) {
            assertTrue(list.getWidth() > 0);
        }
    }

    @Test
    public void aReboundChannelTileShowsNoLateLogoOfTheChannelBefore() throws Exception {
        LiveActivity live = Robolectric.setupActivity(LiveActivity.class);
        // The channel list is read from the activity's channels field through PlayerTest.field and
        // passed with the logo property name and the image view id. The expected false means a
        // tile that is bound again does not end up showing a logo that arrives late for the
        // channel it showed before.
        assertFalse(StandIn.lateImageShown(live.findViewById(R.id.rv_items), (java.util.List<?>) PlayerTest.field(live, "channels"), "logo", R.id.img_item));
    }

    @Test
    public void aReturnKeepsTheChosenCategoryInTheGridAndTheTap() {
        // The controller is kept so that the same instance can go through pause, stop, restart,
        // start and resume, as when the user returns to the screen.
        org.robolectric.android.controller.ActivityController<LiveActivity> controller =
                Robolectric.buildActivity(LiveActivity.class).setup();
        LiveActivity live = controller.get();
        // Tapping the second category switches the grid to it. After the return, the first tile
        // must still be Football One and its tap must send CATEGORY_ID 2, so both the grid and the
        // tap handler kept the choice.
        StandIn.item(live.findViewById(R.id.rv_categories), 1).findViewById(R.id.holder).performClick();
        controller.pause().stop().restart().start().resume();
        View tile = StandIn.item(live.findViewById(R.id.rv_items), 0);
        assertEquals("Football One", ((TextView) tile.findViewById(R.id.txt_item_name)).getText().toString());
        tile.findViewById(R.id.holder).performClick();
        assertEquals(2, shadowOf(live).getNextStartedActivity().getIntExtra("CATEGORY_ID", -1));
    }

    @Test
    public void packageChannelsAndM3uPlaylists() throws Exception {
        // PARENT_CATEGORY 2 lists that package's two channels directly from stored content, so no
        // waiting is needed.
        NChannelsActivity pack = Robolectric.buildActivity(NChannelsActivity.class,
                new Intent().putExtra("PARENT_CATEGORY", 2)).setup().get();
        assertEquals(2, count(pack, R.id.rv_channels));

        // With M3U_LIST set, the channels come from the playlist link instead and the list fills
        // later, so the count is polled with waitFor rather than read at once.
        NChannelsActivity m3u = Robolectric.buildActivity(NChannelsActivity.class, new Intent()
                .putExtra("M3U_LIST", true).putExtra("M3U_LIST_LINK", "http://media.cobragold.test/playlists/sample.m3u")).setup().get();
        StandIn.waitFor(() -> count(m3u, R.id.rv_channels) == 2);
        // The playlist entry's play intent carries the stream address in M3U_CHANNEL instead of
        // channel and category ids.
        View entry = StandIn.item(m3u.findViewById(R.id.rv_channels), 1);
        assertEquals("Football One", ((TextView) entry.findViewById(R.id.txt_item_name)).getText().toString());
        entry.findViewById(R.id.holder).performClick();
        Intent play = shadowOf(m3u).getNextStartedActivity();
        assertEquals("http://media.cobragold.test/live/201.ts", play.getStringExtra("M3U_CHANNEL"));

        // Toasts are reset so that the counts only cover the activity built next. The missing
        // playlist must produce exactly two toasts, and one of them must be the parse failure
        // text.
        ShadowToast.reset();
        Robolectric.buildActivity(NChannelsActivity.class, new Intent().putExtra("M3U_LIST", true)
                .putExtra("M3U_LIST_LINK", "http://media.cobragold.test/playlists/missing.m3u")).setup();
        StandIn.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.showedToast("Failed to parse the m3u file"));

        // An empty playlist produces a single toast reading No channels, not the parse failure
        // text.
        ShadowToast.reset();
        Robolectric.buildActivity(NChannelsActivity.class, new Intent().putExtra("M3U_LIST", true)
                .putExtra("M3U_LIST_LINK", "http://media.cobragold.test/playlists/empty.m3u")).setup();
        StandIn.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("No channels", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allAndFavouriteChannelsAreFilteredAsTheUserTypes() {
        // Channel 301 is marked as a favourite before any screen opens, so the REQUEST -2 screen
        // below lists exactly that one channel.
        MyApplication.preferences.addFavoriteChannel(301);
        NAFChannelsActivity all = Robolectric.setupActivity(NAFChannelsActivity.class);
        assertEquals(6, count(all, R.id.rv_channels));
        ((SearchView) all.findViewById(R.id.search_view)).setQuery("NEWS", false);
        // setQuery with submit set to false still narrows six channels to one, and an empty query
        // brings all six back, so filtering follows text changes and does not wait for a submit.
        assertEquals(1, count(all, R.id.rv_channels));
        ((SearchView) all.findViewById(R.id.search_view)).setQuery("", false);
        assertEquals(6, count(all, R.id.rv_channels));

        // REQUEST -2 opens the favourites view of the same activity.
        NAFChannelsActivity favourites = Robolectric.buildActivity(NAFChannelsActivity.class,
                new Intent().putExtra("REQUEST", -2)).setup().get();
        assertEquals(1, count(favourites, R.id.rv_channels));
    }

    @Test
    public void fragmentListsWithToolbarSearchAndStoredBackground() throws Exception {
        // A 4 by 4 PNG is written to memory and registered with the shadow content resolver under
        // a content URI, so the bg value stored next can be opened and decoded as a bitmap.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/9");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        MyApplication.preferences.updateMeta("bg", picked.toString());

        AFChannelsActivity screen = Robolectric.setupActivity(AFChannelsActivity.class);
        // Idling the main looper lets any posted background load finish before the drawable type
        // is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(((ImageView) screen.findViewById(R.id.activityBG)).getDrawable() instanceof BitmapDrawable);
        assertEquals(6, count(screen, R.id.rv_channels));
        // onQueryTextChange is called directly, as a SearchView would call it, and tennis narrows
        // six channels to one.
        screen.onQueryTextChange("tennis");
        assertEquals(1, count(screen, R.id.rv_channels));

        MyApplication.preferences.addFavoriteChannel(101);
        AFChannelsActivity favourites = Robolectric.buildActivity(AFChannelsActivity.class,
                new Intent().putExtra("REQUEST", -2)).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, count(favourites, R.id.rv_channels));
    }

    @Test
    public void categoryScreenOpensWithNoStoredCategory() {
        // Set to -1 again even though setUp already does this, so the screen opens with no stored
        // category and its sub-category list must be empty.
        MyApplication.selectedCategoryId = -1;
        ChannelsActivity screen = Robolectric.setupActivity(ChannelsActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) screen.findViewById(R.id.list_subCatefories)).getAdapter().getCount());
    }

    @Test
    public void categoryScreenShowsTheChosenSubCategory() {
        // Category 4 and its single channel 401 are added; after this insert, the News screen is
        // expected to list two sub-category rows while its grid still starts with three channels.
        Category world = new Category(4, "World", "", 4, 1);
        MyApplication.preferences.insertCategory(world);
        MyApplication.preferences.importChannels("[{\"id\":401,\"stream_display_name\":\"World One\",\"stream_icon\":\"\","
                + "\"stream_url\":\"http://media.cobragold.test/live/{user}/{pass}/101.ts\",\"view_order\":1,\"category_id\":4}]");
        // selectedCategoryId 1 is what makes the screen open on News.
        MyApplication.selectedCategoryId = 1;
        ChannelsActivity screen = Robolectric.setupActivity(ChannelsActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("News", ((TextView) screen.findViewById(R.id.btn_name)).getText().toString());
        ListView subs = screen.findViewById(R.id.list_subCatefories);
        assertEquals(2, subs.getAdapter().getCount());
        assertEquals(3, count(screen, R.id.rv_channels));

        // Position 1 picks the second sub-category. The grid then holds only the World channel,
        // whose tap sends CATEGORY_ID 4 and CHANNEL_ID 0, its index in the narrowed list.
        subs.performItemClick(null, 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, count(screen, R.id.rv_channels));
        StandIn.item(screen.findViewById(R.id.rv_channels), 0).findViewById(R.id.holder).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(4, play.getIntExtra("CATEGORY_ID", -1));
        assertEquals(0, play.getIntExtra("CHANNEL_ID", -1));

        // The favourites button opens AFChannelsActivity with REQUEST -2, the same value the
        // favourites views above use.
        screen.findViewById(R.id.btn_favorites).performClick();
        Intent favourites = shadowOf(screen).getNextStartedActivity();
        assertEquals(AFChannelsActivity.class.getName(), favourites.getComponent().getClassName());
        assertEquals(-2, favourites.getIntExtra("REQUEST", 0));
    }
}
