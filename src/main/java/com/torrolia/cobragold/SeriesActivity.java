/*
 * Shows one TV series with its details, seasons, episodes, comments and cast, and starts playback
 * of the chosen episode. onCreate binds the views, reads the series id from the intent and asks
 * MovieApi for details. When the details arrive, the first season's episodes fill the episode list
 * and loadEpisode fetches the first episode's streams. loadEpisode fills streamUrls, and
 * setupQualities enables the quality buttons and picks streamUrl; the play button sends that URL
 * to a player activity together with seasonIndex and episodeIndex. Season and episode taps change
 * those indices and reload the episode, while comments, likes and favorites go through ApiClient
 * requests and shared preferences.
 */
package com.torrolia.cobragold;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapters and view holders below are inner classes that read the activity's seasons,
 * episodes, comments and castNames fields directly, so replacing one of those lists and then
 * notifying its adapter is enough to refresh a list.
 */
public class SeriesActivity extends AppCompatActivity {

    /**
     * Set only when MovieApi delivers details. The play button reads its title and image URL, but
     * only once episodes is non-empty, and episodes becomes non-empty only from loaded details.
     */
    private MovieDetails seriesDetails;
    /**
     * Taken from the SERIES_ID intent extra, -1 when absent, and sent with every details, comment,
     * like and dislike request.
     */
    private int seriesId;
    /**
     * Replaced wholesale by onDetailsLoaded; SeasonAdapter treats null as no rows.
     */
    private List<SeasonInfo> seasons = new ArrayList<>();
    /**
     * Episodes of the currently selected season; EpisodeAdapter, the play button and the episode
     * holders all index into it.
     */
    private List<Episode> episodes = new ArrayList<>();
    private RecyclerView seasonsRecycler;
    private RecyclerView episodesRecycler;
    private SeasonAdapter seasonAdapter;
    private EpisodeAdapter episodeAdapter;
    private NetworkImageView posterImage;
    private TextView titleView;
    private TextView descriptionView;
    private TextView rateView;
    private TextView genreView;
    private TextView castView;
    private TextView dateView;
    private TextView episodeNameView;
    private TextView episodeTitleView;
    private RadioButton quality480Button;
    private RadioButton quality720Button;
    private RadioButton quality1080pButton;
    private RadioButton quality4kButton;
    private SegmentedGroup qualitySegments;
    private LinearLayout playButton;
    ImageView backgroundImage;
    private LinearLayout trailerButton;
    /**
     * Quality label to URL map, keyed 480p, 720p, 1080p and 4k, from the last loaded episode.
     */
    private JSONObject streamUrls;
    /**
     * URL handed to the player; set by setupQualities and by the quality radio listener.
     */
    private String streamUrl;
    /**
     * Null when the loaded episode has no subtitle entry.
     */
    private String subtitleUrl;

    /**
     * Position within episodes of the selected episode; EpisodeViewHolder has a field of the same
     * name that hides this one inside that class.
     */
    private int episodeIndex = 0;
    private String trailerId;
    private LinearLayout likeButton;
    private LinearLayout dislikeButton;
    /**
     * Track whether the description and cast texts show in full or shortened to 30 characters.
     */
    private boolean descriptionExpanded = false;
    private boolean castExpanded = false;
    /**
     * Shown counts; after a successful like or dislike request the matching count rises by one
     * locally rather than being reloaded.
     */
    private int likeCount;
    private int dislikeCount;
    private RecyclerView commentsRecycler;
    private RecyclerView.LayoutManager commentLayoutManager;
    private CommentAdapter commentAdapter;
    private List<Comment> comments;
    private LinearLayout rateButton;
    /**
     * Last value reported by the rating dialog, truncated to an int when posted.
     */
    private float userRating;
    private LinearLayout favoriteButton;
    /**
     * Position within seasons of the selected season, sent to the player and used in the video
     * title.
     */
    private int seasonIndex;
    private RecyclerView castRecycler;
    private ImageLoader imageLoader;
    /**
     * Holds image URLs; CastViewHolder loads each entry as a picture.
     */
    private List<String> castNames;
    private CastAdapter castAdapter;
    private VolleyManager appVolley;

