/*
 * Lists every category from MyApplication.preferences, each with a lock checkbox, and loads that
 * list itself in onCreateDialog. The checkbox's checked-change listener is the only place that
 * writes level and calls lockCategory or unlockCategory. Tapping the row just flips the checkbox,
 * which then goes through that listener. OK calls the listener set through setDismissListener.
 */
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

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class PackageLockDialog extends androidx.fragment.app.DialogFragment {

    public interface PackageDismissListener {
        void onDismiss();
    }

    private List<Category> packages;
    private RecyclerView recyclerView;
    private PackageLockAdapter adapter;
    private PackageDismissListener dismissListener;

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.fragment_lock_packages, null);
        recyclerView = (RecyclerView) dialogView.findViewById(R.id.rv_categories);
        // Reloaded each time the dialog is created; getItemCount has no null check, so this call
        // must return a list.
        packages = MyApplication.preferences.getAllCategories();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PackageLockAdapter();
        recyclerView.setAdapter(adapter);
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(dialogView);

        alertDialogBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is used without a null check, so setDismissListener must have been
                // called before OK is pressed.
                dismissListener.onDismiss();
            }
        });
        alertDialogBuilder.setTitle(R.string.txt_lock_packages);
        return alertDialogBuilder.create();
    }

    class PackageLockAdapter extends RecyclerView.Adapter<PackageLockItemHolder> {

        @Override
        public int getItemCount() {
            return packages.size();
        }

        @Override
        public void onBindViewHolder(PackageLockItemHolder holder, final int position) {
            holder.bind(position);
        }

        @Override
        public PackageLockItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View item = layoutInflater.inflate(R.layout.lock_packages_list_item, parent, false);
            return new PackageLockItemHolder(item);
        }
    }


    /**
     * Holds a position index rather than the item, so every lookup goes back to
     * packages.get(position).
     */
    private class PackageLockItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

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
                    // Fires on any change of checked state, including the setChecked calls in bind
                    // and onClick; rebinding a recycled row can therefore repeat a lock or unlock
                    // call with the value the item already has.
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
            // Must be set before setChecked below, because the change listener reads position; in
            // the other order, the new state would be written to the previously bound item.
            this.position = position;
            lockBox.setChecked(packages.get(position).level == 1);
            nameView.setText(packages.get(position).name);
        }

        @Override
        public void onClick(View v) {
            // Flipping the box here sends the change through the listener, so row taps and box
            // taps save state the same way.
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
