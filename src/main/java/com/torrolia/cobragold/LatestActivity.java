/*
 * Shows a four-column grid of either the latest movies or the latest series, chosen by the
 * PARENT_CATEGORY extra (-1 for movies, -2 for series). onCreate picks the matching adapter and
 * registers a MovieApi listener. onStart then asks MovieApi for the matching list, and the
 * listener points the activity's list field at the reply and notifies the adapter. Each row loads
 * its picture through the shared Volley image loader. A tapped row opens a movie-details or series
 * screen, passing the row's fields as intent extras.
 */
package com.torrolia.cobragold;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LatestActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageButton backButton;

    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;

    private MovieAdapter movieAdapter;
    private List<ConfigRecord> movieList;
    private SeriesAdapter seriesAdapter;
    private List<Category> seriesList;


    /**
     * One MovieApi per activity. Its listener is set in onCreate and its request is made in
     * onStart, so the listener is in place before any request is sent.
     */
    private MovieApi contentLoader;

    /**
     * Filled from the PARENT_CATEGORY extra, and 0 when the extra is absent. With any value other
     * than -1 or -2, no adapter or listener is set, onStart requests nothing, and both lists stay
     * null.
     */
    private int parentCategory = 0;

    private ImageLoader imageLoader;
    private VolleyManager volleyManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_latest);

        recyclerView = (RecyclerView) findViewById(R.id.rv_items);
        titleView = (TextView) findViewById(R.id.txt_title);

        parentCategory = getIntent().getIntExtra("PARENT_CATEGORY", 0);

        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        volleyManager = VolleyManager.getInstance();
        imageLoader = volleyManager.getImageLoader();
        contentLoader = new MovieApi();

        // Four columns per row. Movies and series use the same grid.
        gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);

        // -1 shows the latest movies, -2 the latest series
        if (parentCategory == -1) {
            titleView.setText("Latest Movies");
            // An empty list is set first so getItemCount has something to size before the first
            // reply arrives.
            movieList = new ArrayList<ConfigRecord>();
            movieAdapter = new MovieAdapter();
            recyclerView.setAdapter(movieAdapter);

            contentLoader.setMoviesListener(new MovieApi.MoviesListener() {
                @Override
                public void onMoviesLoaded(List<ConfigRecord> m_list) {
                    // The adapter reads movieList by field on every call, so emptying the old
                    // list, pointing the field at the loaded one and notifying is what refreshes
                    // the grid.
                    movieList.clear();
                    movieList = m_list;
                    movieAdapter.notifyDataSetChanged();
                }
            });
        } else if (parentCategory == -2) {
            titleView.setText("Latest Series");
            seriesList = new ArrayList<Category>();
            seriesAdapter = new SeriesAdapter();
            recyclerView.setAdapter(seriesAdapter);

            contentLoader.setCategoriesListener(new MovieApi.CategoriesListener() {
                @Override
                public void onCategoriesLoaded(List<Category> m_list) {
                    // Same pattern as for movies: the field now refers to the loaded list and the
                    // adapter re-reads it after the notify.
                    seriesList = m_list;
                    seriesAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so coming back from a details or series
        // screen fetches the latest list again.
        if (parentCategory == -1) {
            contentLoader.requestLatestMovies();
        } else if (parentCategory == -2) {
            contentLoader.requestLatestSeries();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            finish();
        }
    }

    /**
     * Binds rows straight from the outer movieList field by position. The count is the size of
     * whatever list that field holds at the moment.
     */
    class MovieAdapter extends RecyclerView.Adapter<MovieViewHolder> {

        @Override
        public MovieViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.movie_list_item, viewGroup, false);
            return new MovieViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MovieViewHolder movieViewHolder, int i) {
            movieViewHolder.bind(movieList.get(i));
        }

        @Override
        public int getItemCount() {
            return movieList.size();
        }
    }

    /**
     * Keeps the bound record and the pending image request per row. A tap then knows which movie
     * it belongs to, and a recycled row can drop its old download.
     */
    private class MovieViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageLoader.ImageContainer imageRequest;

        private TextView title;
        private ImageView image;
        private ConfigRecord movie;

        public MovieViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.txtTitle);
            FrameLayout holder = (FrameLayout) itemView.findViewById(R.id.holder);
            holder.setOnClickListener(this);
        }

        public void bind(ConfigRecord movie) {

            this.movie = movie;
            title.setText(movie.title);
            String url = movie.url;

            // Refreshes the activity-wide imageLoader field from the manager before use. That
            // field is shared by every movie row, not held per row.
            imageLoader = volleyManager.getImageLoader();

          // Volley may call onResponse at once with a null bitmap when the image is not cached
          // yet, which clears the old picture of a recycled row until the real one arrives. An
          // error leaves the view as it was.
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
            // Uses the record saved by the latest bind, so the extras describe the movie the row
            // currently shows. CATEGORY_ID carries the record's type.
            Intent intent = new Intent(LatestActivity.this, MovieDetailsActivity.class);
            intent.putExtra("MOVIE_ID", movie.index);
            intent.putExtra("MOVIE_TITLE", movie.title);
            intent.putExtra("MOVIE_IMAGE_URL", movie.url);
            intent.putExtra("MOVIE_URL", movie.imageUrl);
            intent.putExtra("CATEGORY_ID", movie.type);
            startActivity(intent);
        }
    }

    class SeriesAdapter extends RecyclerView.Adapter<SeriesViewHolder> {

        @Override
        public SeriesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            // Takes the inflater from the activity's system service rather than from the parent's
            // context. It inflates the same movie_list_item layout as the movie rows, so both
            // modes share one cell design.
            LayoutInflater inflater = (LayoutInflater)LatestActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.movie_list_item, viewGroup, false);
            return new SeriesViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SeriesViewHolder seriesViewHolder, int i) {
            seriesViewHolder.bind(i);
        }

        @Override
        public int getItemCount() {
            return seriesList.size();
        }
    }

    private class SeriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageLoader.ImageContainer imageRequest;

        public TextView title;
        public ImageView image;
        public Category series;

        public SeriesViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.txtTitle);
            FrameLayout holder = (FrameLayout) itemView.findViewById(R.id.holder);
            holder.setOnClickListener(this);
        }

        /**
         * Takes a position and reads seriesList itself. The Category is kept so onClick can send
         * its id, name and icon.
         */
        public void bind(int position) {

            series = seriesList.get(position);
            title.setText(series.name);
            String url = seriesList.get(position).icon;

            // Drops the request of the item shown before, whose reply may still come.
            if (imageRequest != null)
                imageRequest.cancelRequest();
            imageRequest = volleyManager.getImageLoader().get(url, new ImageLoader.ImageListener() {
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
            // Opens SeriesActivity with the tapped series' id, name and icon URL, taken from the
            // Category saved by bind.
            Intent intent = new Intent(LatestActivity.this, SeriesActivity.class);
            intent.putExtra("SERIES_ID", series.id);
            intent.putExtra("SERIES_TITLE", series.name);
            intent.putExtra("SERIES_IMAGE_URL", series.icon);
            startActivity(intent);
        }
    }
}
