/*
 * Checks MasterActivity against content loaded by StandIn: its package row, its latest movie and
 * series rows, the expiry text, hiding a package by long press, and the menu and key shortcuts. A
 * second test stores each default-screen choice in the sp shared preferences and checks the
 * redirect that MasterActivity starts when it opens, then builds the target activity from that
 * intent.
 */
package com.torrolia.cobragold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MasterTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.storeAccount();
        StandIn.loadContent();
    }

    @Test
    public void packagesAndLatestRowsOpenTheirScreensAndAPackageLocks() throws Exception {
        MasterActivity master = Robolectric.setupActivity(MasterActivity.class);
        // The service started during setup is taken from the queue and not checked further.
        shadowOf(master).getNextStartedService();
        // Both rows fill later, so the test polls until eight movies and four series are bound.
        StandIn.waitFor(() -> MoviesTest.count(master, R.id.rv_items) == 8 && MoviesTest.count(master, R.id.rv_series) == 4);
        assertEquals("Expires on: 2027-12-31", MoviesTest.text(master, R.id.txt_expire_date));
        RecyclerView packages = master.findViewById(R.id.rv_categories);
        assertEquals(5, packages.getAdapter().getItemCount());

        // Package index 1 opens NChannelsActivity with parent 2. Index 4 opens LatestActivity with
        // -2, the same parent value that makes LatestActivity list series in MovieScreensTest.
        StandIn.item(packages, 1).findViewById(R.id.holder).performClick();
        Intent channels = shadowOf(master).getNextStartedActivity();
        assertEquals(NChannelsActivity.class.getName(), channels.getComponent().getClassName());
        assertEquals(2, channels.getIntExtra("PARENT_CATEGORY", -1));
        StandIn.item(packages, 4).findViewById(R.id.holder).performClick();
        Intent latest = shadowOf(master).getNextStartedActivity();
        assertEquals(LatestActivity.class.getName(), latest.getComponent().getClassName());
        assertEquals(-2, latest.getIntExtra("PARENT_CATEGORY", 0));

        StandIn.item(master.findViewById(R.id.rv_items), 0).findViewById(R.id.holder).performClick();
        assertEquals(MovieDetailsActivity.class.getName(), shadowOf(master).getNextStartedActivity().getComponent().getClassName());

        // Long-pressing package 0 and confirming removes it from the row, from five tiles to four,
        // and stored category 1 then has level 1.
        StandIn.item(packages, 0).findViewById(R.id.holder).performLongClick();
        HomeTest.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, packages.getAdapter().getItemCount());
        assertEquals(1, MyApplication.preferences.getCategoryById(1).level);

        master.findViewById(R.id.btn_main_menu).performClick();
        assertEquals(MainMenuActivity.class.getName(), shadowOf(master).getNextStartedActivity().getComponent().getClassName());
        // The guide key on key up opens the same MainMenuActivity as the menu button.
        master.onKeyUp(KeyEvent.KEYCODE_GUIDE, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_GUIDE));
        assertEquals(MainMenuActivity.class.getName(), shadowOf(master).getNextStartedActivity().getComponent().getClassName());
        // Key code 239 is sent as a raw number, and the screen it opens must carry REQUEST -2.
        master.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 239));
        assertEquals(-2, shadowOf(master).getNextStartedActivity().getIntExtra("REQUEST", 0));
    }

    @Test
    public void theStoredDefaultScreenOpensAtStart() {
        Context context = RuntimeEnvironment.getApplication();
        // The three arrays run in parallel: each stored radio-button id must redirect with the
        // matching MODE and PARENT_CATEGORY. For example, rbtn_movies_series gives SERIES with
        // parent 91, and rbtn_theaters gives THE with parent 23.
        int[] choices = {R.id.rbtn_movies, R.id.rbtn_series, R.id.rbtn_movies_series, R.id.rbtn_theaters};
        String[] modes = {"MOVIES", "SERIES", "SERIES", "THE"};
        int[] parents = {-1, -1, 91, 23};
        for (int i = 0; i < choices.length; i++) {
            // commit writes synchronously, so the MasterActivity built next already reads the new
            // choice.
            context.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putInt("DEFAULT_ACTIVITY", choices[i]).commit();
            MasterActivity master = Robolectric.setupActivity(MasterActivity.class);
            Intent redirect = shadowOf(master).getNextStartedActivity();
            assertEquals(modes[i], redirect.getStringExtra("MODE"));
            assertEquals(parents[i], redirect.getIntExtra("PARENT_CATEGORY", -1));
            // The redirect intent is then used to build NMoviesActivity or NSeriesesActivity,
            // which checks that the target screen sets up from the extras it is given.
            if (redirect.getComponent().getClassName().endsWith("NMoviesActivity")) {
                Robolectric.buildActivity(NMoviesActivity.class, redirect).setup();
            } else {
                Robolectric.buildActivity(NSeriesesActivity.class, redirect).setup();
            }
        }
        // With rbtn_iptv stored, MasterActivity starts no other activity and stays open.
        context.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putInt("DEFAULT_ACTIVITY", R.id.rbtn_iptv).commit();
        assertNull(shadowOf(Robolectric.setupActivity(MasterActivity.class)).getNextStartedActivity());
    }
}
