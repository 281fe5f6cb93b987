/*
 * Shows the app's home screen: the expiry date, a two-column grid of channel categories, and
 * horizontal rows of the latest movies and series. It also opens a default section from the
 * preferences, turns back-key presses into sending the app to the background, and shows on-screen
 * messages from OSDMessageService while visible. onCreate builds the broadcast receiver, then
 * initViews sets up the lists and starts both loads. onResume rebuilds the category list and
 * registers the receiver; onPause undoes that. The private holders and adapters read the
 * activity's list fields directly, so replacing a list and notifying its adapter is enough to
 * redraw it.
 */
package com.torrolia.cobragold;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Each inner adapter reads the list field of this activity on every call, so a list swapped into
 * the field is what the next layout pass shows.
 */
public class MasterActivity extends AppCompatActivity implements View.OnClickListener {
    private Handler handler;
    private ProgressDialog progressDialog;
    private BroadcastReceiver osdReceiver;

    private TextView expireDateText;
    private ImageButton mainMenuButton;

    private RecyclerView categoriesRecycler;
    private GridLayoutManager categoriesLayoutManager;
    private CategoryAdapter categoriesAdapter;
    private List<Category> categories;

    private RecyclerView itemsRecycler;
    private LinearLayoutManager itemsLayoutManager;
    private MovieAdapter movieAdapter;
    private SeriesAdapter seriesAdapter;
    private MovieApi movieLoader;
    private MovieApi seriesLoader;
    private List<ConfigRecord> movies;
    private List<Category> series;
    private RecyclerView seriesRecycler;

    VolleyManager volleyManager;
    ImageLoader imageLoader;
    
    /**
     * Counts back presses in the current window: the second one sends the task to the background,
     * and a delayed reset sets it back to 0.
     */
    int backPressCount = 0;

    /**
     * Needs the content view set first, since every lookup here uses activity_master. It ends by
     * firing both loads, so their listeners must be in place before then.
     */
    private void initViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Updating Channels List...");
        progressDialog.setCancelable(false);

        volleyManager = VolleyManager.getInstance();
        imageLoader = volleyManager.getImageLoader();

        categories = new ArrayList<Category>();

        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        expireDateText = (TextView) findViewById(R.id.txt_expire_date);
        mainMenuButton = (ImageButton) findViewById(R.id.btn_main_menu);
        mainMenuButton.setOnClickListener(this);

        categoriesRecycler = (RecyclerView) findViewById(R.id.rv_categories);
        // The grid does not scroll by itself; it grows to its full height inside the
        // NestedScrollView, and onResume sets that height.
        categoriesRecycler.setNestedScrollingEnabled(false);
        categoriesLayoutManager = new GridLayoutManager(this,2);
        categoriesAdapter = new CategoryAdapter();
        categoriesRecycler.setLayoutManager(categoriesLayoutManager);
        categoriesRecycler.setAdapter(categoriesAdapter);

        expireDateText.setText("Expires on: " + ActivationInfo.getInstance().expire);
        handler = new Handler(getMainLooper());

        categoriesRecycler.setVerticalScrollBarEnabled(true);




