/*
 * Shows a four-column grid of movies for one category next to a side list of its subcategories.
 * Two separate MovieApi instances fetch the movies and the subcategories, and each listener
 * replaces its list field and refreshes its adapter. Picking a plain subcategory reloads the grid
 * through the same movie listener. Picking a series category opens SeriesActivity, and tapping a
 * movie opens MovieDetailsActivity. The parent category from the intent is put at the top of the
 * side list so it can be chosen again.
 */
package com.torrolia.cobragold;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class MoviesListActivity extends androidx.fragment.app.FragmentActivity {
    /**
     * Read from the PARENT_CATEGORY extra in onCreate; it stays 0 if the extra is missing.
     */
    private int parentCategory = 0;

    private ImageView backgroundImage;
    private RecyclerView categoriesRecycler;
    private RecyclerView moviesRecycler;
    CategoriesAdapter categoriesAdapter;
    private MoviesAdapter moviesAdapter;
    private VolleyManager volleyManager;
    private com.android.volley.toolbox.ImageLoader imageLoader;
    private List<Category> categories;
    /**
     * Starts empty so the adapter reports zero items until the first load replaces it.
     */
    private List<ConfigRecord> movies;
    /**
     * Separate instances keep the movie listener and the category listener apart.
     */
    private MovieApi movieLoader;
    private MovieApi categoryLoader;

    private void setDefaultBackground() {
        this.backgroundImage.setImageResource(R.drawable.main_background);
    }

    /**
     * The results reach the movie listener set in onCreate, which swaps the grid's contents.
     */
    private void loadMovies(int category) {
        movieLoader.requestMoviesByFilter(category, "all", "all");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_list);

        backgroundImage = (ImageView) findViewById(R.id.activityBG);

        volleyManager = VolleyManager.getInstance();
        imageLoader = VolleyManager.getInstance().getImageLoader();

        moviesRecycler = (RecyclerView) findViewById(R.id.rv_movies);
        // The second argument is the span count: four movies per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        moviesRecycler.setLayoutManager(gridLayoutManager);

        movieLoader = new MovieApi();
        categoryLoader = new MovieApi();
        movies = new ArrayList<>();
        moviesAdapter = new MoviesAdapter();

        parentCategory = getIntent().getIntExtra("PARENT_CATEGORY", 0);

        movieLoader.setMoviesListener(new MovieApi.MoviesListener() {
            @Override
            public void onMoviesLoaded(List<ConfigRecord> movies) {
                // Replaces the reference; the adapter reads this field on every call, so
                // notifyDataSetChanged is enough to show the new list.
                MoviesListActivity.this.movies = movies;

                // The adapter is attached when results arrive and set again on each later load.
                moviesRecycler.setAdapter(moviesAdapter);
                moviesAdapter.notifyDataSetChanged();
            }
        });

        movieLoader.requestMoviesByFilter(parentCategory, "all", "all");

        categoriesRecycler = (RecyclerView) findViewById(R.id.rv_sub_categories);
        categoriesRecycler.setLayoutManager(new LinearLayoutManager(this));

        categoriesAdapter = new CategoriesAdapter();

        categories = new ArrayList<>();
        categoryLoader.setCategoriesListener(new MovieApi.CategoriesListener() {
            @Override
            public void onCategoriesLoaded(List<Category> categories) {
                MoviesListActivity.this.categories = categories;
                // Adds an entry for the parent category itself, named from the PARENT_NAME extra,
                // at index 0 of the loaded list. The returned list must therefore accept add().
                Category category = new Category();
                category.id = parentCategory;
                category.name = getIntent().getStringExtra("PARENT_NAME");
                MoviesListActivity.this.categories.add(0, category);
                categoriesRecycler.setAdapter(categoriesAdapter);
                categoriesAdapter.notifyDataSetChanged();
            }
        });
        // Until this answers, categories holds the empty list made above, so the side list shows
        // nothing.
        categoryLoader.fetchSubCategories(parentCategory);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_channels, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        String bg = MyApplication.preferences.getMetaValue("bg");

        // An empty string trims to length 0, so it goes down the URI path; a parse or read failure
        // then falls back to the default background.
        if (bg.trim().length() != 4) { // any value other than four characters is treated as an image URI
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(bg));
                this.backgroundImage.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
                this.setDefaultBackground();
            }
        } else {
            this.setDefaultBackground();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }


    /**
     * Binds one grid cell and remembers the movie so a click can pass its fields on.
     */
    private class MovieViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private com.android.volley.toolbox.ImageLoader.ImageContainer imageRequest;
        public ImageView imageView;
        public AutofitTextView titleView;
        private ConfigRecord movie;

        public MovieViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            titleView = (AutofitTextView) itemView.findViewById(R.id.txtTitle);

            FrameLayout holder = (FrameLayout) itemView.findViewById(R.id.holder);

            FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // setMargins takes pixels: 5 above and 5 below each cell.
            parms.setMargins(0, 5, 0, 5);
            holder.setLayoutParams(parms);
            holder.setOnClickListener(this);
        }

        public void bind(ConfigRecord movie) {
            this.movie = movie;

            titleView.setText(movie.title);

            // The url field holds either a link or inline image data; the prefix check below
            // decides which.
            String urlData = movie.url;
            // Drops the request of the item shown before, whose reply may still come.
            if (imageRequest != null)
                imageRequest.cancelRequest();
            // Any value starting with "http", including "https", is fetched over the network.
            if (urlData.startsWith("http")) {
                imageLoader = volleyManager.getImageLoader();
                // The returned container is kept so the next bind of this recycled holder can
                // cancel it.
                imageRequest = imageLoader.get(urlData, new com.android.volley.toolbox.ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                    }

                    @Override
                    public void onResponse(final com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley first calls this immediately with a null bitmap when the image is
                        // not cached, which clears the previous cell's picture until the real one
                        // arrives.
                        imageView.setImageBitmap(response.getBitmap());
                    }
                });
            } else {
                // otherwise the value holds Base64-encoded image data
                try {
                    // Invalid Base64 throws and is caught, and the view is cleared.
                    byte[] data = Base64.decode(urlData, Base64.DEFAULT);
                    // Bytes that are not a known image give a null bitmap, which also leaves the
                    // view empty.
                    Bitmap imgBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    imageView.setImageBitmap(imgBitmap);
                } catch (Exception ex) {
                    imageView.setImageBitmap(null);
                }
            }
        }

        @Override
        public void onClick(View l) {
            Intent intent = new Intent(MoviesListActivity.this, MovieDetailsActivity.class);
            intent.putExtra("MOVIE_ID", movie.index);
            intent.putExtra("MOVIE_TITLE", movie.title);
            intent.putExtra("MOVIE_IMAGE_URL", movie.url);
            intent.putExtra("MOVIE_URL", movie.imageUrl);
            intent.putExtra("CATEGORY_ID", movie.type);
            startActivity(intent);
        }
    }

    /**
     * Binds one side-list row; its click either opens a series or reloads the grid.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private LinearLayout rootView;
        private Category category;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.txt_channel_name);

            rootView = (LinearLayout) itemView.findViewById(R.id.root);
            rootView.setOnClickListener(this);
        }

        private void bind(Category category) {
            this.category = category;
            nameView.setText(category.name);
        }

        @Override
        public void onClick(View v) {
            // Series categories open SeriesActivity for that series; others reload the grid in
            // place.
            if(category.isSeries){
                Intent intent = new Intent(MoviesListActivity.this, SeriesActivity.class);
                intent.putExtra("SERIES_ID", category.id);
                intent.putExtra("SERIES_TITLE", category.name);
                intent.putExtra("SERIES_IMAGE_URL", category.icon);
                startActivity(intent);
            }else {
                // Reuses the shared movie loader, so the grid is replaced in place rather than a
                // new screen being opened.
                loadMovies(category.id);
            }
        }
    }

    /**
     * Reads the outer movies field on each call, so it always reflects the latest list the
     * listener stored.
     */
    class MoviesAdapter extends RecyclerView.Adapter<MovieViewHolder> {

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
            View gridItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_list_item, parent, false);
            return new MovieViewHolder(gridItem);
        }
    }

    /**
     * Like MoviesAdapter, it reads the outer categories field on each call, which is non-null from
     * onCreate onward.
     */
    class CategoriesAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            holder.bind(categories.get(position));
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View gridItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.categories_side_list_item, parent, false);
            return new CategoryViewHolder(gridItem);
        }
    }
}
