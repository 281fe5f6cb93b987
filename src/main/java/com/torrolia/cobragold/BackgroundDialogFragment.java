/*
 * Shows a dialog for choosing the screen background, with a custom title, a browse button, a
 * default button and a cancel button. Browse opens the system content picker for images and then
 * closes the dialog, and the hosting activity handles the picked image. Default stores a marker
 * under the bg meta key. When the current activity has a view with id activityBG, Default also
 * resets that view to the bundled bg drawable at once.
 */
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

public class BackgroundDialogFragment extends androidx.fragment.app.DialogFragment  {
    private Button browseButton;
    private Button defaultButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because AlertDialog supplies the container for a view given to
        // setView.
        View dialogView = inflater.inflate(R.layout.dialog_choose_background, null);
        View titleAlert = inflater.inflate(R.layout.alert_title, null);
        TextView title = titleAlert.findViewById(R.id.txtTitle);
        title.setText(R.string.txt_background);
        browseButton = dialogView.findViewById(R.id.btn_browse);
        browseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.setType("image/*");
                    // The picker is started on the object returned by getActivity() with request code 1, so
                    // the chosen image arrives there under code 1, not in this fragment.
                    getActivity().startActivityForResult(i, 1);
                    dismiss();
                }
        });
        defaultButton = dialogView.findViewById(R.id.btn_default);
        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                // Stores the four-letter text null, not a Java null.
                MyApplication.preferences.updateMeta("bg", "null");
                ImageView bg = getActivity().findViewById(R.id.activityBG);
                // A host without that view only gets the stored setting changed.
                if (bg != null)
                    bg.setImageResource(R.drawable.bg);
                dismiss();
                }
            });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(titleAlert);
        builder.setView(dialogView)
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                });
        return builder.create();
    }
}
