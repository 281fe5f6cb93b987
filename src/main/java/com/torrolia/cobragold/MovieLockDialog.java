/*
 * Lists movie categories, each with a checkbox, so the user can lock or unlock them. Before
 * showing the dialog, the caller passes the list through setPackages and a callback through
 * setDismissListener. Tapping a row or its checkbox flips the category's level between 1 (locked)
 * and 0 and updates MyApplication.preferences. It also rewrites a comma-separated id list stored
 * under LOCKED_MOVIES in the "MS" preferences. OK then calls the dismiss listener.
 */
package com.torrolia.cobragold;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MovieLockDialog extends androidx.fragment.app.DialogFragment {

    public interface MovieDismissListener {
        void onDismiss();
    }

    /**
     * Set by setPackages and read live by the adapter; a null list is shown as empty.
     */
    private List<Category> packages;
    private RecyclerView recyclerView;
    private MovieLockAdapter adapter;
    private MovieDismissListener dismissListener;

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.fragment_lock_packages, null);
        recyclerView = (RecyclerView) dialogView.findViewById(R.id.rv_categories);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MovieLockAdapter();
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

    /**
     * Binds each row to packages.get(position); items are changed in place, so lock changes are
     * visible in the caller's list.
     */
    class MovieLockAdapter extends RecyclerView.Adapter<MovieLockItemHolder> {

        @Override
        public int getItemCount() {
            if (packages == null)
                return 0;
            else
                return packages.size();
        }

        @Override
        public void onBindViewHolder(MovieLockItemHolder holder, int position) {
            holder.bind(packages.get(position));
        }
        @Override
        public MovieLockItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View item = layoutInflater.inflate(R.layout.lock_packages_list_item, parent, false);
            return new MovieLockItemHolder(item);
        }
    }

    /**
     * Keeps the bound Category so that a toggle changes that object directly; bind replaces it
     * when the row is recycled.
     */
    private class MovieLockItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Category item;
        private LinearLayout holder;
        private TextView nameView;
        private CheckBox lockBox;

        public MovieLockItemHolder(View itemView) {
            super(itemView);
            holder = (LinearLayout) itemView.findViewById(R.id.holder);
            nameView = (TextView) itemView.findViewById(R.id.txt_package_name);
            lockBox = (CheckBox) itemView.findViewById(R.id.cbx_locked);
            holder.setOnClickListener(this);
            // A checkbox tap and a row tap both end in toggleLock, which then sets the box from
            // level.
            lockBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLock();
                }
            });
        }

        /**
         * Chooses the branch from item.level, not from the checkbox, so the box's own flip on
         * click is replaced by the state derived from level.
         */
        private void toggleLock() {
            SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences("MS", Context.MODE_APPEND);
            // Each id is followed by a comma, e.g. "3,11,"; the value is "" when nothing is
            // locked.
            String lockedMovies = preferences.getString("LOCKED_MOVIES", "");
            // Worked unlock example: with "3,11," and id 3, the prefixed ",3,11," becomes ",11,",
            // and dropping the leading comma leaves "11,".
            if (item.level == 1) {
                item.level = 0;
                lockBox.setChecked(false);
                MyApplication.preferences.unlockCategory(item.id);
                // Only the whole id goes: unlocking 1 leaves "11," in place.
                lockedMovies = ("," + lockedMovies).replace("," + item.id + ",", ",").substring(1);
            } else {
                item.level = 1;
                lockBox.setChecked(true);
                MyApplication.preferences.lockCategory(item.id);
                // Appends in the "id," form that the unlock branch expects, e.g. "11," with id 3
                // becomes "11,3,".
                lockedMovies = lockedMovies + item.id + ",";
            }
            // Every toggle updates three things together: the Category's level, the shared
            // preferences object and this string.
            preferences.edit().putString("LOCKED_MOVIES", lockedMovies).apply();
        }

        public void bind(Category item) {
            this.item = item;
            lockBox.setChecked(item.level == 1);
            nameView.setText(item.name);
        }

        @Override
        public void onClick(View v) {
            if (v == holder) {
                toggleLock();
            }
        }
    }

    public void setDismissListener(MovieDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Keeps the caller's list by reference and triggers no refresh, so call this before the dialog
     * is shown.
     */
    public void setPackages(List<Category> packages) {
        this.packages = packages;
    }
}
