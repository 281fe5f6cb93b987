/*
 * Fetches movie and series catalogs from the backend and turns each JSON reply into model objects
 * for whichever listener the caller has registered. Each request method builds a request and hands
 * it off. Most send a JSON body with the activation key and login through ApiClient. Two send a
 * GET URL carrying the key, serial number and MAC straight to the Volley queue. The success
 * callback calls a parse method, which then calls the matching listener. Category, series-category
 * and series replies all refill the one shared entries list, and failed requests never reach a
 * listener.
 */
package com.torrolia.cobragold;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieApi {
    private CategoriesListener categoryListener;
    private MoviesListener moviesListener;
    private FiltersListener filtersListener;
    private DetailsListener detailsListener;
    /**
     * Public and reused: parseFilters clears and refills these same list objects and passes them
     * to the filters listener, so anyone holding them sees the next filter reply's contents.
     */
    public List<String> genres = new ArrayList<String>();
    public List<String> years = new ArrayList<String>();
    /**
     * Shared by parseCategories, parseSeriesCategories and parseSeries, and handed to the
     * categories listener as this same instance; the next such reply clears and refills it, so a
     * consumer that keeps the reference sees its contents change underneath it.
     */
    private List<Category> entries = new ArrayList<Category>();
    /**
     * Supplies the base URL only for the two requests that build a GET query string; the others go
     * through ApiClient.
     */
    private final UrlConfig endpoints = new UrlConfig();

    private void parseCategories(JSONArray jArray) {
        entries.clear();
        // Locked ids are re-read from the "MS" preferences on every reply, so a change to
        // LOCKED_MOVIES shows up on the next load without restarting anything.
        SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("MS", Context.MODE_APPEND);
        String lockedIdsInput = prefs.getString("LOCKED_MOVIES", "");
        String[] lockedIds = null;

        // A blank or whitespace-only value leaves lockedIds null, so no category is marked locked.
        if (lockedIdsInput.trim().length() > 0) {
            lockedIds = lockedIdsInput.split(",");
        }

        // Each item has its own try, so an item missing any required key is logged and skipped
        // while the rest of the array is still parsed.
        for (int i = 0; i < jArray.length(); i++) {
            try {
                JSONObject jo = jArray.getJSONObject(i);
                Category rec = new Category();
                rec.id = jo.getInt("cat_id");
                rec.level = 0;

                // The whole id scan sits in one try, so the first entry that fails to parse ends
                // it: with "3,x,7" and cat_id 7, "x" throws before 7 is compared and level stays
                // 0; "3, 7" fails the same way because Integer.parseInt rejects the leading space.
                try {
                    if (lockedIds != null) {
                        for (int j = 0; j < lockedIds.length; j++) {
                            if (Integer.parseInt(lockedIds[j]) == rec.id) {
                                rec.level = 1;
                                break;
                            }
                        }
                    }

                } catch (Exception exp1) {
                }

                rec.name = jo.getString("cat_name");
                rec.viewOrder = jo.getInt("cat_order");
                rec.kind = jo.getInt("parent_id");
                rec.icon = jo.getString("cat_icon");

                // The season value is read only to require it: without it, episode and stream are
                // skipped; with episode present but stream missing, flags is set and extraInfo
                // keeps its default.
                try {
                    jo.getInt("season");
                    rec.flags = jo.getInt("episode");
                    rec.extraInfo = jo.getString("stream");
                } catch (Exception exp1) {
                }

                entries.add(rec);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // An empty or wholly invalid array still triggers the callback, with an empty list.
        if (categoryListener != null) {
            categoryListener.onCategoriesLoaded(entries);
        }
    }

    /**
     * Genres are cleared before the genres array is read. If "genres" is missing, genres ends up
     * empty, years keeps its old values and no callback runs. If only "years" is missing, genres
     * is refreshed, years is emptied and again no callback runs.
     */
    private void parseFilters(JSONObject response) {
        try {
            genres.clear();
            JSONArray genres_array = response.getJSONArray("genres");
            for (int i = 0; i < genres_array.length(); i++) {
                genres.add(genres_array.getString(i));
            }

            years.clear();
            JSONArray years_array = response.getJSONArray("years");
            for (int i = 0; i < years_array.length(); i++) {
                years.add(years_array.getString(i));
            }

            // Called without a null check, so setFiltersListener must be called before a filter
            // reply arrives.
            filtersListener.onFiltersLoaded(genres, years);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseMovies(JSONArray jArray) {
        // This local list hides the entries field, so every movies delivery is a fresh list that
        // later replies do not touch.
        List<ConfigRecord> entries = new ArrayList<ConfigRecord>();

        for (int i = 0; i < jArray.length(); i++) {
            try {
                JSONObject jo = jArray.getJSONObject(i);
                ConfigRecord rec = new ConfigRecord();
                rec.index = jo.getInt("id");
                rec.type = jo.getInt("catid");
                rec.title = jo.getString("title");
                rec.url = jo.getString("icon");
                // The value is discarded; the call only makes view_order required, so an item
                // without it is dropped via JSONException.
                jo.getInt("view_order");

                // Views is optional; when absent, info keeps its default.
                try {
                    rec.info = jo.getString("views");
                } catch (Exception exp) {
                }

                entries.add(rec);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (moviesListener != null) {
            moviesListener.onMoviesLoaded(entries);
        }
    }

    /**
     * Same mapping, locked-id check and shared list as parseCategories; it is reached from
     * requestSeriesCategories.
     */
    private void parseSeriesCategories(JSONArray jArray) {
        entries.clear();
        SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("MS", Context.MODE_APPEND);
        String lockedIdsInput = prefs.getString("LOCKED_MOVIES", "");
        String[] lockedIds = null;

        if (lockedIdsInput.trim().length() > 0) {
            lockedIds = lockedIdsInput.split(",");
        }

        for (int i = 0; i < jArray.length(); i++) {
            try {
                JSONObject jo = jArray.getJSONObject(i);
                Category rec = new Category();
                rec.id = jo.getInt("cat_id");
                rec.level = 0;

                try {
                    if (lockedIds != null) {
                        for (int j = 0; j < lockedIds.length; j++) {
                            if (Integer.parseInt(lockedIds[j]) == rec.id) {
                                rec.level = 1;
                                break;
                            }
                        }
                    }

                } catch (Exception exp1) {
                }

                rec.name = jo.getString("cat_name");
                rec.viewOrder = jo.getInt("cat_order");
                rec.kind = jo.getInt("parent_id");
                rec.icon = jo.getString("cat_icon");

                try {
                    jo.getInt("season");
                    rec.flags = jo.getInt("episode");
                    rec.extraInfo = jo.getString("stream");
                } catch (Exception exp1) {
                }

                entries.add(rec);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (categoryListener != null) {
            categoryListener.onCategoriesLoaded(entries);
        }
    }

    public void setDetailsListener(DetailsListener listener) {
        this.detailsListener = listener;
    }

    /**
     * The details object is always delivered, even when parsing stops partway, so a missing
     * required key such as plot yields a partly filled object whose later fields and seasons stay
     * unset.
     */
    private void parseSeriesDetails(JSONObject jo) {
        MovieDetails details = new MovieDetails();

        try {
            details.setId(jo.getInt("id"));
            details.setTitle(jo.getString("title"));
            details.setImageUrl(jo.getString("icon"));
            details.setDescription(jo.getString("plot"));
            details.setCast(jo.getString("cast"));
            details.setDate(jo.getString("date"));
            details.setGenre(jo.getString("genre"));
            details.setTrailerId(jo.getString("trailer"));

            // Assigned only after all eight required strings have been read.
            details.castImages = new ArrayList<>();

           try {
                JSONArray castImgList = jo.getJSONArray("cast_images");
                // Each element's toString is stored, so non-string entries arrive as their JSON
                // text; a failure partway keeps the images already added.
                for(int j = 0; j < castImgList.length(); j++){
                details.castImages.add(castImgList.get(j).toString());
            }}catch (Exception exp){}

            // Likes and dislikes share one try: if dislikes is missing, likes is still set.
            try {
                details.setLikes(jo.getInt("likes"));
                details.setDislikes(jo.getInt("dislikes"));
            } catch (Exception exp) {
            }

            try {
                details.setRating(jo.getDouble("rate"));
            } catch (Exception exp) {
            }

            List<SeasonInfo> seasons = new ArrayList<SeasonInfo>();
            // Seasons are required: a missing seasons array, or a missing key in any season or
            // episode, aborts parsing before setSeasons runs, and the seasons built so far are
            // discarded.
            JSONArray jSeasons = jo.getJSONArray("seasons");

            for (int i = 0; i < jSeasons.length(); i++) {
                JSONObject jSeason = jSeasons.getJSONObject(i);
                SeasonInfo season = new SeasonInfo();
                season.setId(jSeason.getInt("id"));
                season.setTitle(jSeason.getString("title"));

                List<Episode> episodes = new ArrayList<Episode>();
                JSONArray jepisodes = jSeason.getJSONArray("episodes");

                for (int j = 0; j < jepisodes.length(); j++) {
                    JSONObject jEpisode = jepisodes.getJSONObject(j);
                    Episode ep = new Episode();
                    ep.setId(jEpisode.getInt("id"));
                    ep.setTitle(jEpisode.getString("title"));
                    episodes.add(ep);
                }

                season.setEpisodes(episodes);

                seasons.add(season);
            }

            details.setSeasons(seasons);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // No null check, so setDetailsListener must be called before requestSeriesDetails returns
        // a reply.
        detailsListener.onDetailsLoaded(details);
    }

    /**
     * Series list items use the keys id, title, view_order, catid and icon but fill the same
     * Category objects and shared entries list as categories; the locked check compares against id
     * here.
     */
    private void parseSeries(JSONArray jArray) {
        entries.clear();
        SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("MS", Context.MODE_APPEND);
        String lockedIdsInput = prefs.getString("LOCKED_MOVIES", "");
        String[] lockedIds = null;

        if (lockedIdsInput.trim().length() > 0) {
            lockedIds = lockedIdsInput.split(",");
        }

        for (int i = 0; i < jArray.length(); i++) {
            try {
                JSONObject jo = jArray.getJSONObject(i);
                Category rec = new Category();
                rec.id = jo.getInt("id");
                rec.level = 0;

                try {
                    if (lockedIds != null) {
                        for (int j = 0; j < lockedIds.length; j++) {
                            if (Integer.parseInt(lockedIds[j]) == rec.id) {
                                rec.level = 1;
                                break;
                            }
                        }
                    }

                } catch (Exception exp1) {
                }

                rec.name = jo.getString("title");
                rec.viewOrder = jo.getInt("view_order");
                rec.kind = jo.getInt("catid");
                rec.icon = jo.getString("icon");

                // season_name is read last in this chain, so description is set only when season,
                // episode and stream are all present.
                try {
                    jo.getInt("season");
                    rec.flags = jo.getInt("episode");
                    rec.extraInfo = jo.getString("stream");
                    rec.description = jo.getString("season_name");
                } catch (Exception exp1) {
                }

                // Read in its own try, so subtitle is filled whenever views exists, independent of
                // the season fields.
                try {
                    rec.subtitle = jo.getString("views");
                } catch (Exception exp) {
                }

                entries.add(rec);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (categoryListener != null) {
            categoryListener.onCategoriesLoaded(entries);
        }
    }

    /**
     * The reply is a single object, hence requestObject and the object callback; catid names the
     * series whose seasons and episodes are wanted.
     */
    public void requestSeriesDetails(int catId) {
        JSONObject requestData = new JSONObject();
        try {
            // Every ApiClient request carries mode, the activation key, username and password;
            // only the last parameters differ between methods.
            requestData.put("mode", "series_details");
            requestData.put("code", ActivationInfo.getInstance().key);
            requestData.put("user", ActivationInfo.getInstance().loginUsername);
            requestData.put("pass", ActivationInfo.getInstance().loginPassword);
            requestData.put("catid", catId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().requestObject(requestData, new ApiClient.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                parseSeriesDetails(response);
            }
            // Errors are dropped, so on failure the details listener is never called.
            @Override
            public void onError(com.android.volley.VolleyError error) {

            }
        });
    }

    /**
     * Sends parent "all" where requestSubCategories sends a number; both replies go to
     * parseCategories and share the entries list, so whichever reply arrives last is what the list
     * holds.
     */
    public void requestMovieCategories() {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("mode", "movies_cat");
            requestData.put("code", ActivationInfo.getInstance().key);
            requestData.put("user", ActivationInfo.getInstance().loginUsername);
            requestData.put("pass", ActivationInfo.getInstance().loginPassword);
            requestData.put("parent", "all");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().requestArray(requestData, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                parseCategories(response);
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {

            }
        });
    }

    public void requestSubCategories(int parentId) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("mode", "movies_cat");
            requestData.put("code", ActivationInfo.getInstance().key);
            requestData.put("user", ActivationInfo.getInstance().loginUsername);
            requestData.put("pass", ActivationInfo.getInstance().loginPassword);
            requestData.put("parent", parentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().requestArray(requestData, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                parseCategories(response);
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {

            }
        });
    }

    /**
     * The reply is parsed as movie records and goes to the movies listener.
     */
    public void requestLatestMovies() {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("mode", "movies_latest");
            requestData.put("code", ActivationInfo.getInstance().key);
            requestData.put("user", ActivationInfo.getInstance().loginUsername);
            requestData.put("pass", ActivationInfo.getInstance().loginPassword);
            requestData.put("catid", "all");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().requestArray(requestData, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                parseMovies(response);
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {

            }
        });
    }

    public void requestLatestSeries() {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("mode", "series_latest");
            requestData.put("code", ActivationInfo.getInstance().key);
            requestData.put("user", ActivationInfo.getInstance().loginUsername);
            requestData.put("pass", ActivationInfo.getInstance().loginPassword);
            requestData.put("catid", "all");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().requestArray(requestData, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                // The full reply text is logged under "LResponse" before parsing.
                Log.i("LResponse",""+response.toString());
                parseSeries(response);
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {

            }
        });
    }

    /**
     * Asks for the genre and year choices of one category; the reply is an object with two arrays,
     * read by parseFilters.
     */
    public void requestMovieFilters(int catId) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("mode", "movies_filters");
            requestData.put("code", ActivationInfo.getInstance().key);
            requestData.put("user", ActivationInfo.getInstance().loginUsername);
            requestData.put("pass", ActivationInfo.getInstance().loginPassword);
            requestData.put("catid", catId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().requestObject(requestData, new ApiClient.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                parseFilters(response);
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {

            }
        });
    }

    /**
     * Authenticates with key, serial number and MAC instead of username and password. The MAC
     * starts from the Wi-Fi address and falls back to the wlan0 interface when that is null or
     * 02:00:00:00:00:00.
     */
    public void requestAllMovies() {
        VolleyManager vmi = VolleyManager.getInstance();
        com.android.volley.RequestQueue queue = vmi.getRequestQueue();
        String macAddr = null;
        macAddr = MyApplication.getWifiMacAddress();
        if(macAddr == null || macAddr.equals("02:00:00:00:00:00")){
            macAddr = MyApplication.getInterfaceMacAddressAlt("wlan0");
        }
        if(macAddr == ""){
            macAddr = MyApplication.getInterfaceMacAddressAlt("eth0");
        }
        String url = endpoints.getBaseUrl() + "?mode=movies_list&code=" + ActivationInfo.getInstance().key + "&sn=" + MyApplication.getSerialNumber() + "&mac=" + macAddr + "&catid=all";
        com.android.volley.toolbox.JsonArrayRequest request = new com.android.volley.toolbox.JsonArrayRequest(
                com.android.volley.Request.Method.GET, url, null,
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jArray) {
                        parseMovies(jArray);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        // A failure shows a short toast and does not call the movies listener.
                        Toast.makeText(MyApplication.getAppContext(), "No Movies", Toast.LENGTH_SHORT).show();
                    }
                }

        );
        queue.add(request);
    }

    /**
     * With Android's org.json, putting a null genre or year removes that key, so a null value
     * leaves the filter out of the request.
     */
    public void requestMoviesByFilter(int catId, String genre, String year) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("mode", "movies_list");
            requestData.put("code", ActivationInfo.getInstance().key);
            requestData.put("user", ActivationInfo.getInstance().loginUsername);
            requestData.put("pass", ActivationInfo.getInstance().loginPassword);
            requestData.put("catid", catId);
            requestData.put("genre", genre);
            requestData.put("year", year);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().requestArray(requestData, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                Log.i("Movies",""+response.toString());
                parseMovies(response);
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {
            }
        });
    }

    /**
     * Series in a category are parsed by parseSeries and go to the categories listener, not the
     * movies listener.
     */
    public void requestSeries(int catId) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("mode", "series_list");
            requestData.put("code", ActivationInfo.getInstance().key);
            requestData.put("user", ActivationInfo.getInstance().loginUsername);
            requestData.put("pass", ActivationInfo.getInstance().loginPassword);
            requestData.put("catid", catId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().requestArray(requestData, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                parseSeries(response);
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {

            }
        });
    }

    /**
     * Same parent query as requestSubCategories, but sent as a GET with key, serial number and
     * MAC; errors are ignored.
     */
    public void fetchSubCategories(int parentId) {
        VolleyManager vmi = VolleyManager.getInstance();
        com.android.volley.RequestQueue queue = vmi.getRequestQueue();

        String macAddr = null;
        macAddr = MyApplication.getWifiMacAddress();
        if(macAddr == null || macAddr.equals("02:00:00:00:00:00")){
            macAddr = MyApplication.getInterfaceMacAddressAlt("wlan0");
        }
        if(macAddr == ""){
            macAddr = MyApplication.getInterfaceMacAddressAlt("eth0");
        }
        String url = endpoints.getBaseUrl() + "?mode=movies_cat&code=" + ActivationInfo.getInstance().key + "&sn=" + MyApplication.getSerialNumber() + "&mac=" + macAddr + "&parent=" + parentId;
        com.android.volley.toolbox.JsonArrayRequest request = new com.android.volley.toolbox.JsonArrayRequest(
                com.android.volley.Request.Method.GET, url, null,
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jArray) {
                        parseCategories(jArray);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                    }
                }

        );
        queue.add(request);
    }

    /**
     * Routed to parseSeriesCategories, so the result also overwrites the shared entries list.
     */
    public void requestSeriesCategories() {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("mode", "series_cat");
            requestData.put("code", ActivationInfo.getInstance().key);
            requestData.put("user", ActivationInfo.getInstance().loginUsername);
            requestData.put("pass", ActivationInfo.getInstance().loginPassword);
            requestData.put("catid", "all");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().requestArray(requestData, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                parseSeriesCategories(response);
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {

            }
        });
    }

    /**
     * Package-private, so only classes in this package can implement these listeners.
     */
    interface DetailsListener {
        void onDetailsLoaded(MovieDetails details);
    }

    interface CategoriesListener {
        void onCategoriesLoaded(List<Category> categories);
    }

    interface FiltersListener {
        void onFiltersLoaded(List<String> genres, List<String> years);
    }

    /**
     * Receives a new list on each call.
     */
    interface MoviesListener {
        void onMoviesLoaded(List<ConfigRecord> entries);
    }

    public void setCategoriesListener(CategoriesListener listener) {
        this.categoryListener = listener;
    }

    public void setFiltersListener(FiltersListener listener) {
        this.filtersListener = listener;
    }

    public void setMoviesListener(MoviesListener listener) {
        this.moviesListener = listener;
    }
}