        // Returning false leaves generic motion events, such as scroll-wheel input, to the view's
        // default handling.
        categoriesRecycler.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                return false;
            }
        });


        // Movies List
        itemsRecycler = (RecyclerView) findViewById(R.id.rv_items);
        // The movie row scrolls sideways and is filled only when movieLoader reports back.
        itemsLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        itemsRecycler.setLayoutManager(itemsLayoutManager);

        movies = new ArrayList<ConfigRecord>();
        movieAdapter = new MovieAdapter();
        itemsRecycler.setAdapter(movieAdapter);

        movieLoader = new MovieApi();
        // Clears the list that was shown before, then points the field at the delivered list; the
        // adapter picks up the new field value when notified.
        movieLoader.setMoviesListener(new MovieApi.MoviesListener() {
            @Override
            public void onMoviesLoaded(List<ConfigRecord> movies) {
                MasterActivity.this.movies.clear();
                MasterActivity.this.movies = movies;
                movieAdapter.notifyDataSetChanged();
            }
        });

        // Series List

        seriesRecycler = (RecyclerView) findViewById(R.id.rv_series);
        seriesRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));

        series = new ArrayList<Category>();
        seriesAdapter = new SeriesAdapter();
        seriesRecycler.setAdapter(seriesAdapter);

        seriesLoader = new MovieApi();
        // seriesLoader has only a categories listener, so each series arrives as a Category whose
        // name and icon fill one tile.
        seriesLoader.setCategoriesListener(new MovieApi.CategoriesListener() {
            @Override
            public void onCategoriesLoaded(List<Category> categories) {
                series.clear();
                series = categories;
                seriesAdapter.notifyDataSetChanged();
            }
        });

        // Both loads run once per activity creation, not on each resume.
        movieLoader.requestLatestMovies();
        seriesLoader.requestLatestSeries();
    }

    /**
     * Back presses are counted here rather than in onBackPressed, which is left empty. The event
     * still goes on to super, so other keys keep their normal handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if(event.getAction() == KeyEvent.ACTION_DOWN){
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                // Example: presses 1 s apart make the count 1, then 2, and the task moves back. A
                // third press before the reset makes it 3, which does not match 2.
                if(++backPressCount == 2){
                    moveTaskToBack(true);
                }
                // Each press posts its own reset 3000 ms later. The reset from the first press can
                // clear the count even when later presses came after it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressCount = 0;
                    }
                },3000);
            }else if(event.getKeyCode() == KeyEvent.KEYCODE_TV_SATELLITE_CS){
                // This key opens the channel list straight away with REQUEST set to -2.
                Intent intent = new Intent(getApplicationContext(), AFChannelsActivity.class);
                intent.putExtra("REQUEST",-2);
                startActivity(intent);
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Left empty so back never finishes this screen; dispatchKeyEvent decides what back does.
     */
    @Override
    public void onBackPressed(){
    }

    /**
     * Only the main-menu button is registered with this listener. onKeyUp reaches it too, through
     * performClick.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_main_menu:
                startActivity(new Intent(getApplicationContext(),MainMenuActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);

        // Built here but registered only in onResume, so messages are shown only while the screen
        // is in front. The dialog is given the broadcast's "message" extra.
        osdReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if("OSD_MESSAGE".equals(intent.getAction())){
                    OsdMessageDialog dialog = new OsdMessageDialog();
                    dialog.message = intent.getStringExtra("message");
                    dialog.show(getFragmentManager(),"OSD");
                }
            }
        };

        initViews();

        // DEFAULT_ACTIVITY holds a radio button id from a settings screen. With no value stored,
        // rbtn_iptv is used, and that choice stays on this screen.
        SharedPreferences settings = getSharedPreferences("sp", Context.MODE_APPEND);
        int defaultActivity = settings.getInt("DEFAULT_ACTIVITY", R.id.rbtn_iptv);
        Intent intent = null;
        switch (defaultActivity) {
            case R.id.rbtn_iptv:
                break;
            case R.id.rbtn_movies:
                intent = new Intent(this, NMoviesActivity.class);
                intent.putExtra("MODE", "MOVIES");
                break;
            case R.id.rbtn_series:
                intent = new Intent(getApplicationContext(), NSeriesesActivity.class);
                intent.putExtra("REQUEST", -2);
                intent.putExtra("MODE", "SERIES");
                break;
            case R.id.rbtn_movies_series:
                intent = new Intent(this, NMoviesActivity.class);
                // 85 + 6 gives PARENT_CATEGORY 91 for this choice. The theaters choice below gives
                // 17 + 6 = 23.
                intent.putExtra("PARENT_CATEGORY", 85 + 6);
                intent.putExtra("MODE", "SERIES");
                break;
            case R.id.rbtn_theaters:
                intent = new Intent(getApplicationContext(), NMoviesActivity.class);
                intent.putExtra("PARENT_CATEGORY", 17 + 6);
                intent.putExtra("MODE", "THE");
                break;

        }

        // The chosen section opens on top of this screen, so leaving it comes back here.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * The guide key opens the main menu the same way a tap on the menu button does.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()){
            case KeyEvent.KEYCODE_GUIDE:
                mainMenuButton.performClick();
                break;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Rebuilt on every resume, so a category locked from a long-press stays out when it is
        // read again. The two extra tiles are appended after the stored sub-categories of parent
        // 0.
        categories = MyApplication.preferences.getSubCategories(0);
        Category category = new Category(-1, "Latest Movies", "", 0, 0);
        // position holds a drawable id for these tiles. bind treats any value other than -1 as a
        // resource and any -1 as an icon URL to fetch.
        category.position = R.drawable.ic_dv_movies;
        categories.add(category);
        category = new Category(-2, "Latest Series", "", 0, 0);
        category.position = R.drawable.ic_dv_tv;
        categories.add(category);
        // calculate the height of the categories recycler view: two tiles of 100dp a row, the
        // last row full even when it holds one tile
        categoriesRecycler.getLayoutParams().height = (int)(((categories.size() + 1) / 2 * DialogHelper.dipToPixels(this,100)));
        // Example: 3 stored categories plus the 2 extra tiles make 5, so (5 + 1) / 2 = 3 rows and
        // a height of 3 × 100dp in pixels.
        categoriesAdapter.notifyDataSetChanged();

        // The OSD service and receiver run only while the screen is shown; onPause stops and
        // unregisters them.
        startService(new Intent(this, OSDMessageService.class));
        IntentFilter filter = new IntentFilter("OSD_MESSAGE");
        // From Android 14 on, a receiver registered at run time must say whether other apps may
        // reach it; this one only hears the app's own service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(osdReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(osdReceiver, filter);
        }

        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The application keeps a reference to the visible home screen; onDestroy clears it only
        // if no newer instance has taken its place.
        MyApplication.masterActivity = this;
    }

    /**
     * Must match onResume: unregistering a receiver that was never registered throws, so the two
     * calls stay paired.
     */
    @Override
    protected void onPause() {
        unregisterReceiver(osdReceiver);
        stopService(new Intent(this, OSDMessageService.class));
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A destroyed screen is no longer the one the application points at.
        if (MyApplication.masterActivity == this)
            MyApplication.masterActivity = null;
        super.onDestroy();
    }



    /**
     * Holds one grid tile. bind records the adapter position so that the click and long-click
     * handlers read the same list entry.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        private RoundedImageView image;
        private ImageView lockIcon;
        private TextView nameView;
        private TextView channelsCountView;
        private LinearLayout holder;
        private int position;

        public CategoryViewHolder(View itemView){
            super(itemView);
            holder = (LinearLayout)itemView.findViewById(R.id.holder);
            image = (RoundedImageView)itemView.findViewById(R.id.img_item);
            lockIcon = (ImageView)itemView.findViewById(R.id.img_lock);
            nameView = (TextView)itemView.findViewById(R.id.txt_category_name);
            channelsCountView = (TextView)itemView.findViewById(R.id.txt_channels_count);
            holder.setOnClickListener(this);
            // A long press asks for confirmation, then locks the category in preferences and
            // removes it from the list in memory. The grid height is not changed until the next
            // onResume.
            holder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    DialogHelper.showConfirm(MasterActivity.this,"Lock Package", "Are you sure you want to lock this package?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Reads the id before removing, since remove shifts every later entry
                            // down by one.
                            MyApplication.preferences.lockCategory(categories.get(position).id);
                            categories.remove(position);
                            categoriesAdapter.notifyDataSetChanged();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {

                        }
                    });

                    return true;
                }
            });
        }

        /**
         * Holders are recycled, so padding, count visibility and text size are first reset to the
         * fetched-icon look. The resource branch then changes them again.
         */
        public void bind(final int position){
            this.position = position;
            Category category = categories.get(position);
            // Level 0 hides the lock icon and any other level shows it; onClick refuses only level
            // 1.
            if(categories.get(position).level == 0){
                lockIcon.setVisibility(View.GONE);
            }else{
                lockIcon.setVisibility(View.VISIBLE);
            }

            image.setPadding(0,0,0,0);
            channelsCountView.setVisibility(View.VISIBLE);
            nameView.setTextSize(16);
            nameView.setText(category.name);
            channelsCountView.setText(category.channelCount + " Channels");
            // A position of -1 marks a category whose icon comes from its URL through Volley's
            // ImageLoader. A failed fetch leaves the image unchanged.
            if(category.position == -1) {
                imageLoader.get(category.icon, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        image.setImageBitmap(response.getBitmap());
                    }
                });
            }else{
                image.setImageResource(category.position);
                image.setPadding(20,20,20,20);
                channelsCountView.setVisibility(View.GONE);
                nameView.setTextSize(20);
            }
        }

        /**
         * Example: the "Latest Series" tile has id -2, so it opens LatestActivity with
         * PARENT_CATEGORY -2. A stored category with id 5 opens NChannelsActivity instead.
         */
        @Override
        public void onClick(View view) {
            Category category = categories.get(position);
            if(category.level == 1){
                Toast.makeText(MasterActivity.this, "This package is locked", Toast.LENGTH_LONG).show();
            }else{
                Intent intent;
                // Negative ids open LatestActivity and non-negative ids open the channel list. The
                // id is also stored in selectedCategoryId before starting.
                if(category.id < 0){
                    intent = new Intent(MasterActivity.this, LatestActivity.class);
                }else {
                    intent = new Intent(MasterActivity.this, NChannelsActivity.class);
                }
                intent.putExtra("PARENT_CATEGORY", category.id);
                intent.putExtra("PARENT_NAME", category.name);
                MyApplication.selectedCategoryId = category.id;
                startActivity(intent);
            }
        }
    }

    /**
     * Backs the two-column grid with the activity's categories list. Cells alternate between two
     * layouts by position.
     */
    class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Even positions (left column) return type 1, which inflates the right-side layout.
            // Odd positions return type 0, the plain layout.
            return position % 2 > 0 ?  0:1;
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = null;
            if(viewType == 0){
                LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = layoutInflater.inflate(R.layout.master_activity_categories_list_item, parent, false);
            }else{
                LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = layoutInflater.inflate(R.layout.master_activity_categories_list_item_right_side, parent, false);
            }
            return new CategoryViewHolder(itemView);
        }
    }

    /**
     * Holds one tile of the latest-movies row. It keeps the current image request so that a
     * recycled holder can cancel it.
     */
    private class MovieViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        private ImageLoader.ImageContainer imageRequest;
        private ImageView imageView;
        private ConfigRecord movie;
        private TextView titleView;

        public MovieViewHolder(View itemView){
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.image);
            titleView = (TextView)itemView.findViewById(R.id.txtTitle);
            FrameLayout frameLayout = (FrameLayout)itemView.findViewById(R.id.holder);
            frameLayout.setOnClickListener(this);
            // Focus from remote or D-pad navigation changes the title strip's background, which
            // marks the selected tile.
            frameLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    titleView.setBackgroundColor(Color.parseColor(b ? "#ac00c4ff" : "#aa000000"));
                }
            });
        }

        /**
         * Loads the poster from the record's url field; the listener sets the bitmap whenever
         * Volley delivers one.
         */
        public void bind(ConfigRecord movie){
            this.movie = movie;
            titleView.setText(movie.title);
            String url = movie.url;
            // Also overwrites the activity's imageLoader field with the manager's loader.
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
                    imageView.setImageBitmap(response.getBitmap());
                }
            });
        }

        /**
         * Passes the record's fields as extras to MovieDetailsActivity; the extra keys are what
         * that screen reads.
         */
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(MasterActivity.this, MovieDetailsActivity.class);
            intent.putExtra("MOVIE_ID", movie.index);
            intent.putExtra("MOVIE_TITLE", movie.title);
            intent.putExtra("MOVIE_IMAGE_URL", movie.url);
            intent.putExtra("MOVIE_URL", movie.imageUrl);
            intent.putExtra("CATEGORY_ID", movie.type);
            startActivity(intent);
        }
    }

    /**
     * Backs the latest-movies row with the movies field; every item uses latest_movie_list_item.
     */
    class MovieAdapter extends RecyclerView.Adapter<MovieViewHolder> {

        @Override
        public int getItemCount() {
            return movies.size();
        }

        @Override
        public void onBindViewHolder(MovieViewHolder holder, int position) {
            holder.bind(movies.get(position));
        }

        @Override
        public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.latest_movie_list_item,parent,false);
            return new MovieViewHolder(itemView);
        }
    }

    /**
     * Holds one tile of the latest-series row and keeps the bound Category for its click handler.
     */
    private class SeriesViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {
        private ImageView imageView;
        private Category category;
        private TextView titleView;
        public SeriesViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.image);
            titleView = (TextView)itemView.findViewById(R.id.txtTitle);
            FrameLayout frameLayout = (FrameLayout)itemView.findViewById(R.id.holder);
            frameLayout.setOnClickListener(this);
            frameLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    titleView.setBackgroundColor(Color.parseColor(b ? "#ac00c4ff" : "#aa000000"));
                }
            });
        }

        /**
         * Unlike the movie holder, no earlier request is kept or cancelled here; each bind starts
         * a new fetch of the series icon.
         */
        public void bind(int position){
            category = series.get(position);
            titleView.setText(category.name);
            String url = series.get(position).icon;
            volleyManager.getImageLoader().get(url, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    imageView.setImageBitmap(response.getBitmap());
                }
            });

        }

        /**
         * Opens SeriesActivity with the id, name and icon of the tile's Category.
         */
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MasterActivity.this,SeriesActivity.class);
            intent.putExtra("SERIES_ID",category.id);
            intent.putExtra("SERIES_TITLE",category.name);
            intent.putExtra("SERIES_IMAGE_URL",category.icon);
            startActivity(intent);
        }
    }

    /**
     * Backs the series row with the series field, using the same item layout as the movie row.
     */
    class SeriesAdapter extends RecyclerView.Adapter<SeriesViewHolder> {

        @Override
        public int getItemCount() {
            return series.size();
        }

        @Override
        public void onBindViewHolder(SeriesViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public SeriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater =(LayoutInflater) getSystemService(MasterActivity.LAYOUT_INFLATER_SERVICE);
            return new SeriesViewHolder(layoutInflater.inflate(R.layout.latest_movie_list_item,parent,false));
        }
    }

}
