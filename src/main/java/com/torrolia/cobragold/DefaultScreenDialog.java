/*
 * Shows a radio-button dialog for choosing which screen is the default, and stores the checked
 * button's view id in the "sp" preferences under DEFAULT_ACTIVITY. The group is preselected from
 * the saved value. Each change is written as soon as it happens, so the OK button only closes the
 * dialog.
 */
package com.torrolia.cobragold;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

public class DefaultScreenDialog extends androidx.fragment.app.DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SharedPreferences preferences = getActivity().getSharedPreferences("sp", Context.MODE_APPEND);
        // Falls back to the IPTV radio button's id when nothing has been saved; the stored value
        // is a view id, so it only matches buttons in this layout.
        int defaultActivity = preferences.getInt("DEFAULT_ACTIVITY", R.id.rbtn_iptv);
        View dialogView = inflater.inflate(R.layout.fragment_default_activity, null);
        RadioGroup rGroup = (RadioGroup) dialogView.findViewById(R.id.rgbtn_default);
        // The listener is attached before check() below, so the preselection may also fire it and
        // write back the value just read.
        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences preferences = getActivity().getSharedPreferences("sp", Context.MODE_APPEND);
                // apply() saves in the background, so the choice is kept even if the dialog is
                // closed without pressing OK.
                preferences.edit().putInt("DEFAULT_ACTIVITY", checkedId).apply();
            }
        });
        rGroup.check(defaultActivity);
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.setTitle("Default Screen");
        return alertDialogBuilder.create();
    }
}
