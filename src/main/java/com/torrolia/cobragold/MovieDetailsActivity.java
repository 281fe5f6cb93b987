/*
 * Shows one movie's detail screen. It reads the movie id, title, poster and stream URL from the
 * launching intent, then asks the API for full info to fill the text fields, like and dislike
 * counts, cast pictures, trailer button and quality selector. Choosing a quality rewrites
 * movieUrl, and the play, download and favorite actions read that field when tapped, so they use
 * whatever stream was last selected. Each onStart reloads comments and same-category
 * recommendations. Liked and disliked ids are kept in shared preferences, and downloads report
 * progress on the download button and in a notification.
 */
package com.torrolia.cobragold;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to display movie details like title, description,
 * rating etc.
 */
public class MovieDetailsActivity extends AppCompatActivity {

    private Toolbar toolbar;

    /**
     * Set from the MOVIE_TITLE extra in onCreate after the click listeners are installed. Those
     * listeners read it only when tapped, so they see the value.
     */
    String movieTitle;

    String movieImageUrl;

    /**
     * Shared Volley singleton. Its image loader also serves the recommended posters and the cast
     * pictures.
     */
    private VolleyManager volleyManager;

    private ImageLoader imageLoader;

    private RecyclerView recommendedList;
    private MovieAdapter recommendedAdapter;
    /**
     * Starts empty so MovieAdapter can report zero items. The MovieApi callback then replaces it
     * with the list it returns.
     */
    private List<ConfigRecord> recommendedMovies;

    private RecyclerView castList;
    private CastAdapter castAdapter;
    /**
     * Filled from the "cast_images" array of the movie info response. CastAdapter reads it by
     * position.
     */
    private List<String> castImages;

    private NetworkImageView posterImage;

    private TextView titleText, plotText, dateText, rateText,durationText,genreText,castText,mpaaText;

    private LinearLayout downloadButton, playButton, rateButton,likeButton, dislikeButton,trailerButton,favoriteButton;

    private RadioButton radio480p, radio720p, radio1080p, radio4k;

    private SegmentedGroup qualityGroup;

    /**
     * Stream URL that play, download and favorite use. It starts as the MOVIE_URL extra and is
     * overwritten whenever a quality button is checked.
     */
    private String movieUrl;

    /**
     * Category used to fetch recommendations and stored on favorites. It is 0 when the intent has
     * no CATEGORY_ID.
     */
    private int categoryId=0;

    /**
     * It is -1 when the intent has no MOVIE_ID. It keys every API request, the favorites lookup
     * and the liked and disliked lists.
     */
    private int movieId;

    /**
     * Taken from the "subtitle" field of the movie info and passed to the player as SUBTITLE_URL.
     * It stays null until that response arrives.
     */
    private String subtitleUrl;

    private RecyclerView commentsList;
    private RecyclerView.LayoutManager commentsLayoutManager;
    private CommentAdapter commentAdapter;
    private List<Comment> comments;

    /**
     * Last rating picked in the rating dialog, truncated to an int when a comment is posted. It is
     * 0 if no rating was touched.
     */
    private float userRating;

    /**
     * Track whether the plot and cast texts show their full form or the 30-character preview. Each
     * tap flips the flag.
     */
    private boolean plotExpanded,castExpanded;

    /**
     * Server counts from the movie info. They are bumped locally by one after a like or dislike
     * succeeds, without reloading.
     */
    private int likeCount,dislikeCount;

    /**
     * First element of the movies_info response. The expand and collapse handlers read it again on
     * each tap.
     */
    private JSONObject movieInfo;

    /**
     * Maps quality keys ("480p", "720p", "1080p", "4k") to stream URLs. A missing key or a blank
     * value means that quality is unavailable.
     */
    private JSONObject streamUrls;

    /**
     * Trailer id from the movie info. It is appended to the YouTube app scheme and to the web
     * fallback address.
     */
    private String trailerKey;

