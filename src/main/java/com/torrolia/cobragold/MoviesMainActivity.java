/*
 * Main screen: it shows the category list in a fragment, a background image taken from the stored
 * "bg" value, and buttons and menu items that start the channel, settings, movie and search
 * screens. A category tap opens ChannelsActivity. All channels and favourites open
 * AFChannelsActivity with REQUEST -1 or -2. A database refresh goes through a confirm dialog, the
 * shared progress dialog and a CategoryLoader. The loader's callbacks are posted back through
 * uiHandler, so onCreate must build uiHandler and updateProgressDialog before either refresh entry
 * point is used.
 */
package com.torrolia.cobragold;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import java.io.IOException;

/**
 * Acts as the click listener for all five buttons, which onClick tells apart by view id.
 */
public class MoviesMainActivity extends AppCompatActivity
implements View.OnClickListener
{
    private Button btnSettings;
    private Button btnSettingsAlt;
    private Button btnAllChannels;
    private Button btnExit;
    private ImageView backgroundView;
    private Button btnRefresh;
    private Handler uiHandler;
    private AlertDialog infoDialog;
    private CategoriesFragment categoriesFragment;
    private Toolbar toolbar;

    /**
     * Built once in onCreate with setCancelable(false), so the user cannot close it while a
     * refresh runs. The refresh flow shows it and onDatabaseUpdated dismisses it.
     */
    ProgressDialog updateProgressDialog;


    /**
     * Handed to CategoriesFragment in loadCategoriesFragment. It sends the list position i, not
     * the row id l, as PARENT_CATEGORY, so the first row is sent as 0.
     */
    AdapterView.OnItemClickListener categoryClickListener = new AdapterView.OnItemClickListener () {
        @Override
        public void onItemClick(AdapterView < ? > adapterView, View view, int i, long l)
        {
            Intent intent = new Intent (getApplicationContext (), ChannelsActivity.class);
            intent.putExtra ("PARENT_CATEGORY", i);
            startActivity (intent);
        }
    };




    /**
     * Passing true moves the whole task to the background even if this is not its root activity.
     * The activity itself is not finished.
     */
    private void exitApp()
    {
        moveTaskToBack (true);
    }

    /**
     * Only builds the dialog and stores it in infoDialog, replacing any earlier one. The caller
     * must then call infoDialog.show(), as onDatabaseUpdated does.
     */
    private void showInfoDialog(String title, String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder (MoviesMainActivity.this);
        builder.setTitle (title).setMessage (msg)
                              .setCancelable (true);
        builder.setPositiveButton (R.string.btn_ok, new DialogInterface.OnClickListener () {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss ();
            }
        });

        // The custom title view takes the place of the plain title set above, so the title text is
        // written into its txtTitle to stay visible.
        View views = View.inflate (this, R.layout.alert_title, null);
        TextView txtTitle = views.findViewById (R.id.txtTitle);
        txtTitle.setText (title);
        builder.setCustomTitle (views);

        infoDialog = builder.create ();
    }

    /**
     * Asks before refreshing. On Yes it shows the progress dialog and starts a CategoryLoader.
     * Both callbacks post their work to uiHandler, which onCreate created on the main thread, so
     * the UI work runs there whatever thread the loader reports on.
     */
    private void confirmDatabaseUpdate()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder (MoviesMainActivity.this);
        builder.setTitle (R.string.txt_update).setMessage (R.string.txt_database_update_confirm)
                              .setCancelable (true);
        builder.setPositiveButton (R.string.btn_yes, new DialogInterface.OnClickListener () {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss ();
                updateProgressDialog.show ();

                CategoryLoader categoryLoader = new CategoryLoader (new CategoryLoader.LoaderCallback () {
                    @Override
                    public void onSuccess()
                    {
                        uiHandler.post (new Runnable () {
                            @Override
                            public void run()
                            {
                                // On success the activity restarts itself with its own intent.
                                // finish() comes first so the old instance goes away before the
                                // new one starts.
                                Intent intent = getIntent ();
                                finish ();
                                startActivity (intent);
                            }
                        });
                    }

                    @Override
                    public void onFailure()
                    {
                        uiHandler.post (new Runnable () {
                            @Override
                            public void run()
                            {
                                // The failure path dismisses the progress dialog and shows the
                                // error message through onDatabaseUpdated(false).
                                onDatabaseUpdated (false);
                            }
                        });
                    }
                });
                // The callback is wired before load() is called. The progress dialog stays up
                // until one of the callbacks runs.
                categoryLoader.load ();
            }
        });
        builder.setNegativeButton (R.string.btn_no, new DialogInterface.OnClickListener () {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss ();
            }
        });

        // The custom title shows txt_database_update and takes the place of the txt_update title
        // set on the builder.
        View view = View.inflate (this, R.layout.alert_title, null);
        TextView txtTitle = view.findViewById (R.id.txtTitle);
        txtTitle.setText (R.string.txt_database_update);
        builder.setCustomTitle (view);

        AlertDialog alertDialog = builder.create ();
        alertDialog.show ();
    }

    /**
     * Yes hands off to exitApp, which only moves the task to the background. No just dismisses the
     * dialog.
     */
    private void confirmExit()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(MoviesMainActivity.this);
        builder.setTitle ("Exit").setMessage ("are you sure you want to exit?")
                              .setCancelable (true);
        builder.setPositiveButton ("Yes", new DialogInterface.OnClickListener () {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                exitApp ();
            }
        });
        builder.setNegativeButton ("No", new DialogInterface.OnClickListener () {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss ();
            }
        });

        // The alert_title layout is used as the title as it is, with no text set on its txtTitle
        // here.
        builder.setCustomTitle (View.inflate (this, R.layout.alert_title, null));

        AlertDialog alertDialog = builder.create ();
        alertDialog.show ();
    }

    /**
     * Builds a new root CategoriesFragment on every call: not a child, parent id 0, mode 0. It
     * replaces whatever is in categories_holder, so a second call, such as the one after the
     * package-lock dialog closes, reloads the list from scratch.
     */
    private void loadCategoriesFragment()
    {
        FragmentTransaction transaction = getSupportFragmentManager ().beginTransaction ();

        categoriesFragment = new CategoriesFragment ();
        // The fragment gets this activity and the click listener directly, before the transaction
        // is committed.
        categoriesFragment.setContext (this);
        categoriesFragment.setOnItemClickListener (categoryClickListener);

        Bundle bundle = new Bundle();
        bundle.putBoolean ("IS_CHILD", false);
        bundle.putInt ("PARENT_ID", 0);
        bundle.putInt("MODE", 0);
        categoriesFragment.setArguments (bundle);
        transaction.replace (R.id.categories_holder, categoriesFragment);
        transaction.commit ();
    }

    private void showDefaultBackground()
    {
        backgroundView.setImageResource (R.drawable.main_background);
    }

    /**
     * Ends a refresh. It dismisses the progress dialog, then builds and shows an info dialog whose
     * message depends on success. For example, false shows txt_database_update_error under the
     * txt_database_update title. In the shown code only the failure callback of
     * confirmDatabaseUpdate calls it.
     */
    private void onDatabaseUpdated(Boolean success)
    {
        updateProgressDialog.dismiss ();

        String str = "";
        if( success )
        {
            str = MyApplication.getAppContext ().getString (R.string.txt_database_updated_successfully);
        }
        else
        {
            str = MyApplication.getAppContext ().getString (R.string.txt_database_update_error);
        }

        showInfoDialog (MyApplication.getAppContext ().getString (R.string.txt_database_update), str);
        infoDialog.show ();
    }

    /**
     * The title is set before setSupportActionBar installs the toolbar as the action bar, where
     * onCreateOptionsMenu puts its items. The logo's navigation click handler does nothing.
     */
    public void setupToolbar()
    {
        toolbar = (Toolbar) findViewById (R.id.toolbar);
        toolbar.setTitle (R.string.app_name);
        setSupportActionBar (toolbar);
        toolbar.setNavigationIcon (R.drawable.ic_logo);
        toolbar.setNavigationOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view)
            {
            }
        });
    }

    /**
     * Acts only on ACTION_DOWN, so each press triggers once. Every event, handled or not, is still
     * passed to super afterwards, so the default key handling also runs.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if( event.getAction ()==KeyEvent.ACTION_DOWN )
        {
            if( event.getKeyCode ()==KeyEvent.KEYCODE_BACK )
            {
                moveTaskToBack (true);
            }
            // the TV_SATELLITE_CS key opens the favourites list
            if( event.getKeyCode ()==KeyEvent.KEYCODE_TV_SATELLITE_CS )
            {
                Intent i = new Intent (getApplicationContext (), AFChannelsActivity.class);
                i.putExtra ("REQUEST", -2);
                startActivity (i);
            }
        }
        return super.dispatchKeyEvent (event);
    }

    /**
     * The navigation buttons set i, which is started once at the end. Refresh and exit open
     * confirm dialogs instead and leave i null. An unknown id starts nothing.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId ();

        Intent i = null;
        if( id == btnAllChannels.getId () )
        {
            i = new Intent (getApplicationContext (), AFChannelsActivity.class);
            i.putExtra ("REQUEST", -1);
        }
        else if( id==btnSettings.getId () )
        {
            i = new Intent (getApplicationContext (), MainMenuActivity.class);
        }
        else if(id== btnSettingsAlt.getId ())
        {
            // Re-dispatches as a click on btnSettings, so it comes back through this method and
            // opens MainMenuActivity.
            btnSettings.performClick ();
        }
        else if( id == btnRefresh.getId () )
        {
            confirmDatabaseUpdate ();
        }
        else if( id == btnExit.getId () )
        {
            confirmExit ();
        }
        if( i!=null )
            startActivity (i);
    }

    /**
     * The order matters: uiHandler and updateProgressDialog exist before any button can start a
     * refresh, and the fragment is loaded once the views and handlers are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        uiHandler = new Handler ();

        backgroundView = findViewById (R.id.activityBG);
        String backgroundUrl = MyApplication.preferences.getMetaValue ("bg");

        btnAllChannels = (Button) findViewById (R.id.btn_allChannels);
        btnAllChannels.setOnClickListener (this);

        btnSettings = (Button) findViewById (R.id.btn_settings);
        btnSettings.setOnClickListener (this);

        btnSettingsAlt = (Button)findViewById (R.id.btn_settingss);
        btnSettingsAlt.setOnClickListener (this);

        btnRefresh = (Button) findViewById (R.id.btn_refresh);
        btnRefresh.setOnClickListener (this);

        btnExit = (Button) findViewById (R.id.btn_exit);
        btnExit.setOnClickListener (this);

        updateProgressDialog = new ProgressDialog(MoviesMainActivity.this);
        updateProgressDialog.setIndeterminate (true);
        updateProgressDialog.setMessage ("Updating Channels List...");
        updateProgressDialog.setCancelable (false);
        View view = View.inflate (this, R.layout.alert_title, null);
        TextView txtTitle = view.findViewById (R.id.txtTitle);
        txtTitle.setText ("Please Wait ... ");
        updateProgressDialog.setCustomTitle (view);


        // If the trimmed "bg" value has any length other than 4, it is parsed as a URI and decoded
        // through MediaStore. A length of exactly 4, or an IOException while loading, falls back
        // to the built-in main_background.
        if( backgroundUrl.trim ().length ()!=4 )
        {
            try
            {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap (getContentResolver (), Uri.parse (backgroundUrl));
                backgroundView.setImageBitmap (bitmap);
            }
            catch (IOException e)
            {
                showDefaultBackground ();
                e.printStackTrace ();
            }
        }
        else
            showDefaultBackground ();

        // Stores this activity in the shared static field MyApplication.activityContext.
        MyApplication.activityContext = this;

        loadCategoriesFragment ();

        // On every creation, shows the expiry value held by the ActivationInfo singleton as a long
        // toast.
        String str = "Your account expires on : "+ActivationInfo.getInstance ().expire;
        Toast.makeText (MoviesMainActivity.this, str, Toast.LENGTH_LONG).show ();

        setupToolbar ();

        StreamDatabase db = new StreamDatabase (this);
        db.getFavoriteChannels ();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater ().inflate (R.menu.menu_movies, menu);
        return true;
    }

    /**
     * Where a menu item has a matching button, it takes the same path. Settings clicks
     * btnSettings, refresh and exit open the same confirm dialogs, and all channels and favourites
     * start AFChannelsActivity with REQUEST -1 and -2. Every branch falls through to super, whose
     * result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId ();

        if( id==R.id.action_settings )
        {
            btnSettings.performClick ();
        }
        else if( id==R.id.action_exit )
        {
            confirmExit ();
        }
        else if( id==R.id.action_favorites )
        {
            Intent i = new Intent (getApplicationContext (), AFChannelsActivity.class);
            i.putExtra ("REQUEST", -2);
            startActivity (i);
        }
        else if(id== R.id.action_refresh)
        {
            confirmDatabaseUpdate ();
        }
        else if(id== R.id.action_all_channels)
        {
            Intent i = new Intent (getApplicationContext (), AFChannelsActivity.class);
            i.putExtra ("REQUEST", -1);
            startActivity (i);
        }
        else if(id== R.id.action_logout)
        {
            // Logout sets remember_me to "no", clears the stored activation code, then finishes
            // this screen.
            MyApplication.preferences.updateMeta ( "remember_me", "no");
            MyApplication.preferences.updateMeta ( "activation_code", "");
            finish ();
        }

        else if(id== R.id.action_movies)
        {
            Intent i = new Intent (this, MoviesActivity.class);
            startActivity (i);
        }

        else if(id== R.id.action_search_movies)
        {
            Intent i = new Intent (this, SearchMoviesActivity.class);
            startActivity (i);
            Toast.makeText (MoviesMainActivity.this, "Coming Soon...", Toast.LENGTH_LONG).show ();
        }

        else if(id== R.id.action_lock)
        {
            // Lock first asks for a password in mode 0. Only an unlock opens PackageLockDialog.
            // When that dialog closes, loadCategoriesFragment rebuilds the category list. A wrong
            // password only shows a toast.
            PasswordDialog dialog = new PasswordDialog ();
            Bundle args = new Bundle ();
            args.putInt ("mode", 0);
            dialog.setArguments (args);
            dialog.setResultListener (new PasswordDialog.ResultListener () {
                @Override
                public void onResult(boolean unlock)
                {
                    if( unlock )
                    {
                        PackageLockDialog packageLockDialog = new PackageLockDialog ();
                        packageLockDialog.setDismissListener (new PackageLockDialog.PackageDismissListener () {
                            @Override
                            public void onDismiss()
                            {
                                loadCategoriesFragment ();
                            }
                        });
                        packageLockDialog.show (getSupportFragmentManager (), "lock_packages");
                    }
                    else
                        Toast.makeText (MoviesMainActivity.this, "Wrong Password", Toast.LENGTH_LONG).show ();
                }
            });
            dialog.show (getSupportFragmentManager (), "password_fragment");
        }

        return super.onOptionsItemSelected (item);
    }

    /**
     * Repeats the background logic from onCreate, so a "bg" value changed on another screen takes
     * effect on return. On first start the image is therefore loaded twice, once in onCreate and
     * once here.
     */
    @Override
    protected void onResume()
    {
        super.onResume ();

        String backgroundUrl = null;
        backgroundUrl = MyApplication.preferences.getMetaValue ("bg");
        if( backgroundUrl.trim ().length ()!=4 )
        {
            try
            {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap (getContentResolver (), Uri.parse (backgroundUrl));
                backgroundView.setImageBitmap (bitmap);
            }
            catch (IOException e)
            {
                showDefaultBackground ();
                e.printStackTrace ();
            }
        }
        else
            showDefaultBackground ();
    }
}
