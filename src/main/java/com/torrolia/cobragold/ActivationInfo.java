/*
 * Holds the activation and login settings as one lazily created shared object, backed by the
 * private SharedPreferences file named ActivationInfo. getInstance reads the stored keys into the
 * fields on its first call only, and later calls return that same object, so a change to a public
 * field is seen by every caller holding it. save writes the fields back under the same keys with
 * apply. A field changed without a later save is lost when the process ends.
 */
package com.torrolia.cobragold;

import android.content.Context;
import android.content.SharedPreferences;

public class ActivationInfo {
    private static ActivationInfo instance = null;

    /**
     * Replaced in getInstance by the stored value, which is null when none was saved.
     */
    public String key = "11112222";
    public String expire;
    public String username;
    public String password;
    public String loginUsername;
    public String loginPassword;
    public String codeId;
    /**
     * Reads as -1 when no id was stored.
     */
    public int userId;
    public String host;
    public String userAgent;
    public String apkPage;
    /**
     * Defaults to 0 both here and when the stored key is missing.
     */
    public int loginMode = 0;
    public Boolean firstTime;

    public static ActivationInfo getInstance()
    {
        // Preferences are read only on this first call, so later edits to the file by other code
        // are not reloaded into the fields.
        if (instance == null) {
            SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences("ActivationInfo",
                    Context.MODE_PRIVATE);
            instance = new ActivationInfo();
            instance.key = preferences.getString("key", null);
            instance.expire = preferences.getString("expire", null);
            instance.username = preferences.getString("username", null);
            instance.password = preferences.getString("password", null);
            instance.codeId = preferences.getString("code_id", null);
            instance.host = preferences.getString("host", null);
            instance.userId = preferences.getInt("user_id", -1);
            instance.loginUsername = preferences.getString("login_username", null);
            instance.loginPassword = preferences.getString("login_password", null);
            instance.loginMode = preferences.getInt("login_mode", 0);
            // With no stored flag, as on a fresh install, this reads as true.
            instance.firstTime = preferences.getBoolean("first_time", true);
            instance.userAgent = preferences.getString("user_agent", null);
            instance.apkPage = preferences.getString("apk_page", null);
            instance.apkPage = preferences.getString("apk_page", null);
        }
        return instance;
    }

    public void save()
    {
        SharedPreferences.Editor edt = MyApplication.getInstance().getSharedPreferences("ActivationInfo",
                Context.MODE_PRIVATE).edit();
        edt.putString("key", key);
        edt.putString("expire", expire);
        edt.putString("username", username);
        edt.putString("password", password);
        edt.putString("code_id", codeId);
        edt.putString("host", host);
        edt.putInt("user_id", userId);
        edt.putString("user_agent", userAgent);
        edt.putString("apk_page", apkPage);
        edt.putString("login_username", loginUsername);
        edt.putString("login_password", loginPassword);
        edt.putInt("login_mode", loginMode);
        edt.putBoolean("first_time", firstTime);
        // apply updates the in-memory preferences at once and queues the disk write, so it returns
        // without waiting for storage.
        edt.apply();
    }
}
