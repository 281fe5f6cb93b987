/*
 * Builds a home screen of menu tiles and five horizontal rows of poster tiles, filled from network
 * requests and from stored favorites. All five rows use the same ItemAdapter and ItemViewHolder.
 * Each tile's ListItem.kind decides both how bind draws it and which screen onClick opens, with
 * which extras. onCreate wires the views and registers the MovieApi listeners. onStart then starts
 * the network loads once per activity instance, guarded by contentLoaded, and rebuilds the two
 * favorites rows on every start. Focused tiles are scaled by 1.2 and raised so the selected one
 * draws above its neighbours.
 */
package com.torrolia.cobragold;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for all its own nav and menu tiles and dispatches on view id
 * in onClick; it is also the focus listener for the main menu tiles, whose focus handler scales
 * them.
 */
public class NMasterActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Nav bar items (search through exit) only get click handling in onCreate; the main menu items
     * (more through youtube) also get focus scaling.
     */
    private FrameLayout searchNav;
    private FrameLayout refreshNav;
    private FrameLayout resetNav;
    private FrameLayout restartNav;
    private FrameLayout settingsNav;
    private FrameLayout exitNav;
    private FrameLayout moreNav;
    private FrameLayout liveNav;
    private FrameLayout moviesNav;
    private FrameLayout seriesNav;
    private FrameLayout theatersNav;
    private FrameLayout movizLandNav;
    private FrameLayout moviesSeriesNav;
    private FrameLayout netflixMoviesNav;
    private FrameLayout netflixSeriesNav;
    private FrameLayout wrestlingNav;
    private FrameLayout shahidNav;
    private FrameLayout youtubeNav;

    /**
     * Each row is a RecyclerView, an ItemAdapter and the list that adapter wraps. The adapter
     * keeps the list instance it was given, so loaders clear and refill the same list and then
     * call notifyDataSetChanged; assigning a new list to the field would not reach the adapter.
     * This row is filled by the MovieApi movies listener with kind 2 tiles.
     */
    private RecyclerView latestMoviesList;
    private ItemAdapter latestMoviesAdapter;
    private List<ListItem> latestMovies;

    /**
     * Filled by the MovieApi categories listener with kind 3 tiles.
     */
    private RecyclerView latestSeriesList;
    private ItemAdapter latestSeriesAdapter;
    private List<ListItem> latestSeries;

    /**
     * Filled by loadTrends with kind 4 or 5 tiles, depending on each trend's type.
     */
    private RecyclerView recentItemsList;
    private ItemAdapter recentItemsAdapter;
    private List<ListItem> recentItems;

    /**
     * Rebuilt in onStart from the stored series favorites as kind 6 tiles.
     */
    private RecyclerView mostWatchedMoviesList;
    private ItemAdapter mostWatchedMoviesAdapter;
    private List<ListItem> mostWatchedMovies;

    /**
     * Rebuilt in onStart from the stored favorite channels as kind 1 tiles.
     */
    private RecyclerView mostWatchedSeriesList;
    private ItemAdapter mostWatchedSeriesAdapter;
    private List<ListItem> mostWatchedSeries;

    /**
     * Volley image loader used by every tile holder and by the background poster.
     */
    private ImageLoader imageLoader;
    /**
     * Its listeners are registered in onCreate, which runs before onStart issues the requests, so
     * results always have a listener to land in.
     */
    private MovieApi contentLoader;

    /**
     * These four views are shown or hidden in onStart. The movies pair follows whether any series
     * favorites exist, and the series pair follows whether any favorite channels exist.
     */
    private LinearLayout popularMoviesSection;
    private LinearLayout popularMoviesList;
    private LinearLayout popularSeriesSection;
    private LinearLayout popularSeriesList;
    private TextView expireDateText;

    private ImageView backgroundImage;
    /**
     * Hidden or shown by the more tile; its visibility also picks the more tile's label and icon.
     */
    private HorizontalScrollView moreMenu;

    /**
     * Model for one tile. The producers in this file use kind 1 for favorite channels
     * (PlaylistUrl), 2 for latest movies (ConfigRecord), 3 for latest series categories
     * (Category), 4 and 5 for trends (TrendItem) and 6 for series favorites (Category).
     */
    class ListItem {
        public String title;
        public String imageUrl;
        /**
         * Selects the switch branch in both bind and onClick; any kind outside 1 to 6 gets no
         * extra text and does nothing on click.
         */
        public int kind;
        /**
         * Untyped record that is cast according to kind, so a producer must store the type its
         * kind's branches cast to.
         */
        public Object data;
        public int id;
    }

    /**
     * Holds one tile. The ListItem saved by bind is what onClick reads, so clicks always act on
     * the item most recently bound to this recycled holder.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView poster;
        private FrameLayout container;
        private TextView titleText;
        private TextView viewsText;
        private ListItem item;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Clicks and focus are handled on this inner container, not on the whole itemView.
            this.container = (FrameLayout) itemView.findViewById(R.id.holder);
            this.poster = (ImageView) itemView.findViewById(R.id.image);
            this.titleText = (TextView) itemView.findViewById(R.id.title);
            this.viewsText = (TextView) itemView.findViewById(R.id.txt_views);
            container.setOnClickListener(this);
            // Gaining focus raises the whole tile to Z 100 and scales it by 1.2 so it draws over
            // its neighbours, and it reveals the title. Losing focus undoes all three, which also
            // hides the titles that bind makes visible for kinds 3 and 6.
            container.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        itemView.setZ(100);
                        itemView.setScaleX(1.2f);
                        itemView.setScaleY(1.2f);
                        titleText.setVisibility(View.VISIBLE);
                    } else {
                        itemView.setZ(0);
                        itemView.setScaleX(1.0f);
                        itemView.setScaleY(1.0f);
                        titleText.setVisibility(View.GONE);
                    }
                }
            });
        }

        /**
         * Resets per-tile state, stores the item, starts the poster load and then sets the
         * kind-specific text. A null imageUrl ends bind early, so the kind switch is skipped and
         * the poster and viewsText keep whatever they already show.
         */
        public void bind(int position, ListItem listItem) {

            // Holders are reused across positions, so the title is hidden again before this item's
            // kind can decide to show it.
            titleText.setVisibility(View.GONE);
            item = listItem;
            titleText.setText(listItem.title);
            if (listItem.imageUrl == null) {
                return;
            }
            // The load is asynchronous. Errors are ignored, which leaves the poster as it was.
            imageLoader.get(listItem.imageUrl, new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley may call this first with isImmediate true and a null bitmap when the
                    // image is not cached. That clears the poster until the second call delivers
                    // the loaded bitmap.
                    poster.setImageBitmap(response.getBitmap());
                }
            });
            // Each kind expects a particular type in data. Kinds 1, 2 and 3 may also hold a
            // ItemRecord, which gets none of the extra text.
            switch (listItem.kind) {
                case 1: //LIVE_CHANNEL
                    // Channel tiles show no views text.
                    viewsText.setVisibility(View.GONE);
                    break;
                case 2: //VOD_CHANNEL
                    if (listItem.data instanceof ItemRecord) {
                        break;
                    }
                    ConfigRecord configRecord = (ConfigRecord)listItem.data;
                    // Concatenating with an empty string turns info into text whatever its type; a
                    // null reference prints as null.
                    viewsText.setText(configRecord.info  +"");
                    viewsText.setVisibility(View.VISIBLE);
                    break;
                case 3: //LATEST_VIDEO
                    if (listItem.data instanceof ItemRecord) {
                        break;
                    }
                    // Episode tiles keep their title visible without focus. For example,
                    // description Drama and flags 4 give the text Drama, a line break, then
                    // Episode 4.
                    titleText.setVisibility(View.VISIBLE);
                    Category category = (Category)listItem.data;
                    titleText.setText(category.description+ "\nEpisode " + category.flags);
                    viewsText.setText(category.subtitle + "");
                    viewsText.setVisibility(View.VISIBLE);
                    break;
                case 4:  //TV_SERIES
                    // Views is the string read in loadTrends; it is only set when the views field
                    // parsed.
                    TrendItem trendItem = (TrendItem)listItem.data;
                    // Kinds 4 and 5 render identically and differ only in which screen onClick
                    // opens.
                    viewsText.setText(trendItem.views+"");
                    viewsText.setVisibility(View.VISIBLE);
                    break;
                case 5:  //MOVIE: FILM
                    trendItem = (TrendItem)listItem.data;
                    viewsText.setText(trendItem.views+"");
                    viewsText.setVisibility(View.VISIBLE);
                    break;
                case 6:  //FAVORITE TV SERIES
                    // Favorite series tiles show their name as the title and leave viewsText
                    // visibility as it was.
                    titleText.setVisibility(View.VISIBLE);
                    category = (Category)listItem.data;
                    titleText.setText(category.name);
                    break;
                default:
                    break;
            }

        }


        @Override
        public void onClick(View view) {
            Intent intent;
            // The cast of item.data must agree with what the producer for this kind stored. Kinds
            // 1, 2 and 3 branch on ItemRecord, and each source passes different extras to the
            // same target screen.
            switch (item.kind) {
                case 1: //LIVE_CHANNEL
                    if (item.data instanceof ItemRecord) {
                        ItemRecord channelItem = (ItemRecord)item.data;

                        Intent intent1 = null;
                        // The player comes from the diptv preferences: a DEFAULT_PLAYER of 0
                        // selects ExoVideoActivity, and 1 (also the default when the key is unset)
                        // selects VideoActivity.
                        SharedPreferences preferences = getSharedPreferences("diptv", Context.MODE_APPEND);
                        int playerType = preferences.getInt("DEFAULT_PLAYER", 1);
                        switch (playerType) {
                            case 0:
                                intent1 = new Intent(getApplicationContext(), ExoVideoActivity.class);
                                break;
                            case 1:
                                intent1 = new Intent(getApplicationContext(), VideoActivity.class);
                                break;
                        }
                        // The ItemRecord path sends order as CATEGORY_ID and does not set
                        // FROM_LIVE.
                        intent1.putExtra("CHANNEL_ID", channelItem.id);
                        intent1.putExtra("IS_FAVORITE", true);
                        intent1.putExtra("CATEGORY_ID", channelItem.order);
                        startActivity(intent1);
                    }
                    else {
                        // Favorite channel tiles built in onStart arrive here. They pass their own
                        // categoryId and add FROM_LIVE; both paths mark the launch as IS_FAVORITE.
                        PlaylistUrl channelItem = (PlaylistUrl)item.data;

                        Intent intent1 = null;
                        SharedPreferences preferences = getSharedPreferences("diptv", Context.MODE_APPEND);
                        int playerType = preferences.getInt("DEFAULT_PLAYER", 1);
                        switch (playerType) {
                            case 0:
                                intent1 = new Intent(getApplicationContext(), ExoVideoActivity.class);
                                break;
                            case 1:
                                intent1 = new Intent(getApplicationContext(), VideoActivity.class);
                                break;
                        }
                        intent1.putExtra("CHANNEL_ID", channelItem.id);
                        intent1.putExtra("IS_FAVORITE", true);
                        intent1.putExtra("CATEGORY_ID", channelItem.categoryId);
                        intent1.putExtra("FROM_LIVE", true);
                        startActivity(intent1);
                    }
                    break;
                case 2: //VOD_CHANNEL
                    intent = new Intent(getApplicationContext(), MovieDetailsActivity.class);
                    if (item.data instanceof ItemRecord) {
                        ItemRecord config = (ItemRecord)item.data;
                        intent.putExtra("MOVIE_ID", config.id);
                        intent.putExtra("MOVIE_TITLE", config.name);
                        intent.putExtra("MOVIE_IMAGE_URL", config.icon);
                        intent.putExtra("MOVIE_URL", config.url);
                        intent.putExtra("CATEGORY_ID", config.order);
                    }
                    else {
                        // MOVIE_IMAGE_URL carries config.url, the same field onMoviesLoaded uses
                        // as the tile image, while MOVIE_URL carries config.imageUrl. The index
                        // and type fields become MOVIE_ID and CATEGORY_ID.
                        ConfigRecord config = (ConfigRecord)item.data;
                        intent.putExtra("MOVIE_ID", config.index);
                        intent.putExtra("MOVIE_TITLE", config.title);
                        intent.putExtra("MOVIE_IMAGE_URL", config.url);
                        intent.putExtra("MOVIE_URL", config.imageUrl);
                        intent.putExtra("CATEGORY_ID", config.type);
                    }
                    startActivity(intent);
                    break;
                case 3: //LATEST_VIDEO
                    if (item.data instanceof ItemRecord) {
                        // Recent ItemRecord items open the player directly with RECENT_ITEM,
                        // instead of a details screen.
                        intent = new Intent(getApplicationContext(), VlcVideoActivity.class);
                        ItemRecord category = (ItemRecord)item.data;
                        intent.putExtra("MODE", 1);
                        intent.putExtra("RECENT_ITEM", true);
                        intent.putExtra("MOVIE_ID", category.id);
                        intent.putExtra("MOVIE_URL", category.url);
                        intent.putExtra("POSTER_URL", category.icon);
                        intent.putExtra("VIDEO_TITLE", category.name);
                    }
                    else {
                        intent = new Intent(getApplicationContext(), VlcVideoActivity.class);
                        Category category = (Category)item.data;
                        intent.putExtra("MODE", 1);
                        intent.putExtra("LATEST", true);
                        intent.putExtra("SERIES_ID", category.id);
                        // The episode's MOVIE_ID packs the series id and the episode number: id 12
                        // with flags 5 gives 12005. Values stay distinct while flags stays between
                        // 0 and 999, and fit in an int while id stays below 2,147,483.
                        intent.putExtra("MOVIE_ID", 1000 * category.id + category.flags);
                        // The episode's stream URL is taken from extraInfo.
                        intent.putExtra("MOVIE_URL", category.extraInfo);
                        intent.putExtra("POSTER_URL", category.icon);
                        intent.putExtra("VIDEO_TITLE", category.name);
                    }
                    startActivity(intent);
                    break;
                case 4:  //TV_SERIES
                    intent = new Intent(getApplicationContext(), SeriesActivity.class);
                    // Series trends open the series screen with id, title and icon only.
                    TrendItem trendItem = (TrendItem)item.data;
                    intent.putExtra("SERIES_ID", trendItem.id);
                    intent.putExtra("SERIES_TITLE", trendItem.title);
                    intent.putExtra("SERIES_IMAGE_URL", trendItem.icon);
                    startActivity(intent);
                    break;
                case 5:  //MOVIE: FILM
                    intent = new Intent(getApplicationContext(), MovieDetailsActivity.class);
                    // Movie trends open the details screen with no MOVIE_URL, unlike kind 2.
                    trendItem = (TrendItem)item.data;
                    intent.putExtra("MOVIE_ID", trendItem.id);
                    intent.putExtra("MOVIE_TITLE", trendItem.title);
                    intent.putExtra("MOVIE_IMAGE_URL", trendItem.icon);
                    intent.putExtra("CATEGORY_ID", trendItem.categoryId);
                    startActivity(intent);
                    break;
                case 6:  //FAVORITE SERIES
                    intent = new Intent(getApplicationContext(), SeriesActivity.class);
                    // The Category was built in onStart from a stored favorite, so only its id,
                    // name and icon carry values.
                    Category category = (Category)item.data;
                    intent.putExtra("SERIES_ID", category.id);
                    intent.putExtra("SERIES_TITLE", category.name);
                    intent.putExtra("SERIES_IMAGE_URL", category.icon);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Adapter over a caller-owned list. It reads that list on every call, so changes show once the
     * owner calls a notify method.
     */
    class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private List<ListItem> items;

        public ItemAdapter(List<ListItem> items) {
            this.items = items;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches item views itself;
            // passing parent still lets the layout params resolve.
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.list_item_nmaster_activity_items, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bind(position, items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


    }


    /**
     * Fetches trending items and rebuilds the recent row. The list is cleared before the request
     * is sent, and onError does nothing, so a failed request leaves the row's list empty.
     */
    private void loadTrends() {
        recentItems.clear();
        JSONObject params = new JSONObject();
        try {
            // The request carries the activation key and login from ActivationInfo. A
            // JSONException while building it is only logged, and the request is still sent with
            // whatever was put.
            params.put("mode", "trends");
            params.put("code", ActivationInfo.getInstance().key);
            params.put("user", ActivationInfo.getInstance().loginUsername);
            params.put("pass", ActivationInfo.getInstance().loginPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().requestArray(params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                Log.i("Trends", jsonArray.toString());
                // Each element is parsed in its own try, so a missing or mistyped required field
                // skips only that element and the loop goes on.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject trendItem = jsonArray.getJSONObject(i);
                        TrendItem trend = new TrendItem();
                        // getInt and getString throw when a key is absent, so id, catid, icon,
                        // title and type must all be present.
                        trend.id = trendItem.getInt("id");
                        trend.categoryId = trendItem.getInt("catid");
                        // episode, season and view_order must be present but are not kept
                        trendItem.getInt("episode");
                        trend.icon = trendItem.getString("icon");
                        trendItem.getInt("season");
                        trend.title = trendItem.getString("title");
                        trend.type = trendItem.getString("type");
                        trendItem.getInt("view_order");
                        // Views is optional: any failure here is swallowed and the tile is still
                        // added.
                        try {
                            trend.views = trendItem.getString("views");
                        }
                        catch (Exception e) {

                        }
                        ListItem listItem = new ListItem();
                        listItem.id = trend.id;
                        listItem.imageUrl = trend.icon;
                        listItem.title = trend.title;
                        // Only the type movie maps to kind 5; any other type, such as series, maps
                        // to kind 4.
                        listItem.kind = trend.type.equals("movie") ? 5 : 4;
                        listItem.data = trend;
                        recentItems.add(listItem);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A single notify after the loop redraws the whole row once.
                recentItemsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {

            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nmaster);

        VolleyManager.getInstance();
        imageLoader = VolleyManager.getInstance().getImageLoader();

        popularMoviesSection = (LinearLayout) findViewById(R.id.popular_movies_section_sep);
        popularMoviesList = (LinearLayout) findViewById(R.id.popular_movies_list);
        popularSeriesSection = (LinearLayout) findViewById(R.id.popular_series_section_sep);
        popularSeriesList = (LinearLayout) findViewById(R.id.popular_series_list);
        expireDateText = (TextView) findViewById(R.id.txt_expire_date);
        // Appending to a StringBuilder turns the expire value into text whatever its type; a null
        // reference shows as null.
        expireDateText.setText(new StringBuilder().append(ActivationInfo.getInstance().expire).toString());
        searchNav = (FrameLayout) findViewById(R.id.nav_bar_item_search);
        resetNav = (FrameLayout) findViewById(R.id.nav_bar_item_reset);
        restartNav = (FrameLayout) findViewById(R.id.nav_bar_item_restart);
        refreshNav = (FrameLayout) findViewById(R.id.nav_bar_item_refresh);
        settingsNav = (FrameLayout) findViewById(R.id.nav_bar_item_settings);
        exitNav = (FrameLayout) findViewById(R.id.nav_bar_item_exit);
        moreNav = (FrameLayout) findViewById(R.id.main_menu_item_more);
        liveNav = (FrameLayout) findViewById(R.id.main_menu_item_live);
        moviesNav = (FrameLayout) findViewById(R.id.main_menu_item_movies);
        seriesNav = (FrameLayout) findViewById(R.id.main_menu_item_series);
        theatersNav = (FrameLayout) findViewById(R.id.main_menu_item_theaters);
        movizLandNav = (FrameLayout) findViewById(R.id.main_menu_item_moviz_land);
        moviesSeriesNav = (FrameLayout) findViewById(R.id.main_menu_item_movies_series);
        netflixMoviesNav = (FrameLayout) findViewById(R.id.main_menu_item_netflix_movies);
        netflixSeriesNav = (FrameLayout) findViewById(R.id.main_menu_item_netflix_series);
        wrestlingNav = (FrameLayout) findViewById(R.id.main_menu_item_wrestling);
        shahidNav = (FrameLayout) findViewById(R.id.main_menu_item_shahid);
        youtubeNav = (FrameLayout) findViewById(R.id.main_menu_item_youtube);
        moreMenu = (HorizontalScrollView) findViewById(R.id.main_menu_more);

        // All 18 nav and menu tiles route clicks to this activity's onClick.
        searchNav.setOnClickListener(this);
        refreshNav.setOnClickListener(this);
        resetNav.setOnClickListener(this);
        restartNav.setOnClickListener(this);
        settingsNav.setOnClickListener(this);
        exitNav.setOnClickListener(this);
        moreNav.setOnClickListener(this);
        liveNav.setOnClickListener(this);
        moviesNav.setOnClickListener(this);
        seriesNav.setOnClickListener(this);
        theatersNav.setOnClickListener(this);
        movizLandNav.setOnClickListener(this);
        moviesSeriesNav.setOnClickListener(this);
        netflixMoviesNav.setOnClickListener(this);
        netflixSeriesNav.setOnClickListener(this);
        wrestlingNav.setOnClickListener(this);
        shahidNav.setOnClickListener(this);
        youtubeNav.setOnClickListener(this);

        // Only the 12 main menu tiles get focus scaling; the six nav bar items do not.
        moreNav.setOnFocusChangeListener(this);
        liveNav.setOnFocusChangeListener(this);
        moviesNav.setOnFocusChangeListener(this);
        seriesNav.setOnFocusChangeListener(this);
        theatersNav.setOnFocusChangeListener(this);
        movizLandNav.setOnFocusChangeListener(this);
        moviesSeriesNav.setOnFocusChangeListener(this);
        netflixMoviesNav.setOnFocusChangeListener(this);
        netflixSeriesNav.setOnFocusChangeListener(this);
        wrestlingNav.setOnFocusChangeListener(this);
        shahidNav.setOnFocusChangeListener(this);
        youtubeNav.setOnFocusChangeListener(this);

        backgroundImage = (ImageView)findViewById(R.id.img_background);
        latestMoviesList = (RecyclerView)findViewById(R.id.rv_latest_movies);
        // Every row scrolls horizontally and uses the same ItemAdapter class.
        latestMoviesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        latestMovies = new ArrayList<>();
        latestMoviesAdapter = new ItemAdapter(latestMovies);
        latestMoviesList.setAdapter(latestMoviesAdapter);

        latestSeriesList = (RecyclerView)findViewById(R.id.rv_latest_series);
        latestSeriesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        latestSeries = new ArrayList<>();
        latestSeriesAdapter = new ItemAdapter(latestSeries);
        latestSeriesList.setAdapter(latestSeriesAdapter);

        recentItemsList = (RecyclerView)findViewById(R.id.rv_recent_items);
        recentItemsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recentItems = new ArrayList<>();
        recentItemsAdapter = new ItemAdapter(recentItems);
        recentItemsList.setAdapter(recentItemsAdapter);

        mostWatchedMoviesList = (RecyclerView)findViewById(R.id.rv_most_watched_movies);
        mostWatchedMoviesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mostWatchedMovies = new ArrayList<>();
        mostWatchedMoviesAdapter = new ItemAdapter(mostWatchedMovies);
        mostWatchedMoviesList.setAdapter(mostWatchedMoviesAdapter);

        mostWatchedSeriesList = (RecyclerView)findViewById(R.id.rv_most_watched_series);
        mostWatchedSeriesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mostWatchedSeries = new ArrayList<>();
        mostWatchedSeriesAdapter = new ItemAdapter(mostWatchedSeries);
        mostWatchedSeriesList.setAdapter(mostWatchedSeriesAdapter);

        contentLoader = new MovieApi();
        contentLoader.setMoviesListener(new MovieApi.MoviesListener() {
            @Override
            public void onMoviesLoaded(List<ConfigRecord> movies) {
            // Rebuilds the latest movies row from scratch on each callback, so a repeated load
            // replaces the row instead of appending to it.
            latestMovies.clear();

                for (ConfigRecord movie : movies) {
                    ListItem item = new ListItem();
                    item.id = movie.index;
                    item.title = movie.title;
                    // The movie's url field is used as the poster image, and the same field drives
                    // the background below.
                    item.imageUrl = movie.url;
                    item.kind = 2;
                    item.data = movie;
                    latestMovies.add(item);
                }
                latestMoviesAdapter.notifyDataSetChanged();
                // The first movie's poster, drawn at 20% opacity, becomes the screen background;
                // with no movies the background stays as it is.
                if (movies.isEmpty())
                    return;
                ConfigRecord lastMovie = movies.get(0);
                imageLoader.get(lastMovie.url, new ImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {

                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        backgroundImage.setImageBitmap(response.getBitmap());
                        backgroundImage.setAlpha(0.2f);
                    }
                });
            }
        });

        contentLoader.setCategoriesListener(new MovieApi.CategoriesListener() {
            @Override
            public void onCategoriesLoaded(List<Category> items) {
            // Rebuilds the latest series row from scratch on each callback, as kind 3 tiles whose
            // bind shows the episode text.
            latestSeries.clear();

                for (Category category : items) {
                    ListItem item = new ListItem();
                    item.id = category.id;
                    item.title = category.name;
                    item.imageUrl = category.icon;
                    item.kind = 3;
                    item.data = category;
                    latestSeries.add(item);
                }
                latestSeriesAdapter.notifyDataSetChanged();
            }
        });


    }

    @Override
    public void onFocusChange(View view, boolean b) {
        float scale = b ? 1.2f : 1.0f;
        if (b) {
            view.setZ(100);
        } else {
            view.setZ(0);
        }
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    /**
     * Instance field, so it starts false only when the activity is created. Returning from another
     * screen skips the network loads but still rebuilds the favorites rows.
     */
    boolean contentLoaded = false;

    @Override
    protected void onStart() {
        super.onStart();

        if (!contentLoaded) {
            // Starts four independent loads; each fills its own row or shows its own message when
            // it completes.
            contentLoader.requestLatestSeries();
            contentLoader.requestLatestMovies();
            loadTrends();
            updateContent();
            contentLoaded = true;
        }



        // Favorites are re-read on every start, so changes made on other screens show up when the
        // user comes back here.
        List<MovieDetails> seriesFavorites = MyApplication.preferences.getSeriesFavorites();

        // An empty favorites list hides both the section header and its list.
        if (seriesFavorites.size() == 0) {
            popularMoviesSection.setVisibility(View.GONE);
            popularMoviesList.setVisibility(View.GONE);
        }
        else {
            popularMoviesSection.setVisibility(View.VISIBLE);
            popularMoviesList.setVisibility(View.VISIBLE);
        }
        mostWatchedMovies.clear();
        for (MovieDetails favorite : seriesFavorites) {
            ListItem item = new ListItem();
            item.id = favorite.getId();
            item.title = favorite.getTitle();
            item.imageUrl = favorite.getImageUrl();
            item.kind = 6;
            // The zero arguments fill Category fields that kind 6 never reads; bind and onClick
            // use only id, name and icon.
            item.data = new Category(item.id, item.title, item.imageUrl, 0, 0);
            mostWatchedMovies.add(item);
        }

        mostWatchedMoviesAdapter.notifyDataSetChanged();

        List<PlaylistUrl> favoriteChannels = MyApplication.preferences.getFavoriteChannels();
        if (favoriteChannels.size() == 0) {
            popularSeriesSection.setVisibility(View.GONE);
            popularSeriesList.setVisibility(View.GONE);
        }
        else {
            popularSeriesSection.setVisibility(View.VISIBLE);
            popularSeriesList.setVisibility(View.VISIBLE);
        }
        mostWatchedSeries.clear();
        // Same rebuild for favorite channels, which feed the other section.
        for (PlaylistUrl channel : favoriteChannels) {
            ListItem item = new ListItem();
            item.id = channel.id;
            item.title = channel.name;
            // The channel's logo is used as the tile image URL.
            item.imageUrl = channel.logo;
            item.kind = 1;
            item.data = channel;
            mostWatchedSeries.add(item);
        }

        mostWatchedSeriesAdapter.notifyDataSetChanged();
        // Each start puts focus back on the live menu tile.
        liveNav.requestFocus();

    }

    /**
     * Runs CategoryLoader and reports the outcome with a toast. It is called on the first start
     * and again when the user confirms the refresh dialog.
     */
    private void updateContent() {
        CategoryLoader categoryLoader = new CategoryLoader(new CategoryLoader.LoaderCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(NMasterActivity.this, "Content has been updated successfully", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure() {
                Toast.makeText(NMasterActivity.this, "Failed to update the content", Toast.LENGTH_SHORT).show();

            }
        });
        categoryLoader.load();
    }

    /**
     * Shows the message in a dialog titled Error; the YouTube case uses it.
     */
    private void showError(String error) {
        DialogHelper.showMessage(this, "Error", error);
    }

    /**
     * Asks for confirmation before reloading content. Yes dismisses the dialog and calls
     * updateContent; No only dismisses it.
     */
    private void showRefreshDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.txt_update).
                setMessage(R.string.txt_database_update_confirm).
                setCancelable(true);

        alertDialogBuilder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                updateContent();
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // This later setTitle replaces the resource title set above, so the dialog shows Refresh
        // Content.
        alertDialogBuilder.setTitle("Refresh Content");
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {

            case R.id.main_menu_item_live:
                // selectedCategoryId is set to -1 before the live screen opens.
                MyApplication.selectedCategoryId = -1;
                intent = new Intent(this, LiveActivity.class);
                break;
            case R.id.main_menu_item_movies:
                intent = new Intent(this.getApplicationContext(), NMoviesActivity.class);
                // Movies and the item after theaters both pass PARENT_CATEGORY 3 and differ only
                // in MODE.
                intent.putExtra("PARENT_CATEGORY", 3);
                intent.putExtra("MODE", "MOVIES");
                break;
            case R.id.main_menu_item_theaters:
                intent = new Intent(this.getApplicationContext(), NMoviesActivity.class);
                intent.putExtra("PARENT_CATEGORY", 23);
                intent.putExtra("MODE", "THE");
                break;
            case R.id.main_menu_item_series:
                intent = new Intent(this.getApplicationContext(), NSeriesesActivity.class);
                // Both series menu items send REQUEST -2 and differ only in MODE; the item after
                // wrestling sends REQUEST 17.
                intent.putExtra("REQUEST", -2);
                intent.putExtra("MODE", "SERIES");
                break;
            case R.id.main_menu_item_moviz_land:
                try {
                    // Launches another installed app by its package name. Any exception from the
                    // lookup or the launch is treated as the app being absent and leads to an
                    // install prompt.
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.movizland.movizland");
                    startActivity(launchIntent);

                }
                catch (Exception ex) {
                    DialogHelper.showConfirm(this, "Movies Land",
                            "This application is not installed on your device, do you want to install it?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Confirming the prompt opens UrlConfig's updateUrl with
                                    // ACTION_VIEW.
                                    String url = new UrlConfig().updateUrl;
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                }
                return;
            case R.id.main_menu_item_movies_series:
                intent = new Intent(this.getApplicationContext(), NMoviesActivity.class);
                intent.putExtra("PARENT_CATEGORY", 91);
                intent.putExtra("MODE", "SERIES");

                break;
            case R.id.main_menu_item_netflix_movies:
                intent = new Intent(this.getApplicationContext(), NMoviesActivity.class);
                intent.putExtra("PARENT_CATEGORY", 3);
                intent.putExtra("MODE", "NETFLIX_MOVIES");
                break;
            case R.id.main_menu_item_netflix_series:
                intent = new Intent(this.getApplicationContext(), NSeriesesActivity.class);
                intent.putExtra("REQUEST", -2);
                intent.putExtra("MODE", "NETFLIX_SERIES");

                break;
            case R.id.main_menu_item_wrestling:
                intent = new Intent(this.getApplicationContext(), NMoviesActivity.class);
                intent.putExtra("PARENT_CATEGORY", 22);
                intent.putExtra("MODE", "WRESTLING");
                break;
            case R.id.main_menu_item_shahid:
                intent = new Intent(this.getApplicationContext(), NSeriesesActivity.class);
                intent.putExtra("REQUEST", 17);
                intent.putExtra("MODE", "SHAHID");
                break;
            case R.id.main_menu_item_youtube:

                // Tries the YouTube app first. An ActivityNotFoundException falls back to the
                // website, and any other exception shows an error dialog.
                Intent appIntent = getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
                    Intent webIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.youtube.com/"));
                    try {
                        startActivity(appIntent);
                    } catch (ActivityNotFoundException ex) {
                        startActivity(webIntent);
                    }
                    catch (Exception ex) {
                        showError("Youtube is not installed, install it and try again");
                    }
                return;
            case R.id.main_menu_item_more:
                // Toggles the extra menu row and swaps the more tile's label and icon to match its
                // new state.
                if (moreMenu.getVisibility() == View.GONE) {
                    moreMenu.setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.main_menu_item_more_text)).setText("Less");
                    ((ImageView)findViewById(R.id.main_menu_item_more_image)).
                            setImageResource(R.drawable.ic_expand_less_black_24dp);

                }
                else {
                    moreMenu.setVisibility(View.GONE);
                    ((TextView)findViewById(R.id.main_menu_item_more_text)).setText("More");
                    ((ImageView)findViewById(R.id.main_menu_item_more_image)).
                            setImageResource(R.drawable.ic_expand_more_black_24dp);

                }
                return;
            case R.id.nav_bar_item_search:
                intent = new Intent(this.getApplicationContext(), NAFChannelsActivity.class);
                break;
            case R.id.nav_bar_item_refresh:
                // Shows the refresh confirmation dialog instead of opening a screen.
                showRefreshDialog();
                return;
            case R.id.nav_bar_item_restart:
                // Opens the profile screen flagged as a restart and finishes this one, so it
                // leaves the back stack.
                intent = new Intent(this.getApplicationContext(), ProfileActivity.class);
                intent.putExtra("IS_RESTARTED", true);
                startActivity(intent);
                finish();
                return;
            case R.id.nav_bar_item_reset:
                // After confirmation, clears every stored table and overwrites the stored
                // activation key, then finishes this screen and opens the profile screen.
                DialogHelper.showConfirm(this, "Reset", "Are you sure you want to reset the application?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                MyApplication.preferences.resetAllTables();
                                MyApplication.getInstance().getSharedPreferences("ActivationInfo", 0).edit().putString("key", "").apply();

                                Intent intent = new Intent(NMasterActivity.this, ProfileActivity.class);
                            finish();
                            startActivity(intent);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                }
                             });
                return;
            case R.id.nav_bar_item_settings:
                // Settings opens MainMenuActivity.
                intent = new Intent(this.getApplicationContext(), MainMenuActivity.class);
                break;
            case R.id.nav_bar_item_exit:
                // Exit only finishes this activity, and only after the user confirms.
                DialogHelper.showConfirm(this, "Exit", "Are you sure you want to exit?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();                            }
                        });
                return;
            default:
                return;
        }

        // Shared launch for every case that breaks out of the switch.
        startActivity(intent);
    }
}
