package com.torrolia.cobragold;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Dialog to pick a background image from the device or go back to the bundled one.
 */
public class BackgroundDialogFragment extends c.h.a.c_2  {
    private Button browseButton;
    private Button defaultButton;

    @Override
    public Dialog g1(Bundle savedInstanceState) {
        LayoutInflater inflater = f().getLayoutInflater();
        View v_ = inflater.inflate(R.layout.dialog_choose_background, null);
        View titleAlert = inflater.inflate(R.layout.alert_title, null);
        TextView title = titleAlert.findViewById(R.id.txtTitle);
        title.setText(R.string.txt_background);
        browseButton = v_.findViewById(R.id.btn_browse);
        browseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.setType("image/*");
                    // The picker is started on the object returned by f() with request code 1, so
                    // the chosen image arrives there under code 1, not in this fragment.
                    f().startActivityForResult(i, 1);
                    e1();
                }
        });
        defaultButton = v_.findViewById(R.id.btn_default);
        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                // Stores the text "null", not a null value, as the bg meta entry. Readers must
                // compare against that string.
                MyApplication.preferences.updateMeta("bg", "null");
                ImageView bg = f().findViewById(R.id.activityBG);
                // The background view may not exist in the current layout, so it is checked before
                // resetting to the default drawable.
                if (bg != null)
                    bg.setImageResource(R.drawable.bg);
                e1();
                }
            });

        AlertDialog.Builder builder = new AlertDialog.Builder(f());
        builder.setCustomTitle(titleAlert);
        builder.setView(v_)
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        e1();
                    }
                });
        return builder.create();
    }
}
