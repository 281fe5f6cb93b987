/*
 * Shows a plain list of labels and turns a tap into a dialog fragment or a started screen by
 * position alone. Positions 0 to 5 open dialogs, with position 4 going through the two-step
 * password flow, and every later position indexes SCREENS. The background dialog's image pick
 * returns through onActivityResult and is stored as metadata.
 */
package com.torrolia.cobragold;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Settings and main menu: one entry for each settings dialog and for the screens that no other
 * screen starts.
 */
public class MainMenuActivity extends AppCompatActivity {
    private static final String[] ITEMS = {"Player", "Default screen", "Language", "Background", "Lock password",
            "Request a title", "Help", "Packages", "Video on demand", "Movies", "Multi player", "Recordings"};
    /**
     * Parallel to ITEMS from position 6 on: entry i here opens the label at ITEMS[i + 6], so
     * "Movies" at position 9 starts SCREENS[3]. A new label needs its screen added at the matching
     * place here.
     */
    private static final Class<?>[] SCREENS = {HelpActivity.class, MasterActivity.class, NewMainActivity.class,
            MoviesMainActivity.class, MultiPlayerActivity.class, RecordingsActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ITEMS));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(position);
            }
        });
        setContentView(list);
    }

    private void open(int position) {
        switch (position) {
            case 0:
                new PlayerDialogFragment().show(getSupportFragmentManager(), "player");
                break;
            case 1:
                new DefaultScreenDialog().show(getSupportFragmentManager(), "default_screen");
                break;
            case 2:
                new LanguageDialogFragment().show(getSupportFragmentManager(), "language");
                break;
            case 3:
                new BackgroundDialogFragment().show(getSupportFragmentManager(), "background");
                break;
            case 4:
                askPassword(1);
                break;
            case 5:
                new DemandDialogFragment().show(getSupportFragmentManager(), "demand");
                break;
            default:
                // Positions 6 to 11 map to SCREENS indices 0 to 5; the equal tail length of the
                // two arrays keeps the index in range.
                startActivity(new Intent(this, SCREENS[position - 6]));
        }
    }

    /** Mode 1 checks the old lock password; once it matches, mode 2 stores the new one. */
    private void askPassword(final int mode) {
        PasswordDialog dialog = new PasswordDialog();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        dialog.setArguments(args);
        dialog.setResultListener(new PasswordDialog.ResultListener() {
            @Override
            public void onResult(boolean success) {
                // A correct old password chains straight into mode 2; success in mode 2 ends the
                // flow silently, and a failure in either mode only shows the toast.
                if (success && mode == 1) {
                    askPassword(2);
                } else if (!success) {
                    Toast.makeText(MainMenuActivity.this, "Wrong Password", Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "password_fragment");
    }

    /** The background dialog's "browse" picks an image with request code 1; it becomes meta "bg". */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a URI are ignored; the URI is stored in its string
        // form.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            MyApplication.preferences.updateMeta("bg", data.getData().toString());
        }
    }
}
