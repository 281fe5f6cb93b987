/*
 * Signs the user in, either with an activation code (activationMode 0) or with a user name and
 * password (activationMode 1), by posting a JSON request through ApiClient. A successful status is
 * stored in ActivationInfo, and the flow then goes on to NMasterActivity, possibly after reloading
 * the category database or offering an app update. Views are looked up across onCreateView,
 * onActivityCreated and onStart, in that lifecycle order. onStart also picks the starting form,
 * builds the progress dialog and, when "remember me" was saved, fills in the stored login and
 * presses activate by itself. showAlert only builds a dialog into alertDialog, so each caller must
 * show it.
 */
package com.torrolia.cobragold;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationFragment extends Fragment implements View.OnClickListener {

    private Button activateButton;
    private Button restoreKeyButton;
    private EditText activationCodeField;
    private View rootView;
    private StreamDatabase prefs;
    /**
     * The code sent in activation mode; it starts empty and is filled by onClick from the field or
     * from the saved key.
     */
    private String activationCode = "";
    private TextView usernameView;
    private TextView passwordView;
    private SwitchCompat rememberSwitch;
    /**
     * 0 shows the code form and sends mode "active"; 1 shows the user/password form and sends mode
     * "login". loginFormSwitcher flips it.
     */
    private int activationMode;
    private LinearLayout loginFormSwitcher;
    private LinearLayout contactUsView;
    /**
     * Replaced by every showAlert call, so a later alert overwrites the reference to an earlier
     * one.
     */
    private AlertDialog alertDialog;
    private ProgressBar progressBar;
    /**
     * Set by handleActivationResponse; the OK button of showAlert and the cancel button of the
     * update prompt move on only when it is true.
     */
    private Boolean activationSuccess = false;
    /**
     * When true, openMainActivity waits one second before starting the next screen; otherwise it
     * starts it at once.
     */
    private Boolean delayedStart = false;
    /**
     * Created in onStart; the database loader's failure path posts its error dialog through it.
     */
    private Handler handler;
    /**
     * Indeterminate "updating database" dialog built in onStart; it is shown before updateDatabase
     * and dismissed by that method's callbacks.
     */
    ProgressDialog updateDialog;


    /**
     * When true, a successful status shows the update prompt instead of continuing to the database
     * step.
     */
    private boolean updateAvailable = false;
    /**
     * On status 101, true forces a database reload even for a user whose firstTime flag is already
     * cleared.
     */
    private boolean skipDatabaseUpdate;

    /**
     * Builds a dialog with a custom title view and stores it in alertDialog without showing it.
     * Its OK button continues to NMasterActivity only after a successful activation.
     */
    private void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true);


        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (activationSuccess) {
                    openMainActivity();
                }
            }
        });

        View customTitle = View.inflate(getActivity(), R.layout.alert_title, null);
        TextView tv = customTitle.findViewById(R.id.txtTitle);
        tv.setText(title);
        builder.setCustomTitle(customTitle);
        alertDialog = builder.create();
    }

    /**
     * Restores the buttons that onClick hid; the restore-key button comes back only in code mode,
     * because the login form keeps it hidden.
     */
    private void showConnectionError() {
        showAlert(MyApplication.getAppContext().getString(R.string.txt_connection_error),
                MyApplication.getAppContext().getString(R.string.txt_server_not_available));
        alertDialog.show();

        progressBar.setVisibility(View.GONE);
        activateButton.setVisibility(View.VISIBLE);
        if (activationMode == 0) {
            restoreKeyButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the server for the user's code with a fixed "restore" request. Status 100 puts the
     * returned "code" into the field; any other status shows the server's "message" as a toast.
     */
    private void restoreKey() {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("mode", "restore");
            jsonRequest.put("code","restore") ;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().requestObject(jsonRequest,new ApiClient.ObjectCallback() {
            @Override
            public void onError(com.android.volley.VolleyError apiError) {
                showConnectionError();
            }
            @Override
            public void onSuccess(JSONObject jsonResult) {
                try {
                    int status = jsonResult.getInt("status");
                    Boolean error = true;
                    if(status==100) {error = false;}
                    if(!error){
                        activationCodeField.setText(jsonResult.getString("code") );
                    }else {
                        Toast.makeText(getActivity(),jsonResult.getString("message"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // These run after the catch, so the buttons come back even when the reply lacks a
                // field and parsing fails.
                progressBar.setVisibility(View.GONE);
                activateButton.setVisibility(View.VISIBLE);
                restoreKeyButton.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * With no network, it shows a connection alert and puts the hidden buttons back, then returns
     * before building any request.
     */
    private void submitActivation() {
        if (!MyApplication.isNetworkConnected()) {
            showAlert(MyApplication.getAppContext().getString(R.string.txt_connection_error),
                    MyApplication.getAppContext().getString(R.string.txt_check_internet_connection));
            alertDialog.show();
            progressBar.setVisibility(View.GONE);
            activateButton.setVisibility(View.VISIBLE);
            if (activationMode == 0) {
                restoreKeyButton.setVisibility(View.VISIBLE);
            }
            return;
        }

        // Get device information
        String wirelessMAC = MyApplication.getWifiMacAddress();
        // When the first lookup gives null or that fixed all-"02" value, the wlan0 interface is
        // read directly instead.
        if (wirelessMAC == null || wirelessMAC.equals("02:00:00:00:00:00")) {
            wirelessMAC = MyApplication.getInterfaceMacAddressAlt("wlan0");
        }

        if (wirelessMAC == "") {
            MyApplication.getInterfaceMacAddressAlt("eth0");
        }

        MyApplication.getSerialNumber();
        MyApplication.getDefaultIpAddress();


        // Stays empty when the package lookup fails, and is sent as "app_ver" either way.
        String appVersion = "";
        PackageInfo pInfo;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        JSONObject jsonRequest = new JSONObject();

        try {
            // Code mode sends the typed code. Login mode sends a fixed ten-zero code together with
            // the credentials, and copies those credentials into ActivationInfo before any reply
            // arrives.
            if(activationMode==0) {
                jsonRequest.put("mode", "active");
                jsonRequest.put("code", activationCode);
                jsonRequest.put("app_ver", appVersion);
                jsonRequest.put("remember_me",rememberSwitch.isChecked());
            }else{
                jsonRequest.put("mode", "login");
                jsonRequest.put("code","0000000000");

                // Appending "" turns the CharSequence from getText into a String for the JSON
                // body.
                jsonRequest.put("user", this.usernameView.getText()+"");
                jsonRequest.put("pass", this.passwordView.getText()+"");

                jsonRequest.put("app_ver", appVersion);
                jsonRequest.put("remember_me",rememberSwitch.isChecked());
                ActivationInfo.getInstance().loginUsername=this.usernameView.getText()+"";
                ActivationInfo.getInstance().loginPassword=this.passwordView.getText()+"";

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A reply of any status goes to handleActivationResponse; only transport errors reach
        // showConnectionError.
        ApiClient.getInstance().requestObject(jsonRequest,new ApiClient.ObjectCallback() {
            @Override
            public void onError(com.android.volley.VolleyError apiError) {
                showConnectionError();
            }

            @Override
            public void onSuccess(JSONObject jsonResult) {
                handleActivationResponse(jsonResult);
            }
        });
    }

    /**
     * getCurrentFocus can be null when nothing has focus; the empty catch swallows the resulting
     * exception, so the call simply does nothing then.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        try {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * The delayed path checks getActivity again, because the fragment may have been detached
     * during the one-second wait. It starts the screen from the Application context, which is why
     * FLAG_ACTIVITY_NEW_TASK is set. Both paths finish the host activity, so Back does not return
     * to sign-in.
     */
    private void openMainActivity() {

        if (delayedStart) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Activity activity = getActivity();
                    if (activity != null) {
                        Intent i = new Intent(activity.getApplicationContext(), NMasterActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.getApplication().startActivity(i);
                        getActivity().finish();
                    }
                }
            }, 1000);
        } else {
            Intent i = new Intent(getActivity().getApplicationContext(), NMasterActivity.class);
            getActivity().startActivity(i);
            getActivity().finish();
        }

    }

    /**
     * Supplies the contact URL and the version-check URL that the browser intents open.
     */
    UrlConfig contactLinks = new UrlConfig();

    /**
     * OK opens the version-check URL in a browser. Cancel continues to NMasterActivity only if
     * activation succeeded. The dialog here is a local variable and does not replace the
     * alertDialog field.
     */
    private void showUpdatePrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder
                .setTitle(MyApplication.getAppContext().getString(R.string.txt_update))
                .setMessage(R.string.txt_new_update_avaliable)
                .setCancelable(true);


        builder
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(contactLinks.getVersionCheckUrl()));
                        startActivity(browserIntent);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (activationSuccess) {
                            openMainActivity();
                        }
                    }
                });

        View customTitle = View.inflate(getActivity(), R.layout.alert_title, null);
        TextView tv = customTitle.findViewById(R.id.txtTitle);
        tv.setText(R.string.txt_update);
        builder.setCustomTitle(customTitle);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Dismisses the progress dialog and shows a success or failure alert. Its OK button leads on
     * only if activationSuccess is set.
     */
    private void showDatabaseUpdateResult(Boolean success) {
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        if (success) {
            showAlert(MyApplication.getAppContext().getString(R.string.txt_database_update),
                    MyApplication.getAppContext().getString(R.string.txt_database_updated_successfully));
        } else {
            showAlert(MyApplication.getAppContext().getString(R.string.txt_database_update),
                    MyApplication.getAppContext().getString(R.string.txt_database_update_error));
        }
        alertDialog.show();
    }

    /**
     * Clears firstTime and saves before loading, so a later status 101 can skip the reload. On
     * success the loader goes straight to NMasterActivity; on failure the error dialog is posted
     * through the handler created in onStart.
     */
    private void updateDatabase() {
        ActivationInfo actInfo = ActivationInfo.getInstance();
        actInfo.firstTime = false;
        actInfo.save();

        CategoryLoader categoryLoader = new CategoryLoader(new CategoryLoader.LoaderCallback() {
            @Override
            public void onSuccess() {
                if (updateDialog != null) {
                    updateDialog.dismiss();
                }
                Activity activity = getActivity();
                if (activity != null) {
                    Intent i = new Intent(activity.getApplicationContext(), NMasterActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.getApplication().startActivity(i);
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure() {
                if (updateDialog != null) {
                    updateDialog.dismiss();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDatabaseUpdateResult(false);
                    }
                });
            }
        });

        categoryLoader.load();
    }

    /**
     * Each getString here throws JSONException if its key is missing. That ends in the catch at
     * the bottom before the switch runs, so no status branch is taken.
     */
    private void handleActivationResponse(JSONObject response) {
        int status;
        String message = "";
        try {

            status = response.getInt("status");
            message = "" + response.getString("message");
            ActivationInfo.getInstance().username = response.getString("username");
            ActivationInfo.getInstance().password = response.getString("password");
            ActivationInfo.getInstance().expire = response.getString("expire");
            ActivationInfo.getInstance().codeId = response.getString("code_id");
            ActivationInfo.getInstance().userAgent = response.getString("user_agent");
            // "host" is optional; when it is absent the previous value in ActivationInfo is kept.
            try {
                ActivationInfo.getInstance().host = response.getString("host");
            } catch (Exception e) {

            }

            try {
                ActivationInfo.getInstance().apkPage = response.getString("apk_page");
            } catch (Exception e) {
                ActivationInfo.getInstance().apkPage = "http://google.com";
            }


            // 100 is a new activation and always goes to the update prompt or a database reload.
            // 101 reloads only when needed. Any other status shows the server message as an error.
            switch (status) {
                case 100:
                    progressBar.setVisibility(View.GONE);
                    activateButton.setVisibility(View.VISIBLE);
                    restoreKeyButton.setVisibility(View.VISIBLE);
                    prefs.updateMeta("activation_code", activationCode);
                    ActivationInfo.getInstance().key = activationCode;

                    ActivationInfo.getInstance().loginUsername = usernameView.getText()+"";
                    ActivationInfo.getInstance().loginPassword = passwordView.getText()+"";
                    activationSuccess = true;
                    getActivity().getSharedPreferences("RSP", Context.MODE_APPEND).edit().putBoolean("REMEMBER_ME",rememberSwitch.isChecked()).apply();
                    String awesomeMessage = MyApplication.getAppContext().getString(R.string.txt_your_account_expires);
                    // For a message "Done", the text becomes "Done.\n" followed by the expiry
                    // label and the expire value.
                    showAlert(MyApplication.getAppContext().getString(R.string.txt_congratulations), message + ".\n" + awesomeMessage + ActivationInfo.getInstance().expire);
                    if(updateAvailable){
                        showUpdatePrompt();
                    }else {
                        updateDialog.show();
                        updateDatabase();
                    }

                    // Saved after the fields above are set, so the key and login details persist
                    // for the remember-me path.
                    ActivationInfo.getInstance().save();
                    break;
                case 101:
                    progressBar.setVisibility(View.GONE);
                    activateButton.setVisibility(View.VISIBLE);
                    restoreKeyButton.setVisibility(View.VISIBLE);
                    prefs.updateMeta("activation_code", activationCode);
                    ActivationInfo.getInstance().key = activationCode;

                    ActivationInfo.getInstance().loginUsername = usernameView.getText()+"";
                    ActivationInfo.getInstance().loginPassword = passwordView.getText()+"";

                    activationSuccess = true;
                    getActivity().getSharedPreferences("RSP", Context.MODE_APPEND).edit().putBoolean("REMEMBER_ME",rememberSwitch.isChecked()).apply();

                    if(updateAvailable){
                        showUpdatePrompt();
                    }else {

                        updateDialog.show();
                        // Example: a returning user with firstTime false and skipDatabaseUpdate
                        // false goes straight to NMasterActivity. A first-time user goes through
                        // updateDatabase, which clears firstTime.
                        if(!skipDatabaseUpdate && !ActivationInfo.getInstance().firstTime) {
                            if (updateDialog != null) {
                                updateDialog.dismiss();
                            }
                            Activity activity = getActivity();
                            if (activity != null) {
                                Intent i = new Intent(activity.getApplicationContext(), NMasterActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.getApplication().startActivity(i);
                                getActivity().finish();
                            }
                        }else{
                            updateDatabase();
                        }
                    }
                    ActivationInfo.getInstance().save();

                    break;
                default:
                    progressBar.setVisibility(View.GONE);
                    activateButton.setVisibility(View.VISIBLE);
                    if (activationMode == 0) {
                        restoreKeyButton.setVisibility(View.VISIBLE);
                    }
                    // Makes sure the form is visible again so the user can retry after the error
                    // alert.
                    rootView.setVisibility(View.VISIBLE);
                    activationSuccess = false;
                    showAlert(MyApplication.getAppContext().getString(R.string.txt_error), message);
                    alertDialog.show();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after onCreateView, so getView() already returns the inflated layout; onStart relies on
     * the buttons found here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activateButton = (Button) getView().findViewById(R.id.btn_activate);
        restoreKeyButton = (Button) getView().findViewById(R.id.btn_restore_key);
        activationCodeField = (EditText) getView().findViewById(R.id.txt_activation_code);
        activateButton.setOnClickListener(this);
        restoreKeyButton.setOnClickListener(this);
    }

    /**
     * A non-blank typed code wins. A blank field with remember-me set falls back to the saved key;
     * otherwise the previous value stays. Only code mode rejects an empty code, so login mode goes
     * ahead with a blank one.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == activateButton.getId()) {
            if(activationCodeField.getText().toString().trim().length()>0) {
                activationCode = activationCodeField.getText().toString();
            }else if(getActivity().getSharedPreferences("RSP", Context.MODE_APPEND).getBoolean("REMEMBER_ME",false)){
                activationCode = ActivationInfo.getInstance().key;
            }

            if (activationCode.trim().length() == 0 && activationMode == 0) {
                DialogHelper.showMessage(getActivity(), "Invalid Code", "Please enter a valid activation code.");
                return;
            }

            // Hides both buttons while the request is pending; every response path puts them back.
            activateButton.setVisibility(View.GONE);
            restoreKeyButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            submitActivation();
        }else  if (v.getId() == restoreKeyButton.getId()) {
            activateButton.setVisibility(View.GONE);
            restoreKeyButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            restoreKey();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_activation, container, false);
        rootView = v;
        progressBar = (ProgressBar) v.findViewById(R.id.pbar);

        contactUsView = (LinearLayout) v.findViewById(R.id.contact_us);

        contactUsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(contactLinks.getContactUrl()));
                startActivity(browserIntent);
            }
        });
        return v;
    }

    /**
     * The local activationCode here shadows the field and does not change what onClick sends.
     */
    @Override
    public void onStart() {
        super.onStart();
        prefs = new StreamDatabase(getActivity());
        String activationCode = prefs.getMetaValue("activation_code");
        usernameView = (TextView) rootView.findViewById(R.id.txt_username);
        passwordView = (TextView) rootView.findViewById(R.id.txt_password);
        rememberSwitch = (SwitchCompat) rootView.findViewById(R.id.remember);
        loginFormSwitcher = (LinearLayout) rootView.findViewById(R.id.btn_switch_login_form);
        loginFormSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles between the two forms, swapping visible fields, button label and
                // switcher text. The switcher's text lives in its second child.
                if (activationMode == 0) {
                    activationMode = 1;
                    activationCodeField.setVisibility(View.GONE);
                    usernameView.setVisibility(View.VISIBLE);
                    passwordView.setVisibility(View.VISIBLE);
                    activateButton.setText("Login");
                    restoreKeyButton.setVisibility(View.GONE);

                    TextView textView = (TextView) loginFormSwitcher.getChildAt(1);
                    textView.setText(getResources().getText(R.string.txt_login_using_activation_code));
                } else {
                    activationMode = 0;
                    activationCodeField.setVisibility(View.VISIBLE);
                    usernameView.setVisibility(View.GONE);
                    passwordView.setVisibility(View.GONE);
                    activateButton.setText("Activate");
                    restoreKeyButton.setVisibility(View.VISIBLE);

                    TextView textView = (TextView) loginFormSwitcher.getChildAt(1);
                    textView.setText(getResources().getText(R.string.login_using_user_password));
                }
            }
        });

        activationMode = getActivity().getSharedPreferences("SP", Context.MODE_APPEND).getInt("ACTIVATION_MODE", 0);

        // A stored mode of 0 opens the user/password form
        if (activationMode == 0) {
            activationMode = 1;
            activationCodeField.setVisibility(View.GONE);
            usernameView.setVisibility(View.VISIBLE);
            passwordView.setVisibility(View.VISIBLE);
            activateButton.setText("Login");
            restoreKeyButton.setVisibility(View.GONE);

            TextView textView = (TextView) loginFormSwitcher.getChildAt(1);
            textView.setText(getResources().getText(R.string.txt_login_using_activation_code));
        } else {
            // Any stored value other than 0 opens the code form.
            activationMode = 0;
            activationCodeField.setVisibility(View.VISIBLE);
            usernameView.setVisibility(View.GONE);
            passwordView.setVisibility(View.GONE);
            activateButton.setText("Activate");
            restoreKeyButton.setVisibility(View.VISIBLE);

            TextView textView = (TextView) loginFormSwitcher.getChildAt(1);
            textView.setText(getResources().getText(R.string.login_using_user_password));
        }


        // The switch starts at the saved remember-me choice; that choice is written back only
        // after a successful status.
        rememberSwitch.setChecked(getActivity().getSharedPreferences("RSP", Context.MODE_APPEND).getBoolean("REMEMBER_ME",false));

        activationCode.equals("null");

        // Update Progress Dialog
        updateDialog = new ProgressDialog(getActivity());
        updateDialog.setIndeterminate(true);
        updateDialog.setMessage(MyApplication.getAppContext().getString(R.string.txt_updating_system_database));
        // Custom Title
        View customTitle = View.inflate(getActivity(), R.layout.alert_title, null);
        TextView tv = customTitle.findViewById(R.id.txtTitle);
        tv.setText("Please wait ...");
        updateDialog.setCustomTitle(customTitle);

        // Made here on the thread running onStart, which is the main thread, so posted dialogs run
        // on it.
        handler = new Handler();
        setupHideKeyboard(rootView);
        // This runs last because the click handler needs the progress bar, prefs and update dialog
        // set up above. performClick goes through onClick, so the saved login is submitted with no
        // user action.
        if(getActivity().getSharedPreferences("RSP", Context.MODE_APPEND).getBoolean("REMEMBER_ME",false)){
            usernameView.setText(ActivationInfo.getInstance().loginUsername);
            passwordView.setText(ActivationInfo.getInstance().loginPassword);
            activateButton.performClick();
        }
    }

    /**
     * Walks the view tree depth-first. Every non-EditText view gets a touch listener that hides
     * the keyboard and returns false, so the touch still reaches the view's normal handling. Each
     * such call replaces any touch listener the view had before.
     */
    public void setupHideKeyboard(View view) {

        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(getActivity());
                    return false;
                }
            });
        }


        //If a layout container, iterate over children seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupHideKeyboard(innerView);
            }
        }
    }

}