    /**
     * Fetches all comments for this series and rebuilds the comments list from the response. Each
     * array entry needs name, comment, dtime and rating; an entry missing any of them is skipped
     * while the rest still load. Request errors are ignored, leaving the list as it was.
     */
    private void loadComments() {
        JSONObject commentHistoryRequest = new JSONObject();
        try {
            commentHistoryRequest.put("mode", "comment_get");
            commentHistoryRequest.put("for", "series");
            commentHistoryRequest.put("series_id", seriesId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().requestObject(commentHistoryRequest, new ApiClient.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Cleared first so that a repeated load does not append duplicates.
                comments.clear();
                try {
                    // The height set after the loop counts every array entry, including skipped
                    // ones: four entries give 4 × 300 = 1200 pixels.
                    JSONArray commentsArray = response.getJSONArray("comments");
                    for (int i = 0; i < commentsArray.length(); i++) {
                        try {
                            JSONObject historyObject = commentsArray.getJSONObject(i);
                            SeriesActivity.Comment comment = new Comment();
                            comment.title = historyObject.getString("name");
                            comment.text = historyObject.getString("comment");
                            comment.date = historyObject.getString("dtime");
                            comment.rating = historyObject.getDouble("rating");
                            comments.add(comment);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The list does not scroll on its own, so it gets a fixed height per comment
                    commentsRecycler.getLayoutParams().height = commentsArray.length() * 300;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when the comments array is missing, so the cleared list is then shown
                // empty.
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {

            }
        });
    }

    /**
     * Fetches one episode by id and makes its streams and subtitle current. The response is an
     * array, and only its first element is read. A missing field stops the update at that point
     * and the error is swallowed, so fields set before it keep their new values and later ones
     * keep their old values.
     */
    private void loadEpisode(int episodeId) {
        JSONObject historyRequest = new JSONObject();
        try {
            historyRequest.put("mode", "episode_info");
            historyRequest.put("movie_id", episodeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().requestArray(historyRequest, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                try {
                    JSONObject episodeObject = response.getJSONObject(0);
                    // The subtitle is optional. When it is missing, the episode has none.
                    subtitleUrl = null;
                    try {

                        subtitleUrl = episodeObject.getString("subtitle");
                    } catch (Exception e) {

                    }
                    // Must be assigned before setupQualities, which reads it.
                    streamUrls = episodeObject.getJSONObject("stream_url");
                    episodeTitleView.setText(episodeObject.getString("episode_name"));
                    setupQualities();
                } catch (Exception e) {

                }

            }

            @Override
            public void onError(com.android.volley.VolleyError error) {

            }
        });
    }

    /**
     * Posts a comment with the stored username and the last rating from the dialog. Spaces in the
     * name become %20, so a name "a b" is sent as "a%20b", and a rating of 3.5 is sent as 3. The
     * server's message field is shown as a toast; errors show nothing, and the comment list is not
     * reloaded.
     */
    private void postComment(String comment) {
        // Read at submit time, so a name entered in the username dialog before submitting is used;
        // with no stored name it is "Unknown".
        String name = getSharedPreferences("sp", MODE_APPEND).getString("USERNAME", "Unknown");
        name = name.replaceAll(" ", "%20");
        JSONObject request = new JSONObject();
        try {
            request.put("mode", "comment_add");
            request.put("for", "series");
            request.put("series_id", seriesId);
            request.put("name", name);
            request.put("comment", comment);
            request.put("ratingPoints", (int) userRating);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().requestObject(request, new ApiClient.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Toast.makeText(SeriesActivity.this, response.optString("message"), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {
            }
        });
    }

    // Enables only the qualities that have a stream and selects the highest one
    private void setupQualities() {
        // Replaces any listener set for an earlier episode. Each check, whether by the user or by
        // the selection below, copies the matching URL into streamUrl. A quality absent from
        // streamUrls throws inside getString and leaves streamUrl unchanged.
        qualitySegments.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.btn_480p:
                        try {
                            streamUrl = streamUrls.getString("480p");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.btn_720p:
                        try {
                            streamUrl = streamUrls.getString("720p");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.btn_1080p:
                        try {
                            streamUrl = streamUrls.getString("1080p");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.btn_4k:
                        try {
                            streamUrl = streamUrls.getString("4k");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });

        // The code relies on children 0 to 3 of the segmented group being the 480p, 720p, 1080p
        // and 4k buttons in that order. A quality counts as available only if its key exists and
        // its value is not blank after trimming.
        try {
            if (streamUrls.has("480p") && streamUrls.getString("480p").trim().length() != 0) {
                qualitySegments.getChildAt(0).setClickable(true);
                quality480Button.setTextColor(0xFF00FF00);
                quality480Button.setFocusable(true);
                qualitySegments.getChildAt(0).setAlpha(1);
            } else {
                // Unavailable qualities are made unclickable and dimmed to 40% opacity.
                qualitySegments.getChildAt(0).setClickable(false);
                qualitySegments.getChildAt(0).setAlpha(0.4f);
                quality480Button.setTextColor(0xFF000000);
            }
            if (streamUrls.has("720p") && streamUrls.getString("720p").trim().length() != 0) {
                qualitySegments.getChildAt(1).setClickable(true);
                quality720Button.setTextColor(0xFF00FF00);
                quality720Button.setFocusable(true);
                qualitySegments.getChildAt(1).setAlpha(1);
            } else {
                qualitySegments.getChildAt(1).setClickable(false);
                qualitySegments.getChildAt(1).setAlpha(0.4f);
                quality720Button.setTextColor(0xFF000000);
            }
            if (streamUrls.has("1080p") && streamUrls.getString("1080p").trim().length() != 0) {
                qualitySegments.getChildAt(2).setClickable(true);
                quality1080pButton.setTextColor(0xFF00FF00);
                quality1080pButton.setFocusable(true);
                qualitySegments.getChildAt(2).setAlpha(1);
            } else {
                qualitySegments.getChildAt(2).setClickable(false);
                qualitySegments.getChildAt(2).setAlpha(0.4f);
                quality1080pButton.setTextColor(0xFF000000);
            }
            if (streamUrls.has("4k") && streamUrls.getString("4k").trim().length() != 0) {
                qualitySegments.getChildAt(3).setClickable(true);
                quality4kButton.setTextColor(0xFF00FF00);
                quality4kButton.setFocusable(true);
                qualitySegments.getChildAt(3).setAlpha(1);
            } else {
                qualitySegments.getChildAt(3).setClickable(false);
                qualitySegments.getChildAt(3).setAlpha(0.4f);
                quality4kButton.setTextColor(0xFF000000);
            }

            // Picks the highest available quality. For example, a map with 720p "u1" and 1080p "
            // " leaves 1080p disabled and checks 720p, so streamUrl becomes "u1". The check may
            // also fire the listener above, and the explicit assignment sets streamUrl either way.
            // When no quality is available, nothing is checked and streamUrl keeps its previous
            // value.
            if (streamUrls.has("4k") && streamUrls.getString("4k").trim().length() > 0) {
                qualitySegments.check(R.id.btn_4k);
                streamUrl = streamUrls.getString("4k");
            } else if (streamUrls.has("1080p") && streamUrls.getString("1080p").trim().length() > 0) {
                qualitySegments.check(R.id.btn_1080p);
                streamUrl = streamUrls.getString("1080p");
            } else if (streamUrls.has("720p") && streamUrls.getString("720p").trim().length() > 0) {
                qualitySegments.check(R.id.btn_720p);
                streamUrl = streamUrls.getString("720p");
            } else if (streamUrls.has("480p") && streamUrls.getString("480p").trim().length() > 0) {
                qualitySegments.check(R.id.btn_480p);
                streamUrl = streamUrls.getString("480p");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Opens the rating dialog whose rating and comment feed postComment. When no username is
     * stored, it first shows the username dialog without waiting for it and then shows the rating
     * dialog as well.
     */
    private void showCommentDialog() {
        if (getSharedPreferences("sp", MODE_APPEND).getString("USERNAME", "").trim().length() == 0) {
            new UsernameDialog().show(getSupportFragmentManager(), "name");
        }
        com.codemybrainsout.ratingdialog.RatingDialog.Builder dialog = new com.codemybrainsout.ratingdialog.RatingDialog.Builder(this);
        dialog.threshold(6.0f);
        dialog.title("What do you think about this series?");
        dialog.formHint("Type a comment");
        dialog.ratingBarColor(R.color.colorPrimary);
        dialog.onRatingChanged(new com.codemybrainsout.ratingdialog.RatingDialog.Builder.RatingDialogListener() {
            @Override
            public void onRatingSelected(float rating, boolean fromUser) {
                // Kept in a field because the form-submit callback receives only the text.
                userRating = rating;
            }
        });
        dialog.onRatingBarFormSumbit(new com.codemybrainsout.ratingdialog.RatingDialog.Builder.RatingDialogFormListener() {
            @Override
            public void onFormSubmitted(String comments) {
                postComment(comments.trim());
            }
        });
        dialog.build().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_series);

        appVolley = VolleyManager.getInstance();
        new ArrayList<>();
        posterImage = (NetworkImageView) findViewById(R.id.img_movie);
        titleView = (TextView) findViewById(R.id.txt_title);
        TextView durationView = (TextView) findViewById(R.id.txt_duration);
        genreView = (TextView) findViewById(R.id.txt_genre);
        castView = (TextView) findViewById(R.id.txt_cast);
        rateView = (TextView) findViewById(R.id.txt_rate);
        descriptionView = (TextView) findViewById(R.id.txt_desc);
        dateView = (TextView) findViewById(R.id.txt_date);
        episodeNameView = (TextView) findViewById(R.id.txt_episode_name);
        episodeTitleView = (TextView) findViewById(R.id.txt_episode_title);
        rateButton = (LinearLayout) findViewById(R.id.btn_rate);
        favoriteButton = (LinearLayout) findViewById(R.id.btn_add_to_favorites);
        backgroundImage = (ImageView) findViewById(R.id.img_background);

        // -1 when the extra is absent; that value is still used in every request.
        seriesId = getIntent().getIntExtra("SERIES_ID", -1);
        int parentId = getIntent().getIntExtra("SERIES_PARENT_ID", -1);
        // Shows the poster passed in by the caller right away; onDetailsLoaded later replaces it
        // with the image from the details.
        posterImage.setImageUrl(getIntent().getStringExtra("SERIES_IMAGE_URL"), VolleyManager.getInstance().getImageLoader());
        titleView.setText(getIntent().getStringExtra("SERIES_TITLE"));

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommentDialog();
            }
        });

        // Toggles the favorite state. The label is child 1 of the button layout, and a new
        // favorite is stored with the id, title and image URL taken from the intent rather than
        // from loaded details.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MyApplication.preferences.isSeriesFavorite(seriesId)) {
                    MovieDetails curDetails = new MovieDetails();
                    curDetails.setId(seriesId);
                    curDetails.setTitle(getIntent().getStringExtra("SERIES_TITLE"));
                    curDetails.setImageUrl(getIntent().getStringExtra("SERIES_IMAGE_URL"));
                    MyApplication.preferences.addSeriesFavorite(curDetails);
                    ((TextView) favoriteButton.getChildAt(1)).setText("Remove from favorites");
                } else {
                    MyApplication.preferences.removeSeriesFavorite(seriesId);
                    ((TextView) favoriteButton.getChildAt(1)).setText("Add to favorites");
                }
            }
        });

        // Sets the label when the screen opens; otherwise the layout's own text stays.
        if (MyApplication.preferences.isSeriesFavorite(seriesId)) {
            ((TextView) favoriteButton.getChildAt(1)).setText("Remove from favorites");
        }

        new ArrayList<>();
        seasons = new ArrayList<>();
        episodes = new ArrayList<>();

        seasonsRecycler = (RecyclerView) findViewById(R.id.rv_sessions);
        seasonsRecycler.setLayoutManager(new LinearLayoutManager(this));
        episodesRecycler = (RecyclerView) findViewById(R.id.rv_episodes);
        episodesRecycler.setLayoutManager(new LinearLayoutManager(this));

        seasonAdapter = new SeasonAdapter();
        seasonsRecycler.setAdapter(seasonAdapter);

        episodeAdapter = new EpisodeAdapter();
        episodesRecycler.setAdapter(episodeAdapter);
        // With nested scrolling off, these lists do not scroll on their own inside the page.
        seasonsRecycler.setNestedScrollingEnabled(false);
        episodesRecycler.setNestedScrollingEnabled(false);

        quality480Button = (RadioButton) findViewById(R.id.btn_480p);
        quality720Button = (RadioButton) findViewById(R.id.btn_720p);
        quality1080pButton = (RadioButton) findViewById(R.id.btn_1080p);
        quality4kButton = (RadioButton) findViewById(R.id.btn_4k);

        // The listener uses likeButton, dislikeButton, trailerButton and castAdapter, which are
        // assigned later in this method, so it relies on running after onCreate has finished.
        final MovieApi movieApi = new MovieApi();
        movieApi.setDetailsListener(new MovieApi.DetailsListener() {
            @Override
            public void onDetailsLoaded(MovieDetails details) {
                seriesDetails = details;
                // seasons is replaced here, but seasonAdapter is notified only when the first
                // season has episodes.
                seasons = seriesDetails.getSeasons();
                posterImage.setImageUrl(seriesDetails.getImageUrl(), appVolley.getImageLoader());
                titleView.setText(seriesDetails.getTitle());
                // Long text is cut to its first 30 characters after trimming, and a tap toggles
                // between that and the full text. A 45-character description shows its first 30
                // characters plus " ...more"; tapping shows all of it plus " ...less".
                if (seriesDetails.getDescription().trim().length() > 30) {
                    descriptionView.setText(seriesDetails.getDescription().trim().substring(0, 30) + " ...more");
                    descriptionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (descriptionExpanded) {
                                descriptionView.setText(seriesDetails.getDescription().trim().substring(0, 30) + " ...more");
                                descriptionExpanded = false;
                            } else {
                                descriptionView.setText(seriesDetails.getDescription() + " ...less");
                                descriptionExpanded = true;
                            }
                        }
                    });
                } else {
                    descriptionView.setText(seriesDetails.getDescription());
                }
                // The cast text gets the same 30-character shortening and tap toggle as the
                // description.
                if (seriesDetails.getCast().trim().length() > 30) {
                    castView.setText(seriesDetails.getCast().trim().substring(0, 30) + " ...more");
                    castView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (castExpanded) {
                                castView.setText(seriesDetails.getCast().trim().substring(0, 30) + " ...more");
                                castExpanded = false;
                            } else {
                                castView.setText(seriesDetails.getCast() + " ...less");
                                castExpanded = true;
                            }
                        }
                    });
                } else {
                    castView.setText(seriesDetails.getCast());
                }

