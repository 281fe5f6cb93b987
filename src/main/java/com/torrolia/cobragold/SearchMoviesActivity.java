/*
 * Searches movies or series on the server as the user types and lists the titles found. Each text
 * change in searchInput calls search, which posts a request through ApiClient. If the reply still
 * matches the text in the box, it replaces the contents of the shared results list and refreshes
 * SearchResultsAdapter. seriesSearch, read from the SERIES_SEARCH extra, picks both the request
 * mode and the screen a tapped result opens: MovieDetailsActivity for movies, SeriesActivity for
 * series.
 */
package com.torrolia.cobragold;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMoviesActivity extends AppCompatActivity {

    /**
     * Shared by the adapter, the view holders and the search callback; it is cleared and refilled
     * in place, so the adapter always reads this same list object.
     */
    private List<ConfigRecord> results;

    private RecyclerView resultsList;

    private SearchResultsAdapter adapter;

    private EditText searchInput;

    private VolleyManager volleyManager;

    /**
     * False searches movies and true searches series; onCreate sets it from the SERIES_SEARCH
     * extra.
     */
    boolean seriesSearch = false;


    /**
     * Sends mode "series_list" or "movies_list" with the keyword in the form "base64:<encoded>".
     * Only the response for the text now in the search box fills the list.
     */
    private void search(final String keyword) {
        String method = seriesSearch ? "series_list" : "movies_list";

        JSONObject object = new JSONObject();

        try {
            object.put("mode", method);
            // getBytes uses the platform's default charset; for "ab" the value is "base64:YWI="
            // followed by the line break that Base64.DEFAULT appends.
            String keywordBase64 = "base64:" + Base64.encodeToString(keyword.getBytes(), Base64.DEFAULT);
            object.put("search", keywordBase64);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        ApiClient.getInstance().requestArray(object, new ApiClient.ApiCallback() {
            // A failed request leaves the current results on screen.
            @Override
            public void onError(com.android.volley.VolleyError error) {

            }

            @Override
            public void onSuccess(JSONArray response) {
                // For example, typing "ma" and then "mat" sends two requests; if the "ma" reply
                // arrives after the box reads "mat", it is ignored here.
                if (!keyword.equals(searchInput.getText().toString()))
                    return;
                try {
                    results.clear();
                    // Both branches read the same fields: id into index, title into title and icon
                    // into url.
                    if (!seriesSearch){

                        JSONObject jsonObject;

                        for (int i = 0; i < response.length(); i++) {
                            jsonObject = response.getJSONObject(i);
                            ConfigRecord channelItem = new ConfigRecord();
                            channelItem.index = jsonObject.getInt("id");
                            channelItem.title = jsonObject.getString("title");
                            channelItem.url = jsonObject.getString("icon");
                            results.add(channelItem);
                        }
                    }else{
                        JSONObject jsonObject;

                        for (int i = 0; i < response.length(); i++) {
                            jsonObject = response.getJSONObject(i);
                            ConfigRecord channelItem = new ConfigRecord();
                            channelItem.index = jsonObject.getInt("id");
                            channelItem.title = jsonObject.getString("title");
                            channelItem.url = jsonObject.getString("icon");
                            results.add(channelItem);
                        }

                    }

                    // The list is refreshed once, after the loop, rather than once per item.
                    adapter.notifyDataSetChanged();


                } catch (JSONException e) {
                    e.printStackTrace();

                }


            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_movies);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        volleyManager = VolleyManager.getInstance();
        volleyManager.getRequestQueue();

        results = new ArrayList<>();

        searchInput = (EditText) findViewById(R.id.txt_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                String keyword = charSequence.toString();

                // Empty or whitespace-only text sends nothing, so clearing the box leaves the last
                // results shown.
                if (keyword.trim().length() == 0){
                    return;
                }
                // onTextChanged runs on every edit, so each added or removed character sends its
                // own request.
                search(keyword);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        resultsList = (RecyclerView) findViewById(R.id.rv_movies);
        resultsList.setLayoutManager(new LinearLayoutManager(this));

        adapter = new SearchResultsAdapter();
        resultsList.setAdapter(adapter);

        // search reads this field on every call, so it sets the mode of every request from here
        // on.
        seriesSearch = getIntent().getBooleanExtra("SERIES_SEARCH", false);
    }

    private class SearchResultViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {

        private TextView titleText;
        private LinearLayout rootLayout;

        /**
         * The adapter position recorded at bind time; onClick uses it to look up the tapped entry
         * in results.
         */
        private int position;

        public SearchResultViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.txt_channel_name);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.root);
            rootLayout.setOnClickListener(this);
        }

        public void bind(int position){
            this.position = position;

            titleText.setText(results.get(position).title);
        }

        @Override
        public void onClick(View v) {
            // Movies open a details screen and series open the series screen, each given the id,
            // the title and the icon URL.
            if (!seriesSearch){
                Intent intent = new Intent(SearchMoviesActivity.this, MovieDetailsActivity.class);
                intent.putExtra("MOVIE_ID", results.get(position).index);
                intent.putExtra("MOVIE_TITLE", results.get(position).title);
                // The record's url field holds the icon read from the reply, so it is passed as
                // the image URL.
                intent.putExtra("MOVIE_IMAGE_URL", results.get(position).url);
                intent.putExtra("MOVIE_URL", results.get(position).imageUrl);
                startActivity(intent);
            }else{
                Intent intent = new Intent(SearchMoviesActivity.this, SeriesActivity.class);
                intent.putExtra("SERIES_ID", results.get(position).index);
                intent.putExtra("SERIES_TITLE", results.get(position).title);
                intent.putExtra("SERIES_IMAGE_URL", results.get(position).url);
                startActivity(intent);
            }
        }
    }

    class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultViewHolder> {

        @Override
        public int getItemCount() {
            return results.size();
        }

        @Override
        public void onBindViewHolder(SearchResultViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Rows reuse the categories_side_list_item layout, whose txt_channel_name view shows
            // the title.
            View view = inflater.inflate(R.layout.categories_side_list_item, parent, false);

            return new SearchResultViewHolder(view);
        }
    }
}
