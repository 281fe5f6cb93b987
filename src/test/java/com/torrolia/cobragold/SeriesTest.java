/*
 * Exercises the series browse, detail, list and episode screens against the catalogue served by
 * StandIn's panel server, after storing an activated account. The helpers open screens with the
 * extras those screens read and wait on the main looper for the asynchronous replies. Some tests
 * append entries to the server's catalogue JSON through reflection and remove them in finally. The
 * server and its catalogue are shared by the whole run, and other tests count on the original
 * data. The assertions check list counts, the episode and quality chosen, and the intent extras
 * handed to the player.
 */
package com.torrolia.cobragold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SeriesTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // Puts the activation fields in place before any screen opens, so every screen below has
        // an account to request with.
        StandIn.storeAccount();
    }

    /**
     * The MODE string picks what the screen lists: "SERIES" shows categories and latest items, and
     * the other modes list a single fixed category.
     */
    private static NSeriesesActivity browse(String mode) {
        return Robolectric.buildActivity(NSeriesesActivity.class, new Intent().putExtra("MODE", mode)).setup().get();
    }

    /**
     * Details arrive asynchronously, so this waits until both the seasons list and the first
     * episode title are filled. The title and image extras are what the favourite test later finds
     * stored.
     */
    private static SeriesActivity series(int id) throws Exception {
        SeriesActivity screen = Robolectric.buildActivity(SeriesActivity.class, new Intent().putExtra("SERIES_ID", id)
                .putExtra("SERIES_TITLE", "Harbour Lights").putExtra("SERIES_IMAGE_URL", "http://media.cobragold.test/posters/drama.png")).setup().get();
        StandIn.waitFor(() -> MoviesTest.count(screen, R.id.rv_sessions) > 0
                && MoviesTest.text(screen, R.id.txt_episode_title).length() > 0);
        return screen;
    }

    @Test
    public void browsingListsCategoriesLatestAndEachMode() throws Exception {
        NSeriesesActivity all = browse("SERIES");
        // The catalogue gives 6 categories and 4 latest series; both lists must be filled before a
        // row can be tapped.
        StandIn.waitFor(() -> MoviesTest.count(all, R.id.rv_categories) == 6 && MoviesTest.count(all, R.id.rv_items) == 4);
        // The category at position 2 holds one series, id 501, which the next tap opens.
        StandIn.item(all.findViewById(R.id.rv_categories), 2).findViewById(R.id.holder).performClick();
        StandIn.waitFor(() -> MoviesTest.count(all, R.id.rv_items) == 1);
        StandIn.item(all.findViewById(R.id.rv_items), 0).findViewById(R.id.holder).performClick();
        Intent open = shadowOf(all).getNextStartedActivity();
        assertEquals(SeriesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(501, open.getIntExtra("SERIES_ID", -1));
        all.findViewById(R.id.nav_bar_item_search).performClick();
        assertTrue(shadowOf(all).getNextStartedActivity().getBooleanExtra("SERIES_SEARCH", false));

        NSeriesesActivity netflix = browse("NETFLIX_SERIES");
        StandIn.waitFor(() -> MoviesTest.count(netflix, R.id.rv_items) == 1);
        // Each mode sends a fixed catid in its "series_list" request: 24 for this mode and 17 for
        // the next.
        assertEquals(24, StandIn.server().lastRequest.get("series_list").getInt("catid"));
        NSeriesesActivity shahid = browse("SHAHID");
        StandIn.waitFor(() -> MoviesTest.count(shahid, R.id.rv_items) == 1);
        assertEquals(17, StandIn.server().lastRequest.get("series_list").getInt("catid"));
    }

    @Test
    public void detailsSeasonsEpisodesQualitiesAndPlay() throws Exception {
        // Appends an empty third season to the first series; the finally block removes it again,
        // since the catalogue object lives for the whole run.
        org.json.JSONArray seasons = ((org.json.JSONObject) PlayerTest.field(StandIn.server(), "catalogue")).getJSONArray("series")
                .getJSONObject(0).getJSONArray("seasons").put(new org.json.JSONObject().put("id", 5013).put("title", "Season 3")
                        .put("episodes", new org.json.JSONArray()));
        try {
            SeriesActivity screen = series(501);
            // Three seasons counting the appended one; the first season is selected, with 2
            // episodes, and its first episode shows.
            assertEquals(3, MoviesTest.count(screen, R.id.rv_sessions));
            assertEquals(2, MoviesTest.count(screen, R.id.rv_episodes));
            assertEquals("Arrival", MoviesTest.text(screen, R.id.txt_episode_title));
            assertTrue(((RadioButton) screen.findViewById(R.id.btn_720p)).isChecked());
            assertEquals(1, MoviesTest.count(screen, R.id.rv_cast));

            screen.findViewById(R.id.btn_play).performClick();
            Intent play = shadowOf(screen).getNextStartedActivity();
            assertEquals(VlcVideoActivity.class.getName(), play.getComponent().getClassName());
            // The URL is built from the episode id and the chosen quality: episode 50111 at 720
            // gives 50111_720.mp4. The subtitle uses the id alone.
            assertEquals("http://media.cobragold.test/series/50111_720.mp4", play.getStringExtra("MOVIE_URL"));
            assertEquals("http://media.cobragold.test/series/50111.srt", play.getStringExtra("SUBTITLE_URL"));
            assertEquals(50111, play.getIntExtra("MOVIE_ID", -1));

            // Selecting the second season loads its single episode; for that episode the chosen
            // quality is 1080, so its URL ends in 50121_1080.mp4.
            StandIn.item(screen.findViewById(R.id.rv_sessions), 1).findViewById(R.id.root).performClick();
            StandIn.waitFor(() -> MoviesTest.text(screen, R.id.txt_episode_title).equals("Return"));
            assertEquals(1, MoviesTest.count(screen, R.id.rv_episodes));
            screen.findViewById(R.id.btn_play).performClick();
            play = shadowOf(screen).getNextStartedActivity();
            assertEquals(50121, play.getIntExtra("MOVIE_ID", -1));
            assertEquals("http://media.cobragold.test/series/50121_1080.mp4", play.getStringExtra("MOVIE_URL"));

            StandIn.item(screen.findViewById(R.id.rv_sessions), 2).findViewById(R.id.root).performClick();
            // An empty season raises the toast at once, with no server wait, and empties the
            // episode list.
            assertTrue(ShadowToast.showedToast("NO Episodes yet."));
            assertEquals(0, MoviesTest.count(screen, R.id.rv_episodes));
            screen.findViewById(R.id.btn_play).performClick();
            // With no episode selected, play starts nothing.
            assertEquals(null, shadowOf(screen).getNextStartedActivity());
        } finally {
            // Index 2 is the season appended above.
            seasons.remove(2);
        }
    }

    @Test
    public void aSeriesWithNoEpisodesAndAPaddedPlotOpensAndPlaysNothing() throws Exception {
        org.json.JSONArray all = ((org.json.JSONObject) PlayerTest.field(StandIn.server(), "catalogue")).getJSONArray("series");
        // Copies the third series through its JSON text to get a separate object, then overrides
        // id, a plot padded with spaces, and one empty season.
        all.put(new org.json.JSONObject(all.getJSONObject(2).toString()).put("id", 702).put("plot", "  Cold Signal, second in line.  ")
                .put("seasons", new org.json.JSONArray().put(new org.json.JSONObject().put("id", 1).put("title", "Season 1")
                        .put("episodes", new org.json.JSONArray()))));
        try {
            SeriesActivity screen = Robolectric.buildActivity(SeriesActivity.class, new Intent().putExtra("SERIES_ID", 702)
                    .putExtra("SERIES_IMAGE_URL", "http://media.cobragold.test/posters/drama.png")).setup().get();
            // The only season is empty, so the toast appears as soon as the details load.
            StandIn.waitFor(() -> ShadowToast.showedToast("NO Episodes yet."));
            // The plot is shown as sent, spaces included.
            assertEquals("  Cold Signal, second in line.  ", MoviesTest.text(screen, R.id.txt_desc));
            screen.findViewById(R.id.btn_play).performClick();
            assertEquals(null, shadowOf(screen).getNextStartedActivity());
        } finally {
            // The copy was appended last, so removing the last element restores the catalogue.
            all.remove(all.length() - 1);
        }
    }

    @Test
    public void favouriteSeriesRoundTripsThroughTheDatabase() throws Exception {
        SeriesActivity screen = series(601);
        screen.findViewById(R.id.btn_add_to_favorites).performClick();
        assertTrue(MyApplication.preferences.isSeriesFavorite(601));
        // The stored title and image come from the intent extras passed in series(), not from the
        // server reply.
        MovieDetails stored = MyApplication.preferences.getSeriesFavorites().get(0);
        assertEquals("Harbour Lights", stored.getTitle());
        assertEquals("http://media.cobragold.test/posters/drama.png", stored.getImageUrl());

        NSeriesesActivity browse = browse("SERIES");
        StandIn.waitFor(() -> MoviesTest.count(browse, R.id.rv_categories) == 6 && MoviesTest.count(browse, R.id.rv_items) == 4);
        // With one favourite stored, the first category of the browse screen lists exactly one
        // item.
        StandIn.item(browse.findViewById(R.id.rv_categories), 0).findViewById(R.id.holder).performClick();
        StandIn.waitFor(() -> MoviesTest.count(browse, R.id.rv_items) == 1);

        // A second press on the same button removes the favourite.
        screen.findViewById(R.id.btn_add_to_favorites).performClick();
        assertFalse(MyApplication.preferences.isSeriesFavorite(601));
    }

    @Test
    public void votesCountOnceAndACommentIsNoDislike() throws Exception {
        SeriesActivity screen = series(501);
        LinearLayout dislike = screen.findViewById(R.id.btn_dislike);
        // The dislike count is read as text before rating, to compare after the comment.
        String dislikes = ((TextView) dislike.getChildAt(1)).getText().toString();
        screen.getSharedPreferences("sp", 0).edit().putString("USERNAME", "Omar").commit();
        screen.findViewById(R.id.btn_rate).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        // Reaches the comment field by child position: the first child of the dialog's custom
        // frame, then its second child. A change to the order of that layout breaks this line.
        View form = ((android.view.ViewGroup) rating.findViewById(android.R.id.custom)).getChildAt(0);
        ((EditText) ((android.view.ViewGroup) form).getChildAt(1)).setText("Great");
        HomeTest.click(rating, DialogInterface.BUTTON_POSITIVE);
        StandIn.waitFor(() -> "Your comment has been added.".equals(ShadowToast.getTextOfLatestToast()));
        // Posting a comment leaves the dislike count unchanged and the button enabled.
        assertEquals(dislikes, ((TextView) dislike.getChildAt(1)).getText().toString());
        assertTrue(dislike.isEnabled());

        LinearLayout like = screen.findViewById(R.id.btn_like);
        int likes = Integer.parseInt(((TextView) like.getChildAt(1)).getText().toString());
        like.performClick();
        // The first like raises the count by one once the reply arrives.
        StandIn.waitFor(() -> ((TextView) like.getChildAt(1)).getText().toString().equals("" + (likes + 1)));
        like.performClick();
        // The second click gets a second of looper time, and the count stays at likes + 1, so a
        // vote counts only once.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("" + (likes + 1), ((TextView) like.getChildAt(1)).getText().toString());
    }

    @Test
    public void seriesListAndFlatEpisodeList() throws Exception {
        SeriesListActivity list = Robolectric.buildActivity(SeriesListActivity.class,
                new Intent().putExtra("PARENT_CATEGORY", 20)).setup().get();
        // Parent category 20 lists one series, and tapping it forwards the parent id as
        // SERIES_PARENT_ID.
        StandIn.waitFor(() -> MoviesTest.count(list, R.id.rv_movies) == 1);
        StandIn.item(list.findViewById(R.id.rv_movies), 0).findViewById(R.id.holder).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(501, open.getIntExtra("SERIES_ID", -1));
        assertEquals(20, open.getIntExtra("SERIES_PARENT_ID", -1));

        SeriesEpisodesActivity episodes = Robolectric.buildActivity(SeriesEpisodesActivity.class, new Intent()
                .putExtra("SERIES_ID", 501).putExtra("SERIES_NAME", "Harbour Lights")).setup().get();
        // The flat list holds all episodes of series 501 across both seasons: 2 plus 1 gives 3.
        StandIn.waitFor(() -> MoviesTest.count(episodes, R.id.rv_list) == 3);
        // Position 2 is the only episode of the second season, so it plays 50121 at 1080.
        StandIn.item(episodes.findViewById(R.id.rv_list), 2).findViewById(R.id.root).performClick();
        Intent play = shadowOf(episodes).getNextStartedActivity();
        assertEquals(50121, play.getIntExtra("MOVIE_ID", -1));
        assertEquals("http://media.cobragold.test/series/50121_1080.mp4", play.getStringExtra("MOVIE_URL"));
    }
}