                dateView.setText(seriesDetails.getDate());
                genreView.setText(seriesDetails.getGenre());
                // Concatenating with an empty string turns the numeric rating into text.
                rateView.setText(seriesDetails.getRating() + "");
                trailerId = seriesDetails.getTrailerId();
                likeCount = seriesDetails.getLikes();
                dislikeCount = seriesDetails.getDislikes();
                ((TextView) likeButton.getChildAt(1)).setText("" + likeCount);
                ((TextView) dislikeButton.getChildAt(1)).setText("" + dislikeCount);
                // The trailer button is made visible only when a trailer id is present; otherwise
                // its layout visibility is left unchanged.
                if (trailerId != null && trailerId.length() > 0)
                    trailerButton.setVisibility(View.VISIBLE);
                // A null castImages list becomes an empty list, so CastAdapter can read its size.
                castNames = seriesDetails.castImages;
                if (castNames == null) castNames = new ArrayList<>();
                castAdapter.notifyDataSetChanged();
                // With no seasons, the episode list stays empty, which keeps the play button
                // inert.
                if (seasons == null || seasons.size() <= 0) {
                    episodes = new ArrayList<>();
                    Toast.makeText(SeriesActivity.this, "NO Sessions yet.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only the first season's episodes are shown at first. If that season has none,
                // seasons is also emptied, so the series is treated as having nothing to play.
                episodes = seasons.get(0).getEpisodes();
                if (episodes == null || episodes.size() <= 0) {
                    seasons = new ArrayList<>();
                    episodes = new ArrayList<>();
                    Toast.makeText(SeriesActivity.this, "NO Episodes yet.", Toast.LENGTH_SHORT).show();
                } else {
                    seasonAdapter.notifyDataSetChanged();
                    episodeAdapter.notifyDataSetChanged();
                    // Loads the first episode's streams, and seasonIndex and episodeIndex are
                    // reset to match.
                    loadEpisode(episodes.get(0).getId());
                    seasonIndex = 0;
                    episodeIndex = 0;
                }

            }
        });
        movieApi.requestSeriesDetails(seriesId);

        qualitySegments = (SegmentedGroup) findViewById(R.id.segmented);
        playButton = (LinearLayout) findViewById(R.id.btn_play);
        LinearLayout downloadButton = (LinearLayout) findViewById(R.id.btn_download);
        trailerButton = (LinearLayout) findViewById(R.id.btn_play_trailer);

        // The player choice is read once here, so a change made while this screen is open applies
        // only when the screen is created again.
        final SharedPreferences preferences = getSharedPreferences("diptv", MODE_APPEND);
        final int defaultPlayer = preferences.getInt("DEFAULT_PLAYER", 1);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to play before an episode is loaded.
                if (episodes.isEmpty())
                    return;
                Intent intent = new Intent(getApplicationContext(), MovieExoVideoActivity.class);
                // DEFAULT_PLAYER 0 selects the Exo player activity and 1, the default, the VLC
                // activity; any other value keeps the Exo intent created before the switch.
                switch (defaultPlayer) {
                    case 0:
                        intent = new Intent(getApplicationContext(), MovieExoVideoActivity.class);
                        break;
                    case 1:
                        intent = new Intent(getApplicationContext(), VlcVideoActivity.class);
                        break;
                }
                intent.putExtra("MODE", 1);
                // episodeIndex must point into episodes; season taps reset it to 0.
                intent.putExtra("MOVIE_ID", episodes.get(episodeIndex).getId());
                intent.putExtra("MOVIE_URL", streamUrl);
                intent.putExtra("SUBTITLE_URL", subtitleUrl);
                intent.putExtra("SERIES_ID", seriesId);
                intent.putExtra("SEASON_INDEX", seasonIndex);
                intent.putExtra("EPISODE_INDEX", episodeIndex);
                intent.putExtra("SERIES_ID", seriesId);
                intent.putExtra("POSTER_URL", seriesDetails.getImageUrl());
                // Indices are shown counting from one: seasonIndex 0 and episodeIndex 2 with title
                // T give "T | Season 1 | Episode 3".
                intent.putExtra("VIDEO_TITLE", seriesDetails.getTitle() + " | Season " + (seasonIndex + 1) + " | Episode " + (episodeIndex + 1));
                startActivity(intent);
            }
        });

        trailerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The YouTube app scheme is tried first. If starting it throws, for example
                    // when no app handles it, the web URL is used instead, and a failure there is
                    // swallowed by the outer catch.
                    Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + trailerId));
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + trailerId));
                    try {
                        startActivity(appIntent);
                    } catch (Exception e) {
                        startActivity(webIntent);
                    }
                } catch (Exception e) {

                }
            }
        });

        imageLoader = appVolley.getImageLoader();
        // Loads the intent's image URL a second time to draw a blurred copy of it as the backdrop;
        // a load error shows a short toast.
        imageLoader.get(getIntent().getStringExtra("SERIES_IMAGE_URL"), new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Toast.makeText(SeriesActivity.this, "error", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Any blur failure, such as a missing bitmap, is ignored and leaves the backdrop
                // as it was.
                try {
                    jp.wasabeef.blurry.Blurry.with(SeriesActivity.this).from(response.getBitmap()).into(backgroundImage);
                } catch (Exception e) {

                }
            }
        });

        likeButton = (LinearLayout) findViewById(R.id.btn_like);
        dislikeButton = (LinearLayout) findViewById(R.id.btn_dislike);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // LIKED_SERIES holds a comma-separated list of liked ids. Each entry is trimmed
                // and compared exactly, so with "12, 40" id 40 matches and returns early while id
                // 4 does not.
                String d = getSharedPreferences("sp", MODE_APPEND).getString("LIKED_SERIES", "");
                if (d.trim().length() > 0) {
                    String[] dSplit = d.split(",");
                    for (String dd : dSplit) {
                        if (dd.trim().equals("" + seriesId)) {
                            Toast.makeText(SeriesActivity.this, "You already liked this series", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                JSONObject request = new JSONObject();
                try {
                    request.put("mode", "likes");
                    request.put("for", "series");
                    request.put("series_id", seriesId);
                    request.put("op", "add");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ApiClient.getInstance().requestObject(request, new ApiClient.ObjectCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // On success, both buttons are disabled for this screen and the count
                        // rises by one locally. The id is then appended, so "12" becomes "12,40".
                        dislikeButton.setEnabled(false);
                        likeButton.setEnabled(false);
                        likeCount++;
                        ((TextView) likeButton.getChildAt(1)).setText("" + likeCount);
                        String d = getSharedPreferences("sp", MODE_APPEND).getString("LIKED_SERIES", "");
                        if (d.trim().length() == 0) d = "" + seriesId;
                        else d = d + "," + seriesId;
                        getSharedPreferences("sp", MODE_APPEND).edit().putString("LIKED_SERIES", d).apply();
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
                // Works like the like flow but uses DISLIKED_SERIES; each list is checked on its
                // own.
                String d = getSharedPreferences("sp", MODE_APPEND).getString("DISLIKED_SERIES", "");
                if (d.trim().length() > 0) {
                    String[] dSplit = d.split(",");
                    for (String dd : dSplit) {
                        if (dd.trim().equals("" + seriesId)) {
                            Toast.makeText(SeriesActivity.this, "You already disliked this series", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                JSONObject request = new JSONObject();
                try {
                    request.put("mode", "dislikes");
                    request.put("for", "series");
                    request.put("series_id", seriesId);
                    request.put("op", "add");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ApiClient.getInstance().requestObject(request, new ApiClient.ObjectCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        dislikeButton.setEnabled(false);
                        likeButton.setEnabled(false);
                        dislikeCount++;
                        ((TextView) dislikeButton.getChildAt(1)).setText("" + dislikeCount);
                        String d = getSharedPreferences("sp", MODE_APPEND).getString("DISLIKED_SERIES", "");
                        if (d.trim().length() == 0) d = "" + seriesId;
                        else d = d + "," + seriesId;
                        getSharedPreferences("sp", MODE_APPEND).edit().putString("DISLIKED_SERIES", d).apply();
                    }

                    @Override
                    public void onError(com.android.volley.VolleyError error) {
                    }
                });
            }
        });

        // comments must exist before loadComments runs, since its callback clears and fills it.
        commentsRecycler = (RecyclerView) findViewById(R.id.rv_comments);
        commentsRecycler.setNestedScrollingEnabled(false);
        comments = new ArrayList<>();
        commentLayoutManager = new LinearLayoutManager(this);
        commentAdapter = new CommentAdapter();
        commentsRecycler.setLayoutManager(commentLayoutManager);
        commentsRecycler.setAdapter(commentAdapter);
        // Comments load independently of the series details.
        loadComments();

        castRecycler = (RecyclerView) findViewById(R.id.rv_cast);
        // Starts empty, so the cast list has zero rows until the details supply image URLs.
        castNames = new ArrayList<>();
        castAdapter = new CastAdapter();
        // The cast list scrolls horizontally.
        castRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        castRecycler.setAdapter(castAdapter);
    }

    /**
     * Each row binds one entry of castNames. The field is read on every call, so assigning a new
     * list and notifying the adapter is enough.
     */
    class CastAdapter extends RecyclerView.Adapter<SeriesActivity.CastViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull SeriesActivity.CastViewHolder holder, int position) {
            holder.bind(position);
        }

        @NonNull
        @Override
        public SeriesActivity.CastViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.cast_list_item, parent, false);
            return new SeriesActivity.CastViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return castNames.size();
        }
    }

    class CastViewHolder extends RecyclerView.ViewHolder {

        private NetworkImageView imageView;

        public CastViewHolder(View itemView) {
            super(itemView);
            FrameLayout rootLayout = (FrameLayout) itemView.findViewById(R.id.holder);
            imageView = (NetworkImageView) itemView.findViewById(R.id.image);
            TextView castName = (TextView) itemView.findViewById(R.id.name);
        }

        public void bind(int position) {
            // Each entry is used as an image URL through the shared Volley image loader.
            imageView.setImageUrl(castNames.get(position), imageLoader);
        }
    }

    /**
     * One comment as parsed by loadComments: name goes into title, dtime into date and comment
     * into text, and rating is kept as a double.
     */
    class Comment {
        public String title;
        public String date;
        public String text;
        public double rating;
    }

    /**
     * Rows map one to one onto comments.
     */
    class CommentAdapter extends RecyclerView.Adapter<SeriesActivity.CommentViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull SeriesActivity.CommentViewHolder holder, int position) {
            holder.bind(position);
        }

        @NonNull
        @Override
        public SeriesActivity.CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.comments_list_item, parent, false);
            return new SeriesActivity.CommentViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }
    }

    class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView commentView;
        private TextView dateView;
        private AppCompatRatingBar ratingBar;

        public CommentViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.txt_name);
            commentView = (TextView) itemView.findViewById(R.id.txt_comment);
            dateView = (TextView) itemView.findViewById(R.id.txt_date);
            ratingBar = (AppCompatRatingBar) itemView.findViewById(R.id.rating_bar);
        }

        /**
         * The double rating is narrowed to a float for the rating bar.
         */
        public void bind(int position) {
            titleView.setText(comments.get(position).title);
            commentView.setText(comments.get(position).text);
            dateView.setText(comments.get(position).date);
            ratingBar.setRating((float) comments.get(position).rating);
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Season list adapter. A null seasons list counts as zero rows.
     */
    class SeasonAdapter extends RecyclerView.Adapter<SeasonViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull SeriesActivity.SeasonViewHolder holder, int position) {
            holder.bind(position);
        }

        @NonNull
        @Override
        public SeriesActivity.SeasonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Seasons and episodes share the same row layout.
            View view = inflater.inflate(R.layout.session_list_item, parent, false);
            return new SeriesActivity.SeasonViewHolder(view);
        }

        @Override
        public int getItemCount() {
            if (seasons == null) return 0;
            return seasons.size();
        }
    }

    /**
     * Remembers the bound position so that a tap selects that season.
     */
    private class SeasonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout rootLayout;
        private TextView nameView;
        private int boundPosition;

        public SeasonViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.root);
            nameView = itemView.findViewById(R.id.txt_channel_name);
            rootLayout.setOnClickListener(this);
        }

        public void bind(int position) {
            nameView.setText("" + seasons.get(position).getTitle());
            // Stored for onClick; when the holder is recycled, rebinding overwrites it with the
            // new position.
            boundPosition = position;
        }

        @Override
        public void onClick(View view) {
            // Swaps the visible episode list and loads the season's first episode, so play sends
            // an episode of this season with its own stream. A season with no episodes loads
            // none, and play then sends nothing.
            episodes = seasons.get(boundPosition).getEpisodes();
            episodeAdapter.notifyDataSetChanged();
            // The indices are updated before the empty check, so they point at this season even
            // when it has no episodes.
            seasonIndex = boundPosition;
            episodeIndex = 0;
            if (episodes.isEmpty()) {
                Toast.makeText(SeriesActivity.this, "NO Episodes yet.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Unlike the initial load, a season tap also shows the first episode's title.
            episodeNameView.setText(episodes.get(0).getTitle());
            loadEpisode(episodes.get(0).getId());
        }
    }

    /**
     * Rows map onto the current season's episodes; the list is replaced on season taps and then
     * notified.
     */
    class EpisodeAdapter extends RecyclerView.Adapter<EpisodeViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull SeriesActivity.EpisodeViewHolder holder, int position) {
            holder.bind(position);
        }

        @NonNull
        @Override
        public SeriesActivity.EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.session_list_item, parent, false);
            return new SeriesActivity.EpisodeViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return episodes.size();
        }
    }

    /**
     * Its episodeIndex field is the row position and hides the activity field of the same name;
     * SeriesActivity.this selects the activity's field.
     */
    private class EpisodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout rootLayout;
        private TextView nameView;
        private int episodeIndex;

        public EpisodeViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.root);
            nameView = itemView.findViewById(R.id.txt_channel_name);
            rootLayout.setOnClickListener(this);
        }

        public void bind(int position) {
            nameView.setText("" + episodes.get(position).getTitle());
            episodeIndex = position;
        }

        /**
         * Shows the tapped episode's title, then loads its streams. The comparison must run before
         * the activity index is updated: on a second tap the indices already match, so play starts
         * with the current streams before the episode is loaded again. Tapping episode 0 right
         * after the first load also counts as a second tap, since episodeIndex starts at 0.
         */
        @Override
        public void onClick(View view) {
            episodeNameView.setText(episodes.get(episodeIndex).getTitle());
            // A second tap on the selected episode starts playback
            if (SeriesActivity.this.episodeIndex == episodeIndex) playButton.performClick();
            SeriesActivity.this.episodeIndex = episodeIndex;
            loadEpisode(episodes.get(episodeIndex).getId());
        }
    }
}
