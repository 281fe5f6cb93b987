/*
 * Shows the series of one parent category as a five-column grid of posters and titles. onCreate
 * creates a MovieApi loader and registers a listener that swaps in the delivered list and
 * refreshes SeriesAdapter. It then requests the series for the PARENT_CATEGORY extra. Each view
 * holder shows a title and a poster that comes either from a URL or from inline Base64 data, and a
 * tap opens SeriesActivity for that series.
 */
package com.torrolia.cobragold;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class SeriesListActivity extends AppCompatActivity {

    /**
     * Starts as an empty list so the adapter can count it before the reply arrives; the loader's
     * listener then replaces it with the list it delivers.
     */
    private List<Category> series;
    private RecyclerView seriesList;
    private Toolbar toolbar;

    private MovieApi seriesLoader;
    private SeriesAdapter adapter;
    /**
     * Comes from the PARENT_CATEGORY extra and is 0 when the extra is absent. It is sent with the
     * request and passed on to SeriesActivity as SERIES_PARENT_ID.
     */
    private int parentCategory = 0;
    private VolleyManager volleyManager;

    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_logo);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation icon clicks are ignored
            }
        });

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_list);

        volleyManager = VolleyManager.getInstance();
        volleyManager.getRequestQueue();

        series = new ArrayList<>();

        seriesList = (RecyclerView) findViewById(R.id.rv_movies);
        // Five columns per row; grid position n shows series.get(n).
        seriesList.setLayoutManager(new GridLayoutManager(this, 5));

        adapter = new SeriesAdapter();
        seriesList.setAdapter(adapter);

        seriesLoader = new MovieApi();


        // The listener replaces the series field itself, and the adapter reads that field on every
        // call, so it sees the new list once notified.
        seriesLoader.setCategoriesListener(new MovieApi.CategoriesListener() {
            @Override
            public void onCategoriesLoaded(List<Category> categories) {
                series = categories;
                // Setting the adapter again before the refresh makes the RecyclerView rebind all
                // rows.
                seriesList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });

        parentCategory = getIntent().getIntExtra("PARENT_CATEGORY", 0);

        seriesLoader.requestSeries(parentCategory);

        setupToolbar();

    }


    private class SeriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        /**
         * This holder's pending poster fetch, kept so a recycled holder can cancel it before
         * loading a new poster.
         */
        private ImageLoader.ImageContainer imageRequest;

        public ImageView posterImage;
        public AutofitTextView titleText;
        /**
         * The adapter position from bind, read by onClick.
         */
        private int position;

        public SeriesViewHolder(View itemView) {
            super(itemView);

            posterImage = (ImageView) itemView.findViewById(R.id.image);
            titleText = (AutofitTextView) itemView.findViewById(R.id.txtTitle);

            FrameLayout holder = (FrameLayout) itemView.findViewById(R.id.holder);
            holder.setOnClickListener(this);

        }

        public void bind(int position){
            titleText.setText(series.get(position).name);
            this.position = position;


            // The icon is either a URL or Base64-encoded image data
            String imageUrl = series.get(position).icon;

            // Any icon starting with "http", including https, is fetched through the image loader.
            // Everything else is decoded as Base64 image bytes.
            // Drops the request of the item shown before, whose reply may still come.
            if (imageRequest != null)
                imageRequest.cancelRequest();
            if (imageUrl.startsWith("http")){
                imageRequest = volleyManager.getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley's ImageLoader first calls this with a null bitmap when the image
                        // is not cached, which clears the previous poster, and calls again once
                        // the bitmap has loaded.
                        posterImage.setImageBitmap(response.getBitmap());
                    }

                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {

                    }
                });
            }else {
                try {
                    // Invalid Base64 throws and is caught, and the view is cleared. Bytes that are
                    // not an image decode to null and clear it too.
                    byte[] decodedString = Base64.decode(imageUrl, Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                    posterImage.setImageBitmap(decodedByte);
                } catch (Exception e) {
                    posterImage.setImageBitmap(null);

                }
            }
        }

        @Override
        public void onClick(View v) {
            // SeriesActivity receives the id, the parent category, the name and the raw icon
            // value, which may be a URL or Base64 data.
            Intent intent = new Intent(SeriesListActivity.this, SeriesActivity.class);
            intent.putExtra("SERIES_ID", series.get(position).id);
            intent.putExtra("SERIES_PARENT_ID", parentCategory);
            intent.putExtra("SERIES_TITLE", series.get(position).name);
            intent.putExtra("SERIES_IMAGE_URL", series.get(position).icon);
            startActivity(intent);
        }
    }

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
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the RecyclerView attaches the grid cell itself.
            View view = inflater.inflate(R.layout.series_list_item, parent, false);

            return new SeriesViewHolder(view);
        }
    }
}
