/*
 * Shows a three-column grid of channels taken either from stored preferences for a category or
 * from an m3u playlist downloaded from a link in the intent. initViews reads the M3U_LIST flag
 * once, and that flag decides where the shared channels list comes from and what a tap does. In
 * category mode, a pending selection in MyApplication.selectedChannelsCategoryId can replace the
 * list from the intent, and the selection is then reset. In m3u mode a ChannelLoadTask parses the
 * playlist off the main thread, appends the entries in onPostExecute and calls onChannelsLoaded to
 * refresh the grid. The adapter and holders read that same list, and a tap opens a player activity
 * with either a channel index and category or a stream URL.
 */
package com.torrolia.cobragold;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NChannelsActivity extends AppCompatActivity {
    VolleyManager volleyManager;
    ImageLoader imageLoader;

    /**
     * Set once from the intent. It picks the list source, hides the expiry text and chooses which
     * branch onClick takes.
     */
    private boolean m3uMode;

    private RecyclerView channelList;
    private ChannelAdapter adapter;
    private GridLayoutManager layoutManager;

    /**
     * The adapter reads this field on every call rather than keeping its own copy, so initViews
     * can point it at a new list and then call notifyDataSetChanged.
     */
    private List<PlaylistUrl> channels;

    private ProgressBar loadingBar;
    private TextView expireDateText;

    /**
     * Sent to the player as CATEGORY_ID. It is 0 when the intent has no PARENT_CATEGORY, and a
     * pending selection overwrites it.
     */
    private int categoryId;

    private void initViews()
    {
        volleyManager = VolleyManager.getInstance();
        imageLoader = volleyManager.getImageLoader();

        loadingBar = findViewById(R.id.channels_pbar);

        expireDateText = findViewById(R.id.txt_expire_date);
        channelList = findViewById(R.id.rv_channels);

        layoutManager = new GridLayoutManager(this, 3);
        adapter = new ChannelAdapter();

        channelList.setLayoutManager(layoutManager);
        channelList.setAdapter(adapter);

        m3uMode = getIntent().getBooleanExtra("M3U_LIST", false);
        if(!m3uMode) {
            categoryId = getIntent().getIntExtra("PARENT_CATEGORY", 0);
            channels = MyApplication.preferences.getChannelsByCategory(categoryId);
            adapter.notifyDataSetChanged();
        } else {
            expireDateText.setVisibility(View.GONE);
            channels = new ArrayList<>();
        }
        // Scroll the grid with the mouse wheel
        channelList.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                // Only pointer sources such as a mouse are handled. Returning true consumes every
                // generic motion event, not just wheel scrolls.
                if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
                    if (event.getAction() == MotionEvent.ACTION_SCROLL) {

                        int scrollFactor = 50;
                        float yaxisScroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);

                        // A negative axis value scrolls 50 pixels further down the list. Any other
                        // value, zero included, scrolls 50 pixels back up.
                        if (yaxisScroll < 0) {
                            channelList.scrollBy(0, scrollFactor);
                        } else {
                            channelList.scrollBy(0, -scrollFactor);
                        }
                    }
                }
                return true;
            }
        });

        loadingBar.setVisibility(View.GONE);
        if(m3uMode){
            new ChannelLoadTask().execute(getIntent().getStringExtra("M3U_LIST_LINK"));
        }
        else
        {
            // -1 means no pending selection, -5 means all channels
            if(MyApplication.selectedChannelsCategoryId == -1)
                return;
            // This empties the list loaded from the intent's category before the field is pointed
            // at the newly selected list.
            channels.clear();
            channels = MyApplication.selectedChannelsCategoryId == -5? MyApplication.preferences.getUnlockedChannels() : MyApplication.preferences.getChannelsByCategory(MyApplication.selectedChannelsCategoryId);
            adapter.notifyDataSetChanged();
            // With the all-channels selection this stores -5, so the player later receives -5 as
            // CATEGORY_ID.
            categoryId = MyApplication.selectedChannelsCategoryId;
            // The reset means a later start of this activity uses its intent extra unless a new
            // selection is set first.
            MyApplication.selectedChannelsCategoryId = -1;
        }
    }

    /**
     * A value of -1 comes from an IOException in loadChannels. In that case loaded is empty, so
     * the list stays empty and both toasts show.
     */
    private void onChannelsLoaded(int chAmnount)
    {
        if(chAmnount == -1)
            Toast.makeText(this, "Failed to parse the m3u file", Toast.LENGTH_SHORT).show();
        if(channels != null)
            if(channels.size() == 0)
                Toast.makeText(this, "No channels", Toast.LENGTH_LONG).show();
        adapter.notifyDataSetChanged();
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nchannels);

        initViews();
    }

    class ChannelHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageLoader.ImageContainer imageRequest;

        private LinearLayout itemLayout;
        private RoundedImageView thumbnail;
        private TextView nameText;

        /**
         * Saved at bind time so that onClick knows which entry of channels this recycled view
         * currently shows.
         */
        private int position;

        public ChannelHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.holder);
            thumbnail = itemView.findViewById(R.id.img_item);
            nameText = itemView.findViewById(R.id.txt_item_name);
            itemLayout.setOnClickListener(this);
        }

        public void bind(int position)
        {
            this.position = position;

            PlaylistUrl channel = channels.get(position);

            nameText.setText(channel.name);

            // Drops the request of the item shown before, whose reply may still come.
            if (imageRequest != null)
                imageRequest.cancelRequest();
            // Volley may call onResponse at once with isImmediate true and a null bitmap while the
            // download is pending. That clears the thumbnail left over from the recycled item. On
            // error, whatever the view shows is left in place.
            imageRequest = imageLoader.get(channel.logo, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    thumbnail.setImageBitmap(response.getBitmap());
                }
            });
        }

        @Override
        public void onClick(View v) {
            if(!m3uMode) {
                // DEFAULT_PLAYER falls back to 1, which opens VideoActivity, and 0 opens
                // ExoVideoActivity.
                SharedPreferences sharedPreferences = getSharedPreferences("diptv", Context.MODE_APPEND);
                int def_player = sharedPreferences.getInt("DEFAULT_PLAYER", 1);

                Intent intent = null;
                switch (def_player) {
                    case 0:
                        intent = new Intent(getApplicationContext(), ExoVideoActivity.class);
                        break;
                    case 1:
                        intent = new Intent(getApplicationContext(), VideoActivity.class);
                        break;
                }


                // List.indexOf returns the index of the first element equal to this channel. That
                // is position unless an earlier element compares equal to it.
                intent.putExtra("CHANNEL_ID", channels.indexOf(channels.get(position)));
                intent.putExtra("CATEGORY_ID", categoryId);

                startActivity(intent);
            }
            else{
                // M3u channels always open in VideoActivity with the stream URL, whatever the
                // stored player preference.
                Intent intent = new Intent(getApplicationContext(), VideoActivity.class);
                intent.putExtra("M3U_LIST", true);
                intent.putExtra("M3U_CHANNEL", channels.get(position).url);
                startActivity(intent);
            }
        }
    }

    class ChannelAdapter extends RecyclerView.Adapter<ChannelHolder> {

        @Override
        public int getItemCount() {
            return channels.size();
        }

        @Override
        public void onBindViewHolder(ChannelHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = inflater.inflate(R.layout.nchannels_activity_channels_list_item,
                    parent, false);
            return new ChannelHolder(convertView);
        }
    }

    /**
     * Takes the playlist URL as input and yields the number of parsed entries, or -1 if loading
     * failed.
     */
    class ChannelLoadTask extends AsyncTask<String, Integer, Integer>
    {
        /**
         * Filled on the worker thread and handed over once, in onPostExecute.
         */
        private final List<PlaylistUrl> loaded = new ArrayList<>();

        /**
         * Opens the URL, parses the stream and closes it in the finally block even if parsing
         * throws, then maps each entry to a PlaylistUrl. For example, a playlist with 3 entries
         * returns 3, and any IOException along the way returns -1.
         */
        private int loadChannels(String url)
        {
            try {
                URL u = new URL(url);

                InputStream stream = u.openStream();

                M3uParser parser = new M3uParser();

                List<M3uParser.M3uEntry> m3uEntries;
                try {
                    m3uEntries = parser.parse(stream);
                } finally {
                    stream.close();
                }

                for(M3uParser.M3uEntry entry : m3uEntries)
                {
                    PlaylistUrl i = new PlaylistUrl();
                    i.url = entry.getUrl();
                    i.name = entry.getName();
                    i.logo = entry.getLogo();
                    // The entries are collected on the background thread; the adapter's list gets
                    // them on the main thread, in onPostExecute.
                    loaded.add(i);
                }
                return m3uEntries.size();
            } catch (IOException e) {
                return -1;
            }
        }

        @Override
        protected Integer doInBackground(String... listUrl) {
            // Only the first argument is used, so execute must be given the link as its first
            // value.
            return loadChannels(listUrl[0]);
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            // This appends to whatever channels holds, which in m3u mode is the empty list created
            // in initViews.
            channels.addAll(loaded);
            onChannelsLoaded(result);
        }
    }
}
