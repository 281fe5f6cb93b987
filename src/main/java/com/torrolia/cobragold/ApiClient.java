/*
 * Sends every request as a POST of a JSON body to the one base URL from UrlConfig, so the body
 * alone tells the server which call is meant. Callers choose requestObject or requestArray by the
 * shape of reply they expect, and each hands the result to one of two matching callback
 * interfaces. Both methods only enqueue the request and return at once.
 */
package com.torrolia.cobragold;

import com.android.volley.Request;
import com.android.volley.Response;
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
    /**
     * Created lazily by getInstance on first use and then kept; the class holds no other state.
     */
    private static ApiClient instance;

    public interface ApiCallback {
        void onSuccess(JSONArray response);
        void onError(VolleyError error);
    }

    public interface ObjectCallback {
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
    public void requestObject(JSONObject body, final ObjectCallback callback) {
        // A new UrlConfig is built for every request, so the base URL is looked up at call time
        // and never stored here.
        VolleyManager.getInstance().getRequestQueue().add(new JsonObjectRequest(Request.Method.POST,
                new UrlConfig().getBaseUrl(), body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        }));
    }

    /** Sends the body and expects a JSON array in reply. */
    public void requestArray(final JSONObject body, final ApiCallback callback) {
        // JsonArrayRequest takes a JSONArray as its request body, so null is passed here and the
        // JSON object goes out through getBody below instead.
        VolleyManager.getInstance().getRequestQueue().add(new JsonArrayRequest(Request.Method.POST,
                new UrlConfig().getBaseUrl(), null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        }) {
            // Without this override the request would be sent with no body, because the
            // constructor was given null; the JSON content type still comes from Volley's JSON
            // request class.
            @Override
            public byte[] getBody() {
                return body.toString().getBytes(StandardCharsets.UTF_8);
            }
        });
    }
}
