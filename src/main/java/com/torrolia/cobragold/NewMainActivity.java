/*
 * Runs the main browse screen: a navigation drawer of sections, a toolbar strip rebuilt for each
 * section, and one four-column grid whose adapter is swapped between MovieAdapter over
 * displayedMovies and two category adapters over categories. A drawer click in onClick clears the
 * grid, builds the section's strip, starts a MovieApi request whose listener replaces the shared
 * list and notifies the adapter, and records the section in currentSection. allMovies keeps the
 * last full movie list so favorites and downloads can be matched against it by movie index.
 * currentSection then decides what back does and what a tile tap opens. Tapping a filter category
 * leads to a genre and year spinner pair whose selections reload movies by filter.
 */
package com.torrolia.cobragold;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class NewMainActivity extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * Drawer rows; onBackPressed also drives navigation by calling performClick on latestItem,
     * wrestlingItem, theaterItem and moviesItem, which routes through onClick.
     */
    private LinearLayout moviesItem, iptvItem, tvItem, favoritesItem, featuredItem, latestItem, downloadsItem, wrestlingItem, theaterItem;
    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    /**
     * Strip inside the toolbar that each section empties and refills with its own tabs, buttons or
     * spinners.
     */
    private FrameLayout toolbarHolder;
    /**
     * The single grid for every section; its adapter is swapped by the load methods rather than
     * creating new lists.
     */
    private RecyclerView contentList;
    private MovieAdapter movieAdapter;
    private CategoryFilterAdapter filterAdapter;
    private CategoryAdapter categoryAdapter;

    /**
     * allMovies is the last full list from loadFeaturedMovies or loadSeries, kept for index
     * matching; displayedMovies is what MovieAdapter draws. The two loaders store a copy in
     * displayedMovies, so clearing it leaves allMovies intact.
     */
    private List<ConfigRecord> allMovies, displayedMovies;
    /**
     * Shared by CategoryFilterAdapter and CategoryAdapter; each category response replaces this
     * field, and the spinner callbacks read it through selectedCategoryIndex.
     */
    private List<Category> categories;
    private VolleyManager volleyManager;
    private ImageLoader imageLoader;
    /**
     * Same lists the spinner adapters hold: "All" at position 0, the server's values, then the
     * hint ("Genre" or "Year") as the last entry.
     */
    private List<String> genreNames, yearNames;
    private Spinner genreSpinner, yearSpinner;
    /**
     * Position, in categories, of the filter category last tapped; the spinner callbacks use it to
     * find the category id to filter.
     */
    private int selectedCategoryIndex = 0;
    /**
     * When true, the next selection event of that spinner is dropped; this swallows the event
     * fired for the initial hint selection so it does not trigger a second load on top of the
     * "all"/"all" one.
     */
    private boolean skipGenreEvent = true;
    private boolean skipYearEvent = true;

    /**
     * Starts at 0, for which back does nothing; onCreate's first click moves it to 4. Section 5
     * makes movie tiles play local files and enables long-press delete.
     */
    private int currentSection = 0;
    /* 1 = series
        2 = favorites
        3 = featured
        4 = latest
        5 = downloads
        6 = wrestling
        61 = wrestling details
        7 = theater
        71 = theater details
        9 = movies
        91 = movies search panel
    * */

    private File[] recordedFiles;
    /** For each tile of the downloads grid, the position of its file in recordedFiles. */
    private List<Integer> downloadFiles = new ArrayList<>();

    /**
     * Builds a two-tab strip, Movies and TV; each tab's listener restyles both buttons so the
     * tapped one is white with the bottom border and the other grey on transparent, then loads
     * that tab's content.
     */
    private void showFavoritesTabs() {
        toolbarHolder.removeAllViews();
        LinearLayout llTabs = new LinearLayout(this);
        FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        p1.gravity = Gravity.CENTER;
        final Button btnMovies = new Button(this);
        btnMovies.setText("Movies");
        btnMovies.setTextColor(Color.WHITE);
        btnMovies.setBackgroundResource(R.drawable.bottom_border);
        btnMovies.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp1.gravity = Gravity.CENTER;
        lp1.rightMargin = 5;
        btnMovies.setMinWidth((int) DialogHelper.dipToPixels(this, 120));
        final Button btnTv = new Button(this);
        btnTv.setText("TV");
        btnTv.setTextColor(Color.parseColor("#787878"));
        btnTv.setBackgroundColor(Color.TRANSPARENT);
        btnTv.setGravity(Gravity.CENTER);
        btnTv.setMinWidth((int) DialogHelper.dipToPixels(this, 120));
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp2.gravity = Gravity.CENTER;
        llTabs.addView(btnMovies, lp1);
        llTabs.addView(btnTv, lp2);

        btnMovies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnTv.setTextColor(Color.parseColor("#787878"));
                btnTv.setBackgroundColor(Color.TRANSPARENT);
                btnMovies.setTextColor(Color.WHITE);
                btnMovies.setBackgroundResource(R.drawable.bottom_border);
                // Shows only favorites that are present in allMovies, so the result depends on
                // which full list was loaded last.
                showFavoriteMovies();
            }
        });
        btnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnMovies.setTextColor(Color.parseColor("#787878"));
                btnMovies.setBackgroundColor(Color.TRANSPARENT);
                btnTv.setTextColor(Color.WHITE);
                btnTv.setBackgroundResource(R.drawable.bottom_border);
                // Loads the full list from requestAllMovies into the movie grid; no favorites
                // filter is applied here.
                loadSeries();
            }
        });
        toolbarHolder.addView(llTabs, p1);
        // Fires the Movies listener just set above, so the strip and grid open on Movies; the
        // listeners must be attached before this call.
        btnMovies.performClick();
    }

    /**
     * Same two-tab strip as the favorites one; Movies loads through loadFeaturedMovies and TV
     * through loadSeries.
     */
    private void showFeaturedTabs() {
        toolbarHolder.removeAllViews();
        LinearLayout llTabs = new LinearLayout(this);
        FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        p1.gravity = Gravity.CENTER;
        final Button btnMovies = new Button(this);
        btnMovies.setText("Movies");
        btnMovies.setTextColor(Color.WHITE);
        btnMovies.setBackgroundResource(R.drawable.bottom_border);
        btnMovies.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp1.gravity = Gravity.CENTER;
        lp1.rightMargin = 5;
        btnMovies.setMinWidth((int) DialogHelper.dipToPixels(this, 120));
        final Button btnTv = new Button(this);
        btnTv.setText("TV");
        btnTv.setTextColor(Color.parseColor("#787878"));
        btnTv.setBackgroundColor(Color.TRANSPARENT);
        btnTv.setGravity(Gravity.CENTER);
        btnTv.setMinWidth((int) DialogHelper.dipToPixels(this, 120));
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp2.gravity = Gravity.CENTER;
        llTabs.addView(btnMovies, lp1);
        llTabs.addView(btnTv, lp2);

        btnMovies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnTv.setTextColor(Color.parseColor("#787878"));
                btnTv.setBackgroundColor(Color.TRANSPARENT);
                btnMovies.setTextColor(Color.WHITE);
                btnMovies.setBackgroundResource(R.drawable.bottom_border);
                loadFeaturedMovies();
            }
        });
        btnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnMovies.setTextColor(Color.parseColor("#787878"));
                btnMovies.setBackgroundColor(Color.TRANSPARENT);
                btnTv.setTextColor(Color.WHITE);
                btnTv.setBackgroundResource(R.drawable.bottom_border);
                loadSeries();
            }
        });
        toolbarHolder.addView(llTabs, p1);
        btnMovies.performClick();
    }


    /**
     * Same two-tab strip; Movies also uses loadFeaturedMovies, while TV switches the grid to
     * series category tiles via loadLatestCategories.
     */
    private void showLatestTabs() {
        toolbarHolder.removeAllViews();
        LinearLayout llTabs = new LinearLayout(this);
        FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        p1.gravity = Gravity.CENTER;
        final Button btnMovies = new Button(this);
        btnMovies.setText("Movies");
        btnMovies.setTextColor(Color.WHITE);
        btnMovies.setBackgroundResource(R.drawable.bottom_border);
        btnMovies.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp1.gravity = Gravity.CENTER;
        lp1.rightMargin = 5;
        btnMovies.setMinWidth((int) DialogHelper.dipToPixels(this, 120));
        final Button btnTv = new Button(this);
        btnTv.setText("TV");
        btnTv.setTextColor(Color.parseColor("#787878"));
        btnTv.setBackgroundColor(Color.TRANSPARENT);
        btnTv.setGravity(Gravity.CENTER);
        btnTv.setMinWidth((int) DialogHelper.dipToPixels(this, 120));
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp2.gravity = Gravity.CENTER;
        llTabs.addView(btnMovies, lp1);
        llTabs.addView(btnTv, lp2);

        btnMovies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnTv.setTextColor(Color.parseColor("#787878"));
                btnTv.setBackgroundColor(Color.TRANSPARENT);
                btnMovies.setTextColor(Color.WHITE);
                btnMovies.setBackgroundResource(R.drawable.bottom_border);
                loadFeaturedMovies();
            }
        });
        btnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnMovies.setTextColor(Color.parseColor("#787878"));
                btnMovies.setBackgroundColor(Color.TRANSPARENT);
                btnTv.setTextColor(Color.WHITE);
                btnTv.setBackgroundResource(R.drawable.bottom_border);
                loadLatestCategories();
            }
        });
        toolbarHolder.addView(llTabs, p1);
        // onCreate's first latestItem click ends here, so the first screen shown is the Movies tab
        // with the latest-movies request.
        btnMovies.performClick();
    }

    /**
     * Sets section 91 first, so callers that want another section (wrestling, theater, a filter
     * category) assign currentSection after calling this. Builds a Search button and new genre and
     * year spinners with no adapter; loadFilterSpinners fills them later.
     */
    private void showSearchPanel() {
        currentSection = 91;
        toolbarHolder.removeAllViews();
        FrameLayout.LayoutParams p0 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER);
        Button search = new Button(this);
        search.setText("Search");
        search.setTextColor(Color.WHITE);
        search.setBackgroundResource(R.drawable.bottom_border);
        search.setGravity(Gravity.CENTER);
        search.setTextSize(14);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Search button only opens the separate search screen; the spinners below do
                // the in-place filtering.
                Intent intent = new Intent(getApplicationContext(), SearchMoviesActivity.class);
                NewMainActivity.this.startActivity(intent);
            }
        });
        p0.leftMargin = 10;
        toolbarHolder.addView(search, p0);
        LinearLayout llTabs = new LinearLayout(this);
        FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int) DialogHelper.dipToPixels(this, 40), Gravity.RIGHT | Gravity.CENTER);
        // Each call replaces the spinner fields with new views, and loadFilterSpinners sets its
        // adapters on whichever spinners the fields hold when its response arrives.
        genreSpinner = new Spinner(this);

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        yearSpinner = new Spinner(this);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp2.leftMargin = 10;
        final Spinner spin3 = new Spinner(this);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp3.leftMargin = 10;
        llTabs.addView(genreSpinner, lp1);
        llTabs.addView(yearSpinner, lp2);
        toolbarHolder.addView(llTabs, p1);

        genreSpinner.getBackground().setColorFilter(getResources().getColor(R.color.categories_list_item_bg_state_pressed), PorterDuff.Mode.SRC_ATOP);
        yearSpinner.getBackground().setColorFilter(getResources().getColor(R.color.categories_list_item_bg_state_pressed), PorterDuff.Mode.SRC_ATOP);
        spin3.getBackground().setColorFilter(getResources().getColor(R.color.categories_list_item_bg_state_pressed), PorterDuff.Mode.SRC_ATOP);

        genreSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first event after a reset is the one caused by selecting the hint entry in
                // loadFilterSpinners; it is consumed here once and the flag cleared.
                if(skipGenreEvent){
                    skipGenreEvent = false;
                    return;
                }
                // Position 0 is "All" and resets both filters, whatever the year spinner shows.
                // Otherwise the year is the one the year spinner shows.
                if(position == 0)
                    loadFilteredMovies(categories.get(selectedCategoryIndex).id, "all", "all");
                else
                    loadFilteredMovies(categories.get(selectedCategoryIndex).id, genreNames.get(position), shownFilter(yearSpinner, yearNames));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Mirrors the genre listener, with the roles of the two spinners swapped.
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(skipYearEvent){
                    skipYearEvent = false;
                    return;
                }
                // Position 0 is "All" and resets both filters. Otherwise the genre is the one the
                // genre spinner shows.
                if(position == 0)
                    loadFilteredMovies(categories.get(selectedCategoryIndex).id, "all", "all");
                else
                    loadFilteredMovies(categories.get(selectedCategoryIndex).id, shownFilter(genreSpinner, genreNames), yearNames.get(position));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // From here on this local list hides the field categories; the listeners above were
        // declared before it and so still read the field.
        List<String> categories = new ArrayList<>();
        categories.add("Added");
        categories.add("Rating");
        categories.add("Sort");
        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(this ,android.R.layout.simple_spinner_item ,categories ) {
            @Override
            public int getCount() {
                return super.getCount()-1; // you dont display last item. It is used as hint.
            }
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setBackgroundColor(getResources().getColor(R.color.colorPrimary_));
                tv.setHeight(50);
                tv.setPadding(10, 10, 0, 0);
                tv.setGravity(Gravity.LEFT);
                tv.setTextSize(14);
                tv.setTextColor(Color.WHITE);
                CharSequence item = super.getItem(position);
                tv.setText(item);
                return view;
            }
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // getCount is one less than the list size, so only the hint's index equals it.
                // Example: ["Added", "Rating", "Sort"] gives count 2, the dropdown lists Added and
                // Rating, and position 2 shows an empty text with "Sort" as its hint.
                if (position == getCount()) {
                    ((TextView)view.findViewById(android.R.id.text1)).setText("");
                    ((TextView)view.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
                }
                ((TextView) view.findViewById(android.R.id.text1)).setHintTextColor(Color.WHITE);
                ((TextView) view.findViewById(android.R.id.text1)).setTextColor(Color.WHITE);
                ((TextView) view.findViewById(android.R.id.text1)).setTextSize(14);
                return view;
            }
        };

        //set the spinners adapter to the previously created one.
        dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin3.setAdapter(dataAdapter3);
        // Selecting index size - 1, the hint, makes the closed spinner show "Sort" before any
        // choice.
        spin3.setSelection(categories.size() - 1);

        spin3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections are received but trigger nothing.
                ;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** The filter a spinner shows: its picked name, or "all" while it shows its hint, the last entry. */
    private static String shownFilter(Spinner spinner, List<String> names) {
        // Example: years ["All", "2020", "2019", "Year"] with position 3 gives "all"; position 1
        // gives "2020". Position 0 returns "All" itself, since only the last index is mapped.
        int position = spinner.getSelectedItemPosition();
        return position == names.size() - 1 ? "all" : names.get(position);
    }

    /**
     * Builds a search field and two hint spinners with fixed entries whose listeners do nothing,
     * then loads series categories into the category grid.
     */
    private void showTvFilters() {
        toolbarHolder.removeAllViews();
        EditText edit = new EditText(this);
        FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams(170, 40, Gravity.LEFT | Gravity.CENTER);
        p2.leftMargin = 10;
        edit.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        edit.setHint("Search");
        edit.setTextColor(Color.WHITE);
        edit.setTextSize(14);
        edit.setHintTextColor(Color.WHITE);

        LinearLayout llTabs = new LinearLayout(this);
        FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 40, Gravity.RIGHT | Gravity.CENTER);
        final Spinner spin1 = new Spinner(this);

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(140, ViewGroup.LayoutParams.MATCH_PARENT);
        final Spinner spin2 = new Spinner(this);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT);
        lp2.leftMargin = 10;
        llTabs.addView(spin1, lp1);
        llTabs.addView(spin2, lp2);

        spin1.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        spin2.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

        List<String> categories = new ArrayList<>();
        categories.add("Automobile");
        categories.add("Business Services");
        categories.add("Computers");
        categories.add("Education");
        categories.add("Personal");
        // "Category" is the hint: the adapter's getCount hides this last entry and the
        // setSelection below shows it.
        categories.add("Category");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this ,android.R.layout.simple_spinner_item ,categories ) {
            @Override
            public int getCount() {
                return super.getCount()-1; // you dont display last item. It is used as hint.
            }
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                tv.setHeight(50);
                tv.setPadding(10, 10, 0, 0);
                tv.setGravity(Gravity.LEFT);
                tv.setTextSize(14);
                tv.setTextColor(Color.WHITE);
                CharSequence item = super.getItem(position);
                tv.setText(item);
                return view;
            }
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (position == getCount()) {
                    ((TextView)view.findViewById(android.R.id.text1)).setText("");
                    ((TextView)view.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
                }
                ((TextView) view.findViewById(android.R.id.text1)).setTextColor(Color.WHITE);
                ((TextView) view.findViewById(android.R.id.text1)).setTextSize(14);
                return view;
            }
        };

        //set the spinners adapter to the previously created one.
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin1.setAdapter(dataAdapter);
        // Same hint selection as above; with six entries the count is 5 and index 5 shows
        // "Category".
        spin1.setSelection(categories.size() - 1);

        spin1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        List<String> categories2 = new ArrayList<>();
        categories2.add("Added");
        categories2.add("Rating");
        categories2.add("Sort");
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this ,android.R.layout.simple_spinner_item ,categories2 ) {
            @Override
            public int getCount() {
                return super.getCount()-1; // you dont display last item. It is used as hint.
            }
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                tv.setHeight(50);
                tv.setPadding(10, 10, 0, 0);
                tv.setGravity(Gravity.LEFT);
                tv.setTextSize(14);
                tv.setTextColor(Color.WHITE);
                CharSequence item = super.getItem(position);
                tv.setText(item);
                return view;
            }
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (position == getCount()) {
                    ((TextView)view.findViewById(android.R.id.text1)).setText("");
                    ((TextView)view.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
                }
                ((TextView) view.findViewById(android.R.id.text1)).setTextColor(Color.WHITE);
                ((TextView) view.findViewById(android.R.id.text1)).setTextSize(14);
                return view;
            }
        };

        //set the spinners adapter to the previously created one.
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin2.setAdapter(dataAdapter2);
        spin2.setSelection(categories2.size() - 1);

        spin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The grid content of the TV section comes only from this request; the spinners above do
        // not filter it.
        loadTvCategories();
    }

    /**
     * Switches the grid to filter tiles before the response arrives; categories is not cleared
     * first, so the old tiles stay until the listener replaces the list.
     */
    private void loadCategories(){
        toolbarHolder.removeAllViews();
        contentList.setAdapter(filterAdapter);
        MovieApi movieApi = new MovieApi();
        movieApi.setCategoriesListener(new MovieApi.CategoriesListener() {
            @Override
            public void onCategoriesLoaded(List<Category> categories) {
                NewMainActivity.this.categories = categories;
                filterAdapter.notifyDataSetChanged();
            }
        });
        movieApi.requestMovieCategories();
    }

    /**
     * Same as loadCategories but lists the sub-categories of cat_id; onClick passes 22 for
     * wrestling and 23 for theater.
     */
    private void loadCategoriesFor(int cat_id){
        toolbarHolder.removeAllViews();
        contentList.setAdapter(filterAdapter);
        MovieApi movieApi = new MovieApi();
        movieApi.setCategoriesListener(new MovieApi.CategoriesListener() {
            @Override
            public void onCategoriesLoaded(List<Category> categories) {
                NewMainActivity.this.categories = categories;
                filterAdapter.notifyDataSetChanged();
            }
        });
        movieApi.requestSubCategories(cat_id);
    }

    /**
     * Despite the method name, the request is requestLatestMovies; the result becomes both the
     * full list and a separate displayed copy.
     */
    private void loadFeaturedMovies(){
        contentList.setAdapter(movieAdapter);
        MovieApi movieApi = new MovieApi();
        movieApi.setMoviesListener(new MovieApi.MoviesListener() {
            @Override
            public void onMoviesLoaded(List<ConfigRecord> movies) {
                allMovies = movies;
                // Separate copy so clearing the displayed list keeps all movies
                displayedMovies = new ArrayList<>(movies);
                movieAdapter.notifyDataSetChanged();
            }
        });
        movieApi.requestLatestMovies();
    }

    /**
     * Clears categories before switching adapters so the grid is empty while the latest series
     * request is pending; the response then replaces the field.
     */
    private void loadLatestCategories(){
        categories.clear();
        contentList.setAdapter(categoryAdapter);
        MovieApi movieApi = new MovieApi();
        movieApi.setCategoriesListener(new MovieApi.CategoriesListener() {
            @Override
            public void onCategoriesLoaded(List<Category> categories) {
                NewMainActivity.this.categories = categories;
                categoryAdapter.notifyDataSetChanged();
            }
        });
        movieApi.requestLatestSeries();
    }

    /**
     * Grid of filter categories; tapping a tile opens the genre/year panel for that category.
     */
    class CategoryFilterAdapter extends RecyclerView.Adapter<CategoryFilterViewHolder> {

        @Override
        public CategoryFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_category_list_item, parent, false);

            return new CategoryFilterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryFilterViewHolder holder, int position) {
            // Stored so the tap can record which entry of categories the spinner callbacks should
            // read.
            holder.categoryIndex = position;
            holder.bind(categories.get(position));
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }

    /**
     * Shows a category icon; the tap handler turns the toolbar into the filter panel and loads
     * that category's movies.
     */
    private class CategoryFilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView image;
        private Category category;
        public int categoryIndex = 0;

        public CategoryFilterViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            FrameLayout holder = itemView.findViewById(R.id.holder);
            holder.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            holder.setOnClickListener(CategoryFilterViewHolder.this);
        }

        public void bind(Category category){
            this.category = category;
            String imageUrl = category.icon;

            // Icons starting with "http" are fetched through Volley's ImageLoader; anything else
            // is treated as inline Base64 data.
            if (imageUrl.startsWith("http")) {
                imageLoader = volleyManager.getImageLoader();
                imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                        // Volley's ImageLoader calls this right away with a null bitmap when the
                        // image is not cached yet, and again when it loads, so the tile may be
                        // blank until then. Errors are ignored and leave the previous image.
                        image.setImageBitmap(response.getBitmap());
                    }
                });
            } else {
                // Not a URL: the icon is Base64-encoded image data
                try {
                    // Malformed Base64 throws and is swallowed, leaving the old image; valid
                    // Base64 that is not an image makes decodeByteArray return null, which clears
                    // it.
                    byte[] imageAsBytes = Base64.decode(imageUrl, Base64.DEFAULT);
                    Bitmap icn = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                    image.setImageBitmap(icn);
                }catch(Exception ex2){}
            }
        }

        /**
         * Resets both skip flags before showSearchPanel, so the hint selections that
         * loadFilterSpinners makes on the new spinners are ignored.
         */
        @Override
        public void onClick(View v) {
            NewMainActivity.this.skipGenreEvent = true;
            NewMainActivity.this.skipYearEvent = true;
            // Read before showSearchPanel, because that call overwrites currentSection with 91.
            int section = currentSection;
            NewMainActivity.this.showSearchPanel();
            // Within wrestling (6) or theater (7), back from a category's movies returns to
            // that list (61 or 71).
            if(section == 6 || section == 7)
                currentSection = section * 10 + 1;
            // Shows the category's unfiltered movies at once, in parallel with the filter request
            // below.
            loadFilteredMovies(category.id, "all", "all");
            loadFilterSpinners(category.id);
            // Set last, but the spinner callbacks that read it run only on later user selections.
            NewMainActivity.this.selectedCategoryIndex = categoryIndex;
        }
    }

    /**
     * Fetches genres and years for cat_id and installs them in the current spinners as hint
     * adapters. The lists received are changed in place: server genres ["Action", "Drama"] become
     * ["All", "Action", "Drama", "Genre"], and years ["2020"] become ["All", "2020", "Year"].
     */
    private void loadFilterSpinners(int cat_id) {
        MovieApi movieApi = new MovieApi();
        movieApi.setFiltersListener(new MovieApi.FiltersListener() {
            @Override
            public void onFiltersLoaded(List<String> genres, List<String> years) {
                genres.add(0, "All");
                genres.add("Genre");
                years.add("Year");
                years.add(0, "All");
                genreNames = genres;
                yearNames = years;

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(NewMainActivity.this, android.R.layout.simple_spinner_item, genres) {
                    @Override
                    public int getCount() {
                        return super.getCount() - 1; // you dont display last item. It is used as hint.
                    }

                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView tv = (TextView) view.findViewById(android.R.id.text1);
                        tv.setBackgroundColor(getResources().getColor(R.color.colorPrimary_));
                        tv.setHeight((int) DialogHelper.dipToPixels(NewMainActivity.this, 40));
                        tv.setPadding(10, 10, 0, 0);
                        tv.setGravity(Gravity.LEFT);
                        tv.setTextSize(14);
                        tv.setTextColor(Color.WHITE);
                        CharSequence item = super.getItem(position);
                        tv.setText(item);
                        return view;
                    }

                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        if (position == getCount()) {
                            ((TextView) view.findViewById(android.R.id.text1)).setText("");
                            ((TextView) view.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
                        }
                        ((TextView) view.findViewById(android.R.id.text1)).setTextColor(Color.WHITE);
                        ((TextView) view.findViewById(android.R.id.text1)).setHintTextColor(Color.WHITE);
                        ((TextView) view.findViewById(android.R.id.text1)).setTextSize(14);
                        return view;
                    }
                };

                //set the spinners adapter to the previously created one.
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                genreSpinner.setAdapter(dataAdapter);
                // Index size - 1 equals the adapter's count, so the spinner shows the hint "Genre"
                // and the dropdown never lists it.
                genreSpinner.setSelection(genres.size() - 1);

                ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(NewMainActivity.this, android.R.layout.simple_spinner_item, years) {
                    @Override
                    public int getCount() {
                        return super.getCount() - 1; // you dont display last item. It is used as hint.
                    }

                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView tv = (TextView) view.findViewById(android.R.id.text1);
                        tv.setBackgroundColor(getResources().getColor(R.color.colorPrimary_));
                        tv.setHeight((int) DialogHelper.dipToPixels(NewMainActivity.this, 40));
                        tv.setPadding(10, 10, 0, 0);
                        tv.setGravity(Gravity.LEFT);
                        tv.setTextSize(14);
                        tv.setTextColor(Color.WHITE);
                        CharSequence item = super.getItem(position);
                        tv.setText(item);
                        return view;
                    }

                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        if (position == getCount()) {
                            ((TextView) view.findViewById(android.R.id.text1)).setText("");
                            ((TextView) view.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
                        }
                        ((TextView) view.findViewById(android.R.id.text1)).setHintTextColor(Color.WHITE);
                        ((TextView) view.findViewById(android.R.id.text1)).setTextColor(Color.WHITE);
                        ((TextView) view.findViewById(android.R.id.text1)).setTextSize(14);
                        return view;
                    }
                };

                //set the spinners adapter to the previously created one.
                dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                yearSpinner.setAdapter(dataAdapter2);
                // Same hint selection for the year spinner; its first event is dropped by
                // skipYearEvent.
                yearSpinner.setSelection(years.size() - 1);
            }
        });
        movieApi.requestMovieFilters(cat_id);
    }

    /**
     * Does not change the grid's adapter; the result shows as tiles only while movieAdapter is the
     * one attached.
     */
    private void loadSeries(){
        MovieApi movieApi = new MovieApi();
        movieApi.setMoviesListener(new MovieApi.MoviesListener() {
            @Override
            public void onMoviesLoaded(List<ConfigRecord> movies) {
                allMovies = movies;
                // Separate copy so clearing the displayed list keeps all movies
                displayedMovies = new ArrayList<>(movies);
                movieAdapter.notifyDataSetChanged();
            }
        });
        movieApi.requestAllMovies();
    }

    /**
     * Stores the response directly as displayedMovies, with no copy, and leaves allMovies as it
     * was, so favorites and downloads still match against the last full list.
     */
    private void loadFilteredMovies(int cat_id, String genre, String year){
        contentList.setAdapter(movieAdapter);
        MovieApi movieApi = new MovieApi();
        movieApi.setMoviesListener(new MovieApi.MoviesListener() {
            @Override
            public void onMoviesLoaded(List<ConfigRecord> movies) {
                displayedMovies = movies;
                movieAdapter.notifyDataSetChanged();
            }
        });
        movieApi.requestMoviesByFilter(cat_id, genre, year);
    }

    /**
     * Rebuilds displayedMovies in the order of the stored favorites, taking the first movie in
     * allMovies with the same index. Favorites not found in allMovies are dropped, a favorite
     * stored twice gives two tiles, and an empty allMovies gives an empty grid.
     */
    private void showFavoriteMovies(){
        displayedMovies.clear();
        List<ConfigRecord> favorites = MyApplication.preferences.getMovieFavorites();
        for(ConfigRecord fav : favorites){
            for(ConfigRecord mov : allMovies){
                if(mov.index == fav.index){
                    displayedMovies.add(mov);
                    break;
                }
            }
        }
        movieAdapter.notifyDataSetChanged();
    }

    /**
     * Empties categories and switches to CategoryAdapter before requesting series categories, so
     * the grid is blank until the response arrives.
     */
    private void loadTvCategories(){
        categories.clear();
        contentList.setAdapter(categoryAdapter);
        MovieApi movieApi = new MovieApi();
        movieApi.setCategoriesListener(new MovieApi.CategoriesListener() {
            @Override
            public void onCategoriesLoaded(List<Category> categories) {
                NewMainActivity.this.categories = categories;
                categoryAdapter.notifyDataSetChanged();
            }
        });
        movieApi.requestSeriesCategories();
    }

    /**
     * Lists files in the recording folder and keeps those whose name carries the index of a movie
     * in allMovies. displayedMovies and downloadFiles are filled in step, so tile i plays
     * recordedFiles[downloadFiles.get(i)].
     */
    private void loadDownloads() {
        displayedMovies.clear();
        downloadFiles.clear();
        toolbarHolder.removeAllViews();
        SharedPreferences prefs = getSharedPreferences("pref", MODE_APPEND);
        // RECORD_DIRECTORY overrides the default IPTV_Rec folder under external storage. If
        // the folder does not exist or cannot be read, the grid stays empty.
        String recordDirectory = prefs.getString("RECORD_DIRECTORY", Environment.getExternalStorageDirectory() + File.separator + "IPTV_Rec");
        File recordedVideos = new File(recordDirectory);
        recordedFiles = recordedVideos.listFiles();
        // listFiles returns null when the path is missing, not a folder, or unreadable, which
        // leaves both lists empty.
        if(recordedFiles != null){
            for(File f : recordedFiles){
                // File names end with "-<movie id>.<extension>"
                String[] parts = f.getName().split("-");
                // A name with no dash cannot carry an id.
                if(parts.length < 2)
                    continue;
                // Example: "Title-42.mp4" splits into ["Title", "42.mp4"], and the text before the
                // last dot, "42", is the id. Only the last part is read, so dashes inside the
                // title do not matter. A last part that is not digits before its only dot, such as
                // a recording's "Channel_15-12-2026 17:19.mp4" or "Title-42.mp4.temp", carries no
                // id and is skipped.
                if(!parts[parts.length - 1].matches("\\d+\\.[^.]*"))
                    continue;
                int id = Integer.parseInt(parts[parts.length - 1].substring(0, parts[parts.length - 1].lastIndexOf('.')));
                // A file whose id matches no movie in allMovies is not shown, so an empty
                // allMovies gives an empty downloads grid.
                for(ConfigRecord mov : allMovies){
                    if(mov.index == id) {
                        displayedMovies.add(mov);
                        // f comes from recordedFiles, so this index equals the file's position in
                        // the loop.
                        downloadFiles.add(java.util.Arrays.asList(recordedFiles).indexOf(f));
                        break;
                    }
                }
            }
        }
        movieAdapter.notifyDataSetChanged();
    }

    /**
     * Back never reaches the default handler: sub-sections go to a parent section through a
     * drawer-row click, and only section 4 can close the activity; any other value, such as 0,
     * ignores the press.
     */
    @Override
    public void onBackPressed() {
        switch(currentSection){
            case 1:
            case 2:
            case 3:
                // Series, favorites and featured all return to the latest section.
                latestItem.performClick();
                break;
            case 5:
                latestItem.performClick();
                break;
            case 6:
                latestItem.performClick();
                break;
            case 61:
                // Returning from a wrestling or theater category's movies reopens that section's
                // category list and resets the section to 6 or 7.
                wrestlingItem.performClick();
                break;
            case 7:
                latestItem.performClick();
                break;
            case 71:
                theaterItem.performClick();
                break;
            case 9:
                latestItem.performClick();
                break;
            case 91:
                // Leaving the filter panel reopens the movies category grid.
                moviesItem.performClick();
                break;
            case 4:
                // The first press shows the toast and starts a 1000 ms reset; a second press
                // before the reset makes the count 2 and finishes the activity.
                backPressCount++;
                if(backPressCount == 2) {
                    finish();
                    return;
                }
                Toast.makeText(this, "Double click to return", Toast.LENGTH_SHORT).show();
                Handler handler = new Handler();
                // Runs on the main thread's looper, so the reset cannot race the counter updates
                // in this method.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NewMainActivity.this.backPressCount = 0;
                    }
                }, 1000);
                break;
            default:
                break;
        }
    }

    /**
     * Presses counted in section 4 within the last second.
     */
    int backPressCount = 0;

    /**
     * Single click handler for every drawer row.
     */
    @Override
    public void onClick(View v) {
        // Empties the movie grid before any section builds its content, so tiles from the previous
        // section do not linger while requests are pending.
        displayedMovies.clear();
        movieAdapter.notifyDataSetChanged();
        switch(v.getId()) {
            case R.id.item_iptv:
                // The IPTV row leaves this screen entirely.
                finish();
                break;
            case R.id.item_tv:
                NewMainActivity.this.drawerLayout.closeDrawers();
                showTvFilters();
                // Assigned after the section's setup, so it overrides the 91 that showSearchPanel
                // sets in the wrestling and theater branches.
                currentSection = 1;
                break;
            case R.id.item_wrestling:
                NewMainActivity.this.drawerLayout.closeDrawers();
                showSearchPanel();
                // The toolbar is emptied again by loadCategoriesFor, right after showSearchPanel
                // has filled it and replaced the spinner fields.
                loadCategoriesFor(22);
                currentSection = 6;
                break;
            case R.id.item_theater:
                NewMainActivity.this.drawerLayout.closeDrawers();
                showSearchPanel();
                loadCategoriesFor(23);
                currentSection = 7;
                break;
            case R.id.item_movies:
                NewMainActivity.this.drawerLayout.closeDrawers();
                loadCategories();
                currentSection = 9;
                break;
            case R.id.item_downloads:
                NewMainActivity.this.drawerLayout.closeDrawers();
                loadDownloads();
                currentSection = 5;
                break;
            case R.id.item_favorites:
                NewMainActivity.this.drawerLayout.closeDrawers();
                showFavoritesTabs();
                currentSection = 2;
                break;
            case R.id.item_featured:
                // Builds the tabs before closing the drawer; the tab's performClick loads content
                // immediately either way.
                showFeaturedTabs();
                NewMainActivity.this.drawerLayout.closeDrawers();
                currentSection = 3;
                break;
            case R.id.item_latest:
                showLatestTabs();
                NewMainActivity.this.drawerLayout.closeDrawers();
                currentSection = 4;
                break;
        }
    }

    /**
     * The order matters: movieAdapter and displayedMovies must exist before
     * latestItem.performClick, since that click clears displayedMovies and loads featured movies
     * into movieAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbarHolder = findViewById(R.id.toolbar_views_holder);
        setupToolbar();

        volleyManager = VolleyManager.getInstance();
        imageLoader = VolleyManager.getInstance().getImageLoader();

        moviesItem = (LinearLayout) findViewById(R.id.item_movies);
        iptvItem = (LinearLayout) findViewById(R.id.item_iptv);
        tvItem = (LinearLayout) findViewById(R.id.item_tv);
        favoritesItem = (LinearLayout) findViewById(R.id.item_favorites);
        featuredItem = (LinearLayout) findViewById(R.id.item_featured);
        latestItem = (LinearLayout) findViewById(R.id.item_latest);
        downloadsItem = (LinearLayout) findViewById(R.id.item_downloads);
        wrestlingItem = (LinearLayout) findViewById(R.id.item_wrestling);
        theaterItem = (LinearLayout) findViewById(R.id.item_theater);

        moviesItem.setOnClickListener(this);
        iptvItem.setOnClickListener(this);
        tvItem.setOnClickListener(this);
        favoritesItem.setOnClickListener(this);
        featuredItem.setOnClickListener(this);
        latestItem.setOnClickListener(this);
        downloadsItem.setOnClickListener(this);
        theaterItem.setOnClickListener(this);
        wrestlingItem.setOnClickListener(this);

        contentList = (RecyclerView) findViewById(R.id.rv_content);
        // Four equal columns for every section, both movie and category tiles.
        contentList.setLayoutManager(new GridLayoutManager(this, 4));

        movieAdapter = new MovieAdapter();
        displayedMovies = new ArrayList<>();
        contentList.setAdapter(movieAdapter);
        // The path of this first click touches only movieAdapter and displayedMovies; allMovies,
        // the two category adapters and categories are created after it.
        latestItem.performClick();

        allMovies = new ArrayList<>();

        filterAdapter = new CategoryFilterAdapter();
        categoryAdapter = new CategoryAdapter();
        categories = new ArrayList<>();
    }

    /**
     * Uses the app name as title, and ties the drawer to the toolbar's navigation button through
     * an ActionBarDrawerToggle.
     */
    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        /* Title of Toolbar */
        toolbar.setTitle(R.string.app_name);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_logo);

        // ActionBarDrawerToggle, when given the toolbar below, installs its own navigation click
        // listener that opens and closes the drawer, taking the place of this empty one.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Syncs the toggle's indicator with the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    /**
     * Draws displayedMovies; every loader that replaces or edits that list calls
     * notifyDataSetChanged on this adapter.
     */
    class MovieAdapter extends RecyclerView.Adapter<MovieViewHolder> {

        @Override
        public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_list_item, parent, false);

            return new MovieViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MovieViewHolder holder, int position) {
            holder.bind(displayedMovies.get(position));
        }

        @Override
        public int getItemCount() {
            return displayedMovies.size();
        }
    }

    /**
     * One movie tile: a tap plays a recording in section 5 or opens details in some sections, and
     * a long press in section 5 offers deletion of the file.
     */
    private class MovieViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView image;
        private ConfigRecord movie;
        public AutofitTextView titleView;
        /**
         * Position in recordedFiles of this tile's file; set in bind only in section 5, and only
         * read there.
         */
        public int movieIndex = 0;

        public MovieViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.txtTitle);
            FrameLayout holder = itemView.findViewById(R.id.holder);
            holder.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            holder.setOnClickListener(MovieViewHolder.this);
            // Outside downloads the long press is not consumed, so normal handling continues.
            holder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only a downloaded movie's tile has a file to delete.
                    if(currentSection != 5)
                        return false;
                    DialogHelper.showConfirm(NewMainActivity.this,
                            "Delete", "Are you sure you want to delete this movie?", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes the tile's file; if delete returns false the file
                                    // remains and the rescan below lists it again.
                                    recordedFiles[movieIndex].delete();
                                    Handler h = new Handler();
                                    // After 100 ms the folder is rescanned and both lists rebuilt,
                                    // so tile positions and file indexes realign after the
                                    // removal.
                                    h.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadDownloads();
                                        }
                                    }, 100);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    // Consuming the long press keeps a tap from also firing.
                    return true;
                }
            });
        }

        /**
         * Sets the title and image; in section 5 it also maps the tile to its file using the
         * movie's position in displayedMovies.
         */
        public void bind(ConfigRecord movie){
            this.movie = movie;
            // In downloads, the tile's file is the one its movie was listed from.
            if (currentSection == 5) movieIndex = downloadFiles.get(displayedMovies.indexOf(movie));
            titleView.setText(movie.title);
            String imageUrl = movie.url;

            if (imageUrl.startsWith("http")) {
                imageLoader = volleyManager.getImageLoader();
                imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                        image.setImageBitmap(response.getBitmap());
                    }
                });
            } else {
                // Not a URL: the image is Base64-encoded data
                try {
                    byte[] imageAsBytes = Base64.decode(imageUrl, Base64.DEFAULT);
                    Bitmap icn = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                    image.setImageBitmap(icn);
                }catch(Exception ex2){}
            }
        }

        /**
         * In section 5 plays the recorded file; otherwise opens movie details only in the sections
         * checked below.
         */
        @Override
        public void onClick(View v) {
            Intent intent = null;
            if(currentSection == 5) {
                SharedPreferences prefs = NewMainActivity.this.getSharedPreferences("diptv", MODE_APPEND);
                intent = new Intent(getApplicationContext(), MovieExoVideoActivity.class);
                // DEFAULT_PLAYER defaults to 1, the VLC screen; 0 picks the Exo screen, and any
                // other value keeps the Exo intent created above.
                switch(prefs.getInt("DEFAULT_PLAYER", 1)){
                    case 0:
                        intent = new Intent(getApplicationContext(), MovieExoVideoActivity.class);
                        break;
                    case 1:
                        intent = new Intent(getApplicationContext(), VlcVideoActivity.class);
                        break;
                }
                // Passes the local file path rather than a network URL, marked with IS_RECORDING =
                // 1.
                intent.putExtra("MOVIE_URL", recordedFiles[movieIndex].getPath());
                intent.putExtra("IS_RECORDING", 1);
            } else {
                // Only sections 91, 6 or 61, 7 or 71, and 4 open movie details. In any other
                // section a movie tap does nothing.
                if(currentSection == 91) {
                    intent = new Intent(NewMainActivity.this, MovieDetailsActivity.class);
                } else if(currentSection == 6 || currentSection == 61) {
                    // Switching to 61 or 71 makes the next back press return to the wrestling or
                    // theater category list.
                    currentSection = 61;
                    intent = new Intent(NewMainActivity.this, MovieDetailsActivity.class);
                } else if(currentSection == 7 || currentSection == 71) {
                    currentSection = 71;
                    intent = new Intent(NewMainActivity.this, MovieDetailsActivity.class);
                } else if(currentSection == 4) {
                    intent = new Intent(NewMainActivity.this, MovieDetailsActivity.class);
                } else
                    return;

                intent.putExtra("MOVIE_ID", movie.index);
                intent.putExtra("MOVIE_TITLE", movie.title);
                // MOVIE_IMAGE_URL receives movie.url, the field bind draws as the tile image, and
                // MOVIE_URL receives movie.imageUrl.
                intent.putExtra("MOVIE_IMAGE_URL", movie.url);
                intent.putExtra("MOVIE_URL", movie.imageUrl);
                intent.putExtra("CATEGORY_ID", movie.type);
            }
            NewMainActivity.this.startActivity(intent);
        }
    }

    /**
     * Draws categories as series tiles for the TV section and the latest TV tab.
     */
    class CategoryAdapter extends RecyclerView.Adapter<SeriesCategoryViewHolder> {

        @Override
        public SeriesCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_category_list_item, parent, false);

            return new SeriesCategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SeriesCategoryViewHolder holder, int position) {
            holder.bind(categories.get(position));
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }

    /**
     * Series category tile; its tap target depends on whether the TV section is active.
     */
    private class SeriesCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView image;
        private Category category;
        public AutofitTextView titleView;

        public SeriesCategoryViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.txtTitle);
            FrameLayout holder = itemView.findViewById(R.id.holder);
            holder.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            holder.setOnClickListener(SeriesCategoryViewHolder.this);
        }

        public void bind(Category category){
            this.category = category;
            titleView.setText(category.name);
            String imageUrl = category.icon;

            // Same http-or-Base64 image handling as the other tiles, including the immediate null
            // bitmap from Volley.
            if (imageUrl.startsWith("http")) {
                imageLoader = volleyManager.getImageLoader();
                imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                        image.setImageBitmap(response.getBitmap());
                    }
                });
            } else {
                // Not a URL: the icon is Base64-encoded image data
                try {
                    byte[] imageAsBytes = Base64.decode(imageUrl, Base64.DEFAULT);
                    Bitmap icn = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                    image.setImageBitmap(icn);
                }catch(Exception ex2){}
            }
        }

        @Override
        public void onClick(View v) {
            Intent intent = null;
            // In the TV section (1) a category opens its list of series; in any other section,
            // such as the latest TV tab, it opens the series directly.
            if(currentSection == 1) {
                intent = new Intent(NewMainActivity.this, SeriesListActivity.class);
                intent.putExtra("PARENT_CATEGORY", category.id);
                intent.putExtra("PARENT_NAME", category.name);
            } else {
                intent = new Intent(NewMainActivity.this, SeriesActivity.class);
                intent.putExtra("SERIES_ID", category.id);
                // Both SERIES_ID and SERIES_PARENT_ID carry the same category id.
                intent.putExtra("SERIES_PARENT_ID", category.id);
                intent.putExtra("SERIES_TITLE", category.name);
                intent.putExtra("SERIES_IMAGE_URL", category.icon);
            }

            NewMainActivity.this.startActivity(intent);
        }
    }
}
