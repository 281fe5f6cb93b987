/*
 * Runs the main category screen: a categories fragment, five buttons and an options menu, each of
 * which opens another activity or a dialog. Picking a category starts ChannelsActivity with the
 * row position. Refresh asks for confirmation, shows a progress dialog and runs a CategoryLoader.
 * On success the activity restarts itself from its own intent; on failure it shows an error
 * dialog. Both callbacks post through the handler made in onCreate, so onCreate must run first
 * because it creates that handler and the progress dialog. The background image comes from the
 * "bg" preference and is reloaded in onResume.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.util.List;

public class MoviesActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

    /**
     * settingsAltButton has no action of its own; its click is forwarded to settingsButton.
     */
    private Button allChannelsButton, settingsButton, settingsAltButton, refreshButton, exitButton;
    private ImageView backgroundImage;
    /**
     * Holds the dialog built by showMessageDialog so showUpdateResult can show it; the update and
     * exit dialogs use locals of the same name and leave this field alone.
     */
    private AlertDialog alertDialog;
    /**
     * Created once in onCreate and reused by each refresh; it is dismissed on success or inside
     * showUpdateResult.
     */
    ProgressDialog progressDialog;
    private Handler handler;

    private List<Category> categories;
    private CategoriesFragment categoriesFragment;
    private Toolbar toolbar;

    /**
     * Passes the clicked row position, not a category id, as PARENT_CATEGORY; for example, the
     * third row sends 2.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getApplicationContext(), ChannelsActivity.class);
            intent.putExtra("PARENT_CATEGORY", position);
            startActivity(intent);
        }
    };

    /**
     * Sends the whole task to the background instead of finishing, so this activity stays alive
     * and the app resumes here.
     */
    private void exitApp() {
        moveTaskToBack(true);
    }

    /**
     * Only builds the dialog and stores it in the alertDialog field; the caller has to call
     * show(). The custom title view replaces the plain title text.
     */
    private void showMessageDialog(String title, String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(title).setMessage(message).setCancelable(true);
        dialogBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        View titleView = View.inflate(this, R.layout.alert_title, null);

        TextView titleTxt = (TextView) titleView.findViewById(R.id.txtTitle);
        titleTxt.setText(title);

        dialogBuilder.setCustomTitle(titleView);
        alertDialog = dialogBuilder.create();
    }

    /**
     * Asks before refreshing. "Yes" blocks the screen with the progress dialog until the loader
     * calls back; "No" just closes.
     */
    private void showUpdateDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.txt_update).setMessage(R.string.txt_database_update_confirm).setCancelable(true);
        dialogBuilder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // The progress dialog was made non-cancelable in onCreate, so it stays up until a
                // callback dismisses it.
                progressDialog.show();

                CategoryLoader categoryLoader = new CategoryLoader(new CategoryLoader.LoaderCallback() {
                    @Override
                    public void onSuccess() {
                        // Posting to the handler created in onCreate runs the dismiss and restart
                        // on the main thread, whatever thread the loader calls back on.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {

                                // The intent is read before finish() so the same screen starts
                                // again, and onCreate rebuilds everything from the new data.
                                Intent i = getIntent();
                                progressDialog.dismiss();
                                finish();
                                startActivity(i);
                            }
                        });

                    }

                    @Override
                    public void onFailure() {

                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // showUpdateResult(false) dismisses the progress dialog and shows
                                // the error message.
                                showUpdateResult(false);
                            }
                        });
                    }
                });

                categoryLoader.load();

            }
        });
        dialogBuilder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        View titleView = View.inflate(this, R.layout.alert_title, null);

        TextView titleTxt = (TextView) titleView.findViewById(R.id.txtTitle);
        titleTxt.setText(R.string.txt_database_update);

        dialogBuilder.setCustomTitle(titleView);

        // A local, so the field keeps whatever showMessageDialog last stored.
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * "Yes" backgrounds the task through exitApp rather than closing the activity.
     */
    private void showExitDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Exit").setMessage("are you sure you want to exit?").setCancelable(true);
        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitApp();
            }
        });
        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        View titleView = View.inflate(this, R.layout.alert_title, null);

        dialogBuilder.setCustomTitle(titleView);

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Builds a new fragment each time and replaces whatever is in categories_holder, so calling it
     * again redraws the list. It runs from onCreate and again after the lock dialog closes, so
     * lock changes appear. The three arguments are read by the fragment.
     */
    private void showCategories() {


        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        categoriesFragment = new CategoriesFragment();
        categoriesFragment.setContext(this);

        categoriesFragment.setCategories(categories);
        categoriesFragment.setOnItemClickListener(itemClickListener);
        Bundle args = new Bundle();
        args.putBoolean("IS_CHILD", false);
        args.putInt("PARENT_ID", 0);
        args.putInt("MODE", 1);
        categoriesFragment.setArguments(args);

        transaction.replace(R.id.categories_holder, categoriesFragment);

        transaction.commit();

    }

    private void setDefaultBackground() {
        this.backgroundImage.setImageResource(R.drawable.main_background);
    }

    /**
     * Closes the progress dialog first. Then it chooses the success or error message; the title is
     * the same in both cases.
     */
    private void showUpdateResult(Boolean result) {

        String title;
        String msg;

        progressDialog.dismiss();


        if (result) {
            title = MyApplication.getAppContext().getString(R.string.txt_database_update);
            msg = MyApplication.getAppContext().getString(R.string.txt_database_updated_successfully);
        } else {
            title = MyApplication.getAppContext().getString(R.string.txt_database_update);
            msg = MyApplication.getAppContext().getString(R.string.txt_database_update_error);
        }

        showMessageDialog(title, msg);
        // Needed because showMessageDialog only creates the dialog.
        alertDialog.show();
    }

    /**
     * Uses the toolbar as the action bar so onCreateOptionsMenu fills it; the logo click listener
     * does nothing.
     */
    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_logo);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Matches the clicked view's id against each button. Branches that open an activity fall
     * through to startActivity. Dialog branches and unknown views return early, so startActivity
     * never gets a null intent.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        Intent intent = null;

        if (id == allChannelsButton.getId()) {
            intent = new Intent(getApplicationContext(), AFChannelsActivity.class);
            // REQUEST -1 is also what the "all channels" menu item sends; favorites sends -2.
            intent.putExtra("REQUEST", -1);
        } else if (id == settingsButton.getId()) {
            intent = new Intent(getApplicationContext(), MainMenuActivity.class);
        } else if (id == settingsAltButton.getId()) {
            settingsButton.performClick();
            return;
        } else if (id == refreshButton.getId()) {
            showUpdateDialog();
            return;
        } else if (id == exitButton.getId()) {
            showExitDialog();
            return;
        } else {
            return;
        }

        startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_movies_main);
        // Created here on the main thread, so the update callbacks posted to it run on the main
        // thread.
        handler = new Handler();

        backgroundImage = (ImageView) findViewById(R.id.activityBG);

        String bg = MyApplication.preferences.getMetaValue("bg");

        allChannelsButton = (Button) findViewById(R.id.btn_allChannels);
        allChannelsButton.setOnClickListener(this);
        settingsButton = (Button) findViewById(R.id.btn_settings);
        settingsButton.setOnClickListener(this);
        settingsAltButton = (Button) findViewById(R.id.btn_settingss);
        settingsAltButton.setOnClickListener(this);
        refreshButton = (Button) findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);
        exitButton = (Button) findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(this);

        // Set up once here; showUpdateDialog only shows it and the callbacks dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Updating System Database...");
        progressDialog.setCancelable(false);

        View titleView = View.inflate(this, R.layout.alert_title, null);

        TextView titleTxt = (TextView) titleView.findViewById(R.id.txtTitle);
        titleTxt.setText("Progress");

        progressDialog.setCustomTitle(titleView);


        if (bg.trim().length() != 4) { // any value other than four characters is treated as an image URI
            try {
                // Reads the image through the content resolver; an IOException falls back to the
                // built-in background.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(bg));
                this.backgroundImage.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
                this.setDefaultBackground();
            }
        } else {
            this.setDefaultBackground();
        }

        // Publishes this activity in a static field of MyApplication for other code to use.
        MyApplication.activityContext = this;

        showCategories();

        Toast.makeText(this, "Your account expires on : " + ActivationInfo.getInstance().expire, Toast.LENGTH_LONG).show();

        setupToolbar();

        // Called only to open or create the database; the returned handle is not kept.
        new StreamDatabase(this).getWritableDatabase();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_movies, menu);
        return true;
    }

    /**
     * Each handled item still falls through to the superclass call below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_settings) {
            settingsButton.performClick();
        }else if (id == R.id.action_exit) {
            showExitDialog();
        }else if (id == R.id.action_favorites) {
            Intent intent = new Intent(getApplicationContext(), AFChannelsActivity.class);
            intent.putExtra("REQUEST", -2);
            startActivity(intent);
        }else if (id == R.id.action_refresh) {
            showUpdateDialog();
        } else if (id == R.id.action_all_channels) {
            Intent intent = new Intent(getApplicationContext(), AFChannelsActivity.class);
            intent.putExtra("REQUEST", -1);
            startActivity(intent);
        } else if (id == R.id.action_logout) {

            // Logging out clears the remember-me flag and activation code, then closes this
            // screen.
            MyApplication.preferences.updateMeta("remember_me", "no");
            MyApplication.preferences.updateMeta("activation_code", "");

            finish();

        } else if (id == R.id.action_iptv) {
            Intent intent = new Intent(getApplicationContext(), MoviesMainActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.action_search_movies) {
            Intent intent = new Intent(getApplicationContext(), SearchMoviesActivity.class);
            startActivity(intent);
        }else if (id == R.id.action_lock) {
            // The lock flow. Mode 0 asks for the password; a correct one opens MovieLockDialog
            // with the fragment's current categories, and closing it rebuilds the fragment.
            PasswordDialog d = new PasswordDialog();

            Bundle args = new Bundle();
            args.putInt("mode", 0);
            d.setArguments(args);

            d.setResultListener(new PasswordDialog.ResultListener() {
                @Override
                public void onResult(boolean pass) {

                    if (pass) {
                        MovieLockDialog md = new MovieLockDialog();
                        md.setPackages(categoriesFragment.getCategories());
                        md.setDismissListener(new MovieLockDialog.MovieDismissListener() {
                            @Override
                            public void onDismiss() {
                                showCategories();
                            }
                        });
                        md.show(getSupportFragmentManager(), "lock_packages");
                    } else {
                        Toast.makeText(MoviesActivity.this, "Wrong Password", Toast.LENGTH_LONG).show();
                    }
                }
            });

            d.show(getSupportFragmentManager(), "password_fragment");
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Repeats the onCreate background check so a change made on another screen shows when
     * returning.
     */
    @Override
    protected void onResume() {
        super.onResume();

        String bg = MyApplication.preferences.getMetaValue("bg");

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
}
