package com.torrolia.cobragold;

import android.content.Context;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads packages and channels for the activated account, stores them locally, and reports
 * through LoaderCallback.
 */
public class CategoryLoader {
    private Context context = MyApplication.getAppContext();
    private StreamDatabase dataSource;
    private LoaderCallback callback;
    private VolleyManager volleyManager;

    public CategoryLoader(LoaderCallback callback){
        this.callback = callback;
        dataSource = new StreamDatabase(context);
        volleyManager = VolleyManager.getInstance();
        volleyManager.getRequestQueue();
        new Handler();
    }
    public interface LoaderCallback
    {
        public void onSuccess();
        public void onFailure();
    }

    /**
     * The request carries the activation key and the login credentials. A JSONException while
     * building params is only logged, and the request is still sent.
     */
    private void fetchPackages() {
        JSONObject params = new JSONObject();
        try {
            params.put("mode", "packages");
            params.put("code", ActivationInfo.getInstance().key);
            params.put("user", ActivationInfo.getInstance().loginUsername);
            params.put("pass", ActivationInfo.getInstance().loginPassword);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        ApiClient.getInstance().requestArray(params, new ApiClient.ApiCallback() {
            @Override
            public void onError(com.android.volley.VolleyError error) {
                callback.onFailure();
            }

            @Override
            public void onSuccess(JSONArray response) {
                parseCategories(response);
            }
        });
    }

    /**
     * Base tables are created before any insert. A malformed entry is skipped without stopping the
     * loop. Only a failure outside the per-item block reports onFailure. Every category is stored
     * with kind 0. Success is never reported here: the channels are fetched once the base tables
     * exist, and only their import reports it.
     */
    private void parseCategories(JSONArray categories) {
        try {
            dataSource.createBaseTables();
            for (int i = 0;i < categories.length();i++){
                try {
                    JSONObject item = categories.getJSONObject(i);
                    Category category = new Category();
                    category.id = item.getInt("id");
                    category.name = item.getString("category_name");
                    category.icon = item.getString("category_icon");
                    category.viewOrder = item.getInt("view_order");
                    category.channelCount = item.getInt("ch_count");
                    category.kind = 0;
                    MyApplication.preferences.insertCategory(category);
                } catch (Exception ex) {}
            }
            fetchChannels();
        } catch (Exception ex) {
            callback.onFailure();
        }
    }

    private void fetchChannels() {
        JSONObject params = new JSONObject();
        try {
            params.put("mode", "channels");
            params.put("code", ActivationInfo.getInstance().key);
            params.put("user", ActivationInfo.getInstance().loginUsername);
            params.put("pass", ActivationInfo.getInstance().loginPassword);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        ApiClient.getInstance().requestArray(params, new ApiClient.ApiCallback() {
            @Override
            public void onError(com.android.volley.VolleyError error) {
                callback.onFailure();
            }

            @Override
            public void onSuccess(JSONArray response) {
                parseChannels(response.toString());
            }
        });
    }

    /**
     * Only an import result of exactly 1 counts as success. Any other value reports failure.
     */
    private void parseChannels(String result){
        int importResult = MyApplication.preferences.importChannels(result);
        if(importResult==1){
            callback.onSuccess();
        }else{
            callback.onFailure();
        }
    }

    /**
     * The packages request runs first; its parse recreates the tables and then fetches the
     * channels, so a channel import is never wiped by a later packages reply.
     */
    public void load(){
        fetchPackages();
    }
}
