/*
 * Static helpers that show simple AlertDialogs in the light AppCompat dialog theme and convert dp
 * to pixels. Both dialog helpers swallow any exception raised while building or showing the
 * dialog, so a bad context gives no dialog and no error.
 */
package com.torrolia.cobragold;

import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;

public class DialogHelper {
    public static float dipToPixels(Context context, int dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: 10 dp at a density of 2.0 gives 20.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }
    public static void showMessage(Context context, String title, String str){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog);
            builder.setTitle(title);
            builder.setMessage(str);
            // Only a dismiss button is offered, and its label is fixed text rather than a string
            // resource.
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dlg = builder.create();
            dlg.show();
        }
        catch (Exception ex){

        }
    }
    public static void showConfirm(Context context, String title, String str, DialogInterface.OnClickListener onYes,
                                    DialogInterface.OnClickListener onCancel){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog);
            builder.setTitle(title);
            builder.setMessage(str);
            // Either listener may be null, in which case that button only closes the dialog.
            builder.setNegativeButton(R.string.txt_cancel, onCancel);
            builder.setPositiveButton(R.string.txt_ok, onYes);
            builder.create().show();
        }
        catch (Exception ex){

        }
    }
}
