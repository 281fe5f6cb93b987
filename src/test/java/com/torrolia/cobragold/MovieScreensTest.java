/*
 * Covers the search, latest, category list, packages, lock and details screens for movies and
 * series. setUp only starts StandIn and stores the account; the packages test also calls
 * loadContent because it needs stored categories. Most screens fill from requests that finish
 * later, so tests poll with StandIn.waitFor and then read counts and texts through MoviesTest
 * helpers. The password helper drives the lock dialog that both lock tests go through.
 */
package com.torrolia.cobragold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MovieScreensTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.storeAccount();
    }

    @Test
    public void searchListsMoviesOrSeriesAsTheUserTypes() throws Exception {
        SearchMoviesActivity movies = Robolectric.setupActivity(SearchMoviesActivity.class);
        ((EditText) movies.findViewById(R.id.txt_search)).setText("desert");
        // Typing starts the lookup, and the first row's name is checked once the list settles at
        // one result.
        StandIn.waitFor(() -> MoviesTest.count(movies, R.id.rv_movies) == 1);
        assertEquals("Desert Run", MoviesTest.text(StandIn.item(movies.findViewById(R.id.rv_movies), 0), R.id.txt_channel_name));

        // SERIES_SEARCH switches the same screen from movies to series.
        SearchMoviesActivity series = Robolectric.buildActivity(SearchMoviesActivity.class,
                new Intent().putExtra("SERIES_SEARCH", true)).setup().get();
        ((EditText) series.findViewById(R.id.txt_search)).setText("harbour");
        StandIn.waitFor(() -> MoviesTest.count(series, R.id.rv_movies) == 1);
        assertEquals("Harbour Lights", MoviesTest.text(StandIn.item(series.findViewById(R.id.rv_movies), 0), R.id.txt_channel_name));
    }

    @Test
    public void latestMoviesAndLatestSeriesStayWhenTheScreenReturns() throws Exception {
        // PARENT_CATEGORY -1 lists eight latest movies under the title Latest Movies, and -2 below
        // lists four latest series.
        LatestActivity movies = Robolectric.buildActivity(LatestActivity.class, new Intent().putExtra("PARENT_CATEGORY", -1)).setup().get();
        StandIn.waitFor(() -> MoviesTest.count(movies, R.id.rv_items) == 8);
        assertEquals("Latest Movies", MoviesTest.text(movies, R.id.txt_title));

        ActivityController<LatestActivity> controller = Robolectric.buildActivity(LatestActivity.class,
                new Intent().putExtra("PARENT_CATEGORY", -2)).setup();
        LatestActivity series = controller.get();
        StandIn.waitFor(() -> MoviesTest.count(series, R.id.rv_items) == 4);
        // The number of series_latest requests made so far is saved, so the wait after the return
        // can tell that a new request was sent.
        long requests = StandIn.server().requests.stream().filter("series_latest"::equals).count();
        controller.pause().stop().restart().start().resume();
        StandIn.waitFor(() -> StandIn.server().requests.stream().filter("series_latest"::equals).count() > requests);
        // The sleep and idle let the repeated response arrive and be bound, so the final check
        // shows that the list still holds four rows after the reload and has been neither emptied
        // nor grown.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(4, MoviesTest.count(series, R.id.rv_items));
    }

    @Test
    public void categoryListShowsSubCategoriesAndMovies() throws Exception {
        MoviesListActivity screen = Robolectric.buildActivity(MoviesListActivity.class, new Intent()
                .putExtra("PARENT_CATEGORY", 10).putExtra("PARENT_NAME", "Action")).setup().get();
        // Polls until both lists are filled; tapping movie row 1 must then send MOVIE_ID 1002 with
        // the screen's own category 10.
        StandIn.waitFor(() -> MoviesTest.count(screen, R.id.rv_movies) == 2 && MoviesTest.count(screen, R.id.rv_sub_categories) == 2);
        StandIn.item(screen.findViewById(R.id.rv_movies), 1).findViewById(R.id.holder).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(1002, details.getIntExtra("MOVIE_ID", -1));
        assertEquals(10, details.getIntExtra("CATEGORY_ID", -1));
    }

    /**
     * Idles so the dialog is showing, types the given password, presses the positive button, and
     * returns whatever dialog is latest afterwards, which is the lock list when the password is
     * accepted.
     */
    private static Dialog password(String typed) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_password)).setText(typed);
        HomeTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void packagesScreenLocksPackagesBehindThePassword() throws Exception {
        StandIn.loadContent();
        MoviesMainActivity screen = Robolectric.setupActivity(MoviesMainActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, MoviesTest.count(screen, R.id.categoriesList));

        shadowOf(screen).clickMenuItem(R.id.action_lock);
        // 1111 is refused with a Wrong Password toast, while 2255 below opens the lock list.
        password("1111");
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());

        shadowOf(screen).clickMenuItem(R.id.action_lock);
        Dialog locks = password("2255");
        RecyclerView rows = locks.findViewById(R.id.rv_categories);
        // Ticking the first row's checkbox and confirming cuts the packages list from three to
        // two. The first remaining tile then opens ChannelsActivity for parent 2.
        StandIn.item(rows, 0).findViewById(R.id.cbx_locked).performClick();
        HomeTest.click(locks, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, MoviesTest.count(screen, R.id.categoriesList));

        StandIn.item(screen.findViewById(R.id.categoriesList), 0).findViewById(R.id.holder).performClick();
        Intent channels = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChannelsActivity.class.getName(), channels.getComponent().getClassName());
        assertEquals(2, channels.getIntExtra("PARENT_CATEGORY", -1));

        shadowOf(screen).clickMenuItem(R.id.action_all_channels);
        assertEquals(-1, shadowOf(screen).getNextStartedActivity().getIntExtra("REQUEST", 0));
        // Confirming the refresh finishes the screen, which is polled through isFinishing. Logout
        // must leave the stored activation_code empty.
        screen.findViewById(R.id.btn_refresh).performClick();
        HomeTest.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        StandIn.waitFor(screen::isFinishing);
        shadowOf(screen).clickMenuItem(R.id.action_logout);
        assertEquals("", MyApplication.preferences.getMetaValue("activation_code"));
    }

    @Test
    public void movieCategoriesHideTheLockedOnes() throws Exception {
        // LOCKED_MOVIES holds category ids, each followed by a comma. With 211 locked before
        // start, seven categories are shown.
        RuntimeEnvironment.getApplication().getSharedPreferences("MS", Context.MODE_PRIVATE).edit().putString("LOCKED_MOVIES", "211,").commit();
        MoviesActivity screen = Robolectric.setupActivity(MoviesActivity.class);
        StandIn.waitFor(() -> MoviesTest.count(screen, R.id.categoriesList) == 7);
        shadowOf(screen).clickMenuItem(R.id.action_lock);
        Dialog locks = password("2255");
        RecyclerView rows = locks.findViewById(R.id.rv_categories);
        // Each tap on row 1 toggles category 11 in the stored list: added on the first tap and
        // removed on the second. The third tap locks it again, so confirming hides it and leaves
        // six categories.
        StandIn.item(rows, 1).findViewById(R.id.holder).performClick();
        assertEquals("211,11,", screen.getSharedPreferences("MS", Context.MODE_PRIVATE).getString("LOCKED_MOVIES", ""));
        StandIn.item(rows, 1).findViewById(R.id.holder).performClick();
        assertEquals("211,", screen.getSharedPreferences("MS", Context.MODE_PRIVATE).getString("LOCKED_MOVIES", ""));
        StandIn.item(rows, 1).findViewById(R.id.holder).performClick();
        HomeTest.click(locks, DialogInterface.BUTTON_POSITIVE);
        StandIn.waitFor(() -> MoviesTest.count(screen, R.id.categoriesList) == 6);
        // The MS preferences are cleared and category 11 is unlocked in MyApplication.preferences
        // so that no lock outlasts this test.
        screen.getSharedPreferences("MS", Context.MODE_PRIVATE).edit().clear().commit();
        MyApplication.preferences.unlockCategory(11);
    }

    @Test
    public void aFailedDetailsRequestLeavesTheScreenUsable() throws Exception {
        // Movie id 9999 is given with an address in the extras. Once the details request has been
        // seen, one second of idling lets its result be handled; play must still start with the
        // address from the intent, and the trailer button must stay hidden.
        MovieDetailsActivity screen = Robolectric.buildActivity(MovieDetailsActivity.class, new Intent()
                .putExtra("MOVIE_ID", 9999).putExtra("MOVIE_URL", "http://media.cobragold.test/movies/1101_480.mp4")).setup().get();
        StandIn.waitFor(() -> StandIn.server().requests.contains("movies_info"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        screen.findViewById(R.id.btn_play).performClick();
        assertEquals("http://media.cobragold.test/movies/1101_480.mp4", shadowOf(screen).getNextStartedActivity().getStringExtra("MOVIE_URL"));
        assertTrue(screen.findViewById(R.id.btn_play_trailer).getVisibility() == View.GONE);
    }
}
