package com.torrolia.cobragold;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Singleton that POSTs a JSON body to the server's base URL through VolleyManager's queue. Volley
 * hands the parsed reply, or the error, back on the main thread.
 */
public class ApiClient {
    private static ApiClient instance;

    public interface ApiCallback {
        void onSuccess(JSONArray response);
        void onError(VolleyError error);
    }

    public interface ApiCallback2 {
        void onSuccess(JSONObject response);
        void onError(VolleyError error);
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /** Sends the body and expects a JSON object in reply. */
    public void requestObject(JSONObject body, final ApiCallback2 callback) {
        VolleyManager.getInstance().getRequestQueue().add(new JsonObjectRequest(Request.Method.POST,
                new UrlConfig().getBaseUrl(), body, callback::onSuccess, callback::onError));
    }

    /** Sends the body and expects a JSON array in reply. */
    public void requestArray(final JSONObject body, final ApiCallback callback) {
        VolleyManager.getInstance().getRequestQueue().add(new JsonArrayRequest(Request.Method.POST,
                new UrlConfig().getBaseUrl(), null, callback::onSuccess, callback::onError) {
            @Override
            public byte[] getBody() {
                return body.toString().getBytes(StandardCharsets.UTF_8);
            }
        });
    }
}
