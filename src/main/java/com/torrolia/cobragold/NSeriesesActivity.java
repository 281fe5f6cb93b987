/*
 * Shows a TV-series browser: a column of categories beside a four-column grid of series, both
 * filled by MovieApi callbacks that replace the backing lists and then call notifyDataSetChanged.
 * The MODE intent extra picks how the screen starts. SHAHID hides the column and loads one fixed
 * series list, NETFLIX_SERIES hides the column and loads the first category whose name contains
 * NETFLIX, and any other mode shows the column and loads the latest series. Tapping a category
 * refills the grid from the server or from saved favorites, and tapping a series stores it as a
 * recent item and opens SeriesActivity. Genre and year pickers run through PopupListAdapter
 * dialogs fed by loadFilters.
 */
package com.torrolia.cobragold;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.icu.util.Calendar;
import android.os.Bundle;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NSeriesesActivity extends AppCompatActivity implements
        View.OnClickListener{

    private FrameLayout toolbarViewsHolder;
    private Toolbar toolbar;

    private VolleyManager volleyManager;
    private ImageLoader imageLoader;

    private MovieApi categoryLoader;
    private MovieApi seriesLoader;

    private List<String> years;
    private List<String> genres;

    /**
     * Positions chosen in the genre and year popups; both start at 0, which is the index of the
     * All entry that loadFilters puts first.
     */
    private int selectedYear;
    private int selectedGenre;
    private AlertDialog genreDialog;
    private AlertDialog yearDialog;
    private PopupListAdapter genreAdapter;
    private PopupListAdapter yearAdapter;

    private LinearLayout navSearch;
    private LinearLayout navGenre;
    private LinearLayout navYear;

    private RecyclerView categoriesView;
    private RecyclerView itemsView;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private CategoryAdapter categoryAdapter;
    private MovieAdapter movieAdapter;

    /**
     * Backing lists for the two RecyclerViews; the adapters read these fields on every bind and
     * count, so replacing a field takes effect at the next notifyDataSetChanged.
     */
    private List<Category> categories;
    private List<Category> seriesList;

    private LinearLayout categoriesList;

    /**
     * Set from the MODE extra in onCreate; NETFLIX_SERIES and SHAHID are the values checked by
     * name, and any other value takes the default path.
     */
    private String mode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nmovies);

        categoriesList = (LinearLayout) findViewById(R.id.categories_list);
        // MODE must be present, because the comparisons below and in the listeners call equals on
        // it, and a missing extra gives null.
        mode = getIntent().getStringExtra("MODE");
        if (mode.equals("NETFLIX_SERIES") || mode.equals("SHAHID")) {
            categoriesList.setVisibility(View.GONE);
        } else {
            categoriesList.setVisibility(View.VISIBLE);
        }
        getIntent().getIntExtra("PARENT_CATEGORY", -1);
        setupToolbar();

        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initViews()
    {
        navSearch = (LinearLayout) findViewById(R.id.nav_bar_item_search);
        navGenre = (LinearLayout) findViewById(R.id.nav_bar_item_gener);
        navYear = (LinearLayout) findViewById(R.id.nav_bar_item_year);
        navSearch.setOnClickListener(this);
        navGenre.setOnClickListener(this);
        // Genre and year entries are wired to onClick but hidden, so only search can be tapped in
        // the nav bar.
        navGenre.setVisibility(View.GONE);
        navYear.setOnClickListener(this);
        navYear.setVisibility(View.GONE);

        //initialize movie filters
        genres = new ArrayList<>();
        years = new ArrayList<>();
        genreAdapter = new PopupListAdapter(genres);
        // Picking a row stores its index and closes the dialog; genreDialog is set in onClick
        // before the dialog shows, so it is non-null whenever a row can be tapped.
        genreAdapter.setOnItemClickListener(new NMoviesActivity.ItemSelectedListener() {
            @Override
            public void onItemSelected2(int position, String group) {
                selectedGenre = position;
                genreDialog.dismiss();
            }
        });
        yearAdapter = new PopupListAdapter(years);
        yearAdapter.setOnItemClickListener(new NMoviesActivity.ItemSelectedListener() {
            @Override
            public void onItemSelected2(int position, String group) {
                selectedYear = position;
                yearDialog.dismiss();
            }
        });

        // Each MovieApi holds a single CategoriesListener, so two instances are needed.
        // categoryLoader feeds the category column and seriesLoader feeds the series grid.
        volleyManager = VolleyManager.getInstance();
        imageLoader = VolleyManager.getInstance().getImageLoader();
        categoryLoader = new MovieApi();
        seriesLoader = new MovieApi();

        categories = new ArrayList<>();
        seriesList = new ArrayList<>();

        categoriesView = (RecyclerView) findViewById(R.id.rv_categories);
        itemsView = (RecyclerView) findViewById(R.id.rv_items);
        // Four columns of series posters, while the category column is a plain vertical list.
        gridLayoutManager = new GridLayoutManager(this, 4);
        linearLayoutManager = new LinearLayoutManager(this);
        categoryAdapter = new CategoryAdapter();
        movieAdapter = new MovieAdapter();

        categoriesView.setLayoutManager(linearLayoutManager);
        itemsView.setLayoutManager(gridLayoutManager);

        categoriesView.setAdapter(categoryAdapter);
        itemsView.setAdapter(movieAdapter);

        // Pointer-class scroll events, such as a mouse wheel, move the list 50 px per event: a
        // negative AXIS_VSCROLL scrolls down, and zero or positive scrolls up.
        categoriesView.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_SCROLL:
                            if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f)
                                categoriesView.scrollBy(0, 50);
                            else
                                categoriesView.scrollBy(0, -50);
                            return true;
                    }
                }
                // Every generic motion event returns true, so non-scroll events and events from
                // other sources are also consumed here and not passed on.
                return true;
            }
        });

        // Same wheel handling as the category column, applied to the series grid.
        itemsView.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_SCROLL:
                            if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f)
                                itemsView.scrollBy(0, 50);
                            else
                                itemsView.scrollBy(0, -50);
                            return true;
                    }
                }
                return true;
            }
        });

        categoryLoader.setCategoriesListener(new MovieApi.CategoriesListener() {
            @Override
            public void onCategoriesLoaded(List<Category> list) {
                // The loaded list becomes the backing list and is modified in place: inserting
                // Latest then Favorites at index 0 leaves Favorites (-2), Latest (-1), then the
                // server categories, e.g. [Drama] becomes [Favorites, Latest, Drama].
                categories = list;
                categories.add(0, new Category(-1, "Latest", "", 0, 0));
                categories.add(0, new Category(-2, "Favorites", "", 0, 0));
                // Because list and categories are the same object, the search also walks the two
                // added entries; their names don't contain NETFLIX, so only a server category can
                // match, only the first match is requested, and with no match no series request is
                // sent.
                if (mode.equals("NETFLIX_SERIES")) {
                    for (Category category : list) {
                        if (category.name.toUpperCase().contains("NETFLIX")) {
                            seriesLoader.requestSeries(category.id);
                            break;
                        }
                    }
                } else {
                    // For any other mode the grid starts with the latest series while the column
                    // shows the categories.
                    seriesLoader.requestLatestSeries();
                }
                categoryAdapter.notifyDataSetChanged();
            }
        });

        seriesLoader.setCategoriesListener(new MovieApi.CategoriesListener() {
            @Override
            public void onCategoriesLoaded(List<Category> list) {
                // Each reply replaces the grid's list outright, so when requests overlap the last
                // reply to arrive is what the grid shows.
                seriesList = list;
                movieAdapter.notifyDataSetChanged();
            }
        });

        // SHAHID skips the category request and asks directly for the series under one fixed id;
        // categories stays empty, matching the hidden column.
        if (mode.equals("SHAHID")) {
            seriesLoader.requestSeries(17);
        } else {
            categoryLoader.requestSeriesCategories();
        }

        loadFilters();
    }

    private void loadFilters()
    {
        // A local loader is enough here, because its listener only touches fields of this
        // activity.
        MovieApi filterLoader = new MovieApi();
        //load movie filter
        filterLoader.setFiltersListener(new MovieApi.FiltersListener() {
            @Override
            public void onFiltersLoaded(List<String> g, List<String> y) {
                // Both lists get All at index 0 and a label at the end, e.g. genres [Action,
                // Drama] become [All, Action, Drama, Genre].
                g.add(0, "All");
                g.add("Genre");
                y.add("Year");
                y.add(0, "All");

                // The fields get new list objects while the adapters still hold the lists given in
                // initViews, so the notify calls below refresh those old lists; the popups show
                // the new labels only after onClick passes them in through setItems.
                genres = g;
                years = y;
                genreAdapter.notifyDataSetChanged();
                yearAdapter.notifyDataSetChanged();
            }
        });
        filterLoader.requestMovieFilters(0);
    }

    public void setupToolbar()
    {
        toolbarViewsHolder = (FrameLayout) findViewById(R.id.toolbar_views_holder);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);

        setSupportActionBar(toolbar);

        // Clearing first keeps a repeated setupToolbar call from stacking a second Search button.
        toolbarViewsHolder.removeAllViews();

        // Wrap-content width and full toolbar height, placed at the left and centred vertically,
        // with the 10 px left margin set below.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.LEFT | Gravity.CENTER_VERTICAL
        );

        Button searchBtn = new Button(this);
        searchBtn.setText("Search");
        searchBtn.setTextColor(Color.WHITE);
        searchBtn.setBackgroundResource(R.drawable.bottom_border);
        searchBtn.setGravity(Gravity.CENTER);
        searchBtn.setTextSize(14);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same target and SERIES_SEARCH flag as the nav-bar search item in onClick.
                Intent intent = new Intent(getApplicationContext(), SearchMoviesActivity.class);
                intent.putExtra("SERIES_SEARCH", true);
                startActivity(intent);
            }
        });
        params.leftMargin = 10;
        toolbarViewsHolder.addView(searchBtn, params);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            default:
                break;
            case R.id.nav_bar_item_search:
                Intent intent = new Intent(getApplicationContext(), SearchMoviesActivity.class);
                intent.putExtra("SERIES_SEARCH", true);
                startActivity(intent);
                break;

            case R.id.nav_bar_item_gener:
            {
                // A new dialog and popup view are built on each tap; the shared genreAdapter is
                // attached to the new RecyclerView and given the current genres list, which
                // loadFilters may have replaced.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View popup = getLayoutInflater().inflate(R.layout.popup_list_layout, null);
                builder.setView(popup);
                builder.setTitle("Genres");
                RecyclerView list = (RecyclerView) popup.findViewById(R.id.rv_list);
                list.setLayoutManager(new LinearLayoutManager(this));
                list.setAdapter(genreAdapter);
                genreAdapter.setItems(genres);

                // Stored so the adapter's item listener can dismiss this dialog once a row is
                // picked.
                genreDialog = builder.create();
                genreDialog.show();
                break;
            }

            case R.id.nav_bar_item_year:
            {
                // Same construction as the genre dialog, using yearAdapter and the years list;
                // yearDialog is kept so the item listener can dismiss it.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View popup = getLayoutInflater().inflate(R.layout.popup_list_layout, null);
                builder.setView(popup);
                builder.setTitle("Years");
                RecyclerView list = (RecyclerView) popup.findViewById(R.id.rv_list);
                list.setLayoutManager(new LinearLayoutManager(this));
                list.setAdapter(yearAdapter);
                yearAdapter.setItems(years);

                genreAdapter.notifyDataSetChanged();
                yearDialog = builder.create();
                yearDialog.show();
                break;
            }
        }
    }

    /**
     * Row of the category column; item holds the Category bound last, which onClick uses to decide
     * what the grid loads.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView titleView;
        public ImageView icon;
        private Category item;

        public CategoryViewHolder(View itemView)
        {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.txtTitle);

            FrameLayout layout = (FrameLayout) itemView.findViewById(R.id.holder);
            layout.setOnClickListener(this);
            // Focus, as from a remote or D-pad, switches the title's background between two
            // colours so the focused row stands out.
            layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    titleView.setBackgroundColor(b?Color.parseColor("#ac00c4ff"):Color.parseColor("#aa000000"));
                }
            });
        }

        public void bind(Category category)
        {
            item =category;
            titleView.setText(category.name);

            // Volley's ImageLoader calls onResponse at once with a null bitmap when the image is
            // not cached, which clears the old icon, and calls it again with the loaded bitmap;
            // errors leave the icon as it is.
            String url = category.icon;
            imageLoader = volleyManager.getImageLoader();
            imageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                    icon.setImageBitmap(response.getBitmap());
                }
            });
        }

        /**
         * -1 (Latest) and -2 (Favorites) are the entries added in onCategoriesLoaded. Any other id
         * is a server category whose series arrive through seriesLoader's listener.
         */
        @Override
        public void onClick(View v) {
            if (item.id == -1) {
                seriesLoader.requestLatestSeries();
            } else if (item.id == -2) {
                // The current seriesList object is cleared and refilled in place, then the grid is
                // notified; a null favorites list leaves the grid empty.
                seriesList.clear();

                List<MovieDetails> favorites = MyApplication.preferences.getSeriesFavorites();
                if (favorites != null)
                    for (MovieDetails movie : favorites) {
                        // Each favorite becomes a Category so the grid binds it the same way as
                        // server results, carrying over the id, title and image URL.
                        Category favorite = new Category();
                        favorite.id = movie.getId();
                        favorite.name = movie.getTitle();
                        favorite.icon = movie.getImageUrl();
                        favorite.isSeries = true;
                        seriesList.add(favorite);
                    }

                movieAdapter.notifyDataSetChanged();
            } else {
                seriesLoader.requestSeries(item.id);
            }
        }
    }

    /**
     * Binds rows straight from the categories field, so its count follows whatever list that field
     * holds when it is notified.
     */
    class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_category_list_item, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            holder.bind(categories.get(position));
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }

    /**
     * Tile of the series grid; imageRequest is this tile's poster load in flight, kept so a later
     * bind can cancel it.
     */
    private class MovieViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageLoader.ImageContainer imageRequest;

        public TextView titleView;
        public TextView viewsView;
        public ImageView poster;
        public Category item;

        public MovieViewHolder(View itemView)
        {
            super(itemView);
            poster = (ImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.txtTitle);
            viewsView = (TextView) itemView.findViewById(R.id.txt_views);
            FrameLayout holder = (FrameLayout) itemView.findViewById(R.id.holder);
            holder.setOnClickListener(this);
            holder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    titleView.setBackgroundColor(b?Color.parseColor("#ac00c4ff"):Color.parseColor("#aa000000"));
                }
            });
        }

        public void bind(int position)
        {
            item = seriesList.get(position);
            titleView.setText(item.name);
            // String concatenation turns subtitle into text whatever its type, and a null subtitle
            // shows as the text null.
            viewsView.setText("" + item.subtitle);

            String url = seriesList.get(position).icon;
            // Drops the request of the item shown before, whose reply may still come.
            if (imageRequest != null)
                imageRequest.cancelRequest();
            // The returned container is kept so the next bind can cancel it; as with the category
            // icons, onResponse may first come with a null bitmap.
            imageRequest = volleyManager.getImageLoader().get(url, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                    poster.setImageBitmap(response.getBitmap());
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Before the series opens, a recent-item record is written through a new
            // StreamDatabase, with flag 3 and the current time in milliseconds since the epoch.
            ItemRecord record = new ItemRecord();
            record.id = item.id;
            record.name = item.name;
            record.icon = item.icon;
            Date currentTime = Calendar.getInstance().getTime();
            record.timestamp = currentTime.getTime();
            record.flag = 3;
            StreamDatabase database = new StreamDatabase(getApplicationContext());
            database.addRecentItem(record);

            // SeriesActivity gets the id, title and image URL of the tapped item.
            Intent intent = new Intent(NSeriesesActivity.this, SeriesActivity.class);
            intent.putExtra("SERIES_ID", item.id);
            intent.putExtra("SERIES_TITLE", item.name);
            intent.putExtra("SERIES_IMAGE_URL", item.icon);
            startActivity(intent);
        }
    }

    /**
     * Reads seriesList on every count and bind, so it follows the field after seriesLoader's
     * listener replaces it or the favorites click refills it.
     */
    class MovieAdapter extends RecyclerView.Adapter<MovieViewHolder> {

        @Override
        public MovieViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.movie_list_item, viewGroup, false);
            return new MovieViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MovieViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return seriesList.size();
        }
    }

    /**
     * Single-column list of strings for the genre and year dialogs; it keeps a reference to the
     * list it is given and reports taps through the ItemSelectedListener set on it.
     */
    public class PopupListAdapter extends RecyclerView.Adapter<PopupListAdapter.PopupItemHolder>
    {
        private List<String> items;
        private NMoviesActivity.ItemSelectedListener itemClickListener;

        public PopupListAdapter(List<String> data)
        {
            super();
            this.items = data;
        }
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public PopupItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.popup_list_item, parent, false);
            return new PopupItemHolder(view);
        }

        @Override
        public void onBindViewHolder(PopupItemHolder holder, int position)
        {
            holder.bind(position);
        }

        class PopupItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            private LinearLayout container;
            private TextView titleView;
            /**
             * Index bound last, sent back with its text on a tap; it is reset at each bind because
             * holders are reused for other rows.
             */
            private int position;

            public PopupItemHolder(View itemView)
            {
                super(itemView);

                container = (LinearLayout) itemView.findViewById(R.id.holder);
                titleView = (TextView) itemView.findViewById(R.id.txt_title);
                container.setOnClickListener(this);
            }

            public void bind(int pos)
            {
                position = pos;
                titleView.setText(items.get(position));
            }

            @Override
            public void onClick(View v)
            {
                // Without a listener, taps do nothing.
                if (itemClickListener == null)
                    return;

                itemClickListener.onItemSelected2(position, items.get(position));
            }
        }

        /**
         * Swaps in a new list object and redraws; onClick uses this to pass the lists that
         * loadFilters replaced.
         */
        public void setItems(List<String> list)
        {
            items = list;
            notifyDataSetChanged();
        }

        public void setOnItemClickListener(NMoviesActivity.ItemSelectedListener listener)
        {
            itemClickListener = listener;
        }
    }
}
