/*
 * Grid screen of channels, read from MyApplication.preferences: all unlocked channels for REQUEST
 * -1, which is also the default, or favourites for -2. filteredChannels keeps the full loaded
 * list, while channels holds what the adapter shows and is rebuilt on every search change. Tapping
 * a tile opens the player chosen by DEFAULT_PLAYER, passing the tile's index in the full list and
 * the request code.
 */
package com.torrolia.cobragold;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NAFChannelsActivity
extends AppCompatActivity
{
    VolleyManager volleyManager;
    private int categoryId;
    private RecyclerView channelsRecycler;
    private GridLayoutManager gridLayoutManager;
    private ChannelAdapter channelAdapter;
    ImageLoader imageLoader;
    private List<PlaylistUrl> channels;
    private List<PlaylistUrl> filteredChannels;
    private SearchView searchView;

    private void setupViews()
    {
        volleyManager = VolleyManager.getInstance ();
        imageLoader=volleyManager.getImageLoader ();

        searchView = findViewById (R.id.search_view);
        // Looks up the framework's search text field by resource name at runtime and makes its
        // text white.
        int searchCloseButtonId = searchView.getContext ().getResources ()
                                          .getIdentifier ("android:id/search_src_text", null, null);
        TextView closeButton = searchView.findViewById (searchCloseButtonId);
        closeButton.setTextColor (Color.WHITE);


        channelsRecycler = findViewById (R.id.rv_channels);
        // Three tiles per row.
        gridLayoutManager = new GridLayoutManager (this, 3);
        channelAdapter = new ChannelAdapter ();

        channelsRecycler.setLayoutManager (gridLayoutManager);
        channelsRecycler.setAdapter (channelAdapter);

        // A pointer scroll, such as a mouse wheel, moves the grid 50 px per event: a negative
        // vertical axis scrolls toward later items, any other value scrolls back. It returns true
        // for every generic motion event, so all of them are consumed here.
        channelsRecycler.setOnGenericMotionListener (new View.OnGenericMotionListener () {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0 && event.getAction () == MotionEvent.ACTION_SCROLL) {
                    if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0f) {
                        channelsRecycler.scrollBy(0, 50);
                    } else {
                        channelsRecycler.scrollBy(0, -50);
                    }
                }
                return true;
            }
        });


        // -1 is also what the grid uses when the intent carries no REQUEST extra.
        categoryId = getIntent ().getIntExtra ("REQUEST", -1);
        if( categoryId==-1 )
        {
            channels = MyApplication.preferences.getUnlockedChannels ();
        }
        else if( categoryId==-2 )
        {
            channels = MyApplication.preferences.getFavoriteChannels ();
        }
        channelAdapter.notifyDataSetChanged ();

        // A copy of the loaded list, so the full set stays intact while searches clear and refill
        // channels.
        filteredChannels = new ArrayList<> ();
        filteredChannels.addAll (channels);

        searchView.setOnQueryTextListener (new SearchView.OnQueryTextListener () {
            @Override
            public boolean onQueryTextSubmit(String s)
            {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s)
            {
                // Rebuilds channels from the full copy on every text change. Both sides are
                // lower-cased, so "NEWS" keeps "World News". An empty query matches every name and
                // restores the full list.
                channels.clear ();
                for(PlaylistUrl channel : filteredChannels)
                {
                    if( channel.name.toLowerCase ().contains (s.toLowerCase ()) )
                        channels.add (channel);
                }

                channelAdapter.notifyDataSetChanged ();
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_nafchannels);

        setupViews ();
    }

    /**
     * Reads channels directly, so after each notifyDataSetChanged the count and tiles follow the
     * current search result.
     */
    class ChannelAdapter
        extends RecyclerView.Adapter< ChannelViewHolder >
    {

        @Override
        public int getItemCount()
        {
            return channels.size ();
        }


        @Override
        public void onBindViewHolder(ChannelViewHolder holder, int position)
        {
            holder.bind (position);
        }

        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate (R.layout.nchannels_activity_channels_list_item, parent, false);
            return new ChannelViewHolder (view);
        }
    }

    class ChannelViewHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener
    {
        /**
         * The logo request of the item last bound to this recycled holder.
         */
        private ImageLoader.ImageContainer imageRequest;
        /**
         * The adapter position from the last bind, which onClick uses to find the channel.
         */
        private int position;
        private LinearLayout itemLayout;
        private ImageView channelImage;
        private TextView channelName;

        public ChannelViewHolder(View itemView)
        {
            super (itemView);
            itemLayout = itemView.findViewById (R.id.holder);
            channelImage = itemView.findViewById (R.id.img_item);
            channelName = (TextView) itemView.findViewById (R.id.txt_item_name);

            itemLayout.setOnClickListener (this);
        }

        public void bind(final int pos)
        {
            position = pos;

            PlaylistUrl channelItem = channels.get (pos);
            channelName.setText (channelItem.name);
            // Volley may first call onResponse with a null bitmap when the image is not cached,
            // which clears the recycled view until the real image arrives. On error the view keeps
            // whatever it shows.
            // Drops the request of the item shown before, whose reply may still come.
            if (imageRequest != null)
                imageRequest.cancelRequest();
            imageRequest = imageLoader.get (channelItem.logo, new ImageLoader.ImageListener () {
                @Override
                public void onErrorResponse(VolleyError error)
                {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
                {
                    channelImage.setImageBitmap (response.getBitmap ());
                }
            });
        }

        /**
         * DEFAULT_PLAYER in the "diptv" preferences picks the player: 0 opens ExoVideoActivity,
         * and 1, also the default when the key is unset, opens VideoActivity.
         */
        @Override
        public void onClick(View v)
        {
            int playerType = getSharedPreferences ("diptv", MODE_APPEND).getInt ("DEFAULT_PLAYER", 1);

            Intent i = null;
            switch (playerType)
            {
                case 0:
                    i = new Intent (getApplicationContext (), ExoVideoActivity.class);
                    break;
                case 1:
                    i = new Intent (getApplicationContext (), VideoActivity.class);
                    break;
            }
            // CHANNEL_ID is the index in the full list, not the grid position. If a search narrows
            // the grid to one tile that is fifth in the full list, grid position 0 is sent as 4.
            i.putExtra ("CHANNEL_ID", filteredChannels.indexOf (channels.get (position)));
            i.putExtra ("CATEGORY_ID", categoryId);
            startActivity (i);
        }

    }
}
