// Replacement for the rating dialog library (com.codemybrainsout.ratingdialog): the members the app
// calls. It shows the title, a rating bar and a comment field with the hint; a new rating goes to
// the rating listener, and Submit hands the comment to the form listener.
package com.codemybrainsout.ratingdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

public class RatingDialog {
    public static class Builder {
        public interface RatingDialogListener {
            void onRatingSelected(float rating, boolean thresholdCleared);
        }

        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }

        private final Context context;
        private float threshold = 1;
        private String title = "";
        private String formHint = "";
        private int ratingBarColor;
        private RatingDialogListener ratingListener;
        private RatingDialogFormListener formListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder formHint(String formHint) {
            this.formHint = formHint;
            return this;
        }

        public Builder ratingBarColor(int colorRes) {
            this.ratingBarColor = colorRes;
            return this;
        }

        public Builder onRatingChanged(RatingDialogListener listener) {
            this.ratingListener = listener;
            return this;
        }

        public Builder onRatingBarFormSumbit(RatingDialogFormListener listener) {
            this.formListener = listener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }

    private final AlertDialog dialog;

    private RatingDialog(final Builder b) {
        LinearLayout form = new LinearLayout(b.context);
        form.setOrientation(LinearLayout.VERTICAL);
        RatingBar ratingBar = new RatingBar(b.context);
        ratingBar.setNumStars(5);
        if (b.ratingBarColor != 0) {
            ratingBar.setProgressTintList(ColorStateList.valueOf(b.context.getResources().getColor(b.ratingBarColor)));
        }
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (b.ratingListener != null) {
                b.ratingListener.onRatingSelected(rating, rating >= b.threshold);
            }
        });
        final EditText comment = new EditText(b.context);
        comment.setHint(b.formHint);
        form.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        form.addView(comment);
        // The rating bar and comment field always share one dialog, and Submit hands over the
        // comment whatever the rating. The library instead shows its feedback form only after a
        // rating below the threshold.
        dialog = new AlertDialog.Builder(b.context)
                .setTitle(b.title)
                .setView(form)
                .setPositiveButton("Submit", (d, which) -> {
                    if (b.formListener != null) {
                        b.formListener.onFormSubmitted(comment.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
