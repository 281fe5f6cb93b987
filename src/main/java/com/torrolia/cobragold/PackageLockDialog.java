package com.torrolia.cobragold;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.d_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class PackageLockDialog extends c.h.a.c_2 {

    public interface PackageDismissListener {
        void onDismiss();
    }

    private List<Category> packages;
    private RecyclerView recyclerView;
    private PackageLockAdapter adapter;
    private PackageDismissListener dismissListener;

    @Override
    public android.app.Dialog g1(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) f().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.fragment_lock_packages, null);
        recyclerView = (RecyclerView) dialogView.findViewById(R.id.rv_categories);
        packages = MyApplication.preferences.getAllCategories();
        recyclerView.setLayoutManager(new LinearLayoutManager(f()));
        adapter = new PackageLockAdapter();
        recyclerView.setAdapter(adapter);
        d_2.a alertDialogBuilder = new d_2.a(f());
        alertDialogBuilder.o(dialogView);

        alertDialogBuilder.k(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissListener.onDismiss();
            }
        });
        alertDialogBuilder.m(R.string.txt_lock_packages);
        return alertDialogBuilder.a();
    }

    class PackageLockAdapter extends RecyclerView.g_2<PackageLockItemHolder> {

        @Override
        public int d() {
            return packages.size();
        }

        @Override
        public void j(PackageLockItemHolder holder, final int position) {
            holder.bind(position);
        }

        @Override
        public PackageLockItemHolder l(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = (LayoutInflater) f().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View item = layoutInflater.inflate(R.layout.lock_packages_list_item, parent, false);
            PackageLockItemHolder holder = new PackageLockItemHolder(item);
            return holder;
        }
    }


    private class PackageLockItemHolder extends RecyclerView.d0 implements View.OnClickListener {

        private int position;
        private LinearLayout holder;
        private TextView nameView;
        private CheckBox lockBox;

        public PackageLockItemHolder(View itemView) {
            super(itemView);
            holder = (LinearLayout) itemView.findViewById(R.id.holder);
            nameView = (TextView) itemView.findViewById(R.id.txt_package_name);
            lockBox = (CheckBox) itemView.findViewById(R.id.cbx_locked);
            lockBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        packages.get(position).level = 1;
                        MyApplication.preferences.lockCategory(packages.get(position).id);
                    } else {
                        packages.get(position).level = 0;
                        MyApplication.preferences.unlockCategory(packages.get(position).id);
                    }
                }
            });
            holder.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            lockBox.setChecked(packages.get(position).level == 1);
            nameView.setText(packages.get(position).name);
        }

        @Override
        public void onClick(View v) {
            if (v == holder) {
                if (lockBox.isChecked()) {
                    lockBox.setChecked(false);
                } else {
                    lockBox.setChecked(true);
                }
            }
        }
    }

    public void setDismissListener(PackageDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