    /**
     * Needs storage write permission first. Without it, the method only requests it with code
     * 1000, and onRequestPermissionsResult calls this method again once it is granted.
     */
    private void downloadMovie(final String url){
        if (androidx.core.content.ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){

            ActivityCompat.requestPermissions(MovieDetailsActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1000
            );
        }else {
            // Notification channels exist only on Android O and later. Re-creating a channel with
            // the same id on each download keeps the existing channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String description = "Downloading Movie: " + movieTitle;
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel("altennin_download_channel", "Download Manager", importance);
                mChannel.setDescription(description);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(mChannel);
            }

            NotificationManagerCompat mNotifyManager = NotificationManagerCompat.from(MovieDetailsActivity.this);
            // Uses the same channel id as above. Older Android versions ignore it.
            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MovieDetailsActivity.this, "altennin_download_channel");
            mBuilder.setContentTitle("Movie Download");
            mBuilder.setContentText("Download in progress");
            mBuilder.setSmallIcon(R.mipmap.ic_item_downloads);
            mBuilder.setPriority(NotificationCompat.PRIORITY_LOW);

            String localPath = getFilesDir().getAbsolutePath() + File.separator + "d";
            localPath = new File(localPath).getAbsolutePath();

            //look for the storage settings
            SharedPreferences prefs = getSharedPreferences("pref",MODE_APPEND);
            // The target folder comes from the "pref" preferences. When unset, it falls back to a
            // folder under external storage.
            String dir = prefs.getString("RECORD_DIRECTORY",
                    Environment.getExternalStorageDirectory()+ File.separator+"IPTV_Rec");

            // The last path segment supplies only the extension. For example,
            // ".../stream/file.mp4" for movie 42 titled "Avatar" becomes "Avatar-42.mp4".
            String[] p = url.split("/");
            String fileName = p[p.length-1];
            // Named "<title>-<movie id>.<extension>", the form the downloads section lists.
            fileName = movieTitle + "-" + movieId + fileName.substring(fileName.lastIndexOf('.'));

            // PRDownloader saves the URL into dir under fileName. The listeners attached below
            // must be set before start() is called.
            com.downloader.request.DownloadRequest downloadId = com.downloader.PRDownloader.download(url, dir, fileName)
                    .build();
            downloadId.setOnStartOrResumeListener(new com.downloader.OnStartOrResumeListener() {
                @Override
                public void onStartOrResume() {

                }

            });
            downloadId.setOnPauseListener(new com.downloader.OnPauseListener() {
                @Override
                public void onPause() {

                }

            });
            downloadId.setOnCancelListener(new com.downloader.OnCancelListener() {
                @Override
                public void onCancel() {
                }
            });

            downloadId.setOnProgressListener(new com.downloader.OnProgressListener() {
                @Override
                public void onProgress(com.downloader.Progress progress) {

                    // Multiplying before dividing keeps integer math from truncating early: 250 of
                    // 1000 bytes gives 250*100/1000 = 25, while 250/1000*100 would give 0.
                    long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                    ((TextView) downloadButton.getChildAt(1)).setText("Downloading " + progressPercent + "%");

                    // Updates the same notification each time, because id 1000 is reused, so one
                    // progress bar advances instead of many stacking up.
                    mBuilder.setProgress(100, (int) progressPercent, false);
                    mNotifyManager.notify(1000, mBuilder.build());

                }
            });

