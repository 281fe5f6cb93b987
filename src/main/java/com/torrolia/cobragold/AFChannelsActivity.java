/*
 * Shows a ChannelsFragment for the id passed in the "REQUEST" extra, under a toolbar whose search
 * box narrows that fragment's list. onCreate reads the extra (defaulting to -1), puts the fragment
 * into channels_holder and then sets up the toolbar. The options menu later finds the search view
 * and registers this activity as its query listener, so each change or submit goes to the
 * fragment's filter. ChannelsActivity opens this screen with -2 for its favourites button. On
 * every resume the background is redrawn from the stored "bg" meta value.
 */
package com.torrolia.cobragold;

import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;

public class AFChannelsActivity extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener {

    private Button closeButton;
    private ImageView backgroundView;
    private SearchView searchView;
    private Toolbar toolbar;
    private int request;
    /**
     * Holds the fragment most recently installed by showChannels, so search callbacks reach the
     * one currently on screen.
     */
    private ChannelsFragment channelsFragment;

    /**
     * Builds a new fragment on each call and replaces whatever channels_holder holds; the id
     * travels to it under the "CID" argument key.
     */
    private void showChannels( int selectedIndex) {
        channelsFragment = new ChannelsFragment();
        channelsFragment.setContext(this);
        Bundle bundle = new Bundle();
        bundle.putInt("CID", selectedIndex);
        channelsFragment.setArguments(bundle);
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.channels_holder,  channelsFragment);
        transaction.commit();
    }

    private void showDefaultBackground() {
        backgroundView.setImageResource(R.drawable.main_background);
    }

    public void setupToolbar() {
        toolbar =(Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_logo);
        // The navigation icon is given a listener that does nothing, so tapping the logo has no
        // effect.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
    }

    @Override
    public void onClick(View v) {
        // Matched by id, so only the close button finishes the activity and any other clicked view
        // is ignored.
        if (v.getId() == closeButton.getId()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_afchannels);
        backgroundView = (ImageView) findViewById(R.id.activityBG);
        // A missing "REQUEST" extra gives -1, and that -1 is passed on unchanged as the fragment's
        // "CID".
        this.request = getIntent().getIntExtra("REQUEST", -1);
        showChannels(this.request);
        setupToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_afchannels, menu);
        MenuItem findItem = menu.findItem(R.id.action_search);
        // Reset first, so a menu without the search item leaves searchView null rather than
        // keeping an earlier view.
        this.searchView = null;
        if (findItem != null) {
            this.searchView = (SearchView) findItem.getActionView();
            this.searchView.setImeOptions(268435456);
        }
        SearchView searchView2 = this.searchView;
        // The listener is attached only when the menu actually contained the search item;
        // otherwise queries are never wired up.
        if (searchView2 != null) {
            searchView2.setOnQueryTextListener(this);
            this.searchView.setImeOptions(268435456);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed here and does nothing; every other item goes to the
        // default handling.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Called on every keystroke, so the fragment's list narrows live as the query grows or
        // shrinks.
        channelsFragment.filter(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        channelsFragment.filter(query);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        String metaValue = MyApplication.preferences.getMetaValue("bg");
        // A trimmed value of exactly four characters means "no custom background"; any other value
        // is parsed as an image URI.
        if (metaValue.trim().length() != 4) {
            try {
                // Loads the picture through the content resolver; the return skips the
                // default-background call at the end of the method.
                backgroundView.setImageBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(metaValue)));
                return;
            } catch (IOException e2) {
                // An unreadable URI falls back to the bundled background instead of leaving the
                // old image in place.
                showDefaultBackground();
                e2.printStackTrace();
                return;
            }
        }
        showDefaultBackground();
    }
}
