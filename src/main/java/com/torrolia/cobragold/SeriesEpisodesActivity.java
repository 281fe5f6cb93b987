/*
 * Shows the episodes of one series, fetched from the server, and starts playback of a tapped
 * episode. onCreate reads the series name, image and id from the intent. It then builds a
 * series_episodes GET URL carrying the activation key, serial number, a MAC address and the series
 * id, and queues it with Volley. The reply fills the episodes list that EpisodeAdapter and its
 * view holders read, and every row shows the same series name and image next to its episode title.
 * A tap opens the player chosen in the "diptv" preferences with the episode's id and stream URL.
 */
package com.torrolia.cobragold;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeriesEpisodesActivity extends AppCompatActivity {

    /**
     * These values come from the intent in onCreate. Name and image are shown on every row, and
     * seriesId is sent as catid, which is 0 when the extra is missing.
     */
    private String seriesName, seriesImage;
    private int seriesId;

    private Toolbar toolbar;
    /**
     * Sets the app name as the title and the logo as the navigation icon; onCreate later replaces
     * the title with the series name.
     */
    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_logo);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation icon clicks are ignored
            }
        });

    }
    private RecyclerView episodesList;
    private EpisodeAdapter adapter;
    /**
     * Filled only by the network reply in onCreate; it starts empty, so the list stays blank until
     * the reply arrives.
     */
    private List<PlaylistUrl> episodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_episodes);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Runs before the title is set below, because setupToolbar sets its own title, which that
        // later call replaces.
        setupToolbar();

        seriesName = getIntent().getStringExtra("SERIES_NAME");
        seriesImage = getIntent().getStringExtra("SERIES_IMAGE");
        seriesId = getIntent().getIntExtra("SERIES_ID", 0);

        // Concatenating with an empty string turns a missing SERIES_NAME extra into the text
        // "null".
        toolbar.setTitle(""+ seriesName);
        episodesList = (RecyclerView) findViewById(R.id.rv_list);
        episodes = new ArrayList<>();

        adapter = new EpisodeAdapter();

        episodesList.setLayoutManager(new LinearLayoutManager(this));

        episodesList.setAdapter(adapter);


        UrlConfig urlConfig = new UrlConfig();

        // Fall back to the wlan0, then eth0 address when no usable Wi-Fi MAC is available
        String macAddress = MyApplication.getWifiMacAddress();
        if (macAddress == null || macAddress.equals("02:00:00:00:00:00"))
            macAddress = MyApplication.getInterfaceMacAddressAlt("wlan0");

        if (macAddress == "")
            macAddress = MyApplication.getInterfaceMacAddressAlt("eth0");


        // Example: with seriesId 42 the query ends in "&catid=42"; the key, serial number and MAC
        // are inserted as they are returned.
        String url = urlConfig.getBaseUrl() + "?mode=series_episodes&code=" + ActivationInfo.getInstance().key +
                "&sn=" + MyApplication.getSerialNumber() + "&mac=" + macAddress + "&catid=" + seriesId;

        // Volley delivers both the reply and the error on the main thread, so the listeners can
        // change episodes and the views directly.
        com.android.volley.toolbox.JsonArrayRequest request = new com.android.volley.toolbox.JsonArrayRequest(com.android.volley.Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    JSONObject jsonObject;

                    for (int i = 0; i < response.length(); i++) {
                        jsonObject = response.getJSONObject(i);

                        PlaylistUrl channelItem = new PlaylistUrl();

                        // Each element must have stream_id, title and stream_url. Any exception
                        // stops parsing, and the episodes read before it are shown.
                        channelItem.id = jsonObject.getInt("stream_id");
                        channelItem.name = jsonObject.getString("title");
                        channelItem.url = jsonObject.getString("stream_url");

                        episodes.add(channelItem);


                    }

                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    adapter.notifyDataSetChanged();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // A network or server error shows a short toast and leaves the list empty.
                Toast.makeText(SeriesEpisodesActivity.this, R.string.txt_server_not_available, Toast.LENGTH_SHORT).show();
            }
        });

        VolleyManager.getInstance().getRequestQueue().add(request);

    }

    private class EpisodeViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {

        private TextView seriesNameText, episodeNameText;


        private NetworkImageView thumbnail;
        private LinearLayout rootLayout;

        /**
         * The adapter position saved in bind; onClick reads the episode at this index.
         */
        private int position;

        public EpisodeViewHolder(View itemView) {
            super(itemView);

            seriesNameText = (TextView) itemView.findViewById(R.id.txt_series_name);
            episodeNameText = (TextView) itemView.findViewById(R.id.txt_episode_name);
            thumbnail = (NetworkImageView) itemView.findViewById(R.id.image);

            rootLayout = (LinearLayout) itemView.findViewById(R.id.root);
            rootLayout.setOnClickListener(this);
        }

        public void bind(int position){
            this.position = position;



            seriesNameText.setText(seriesName);
            episodeNameText.setText(episodes.get(position).name);

            // NetworkImageView fetches through the shared ImageLoader, and every row asks for the
            // same series image URL.
            thumbnail.setImageUrl(seriesImage, VolleyManager.getInstance().getImageLoader());


        }

        @Override
        public void onClick(View v) {


            SharedPreferences pref = getSharedPreferences("diptv", Context.MODE_APPEND);
            // Player choice: 0 opens MovieExoVideoActivity, 1 (also used when the key is unset)
            // opens VlcVideoActivity, and any other value, such as 3, keeps the
            // MovieExoVideoActivity intent built below.
            int defaultMoviePlayer = pref.getInt("DEFAULT_PLAYER", 1);

            Intent intent = new Intent(getApplicationContext(), MovieExoVideoActivity.class);

            switch (defaultMoviePlayer) {
                case 0:
                    intent = new Intent(getApplicationContext(), MovieExoVideoActivity.class);
                    break;
                case 1:
                    intent = new Intent(getApplicationContext(), VlcVideoActivity.class);
                    break;
            }

            // The player receives MODE 1, the episode's stream_id as MOVIE_ID and its stream_url
            // as MOVIE_URL.
            intent.putExtra("MODE", 1);
            intent.putExtra("MOVIE_ID", episodes.get(position).id);
            intent.putExtra("MOVIE_URL", episodes.get(position).url);
            startActivity(intent);
        }
    }

    class EpisodeAdapter extends RecyclerView.Adapter<EpisodeViewHolder> {

        @Override
        public int getItemCount() {
            return episodes.size();
        }

        @Override
        public void onBindViewHolder(EpisodeViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View view = inflater.inflate(R.layout.episode_list_item, parent, false);

            return new EpisodeViewHolder(view);
        }
    }
}
