/*
 * Runs the profile screen: a profile list, a create/edit form, a login form for one profile, an
 * avatar picker, a password reset form and a progress view. These are frames in one layout, and
 * each show method makes exactly one of them visible. onStart reads the MODE extra and picks the
 * first frame, and onClick sends every button to its handler. Creating a profile first has
 * ApiClient check the activation code or credentials, and only then writes the profile through
 * StreamDatabase. Logging in sends the stored code, fills the ActivationInfo singleton from the
 * reply and opens NMasterActivity, while profiles, selectedProfile, avatarKey, userType and mode
 * carry state between these steps.
 */
package com.torrolia.cobragold;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrolia.cobragold.clock.ClockHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click listener for every button and avatar registered in onCreate, so
 * a new button needs both a setOnClickListener call there and a case in onClick.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView profilesRecycler;
    private ProfileAdapter adapter;
    /**
     * Backing list for ProfileAdapter; refreshProfiles refills or replaces it and always appends
     * an 'Add Profile' entry with id -1 as the last item.
     */
    private List<Profile> profiles;
    /**
     * Key picked in the avatar list, one of the keys getAvatarResId maps; empty means none was
     * picked, and saveProfile then stores 'default'.
     */
    private String avatarKey = "";
    /**
     * Chooses between the activation code and the username/password path in
     * createOrActivateProfile; only the two login option buttons change it.
     */
    private boolean useUserCredentials = false;
    // 2 for a regular user, 1 otherwise
    private int userType = 1;
    // 1: add a profile, 2: set a new password, 3: edit a profile, other: choose a profile
    private int mode = -1;

    // Profiles List
    private FrameLayout profilesListFrame;

    // Login Widgets
    private FrameLayout loginFrame;
    private ImageView loginAvatar;
    private EditText loginPasswordInput;
    private Button loginButton, loginCancelButton;
    private TextView loginProfileName;
    private FrameLayout forgotPasswordButton;
    private LinearLayout progressFrame;

    // Avatar List widgets
    private LinearLayout avatarListFrame;
    private LinearLayout avatar1, avatar2, avatar3, avatar4, avatar5, avatar6, avatar7, avatar8, avatar9;

    // Login Options
    private LinearLayout activationCodeLoginOption, userPasswordLoginOption;

    // Forgot Password Widgets
    private FrameLayout forgotPasswordFrame;
    private EditText forgotPasswordCodeInput, newPasswordInput;
    private Button forgotPasswordOkButton, forgotPasswordCancelButton;

    // Selected Profile
    private Profile selectedProfile;

    // Clock
    private TextView clockText, amPmText;
    private ClockHelper clockHelper;

    // Create Profile Frame
    private FrameLayout createProfileFrame;
    private FrameLayout editAvatarFrame;
    private ImageView avatarImage;
    private EditText profileNameInput, profilePasswordInput;
    private EditText profileCodeInput, activationUsernameInput, activationPasswordInput;
    private LinearLayout createProfileButtons;
    private RadioGroup userTypeGroup;
    private Button createProfileButton, cancelButton;

    @Override
    public void onClick(View view){
        // Each avatar case stores its key and then calls showProfileSelection while the avatar
        // list is still visible, and in edit mode that visibility stops the stored profile from
        // overwriting the new pick. Example: when editing a profile saved as 'man', tapping
        // avatar_5 sets avatarKey to 'avatar_5', the reload is skipped, and the form shows the
        // female image.
        switch (view.getId()){
            // Avatar Selection
            case R.id.avatar_1:
                avatarKey = "man";
                showProfileSelection();
                avatarImage.setImageResource(R.drawable.avatar_man);
                break;
            case R.id.avatar_2:
                avatarKey = "woman";
                showProfileSelection();
                avatarImage.setImageResource(R.drawable.avatar_woman);
                break;
            case R.id.avatar_3:
                avatarKey = "kids";
                showProfileSelection();
                avatarImage.setImageResource(R.drawable.avatar_kids);
                break;
            case R.id.avatar_4:
                avatarKey = "avatar_4";
                showProfileSelection();
                avatarImage.setImageResource(R.drawable.avatar_caucasian);
                break;
            case R.id.avatar_5:
                avatarKey = "avatar_5";
                showProfileSelection();
                avatarImage.setImageResource(R.drawable.avatar_female);
                break;
            case R.id.avatar_6:
                avatarKey = "avatar_6";
                showProfileSelection();
                avatarImage.setImageResource(R.drawable.avatar_engineer);
                break;
            case R.id.avatar_7:
                avatarKey = "avatar_7";
                showProfileSelection();
                avatarImage.setImageResource(R.drawable.avatar_asian);
                break;
            case R.id.avatar_8:
                avatarKey = "avatar_8";
                showProfileSelection();
                avatarImage.setImageResource(R.drawable.avatar_african);
                break;
            case R.id.avatar_9:
                avatarKey = "avatar_9";
                showProfileSelection();
                avatarImage.setImageResource(R.drawable.avatar_manager);
                break;
            // Create profile form
            case R.id.btn_edit_avatar:
                showAvatarList();
                break;
            case R.id.btn_create_profile:
                this.createOrActivateProfile();
                break;
            case R.id.btn_cancel:
                // Modes 1 and 3 open the activity just for this form, so cancelling ends the
                // activity; otherwise it returns to the profile list, which showCreateProfileForm
                // makes visible.
                if (mode == 3 || mode == 1) {
                    finish();
                } else {
                    this.showCreateProfileForm();
                }

                break;

            // Login Options
            case R.id.btn_activation_code_login:
                // Activation code path: the code field is shown, the username and password fields
                // are hidden, and the form buttons are made visible, just as they are in the other
                // option.
                useUserCredentials = false;
                profileCodeInput.setVisibility(View.VISIBLE);
                activationUsernameInput.setVisibility(View.GONE);
                activationPasswordInput.setVisibility(View.GONE);
                profileNameInput.setVisibility(View.VISIBLE);
                profilePasswordInput.setVisibility(View.VISIBLE);
                createProfileButtons.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_user_password_login:
                // Username/password path: the code field is hidden because createOrActivateProfile
                // substitutes a fixed code for it.
                useUserCredentials = true;
                profileCodeInput.setVisibility(View.GONE);
                activationUsernameInput.setVisibility(View.VISIBLE);
                activationPasswordInput.setVisibility(View.VISIBLE);
                profileNameInput.setVisibility(View.VISIBLE);
                profilePasswordInput.setVisibility(View.VISIBLE);
                createProfileButtons.setVisibility(View.VISIBLE);
                break;

            // Login
            case R.id.btn_login:
                this.login();
                break;
            case R.id.btn_login_cancel:
                // Follows the same rule as the create form's cancel button.
                if (mode == 3 || mode == 1) {
                    finish();
                } else {
                    this.showCreateProfileForm();
                }
                break;

            // Forgot password
            case R.id.btn_forgot_password:
                this.showForgotPasswordForm();
                break;
            case R.id.btn_forgot_password_ok:
                this.resetPassword();
                break;
            case R.id.btn_forgot_password_cancel:
                // Mode 2 opens the activity only for a reset, so cancelling ends it; otherwise it
                // returns to the login form of selectedProfile.
                if (mode == 2) {
                    finish();
                } else {
                    this.showLoginForm();
                }
                break;
        }
    }
    
    /**
     * Runs after a status 100 login reply. CategoryLoader loads the content, and only on success
     * does the method open NMasterActivity in a new task and close this screen; on failure the
     * login form comes back so the user can try again.
     */
    private void checkContentUpdate() {
        CategoryLoader preloader = new CategoryLoader(new CategoryLoader.LoaderCallback() {
            @Override
            public void onSuccess() {
                // Lunch the next activity
                Intent i = new Intent(getApplicationContext(), NMasterActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

                finish();
            }

            @Override
            public void onFailure() {
                showLoginForm();
                Toast.makeText(ProfileActivity.this, "Failed to update the content", Toast.LENGTH_SHORT).show();
            }
        });

        preloader.load();
    }
    
    /**
     * Copies the server reply into the ActivationInfo singleton before acting on the status, so
     * both the 100 and 101 paths leave it filled. The reply's username and password fill both the
     * username/password pair and the loginUsername/loginPassword pair. If any required key is
     * missing, a JSONException is thrown and caught at the end, and the status switch is skipped.
     */
    private void handleLoginResponse (JSONObject response) {
        int status = 0;

        try {
            status = response.getInt("status");

            ActivationInfo.getInstance().key = selectedProfile.code;
            ActivationInfo.getInstance().username = response.getString("username");
            ActivationInfo.getInstance().password = response.getString("password");
            ActivationInfo.getInstance().loginUsername = response.getString("username");
            ActivationInfo.getInstance().loginPassword = response.getString("password");
            ActivationInfo.getInstance().expire = response.getString("expire");
            ActivationInfo.getInstance().codeId = response.getString("code_id");
            ActivationInfo.getInstance().userId = selectedProfile.id;
            ActivationInfo.getInstance().userAgent = response.getString("user_agent");

            // host is optional: when the key is absent, the singleton keeps its previous value.
            try {
                ActivationInfo.getInstance().host = response.getString("host");
            } catch (Exception e) {}

            // apk_page is optional and falls back to a fixed default page.
            try {
                ActivationInfo.getInstance().apkPage = response.getString("apk_page");
            } catch (Exception e) {
                ActivationInfo.getInstance().apkPage = "http://google.com";
            }

            // Status 101 opens the main screen and persists ActivationInfo, and 100 refreshes the
            // content first. Any other status returns to the login form and puts the status number
            // in the message.
            switch (status) {
                case 101:
                    // Lunch the next activity
                    Intent i = new Intent(getApplicationContext(), NMasterActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                    ActivationInfo.getInstance().save();
                    finish();
                    break;

                case 100:
                    Toast.makeText(this, "Updating the content", Toast.LENGTH_SHORT).show();
                    checkContentUpdate();
                    break;

                default:
                    this.showLoginForm();
                    Toast.makeText(this, "Login failed, Status: " + status, Toast.LENGTH_SHORT).show();
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress view, checks the local profile password, and then sends an 'active'
     * request with the stored code and remember_me set to 'true'. The reply goes to
     * handleLoginResponse, and a network error returns to the login form.
     */
    private void login() {
        this.showProgressView();

        String enteredPassword = loginPasswordInput.getText().toString().trim();

        // A blank stored password skips the check; otherwise the trimmed entry must equal the
        // stored value exactly. Example: with 'abc' stored, typing ' abc ' is trimmed to 'abc' and
        // passes.
        if (selectedProfile.password.trim().length() > 0 && !enteredPassword.equals(selectedProfile.password)) {
            Toast.makeText(this, "Wrong Password", Toast.LENGTH_SHORT).show();
            this.showLoginForm();
            return;
        }

        // Tries the wifi address first, then the wlan0 interface when that gives null or the value
        // tested here, then eth0.
        String macAddress = MyApplication.getWifiMacAddress ();
        if (macAddress == null || macAddress.equals ("02:00:00:00:00:00"))
            macAddress = MyApplication.getInterfaceMacAddressAlt("wlan0");

        if (macAddress == "") macAddress = MyApplication.getInterfaceMacAddressAlt("eth0");

        // Stays empty if the package lookup fails, so app_ver is then sent as an empty string.
        String appVersion = "";
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        JSONObject params = new JSONObject();
        try {
            params.put("mode", "active");
            params.put("code", selectedProfile.code);

            // Profiles created through username/password store this fixed code (see
            // createOrActivateProfile), so it marks that the stored credentials must be sent as
            // well.
            if (selectedProfile.code.equals("0000000000")) {
                params.put("user", selectedProfile.activationUsername);
                params.put("pass", selectedProfile.activationPassword);
            }

            params.put("app_ver", appVersion);
            params.put("remember_me", "true");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient client = ApiClient.getInstance();
        client.requestObject(params, new ApiClient.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                handleLoginResponse(response);
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {
                Toast.makeText(ProfileActivity.this, "Login failed, please try again later", Toast.LENGTH_SHORT).show();
                showLoginForm();
            }
        });
    }

    /**
     * One list cell; bind records the adapter position so that the click handler can find its
     * profile in profiles.
     */
    private class ProfileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout holderLayout;
        private ImageView holderAvatar;
        private TextView holderNameText;
        /**
         * Position from the last bind, read on click to look up the profile.
         */
        private int position;

        private void bind(int position) {
            this.position = position;
            Profile profile = profiles.get(position);

            // Concatenating with an empty string turns a null name into the text 'null' rather
            // than passing null to setText.
            holderNameText.setText("" + profile.name);
            holderAvatar.setImageResource(getAvatarResId(profile.avatarKey));
        }

        public ProfileHolder(View itemView) {
            super(itemView);
            holderLayout = (LinearLayout) itemView.findViewById(R.id.holder);
            holderAvatar = (ImageView) itemView.findViewById(R.id.img_profile_avatar);
            holderNameText = (TextView) itemView.findViewById(R.id.txt_profile_name);

            holderLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The id -1 entry is the 'Add Profile' cell and opens the create form. Any other
            // profile logs in at once when it has no password; otherwise the login form asks for
            // one.
            if (view.getId() == R.id.holder) {
                if (profiles.get(position).id == -1) {
                    showProfileSelection();
                    return;
                }
                selectedProfile = profiles.get(position);

                if (selectedProfile.password.trim().length() == 0) {
                    login();
                } else {
                    showLoginForm();
                }
            }
        }
    }

    /**
     * Reads the outer profiles field directly, so anyone who changes or replaces that list must
     * then call notifyDataSetChanged, as refreshProfiles does.
     */
    private class ProfileAdapter extends RecyclerView.Adapter<ProfileHolder> {
        @Override
        public ProfileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent to get layout params, but not attached; RecyclerView
            // attaches it itself.
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.list_item_profile, parent, false);

            return new ProfileHolder(view);
        }

        @Override
        public void onBindViewHolder(ProfileHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return profiles.size();
        }
    }

    /**
     * Maps a stored avatar key to a drawable; the keys match those set in onClick, plus 'default'
     * and 'add'. An unknown key returns -1, and a null key throws NullPointerException, as any
     * switch on a String does.
     */
    private int getAvatarResId(String key) {
        int resId = -1;

        switch (key) {
            case "default":
                resId = R.drawable.ic_person_black_24dp;
                break;
            case "add":
                resId = R.drawable.ic_add_black_24dp;
                break;
            case "man":
                resId = R.drawable.avatar_man;
                break;
            case "woman":
                resId = R.drawable.avatar_woman;
                break;
            case "kids":
                resId = R.drawable.avatar_kids;
                break;
            case "avatar_4":
                resId = R.drawable.avatar_caucasian;
                break;
            case "avatar_5":
                resId = R.drawable.avatar_female;
                break;
            case "avatar_6":
                resId = R.drawable.avatar_engineer;
                break;
            case "avatar_7":
                resId = R.drawable.avatar_asian;
                break;
            case "avatar_8":
                resId = R.drawable.avatar_african;
                break;
            case "avatar_9":
                resId = R.drawable.avatar_manager;
                break;
        }

        return resId;
    }

    /**
     * In mode 1 the list holds only the 'Add Profile' entry; in every other mode it holds all
     * stored users followed by that entry.
     */
    private void refreshProfiles(boolean autoLogin){
        // Clearing is what empties the list in mode 1, where the same list object is kept.
        profiles.clear();

        if (this.mode != 1) {
            // Replaces the list object rather than filling it; the adapter sees the new list
            // because it reads the field on each call.
            profiles = (new StreamDatabase(this)).getAllUsers();

            // Auto-login needs exactly one stored profile with a blank password. Example: a single
            // profile with password '' goes straight to login(), while two profiles, or one with a
            // password, leave the list for the user to choose from.
            if (autoLogin && profiles.size() == 1 && profiles.get(0).password.trim().length() == 0) {
                selectedProfile = profiles.get(0);
                this.showLoginForm();
                this.login();
            }
        }

        // Add Profile
        Profile addProfile = new Profile();
        addProfile.id = -1;
        addProfile.name = "Add Profile";
        addProfile.avatarKey = "add";
        profiles.add(addProfile);
        adapter.notifyDataSetChanged();
    }

    /**
     * Hides every other frame; it stays up while a request is pending, until a callback shows
     * another frame.
     */
    private void showProgressView() {
        profilesListFrame.setVisibility(View.GONE);
        createProfileFrame.setVisibility(View.GONE);
        loginFrame.setVisibility(View.GONE);
        forgotPasswordFrame.setVisibility(View.GONE);
        avatarListFrame.setVisibility(View.GONE);
        progressFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Despite its name, this shows the profile list frame and hides all the others, the create
     * form included.
     */
    private void showCreateProfileForm() {
        profilesListFrame.setVisibility(View.VISIBLE);
        createProfileFrame.setVisibility(View.GONE);
        loginFrame.setVisibility(View.GONE);
        forgotPasswordFrame.setVisibility(View.GONE);
        progressFrame.setVisibility(View.GONE);
        avatarListFrame.setVisibility(View.GONE);
    }

    /**
     * Refreshes the name and avatar and clears the password field each time, so every retry starts
     * empty.
     */
    private void showLoginForm() {
        loginProfileName.setText(selectedProfile.name);
        loginAvatar.setImageResource(this.getAvatarResId(selectedProfile.avatarKey));
        loginPasswordInput.setText("");
        profilesListFrame.setVisibility(View.GONE);
        createProfileFrame.setVisibility(View.GONE);
        loginFrame.setVisibility(View.VISIBLE);
        progressFrame.setVisibility(View.GONE);
        forgotPasswordFrame.setVisibility(View.GONE);
        avatarListFrame.setVisibility(View.GONE);
    }

    /**
     * Leaves the code and new-password fields as they were, so earlier input is still there.
     */
    private void showForgotPasswordForm(){
        profilesListFrame.setVisibility(View.GONE);
        createProfileFrame.setVisibility(View.GONE);
        loginFrame.setVisibility(View.GONE);
        progressFrame.setVisibility(View.GONE);
        avatarListFrame.setVisibility(View.GONE);
        forgotPasswordFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Opened from the edit-avatar button; tapping an avatar returns to the form through
     * showProfileSelection.
     */
    private void showAvatarList() {
        createProfileFrame.setVisibility(View.GONE);
        profilesListFrame.setVisibility(View.GONE);
        loginFrame.setVisibility(View.GONE);
        progressFrame.setVisibility(View.GONE);
        forgotPasswordFrame.setVisibility(View.GONE);
        avatarListFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Also the return point after any failed verification or save, so a failure keeps the values
     * the user typed.
     */
    private void showProfileSelection() {
        // The stored profile fills the form when editing starts, not on the way back from the
        // avatar list, which keeps the user's edits and the picked avatar.
        if (mode == 3 && avatarListFrame.getVisibility() != View.VISIBLE) {
            avatarImage.setImageResource(this.getAvatarResId(selectedProfile.avatarKey));
            profileNameInput.setText(selectedProfile.name);
            profilePasswordInput.setText(selectedProfile.password);
            profileCodeInput.setText(selectedProfile.code);
            activationUsernameInput.setText (selectedProfile.activationUsername);
            activationPasswordInput.setText (selectedProfile.activationPassword);
            // What the form does not show is kept as stored until the user picks another.
            avatarKey = selectedProfile.avatarKey;
            userType = selectedProfile.userType;
            createProfileButton.setText("Edit");
        }

        profilesListFrame.setVisibility(View.GONE);
        createProfileFrame.setVisibility(View.VISIBLE);
        loginFrame.setVisibility(View.GONE);
        progressFrame.setVisibility(View.GONE);
        avatarListFrame.setVisibility(View.GONE);
        forgotPasswordFrame.setVisibility(View.GONE);
    }

    /**
     * The typed code must equal the profile's stored activation code, and a mismatch returns with
     * no message and no change. On success both the database and the in-memory selectedProfile are
     * updated, so the next login check uses the new password without a reload.
     */
    private void resetPassword() {
        String code = forgotPasswordCodeInput.getText().toString().trim();
        String newPassword = newPasswordInput.getText().toString().trim();

        if (!code.equals(selectedProfile.code)) {
            return;
        }

        // Uses the application-wide StreamDatabase in MyApplication.preferences, whereas
        // refreshProfiles builds its own instance.
        StreamDatabase db = MyApplication.preferences;
        db.updateUserPassword (code, newPassword);

        selectedProfile.password = newPassword;

        Toast.makeText (this, "Profile password has been updated successfully", Toast.LENGTH_SHORT).show ();

        if (mode == 2) {
            finish();
        } else {
            this.showLoginForm();
        }
    }

    /**
     * Called only after the server accepts the code or credentials. Builds a Profile from the form
     * plus the verified code, user and pass, then inserts it, or in mode 3 updates the row with
     * selectedProfile's id.
     */
    private void saveProfile(String code, String user, String pass) {
        String avatar = avatarKey.length() != 0 ? avatarKey : "default";
        String name = profileNameInput.getText().toString().trim();
        String password = profilePasswordInput.getText().toString().trim();

        if (name.length() == 0) {
            Toast.makeText(this, "Enter your profile name please", Toast.LENGTH_SHORT).show();
            return;
        }
        Profile profile = new Profile();

        // Only edit mode carries an existing id; a new profile gets 0.
        if (mode == 3) {
            profile.id = selectedProfile.id;
        } else {
            profile.id = 0;
        }

        profile.code = code;
        profile.activationUsername = user;
        profile.activationPassword = pass;
        profile.name = name;
        profile.password = password;
        profile.avatarKey = avatar;
        profile.userType = userType;

        int res = 0;


        StreamDatabase db = MyApplication.preferences;

        if (mode == 3) {
            res = db.updateUser (profile);
        } else {
            res = db.insertUser(profile);
        }

        // A result of 0 counts as failure for both insert and update, and the method returns to
        // the form with the input intact.
        if (res == 0) {
            Toast.makeText(this, "Failed to create profile", Toast.LENGTH_SHORT).show();
            this.showProfileSelection();
            return;
        }
        Toast.makeText(this, mode == 3 ? "Profile has been edited successfully" : "Profile has been created successfully", Toast.LENGTH_SHORT).show();

        // Modes 1 and 3 end the activity after saving; finish() only schedules the close, so the
        // refresh below still runs.
        if (mode == 1 || mode == 3) {
            finish();
        }

        refreshProfiles(false);
        showCreateProfileForm();
    }

    /**
     * Validates the form, then asks the server to check the code or credentials, and saves the
     * profile only on status 100 or 101; every failure returns to the form through
     * showProfileSelection.
     */
    private void createOrActivateProfile() {
        String name = profileNameInput.getText().toString().trim();

        if (name.length() == 0) {
            Toast.makeText(this, "Enter your profile name please", Toast.LENGTH_SHORT).show();
            return;
        }

        // With credentials, the fixed code is stored instead of a typed one, and login() later
        // recognises it and resends the username and password.
        String code = useUserCredentials ? "0000000000" : profileCodeInput.getText().toString().trim();
        String user = activationUsernameInput.getText().toString().trim();
        String pass = activationPasswordInput.getText().toString().trim();

        // Example: with the code option, an empty code field stops here; with the credential
        // option, user 'a' and an empty password pass this check and the next, then stop at the
        // third.
        if (!useUserCredentials && code.length() == 0) {
            Toast toast = Toast.makeText(this, "Please enter the activation code", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        if ( useUserCredentials && user.length() == 0) {
            Toast toast = Toast.makeText(this, "Please enter the activation username", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        if ( useUserCredentials && pass.length() == 0) {
            Toast toast = Toast.makeText(this, "Please enter the activation password", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // The progress view stays until a server callback shows another frame.
        this.showProgressView();


        String macAddress = MyApplication.getWifiMacAddress ();
        if (macAddress == null || macAddress.equals ("02:00:00:00:00:00"))
            macAddress = MyApplication.getInterfaceMacAddressAlt("wlan0");

        if (macAddress == "") macAddress = MyApplication.getInterfaceMacAddressAlt("eth0");

        String appVersion = "";
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        JSONObject params = new JSONObject();
        try {
            params.put("mode", "active");
            params.put("code", code);

            // Overwrites mode with 'login', so credential checks use a different request mode from
            // code checks; remember_me is 'false' here but 'true' in login().
            if (useUserCredentials) {
                params.put("mode", "login");
                params.put("user", user);
                params.put("pass", pass);
            }

            params.put("app_ver", appVersion);
            params.put("remember_me", "false");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String userCode = code;

        ApiClient client = ApiClient.getInstance();
        client.requestObject(params, new ApiClient.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                try {
                    int status = response.getInt("status");

                    // Both statuses count as a valid activation, and the same values that were
                    // sent to the server are then saved.
                    if (status == 100 || status == 101) {
                        saveProfile(userCode, user, pass);
                    } else {
                        Toast.makeText(ProfileActivity.this, "Wrong activation code", Toast.LENGTH_SHORT).show();
                        showProfileSelection();
                    }

                } catch (JSONException e) {
                    // A reply without a status returns to the form.
                    e.printStackTrace();
                    showProfileSelection();
                }
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {
                Toast.makeText(ProfileActivity.this, "Failed to verify the activation code, please try again later", Toast.LENGTH_SHORT).show();
                showProfileSelection();
            }
        });
    }

    /**
     * Binds every widget and listener once; no frame is chosen here, because onStart picks one
     * from the intent each time the activity starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        //region Clock
        clockText = (TextView) findViewById(R.id.txt_clock);
        amPmText = (TextView) findViewById(R.id.txt_am_pm);

        clockHelper = new ClockHelper(this);
        // onTick writes hours:minutes and the am/pm marker into separate views, e.g. '3:07' and
        // 'PM' for 15:07.
        clockHelper.start(new ClockHelper.ClockCallback() {
            @Override
            public void onTick(Time time) {
                clockText.setText(DateFormat.format("h:mm", time.toMillis (true)));
                amPmText.setText(DateFormat.format("aa", time.toMillis (true)));
            }

            @Override
            public void onIdle(Time time) {}
        });
        //endregion

        //region Create Profile
        createProfileFrame = (FrameLayout) findViewById(R.id.frame_create_profile);
        editAvatarFrame = (FrameLayout) findViewById(R.id.btn_edit_avatar);
        avatarImage = (ImageView) findViewById(R.id.img_avatar);
        profileNameInput = (EditText) findViewById(R.id.etxt_profile_name);
        profilePasswordInput = (EditText) findViewById(R.id.etxt_profile_password);
        profileCodeInput = (EditText) findViewById(R.id.etxt_profile_code);
        activationUsernameInput = (EditText) findViewById(R.id.etxt_profile_activation_username);
        activationPasswordInput = (EditText) findViewById(R.id.etxt_profile_activation_password);
        createProfileButtons = (LinearLayout) findViewById(R.id.frame_create_profile_buttons);
        userTypeGroup = (RadioGroup) findViewById(R.id.rbtng_user_type);

        createProfileButton = (Button) findViewById(R.id.btn_create_profile);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        userTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Only the regular button gives 2; any other checked id, including -1 when the
                // group is cleared, gives 1.
                userType = (checkedId == R.id.rbtn_user_type_regular) ? 2 : 1;
            }
        });

        editAvatarFrame.setOnClickListener(this);
        createProfileButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        //endregion

        //region Profile List
        profilesListFrame = (FrameLayout) findViewById(R.id.frame_profiles_list);
        profilesRecycler = (RecyclerView) findViewById(R.id.rv_profiles);
        // Horizontal layout, so the profiles appear in a row.
        profilesRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Created empty before the adapter is attached, because getItemCount reads it.
        profiles = new ArrayList<>();
        adapter = new ProfileAdapter();
        profilesRecycler.setAdapter(adapter);
        //endregion

        //region Login Form
        loginFrame = (FrameLayout) findViewById(R.id.frame_profile_login);
        loginAvatar = (ImageView) findViewById(R.id.img_login_avatar);
        loginPasswordInput = (EditText) findViewById(R.id.etxt_login_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginCancelButton = (Button) findViewById(R.id.btn_login_cancel);
        loginProfileName = (TextView) findViewById(R.id.txt_profile_name);
        forgotPasswordButton = (FrameLayout) findViewById(R.id.btn_forgot_password);

        loginButton.setOnClickListener(this);
        loginCancelButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
        //endregion

        progressFrame = (LinearLayout) findViewById(R.id.frame_progress);

        //region Avatar List
        avatarListFrame = (LinearLayout) findViewById(R.id.frame_avatar_list);
        avatar1 = (LinearLayout) findViewById(R.id.avatar_1);
        avatar2 = (LinearLayout) findViewById(R.id.avatar_2);
        avatar3 = (LinearLayout) findViewById(R.id.avatar_3);
        avatar4 = (LinearLayout) findViewById(R.id.avatar_4);
        avatar5 = (LinearLayout) findViewById(R.id.avatar_5);
        avatar6 = (LinearLayout) findViewById(R.id.avatar_6);
        avatar7 = (LinearLayout) findViewById(R.id.avatar_7);
        avatar8 = (LinearLayout) findViewById(R.id.avatar_8);
        avatar9 = (LinearLayout) findViewById(R.id.avatar_9);

        avatar1.setOnClickListener(this);
        avatar2.setOnClickListener(this);
        avatar3.setOnClickListener(this);
        avatar4.setOnClickListener(this);
        avatar5.setOnClickListener(this);
        avatar6.setOnClickListener(this);
        avatar7.setOnClickListener(this);
        avatar8.setOnClickListener(this);
        avatar9.setOnClickListener(this);

        //endregion

        //region Login Options
        activationCodeLoginOption = (LinearLayout) findViewById(R.id.btn_activation_code_login);
        userPasswordLoginOption = (LinearLayout) findViewById(R.id.btn_user_password_login);

        activationCodeLoginOption.setOnClickListener(this);
        userPasswordLoginOption.setOnClickListener(this);
        //endregion

        //region Forgot Password
        forgotPasswordFrame = (FrameLayout) findViewById(R.id.frame_forgot_password);
        forgotPasswordCodeInput = (EditText) findViewById(R.id.etxt_forgot_password_profile_code);
        newPasswordInput = (EditText) findViewById(R.id.etxt_forgot_password_new_password);
        forgotPasswordOkButton = (Button) findViewById(R.id.btn_forgot_password_ok);
        forgotPasswordCancelButton = (Button) findViewById(R.id.btn_forgot_password_cancel);

        forgotPasswordOkButton.setOnClickListener(this);
        forgotPasswordCancelButton.setOnClickListener(this);
        //endregion
    }

    /**
     * Runs on every start, so mode and the first frame are chosen again when the activity comes
     * back.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // -1 when there is no MODE extra, which falls to the default profile-list case.
        mode = getIntent ().getIntExtra ("MODE", -1);
        boolean isRestarted = getIntent ().getBooleanExtra ("IS_RESTARTED", false);

        switch (mode) {
            // Add a profile
            case 1:
                refreshProfiles (false);
                break;
            // Edit a profile
            case 3:
                // Edit mode loads the profile by id and opens the form, which fills itself from
                // selectedProfile.
                int editUserId = getIntent().getIntExtra ("USER_ID", -1);
                selectedProfile = MyApplication.preferences.getUserById(editUserId);
                showProfileSelection ();
                break;
            // Set a new password
            case 2:
                // Reset mode loads the profile whose stored code the reset form compares against.
                int resetPasswordUserID = getIntent().getIntExtra("RESET_PASSWORD_USER_ID", -1);
                selectedProfile = MyApplication.preferences.getUserById(resetPasswordUserID);
                showForgotPasswordForm ();
                break;
            default:
                // Auto-login is skipped when IS_RESTARTED is true, so a restart shows the list
                // instead of logging in the only profile again.
                refreshProfiles (!isRestarted);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the clock that onCreate started.
        this.clockHelper.stop();
    }
}
