/*
 * Drives both profile screens, the phone and TV classes, through Robolectric against the panel
 * server from StandIn. It checks login, profile creation, password reset, edit mode and the clock.
 * Each test loops over SCREENS, so the same steps and assertions run once per class. setUp seeds
 * two users into MyApplication.preferences, and the tests rely on their list positions 0 and 1 and
 * on a trailing add row at position 2. Every login and creation here is refused by the server, so
 * each path ends in a toast and never in a started activity.
 */
package com.torrolia.cobragold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Each test runs its steps for both classes in turn, inside one setUp, so anything a pass
     * changes in stored users must be put back before the next class runs.
     */
    private static final Class<?>[] SCREENS = {ProfileActivity.class, ProfileActivityTV.class};

    @Before
    public void setUp() {
        // Cancels requests left queued by an earlier test, so a late reply cannot raise a toast
        // that this test then counts.
        StandIn.start();
        // Insertion order fixes list position and id: the second user is read back later as id 2
        // and tapped as position 1. The first user has an empty password and logs in straight from
        // a tap, without the password frame.
        insert("Dad", "", "1234567890", "man", 2);
        insert("Kid", "4321", "5555555555", "kids", 1);
    }

    /**
     * Leaves the activation credentials empty, so these users carry only a code; the type given
     * here is what the edit test reads back as userType (1 for the second user).
     */
    private static void insert(String name, String password, String code, String avatar, int type) {
        Profile profile = new Profile();
        profile.name = name;
        profile.password = password;
        profile.code = code;
        profile.activationUsername = "";
        profile.activationPassword = "";
        profile.avatarKey = avatar;
        profile.userType = type;
        MyApplication.preferences.insertUser(profile);
    }

    /**
     * setup() takes the activity through create, start and resume so its views exist; asSubclass
     * lets a Class<?> from SCREENS reach buildActivity.
     */
    private static Activity open(Class<?> screen, Intent intent) {
        return Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * StandIn.item lays the list out first, so the row has a holder even before any drawing; the
     * click goes to the R.id.holder view inside that row.
     */
    private static void tap(Activity screen, int position) {
        StandIn.item(screen.findViewById(R.id.rv_profiles), position).findViewById(R.id.holder).performClick();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void profilesLogInAgainstTheServerWhichRefuses() throws Exception {
        for (Class<?> screen : SCREENS) {
            Activity profiles = open(screen, new Intent());
            // Two seeded users plus the trailing add row give 3 items.
            assertEquals(3, ((RecyclerView) profiles.findViewById(R.id.rv_profiles)).getAdapter().getItemCount());
            assertEquals("Add Profile", MoviesTest.text(StandIn.item(profiles.findViewById(R.id.rv_profiles), 2), R.id.txt_profile_name));

            // Clears toasts from the previous class's pass, so showedToast and the count below see
            // only this pass.
            ShadowToast.reset();
            tap(profiles, 0);
            // The first user has no password, so the tap alone sends the login; the wait pumps the
            // looper until the refusal toast arrives.
            StandIn.waitFor(() -> ShadowToast.showedToast("Login failed, Status: 103"));
            // lastRequest is keyed by action name; the "active" request carried the first user's
            // own code.
            assertEquals("1234567890", StandIn.server().lastRequest.get("active").getString("code"));

            tap(profiles, 1);
            assertEquals(View.VISIBLE, profiles.findViewById(R.id.frame_profile_login).getVisibility());
            type(profiles, R.id.etxt_login_password, "0000");
            profiles.findViewById(R.id.btn_login).performClick();
            // A wrong password is rejected on the device without a request, so this check needs no
            // wait.
            assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
            type(profiles, R.id.etxt_login_password, "4321");
            profiles.findViewById(R.id.btn_login).performClick();
            // Three toasts means the refusal for position 0, the wrong-password toast, and a
            // second refusal, which shows the correct password did reach the server.
            StandIn.waitFor(() -> ShadowToast.shownToastCount() == 3);
            assertEquals("5555555555", StandIn.server().lastRequest.get("active").getString("code"));
            // Both logins were refused, so no screen was started.
            assertNull(shadowOf(profiles).getNextStartedActivity());
        }
    }

    @Test
    public void aNewProfileIsVerifiedWithTheServerAndRefused() throws Exception {
        for (Class<?> screen : SCREENS) {
            Activity profiles = open(screen, new Intent());
            // Position 2 is the add row and opens the create form.
            tap(profiles, 2);
            assertEquals(View.VISIBLE, profiles.findViewById(R.id.frame_create_profile).getVisibility());
            type(profiles, R.id.etxt_profile_name, "Mum");
            // Switches the form to username and password activation, which is why the activation
            // fields are filled next.
            profiles.findViewById(R.id.btn_user_password_login).performClick();
            type(profiles, R.id.etxt_profile_activation_username, "mum");
            type(profiles, R.id.etxt_profile_activation_password, "pw");
            ShadowToast.reset();
            profiles.findViewById(R.id.btn_create_profile).performClick();
            StandIn.waitFor(() -> "Wrong activation code".equals(ShadowToast.getTextOfLatestToast()));
            // The "login" request sent the typed activation username.
            assertEquals("mum", StandIn.server().lastRequest.get("login").getString("user"));
            // A refused creation stores nothing, so the two seeded users remain.
            assertEquals(2, MyApplication.preferences.getAllUsers().size());
        }
    }

    @Test
    public void forgottenPasswordIsResetWithTheProfilesCode() {
        for (Class<?> screen : SCREENS) {
            Activity profiles = open(screen, new Intent());
            tap(profiles, 1);
            profiles.findViewById(R.id.btn_forgot_password).performClick();
            // A code that matches no profile leaves the stored password at 4321, as the next
            // assertion checks.
            type(profiles, R.id.etxt_forgot_password_profile_code, "1111111111");
            type(profiles, R.id.etxt_forgot_password_new_password, "9999");
            profiles.findViewById(R.id.btn_forgot_password_ok).performClick();
            assertEquals("4321", MyApplication.preferences.getUserById(2).password);
            type(profiles, R.id.etxt_forgot_password_profile_code, "5555555555");
            profiles.findViewById(R.id.btn_forgot_password_ok).performClick();
            assertEquals("9999", MyApplication.preferences.getUserById(2).password);
            // Puts the seeded password back, so the second class in SCREENS starts from the same
            // state.
            MyApplication.preferences.updateUserPassword("5555555555", "4321");
        }
    }

    @Test
    public void editingShowsTheStoredValuesAndKeepsAvatarAndType() throws Exception {
        for (Class<?> screen : SCREENS) {
            // MODE 3 with USER_ID opens the screen in edit mode for user 2, the second seeded
            // user.
            Activity edit = open(screen, new Intent().putExtra("MODE", 3).putExtra("USER_ID", 2));
            assertEquals("Kid", ((EditText) edit.findViewById(R.id.etxt_profile_name)).getText().toString());
            assertEquals("5555555555", ((EditText) edit.findViewById(R.id.etxt_profile_code)).getText().toString());
            assertEquals("Edit", MoviesTest.text(edit, R.id.btn_create_profile));
            // The two classes keep the chosen avatar in fields of different names, so the field is
            // read by reflection through PlayerTest.field.
            Object avatar = PlayerTest.field(edit, screen == ProfileActivity.class ? "avatarKey" : "selectedAvatar");
            assertEquals("kids", avatar);
            assertEquals(1, PlayerTest.field(edit, "userType"));
            assertEquals("4321", ((EditText) edit.findViewById(R.id.etxt_profile_password)).getText().toString());

            type(edit, R.id.etxt_profile_name, "Kiddo");
            // Choosing avatar_1 must keep the name already typed, and it sets the avatar key to
            // "man".
            edit.findViewById(R.id.btn_edit_avatar).performClick();
            edit.findViewById(R.id.avatar_1).performClick();
            assertEquals("Kiddo", ((EditText) edit.findViewById(R.id.etxt_profile_name)).getText().toString());
            assertEquals("man", PlayerTest.field(edit, screen == ProfileActivity.class ? "avatarKey" : "selectedAvatar"));
        }
    }

    @Test
    public void theClockShowsTheTimeAndTicks() throws Exception {
        for (Class<?> screen : SCREENS) {
            Activity profiles = open(screen, new Intent().putExtra("IS_RESTARTED", true));
            String first = MoviesTest.text(profiles, R.id.txt_clock);
            assertTrue(first.matches("\\d{1,2}:\\d\\d"));
            assertTrue(MoviesTest.text(profiles, R.id.txt_am_pm).matches("(?i)[ap]m"));
            ((android.widget.TextView) profiles.findViewById(R.id.txt_clock)).setText("");
            // Clearing the clock text first means a time seen after 61 seconds of looper time was
            // written again by the ticking, not left over from the first value.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertTrue(MoviesTest.text(profiles, R.id.txt_clock).matches("\\d{1,2}:\\d\\d"));
        }
    }
}
