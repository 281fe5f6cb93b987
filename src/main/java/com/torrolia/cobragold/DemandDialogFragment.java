/*
 * Asks the user for a title and sends it to the server as a demand request through ApiClient.
 * Pressing OK sends the trimmed input, and outside touches do not close the dialog. The message
 * field of the reply is shown as a long toast using the application context, so the toast can
 * still appear after the dialog is gone.
 */
package com.torrolia.cobragold;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class DemandDialogFragment extends androidx.fragment.app.DialogFragment {
    private void sendDemand(String title) {
        // Spaces become %20 before the title goes into the JSON body, and other characters are
        // left as typed; for example "old film" is sent as "old%20film".
        title = title.replaceAll(" ", "%20");
        JSONObject params = new JSONObject();
        try {
            params.put("mode", "demand");
            params.put("title", title);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        ApiClient.getInstance().requestObject(params, new ApiClient.ObjectCallback() {
            @Override
            public void onError(com.android.volley.VolleyError error) {
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A reply without a message field throws JSONException, which is printed, and
                    // no toast is shown.
                    String message = response.getString("message");
                    Toast.makeText(MyApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dlgView = inflater.inflate(R.layout.fragment_user_demands, null);
        final EditText input = (EditText)dlgView.findViewById(R.id.txt_name);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setView(dlgView);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty box is still sent, as an empty title.
                String title = input.getText().toString().trim();
                sendDemand(title);
            }
        });
        builder.setCancelable(false);
        androidx.appcompat.app.AlertDialog d = builder.create();
        d.setCanceledOnTouchOutside(false);
        return d;
    }

}
