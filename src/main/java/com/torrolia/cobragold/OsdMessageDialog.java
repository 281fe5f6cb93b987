/*
 * Shows a message in a dialog with a reply box; pressing OK clears MyApplication.osdMessageShown
 * and sends the typed reply back with a GET request. The caller sets message before the dialog is
 * created. onCreateDialog fetches the shared Volley queue that sendOsdReply later uses, so a reply
 * can only be sent after creation.
 */
package com.torrolia.cobragold;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class OsdMessageDialog extends DialogFragment{

    public String message;
    private EditText replyInput;
    private VolleyManager volleyManager;
    private com.android.volley.RequestQueue volleyQueue;
    UrlConfig endpoints = new UrlConfig();

    private void sendOsdReply() {
        String macAddr = MyApplication.getWifiMacAddress();
        if(macAddr == null || macAddr.equals("02:00:00:00:00:00")){
            macAddr = MyApplication.getInterfaceMacAddressAlt("wlan0");
        }
        if(macAddr == ""){
            macAddr = MyApplication.getInterfaceMacAddressAlt("eth0");
        }

        // The reply is passed through Uri.encode, so "ok & thanks" becomes "ok%20%26%20thanks" and
        // cannot split the query; mac and sn are fixed to osd, and read=1 goes with every reply.
        String url = endpoints.getBaseUrl() + "?mode=osd&code=" + ActivationInfo.getInstance().key + "&code_id=" + ActivationInfo.getInstance().codeId + "&mac=osd" + "&sn=osd"+ "&read=1"+"&reply="+Uri.encode(replyInput.getText().toString());

        // Response and error are both ignored; the dialog is already closing, so a failed send is
        // lost without notice.
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(
                com.android.volley.Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                    }
                }
        );
        volleyQueue.add(request);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        volleyQueue = (volleyManager = VolleyManager.getInstance()).getRequestQueue();
        View replyFrame = getActivity().getLayoutInflater().inflate(R.layout.fragment_osd_message_dialog, null);

        TextView txtMessage = (TextView)replyFrame.findViewById(R.id.txt_message);
        txtMessage.setText(message);

        replyInput = (EditText)replyFrame.findViewById(R.id.txt_reply);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Message").setView(replyFrame).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is cleared before the send, so it resets even if the request fails.
                MyApplication.osdMessageShown = false;
                sendOsdReply();
            }

        });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
