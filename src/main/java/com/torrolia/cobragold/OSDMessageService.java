/*
 * Polls the server for an on-screen message while the service runs and rebroadcasts it inside the
 * app. onStartCommand schedules pollTask on a Handler after intervalMs, and each run calls
 * fetchOsdMessage and reposts itself. Polls therefore repeat every interval until onDestroy
 * removes the callback. Requests go through the shared Volley queue, and a status 100 reply is
 * sent as an OSD_MESSAGE broadcast carrying the message text.
 */
package com.torrolia.cobragold;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class OSDMessageService extends Service {

    private long intervalMs = 1800000;// 30 minutes
    private VolleyManager volleyManager = VolleyManager.getInstance();
    private RequestQueue requestQueue = volleyManager.getRequestQueue();
    UrlConfig serverApi = new UrlConfig();
    /**
     * Created on the thread that builds the service, which for a Service is the main thread, so
     * pollTask runs there.
     */
    Handler handler = new Handler();
    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            fetchOsdMessage();

            // The null check lets onDestroy stop the chain: once handler is cleared, a run already
            // in progress does not repost.
            if (handler != null)
                handler.postDelayed(this, intervalMs);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        // Removing callbacks before clearing the field cancels the pending run, and clearing it
        // then stops a run that is already executing from reposting.
        handler.removeCallbacks(pollTask);
        handler = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The first poll comes one full interval after start, not right away.
        if (handler != null)
            handler.postDelayed(pollTask, intervalMs);

        return super.onStartCommand(intent, flags, startId);
    }

    private void fetchOsdMessage() {

        String MAC = MyApplication.getWifiMacAddress();
        if (MAC == null || MAC.equals("02:00:00:00:00:00"))
            MAC = MyApplication.getInterfaceMacAddressAlt("wlan0");
        if  (MAC == "")
            MyApplication.getInterfaceMacAddressAlt("eth0");
        String url = serverApi.getBaseUrl()+"?mode=osd&"+
                "code="+ActivationInfo.getInstance().key+"&code_id="+ActivationInfo.getInstance().codeId+"&mac="+"osd"+"&sn="+"osd";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj=new JSONObject(response);
                            // A missing status or message field, or a body that is not JSON,
                            // throws JSONException, which is logged and skips this poll; the next
                            // run tries again.
                            int status = obj.getInt("status");
                            switch(status) {

                                case 100:
                                    // osdMessageShown makes status 100 broadcast only once per process,
                                    // so later polls do not repeat the message. Other statuses are
                                    // ignored.
                                    if (MyApplication.osdMessageShown)
                                        break;
                                    //send broadcast
                                    MyApplication.osdMessageShown = true;
                                    Intent intent = new Intent("OSD_MESSAGE");
                                    intent.putExtra("message", obj.getString("message"));

                                    sendBroadcast(intent);
                                    break;
                            }
                        }catch(JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network errors are dropped; the repeating task sends a new request at the next
            // interval.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        requestQueue.add(stringRequest);
    }
}
