package com.torrolia.cobragold;

import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.app.d_2;

public class DialogHelper {
    /**
     * Converts density-independent pixels to physical pixels for the current display. For example,
     * 10 dip on a screen with density 2.0 gives 20.0.
     */
    public static float dipToPixels(Context context, int dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }
    /**
     * Builds and shows a message dialog with one "Cancel" button. Any exception while building or
     * showing it is swallowed, so callers get no signal of failure.
     */
    public static void showMessage(Context context, String title, String str){
        try {
            d_2.a builder = new d_2.a(context, R.style.Theme_AppCompat_Light_Dialog);
            builder.n(title);
            builder.g(str);
            builder.i("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            d_2 dlg = builder.a();
            dlg.show();
        }
        catch (Exception ex){

        }
    }
    /**
     * Attaches onCancel to the txt_cancel label and onYes to txt_ok. Exceptions are swallowed as
     * in showMessage.
     */
    public static void showConfirm(Context context, String title, String str, DialogInterface.OnClickListener onYes,
                                    DialogInterface.OnClickListener onCancel){
        try {
            d_2.a builder = new d_2.a(context, R.style.Theme_AppCompat_Light_Dialog);
            builder.n(title);
            builder.g(str);
            builder.h(R.string.txt_cancel, onCancel);
            builder.k(R.string.txt_ok, onYes);
            builder.a().show();
        }
        catch (Exception ex){

        }
    }
}
