/*
 * On every resume it re-reads the chosen category and rebuilds the subcategory list, with the
 * parent first when it is stored. It then installs a new ChannelsFragment for the parent. Tapping
 * a row swaps in a fragment for that row's id. The categories button closes the screen, and the
 * favourites button opens AFChannelsActivity with REQUEST -2. The background is chosen from the
 * stored "bg" value.
 */
package com.torrolia.cobragold;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.IOException;
import java.util.List;

/**
 * Browses one top-level category: a list of its subcategories beside a ChannelsFragment for the
 * selected one. The category id is read from MyApplication.selectedCategoryId on each resume.
 */
public class ChannelsActivity extends androidx.fragment.app.FragmentActivity implements View.OnClickListener {
    private ImageView backgroundView;
    /**
     * Id of the category whose channels are on screen; it is reset to the parent on each resume
     * and saved under "CURRENT_CATEGORY".
     */
    private int selectedCategory;
    private Category currentCategory;
    private Button categoriesButton, nameButton, favoritesButton;
    private EditText searchText;
    private int categoryId;
    ListView subCategoryList;
    SubCategoryAdapter subCategoryAdapter;
    /**
     * Backs the list adapter, so a row position indexes straight into it.
     */
    private List<Category> subCategories;
    private ChannelsFragment channelsFragment;

    /**
     * Gives the fragment the application context, and each call replaces the fragment in
     * channels_holder.
     */
    private void showChannels(int selectedIndex) {
        channelsFragment = new ChannelsFragment();
        channelsFragment.setContext(getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putInt("CID", selectedIndex);
        channelsFragment.setArguments(bundle);
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.channels_holder, channelsFragment);
        transaction.commit();
    }

    private void showDefaultBackground() {
        backgroundView.setImageResource(R.drawable.main_background);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the categories and favourites buttons are registered; nameButton has no listener
        // and just displays the category name.
        if (id == categoriesButton.getId()) {
            finish();
        } else if (id == favoritesButton.getId()) {
            Intent intent = new Intent(getApplicationContext(), AFChannelsActivity.class);
            intent.putExtra("REQUEST", -2);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels);
        backgroundView = (ImageView) findViewById(R.id.activityBG);

        categoriesButton = (Button) findViewById(R.id.btn_categories);
        categoriesButton.setOnClickListener(this);
        nameButton = (Button) findViewById(R.id.btn_name);
        favoritesButton = (Button) findViewById(R.id.btn_favorites);
        favoritesButton.setOnClickListener(this);
        searchText = (EditText) findViewById(R.id.txt_search);
        subCategoryList = (ListView) findViewById(R.id.list_subCatefories);
        subCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the parent at 0 when it was found, so tapping the first row
                // reloads the parent's own channels.
                selectedCategory = subCategories.get(position).id;
                showChannels(selectedCategory);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_channels, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Prefixing "" turns a null meta value into "null", which trims to length 4 and therefore
        // shows the default background.
        String background = "" + MyApplication.preferences.getMetaValue("bg");
        if (background.trim().length() == 4) {
            showDefaultBackground();
        } else {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(background));
                this.backgroundView.setImageBitmap(bitmap);
            } catch (IOException e) {
                this.showDefaultBackground();
                e.printStackTrace();
            }
        }

        // Read fresh on each resume, so returning to this screen picks up a category chosen
        // elsewhere in the meantime.
        this.categoryId = MyApplication.selectedCategoryId;
        Category category = MyApplication.preferences.getCategoryById(this.categoryId);
        this.currentCategory = category;
        if (category != null) {
            this.nameButton.setText(this.currentCategory.name.toString());
        }
        this.subCategories = MyApplication.preferences.getSubCategories(this.categoryId);
        // The parent, when it is stored, goes first, ahead of its subcategories. Its id is the
        // initially selected one.
        if (category != null)
            this.subCategories.add(0, currentCategory);
        // The parent is selected first even when it was not found; its id still goes to the
        // fragment.
        this.selectedCategory = this.categoryId;
        this.subCategoryAdapter = new SubCategoryAdapter(this, R.layout.sub_category_list_item, this.subCategories);
        this.subCategoryList.setAdapter(subCategoryAdapter);

        if (this.subCategories != null && this.subCategories.size() > 0) {
            // A new fragment is created on each resume, so the channel list is rebuilt rather than
            // reused.
            showChannels(this.selectedCategory);
        }
        // With no category and no subcategories there is no channel list to load.
        if (this.channelsFragment != null)
            this.channelsFragment.loadCategory(this.selectedCategory);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("CURRENT_CATEGORY", this.selectedCategory);
    }
}
