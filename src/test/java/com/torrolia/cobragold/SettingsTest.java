/*
 * Drives the main menu's settings list. Each test picks an entry by position through choose(),
 * which clicks the ListView at the root of the content, idles the looper, and returns the dialog
 * that opened. Results are read back from the shared-preferences files and from
 * MyApplication.preferences, where the dialogs write. The tests therefore depend on entry
 * positions 0 to 11 and on the exact file and key names. The panel server from StandIn answers the
 * request entry.
 */
package com.torrolia.cobragold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ActivityController<MainMenuActivity> controller;
    private MainMenuActivity menu;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        menu = controller.get();
    }

    private Dialog choose(int position) {
        // Assumes the list is the first child of android.R.id.content; performItemClick with a
        // null view passes the position as the id too.
        ListView list = (ListView) ((android.view.ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, position, position);
        // The click handler shows its dialog through the looper, so it must run before the latest
        // dialog is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private Context prefs() {
        return menu;
    }

    @Test
    public void playerDefaultScreenAndLanguageAreStored() {
        Dialog player = choose(0);
        ((RadioGroup) player.findViewById(R.id.player_radio_group)).check(R.id.rbtn_exo_player);
        // Checking the exo player radio stores 0 under DEFAULT_PLAYER in "diptv" at once, without
        // pressing OK.
        assertEquals(0, prefs().getSharedPreferences("diptv", Context.MODE_PRIVATE).getInt("DEFAULT_PLAYER", -1));

        Dialog screen = choose(1);
        assertEquals("Default Screen", ((android.widget.TextView) screen.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ((RadioGroup) screen.findViewById(R.id.rgbtn_default)).check(R.id.rbtn_series);
        // The stored value is the radio button's resource id itself, so it changes whenever the R
        // ids change.
        assertEquals(R.id.rbtn_series, prefs().getSharedPreferences("sp", Context.MODE_PRIVATE).getInt("DEFAULT_ACTIVITY", -1));

        Dialog language = choose(2);
        ((RadioGroup) language.findViewById(R.id.rgroup_language)).check(R.id.rbtn_arabic);
        HomeTest.click(language, DialogInterface.BUTTON_POSITIVE);
        // Arabic is stored as 1 under LANGUAGE in "MS", and OK also finishes the menu.
        assertEquals(1, prefs().getSharedPreferences("MS", Context.MODE_PRIVATE).getInt("LANGUAGE", -1));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void browsedBackgroundIsStoredAsMetaBg() {
        Dialog background = choose(3);
        background.findViewById(R.id.btn_browse).performClick();
        Intent pick = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // receiveResult delivers the picker result; the URI string is stored unchanged under the
        // meta key "bg".
        shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/7")));
        assertEquals("content://media/external/images/7", MyApplication.preferences.getMetaValue("bg"));
    }

    @Test
    public void lockPasswordIsChangedOnlyAfterTheOldOneMatches() {
        Dialog old = choose(4);
        ((EditText) old.findViewById(R.id.txt_password)).setText("0000");
        HomeTest.click(old, DialogInterface.BUTTON_POSITIVE);
        // A wrong old password opens no new dialog, so the latest dialog is still the first one.
        assertEquals(old, ShadowDialog.getLatestDialog());

        old = choose(4);
        ((EditText) old.findViewById(R.id.txt_password)).setText("2255");
        // With the old password matching, OK opens a second dialog for the new password.
        HomeTest.click(old, DialogInterface.BUTTON_POSITIVE);
        Dialog fresh = ShadowDialog.getLatestDialog();
        assertTrue(fresh != old && fresh.isShowing());
        ((EditText) fresh.findViewById(R.id.txt_password)).setText("1357");
        HomeTest.click(fresh, DialogInterface.BUTTON_POSITIVE);
        // The new lock password lands in "SP", a different file from "sp", since file names are
        // case-sensitive.
        assertEquals("1357", prefs().getSharedPreferences("SP", Context.MODE_PRIVATE).getString("LOCK_PASS", null));
    }

    @Test
    public void passwordDialogVerifiesInModeZero() {
        // Collects the listener results in the order the strings are typed.
        List<Boolean> results = new ArrayList<>();
        for (String typed : new String[]{"2255", "9999"}) {
            PasswordDialog dialog = new PasswordDialog();
            Bundle args = new Bundle();
            args.putInt("mode", 0);
            dialog.setArguments(args);
            dialog.setResultListener(results::add);
            dialog.show(menu.getSupportFragmentManager(), "password_fragment");
            // The fragment's dialog is created through the looper, so idle before reading it.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Dialog shown = ShadowDialog.getLatestDialog();
            ((EditText) shown.findViewById(R.id.txt_password)).setText(typed);
            HomeTest.click(shown, DialogInterface.BUTTON_POSITIVE);
        }
        // The first string matched the stored password and the second did not.
        assertEquals("[true, false]", results.toString());
    }

    @Test
    public void requestedTitleIsAnsweredWithTheServersMessage() throws Exception {
        Dialog demand = choose(5);
        ((EditText) demand.findViewById(R.id.txt_name)).setText("Ocean Deep");
        HomeTest.click(demand, DialogInterface.BUTTON_POSITIVE);
        // The reply arrives asynchronously: wait for any toast, then check the exact message,
        // which echoes the requested name.
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Thank you, \"Ocean Deep\" has been requested.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpAndTheScreensNothingElseStartsOpenFromTheMenu() {
        choose(6);
        Intent help = shadowOf(menu).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        // The help page loads UrlConfig's probeUrl into its WebView.
        assertEquals(new UrlConfig().probeUrl, shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        Class<?>[] screens = {MasterActivity.class, NewMainActivity.class, MoviesMainActivity.class, MultiPlayerActivity.class, RecordingsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Positions 7 to 11 open the screens in the order of the array.
            choose(7 + i);
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        // Starting those screens leaves the menu running.
        assertFalse(menu.isFinishing());
    }
}
