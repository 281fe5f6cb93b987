package com.torrolia.cobragold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torrolia.stub.PanelServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    private PanelServer server;

    @Before
    public void setUp() throws Exception {
        // Kept so tests can read the requests the server saw.
        server = StandIn.start();
    }

    /** Opens StartActivity as M3UListActivity does, with the form that ACTIVATION_MODE picks. */
    private StartActivity start(int activationMode) {
        // The entry screen's button is clicked and ACTIVATION_MODE written again, then the intent
        // it started is dropped; StartActivity is built with an empty intent, so its form depends
        // on the stored mode alone, which also covers mode 1, where the button starts
        // ProfileActivity.
        M3UListActivity entry = Robolectric.setupActivity(M3UListActivity.class);
        entry.findViewById(activationMode == 0 ? R.id.btn_user_password_login : R.id.btn_activation_code_login).performClick();
        entry.getSharedPreferences("SP", Context.MODE_PRIVATE).edit().putInt("ACTIVATION_MODE", activationMode).commit();
        shadowOf(entry).getNextStartedActivity();
        return Robolectric.buildActivity(StartActivity.class, new Intent()).setup().get();
    }

    private static String latestAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null both before any alert and after one is dismissed, which lets waitFor poll for a
        // fresh message.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void activationCodeIsRefusedByTheServer() throws Exception {
        StartActivity activity = start(1);
        ((EditText) activity.findViewById(R.id.txt_activation_code)).setText("1234567890");
        // A ten-digit code gets past the local check, so the refusal must come from the server, as
        // the recorded active request confirms.
        activity.findViewById(R.id.btn_activate).performClick();
        StandIn.waitFor(() -> latestAlertMessage() != null);
        assertEquals("Activation refused: invalid code.", latestAlertMessage());
        assertTrue(server.requests.contains("active"));
        // After the refusal the button is usable again and no screen was started.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_activate).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyCodeIsInvalid() {
        StartActivity activity = start(1);
        // No server call is involved: the dialog is read right after the click, without waiting.
        activity.findViewById(R.id.btn_activate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please enter a valid activation code.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void loginIsRefusedAndTheSwitchTogglesTheForms() throws Exception {
        StartActivity activity = start(0);
        View switcher = activity.findViewById(R.id.btn_switch_login_form);
        // In mode 0 the username form shows first; one click shows the code field and a second
        // switches back.
        switcher.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_activation_code).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_username).getVisibility());
        switcher.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.txt_activation_code).getVisibility());

        ((EditText) activity.findViewById(R.id.txt_username)).setText("demo");
        ((EditText) activity.findViewById(R.id.txt_password)).setText("wrong");
        activity.findViewById(R.id.btn_activate).performClick();
        StandIn.waitFor(() -> latestAlertMessage() != null);
        assertEquals("Login refused: unknown user or password.", latestAlertMessage());
        assertTrue(server.requests.contains("login"));
    }

    @Test
    public void restoreKeyShowsTheRefusalAndTheButtonsComeBack() throws Exception {
        StartActivity activity = start(1);
        Button restore = activity.findViewById(R.id.btn_restore_key);
        restore.performClick();
        // Hidden while the request is in flight; its return marks the reply as handled.
        assertEquals(View.GONE, restore.getVisibility());
        StandIn.waitFor(() -> restore.getVisibility() == View.VISIBLE);
        assertEquals("No activation key is registered for this device.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_activate).getVisibility());
    }

    @Test
    public void unreachableServerShowsTheConnectionErrorAndBringsBothButtonsBack() throws Exception {
        StartActivity activity = start(1);
        String port = System.getProperty("http.proxyPort");
        // Pointing the proxy at another port makes the request fail to connect; finally puts the
        // old value back.
        System.setProperty("http.proxyPort", "9");
        try {
            Button restore = activity.findViewById(R.id.btn_restore_key);
            restore.performClick();
            StandIn.waitFor(() -> latestAlertMessage() != null);
            assertEquals(activity.getString(R.string.txt_server_not_available), latestAlertMessage());
            assertEquals(View.VISIBLE, restore.getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_activate).getVisibility());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void contactUsOpensTheContactPage() {
        StartActivity activity = start(1);
        activity.findViewById(R.id.contact_us).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // startsWith("http") accepts both http and https.
        assertTrue(intent.getData().getScheme().startsWith("http"));
        assertTrue(intent.getDataString().endsWith("/pages.php?page=contact"));
    }
}
