/*
 * Shows live TV as a vertical list of categories beside a three-column grid of channels, both read
 * from MyApplication.preferences. The categoryId field and the channels list are shared state:
 * onCreate, onStart and a category tap each set them. The channel adapter reads the channels field
 * on every bind and count, so replacing the list and notifying refreshes the grid. A channel tap
 * opens a player chosen by a stored setting, passing the channel's index and the current category.
 * A long press adds or removes the channel as a favorite after a confirmation dialog.
 */
package com.torrolia.cobragold;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class LiveActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView categoriesView;
    private RecyclerView channelsView;

    private GridLayoutManager channelsLayoutManager;
    private LinearLayoutManager categoriesLayoutManager;

    private CategoryAdapter categoryAdapter;
    private ChannelAdapter channelAdapter;

    /**
     * Both lists are replaced rather than edited, and the adapters look them up by field on every
     * call.
     */
    private List<Category> categories;
    private List<PlaylistUrl> channels;
    /**
     * Category whose channels are in the grid. It is sent as CATEGORY_ID with every channel tap.
     */
    private int categoryId;

    private ImageLoader imageLoader;
    private VolleyManager volleyManager;

    private LinearLayout searchButton;
    private LinearLayout genreButton;
    private LinearLayout yearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);

        volleyManager = VolleyManager.getInstance();
        imageLoader = volleyManager.getImageLoader();



        // Empty lists come first so the adapters attached below report zero items until real data
        // is loaded.
        categories = new ArrayList<Category>();
        channels = new ArrayList<PlaylistUrl>();

        categoriesView = (RecyclerView) findViewById(R.id.rv_categories);
        channelsView = (RecyclerView) findViewById(R.id.rv_items);

        channelsLayoutManager = new GridLayoutManager(this, 3);
        categoriesLayoutManager = new LinearLayoutManager(this);

        categoryAdapter = new CategoryAdapter();
        channelAdapter = new ChannelAdapter();

        categoriesView.setLayoutManager(categoriesLayoutManager);
        channelsView.setLayoutManager(channelsLayoutManager);

        categoriesView.setAdapter(categoryAdapter);
        channelsView.setAdapter(channelAdapter);

        // Requires at least one sub-category under 0, since get(0) is read at once. The first
        // category is the default selection.
        categories =  MyApplication.preferences.getSubCategories(0);
        categoryId = categories.get(0).id;

        // An extra of -1 cannot be told apart from a missing one. For example, an extra of 7 gives
        // categoryId 7, while no extra keeps the first category's id.
        if (getIntent().getIntExtra("CATEGORY_ID", -1) != -1) {
            categoryId = getIntent().getIntExtra("CATEGORY_ID", -1);
        }

        searchButton = (LinearLayout) findViewById(R.id.nav_bar_item_search);
        genreButton = (LinearLayout) findViewById(R.id.nav_bar_item_gener);
        yearButton = (LinearLayout) findViewById(R.id.nav_bar_item_year);

        searchButton.setOnClickListener(this);
        genreButton.setOnClickListener(this);
        yearButton.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // a selected category set elsewhere in the app takes precedence over the first one
        if (MyApplication.selectedCategoryId != -1) {
            categoryId = MyApplication.selectedCategoryId;
            channels = MyApplication.preferences.getChannelsByCategory(MyApplication.selectedCategoryId);
        } else {
            channels = MyApplication.preferences.getChannelsByCategory(categoryId);
        }
        // The grid reloads on every onStart, so returning from a player reads the stored channels
        // again. When MyApplication.selectedCategoryId is set, it replaces a category tapped
        // earlier.
        channelAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {

        // Only the search item's id is checked here; it opens NAFChannelsActivity.
        if (view.getId() == R.id.nav_bar_item_search) {
            startActivity(new Intent(getApplicationContext(), NAFChannelsActivity.class));

        }
    }

    /**
     * Rows come straight from the outer channels field by position, and the count follows
     * whichever list that field holds.
     */
    class ChannelAdapter extends RecyclerView.Adapter<ChannelViewHolder> {

        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nchannels_activity_channels_list_item, viewGroup, false);
            return new ChannelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ChannelViewHolder channelViewHolder, int i) {
            channelViewHolder.bind(channels.get(i));
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }
    }

    /**
     * Keeps the bound channel so both the tap and the long press act on the row's current channel.
     * It also keeps the image request so a recycled row can drop it.
     */
    private class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageLoader.ImageContainer imageRequest;

        private TextView nameView;
        private ImageView favoriteIcon;
        private ImageView image;
        private PlaylistUrl channel;

        public ChannelViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.img_item);
            favoriteIcon = (ImageView) v.findViewById(R.id.img_favorite);
            nameView = (TextView) v.findViewById(R.id.txt_item_name);
            LinearLayout layout = (LinearLayout) v.findViewById(R.id.holder);

            layout.setOnClickListener(this);
            // Checks the favorite state at press time to choose between an add dialog and a delete
            // dialog. Yes writes the change to preferences and shows or hides the favorite icon at
            // once; No does nothing. Returning true consumes the press, so the normal click does
            // not also fire.
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogInterface.OnClickListener yesListener;
                    DialogInterface.OnClickListener noListener;
                    String title;
                    String message;
                    if (!MyApplication.preferences.isChannelFavorite(channel.id)) {
                        title = "Add To Favorites";
                        message = "Add this channel to favorites?";
                        yesListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                MyApplication.preferences.addFavoriteChannel(channel.id);
                                favoriteIcon.setVisibility(View.VISIBLE);
                            }
                        };
                        noListener = (new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                    } else {
                        title = "Delete From Favorites";
                        message = "Delete this channel from favorites?";
                        yesListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                MyApplication.preferences.removeFavoriteChannel(channel.id);
                                favoriteIcon.setVisibility(View.GONE);
                            }
                        };
                        noListener = (new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                    }
                    DialogHelper.showConfirm(LiveActivity.this, title, message, yesListener, noListener);
                    return true;
                }
            });

        }

        public void bind(PlaylistUrl ch) {
            channel = ch;
            nameView.setText(channel.name);
            // The favorite icon is set on every bind, because a recycled row may still show the
            // previous channel's state.
            favoriteIcon.setVisibility(MyApplication.preferences.isChannelFavorite(channel.id) ? View.VISIBLE : View.GONE);

            String url = ch.logo;

            // Reassigns the activity-wide imageLoader field, which every row here shares.
            imageLoader = volleyManager.getImageLoader();
            // Drops the request of the item shown before, whose reply may still come.
            if (imageRequest != null)
                imageRequest.cancelRequest();
            imageRequest = imageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    image.setImageBitmap(response.getBitmap());

                }
            });
        }

        @Override
        public void onClick(View view) {
            // The player comes from the DEFAULT_PLAYER setting in the diptv preferences. 0 opens
            // ExoVideoActivity; 1, also the value when unset, opens VideoActivity.
            int default_player = getSharedPreferences("diptv", Context.MODE_APPEND).getInt("DEFAULT_PLAYER", 1);
            Intent mIntent = null;
            switch (default_player) {
                case 0:
                    mIntent = new Intent(getApplicationContext(), ExoVideoActivity.class);
                    break;
                case 1:
                    mIntent = new Intent(getApplicationContext(), VideoActivity.class);
                    break;
            }
            // CHANNEL_ID is the channel's position in the current channels list, not its id.
            // indexOf gives -1 if the channel is no longer in that list.
            mIntent.putExtra("CHANNEL_ID", channels.indexOf(channel));
            mIntent.putExtra("CATEGORY_ID", categoryId);
            startActivity(mIntent);
        }
    }

    /**
     * Lists the sub-categories read in onCreate. The field is replaced there after this adapter is
     * attached, and the adapter reads it by field.
     */
    class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_live_activity_category, viewGroup, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder categoryViewHolder, int i) {
            categoryViewHolder.bind(categories.get(i));
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RoundedImageView image;
        private TextView nameView;
        private Category category;

        public CategoryViewHolder(View v) {
            super(v);
            image = (RoundedImageView) v.findViewById(R.id.image);
            nameView = (TextView) v.findViewById(R.id.txtTitle);
            LinearLayout holder = (LinearLayout) v.findViewById(R.id.holder);
            holder.setOnClickListener(this);
        }

        /**
         * Unlike the channel rows, this keeps no handle on the image request, so a recycled row's
         * earlier request is not dropped.
         */
        public void bind(Category cat) {
            category = cat;
            nameView.setText(category.name);
            String url = category.icon;
            imageLoader = volleyManager.getImageLoader();
            imageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    image.setImageBitmap(response.getBitmap());

                }
            });
        }

        /**
         * Replaces the channel list with the tapped category's channels and refreshes the grid.
         * categoryId is updated so the next channel tap sends this category.
         */
        @Override
        public void onClick(View view) {
            channels = MyApplication.preferences.getChannelsByCategory(category.id);
            channelAdapter.notifyDataSetChanged();
            categoryId = category.id;
        }
    }
}
