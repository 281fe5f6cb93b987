package com.torrolia.cobragold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Reassigned by open() and by direct setup calls; rowSize and clickFirstTile always act on the
     * latest screen.
     */
    private NMasterActivity home;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.storeAccount();
    }

    private NMasterActivity open() throws Exception {
        home = Robolectric.setupActivity(NMasterActivity.class);
        StandIn.waitFor(() -> "Content has been updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        return home;
    }

    private int rowSize(int id) {
        RecyclerView row = home.findViewById(id);
        return row.getAdapter().getItemCount();
    }

    /** Lays a row out and clicks its first tile. */
    private Intent clickFirstTile(int id) {
        RecyclerView row = home.findViewById(id);
        // A RecyclerView builds no view holders until it is measured and laid out, and without
        // them findViewHolderForAdapterPosition(0) returns null; the 2000 by 400 box gives room
        // for the first tile.
        row.measure(0, 0);
        row.layout(0, 0, 2000, 400);
        row.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.holder).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    static void click(Dialog dialog, int which) {
        // Dialogs may be either the platform or the AndroidX AlertDialog, which share no button
        // API, so both are handled.
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        // Runs posted work such as dismissals and started activities before the caller checks
        // them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void homeShowsExpiryAndRowsThatOpenTheirScreens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MovieDetails favorite = new MovieDetails();
        favorite.setId(501);
        favorite.setTitle("Harbour Lights");
        favorite.setImageUrl("http://media.cobragold.test/posters/drama.png");
        // Stored before the first open so the series favourite is in the database when rows are
        // built.
        MyApplication.preferences.addSeriesFavorite(favorite);
        open();
        // The favourite channel is added after the first load, so a second screen is built to read
        // it, and the wait below holds until all three rows are filled.
        MyApplication.preferences.addFavoriteChannel(201);
        home = Robolectric.setupActivity(NMasterActivity.class);
        StandIn.waitFor(() -> rowSize(R.id.rv_latest_movies) > 0 && rowSize(R.id.rv_latest_series) > 0 && rowSize(R.id.rv_recent_items) > 0);

        assertEquals("2027-12-31", ((TextView) home.findViewById(R.id.txt_expire_date)).getText().toString());
        assertEquals(8, rowSize(R.id.rv_latest_movies));
        assertEquals(4, rowSize(R.id.rv_latest_series));
        assertEquals(2, rowSize(R.id.rv_recent_items));
        assertEquals(1, rowSize(R.id.rv_most_watched_movies));
        assertEquals(1, rowSize(R.id.rv_most_watched_series));

        Intent movie = clickFirstTile(R.id.rv_latest_movies);
        assertEquals(MovieDetailsActivity.class.getName(), movie.getComponent().getClassName());
        // The tile passes the movie id and its category as extras.
        assertEquals(3001, movie.getIntExtra("MOVIE_ID", -1));
        assertEquals(30, movie.getIntExtra("CATEGORY_ID", -1));

        Intent episode = clickFirstTile(R.id.rv_latest_series);
        assertEquals(VlcVideoActivity.class.getName(), episode.getComponent().getClassName());
        // An episode tile starts the player directly; only the ending of its URL is checked.
        assertTrue(episode.getStringExtra("MOVIE_URL").endsWith("_720.mp4"));

        Intent trend = clickFirstTile(R.id.rv_recent_items);
        assertEquals(MovieDetailsActivity.class.getName(), trend.getComponent().getClassName());
        assertEquals(1001, trend.getIntExtra("MOVIE_ID", -1));

        // This row holds the series favourite added above, so its tile opens SeriesActivity with
        // id 501.
        Intent series = clickFirstTile(R.id.rv_most_watched_movies);
        assertEquals(SeriesActivity.class.getName(), series.getComponent().getClassName());
        assertEquals(501, series.getIntExtra("SERIES_ID", -1));

        context.getSharedPreferences("diptv", Context.MODE_PRIVATE).edit().putInt("DEFAULT_PLAYER", 0).commit();
        // DEFAULT_PLAYER 0 in diptv selects ExoVideoActivity; the tile carries the favourite
        // channel 201 and its category 2.
        Intent channel = clickFirstTile(R.id.rv_most_watched_series);
        assertEquals(ExoVideoActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals(201, channel.getIntExtra("CHANNEL_ID", -1));
        assertEquals(2, channel.getIntExtra("CATEGORY_ID", -1));
    }

    @Test
    public void mainMenuItemsOpenTheirScreensAndMoreTogglesTheExtraRow() throws Exception {
        open();
        home.findViewById(R.id.main_menu_item_movies).performClick();
        Intent movies = shadowOf(home).getNextStartedActivity();
        assertEquals(NMoviesActivity.class.getName(), movies.getComponent().getClassName());
        assertEquals("MOVIES", movies.getStringExtra("MODE"));
        // The movies entry passes MODE MOVIES and parent category 3.
        assertEquals(3, movies.getIntExtra("PARENT_CATEGORY", -1));

        home.findViewById(R.id.main_menu_item_shahid).performClick();
        Intent shahid = shadowOf(home).getNextStartedActivity();
        assertEquals(NSeriesesActivity.class.getName(), shahid.getComponent().getClassName());
        assertEquals("SHAHID", shahid.getStringExtra("MODE"));

        home.findViewById(R.id.main_menu_item_live).performClick();
        assertEquals(LiveActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        View more = home.findViewById(R.id.main_menu_more);
        // The more item toggles the extra row and swaps its label to Less and back.
        home.findViewById(R.id.main_menu_item_more).performClick();
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals("Less", ((TextView) home.findViewById(R.id.main_menu_item_more_text)).getText().toString());
        home.findViewById(R.id.main_menu_item_more).performClick();
        assertEquals(View.GONE, more.getVisibility());

        home.findViewById(R.id.main_menu_item_moviz_land).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Confirming the prompt starts an ACTION_VIEW intent rather than an app screen.
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void navBarRefreshesResetsExitsAndOpensSearchAndSettings() throws Exception {
        open();
        home.findViewById(R.id.nav_bar_item_search).performClick();
        assertEquals(NAFChannelsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.nav_bar_item_settings).performClick();
        assertEquals(MainMenuActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Clearing toasts first keeps the one from the earlier open from satisfying the wait.
        ShadowToast.reset();
        home.findViewById(R.id.nav_bar_item_refresh).performClick();
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        StandIn.waitFor(() -> "Content has been updated successfully".equals(ShadowToast.getTextOfLatestToast()));

        home.findViewById(R.id.nav_bar_item_exit).performClick();
        // Negative keeps the screen open; positive, two steps below, finishes it.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(!home.isFinishing());
        home.findViewById(R.id.nav_bar_item_exit).performClick();
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());

        ShadowToast.reset();
        // The previous screen is finishing, so a new one is opened before reset is tested.
        open();
        home.findViewById(R.id.nav_bar_item_reset).performClick();
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Reset empties the categories, blanks the ActivationInfo key and sends the user to
        // ProfileActivity.
        assertEquals(0, MyApplication.preferences.getAllCategories().size());
        assertEquals("", home.getSharedPreferences("ActivationInfo", Context.MODE_PRIVATE).getString("key", null));
        assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