            // Calling start() begins the transfer. The completion and error callbacks do nothing,
            // so the button and notification keep their last progress text.
            downloadId.start(new com.downloader.OnDownloadListener() {
                @Override
                public void onError(com.downloader.Error result) {


                }

                @Override
                public void onDownloadComplete() {


                }
            });
        }
    }

    /**
     * Asks the API for this movie's comments and rebuilds the comments list from the reply. It
     * runs on every onStart, so the list refreshes each time the screen returns to view.
     */
    private void loadComments(){
        JSONObject request=new JSONObject();
        try {
            request.put("mode","comment_get");
            request.put("for","movie");
            request.put("movie_id",movieId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().requestObject(request, new ApiClient.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Clearing first keeps repeat loads from piling duplicates onto the list.
                comments.clear();
                try{
                    JSONArray jsonArray=response.getJSONArray("comments");
                    for(int i=0;i<jsonArray.length();i++){
                        // Each comment is parsed on its own, so an entry missing a field is
                        // skipped while the rest still load.
                        try{
                            JSONObject jsonObject=jsonArray.getJSONObject(i);
                            Comment comment=new Comment();
                            comment.name=jsonObject.getString("name");
                            comment.comment=jsonObject.getString("comment");
                            comment.date=jsonObject.getString("dtime");
                            comment.rating=jsonObject.getDouble("rating");
                            comments.add(comment);

                        }catch (JSONException jse){
                            jse.printStackTrace();
                        }
                        //grow the list to fit all comments
                        commentsList.getLayoutParams().height=jsonArray.length()*300;
                    }
                }catch (JSONException jse){
                    jse.printStackTrace();
                }
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {

            }
        });
    }

    /**
     * Fetches movies in the same category and drops the current one before showing them as
     * recommendations.
     */
    private void loadRecommended(){
        MovieApi movieApi = new MovieApi();
        movieApi.setMoviesListener(new MovieApi.MoviesListener() {
            @Override
            public void onMoviesLoaded(List<ConfigRecord> movies) {
                recommendedMovies = movies;
                for (ConfigRecord cf : movies){
                    if (cf.index == movieId){
                        // Breaking right after the removal is required. Continuing the for-each
                        // over a list changed this way would throw ConcurrentModificationException
                        // on the next step.
                        movies.remove(cf);
                        break;
                    }
                }
                recommendedAdapter.notifyDataSetChanged();
            }
        });

        movieApi.requestMoviesByFilter(categoryId,"all","all");
    }

    /**
     * Sends a comment together with the current rating. The username comes from the "sp"
     * preferences, falling back to "Unknown", with spaces turned into %20.
     */
    private void postComment(String comment){
        SharedPreferences prefs=getSharedPreferences("sp",Context.MODE_APPEND);
        String name=prefs.getString("USERNAME","Unknown").replaceAll(" ","%20");
        JSONObject request=new JSONObject();
        try {
            request.put("mode","comment_add");
            request.put("for","movie");
            request.put("movie_id",movieId);
            request.put("name",name);
            request.put("comment",comment);
            // The cast drops the fraction, so a rating of 4.5 is sent as 4.
            request.put("ratingPoints",(int)userRating);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().requestObject(request, new ApiClient.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Shows the server's "message" text. A reply without it is only logged.
                    Toast.makeText(MovieDetailsActivity.this,""+response.getString("message"),Toast.LENGTH_LONG).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {

            }
        });

    }
   /**
    * Binds the four quality buttons to streamUrls and preselects the best available one. It needs
    * streamUrls to be set, so it runs only from the movie info callback.
    */
   private void setupQualityOptions(){
        // The listener is installed before the default check() below, so that check already fires
        // it and sets movieUrl to the chosen stream.
        qualityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                try {
                    switch (i) {
                        case R.id.btn_1080p:
                            movieUrl = streamUrls.getString("1080p");
                            break;
                        case R.id.btn_720p:
                            movieUrl = streamUrls.getString("720p");
                            break;
                        case R.id.btn_480p:
                            movieUrl = streamUrls.getString("480p");
                            break;
                        case R.id.btn_4k:
                            movieUrl = streamUrls.getString("4k");
                            break;
                    }
                }catch (JSONException jse){
                    jse.printStackTrace();
                }
            }
        });

       try{
           // Child indices 0 to 3 of the segmented group are taken to be 480p, 720p, 1080p and 4k
           // in that order. Unavailable ones are dimmed to 40% alpha and made unclickable.
           if ((!streamUrls.has("480p")) || (streamUrls.getString("480p").trim().length()==0)){
               qualityGroup.getChildAt(0).setClickable(false);
               qualityGroup.getChildAt(0).setAlpha(0.4f);
               radio480p.setTextColor(Color.BLACK);
           }else {
               qualityGroup.getChildAt(0).setClickable(true);
               radio480p.setTextColor(Color.GREEN);
               radio480p.setFocusable(true);
               qualityGroup.getChildAt(0).setAlpha(1.0f);
           }

           if ((!streamUrls.has("720p")) || (streamUrls.getString("720p").trim().length()==0)){
               qualityGroup.getChildAt(1).setClickable(false);
               qualityGroup.getChildAt(1).setAlpha(0.4f);
               radio720p.setTextColor(Color.BLACK);
           }else {
               qualityGroup.getChildAt(1).setClickable(true);
               radio720p.setTextColor(Color.GREEN);
               radio720p.setFocusable(true);
               qualityGroup.getChildAt(1).setAlpha(1.0f);
           }

           if ((!streamUrls.has("1080p")) || (streamUrls.getString("1080p").trim().length()==0)){
               qualityGroup.getChildAt(2).setClickable(false);
               qualityGroup.getChildAt(2).setAlpha(0.4f);
               radio1080p.setTextColor(Color.BLACK);
           }else {
               qualityGroup.getChildAt(2).setClickable(true);
               radio1080p.setTextColor(Color.GREEN);
               radio1080p.setFocusable(true);
               qualityGroup.getChildAt(2).setAlpha(1.0f);
           }

           if ((!streamUrls.has("4k")) || (streamUrls.getString("4k").trim().length()==0)){
               qualityGroup.getChildAt(3).setClickable(false);
               qualityGroup.getChildAt(3).setAlpha(0.4f);
               radio4k.setTextColor(Color.BLACK);

           }else {
               qualityGroup.getChildAt(3).setClickable(true);
               radio4k.setTextColor(Color.GREEN);
               radio4k.setFocusable(true);
               qualityGroup.getChildAt(3).setAlpha(1.0f);
           }

           // Prefers the highest available quality: 4k, then 1080p, then 720p, then 480p. If none
           // is present, nothing is checked and movieUrl keeps the intent's URL.
           if ((streamUrls.has("4k")) && (streamUrls.getString("4k").trim().length()>0)){
               qualityGroup.check(R.id.btn_4k);
           }else if ((streamUrls.has("1080p")) && (streamUrls.getString("1080p").trim().length()>0)){
               qualityGroup.check(R.id.btn_1080p);
           }else if ((streamUrls.has("720p")) && (streamUrls.getString("720p").trim().length()>0)){
               qualityGroup.check(R.id.btn_720p);
           }else if ((streamUrls.has("480p")) && (streamUrls.getString("480p").trim().length()>0)){
               qualityGroup.check(R.id.btn_480p);
           }

       }catch (Exception jse){
       }
   }

   /**
    * Opens the rating and comment dialog. When no username is saved, the username dialog is shown
    * as well, and the rating dialog still opens either way.
    */
   private void showRatingDialog(){
        SharedPreferences prefs=getSharedPreferences("sp",Context.MODE_APPEND);
        String userName=prefs.getString("USERNAME","").trim();
        if (userName.length()==0){
            UsernameDialog dialogFragment= new UsernameDialog();
            dialogFragment.show(getSupportFragmentManager(),"name");
        }

       com.codemybrainsout.ratingdialog.RatingDialog.Builder f = new com.codemybrainsout.ratingdialog.RatingDialog.Builder(this);
       f.threshold(6f);
       f.title("What do you think about this movie?");
       f.formHint("Type a comment");
       f.ratingBarColor(R.color.colorPrimary);
       f.onRatingChanged(new com.codemybrainsout.ratingdialog.RatingDialog.Builder.RatingDialogListener() {
           @Override
           public void onRatingSelected(float rating, boolean fromUser) {
                // Only stores the value. It is used when the form is submitted.
                userRating=rating;
           }
       });
       f.onRatingBarFormSumbit(new com.codemybrainsout.ratingdialog.RatingDialog.Builder.RatingDialogFormListener() {
           @Override
           public void onFormSubmitted(String comment) {
                // The trimmed comment is posted with whatever rating was last selected.
                postComment(comment.trim());
           }
       });
       f.build().show();

   }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes this screen. Every item still goes to the superclass
        // afterward.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once storage access is granted, retries the download with the selected stream URL.
        if (requestCode == 1000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

            // Uses movieUrl as it stands now, so the retry fetches the currently selected quality.
            downloadMovie(movieUrl);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_details);

        posterImage = (NetworkImageView) findViewById(R.id.img_movie);
        titleText = (TextView) findViewById(R.id.txt_title);

        durationText=(TextView)findViewById(R.id.txt_duration);
        genreText=(TextView)findViewById(R.id.txt_genre);
        castText=(TextView)findViewById(R.id.txt_cast);
        rateText=(TextView)findViewById(R.id.txt_rate);
        mpaaText=(TextView)findViewById(R.id.txt_mpaa);

        plotText = (TextView) findViewById(R.id.txt_desc);

        dateText = (TextView) findViewById(R.id.txt_date);

        playButton = (LinearLayout) findViewById(R.id.btn_play);
        rateButton = (LinearLayout) findViewById(R.id.btn_rate);
        likeButton=(LinearLayout)findViewById(R.id.btn_like);
        dislikeButton=(LinearLayout)findViewById(R.id.btn_dislike);

        downloadButton = (LinearLayout) findViewById(R.id.btn_download);

        favoriteButton=(LinearLayout)findViewById(R.id.btn_add_to_favorites);

        trailerButton=(LinearLayout)findViewById(R.id.btn_play_trailer);

        radio480p = (RadioButton) findViewById(R.id.btn_480p);
        radio720p = (RadioButton) findViewById(R.id.btn_720p);
        radio1080p = (RadioButton) findViewById(R.id.btn_1080p);
        radio4k = (RadioButton) findViewById(R.id.btn_4k);

        volleyManager = VolleyManager.getInstance();
        imageLoader = VolleyManager.getInstance().getImageLoader();

        recommendedMovies = new ArrayList<>();
        recommendedList = (RecyclerView) findViewById(R.id.rv_recommended);
        recommendedList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recommendedAdapter = new MovieAdapter();
        recommendedList.setAdapter(recommendedAdapter);

        // Reads the launch extras before any request is built, because movieId keys all the API
        // calls below.
        movieId = getIntent().getIntExtra("MOVIE_ID",-1);
        movieUrl = getIntent().getStringExtra("MOVIE_URL");
        categoryId=getIntent().getIntExtra("CATEGORY_ID",0);

        qualityGroup = (SegmentedGroup) findViewById(R.id.segmented);

        //Retrieve players
        SharedPreferences prefs = getSharedPreferences("diptv", MODE_APPEND);
        // Player choice from the "diptv" preferences, defaulting to 1.
        final int playerType = prefs.getInt("DEFAULT_PLAYER",1);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With playerType 1 the VLC-based activity is used. With 0, or any other value,
                // the Exo-based activity prepared here is kept.
                Intent intent = new Intent(getApplicationContext(), MovieExoVideoActivity.class);
                switch (playerType){
                    case 0:
                        intent = new Intent(getApplicationContext(), MovieExoVideoActivity.class);
                        break;
                    case 1:
                        intent = new Intent(getApplicationContext(), VlcVideoActivity.class);
                        break;
                }
                intent.putExtra("MODE", 0);
                intent.putExtra("MOVIE_ID", movieId);
                intent.putExtra("MOVIE_URL",movieUrl);
                intent.putExtra("SUBTITLE_URL",subtitleUrl);
                // Poster and title are read from the intent again rather than from the fields, so
                // they match what launched this screen.
                intent.putExtra("POSTER_URL", getIntent().getStringExtra("MOVIE_IMAGE_URL"));
                intent.putExtra("VIDEO_TITLE", getIntent().getStringExtra("MOVIE_TITLE"));
                startActivity(intent);
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRatingDialog();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadMovie(movieUrl);
            }
        });

        trailerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tries the YouTube app first. If no app handles the scheme and starting it
                    // throws, the browser intent is used, and an outer failure is ignored.
                    Intent appIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("vnd.youtube:" + trailerKey));
                    Intent webIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.youtube.com/watch?v=" + trailerKey));
                    try {
                        startActivity(appIntent);
                    } catch (Exception ex) {
                        startActivity(webIntent);
                    }
                }catch (Exception e){}
            }
        });

        //favorite list checking
        if (MyApplication.preferences.isMovieFavorite(movieId)){
            ((TextView)favoriteButton.getChildAt(1)).setText("Remove from favorites");
        }

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favorite state is checked again at tap time, so the button toggles between
                // adding and removing.
                if (!MyApplication.preferences.isMovieFavorite(movieId)){
                    ConfigRecord cf = new ConfigRecord();
                    cf.index = movieId;
                    cf.title = movieTitle;
                    cf.type = categoryId;
                    // The record keeps the stream URL in imageUrl and the poster in url.
                    // MovieViewHolder.onClick reads them back the same way.
                    cf.imageUrl = movieUrl;
                    cf.url = movieImageUrl;
                    MyApplication.preferences.addMovieFavorite(cf);
                    ((TextView)favoriteButton.getChildAt(1)).setText("Remove from favorites");
                }else {
                    MyApplication.preferences.removeMovieFavorite(movieId);
                    ((TextView)favoriteButton.getChildAt(1)).setText("Add to favorites");
                }
            }
        });

        movieTitle = getIntent().getStringExtra("MOVIE_TITLE");
        movieImageUrl = getIntent().getStringExtra("MOVIE_IMAGE_URL");

        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar must be set as the action bar before getSupportActionBar() is used here.
        // Otherwise that call returns null.
        getSupportActionBar().setTitle(movieTitle);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Shows the poster passed by the intent right away, while the full info is still loading.
        posterImage.setImageUrl(movieImageUrl, VolleyManager.getInstance().getImageLoader());
        imageLoader = volleyManager.getImageLoader();

        titleText.setText(movieTitle);

        JSONObject request=new JSONObject();
        try {
            request.put("mode","movies_info");
            request.put("movie_id",movieId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The movies_info reply fills most of the screen. All of it sits in one try block, so a
        // missing key stops every step after it. For example, no "cast" key leaves likes, streams
        // and quality options unset.
        ApiClient.getInstance().requestArray(request, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                try{
                    movieInfo=response.getJSONObject(0);

                    // Plots over 30 characters show a 30-character preview plus " ...more". A tap
                    // toggles to the full text with " ...less" and back.
                    if (movieInfo.getString("plot").trim().length()>30){
                        plotText.setText(movieInfo.getString("plot").trim().substring(0,30)+" ...more");
                        plotText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try{
                                    if (plotExpanded){
                                        plotText.setText(movieInfo.getString("plot").trim().substring(0,30)+" ...more");
                                        plotExpanded=false;
                                    }else {
                                        plotText.setText(movieInfo.getString("plot").trim()+" ...less");
                                        plotExpanded=true;
                                    }
                                }catch (JSONException jse){

                                }
                            }
                        });
                    }else {
                        plotText.setText(movieInfo.getString("plot").trim());
                    }

                    dateText.setText("Date: "+movieInfo.getString("release_date"));

                    durationText.setText("Length: "+movieInfo.getString("duration"));
                    rateText.setText("Rating: "+movieInfo.getString("rating"));
                    mpaaText.setText(" | "+movieInfo.getString("MPAA"));

                    // Cast text follows the same 30-character preview and toggle rule as the plot,
                    // with a "Cast: " prefix.
                    if (movieInfo.getString("cast").trim().length()>30){
                        castText.setText("Cast: "+movieInfo.getString("cast").trim().substring(0,30)+" ...more");
                        castText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try{
                                    if (castExpanded){
                                        castText.setText("Cast: "+movieInfo.getString("cast").trim().substring(0,30)+" ...more");
                                        castExpanded=false;
                                    }else {
                                        castText.setText("Cast: "+movieInfo.getString("cast").trim()+" ...less");
                                        castExpanded=true;
                                    }
                                }catch (Exception jse){}
                            }
                        });
                    }else {
                        castText.setText("Cast: "+movieInfo.getString("cast").trim());
                    }

                    likeCount=movieInfo.getInt("likes");
                    dislikeCount=movieInfo.getInt("dislikes");

                    ((TextView)likeButton.getChildAt(1)).setText(""+likeCount);
                    ((TextView)dislikeButton.getChildAt(1)).setText(""+dislikeCount);

                    genreText.setText(movieInfo.getString("genre"));

                    // Stream URLs and the subtitle are read before setupQualityOptions is called,
                    // which depends on them.
                    streamUrls=movieInfo.getJSONObject("stream_url");
                    subtitleUrl=movieInfo.getString("subtitle");

                    trailerKey=movieInfo.getString("trailer");

                    //check if there's trailer here
                    if ((trailerKey!=null) && (trailerKey.length()>0)){
                        trailerButton.setVisibility(View.VISIBLE);
                    }
                    // Cast pictures are optional. A missing or bad array is ignored and the rest
                    // of the setup continues.
                    try{
                        JSONArray ca=movieInfo.getJSONArray("cast_images");
                        for(int i=0;i<ca.length();i++){
                            castImages.add(ca.get(i).toString());
                         }
                        castAdapter.notifyDataSetChanged();

                    }catch (Exception e){


                    }

                    //setup
                    setupQualityOptions();

                }catch (Exception jse){

                }
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {

            }
        });

        //setup comments listing
        commentsList=(RecyclerView)findViewById(R.id.rv_comments);
        // The comment list and adapter are built here in onCreate. loadComments runs later, in
        // onStart, and writes into them.
        comments=new ArrayList<>();
        commentsLayoutManager=new LinearLayoutManager(this);
        commentAdapter=new CommentAdapter();
        commentsList.setLayoutManager(commentsLayoutManager);
        commentsList.setAdapter(commentAdapter);
        playButton.requestFocus();

        //add listeners to like dislike buttons
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Liked ids are kept as a comma-separated string in the "sp" preferences. Each
                // entry is trimmed and compared as a whole, so id 7 does not match 17.
                SharedPreferences prefs=getSharedPreferences("sp",Context.MODE_APPEND);
                String movies=prefs.getString("LIKED_MOVIES","");
                if (movies.trim().length()>0){
                    //check if it was already liked or not
                    String [] likedList=movies.split(",");
                    for(String m:likedList){
                        if (m.trim().equals(""+movieId)){
                            Toast.makeText(MovieDetailsActivity.this,"You already liked this movie",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                //otherwise send request
                JSONObject request=new JSONObject();
                try {
                    request.put("mode","likes");
                    request.put("for","movie");
                    request.put("movie_id",movieId);
                    request.put("op","add");
                } catch (JSONException jse) {
                    jse.printStackTrace();
                }
                ApiClient.getInstance().requestObject(request, new ApiClient.ObjectCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // After a successful vote both buttons are disabled for this screen, so no
                        // second vote can be sent until the screen is opened again.
                        dislikeButton.setEnabled(false);
                        likeButton.setEnabled(false);
                        likeCount++;
                        ((TextView)likeButton.getChildAt(1)).setText(""+likeCount);

                        //save to preferences and make sure you can't like it again
                        SharedPreferences prefs=getSharedPreferences("sp",Context.MODE_APPEND);
                        String movies=prefs.getString("LIKED_MOVIES","");
                        String MM="";
                        if (movies.trim().length()==0){
                            MM=movieId+"";
                        }else {
                            // Appends the id, so "12,40" becomes "12,40,7" for movie 7. An empty
                            // list becomes just "7".
                            MM=movies+","+movieId;
                        }
                        SharedPreferences.Editor editor=prefs.edit();
                        editor.putString("LIKED_MOVIES",MM);
                        editor.apply();
                    }

                    @Override
                    public void onError(com.android.volley.VolleyError error) {

                    }
                });

            }
        });

        dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works like the like handler, but on the separate DISLIKED_MOVIES list and the
                // "dislikes" mode. A movie can appear in both lists across visits.
                SharedPreferences prefs=getSharedPreferences("sp",Context.MODE_APPEND);
                String movies=prefs.getString("DISLIKED_MOVIES","");
                if (movies.trim().length()>0){
                    //check if it was already disliked or not
                    String [] dislikedList=movies.split(",");
                    for(String m:dislikedList){
                        if (m.trim().equals(""+movieId)){
                            Toast.makeText(MovieDetailsActivity.this,"You already disliked this movie",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                //otherwise send request
                JSONObject request=new JSONObject();
                try {
                    request.put("mode","dislikes");
                    request.put("for","movie");
                    request.put("movie_id",movieId);
                    request.put("op","add");
                } catch (JSONException jse) {
                    jse.printStackTrace();
                }
                ApiClient.getInstance().requestObject(request, new ApiClient.ObjectCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        dislikeButton.setEnabled(false);
                        likeButton.setEnabled(false);
                        dislikeCount++;
                        ((TextView)dislikeButton.getChildAt(1)).setText(""+dislikeCount);

                        //save to preferences and make sure you can't dislike it again
                        SharedPreferences prefs=getSharedPreferences("sp",Context.MODE_APPEND);
                        String movies=prefs.getString("DISLIKED_MOVIES","");
                        String MM="";
                        if (movies.trim().length()==0){
                            MM=movieId+"";
                        }else {
                            MM=movies+","+movieId;
                        }
                        SharedPreferences.Editor editor=prefs.edit();
                        editor.putString("DISLIKED_MOVIES",MM);
                        editor.apply();
                    }

                    @Override
                    public void onError(com.android.volley.VolleyError error) {

                    }
                });

            }
        });

        //cast list
        castList=(RecyclerView)findViewById(R.id.rv_cast);
        // The cast list and its adapter are created here, and the movie info callback later fills
        // castImages and notifies castAdapter.
        castImages=new ArrayList<>();
        castAdapter=new CastAdapter();
        castList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        castList.setAdapter(castAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both loads are asynchronous. They refresh the comments and recommendations each time the
        // screen becomes visible, including on return from the player.
        loadComments();
        loadRecommended();
    }

    /**
     * Row for a recommended movie. It shows the title and poster and opens that movie's details
     * when tapped.
     */
    private class MovieViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        public ImageView posterImage;
        public AutofitTextView titleView;

        private ConfigRecord movie;

        public MovieViewHolder(View itemView) {
            super(itemView);
            posterImage = (ImageView) itemView.findViewById(R.id.image);
            titleView = (AutofitTextView) itemView.findViewById(R.id.txtTitle);
            FrameLayout holder = (FrameLayout) itemView.findViewById(R.id.holder);
            // Each row is a fixed 250 + 30 = 280 px wide, with height wrapping its content.
            holder.setLayoutParams(new FrameLayout.LayoutParams(250+30,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            holder.setOnClickListener(this);
        }

        public void bind(ConfigRecord record){
            movie = record;
            titleView.setText(record.title);
            String url = record.url;
            // URLs starting with "http" are fetched through Volley. Anything else is treated as a
            // Base64-encoded image, and a decoding failure leaves the picture as it was.
            if (url.startsWith("http")) {
                String requestUrl = url;

                imageLoader = volleyManager.getImageLoader();
                imageLoader.get(requestUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {

                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        posterImage.setImageBitmap(response.getBitmap());
                    }
                });
            }else{

                try {
                    byte[] bytes = Base64.decode(url, Base64.DEFAULT);
                    Bitmap img = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    posterImage.setImageBitmap(img);
                }catch (Exception e){

                }
            }
        }

        @Override
        public void onClick(View v) {
            // Opens another instance of this screen for the tapped movie, in the same category.
            Intent intent = new Intent(MovieDetailsActivity.this, MovieDetailsActivity.class);
            intent.putExtra("MOVIE_ID", movie.index);
            intent.putExtra("MOVIE_TITLE", movie.title);
            intent.putExtra("MOVIE_IMAGE_URL", movie.url);
            // Copies url into MOVIE_IMAGE_URL and imageUrl into MOVIE_URL, matching how favorite
            // records are built above.
            intent.putExtra("MOVIE_URL", movie.imageUrl);
            intent.putExtra("CATEGORY_ID", movie.type);
            startActivity(intent);
        }
    }

    /**
     * Reads recommendedMovies directly. Because loadRecommended replaces that field, the adapter
     * needs notifyDataSetChanged after each load.
     */
    class MovieAdapter extends RecyclerView.Adapter<MovieViewHolder> {

        @Override
        public int getItemCount() {
            return recommendedMovies.size();
        }

        @Override
        public void onBindViewHolder(MovieViewHolder holder, int position) {
            holder.bind(recommendedMovies.get(position));
        }

        @Override
        public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.movie_list_item, parent, false);
            return new MovieViewHolder(view);
        }
    }

    /**
     * One comment as parsed from the API reply. The rating is stored as a double and shown on a
     * rating bar.
     */
    class Comment{
        public String name;
        public String comment;
        public String date;
        public double rating;
    }

    class CommentViewHolder extends  RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView nameText,commentText,dateText;
        private AppCompatRatingBar ratingBar;
        public CommentViewHolder(View itemView) {
            super(itemView);
            nameText=(TextView)itemView.findViewById(R.id.txt_name);
            commentText=(TextView)itemView.findViewById(R.id.txt_comment);
            dateText=(TextView)itemView.findViewById(R.id.txt_date);
            ratingBar=(AppCompatRatingBar)itemView.findViewById(R.id.rating_bar);

        }

        /**
         * Reads the comment at position i straight from the shared comments list.
         */
        public void bind(int i){
            nameText.setText(comments.get(i).name);
            commentText.setText(comments.get(i).comment);
            dateText.setText(comments.get(i).date);
            ratingBar.setRating((float)comments.get(i).rating);
        }
        @Override
        public void onClick(View view) {

        }
    }
    /**
     * Backed by the comments list that loadComments clears and refills.
     */
    class CommentAdapter extends RecyclerView.Adapter<CommentViewHolder>{
        @Override
        public int getItemCount() {
            return comments.size();
        }

        @Override
        public void onBindViewHolder(CommentViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.comments_list_item, parent, false);
            return new CommentViewHolder(view);
        }
    }

    /**
     * Holds a single cast picture. bind loads it from a URL through the shared image loader.
     */
    class CastViewHolder extends RecyclerView.ViewHolder {
        private NetworkImageView image;

        public CastViewHolder(View itemView) {
            super(itemView);
            FrameLayout holder=(FrameLayout)itemView.findViewById(R.id.holder);
            image = (NetworkImageView) itemView.findViewById(R.id.image);
            TextView name=(TextView)itemView.findViewById(R.id.name);
        }

        public void bind(int i){
            image.setImageUrl(castImages.get(i), imageLoader);
        }
    }

    /**
     * Sizes itself from castImages, which fills only after the movie info arrives.
     */
    class CastAdapter extends RecyclerView.Adapter<CastViewHolder> {

        @Override
        public int getItemCount() {
            return castImages.size();
        }

        @Override
        public void onBindViewHolder(CastViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public CastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.cast_list_item, parent, false);
            return new CastViewHolder(view);
        }
    }
}
