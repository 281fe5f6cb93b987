package com.torrolia.cobragold;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.d_2;

public class DefaultScreenDialog extends c.h.a.c_2 {

    @Override
    public Dialog g1(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) f().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SharedPreferences preferences = f().getSharedPreferences("sp", Context.MODE_APPEND);
        int defaultActivity = preferences.getInt("DEFAULT_ACTIVITY", R.id.rbtn_iptv);
        View dialogView = inflater.inflate(R.layout.fragment_default_activity, null);
        RadioGroup rGroup = (RadioGroup) dialogView.findViewById(R.id.rgbtn_default);
        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences preferences = f().getSharedPreferences("sp", Context.MODE_APPEND);
                preferences.edit().putInt("DEFAULT_ACTIVITY", checkedId).apply();
            }
        });
        rGroup.check(defaultActivity);
        d_2.a alertDialogBuilder = new d_2.a(f());
        alertDialogBuilder.o(dialogView);
        alertDialogBuilder.k(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.n("Default Screen");
        alertDialogBuilder.m(R.string.txt_lock_packages);
        return alertDialogBuilder.a();
    }
}
