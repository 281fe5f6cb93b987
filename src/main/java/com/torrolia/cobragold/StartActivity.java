/*
 * Only hosts the activation fragment and keeps no state of its own.
 */
package com.torrolia.cobragold;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Login and activation screen: hosts ActivationFragment, which reads the form to show from
 * SP/ACTIVATION_MODE.
 */
public class StartActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new ActivationFragment()).commit();
        }
    }
}
