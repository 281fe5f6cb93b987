package com.torrolia.cobragold;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Inflates activity_exo_video and does nothing else in onCreate.
 */
public class ExoVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exo_video);
    }
}
