/*
 * Covers M3UListActivity, the launcher screen: its redirect for a remembered login, its empty-link
 * check and the two buttons that choose the login form. Each button stores ACTIVATION_MODE in SP
 * before starting the next screen, and the tests read both the stored value and the started
 * intent.
 */
package com.torrolia.cobragold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    @Test
    public void launcherIsTheEntryScreenAndARememberedLoginSkipsIt() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(M3UListActivity.class.getName(), launch.getComponent().getClassName());

        // REMEMBER_ME in RSP makes the entry screen finish at once and go straight to
        // StartActivity.
        context.getSharedPreferences("RSP", Context.MODE_PRIVATE).edit().putBoolean("REMEMBER_ME", true).commit();
        M3UListActivity activity = Robolectric.setupActivity(M3UListActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyM3uLinkShowsToast() {
        M3UListActivity activity = Robolectric.setupActivity(M3UListActivity.class);
        ((EditText) activity.findViewById(R.id.txt_m3u_list)).setText("  ");
        ((Button) activity.findViewById(R.id.btn_activate)).performClick();
        // Two spaces count as empty, so the toast shows.
        assertEquals("Enter the m3u list link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userPasswordOpensTheLoginFormAndActivationCodeOpensProfiles() {
        M3UListActivity activity = Robolectric.setupActivity(M3UListActivity.class);
        activity.findViewById(R.id.btn_user_password_login).performClick();
        // The button stores mode 0 before starting StartActivity; that stored value is what the
        // form reads.
        assertEquals(0, activity.getSharedPreferences("SP", Context.MODE_PRIVATE).getInt("ACTIVATION_MODE", -1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Built from the intent the entry screen actually started, so the extras match the app's
        // own flow.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, start.findViewById(R.id.txt_username).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.txt_activation_code).getVisibility());
        assertEquals("Login", ((Button) start.findViewById(R.id.btn_activate)).getText().toString());

        // A fresh entry screen keeps the second button's started intent apart from the first.
        activity = Robolectric.setupActivity(M3UListActivity.class);
        activity.findViewById(R.id.btn_activation_code_login).performClick();
        assertEquals(1, activity.getSharedPreferences("SP", Context.MODE_PRIVATE).getInt("ACTIVATION_MODE", -1));
        // Mode 1 stores 1 and goes to ProfileActivity rather than StartActivity.
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
