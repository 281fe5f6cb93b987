/*
 * Shows a dialog of radio buttons for English, Arabic or Persian, pre-checked from the "LANGUAGE"
 * int in the "MS" preferences. OK stores the checked choice as 0, 1 or 2 and restarts the host
 * activity; Cancel only closes the dialog.
 */
package com.torrolia.cobragold;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

public class LanguageDialogFragment extends androidx.fragment.app.DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because setView on the dialog builder supplies the container.
        final View view = inflater.inflate(R.layout.fragment_choose_language_dialog, null);
        final RadioGroup languageGroup = (RadioGroup) view.findViewById(R.id.rgroup_language);
        final SharedPreferences preferences = getActivity().getSharedPreferences("MS", Context.MODE_APPEND);
        final SharedPreferences.Editor prefsEditor = preferences.edit();
        // 0 = English, 1 = Arabic, 2 = Persian
        int selectedLanguage = preferences.getInt("LANGUAGE", 0);
        // Any stored value other than 0, 1 or 2 leaves no button checked.
        switch (selectedLanguage){
            case 0:
                languageGroup.check(R.id.rbtn_english);
                break;
            case 1:
                languageGroup.check(R.id.rbtn_arabic);
                break;
            case 2:
                languageGroup.check(R.id.rbtn_persian);
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.txt_choose_language)
                .setView(view)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // With nothing checked this returns -1, no case matches and the stored
                        // value stays as it was, though the activity still restarts below.
                        int selectedLanguage = languageGroup.getCheckedRadioButtonId();
                        switch(selectedLanguage){
                            case R.id.rbtn_english:
                                prefsEditor.putInt("LANGUAGE", 0);
                                // apply updates the in-memory preferences at once and writes to
                                // disk in the background.
                                prefsEditor.apply();
                                break;
                            case R.id.rbtn_arabic:
                                prefsEditor.putInt("LANGUAGE", 1);
                                prefsEditor.apply();
                                break;
                            case R.id.rbtn_persian:
                                prefsEditor.putInt("LANGUAGE", 2);
                                prefsEditor.apply();
                                break;
                        }
                        dialog.dismiss();
                        // Finishes the host and starts it again with the intent that launched it,
                        // even when the choice did not change.
                        getActivity().finish();
                        startActivity(getActivity().getIntent());
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

}
