/*
 * Runs the TV profile screen as one activity with six frames: profile list, create/edit form,
 * avatar picker, password login, forgot-password and progress. Each show* method hides all the
 * other frames, so exactly one is visible at a time. The launch intent's MODE extra, read in
 * onStart, picks the entry path and also decides whether cancel and success close the activity or
 * go back to the list. Creating a profile first has ApiClient verify the activation data, then
 * stores it through MyApplication.preferences. Logging in sends the profile's stored activation
 * data, fills ActivationInfo from the reply and opens NMasterActivity. The fields selectedProfile,
 * selectedAvatar, userType and useUserLogin carry state between the frames and the async
 * callbacks.
 */
package com.torrolia.cobragold;

import android.content.Context;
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

public class ProfileActivityTV extends AppCompatActivity implements View.OnClickListener {
    private TextView clockText;
    private TextView amPmText;
    /**
     * Drives the two clock labels through onTick; it is started once in onCreate and stopped in
     * onStop.
     */
    private ClockHelper clockTicker;

    private FrameLayout profilesListFrame;
    private RecyclerView profilesRecycler;
    private ProfileAdapter adapter;
    /**
     * Backing list for the adapter; after loadProfiles its last item is always the "Add Profile"
     * placeholder with id -1. It is replaced, not just refilled, when loaded from the database,
     * which works because the adapter reads this field on every call.
     */
    private List<Profile> profiles;

    private FrameLayout loginFrame;
    private ImageView loginAvatar;
    private TextView loginProfileName;
    private EditText loginPasswordInput;
    private Button loginButton;
    private Button loginCancelButton;
    private FrameLayout forgotPasswordButton;
    private LinearLayout progressFrame;

    private LinearLayout avatarListFrame;
    private LinearLayout avatarOption1;
    private LinearLayout avatarOption2;
    private LinearLayout avatarOption3;
    private LinearLayout avatarOption4;
    private LinearLayout avatarOption5;
    private LinearLayout avatarOption6;
    private LinearLayout avatarOption7;
    private LinearLayout avatarOption8;
    private LinearLayout avatarOption9;

    private LinearLayout activationCodeLoginButton;
    private LinearLayout userPasswordLoginButton;

    private FrameLayout forgotPasswordFrame;
    private EditText forgotPasswordCodeInput;
    private EditText forgotPasswordNewPasswordInput;
    private Button forgotPasswordOkButton;
    private Button forgotPasswordCancelButton;

    // Create and Edit Profile Frame
    private FrameLayout createProfileFrame;
    private FrameLayout editAvatarButton;
    private ImageView avatarImage;
    private EditText profileNameInput;
    private EditText profilePasswordInput;

    private EditText profileCodeInput;
    private EditText activationUsernameInput;
    private EditText activationPasswordInput;

    private LinearLayout createProfileButtonsLayout;

    private RadioGroup userTypeGroup;
    private Button createProfileButton;
    private Button cancelButton;

    /**
     * Profile that the login, edit and forgot-password frames act on. It is set from a list tap,
     * the auto-login path, or the USER_ID / RESET_PASSWORD_USER_ID extras, and the async login
     * callbacks read it later.
     */
    private Profile selectedProfile;
    // Selected profile avatar
    private String selectedAvatar = "";

    /**
     * True when the form asks for an activation username and password instead of a code. The two
     * activation option buttons toggle it, and the create request is built from it.
     */
    private boolean useUserLogin = false;
    // 2 for a regular user, 1 otherwise
    private int userType = 1;

    /*
    * Mode -1 : Default mode
    * Mode 1 : Add profile
    * Mode 2 : Change password
    * Mode 3 : Edit profile
    *
    * */
    private int mode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        clockText = (TextView) findViewById(R.id.txt_clock);
        amPmText = (TextView) findViewById(R.id.txt_am_pm);

