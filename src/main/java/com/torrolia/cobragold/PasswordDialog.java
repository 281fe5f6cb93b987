/*
 * Asks for the lock password in an alert dialog and reports a true/false result through
 * ResultListener when OK is pressed. The stored password lives under LOCK_PASS in the "SP"
 * preferences. verifyPassword reads that value and saveLockPassword overwrites it, and all
 * checking happens in the OK click, not while typing.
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
import android.widget.TextView;

/**
 * Argument "mode": 0 verifies the lock password, 1 checks the old one, and 2 saves a new one. OK passes the
 * result to resultListener, which must be set before the button is pressed.
 */
public class PasswordDialog extends androidx.fragment.app.DialogFragment {

    private TextView hintView;
    private EditText passwordInput;
    private ResultListener resultListener;
    private int mode;

    public PasswordDialog() {
    }

    /**
     * Stores the input as typed, even when empty, and reports true unconditionally; apply writes
     * to disk in the background, yet later reads of the same preferences see the new value at
     * once.
     */
    private boolean saveLockPassword() {
        SharedPreferences prefs = getActivity().getSharedPreferences("SP", Context.MODE_APPEND);
        SharedPreferences.Editor spEditor = prefs.edit();
        spEditor.putString("LOCK_PASS", passwordInput.getText().toString());
        spEditor.apply();

        return true;
    }

    // Modes: 0 = verify, 1 = change step 1 (old password), 2 = change step 2 (new password)
    private boolean checkPassword() {
        if (mode == 0) {
            return verifyPassword();

        } else if (mode == 1) {
            return verifyPassword();

        } else if (mode == 2) {
            return saveLockPassword();
        }
        return false;
    }

    /**
     * An exact, case-sensitive match with no trimming, so a trailing space fails; when nothing has
     * been saved yet, the input is compared with a built-in default instead.
     */
    private boolean verifyPassword() {
        SharedPreferences prefs = getActivity().getSharedPreferences("SP", Context.MODE_APPEND);
        String val = prefs.getString("LOCK_PASS", "2255");

        if (passwordInput.getText().toString().equals(val)) {
            return true;
        }
        return false;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A mode other than 0, 1 or 2 leaves title and hint unset, and OK then always reports
        // false.
        mode = getArguments().getInt("mode");
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View loginFrame = inflater.inflate(R.layout.fragment_password, null);

        passwordInput = (EditText) loginFrame.findViewById(R.id.txt_password);
        hintView = (TextView) loginFrame.findViewById(R.id.txt_hint);

        androidx.appcompat.app.AlertDialog.Builder aBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        aBuilder.setView(loginFrame);
        // The positive button closes the dialog whatever the result, so a failed check reaches the
        // caller only as false.
        aBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                resultListener.onResult(checkPassword());
            }
        });

        if (mode == 0) {
            aBuilder.setTitle(R.string.txt_enter_password);
            hintView.setText(R.string.txt_enter_lock_password);

        } else if (mode == 1) {
            aBuilder.setTitle(R.string.txt_change_password);
            hintView.setText(R.string.txt_enter_old_lock_password);

        } else if (mode == 2) {
            aBuilder.setTitle(R.string.txt_change_password);
            hintView.setText(R.string.txt_enter_new_lock_password);
        }

        return aBuilder.create();
    }

    public interface ResultListener {
        void onResult(boolean success);
    }

    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }
}
