/*
 * Robolectric tests drive the movie browser and the movie details screen against the server that
 * StandIn runs. They check list counts, dialog rows, the parameters of requests sent and the
 * intents each click starts. setUp starts StandIn and stores an account before any test builds a
 * screen. details() returns a screen only once its data has arrived. Request checks read the
 * parameters kept for a request name in StandIn.server().lastRequest.
 */
package com.torrolia.cobragold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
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

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MoviesTest {
    @Before
    public void setUp() throws Exception {
        // Order matters: the account is stored only after StandIn.start, and both run before each
        // test builds its first activity.
        StandIn.start();
        StandIn.storeAccount();
    }

    /**
     * Reads the row count from the adapter of the RecyclerView with this id. A view of another
     * type throws ClassCastException, and a list with no adapter yet throws NullPointerException.
     */
    static int count(Activity activity, int id) {
        return ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount();
    }

    /**
     * Looks up from a row or dialog view, such as one returned by StandIn.item. The overload below
     * does the same from a whole activity, since View and Activity share no findViewById type.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Uses a fixed title, category 10 and poster URL, then waits for non-empty genre text and at
     * least one recommended row. Tests below rely on that category 10 reaching the requests and
     * intents.
     */
    private static MovieDetailsActivity details(int movieId) throws Exception {
        MovieDetailsActivity screen = Robolectric.buildActivity(MovieDetailsActivity.class, new Intent()
                .putExtra("MOVIE_ID", movieId).putExtra("MOVIE_TITLE", "Desert Run").putExtra("CATEGORY_ID", 10)
                .putExtra("MOVIE_IMAGE_URL", "http://media.cobragold.test/posters/action.png")).setup().get();
        StandIn.waitFor(() -> text(screen, R.id.txt_genre).length() > 0 && count(screen, R.id.rv_recommended) > 0);
        return screen;
    }

    @Test
    public void moviesScreenListsCategoriesMoviesAndFilters() throws Exception {
        // MOVIES mode under parent category 3 starts with 5 category rows, with Favorites at 0 and
        // Action at 2, and with 8 items.
        NMoviesActivity screen = Robolectric.buildActivity(NMoviesActivity.class, new Intent()
                .putExtra("MODE", "MOVIES").putExtra("PARENT_CATEGORY", 3)).setup().get();
        // Both counts are awaited together so no assertion below reads a half-filled screen.
        StandIn.waitFor(() -> count(screen, R.id.rv_categories) == 5 && count(screen, R.id.rv_items) == 8);
        RecyclerView categories = screen.findViewById(R.id.rv_categories);
        assertEquals("Favorites", text(StandIn.item(categories, 0), R.id.txtTitle));
        assertEquals("Action", text(StandIn.item(categories, 2), R.id.txtTitle));

        // Clicking the Action row cuts the items to 2 and refills the private genres list, read by
        // reflection, with 3 entries.
        StandIn.item(categories, 2).findViewById(R.id.holder).performClick();
        StandIn.waitFor(() -> count(screen, R.id.rv_items) == 2
                && ((java.util.List<?>) PlayerTest.field(screen, "genres")).size() == 3);

        // The genre dialog's rv_list mirrors those 3 genres. Picking position 2 leaves one item
        // and still sends year all.
        screen.findViewById(R.id.nav_bar_item_gener).performClick();
        RecyclerView genres = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
        assertEquals(3, genres.getAdapter().getItemCount());
        assertEquals("Thriller", text(StandIn.item(genres, 2), R.id.txt_title));
        StandIn.item(genres, 2).findViewById(R.id.holder).performClick();
        StandIn.waitFor(() -> count(screen, R.id.rv_items) == 1);
        assertEquals("all", StandIn.server().lastRequest.get("movies_list").getString("year"));

        // A favourite written straight into the preferences appears once the Favorites row is
        // clicked. The count is checked with no wait, so that row fills within the click.
        ConfigRecord favourite = new ConfigRecord();
        favourite.index = 1101;
        favourite.title = "Two Left Feet";
        favourite.url = "http://media.cobragold.test/posters/comedy.png";
        MyApplication.preferences.addMovieFavorite(favourite);
        StandIn.item(categories, 0).findViewById(R.id.holder).performClick();
        assertEquals(1, count(screen, R.id.rv_items));

        screen.findViewById(R.id.nav_bar_item_search).performClick();
        assertEquals(SearchMoviesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Clicks the row at position in the newest dialog's rv_list, assuming that dialog is the one
     * the popup button just opened.
     */
    private static void pick(Activity screen, int popup, int position) {
        screen.findViewById(popup).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
        StandIn.item(list, position).findViewById(R.id.holder).performClick();
    }

    @Test
    public void filterPicksStayWithinTheShownCategoryAndItsOwnLists() throws Exception {
        NMoviesActivity screen = Robolectric.buildActivity(NMoviesActivity.class, new Intent()
                .putExtra("MODE", "MOVIES").putExtra("PARENT_CATEGORY", 3)).setup().get();
        // The years list of parent category 3 holds 8 entries. Position 7, its last, is picked
        // before switching to Action, whose years list shrinks to 3.
        StandIn.waitFor(() -> count(screen, R.id.rv_categories) == 5 && ((java.util.List<?>) PlayerTest.field(screen, "years")).size() == 8);
        pick(screen, R.id.nav_bar_item_year, 7);
        StandIn.item(screen.findViewById(R.id.rv_categories), 2).findViewById(R.id.holder).performClick();
        StandIn.waitFor(() -> ((java.util.List<?>) PlayerTest.field(screen, "years")).size() == 3);
        // The genre pick after the switch must send year all, so a year chosen for one category is
        // not carried into another whose list lacks it.
        pick(screen, R.id.nav_bar_item_gener, 2);
        StandIn.waitFor(() -> "Thriller".equals(StandIn.server().lastRequest.get("movies_list").optString("genre")));
        assertEquals("all", StandIn.server().lastRequest.get("movies_list").getString("year"));

        // Parent category 22 shows one item. Its genre pick goes out with catid 40, not 22, so a
        // pick stays within the category the screen shows.
        NMoviesActivity wrestling = Robolectric.buildActivity(NMoviesActivity.class, new Intent()
                .putExtra("MODE", "MOVIES").putExtra("PARENT_CATEGORY", 22)).setup().get();
        StandIn.waitFor(() -> count(wrestling, R.id.rv_items) == 1 && ((java.util.List<?>) PlayerTest.field(wrestling, "genres")).size() > 1);
        pick(wrestling, R.id.nav_bar_item_gener, 1);
        StandIn.waitFor(() -> !"all".equals(StandIn.server().lastRequest.get("movies_list").optString("genre")));
        assertEquals(40, StandIn.server().lastRequest.get("movies_list").getInt("catid"));
    }

    @Test
    public void detailsShowTheMovieWithTheBestQualityAndPlayIt() throws Exception {
        // Movie 1001 opens with 720p checked, a visible trailer button, one cast row and one
        // recommendation fetched with catid 10 from the CATEGORY_ID extra.
        MovieDetailsActivity screen = details(1001);
        assertEquals("Action", text(screen, R.id.txt_genre));
        assertEquals("Length: 1h 42m", text(screen, R.id.txt_duration));
        assertTrue(((RadioButton) screen.findViewById(R.id.btn_720p)).isChecked());
        assertFalse(((RadioButton) screen.findViewById(R.id.btn_480p)).isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_play_trailer).getVisibility());
        assertEquals(1, count(screen, R.id.rv_cast));
        assertEquals(1, count(screen, R.id.rv_recommended));
        assertEquals(10, StandIn.server().lastRequest.get("movies_list").getInt("catid"));

        // Play passes the checked quality's URL and the subtitle URL as extras. Switching to 480p
        // changes only MOVIE_URL.
        screen.findViewById(R.id.btn_play).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(VlcVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://media.cobragold.test/movies/1001_720.mp4", play.getStringExtra("MOVIE_URL"));
        assertEquals("http://media.cobragold.test/movies/1001.srt", play.getStringExtra("SUBTITLE_URL"));

        screen.findViewById(R.id.btn_480p).performClick();
        screen.findViewById(R.id.btn_play).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("MOVIE_URL").endsWith("1001_480.mp4"));

        screen.findViewById(R.id.btn_play_trailer).performClick();
        assertEquals("vnd.youtube:dQw4w9WgXcQ", shadowOf(screen).getNextStartedActivity().getDataString());

        // The button toggles: the first click stores 1001 and the second removes it.
        screen.findViewById(R.id.btn_add_to_favorites).performClick();
        assertTrue(MyApplication.preferences.isMovieFavorite(1001));
        screen.findViewById(R.id.btn_add_to_favorites).performClick();
        assertFalse(MyApplication.preferences.isMovieFavorite(1001));

        // A recommended row opens movie 1002 and passes on the same CATEGORY_ID 10.
        StandIn.item(screen.findViewById(R.id.rv_recommended), 0).findViewById(R.id.holder).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(1002, next.getIntExtra("MOVIE_ID", -1));
        assertEquals(10, next.getIntExtra("CATEGORY_ID", -1));
    }

    @Test
    public void likesAndDislikesCountOnce() throws Exception {
        MovieDetailsActivity screen = details(1002);
        LinearLayout like = screen.findViewById(R.id.btn_like);
        // The starting count comes from the screen, so the check holds for whatever the server
        // reports. With 7 likes the label goes to 8, and a second click only shows a toast,
        // leaving 8.
        int likes = Integer.parseInt(((TextView) like.getChildAt(1)).getText().toString());
        like.performClick();
        StandIn.waitFor(() -> ((TextView) like.getChildAt(1)).getText().toString().equals("" + (likes + 1)));
        like.performClick();
        assertEquals("You already liked this movie", ShadowToast.getTextOfLatestToast());
        assertEquals("" + (likes + 1), ((TextView) like.getChildAt(1)).getText().toString());
    }

    @Test
    public void commentAsksForANameFirstAndIsListed() throws Exception {
        MovieDetailsActivity screen = details(1101);
        assertEquals(0, count(screen, R.id.rv_comments));
        // Rate shows two dialogs at once, a name prompt and the rating form. The looper is idled
        // so both are shown, then they are told apart by whether they hold txt_name.
        screen.findViewById(R.id.btn_rate).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog rating = null;
        Dialog name = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.findViewById(R.id.txt_name) != null) {
                name = shown;
            } else {
                rating = shown;
            }
        }
        ((EditText) name.findViewById(R.id.txt_name)).setText("Sara Lee");
        // Confirming the name stores it under USERNAME in the sp preferences before the rating
        // form is filled.
        HomeTest.click(name, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Sara Lee", screen.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("USERNAME", null));

        // The rating form sits in the dialog's custom frame and is reached by position. Its first
        // child holds the RatingBar at index 0 and the comment EditText at index 1.
        View form = ((android.view.ViewGroup) rating.findViewById(android.R.id.custom)).getChildAt(0);
        ((RatingBar) ((android.view.ViewGroup) form).getChildAt(0)).setRating(4);
        ((EditText) ((android.view.ViewGroup) form).getChildAt(1)).setText("  Funny  ");
        HomeTest.click(rating, DialogInterface.BUTTON_POSITIVE);
        StandIn.waitFor(() -> "Your comment has been added.".equals(ShadowToast.getTextOfLatestToast()));
        // The comment goes out trimmed, with 4 rating points and the name percent-encoded, its
        // space sent as %20.
        assertEquals("Funny", StandIn.server().lastRequest.get("comment_add").getString("comment"));
        assertEquals(4, StandIn.server().lastRequest.get("comment_add").getInt("ratingPoints"));
        assertEquals("Sara%20Lee", StandIn.server().lastRequest.get("comment_add").getString("name"));

        // A fresh details screen for the same movie lists the comment, so it outlives the screen
        // that posted it.
        MovieDetailsActivity again = details(1101);
        StandIn.waitFor(() -> count(again, R.id.rv_comments) == 1);
    }

    @Test
    public void downloadWaitsForStorageAccessThenIsListedUnderDownloadsBesideARecording() throws Exception {
        // With storage denied, Download only asks for WRITE_EXTERNAL_STORAGE under request code
        // 1000.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MovieDetailsActivity screen = details(1001);
        screen.findViewById(R.id.btn_download).performClick();
        assertEquals(1000, shadowOf(screen).getLastRequestedPermission().requestCode);

        // Robolectric does not answer permission requests, so the test grants the permission and
        // calls onRequestPermissionsResult itself with the same code 1000.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The download is saved as title-id.mp4 in IPTV_Rec on external storage, and it is done
        // once the file reaches the size the test expects.
        File file = new File(Environment.getExternalStorageDirectory(), "IPTV_Rec/Desert Run-1001.mp4");
        StandIn.waitFor(() -> file.length() == 3855);
        LinearLayout button = screen.findViewById(R.id.btn_download);
        // Progress reads Downloading 100% in the button's second child and 100 in the first active
        // notification.
        StandIn.waitFor(() -> ((TextView) button.getChildAt(1)).getText().toString().equals("Downloading 100%"));
        android.app.NotificationManager notifications = (android.app.NotificationManager)
                screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(100, shadowOf(notifications.getActiveNotifications()[0].getNotification()).getProgress());

        // A file without a title-id name is added beside the download. The Downloads section still
        // lists only one row, the downloaded movie.
        new File(file.getParentFile(), "World News_15-12-2026 17:19.mp4").createNewFile();
        NewMainActivity home = Robolectric.setupActivity(NewMainActivity.class);
        StandIn.waitFor(() -> count(home, R.id.rv_content) == 8);
        home.findViewById(R.id.item_downloads).performClick();
        assertEquals(1, count(home, R.id.rv_content));
        assertEquals("Desert Run", text(StandIn.item(home.findViewById(R.id.rv_content), 0), R.id.txtTitle));
    }
}