        clockTicker = new ClockHelper(this);
        // Both labels format the same tick, so at 14:05 the clock shows "2:05" and the second
        // label shows "PM" in an English locale.
        clockTicker.start(new ClockHelper.ClockCallback() {
            @Override
            public void onTick(Time time) {
                clockText.setText(DateFormat.format("h:mm", time.toMillis(true)).toString());
                amPmText.setText(DateFormat.format("aa", time.toMillis(true)).toString());
            }

            @Override
            public void onIdle(Time time) {

            }
        });

        // Create profile frame
        createProfileFrame = (FrameLayout) findViewById(R.id.frame_create_profile);
        editAvatarButton = (FrameLayout) findViewById(R.id.btn_edit_avatar);
        avatarImage = (ImageView) findViewById(R.id.img_avatar);
        profileNameInput = (EditText) findViewById(R.id.etxt_profile_name);
        profilePasswordInput = (EditText) findViewById(R.id.etxt_profile_password);
        profileCodeInput = (EditText) findViewById(R.id.etxt_profile_code);
        activationUsernameInput = (EditText) findViewById(R.id.etxt_profile_activation_username);
        activationPasswordInput = (EditText) findViewById(R.id.etxt_profile_activation_password);
        createProfileButtonsLayout = (LinearLayout) findViewById(R.id.frame_create_profile_buttons);
        userTypeGroup = (RadioGroup) findViewById(R.id.rbtng_user_type);
        createProfileButton = (Button) findViewById(R.id.btn_create_profile);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        // Keeps userType in step with the radio buttons: the regular button gives 2 and any other
        // checked id gives 1. saveProfile stores whatever value is current when it runs.
        userTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.rbtn_user_type_regular) {
                    userType = 2;
                } else {
                    userType = 1;
                }
            }
        });

        // The activity itself handles every button click in onClick, switching on the view id.
        editAvatarButton.setOnClickListener(this);
        createProfileButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Profile list frame
        profilesListFrame = (FrameLayout) findViewById(R.id.frame_profiles_list);
        profilesRecycler = (RecyclerView) findViewById(R.id.rv_profiles);
        // Profiles are laid out in a single horizontal row.
        profilesRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The list starts empty; onStart fills it through loadProfiles unless the mode opens
        // another frame.
        profiles = new ArrayList<>();
        adapter = new ProfileAdapter();
        profilesRecycler.setAdapter(adapter);

        // Profile Login Frame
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

        // Progress frame
        progressFrame = (LinearLayout) findViewById(R.id.frame_progress);

        // Avatars list frame
        avatarListFrame = (LinearLayout) findViewById(R.id.frame_avatar_list);

        avatarOption1 = (LinearLayout) findViewById(R.id.avatar_1);
        avatarOption2 = (LinearLayout) findViewById(R.id.avatar_2);
        avatarOption3 = (LinearLayout) findViewById(R.id.avatar_3);
        avatarOption4 = (LinearLayout) findViewById(R.id.avatar_4);
        avatarOption5 = (LinearLayout) findViewById(R.id.avatar_5);
        avatarOption6 = (LinearLayout) findViewById(R.id.avatar_6);
        avatarOption7 = (LinearLayout) findViewById(R.id.avatar_7);
        avatarOption8 = (LinearLayout) findViewById(R.id.avatar_8);
        avatarOption9 = (LinearLayout) findViewById(R.id.avatar_9);

        avatarOption1.setOnClickListener(this);
        avatarOption2.setOnClickListener(this);
        avatarOption3.setOnClickListener(this);
        avatarOption4.setOnClickListener(this);
        avatarOption5.setOnClickListener(this);
        avatarOption6.setOnClickListener(this);
        avatarOption7.setOnClickListener(this);
        avatarOption8.setOnClickListener(this);
        avatarOption9.setOnClickListener(this);

        //Activation options
        activationCodeLoginButton = (LinearLayout) findViewById(R.id.btn_activation_code_login);
        userPasswordLoginButton = (LinearLayout) findViewById(R.id.btn_user_password_login);

        activationCodeLoginButton.setOnClickListener(this);
        userPasswordLoginButton.setOnClickListener(this);

        // Forgot password frame
        forgotPasswordFrame = (FrameLayout) findViewById(R.id.frame_forgot_password);
        forgotPasswordCodeInput = (EditText) findViewById(R.id.etxt_forgot_password_profile_code);
        forgotPasswordNewPasswordInput = (EditText) findViewById(R.id.etxt_forgot_password_new_password);
        forgotPasswordOkButton = (Button) findViewById(R.id.btn_forgot_password_ok);
        forgotPasswordCancelButton = (Button) findViewById(R.id.btn_forgot_password_cancel);

        forgotPasswordOkButton.setOnClickListener(this);
        forgotPasswordCancelButton.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // An absent MODE extra gives -1, the default list screen; the value stays in the mode
        // field and steers the cancel and success paths later.
        mode = getIntent().getIntExtra("MODE", -1);

        if (mode == 1) {
            loadProfiles(false);
        } else if (mode == 2) {
            // A missing extra passes -1 to getUserById; showForgotPassword and changePassword then
            // work on whatever profile this returns.
            selectedProfile = MyApplication.preferences.getUserById(getIntent().getIntExtra("RESET_PASSWORD_USER_ID", -1));

            showForgotPassword();
        } else if (mode == 3) {
            selectedProfile = MyApplication.preferences.getUserById(getIntent().getIntExtra("USER_ID", -1));

            showCreateProfile();
        } else {
            // IS_RESTARTED true turns auto-login off, so the list is shown instead of logging the
            // single password-less profile in at once.
            loadProfiles(!getIntent().getBooleanExtra("IS_RESTARTED", false));
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the clock ticks while the activity is not visible.
        clockTicker.stop();
    }

    /**
     * Rebuilds profiles and refreshes the adapter. In mode 1 the list holds only the placeholder,
     * so adding a profile is the only choice; otherwise all stored users are loaded and the
     * placeholder is appended. With autoLogin set and exactly one stored profile whose trimmed
     * password is empty, that profile is selected and login() starts at once. Example: one profile
     * with password "  " trims to length 0 and logs in; two profiles, or one with a password, just
     * show the list.
     */
    private void loadProfiles(boolean autoLogin) {
        profiles.clear();

        if (mode == 1) {
            profiles.add(new Profile());
        } else {
            // Reassigns the field to the database's list, so the clear above only matters in mode
            // 1.
            profiles = new StreamDatabase(this).getAllUsers();

            if (autoLogin && profiles.size() == 1 && profiles.get(0).password.trim().length() == 0) {
                selectedProfile = profiles.get(0);

                showProfileLogin();
                // login() starts before the placeholder is added below; the list is still
                // completed for when the login frame comes back.
                login();
            }

            profiles.add(new Profile());
        }

        // Both branches just appended a fresh Profile, so the last item is the placeholder. Its id
        // -1 is what ProfileViewHolder checks to open the create form, and the key "add" maps to
        // the add icon in getAvatarResId.
        Profile addProfile = profiles.get(profiles.size() - 1);

        addProfile.id = -1;
        addProfile.name = "Add Profile";
        addProfile.avatarKey = "add";

        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the create/edit form. In mode 3 it fills the form from selectedProfile and relabels
     * the button "Edit". Outside mode 3 it does not clear the inputs, so the form keeps whatever
     * it last held.
     */
    private void showCreateProfile() {
        // The stored profile fills the form when editing starts, not on the way back from the
        // avatar list, which keeps the user's edits.
        if (mode == 3 && avatarListFrame.getVisibility() != View.VISIBLE) {
            // In mode 3, selectedProfile must already be set from the USER_ID extra before this
            // runs.
            avatarImage.setImageResource(getAvatarResId(selectedProfile.avatarKey));

            profileNameInput.setText(selectedProfile.name);
            profilePasswordInput.setText(selectedProfile.password);

            profileCodeInput.setText(selectedProfile.code);
            activationUsernameInput.setText(selectedProfile.activationUsername);
            activationPasswordInput.setText(selectedProfile.activationPassword);
            // What the form does not show is kept as stored until the user picks another.
            selectedAvatar = selectedProfile.avatarKey;
            userType = selectedProfile.userType;

            // Only the label changes here; saveProfile chooses between update and insert from
            // mode, not from this text.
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
     * Opened by the edit-avatar button; picking an avatar in onClick returns to the form.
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
     * Shown directly from onStart in mode 2, or from the login frame's forgot-password button.
     */
    private void showForgotPassword() {
        profilesListFrame.setVisibility(View.GONE);
        createProfileFrame.setVisibility(View.GONE);
        loginFrame.setVisibility(View.GONE);
        progressFrame.setVisibility(View.GONE);
        avatarListFrame.setVisibility(View.GONE);
        forgotPasswordFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Shown while a login or activation request is pending; the request callbacks switch to the
     * next frame.
     */
    private void showProgress() {
        profilesListFrame.setVisibility(View.GONE);
        createProfileFrame.setVisibility(View.GONE);
        loginFrame.setVisibility(View.GONE);
        forgotPasswordFrame.setVisibility(View.GONE);
        avatarListFrame.setVisibility(View.GONE);
        progressFrame.setVisibility(View.VISIBLE);
    }

    private void showProfilesList() {
        profilesListFrame.setVisibility(View.VISIBLE);
        createProfileFrame.setVisibility(View.GONE);
        loginFrame.setVisibility(View.GONE);
        forgotPasswordFrame.setVisibility(View.GONE);
        progressFrame.setVisibility(View.GONE);
        avatarListFrame.setVisibility(View.GONE);
    }

    /**
     * Fills the login frame from selectedProfile and clears the password input, so after a wrong
     * password or a failed request the user types again from an empty field.
     */
    private void showProfileLogin() {
        loginProfileName.setText(selectedProfile.name);
        loginAvatar.setImageResource(getAvatarResId(selectedProfile.avatarKey));
        loginPasswordInput.setText("");

        profilesListFrame.setVisibility(View.GONE);
        createProfileFrame.setVisibility(View.GONE);
        loginFrame.setVisibility(View.VISIBLE);
        progressFrame.setVisibility(View.GONE);
        forgotPasswordFrame.setVisibility(View.GONE);
        avatarListFrame.setVisibility(View.GONE);
    }

    /**
     * Builds a Profile from the form plus the verified activation values and stores it. In mode 3
     * it updates and keeps selectedProfile.id; otherwise it inserts with id 0. A result of 0
     * counts as failure and returns to the form; any other value shows a success toast.
     */
    private void saveProfile(String code, String username, String password) {
        // If no avatar was picked, selectedAvatar is empty and the profile is stored with
        // "default", the person icon.
        String avatar = selectedAvatar.length() != 0 ? selectedAvatar : "default";
        String name = profileNameInput.getText().toString().trim();
        String pass = profilePasswordInput.getText().toString().trim();

        // Checked again here, although verifyActivationAndCreate already checked it before sending
        // the request.
        if (name.length() == 0) {
            Toast.makeText(this, "Enter your profile name please", Toast.LENGTH_SHORT).show();

            return;
        }

        int result = 0;
        String message = "";
        Profile profile = new Profile();

        if (mode == 3) {
            profile.id = selectedProfile.id;
        } else {
            // Id 0 is passed to insertUser for a new profile.
            profile.id = 0;
        }

        profile.code = code;
        profile.activationUsername = username;
        profile.activationPassword = password;
        profile.name = name;
        profile.password = pass;
        profile.avatarKey = avatar;
        profile.userType = userType;

        if (mode == 3) {
            result = MyApplication.preferences.updateUser(profile);
            message = "Profile has been edited successfully";
        } else {
            result = MyApplication.preferences.insertUser(profile);
            message = "Profile has been created successfully";
        }

        if (result == 0) {

            // The same message is shown when an edit fails.
            Toast.makeText(this, "Failed to create profile", Toast.LENGTH_SHORT).show();
            showCreateProfile();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            // Modes 1 and 3 were opened for a single profile, so the activity closes. finish()
            // does not return early, so the reload and list switch below still run before the
            // activity goes.
            if (mode == 1 || mode == 3) {
                finish();
            }

            // In the default mode the new profile appears in the list; autoLogin false keeps a
            // newly created single profile from being logged in right away.
            loadProfiles(false);
            showProfilesList();
        }
    }

    /**
     * Maps an avatar key to a drawable. The keys match those set in onClick and the "add" and
     * "default" keys from loadProfiles and saveProfile. Any other key gives -1, and a null key
     * throws NullPointerException from the string switch.
     */
    private int getAvatarResId(String avatarKey) {
        int avatar = -1;

        switch (avatarKey) {
            case "add":
                avatar = R.drawable.ic_add_black_24dp;
                break;
            case "man":
                avatar = R.drawable.avatar_man;
                break;
            case "woman":
                avatar = R.drawable.avatar_woman;
                break;
            case "kids":
                avatar = R.drawable.avatar_kids;
                break;
            case "default":
                avatar = R.drawable.ic_person_black_24dp;
                break;
            case "avatar_4":
                avatar = R.drawable.avatar_caucasian;
                break;
            case "avatar_5":
                avatar = R.drawable.avatar_female;
                break;
            case "avatar_6":
                avatar = R.drawable.avatar_engineer;
                break;
            case "avatar_7":
                avatar = R.drawable.avatar_asian;
                break;
            case "avatar_8":
                avatar = R.drawable.avatar_african;
                break;
            case "avatar_9":
                avatar = R.drawable.avatar_manager;
                break;

        }

        return avatar;
    }

    /**
     * Logs in with selectedProfile. It shows progress, checks the typed password locally, then
     * posts the stored activation data. The reply goes to handleLoginResponse; a network error
     * returns to the login frame.
     */
    private void login() {
        showProgress();

        JSONObject request = new JSONObject();
        String password = loginPasswordInput.getText().toString().trim();

        // A blank stored password skips this check, which is how list taps and auto-login reach
        // here with an empty input. Otherwise the trimmed input must equal the stored value, so a
        // stored "abc" accepts a typed " abc ".
        if (selectedProfile.password.trim().length() > 0 && !password.equals(selectedProfile.password)) {
            Toast.makeText(this, "Wrong Password", Toast.LENGTH_SHORT).show();

            showProfileLogin();
            return;
        }

        String macAddr = MyApplication.getWifiMacAddress();
        String app_ver = "";

        if (macAddr == null || macAddr.equals("02:00:00:00:00:00")) {
            macAddr = MyApplication.getInterfaceMacAddressAlt("wlan0");
        }

        if (macAddr == "") {
            macAddr = MyApplication.getInterfaceMacAddressAlt("eth0");
        }

        // If the package name is not found, app_ver stays empty and the request is still sent.
        try {
            app_ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // remember_me is "true" here and "false" in the activation request.
            request.put("mode", "active");
            request.put("code", selectedProfile.code);

            // Profiles created with username and password store the code "0000000000" (see
            // verifyActivationAndCreate), so only they also send the saved user and pass.
            if (selectedProfile.code.equals("0000000000")) {
                request.put("user", selectedProfile.activationUsername);
                request.put("pass", selectedProfile.activationPassword);
            }

            request.put("app_ver", app_ver);
            request.put("remember_me", "true");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().requestObject(request, new ApiClient.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                handleLoginResponse(result);
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {
                // The progress frame is replaced by the login frame, and its password input is
                // cleared.
                Toast.makeText(ProfileActivityTV.this, "Login failed, please try again later", Toast.LENGTH_SHORT).show();

                showProfileLogin();
            }
        });
    }

    /**
     * Validates the create form, asks the server to accept the activation data, and saves the
     * profile only if the reply status is 100 or 101. Any other status, a reply without a status,
     * or a network error returns to the form with its inputs kept.
     */
    private void verifyActivationAndCreate() {
        if (profileNameInput.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "Enter your profile name please", Toast.LENGTH_SHORT).show();

            return;
        }

        // In username/password mode the code field is ignored and the fixed code is used; login()
        // later recognises that code.
        final String code = useUserLogin ? "0000000000" : profileCodeInput.getText().toString().trim();
        final String username = activationUsernameInput.getText().toString().trim();
        final String password = activationPasswordInput.getText().toString().trim();

        // A missing field stops with a toast before any request is sent. The code check applies
        // only in code mode, and the username and password checks only in username/password mode.
        if (!useUserLogin && code.length() == 0) {
            Toast.makeText(this, "Please enter the activation code", Toast.LENGTH_SHORT).show();
            return;
        }

        if (useUserLogin && username.length() == 0) {
            Toast.makeText(this, "Please enter the activation username", Toast.LENGTH_SHORT).show();
            return;
        }

        if (useUserLogin && password.length() == 0) {
            Toast.makeText(this, "Please enter the activation password", Toast.LENGTH_SHORT).show();
            return;
        }

        // Progress replaces the form, but the inputs keep their text for the return paths below.
        showProgress();

        JSONObject request = new JSONObject();
        String macAddr = MyApplication.getWifiMacAddress();
        String app_ver = "";

        if (macAddr == null || macAddr.equals("02:00:00:00:00:00")) {
            macAddr = MyApplication.getInterfaceMacAddressAlt("wlan0");
        }

        if (macAddr == "") {
            macAddr = MyApplication.getInterfaceMacAddressAlt("eth0");
        }

        try {
            app_ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // In username/password mode the later put of "mode" replaces "active" with "login",
            // since a JSONObject holds one value per key.
            request.put("mode", "active");
            request.put("code", code);


            if (useUserLogin) {
                request.put("mode", "login");
                request.put("user", username);
                request.put("pass", password);
            }

            request.put("app_ver", app_ver);
            request.put("remember_me", "false");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().requestObject(request, new ApiClient.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    int status = result.getInt("status");

                    if (status == 100 || status == 101) {
                        // The final locals captured above are what gets saved, so the values that
                        // passed verification are the ones stored.
                        saveProfile(code, username, password);
                    } else {
                        Toast.makeText(ProfileActivityTV.this, "Wrong activation code", Toast.LENGTH_SHORT).show();

                        showCreateProfile();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    showCreateProfile();
                }
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {
                Toast.makeText(ProfileActivityTV.this, "Failed to verify the activation code, please try again later", Toast.LENGTH_SHORT).show();

                showCreateProfile();
            }
        });
    }

    /**
     * Loads categories before the main screen opens; used for login status 100. On success it
     * opens NMasterActivity in a new task and closes this activity; on failure the login frame
     * comes back.
     */
    private void updateContent() {
        new CategoryLoader(new CategoryLoader.LoaderCallback() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(getApplicationContext(), NMasterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                finish();
            }

            @Override
            public void onFailure() {
                showProfileLogin();

                Toast.makeText(ProfileActivityTV.this, "Failed to update the content", Toast.LENGTH_SHORT).show();
            }
        }).load();
    }

    /**
     * Copies the login reply and selectedProfile into the ActivationInfo singleton, then acts on
     * the status. Status 100 refreshes content through updateContent; 101 opens NMasterActivity at
     * once and calls ActivationInfo.save(); any other status returns to the login frame with the
     * status in a toast. The fields are written before the status is checked, so a rejected status
     * still leaves them in memory, and this method calls save() only for 101.
     */
    private void handleLoginResponse(JSONObject result) {
        try {
            int status = result.getInt("status");
            try {
                // key and userId come from the profile, the rest from the reply. username,
                // password, expire, code_id and user_agent are required: if any is missing,
                // getString throws and the remaining assignments and the status switch are
                // skipped.
                ActivationInfo.getInstance().key = selectedProfile.code;
                ActivationInfo.getInstance().username = result.getString("username");
                ActivationInfo.getInstance().password = result.getString("password");
                ActivationInfo.getInstance().loginUsername = result.getString("username");
                ActivationInfo.getInstance().loginPassword = result.getString("password");
                ActivationInfo.getInstance().expire = result.getString("expire");
                ActivationInfo.getInstance().codeId = result.getString("code_id");
                ActivationInfo.getInstance().userId = selectedProfile.id;
                ActivationInfo.getInstance().userAgent = result.getString("user_agent");

                try {
                    // host is optional; when it is absent, the value already held in
                    // ActivationInfo is kept.
                    ActivationInfo.getInstance().host = result.getString("host");
                } catch (Exception e) {
                }

                try {
                    // apk_page is optional too, but a fixed fallback is set when it is absent.
                    ActivationInfo.getInstance().apkPage = result.getString("apk_page");
                } catch (Exception e) {
                    ActivationInfo.getInstance().apkPage = "http://google.com";
                }


                switch (status) {
                    case 100:
                        Toast.makeText(ProfileActivityTV.this, "Updating the content", Toast.LENGTH_SHORT).show();
                        updateContent();

                        return;
                    case 101:
                        Intent intent = new Intent(getApplicationContext(), NMasterActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        ActivationInfo.getInstance().save();
                        finish();
                        break;
                    default:
                        showProfileLogin();
                        Toast.makeText(this, "Login failed, Status: " + status, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets the selected profile's password. The code typed in the first field, after trimming,
     * must equal selectedProfile.code exactly; on a mismatch it returns with no message and the
     * frame stays open. Example: code "12345" typed as " 12345 " passes, while "1234" does
     * nothing.
     */
    private void changePassword() {
        String password = forgotPasswordCodeInput.getText().toString().trim();
        String pass = forgotPasswordNewPasswordInput.getText().toString().trim();

        if (!password.equals(selectedProfile.code)) {
            return;
        }

        // The new password is stored through preferences along with the code. selectedProfile is
        // updated too, so login() checks the new value without a reload. An empty new password is
        // accepted, and login() then skips its check.
        MyApplication.preferences.updateUserPassword(password, pass);
        selectedProfile.password = pass;

        Toast.makeText(this, "Profile password has been updated successfully", Toast.LENGTH_SHORT).show();

        // Mode 2 was opened only to reset the password, so it closes; otherwise it goes back to
        // the login frame for the same profile.
        if (mode == 2) {
            finish();
        } else {
            showProfileLogin();
        }
    }

    /**
     * Single click handler for the buttons of every frame, switching on the view id. mode decides
     * whether the cancel buttons close the activity or go back one frame.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_edit_avatar:
                showAvatarList();

                break;
            case R.id.btn_create_profile:
                verifyActivationAndCreate();

                break;
            case R.id.btn_activation_code_login:
                // Switches the form to code activation: the code field is shown, the
                // username/password pair is hidden, and the name, password and buttons are made
                // visible.
                useUserLogin = false;

                profileCodeInput.setVisibility(View.VISIBLE);
                activationUsernameInput.setVisibility(View.GONE);
                activationPasswordInput.setVisibility(View.GONE);

                profileNameInput.setVisibility(View.VISIBLE);
                profilePasswordInput.setVisibility(View.VISIBLE);

                createProfileButtonsLayout.setVisibility(View.VISIBLE);

                break;
            case R.id.btn_user_password_login:
                // Switches the form to username/password activation, the reverse of the code
                // option above.
                useUserLogin = true;

                profileCodeInput.setVisibility(View.GONE);
                activationUsernameInput.setVisibility(View.VISIBLE);
                activationPasswordInput.setVisibility(View.VISIBLE);

                profileNameInput.setVisibility(View.VISIBLE);
                profilePasswordInput.setVisibility(View.VISIBLE);

                createProfileButtonsLayout.setVisibility(View.VISIBLE);

                break;
            case R.id.btn_cancel:
                // Modes 1 and 3 have no list to go back to, so they close.
                if (mode == 3 || mode == 1) {
                    finish();
                } else {
                    showProfilesList();
                }

                break;
            case R.id.btn_login:
                // The typed password is checked inside login(); the progress frame shows until the
                // reply or the check sends it back.
                login();

                break;
            case R.id.btn_login_cancel:
                if (mode == 3 || mode == 1) {
                    finish();
                } else {
                    showProfilesList();
                }
                break;
            case R.id.btn_forgot_password:
                showForgotPassword();

                break;
            case R.id.btn_forgot_password_cancel:
                if (mode == 2) {
                    finish();
                } else {
                    showProfileLogin();
                }

                break;
            case R.id.btn_forgot_password_ok:
                changePassword();

                break;
            case R.id.avatar_1:
                // showCreateProfile must run while the avatar list is still visible, so that in
                // mode 3 it does not reload the stored profile over the form; the picked key and
                // image are set after it. Each key here must match a case in getAvatarResId.
                showCreateProfile();
                selectedAvatar = "man";
                avatarImage.setImageResource(R.drawable.avatar_man);
                break;
            case R.id.avatar_2:
                showCreateProfile();
                selectedAvatar = "woman";
                avatarImage.setImageResource(R.drawable.avatar_woman);
                break;
            case R.id.avatar_3:
                showCreateProfile();
                selectedAvatar = "kids";
                avatarImage.setImageResource(R.drawable.avatar_kids);
                break;
            case R.id.avatar_4:
                showCreateProfile();
                selectedAvatar = "avatar_4";
                avatarImage.setImageResource(R.drawable.avatar_caucasian);
                break;
            case R.id.avatar_5:
                showCreateProfile();
                selectedAvatar = "avatar_5";
                avatarImage.setImageResource(R.drawable.avatar_female);
                break;
            case R.id.avatar_6:
                showCreateProfile();
                selectedAvatar = "avatar_6";
                avatarImage.setImageResource(R.drawable.avatar_engineer);
                break;
            case R.id.avatar_7:
                showCreateProfile();
                selectedAvatar = "avatar_7";
                avatarImage.setImageResource(R.drawable.avatar_asian);
                break;
            case R.id.avatar_8:
                showCreateProfile();
                selectedAvatar = "avatar_8";
                avatarImage.setImageResource(R.drawable.avatar_african);
                break;
            case R.id.avatar_9:
                showCreateProfile();
                selectedAvatar = "avatar_9";
                avatarImage.setImageResource(R.drawable.avatar_manager);
                break;
        }
    }

    /**
     * Row view for one profile. A click on the placeholder opens the create form; a click on a
     * real profile selects it and logs in.
     */
    private class ProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout holderLayout;
        private ImageView avatarImage;
        private TextView nameText;
        /**
         * Adapter position recorded by bind and read on click to index profiles.
         */
        private int position;

        public ProfileViewHolder(View itemView) {
            super(itemView);

            holderLayout = (LinearLayout) itemView.findViewById(R.id.holder);
            avatarImage = (ImageView) itemView.findViewById(R.id.img_profile_avatar);
            nameText = (TextView) itemView.findViewById(R.id.txt_profile_name);

            holderLayout.setOnClickListener(this);
        }

        private void bind(int pos) {
            position = pos;

            Profile profile = profiles.get(pos);

            // Appending an empty string turns a null name into the text "null" instead of passing
            // null.
            nameText.setText(profile.name + "");
            avatarImage.setImageResource(getAvatarResId(profile.avatarKey));
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.holder:
                    // The placeholder added by loadProfiles has id -1, so it opens the create
                    // form.
                    if (profiles.get(position).id == -1) {
                        showCreateProfile();
                    } else {
                        selectedProfile = profiles.get(position);

                        // A profile without a password logs in straight away; login() skips its
                        // password check because the stored password is blank.
                        if (selectedProfile.password.trim().length() == 0) {
                            login();
                        } else {
                            showProfileLogin();
                        }
                    }

                    break;
            }
        }
    }

    /**
     * Adapter over the outer profiles field. getItemCount and bind read that field on every call,
     * so the list replaced in loadProfiles is shown after notifyDataSetChanged.
     */
    private class ProfileAdapter extends RecyclerView.Adapter<ProfileViewHolder> {

        @Override
        public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.list_item_profile, parent, false);

            return new ProfileViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ProfileViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return profiles.size();
        }
    }
}
