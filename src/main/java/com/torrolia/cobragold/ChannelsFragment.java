/*
 * Shows a grid of channel tiles for one category, the unlocked list or the favourites, chosen by
 * the "CID" argument, and opens a player activity when a tile is tapped. onCreateView picks the
 * list from MyApplication.preferences, sets the column count and one fixed tile width, then wires
 * the inner adapter, which reads the fragment's channels field on every bind. filter rebuilds
 * channels from the allChannels snapshot and refreshes the grid. Each view holder loads its logo
 * either through Volley's ImageLoader or by decoding Base64 text, and on click passes the tile's
 * index in allChannels plus the category id to the player.
 */
package com.torrolia.cobragold;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ChannelsFragment extends androidx.fragment.app.Fragment {

    /**
     * List the adapter shows; filter rewrites it in place and loadCategory replaces it, and since
     * the adapter reads it live, changes appear only after a notify call.
     */
    private List<PlaylistUrl> channels;
    /**
     * Unfiltered copy taken once in onCreateView; filter searches it and onClick takes indexes
     * from it, so a channel's position stays the same while a search narrows channels.
     */
    private List<PlaylistUrl> allChannels;
    private ChannelAdapter channelAdapter;
    /**
     * -1 selects unlocked channels, -2 favourites, and any other value a category; the value is
     * also passed on to the player.
     */
    private int categoryId = 0;

    VolleyManager volleyManager;
    com.android.volley.toolbox.ImageLoader imageLoader;

    RecyclerView channelList;
    GridLayoutManager layoutManager;
    /**
     * Pixel width given to every tile frame; it is set in onCreateView before the adapter exists,
     * so every view holder built later reads the final value.
     */
    private int itemWidth;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_channels, container, false);

        volleyManager = VolleyManager.getInstance();
        imageLoader = volleyManager.getImageLoader();

        channelList = (RecyclerView) view.findViewById(R.id.rv_channels);
        layoutManager = new GridLayoutManager(getActivity(), 4);

        int width = getActivity().getResources().getDisplayMetrics().widthPixels;

        // Arguments must be set before the view is built; a bundle without "CID" makes getInt
        // return 0, which falls through to category 0.
        categoryId = getArguments().getInt("CID");
        // Worked widths on a 1920-pixel screen: unlocked gives 1824 / 5 = 364 px per tile over 5
        // columns, favourites 1920 / 5 = 384 over 5, and a category 1344 / 4 = 336 over 4.
        if(categoryId == -1){
            channels = MyApplication.preferences.getUnlockedChannels();
            width = (int)(width* 0.95);
            itemWidth = width/5;
            layoutManager.setSpanCount(5);
        }else if(categoryId == -2){
            channels = MyApplication.preferences.getFavoriteChannels();
            itemWidth = width/5;
            layoutManager.setSpanCount(5);
        }else{
            channels = MyApplication.preferences.getChannelsByCategory(categoryId);
            width = (int)(width* 0.7);
            itemWidth = width/4;
            layoutManager.setSpanCount(4);
        }

        // Copied before any filtering, so a later blank search can bring back the whole set.
        allChannels = new ArrayList<>();
        allChannels.addAll(channels);
        channelList.setLayoutManager(layoutManager);
        channelAdapter = new ChannelAdapter();
        channelList.setAdapter(channelAdapter);

        return view;
    }

    public void filter(String searchText){
        // Blank or whitespace-only text restores every channel; otherwise the match is a
        // case-insensitive substring test on the trimmed text, so "  News " keeps "World news 24".
        if(searchText.trim().length() == 0){
            channels.clear();
            channels.addAll(allChannels);
        }else{
            channels.clear();
            // Walks the full list in order, so matches keep their original order.
            for(int count=0; count<allChannels.size(); count++){
                if(allChannels.get(count).name.toLowerCase().contains(searchText.trim().toLowerCase())){
                    channels.add(allChannels.get(count));
                }
            }
        }
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces channels with a fresh category list while allChannels, categoryId and the shown
     * rows stay as they were until the adapter is next notified.
     */
    public void loadCategory(int id) {
        channels = MyApplication.preferences.getChannelsByCategory(id);
    }

    public void setContext(Context context) {
        // Nothing to do.
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

        @Override
        public int getItemCount() {
            // Reports zero rows while channels has not been set or came back null.
            if(channels == null){
                return 0;
            }
            return channels.size();
        }

        @Override
        public void onBindViewHolder(ChannelViewHolder viewHolder, int pos) {
            viewHolder.bind(channels.get(pos), pos);
        }

        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.channel_list_item, viewGroup, false);

            return new ChannelViewHolder(view);
        }

        public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private com.android.volley.toolbox.ImageLoader.ImageContainer imageRequest;

            public PlaylistUrl channel;
            public ImageView imageView;
            public AutofitTextView titleView;

            public ChannelViewHolder(View v) {
                super(v);
                this.imageView = (ImageView) v.findViewById(R.id.image);
                this.titleView = (AutofitTextView) v.findViewById(R.id.txtTitle);
                FrameLayout holder = (FrameLayout) v.findViewById(R.id.holder);
                // Tile width comes from itemWidth and height wraps content; the 5 px top and
                // bottom margins are raw pixels, not dp.
                FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(itemWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
                lParams.setMargins(0, 5, 0, 5);
                holder.setLayoutParams(lParams);
                holder.setOnClickListener(this);
            }

            /**
             * Keeps the item in channel so onClick knows which channel this recycled holder shows
             * now.
             */
            public void bind(PlaylistUrl item, int pos) {
                channel = item;
                final String logoUrl = item.logo;

                // The empty-string prefix makes a null name show as "null" instead of throwing.
                titleView.setText(""+item.name);

                // A value starting with "http" is fetched over the network; anything else is
                // treated as Base64 image data.
                // Drops the request of the item shown before, whose reply may still come.
                if (imageRequest != null)
                    imageRequest.cancelRequest();
                if(logoUrl.startsWith("http")){
                    //load with Volley
                    imageLoader =  volleyManager.getImageLoader();
                    imageRequest = imageLoader.get(logoUrl, new com.android.volley.toolbox.ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {

                        }

                        @Override
                        public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
                            // Volley may call this first with a null bitmap while the image is
                            // still loading, which clears the old logo until the real one arrives.
                            imageView.setImageBitmap(response.getBitmap());
                        }
                    });
                }else{
                    // decode an embedded Base64 image
                    try {
                        // Base64.decode throws on malformed text, which the catch absorbs and
                        // leaves the image as it was; decodeByteArray returns null for bytes that
                        // are not an image, which clears it.
                        byte[] decodedString = Base64.decode(logoUrl, Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        imageView.setImageBitmap(decodedByte);
                    }catch(Exception e){}

                }

            }

            @Override
            public void onClick(View view) {
                // "DEFAULT_PLAYER" in the "diptv" preferences picks the player: 0 opens
                // ExoVideoActivity, and 1, the default when unset, opens VideoActivity.
                SharedPreferences settings = ChannelsFragment.this.getActivity().getSharedPreferences("diptv", Context.MODE_APPEND);
                int defPlayer = settings.getInt("DEFAULT_PLAYER", 1);
                Intent intent = null;
                switch(defPlayer){
                    case 0:
                        intent = new Intent(ChannelsFragment.this.getActivity().getApplicationContext(), ExoVideoActivity.class);
                        break;
                    case 1:
                        intent = new Intent(ChannelsFragment.this.getActivity().getApplicationContext(), VideoActivity.class);
                        break;
                }
                // indexOf searches the unfiltered list, so after a search the player still gets
                // the full-list position; it matches by equals, so with duplicates the first wins,
                // and it gives -1 when the channel is absent.
                intent.putExtra("CHANNEL_ID", allChannels.indexOf(channel));
                intent.putExtra("CATEGORY_ID", categoryId);
                ChannelsFragment.this.startActivity(intent);
            }
        }
    }

}
