/*
 * Robolectric tests drive the home screen, whose one rv_content grid each section button refills
 * and whose back key steps back through those views before the activity finishes. setUp builds a
 * fresh screen after starting StandIn and storing an account. grid() counts the grid's rows, and
 * tile() returns the clickable holder of one row. The download tests place files in IPTV_Rec and
 * check which ones the grid lists, plays and deletes.
 */
package com.torrolia.cobragold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NewMainTest {
    private NewMainActivity screen;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.storeAccount();
        screen = Robolectric.setupActivity(NewMainActivity.class);
    }

    private int grid() {
        return ((RecyclerView) screen.findViewById(R.id.rv_content)).getAdapter().getItemCount();
    }

    private android.view.View tile(int position) {
        return StandIn.item(screen.findViewById(R.id.rv_content), position).findViewById(R.id.holder);
    }

    @Test
    public void sectionsFillTheGridAndOpenTheirScreens() throws Exception {
        // The start view holds 8 tiles, and tile 0 opens movie details.
        StandIn.waitFor(() -> grid() == 8);
        tile(0).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), details.getComponent().getClassName());

        // Movies shows 7 category tiles. A category tile refills the grid in place with its 2
        // movies, and back returns to the 7 categories.
        screen.findViewById(R.id.item_movies).performClick();
        StandIn.waitFor(() -> grid() == 7);
        tile(0).performClick();
        StandIn.waitFor(() -> grid() == 2);
        tile(1).performClick();
        assertEquals(1002, shadowOf(screen).getNextStartedActivity().getIntExtra("MOVIE_ID", -1));
        screen.onBackPressed();
        StandIn.waitFor(() -> grid() == 7);

        // A TV tile passes its category 20 as PARENT_CATEGORY. Back then returns to the 8-tile
        // start view, and two more backs finish the activity.
        screen.findViewById(R.id.item_tv).performClick();
        StandIn.waitFor(() -> grid() == 4);
        tile(0).performClick();
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(SeriesListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(20, list.getIntExtra("PARENT_CATEGORY", -1));
        screen.onBackPressed();
        StandIn.waitFor(() -> grid() == 8);
        screen.onBackPressed();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aGenrePickSendsNoYearWhileTheYearSpinnerShowsItsHint() throws Exception {
        screen.findViewById(R.id.item_movies).performClick();
        StandIn.waitFor(() -> grid() == 7);
        tile(0).performClick();
        android.widget.Spinner genres = (android.widget.Spinner) PlayerTest.field(screen, "genreSpinner");
        // The pick waits until the spinner has an adapter and the private skipGenreEvent flag is
        // false, so the selection below is the one that sends the checked request.
        StandIn.waitFor(() -> genres.getAdapter() != null && !(boolean) PlayerTest.field(screen, "skipGenreEvent"));
        // Position 1 sends genre Action, and because the year spinner still shows its hint, it
        // sends year all.
        genres.setSelection(1);
        StandIn.waitFor(() -> "Action".equals(StandIn.server().lastRequest.get("movies_list").optString("genre")));
        assertEquals("all", StandIn.server().lastRequest.get("movies_list").getString("year"));
    }

    @Test
    public void backFromAWrestlingCategoryReturnsToTheWrestlingList() throws Exception {
        screen.findViewById(R.id.item_wrestling).performClick();
        StandIn.waitFor(() -> grid() == 1);
        tile(0).performClick();
        // The grid holds one tile both before and after, so the category's movie load is detected
        // by movies_list being the newest request name.
        StandIn.waitFor(() -> grid() == 1 && "movies_list".equals(StandIn.server().requests.get(StandIn.server().requests.size() - 1)));
        tile(0).performClick();
        assertEquals(4001, shadowOf(screen).getNextStartedActivity().getIntExtra("MOVIE_ID", -1));
        // Back from the movie list restores currentSection 6 and the one-tile wrestling list, not
        // the start view.
        screen.onBackPressed();
        assertEquals(6, PlayerTest.field(screen, "currentSection"));
        StandIn.waitFor(() -> grid() == 1);
    }

    @Test
    public void aDownloadsFolderThatCannotBeListedShowsNothing() throws Exception {
        File notAFolder = new File(Environment.getExternalStorageDirectory(), "downloads.txt");
        new FileOutputStream(notAFolder).close();
        // RECORD_DIRECTORY in the pref preferences points Downloads at a plain file.
        // File.listFiles gives null for a non-folder, and the grid shows 0 rows.
        screen.getSharedPreferences("pref", 32768).edit().putString("RECORD_DIRECTORY", notAFolder.getPath()).commit();
        screen.findViewById(R.id.item_downloads).performClick();
        assertEquals(0, grid());
    }

    @Test
    public void aDownloadedMoviePlaysAndIsDeletedByItsOwnTile() throws Exception {
        StandIn.waitFor(() -> grid() == 8);
        File folder = new File(Environment.getExternalStorageDirectory(), "IPTV_Rec");
        folder.mkdirs();
        // Only title-id.mp4 names are listed, so notes.txt and the .temp file are skipped, leaving
        // 2 tiles.
        for (String name : new String[]{"Desert Run-1001.mp4", "Two Left Feet-1101.mp4", "notes.txt", "Night Harbour-1002.mp4.temp"}) {
            new FileOutputStream(new File(folder, name)).close();
        }
        screen.findViewById(R.id.item_downloads).performClick();
        assertEquals(2, grid());
        // displayedMovies is read by reflection so each tile is checked against its ConfigRecord:
        // the played URL must end with /title-index.mp4.
        java.util.List<?> shown = (java.util.List<?>) PlayerTest.field(screen, "displayedMovies");
        String played = null;
        for (int i = 0; i < 2; i++) {
            tile(i).performClick();
            played = shadowOf(screen).getNextStartedActivity().getStringExtra("MOVIE_URL");
            ConfigRecord movie = (ConfigRecord) shown.get(i);
            assertTrue(played.endsWith("/" + movie.title + "-" + movie.index + ".mp4"));
        }

        // After the delete is confirmed, 200 ms of clock runs so the posted removal takes place.
        // That deletes tile 1's file, the last one played, and its row.
        tile(1).performLongClick();
        HomeTest.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertFalse(new File(played).exists());
        assertEquals(1, grid());
    }

    @Test
    public void aLongPressOutsideDownloadsOffersNoDelete() throws Exception {
        StandIn.waitFor(() -> grid() == 8);
        File folder = new File(Environment.getExternalStorageDirectory(), "IPTV_Rec");
        folder.mkdirs();
        new FileOutputStream(new File(folder, "Desert Run-1001.mp4")).close();
        screen.findViewById(R.id.item_downloads).performClick();
        assertEquals(1, grid());
        screen.findViewById(R.id.item_latest).performClick();
        StandIn.waitFor(() -> grid() == 8);
        // Outside Downloads a long press is either unhandled or shows no dialog, and the
        // downloaded file remains.
        assertFalse(tile(0).performLongClick() && ShadowDialog.getLatestDialog() != null);
        assertTrue(new File(folder, "Desert Run-1001.mp4").exists());
    }
}
