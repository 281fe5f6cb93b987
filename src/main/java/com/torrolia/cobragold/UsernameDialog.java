/*
 * Prompts for a name in a non-cancelable alert dialog and, on OK, saves it trimmed under USERNAME
 * in the lowercase "sp" preferences. Preference file names are case-sensitive, so this store is
 * separate from the "SP" file that PasswordDialog uses. Nothing is returned to the caller; code
 * that needs the name reads it back from those preferences.
 */
package com.torrolia.cobragold;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class UsernameDialog extends androidx.fragment.app.DialogFragment {

    public UsernameDialog()
    {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View loginFrame = inflater.inflate(R.layout.fragment_name, null);

        final EditText txtName = (EditText) loginFrame.findViewById(R.id.txt_name);
        androidx.appcompat.app.AlertDialog.Builder aBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        aBuilder.setView(loginFrame);
        aBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only OK writes; input of just spaces is saved as an empty string rather than
                // skipped.
                SharedPreferences prefs = getActivity().getSharedPreferences("sp", Context.MODE_APPEND);
                SharedPreferences.Editor spEditor = prefs.edit();
                spEditor.putString("USERNAME", txtName.getText().toString().trim());
                spEditor.apply();
            }
        });
        aBuilder.setCancelable(false);
        Dialog loginDialog = aBuilder.create();
        loginDialog.setCanceledOnTouchOutside(false);

        return loginDialog;
    }
}
