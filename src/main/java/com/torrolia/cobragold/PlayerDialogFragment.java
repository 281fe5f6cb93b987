/*
 * Lets the user pick the default player from two radio buttons and stores the choice as an int
 * under DEFAULT_PLAYER in the diptv preferences. On open the dialog checks the stored choice and
 * copies it into MyApplication.defaultPlayer. Each change is written straight away, so the OK
 * button has nothing left to do.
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

public class PlayerDialogFragment extends androidx.fragment.app.DialogFragment {
    RadioGroup playerGroup;
    SharedPreferences prefs;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        prefs = getActivity().getSharedPreferences("diptv", Context.MODE_APPEND);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dlgView = inflater.inflate(R.layout.fragment_change_player, null);
        playerGroup = (RadioGroup)dlgView.findViewById(R.id.player_radio_group);
        // A missing key means 1. Any other stored value leaves no button checked and
        // MyApplication.defaultPlayer unchanged.
        int defPlayer = prefs.getInt("DEFAULT_PLAYER", 1);
        // Button rbtn_exo_player stands for 0 and rbtn_vlc_player for 1, both in this load switch
        // and in the save switch below.
        switch (defPlayer){
            case 0:
                playerGroup.check(R.id.rbtn_exo_player);
                MyApplication.defaultPlayer = 0;
                break;
            case 1:
                playerGroup.check(R.id.rbtn_vlc_player);
                MyApplication.defaultPlayer = 1;
                break;
        }
        // The choice is saved as soon as the selection changes, so closing the dialog any way
        // keeps it. defaultPlayer is set only when the dialog opens, not on change.
        playerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Only the two known ids are saved. Any other id, such as -1 when the group is
                // cleared, writes nothing.
                switch (checkedId) {
                    case R.id.rbtn_exo_player:
                        prefs.edit().putInt("DEFAULT_PLAYER", 0).apply();
                        break;
                    case R.id.rbtn_vlc_player:
                        prefs.edit().putInt("DEFAULT_PLAYER", 1).apply();
                        break;
                }

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Player").setView(dlgView).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return builder.create();
    }
}
