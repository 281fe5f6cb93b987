/*
 * Shows a two-pane movie browser: a vertical list of categories and a four-column grid of movies,
 * both filled by MovieApi callbacks into the activity's categories and movies fields, which the
 * adapters read on every bind. onCreate reads PARENT_CATEGORY and MODE from the launching intent,
 * then builds the toolbar, the lists and the filter bar in that order, and setupLists sends the
 * first request, chosen by mode and parent category. Category clicks, the genre and year popups
 * and the year spinner start new movie requests with the selected category id plus genre and year
 * strings, where "all" means no filter; the Favorites entry instead reads stored favorites.
 * Tapping a movie opens MovieDetailsActivity with the record's fields as extras.
 */
package com.torrolia.cobragold;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import java.util.List;

public class NMoviesActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Stays -1 when the intent has no PARENT_CATEGORY; -1 asks for top-level categories, any other
     * value for that category's subcategories, and 3 also adds the Latest and Favorites entries
     * and hides the spinners.
     */
    private int parentCategory = -1;
    /**
     * Emptied and refilled by setupFilterBar with the Search button and the spinner row.
     */
    private FrameLayout toolbarViewsHolder;
    private Spinner genreSpinner;
    private Spinner yearSpinner;
    /**
     * While a flag is true the year listener skips one selection event; category clicks set both
     * back to true, and the genre listener only clears its own.
     */
    private boolean genreSpinnerInitialized = true;
    private boolean yearSpinnerInitialized = true;
    private Toolbar toolbar;
    private VolleyManager volleyManager;
    private ImageLoader imageLoader;
    private RecyclerView categoriesRecycler;
    private RecyclerView itemsRecycler;
    private GridLayoutManager itemsLayoutManager;
    private LinearLayoutManager categoriesLayoutManager;
    private CategoryAdapter categoryAdapter;
    private MovieAdapter movieAdapter;
    /**
     * One MovieApi whose categories and movies listeners are set once in setupLists; loadMovies
     * and loadFilters make their own instance per call instead.
     */
    private MovieApi contentLoader;
    /**
     * Both lists are read by index in the adapters; callbacks replace the field rather than fill
     * the old list, so a notify after each swap is what refreshes the view.
     */
    private List<Category> categories;
    private List<ConfigRecord> movies;
    /**
     * Hidden in NETFLIX_MOVIES and SHAHID modes.
     */
    private LinearLayout categoriesList;

    /**
     * Needs setContentView first because it looks up the recyclers and nav items. In SHAHID mode
     * it returns right after the first request, so the nav items, genre and year lists and both
     * popup adapters are left unset in that mode.
     */
    private void setupLists() {

        volleyManager = VolleyManager.getInstance();
        imageLoader = VolleyManager.getInstance().getImageLoader();
        contentLoader = new MovieApi();
        categories= new ArrayList<>();
        movies= new ArrayList<>();
        categoriesRecycler = findViewById(R.id.rv_categories);
        itemsRecycler = findViewById(R.id.rv_items);
        // Four movie columns per row.
        itemsLayoutManager = new GridLayoutManager(this,4);
        categoriesLayoutManager = new LinearLayoutManager(this);
        categoryAdapter = new CategoryAdapter();
        movieAdapter = new MovieAdapter();

        categoriesRecycler.setLayoutManager(categoriesLayoutManager);
        itemsRecycler.setLayoutManager(itemsLayoutManager);

        categoriesRecycler.setAdapter(categoryAdapter);
        itemsRecycler.setAdapter(movieAdapter);


        // Mouse-wheel scrolling: a negative AXIS_VSCROLL (wheel toward the user) scrolls 50 px
        // down, any other value 50 px up. Every generic motion event returns true, so none reaches
        // other handlers.
        categoriesRecycler.setOnGenericMotionListener(new RecyclerView.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent ev) {
                if ((ev.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {

                    switch(ev.getAction()) {
                        case MotionEvent.ACTION_SCROLL:
                            if (ev.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f)
                            {
                                categoriesRecycler.scrollBy(0,50);
                            } else {
                                categoriesRecycler.scrollBy(0,-50);
                            }
                            return true;
                    }
                }
                return true;
            }
        });

        // Same wheel handling, for the movie grid.
        itemsRecycler.setOnGenericMotionListener(new RecyclerView.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent ev) {
                if ((ev.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {

                    switch(ev.getAction()) {
                        case MotionEvent.ACTION_SCROLL:
                            if (ev.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f)
                            {
                                itemsRecycler.scrollBy(0,50);
                            } else {
                                itemsRecycler.scrollBy(0,-50);
                            }
                            return true;
                    }
                }
                return true;
            }
        });


        // Runs for both the top-level and subcategory requests.
        contentLoader.setCategoriesListener(new MovieApi.CategoriesListener() {
            @Override
            public void onCategoriesLoaded(List<Category> categories) {
                // Clears the old list, then points the field at the delivered one; from here the
                // field and the parameter are the same list object.
                NMoviesActivity.this.categories.clear();
                NMoviesActivity.this.categories=categories;
                // Both inserts go to index 0, so loaded [A, B] becomes [Favorites, Latest, A, B],
                // with the negative ids the click handler checks for.
                if(parentCategory== 3)
                {
                    NMoviesActivity.this.categories.add(0,new Category(-1,"Latest","",0,0));
                    NMoviesActivity.this.categories.add(0,new Category(-2,"Favorites","",0,0));
                    // The loop walks the same list, now holding the two added entries, whose names
                    // hold no NETFLIX. The first match wins; with none, no movie request is sent
                    // and selectedCategoryId keeps its old value.
                    if(mode.equals("NETFLIX_MOVIES")){
                        for(Category category:categories){
                            if(category.name.toUpperCase().contains("NETFLIX"))
                            {
                                selectedCategoryId = category.id;
                                contentLoader.requestMoviesByFilter(category.id,"all","all");
                                break;
                            }
                        }
                    }
                    else{
                        contentLoader.requestLatestMovies();
                    }
                    genreSpinner.setVisibility(View.GONE);
                    yearSpinner.setVisibility(View.GONE);
                }
                else {
                    // Outside parentCategory 3, the first loaded category is fetched
                    // automatically, so the list must not be empty here or get(0) throws. Later
                    // genre and year picks filter within it.
                    contentLoader.requestMoviesByFilter(categories.get(0).id,"all", "all");
                    selectedCategoryId = categories.get(0).id;
                }

                categoryAdapter.notifyDataSetChanged();
                // Filters are loaded for category id 0 here; a category click loads them again for
                // its own id.
                loadFilters(0);
            }
        });

        // Receives replies to every movie request sent through contentLoader, from both the first
        // load and category clicks.
        contentLoader.setMoviesListener(new MovieApi.MoviesListener() {
            @Override
            public void onMoviesLoaded(List<ConfigRecord> movies) {
                NMoviesActivity.this.movies.clear();
                NMoviesActivity.this.movies =movies;
                movieAdapter.notifyDataSetChanged();
            }
        });

        // SHAHID loads parentCategory's movies unfiltered and skips the category lists; the other
        // two branches fill the category list, whose callback then starts a movie load.
        if(mode.equals("SHAHID")) {
            loadMovies(parentCategory,"all","all");
            return;
        }
        else if(parentCategory == -1){
            contentLoader.requestMovieCategories();
        }
        else {
            contentLoader.requestSubCategories(parentCategory);
        }


        // Clicks on these three views are handled by onClick below.
        searchNavItem = findViewById(R.id.nav_bar_item_search);
        genreNavItem = findViewById(R.id.nav_bar_item_gener);
        yearNavItem = findViewById(R.id.nav_bar_item_year);
        searchNavItem.setOnClickListener(this);
        genreNavItem.setOnClickListener(this);
        yearNavItem.setOnClickListener(this);

        // Empty until onFiltersLoaded replaces both fields.
        genres = new ArrayList<>();
        years = new ArrayList<>();

        // Position 0 resets both filters; any other genre keeps the current year. Example: with
        // years [All, 2020, 2021] and selectedYearIndex 2, picking genre 1 "Action" calls
        // loadMovies(id, "Action", "2021").
        genreAdapter = new PopupListAdapter(genres);
        genreAdapter.setOnItemClickListener(new ItemSelectedListener() {
            @Override
            public void onItemSelected2(int position, String value) {
                selectedGenreIndex = position;
                if(position==0)
                    loadMovies(selectedCategoryId,"all","all");
                else
                    loadMovies(selectedCategoryId,
                            genres.get(position),
                            selectedYearIndex == 0 ? "all" : years.get(selectedYearIndex));
                // genreDialog was stored by onClick when the popup opened, so it is the dialog
                // showing this list.
                genreDialog.dismiss();
            }
        });

        // Mirror of the genre popup: position 0 resets genre too, any other year keeps the current
        // genre.
        yearAdapter = new PopupListAdapter(years);
        yearAdapter.setOnItemClickListener(new ItemSelectedListener() {
            @Override
            public void onItemSelected2(int position, String value) {
                selectedYearIndex = position;
                if(position==0)
                    loadMovies(selectedCategoryId,"all","all");
                else
                    loadMovies (selectedCategoryId,
                            selectedGenreIndex == 0 ? "all" : genres.get(selectedGenreIndex),
                            years.get(position));
                yearDialog.dismiss();
            }
        });
    }

    /**
     * A fresh MovieApi per call keeps each filters listener apart from contentLoader. A reply also
     * resets both selected indices, so an older reply landing later can undo a newer selection
     * state.
     */
    private void loadFilters(int categoryId) {

        MovieApi api = new MovieApi();
        api.setFiltersListener(new MovieApi.FiltersListener() {
            @Override
            public void onFiltersLoaded(List<String> genres, List<String> years) {
                // The filter lists are changed in place. For genres [Action, Drama] the popup gets
                // [All, Action, Drama], and years get All first. Index 0 always means "All" to the
                // popup listeners, which send it as "all".
                genres.add(0,"All");
                years.add(0,"All");
                NMoviesActivity.this.genres= genres;
                NMoviesActivity.this.years = years;
                // Indices chosen in the old lists mean nothing in the new ones.
                selectedGenreIndex = 0;
                selectedYearIndex = 0;
                genreAdapter.notifyDataSetChanged();
                yearAdapter.notifyDataSetChanged();
            }
        });
        api.requestMovieFilters(categoryId);
    }

    /**
     * Uses its own MovieApi, so contentLoader's listener stays in place. Replies from overlapping
     * calls each replace the movies field, and the one that arrives last is what the grid shows.
     */
    private void loadMovies( int category, String genre,  String year)
    {
        MovieApi api = new MovieApi();
        api.setMoviesListener(new MovieApi.MoviesListener() {
            @Override
            public void onMoviesLoaded(List<ConfigRecord> movies) {
                NMoviesActivity.this.movies =movies;
                movieAdapter.notifyDataSetChanged();
            }
        });
        api.requestMoviesByFilter(category,genre,year);
    }

    private LinearLayout searchNavItem;
    private LinearLayout genreNavItem;
    private LinearLayout yearNavItem;

    /**
     * Rebuilt on every nav click; kept so the popup listeners can dismiss the open dialog.
     */
    private AlertDialog genreDialog;
    private AlertDialog yearDialog;
    private PopupListAdapter genreAdapter;
    private PopupListAdapter yearAdapter;

    /**
     * Index 0 of each holds "All" once filters have loaded.
     */
    private List<String> genres;
    private List<String> years;

    /**
     * Category used by every filter reload; starts at 0 until categories load or a category is
     * clicked.
     */
    private int selectedCategoryId = 0;
    /**
     * Positions in genres and years; 0 stands for "all".
     */
    private int selectedGenreIndex = 0;
    private int selectedYearIndex = 0;

    /**
     * Removes whatever the holder had, then adds a left-aligned Search button and a right-aligned
     * row holding the genre and year spinners.
     */
    private void setupFilterBar() {

        toolbarViewsHolder.removeAllViews();
        LayoutParams button_holder_params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        Button button = new Button(this);
        button.setText("Search");
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.drawable.bottom_border);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(14);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same target as the search nav item in onClick.
                Intent searchIntent = new Intent(getApplicationContext(), SearchMoviesActivity.class);
                startActivity(searchIntent);
            }
        });

        button_holder_params.leftMargin = 10;
        toolbarViewsHolder.addView(button, button_holder_params);

        LinearLayout sorters = new LinearLayout(this);
        // Row height is 40 dp converted to pixels for this screen.
        LayoutParams holder_params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) DialogHelper.dipToPixels(this, 40), Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        genreSpinner = new Spinner(this);
        LinearLayout.LayoutParams spinner_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        yearSpinner = new Spinner(this);
        LinearLayout.LayoutParams spinner_params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        spinner_params2.leftMargin = 10;

        Spinner orderSpinner = new Spinner(this);
        LinearLayout.LayoutParams spinner_params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        spinner_params3.leftMargin = 10;

        sorters.addView(genreSpinner, spinner_params);
        sorters.addView(yearSpinner, spinner_params2);
        toolbarViewsHolder.addView(sorters, holder_params);

        // SRC_ATOP tints only the opaque pixels of each spinner background with the pressed-item
        // colour.
        genreSpinner.getBackground().setColorFilter(getResources().getColor(R.color.categories_list_item_bg_state_pressed), PorterDuff.Mode.SRC_ATOP);
        yearSpinner.getBackground().setColorFilter(getResources().getColor(R.color.categories_list_item_bg_state_pressed), PorterDuff.Mode.SRC_ATOP);
        orderSpinner.getBackground().setColorFilter(getResources().getColor(R.color.categories_list_item_bg_state_pressed), PorterDuff.Mode.SRC_ATOP);

        genreSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if(genreSpinnerInitialized)
                {
                    genreSpinnerInitialized=false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // With the flag cleared, position 0 loads unfiltered; otherwise the genre comes from the
        // genre spinner's current position, read as an index into genres.
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if(yearSpinnerInitialized)
                {
                    yearSpinnerInitialized=false;
                    return;
                }
                int categoryId = selectedCategoryId;
                if(position==0)
                    loadMovies(categoryId,"all","all");
                else
                    loadMovies(categoryId,
                            genres.get(genreSpinner.getSelectedItemPosition()),
                            years.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // "Sort" is last so it can act as the hint, with "Added" and "Rating" as the real choices.
        ArrayList<String> order_options = new ArrayList<>();
        order_options.add("Added");
        order_options.add("Rating");
        order_options.add("Sort");
        ArrayAdapter<String> defaultAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, order_options)
        {
            // the last item is only shown as the hint and is left out of the dropdown
            @Override
            public int getCount() {
                return super.getCount()-1;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Built from getView's row layout and then restyled; setHeight takes pixels, so
                // rows are 50 px tall.
                View v=super.getView(position, convertView, parent);
                TextView txt=(TextView)v.findViewById(android.R.id.text1);
                txt.setBackgroundColor(getResources().getColor(R.color.colorPrimary_));
                txt.setHeight(50);
                txt.setPadding(10,10,0,0);
                txt.setGravity(Gravity.LEFT);
                txt.setTextSize(14);
                txt.setTextColor(Color.WHITE);
                txt.setText(super.getItem(position));
                return v;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v=super.getView(position, convertView, parent);
                if(position==getCount()) {
                    ((TextView)v.findViewById(android.R.id.text1)).setText("");
                    ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                }
                ((TextView)v.findViewById(android.R.id.text1)).setHintTextColor(Color.WHITE);
                ((TextView)v.findViewById(android.R.id.text1)).setTextColor(Color.WHITE);
                ((TextView)v.findViewById(android.R.id.text1)).setTextSize(14);
                return v;
            }
        };
        defaultAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orderSpinner.setAdapter(defaultAdapter);
        // size()-1 is 2, the hidden "Sort" entry, so the spinner opens showing the hint.
        orderSpinner.setSelection(order_options.size()-1);
        orderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Set from the MODE extra in onCreate; compared against "NETFLIX_MOVIES" and "SHAHID".
     */
    private String mode= "";

    /**
     * The order of the last three calls matters: setupLists needs the layout set, and
     * setupFilterBar replaces what toolbarViewsHolder held.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nmovies);

        Intent intent = getIntent();
        parentCategory = intent.getIntExtra("PARENT_CATEGORY", -1);

        toolbarViewsHolder = findViewById( R.id.toolbar_views_holder);
        categoriesList = findViewById(R.id.categories_list);
        mode = intent.getStringExtra("MODE");

        // The category pane is hidden in NETFLIX_MOVIES and SHAHID modes, where movies load
        // without a category click.
        categoriesList.setVisibility((mode.equals("NETFLIX_MOVIES") ||
                mode.equals("SHAHID") ) ? View.GONE: View.VISIBLE);

        setupToolbar();
        setupLists();
        setupFilterBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }



    /**
     * Uses the app name as title and makes the toolbar the action bar.
     */
    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
    }

    /**
     * Handles the three nav items set up in setupLists; each popup click builds and shows a new
     * dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.nav_bar_item_search:
                Intent searchIntent = new Intent(getApplicationContext(), SearchMoviesActivity.class);
                startActivity(searchIntent);
                break;
            case R.id.nav_bar_item_gener:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                LayoutInflater inflater2 = this.getLayoutInflater();
                // Inflated with no parent; the dialog supplies the container.
                View popup_view2 = inflater2.inflate(R.layout.popup_list_layout, null);
                builder2.setView(popup_view2);
                builder2.setTitle("Genres");

                RecyclerView list_recycler = popup_view2.findViewById(R.id.rv_list);
                list_recycler.setLayoutManager(new LinearLayoutManager(this));
                list_recycler.setAdapter(genreAdapter);
                // onFiltersLoaded swaps the genres field, so the adapter is given the current list
                // on every open.
                genreAdapter.setItems(genres);

                genreDialog = builder2.create();
                genreDialog.show();

                break;
            case R.id.nav_bar_item_year:
                AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
                LayoutInflater inflater3 = this.getLayoutInflater();
                View popup_view3 = inflater3.inflate(R.layout.popup_list_layout, null);
                builder3.setView(popup_view3);
                builder3.setTitle("Years");

                RecyclerView list_recycler2 = popup_view3.findViewById(R.id.rv_list);
                list_recycler2.setLayoutManager(new LinearLayoutManager(this));
                list_recycler2.setAdapter(yearAdapter);
                // Same refresh for the years list, which onFiltersLoaded also swaps.
                yearAdapter.setItems(years);
                genreAdapter.notifyDataSetChanged();

                yearDialog = builder3.create();
                yearDialog.show();

                break;
        }
    }

    /**
     * Holds a reference to the list it was given or last set, and reports clicks by position,
     * where position 0 is "All".
     */
    public class PopupListAdapter extends RecyclerView.Adapter<PopupListAdapter.PopupViewHolder>{

        private List<String> items;
        private ItemSelectedListener itemSelectedListener;

        public PopupListAdapter(List<String> items) {

            this.items = items;
        }

        @Override
        public int getItemCount() {

            return items.size();
        }

        @Override
        public void onBindViewHolder(PopupViewHolder holder, int position) {

            holder.bind(position);
        }

        @Override
        public PopupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            View view = inflater.inflate(R.layout.popup_list_item, parent, false);
            return new PopupViewHolder(view);
        }

        /**
         * Replaces the displayed items and refreshes the list.
         *
         * @param items the new items to display.
         */
        public void setItems(List<String> items) {

            this.items = items;
            notifyDataSetChanged();
        }

        public void setOnItemClickListener(ItemSelectedListener itemSelectedListener) {

            this.itemSelectedListener = itemSelectedListener;
        }


        /**
         * Remembers the position it was bound to so a click can report it.
         */
        class PopupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            private LinearLayout holder;
            private TextView titleView;
            private int position;

            public PopupViewHolder(View itemView) {
                super(itemView);

                holder = (LinearLayout) itemView.findViewById(R.id.holder);
                titleView = (TextView) itemView.findViewById(R.id.txt_title);
                holder.setOnClickListener(this);
            }

            public void bind(int position) {
                this.position = position;
                String item = items.get(position);
                titleView.setText(item);
            }

            @Override
            public void onClick(View view) {

                // No listener means clicks are ignored.
                if (itemSelectedListener == null) return;

                itemSelectedListener.onItemSelected2(position, items.get(position));
            }
        }
    }

    /**
     * Receives the clicked position and its text; the popup listeners here act on the position.
     */
    interface ItemSelectedListener {
        void onItemSelected2(int position, String value);
    }

    /**
     * Reads the activity's categories field on every call, so replacing that field and notifying
     * is enough to refresh it.
     */
    class CategoryAdapter extends RecyclerView.Adapter<NMoviesActivity.CategoryViewHolder> {
        @Override
        public void onBindViewHolder(NMoviesActivity.CategoryViewHolder holder, int position) {
            holder.bind(categories.get(position));
        }
        @Override
        public int getItemCount() {
            return categories.size();
        }
        @Override
        public NMoviesActivity.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            View view = inflater.inflate(R.layout.new_category_list_item, parent, false);
            return new NMoviesActivity.CategoryViewHolder(view);
        }
    }

    /**
     * Binds one category row and turns clicks on it into loads.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private Category category;
        private TextView titleView;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.txtTitle);
            FrameLayout holder = (FrameLayout) itemView.findViewById(R.id.holder);
            holder.setOnClickListener(this);
            holder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // Title background switches between two ARGB colours as the row gains or loses
                    // focus, marking the D-pad or keyboard selection.
                    titleView.setBackgroundColor(Color.parseColor(b ? "#ac00c4ff" :"#aa000000"));
                }
            });
        }

        public void bind(Category category) {
            this.category = category;
            titleView.setText(category.name);
        }

        @Override
        public void onClick(View view) {
            // ids -1 and -2 are the "Latest" and "Favorites" entries, which have no filters
            int visibility = View.GONE;
            if(category.id==-1)
            {
                visibility = View.GONE;
                // Latest goes through contentLoader, so its movies listener fills the grid.
                contentLoader.requestLatestMovies();
            }
            else if(category.id==-2)
            {
                visibility = View.GONE;
                // Favorites come from stored preferences with no request, replacing the movies
                // field directly.
                movies = MyApplication.preferences.getMovieFavorites();
                movieAdapter.notifyDataSetChanged();
            }
            else
            {
                // A regular category loads unfiltered, re-arms both spinner flags, reloads its
                // filters and becomes the category later filter picks use.
                visibility = View.VISIBLE;
                contentLoader.requestMoviesByFilter(category.id,"all","all");
                genreSpinnerInitialized = true;
                yearSpinnerInitialized = true;
                loadFilters(category.id);
                selectedCategoryId = category.id;
            }


            // Latest and Favorites hide the spinners; a regular category shows them.
            genreSpinner.setVisibility(visibility);
            yearSpinner.setVisibility(visibility);

        }
    }

    /**
     * Binds one movie tile with title, info and poster, and opens the details screen on click.
     */
    private class MovieViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageLoader.ImageContainer imageRequest;

        private ConfigRecord movie;
        private ImageView imageView;
        private TextView titleView;
        private TextView viewsView;

        public MovieViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.txtTitle);
            viewsView = (TextView) itemView.findViewById(R.id.txt_views);
            FrameLayout holder = (FrameLayout) itemView.findViewById(R.id.holder);
            holder.setOnClickListener(this);
            holder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    titleView.setBackgroundColor(Color.parseColor(b ? "#ac00c4ff" :"#aa000000"));
                }
            });
        }

        public void bind(ConfigRecord movie) {

            this.movie = movie;
            titleView.setText(movie.title);
            // Concatenating with "" turns info into text whatever its type.
            viewsView.setText(""+movie.info);

            String imageUrl = movie.url;
            // The loader is fetched again from the shared VolleyManager on every bind.
            imageLoader = volleyManager.getImageLoader();
            // Drops the request of the item shown before, whose reply may still come.
            if (imageRequest != null)
                imageRequest.cancelRequest();
            // Volley's ImageLoader calls onResponse right away with a null bitmap when the image
            // isn't cached, which clears the old poster of a recycled view, then again with the
            // loaded bitmap. Errors are ignored, leaving the view as it is.
            imageRequest = imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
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
         * Sends five fields of the bound record; MOVIE_IMAGE_URL carries movie.url, the same value
         * bind loads the poster from.
         */
        @Override
        public void onClick(View view) {
            Intent nmoviesIntent = new Intent(NMoviesActivity.this, MovieDetailsActivity.class);
            nmoviesIntent.putExtra("MOVIE_ID", movie.index);
            nmoviesIntent.putExtra("MOVIE_TITLE", movie.title);
            nmoviesIntent.putExtra("MOVIE_IMAGE_URL", movie.url);
            nmoviesIntent.putExtra("MOVIE_URL", movie.imageUrl);
            nmoviesIntent.putExtra("CATEGORY_ID", movie.type);

            startActivity(nmoviesIntent);
        }
    }

    /**
     * Reads the activity's movies field on every call, so every path that replaces that field
     * follows it with a notify.
     */
    public class MovieAdapter extends RecyclerView.Adapter<MovieViewHolder> {

        @Override
        public void onBindViewHolder(MovieViewHolder holder, int position) {
            holder.bind(movies.get(position));
        }
        @Override
        public int getItemCount() {
            return movies.size();
        }

        @Override
        public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            View view = inflater.inflate(R.layout.movie_list_item, parent, false);
            return new MovieViewHolder(view);
        }
    }
}
