/*
 * Entry screen where the user can submit an M3U playlist link or switch to activation-code or
 * user/password sign-in. A stored REMEMBER_ME flag sends the user straight to StartActivity. Each
 * sign-in choice records an ACTIVATION_MODE value in shared preferences, passes one as an intent
 * extra, and finishes this screen so back navigation does not return to it.
 */
package com.torrolia.cobragold;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class M3UListActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText m3uLinkInput;
    private Button activateButton;
    LinearLayout activationCodeButton;
    LinearLayout userPasswordButton;


    @Override
    public void onClick(View view) {

        // For example, input of only spaces shows the toast. Any input with at least one non-space
        // character is sent untrimmed to NChannelsActivity, with M3U_LIST set to true.
        switch (view.getId()) {
            case R.id.btn_activate:
                if (m3uLinkInput.getText().toString().trim().length() > 0)
                {
                    Intent i = new Intent(this, NChannelsActivity.class);
                    i.putExtra("M3U_LIST",true);
                    i.putExtra("M3U_LIST_LINK",m3uLinkInput.getText().toString());
                    startActivity(i);
                }
                else
                {
                    Toast.makeText(this,"Enter the m3u list link",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_activation_code_login:
                launchLoginWithActivationCode();
                break;
            case R.id.btn_user_password_login:
                launchLoginWithUserAndPassword();
                break;
            default:
                break;
        }
    }

    private void launchLoginWithActivationCode()
    {
        Intent i = new Intent(this,ProfileActivity.class);
        // Stores ACTIVATION_MODE 1 in the SP preferences and puts 0 in the extra. apply() writes
        // in the background, so the next screen starts without waiting for it.
        getSharedPreferences("SP", Context.MODE_APPEND).edit().putInt("ACTIVATION_MODE",  1).apply();
        i.putExtra("ACTIVATION_MODE",  0);
        startActivity(i);
        finish();
    }

    private void launchLoginWithUserAndPassword()
    {
        Intent i = new Intent(this,StartActivity.class);
        // Stores ACTIVATION_MODE 0 in the SP preferences and puts 1 in the extra before opening
        // StartActivity.
        getSharedPreferences("SP", Context.MODE_APPEND).edit().putInt("ACTIVATION_MODE",  0).apply();
        i.putExtra("ACTIVATION_MODE",  1);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // REMEMBER_ME in the RSP preferences decides whether the screen is skipped. It reads false
        // when the key is absent.
        boolean isLogged = getSharedPreferences("RSP",Context.MODE_APPEND).getBoolean("REMEMBER_ME", false);
        if (isLogged)
        {
            Intent i = new Intent(this,StartActivity.class);
            startActivity(i);
            finish();
        }

        setContentView(R.layout.activity_m3_ulist);

        m3uLinkInput = (EditText) findViewById(R.id.txt_m3u_list);
        activateButton = (Button) findViewById(R.id.btn_activate);
        activationCodeButton = (LinearLayout) findViewById(R.id.btn_activation_code_login);
        userPasswordButton = (LinearLayout) findViewById(R.id.btn_user_password_login);

        activateButton.setOnClickListener(this);
        activationCodeButton.setOnClickListener(this);
        userPasswordButton.setOnClickListener(this);
    }


}
