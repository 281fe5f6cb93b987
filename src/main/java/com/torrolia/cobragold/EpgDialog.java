/*
 * Shows a channel's programme guide in a WebView inside a dialog whose only button is OK.
 * onCreateDialog builds the view. onStart then gathers the device's MAC address, the serial number
 * and the stored activation code, and loads a server page for the channel named in the CH_ID and
 * CH_NAME arguments. Those arguments must therefore be set before the dialog is shown.
 */
package com.torrolia.cobragold;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

public class EpgDialog extends DialogFragment {

    private UrlConfig config;
    WebView webView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.fragment_epg, null);
        webView = (WebView) dialogView.findViewById(R.id.web_view);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        builder.setTitle("EPG");
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Tries the Wi-Fi MAC first, then the wlan0 interface when that gives null or the fixed
        // placeholder address, then eth0.
        String macAddress = MyApplication.getWifiMacAddress();
        if (macAddress == null || macAddress.equals("02:00:00:00:00:00")) {
            macAddress = MyApplication.getInterfaceMacAddressAlt("wlan0");
        }

        if(macAddress == ""){
            macAddress = MyApplication.getInterfaceMacAddressAlt("eth0");
        }

        String serial = MyApplication.getSerialNumber();
        // Called only for its side effects; the address it returns does not go into the URL.
        MyApplication.getDefaultIpAddress();

        config = new UrlConfig();

        StreamDatabase database = new StreamDatabase(getActivity());
        String code = database.getMetaValue("activation_code");

        // Only the channel name is URL-encoded; the code, serial and MAC go in as they are, e.g.
        // CH_NAME "News & Sport" is sent as "News%20%26%20Sport".
        String url = config.getBaseUrl() + "?mode=epg&code=" + code + "&sn=" + serial + "&mac=" + macAddress + "&ch_id=" + getArguments().getInt("CH_ID") + "&ch_name=" + android.net.Uri.encode(getArguments().getString("CH_NAME"));
        // This runs on every onStart, so the page reloads each time the dialog becomes visible
        // again.
        webView.loadUrl(url);
    }
}
