/*
 * Shows categories as a four-column grid and opens the matching list screen when a tile is tapped.
 * The MODE argument picks the source: 0 reads the subcategories of parentId from
 * MyApplication.preferences, and 1 asks MovieApi for movie categories and adds the level-0 ones.
 * The adapter reads the categories field for both count and binding, so the grid shows whatever
 * that list holds when showCategories attaches a new adapter. Tile size is worked out once in
 * onCreateView from the screen width and used by every view holder. Icons are fetched through the
 * shared Volley ImageLoader or decoded from Base64 text.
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFragment extends androidx.fragment.app.Fragment {
    private RecyclerView recyclerView;
    private CategoriesAdapter adapter;
    VolleyManager volleyManager;
    com.android.volley.toolbox.ImageLoader imageLoader;
    public List<Category> categories;
    public List<Category> allCategories;
    /**
     * 0 stands for the top level, and it is replaced by PARENT_ID only when IS_CHILD is true.
     */
    private int parentId = 0;
    /**
     * Copied from the MODE argument: 0 loads subcategories from MyApplication.preferences and
     * opens ChannelsActivity on tap, and 1 loads movie categories. Any other value loads nothing.
     */
    private int mode;
    /**
     * Tile width and height in pixels, shared by every view holder.
     */
    int itemWidth;
    int itemHeight;

    /**
     * Attaches a new adapter on each call, so the grid is rebuilt from the current contents of
     * categories.
     */
    private void showCategories(List<Category> items){
        adapter = new CategoriesAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void loadCategories(){
        // Any exception thrown while starting a load is caught and dropped, leaving the grid as it
        // was.
        try {
            if (mode == 0) {
                // Replaces the empty list made in onCreateView.
                categories = MyApplication.preferences.getSubCategories(parentId);
                showCategories(categories);
            }
            else if (mode == 1) {
                MovieApi movieApi = new MovieApi();
                movieApi.setCategoriesListener(new MovieApi.CategoriesListener() {
                    @Override
                    public void onCategoriesLoaded(List<Category> cats) {
                        // allCategories keeps every category for getCategories, while only the
                        // level-0 ones are appended to categories for the grid.
                        allCategories = cats;
                        for (Category p: cats) {
                            if (p.level == 0) {
                                categories.add(p);
                            }
                        }
                        showCategories(cats);
                    }
                });
                movieApi.requestMovieCategories();
            }
        }
        catch (Exception ex){

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Arguments are read here without a null check, so the fragment needs them. A missing MODE
        // reads as 0.
        mode = getArguments().getInt("MODE");
        View v = inflater.inflate(R.layout.fragment_categories, container, false);

        Bundle b = getArguments();
        if (b != null){
            int pid = b.getInt("PARENT_ID");
            Boolean isChild = b.getBoolean("IS_CHILD");
            // A missing IS_CHILD reads as false, which keeps parentId at 0.
            if (isChild)
                parentId = pid;
        }
        recyclerView = v.findViewById(R.id.categoriesList);
        // Four columns, matching the division by four in the tile width below.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4, RecyclerView.VERTICAL, false));
        volleyManager = VolleyManager.getInstance();
        imageLoader = volleyManager.getImageLoader();
        // Fresh lists are needed before loadCategories because mode 1 appends into categories.
        categories = new ArrayList<>();
        allCategories = new ArrayList<>();
        int deviceTotalWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        // Example: a 1920-pixel-wide screen gives (int)(1536.0) - 80 = 1456, then 1456 / 4 = 364
        // px wide and (int)(436.8) = 436 px tall.
        itemWidth = (int) (deviceTotalWidth * 0.8) - 80;
        itemWidth = itemWidth / 4;
        itemHeight = (int) ( itemWidth * 1.2);
        loadCategories();
        return v;
    }

    @Override
    public void onResume(){
        super.onResume();
    }
    public void setContext(Context context) {

    }

    public void setCategories(List<Category> categories){
        this.categories = categories;
    }
    /**
     * Returns allCategories, which only mode 1 fills; in mode 0 it stays the empty list made in
     * onCreateView.
     */
    public List<Category> getCategories(){
        return this.allCategories;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
    }

   public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder> {
        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.categories_list_item, parent, false);
            return new CategoryViewHolder(view);
        }
        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
            holder.bind(categories.get(position));
        }
        @Override
        public int getItemCount() {
            // A list set to null through setCategories shows as an empty grid instead of failing.
            if (categories == null)
                return 0;
            return categories.size();
        }
        public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private com.android.volley.toolbox.ImageLoader.ImageContainer imageRequest;
            public ImageView image;
            public TextView title;
            public Category category;
            public CategoryViewHolder(@NonNull View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image);
                title = itemView.findViewById(R.id.txt_name);
                FrameLayout frameLayout = itemView.findViewById(R.id.holder);
                // The holder is 90 px taller than itemHeight, so with the 436 px example above it
                // is 526 px tall, plus 10 px margins above and below.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth,
                        itemHeight + 90);
                params.setMargins(0,10, 0, 10);
                frameLayout.setLayoutParams(params);
                // A tap anywhere on the tile reaches onClick below.
                frameLayout.setOnClickListener(this);
            }
            public void bind(Category item) {
                title.setVisibility(View.VISIBLE);
                this.category = item;
                title.setText(category.name);
                String icon = item.icon;
                // item.icon must be non-null, since startsWith is called on it directly. The
                // load-error callback does nothing, so a failed fetch leaves whatever bitmap the
                // view already had.
                // Drops the request of the item shown before, whose reply may still come.
                if (imageRequest != null)
                    imageRequest.cancelRequest();
                if (icon.startsWith("http")) {
                    imageLoader = volleyManager.getImageLoader();
                    imageRequest = imageLoader.get(icon, new com.android.volley.toolbox.ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {

                        }

                        @Override
                        public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
                            // On a cache miss Volley first calls this at once with a null bitmap,
                            // which clears the old image, and calls it again when the download
                            // ends.
                            Bitmap bitmap = response.getBitmap();
                            image.setImageBitmap(bitmap);
                        }
                    });
                } else {
                    // Icons that are not URLs are Base64-encoded images
                    try {
                        // Flag 0 is Base64.DEFAULT. Text that is not valid Base64 throws, and the
                        // catch keeps the previous image. Bytes that are not an image make
                        // decodeByteArray return null, which clears the view.
                        byte[] decodedBytes = Base64.decode(icon, 0);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                        image.setImageBitmap(bitmap);
                    } catch (Exception ex) {

                    }
                }
            }
            @Override
            public void onClick(View v) {
                // Mode 0 opens channels. Otherwise isSeries chooses between the series list and
                // the movies list. The category id is also stored in MyApplication.selectedCategoryId
                // before the intent is passed to startActivity.
                Intent intent;
                if (mode == 0)
                    intent = new Intent(getActivity().getApplicationContext(), ChannelsActivity.class);
                else {
                    if (category.isSeries)
                        intent = new Intent(getActivity().getApplicationContext(), SeriesListActivity.class);
                    else
                        intent = new Intent(getActivity().getApplicationContext(), MoviesListActivity.class);
                }
                intent.putExtra("PARENT_CATEGORY", category.id);
                intent.putExtra("PARENT_NAME", category.name);
                MyApplication.selectedCategoryId = category.id;
                startActivity(intent);
            }

        }
    }

}
