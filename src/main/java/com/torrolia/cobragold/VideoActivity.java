/*
 * Plays live TV channels or a single M3U link full screen through libVLC, and a second channel in
 * a small picture-in-picture window through ExoPlayer. Remote keys, clicks and an options menu
 * drive both players. onCreate builds the views and both players, and outside M3U mode also the
 * category and channel side lists. On first entry, onResume loads the channel list from the intent
 * and starts playback. channelIndex marks the channel that is playing and channelPosition the
 * cursor in the side list; the key handler, adapters and zapping methods all read and move these
 * shared fields. Recording runs in RecordService, while the on-screen timer for it is kept here.
 */
package com.torrolia.cobragold;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Handles its own clicks for the root frame, refresh, favorite, menu, volume, record and PIP
 * controls, and long clicks on the root frame. The two IVLCVout surface callbacks do nothing.
 */
public class VideoActivity extends Activity implements View.OnClickListener, IVLCVout.Callback, View.OnLongClickListener {
    /**
     * True while the side panel with categories and channels is visible. Only toggleChannelList
     * changes it, and most keys behave differently while it is set.
     */
    private boolean isChannelListShown = false;
    private CategoryAdapter categoryAdapter;
    private ChannelAdapter channelAdapter;
    private List<PlaylistUrl> channels;
    private List<Category> categories;
    private SurfaceView mainSurface;
    private ProgressBar progressBar;
    private String currentUrl;
    private ImageButton recordButton;
    private TextView statusText;
    private LibVLC libVlc;
    private MediaPlayer vlcPlayer;
    /**
     * Index into channels of the channel last chosen to play. Zapping, digit entry, the refresh
     * button and the Play menu item all read it, and clicking a category puts it back to 0.
     */
    private int channelIndex;
    private Handler statusHandler = new Handler();
    /**
     * Cursor in the channel list, moved by the up and down keys and by paging while the list is
     * open; Enter plays the channel at this index. With the list closed it moves along with
     * zapping, kept within the list.
     */
    private int channelPosition = 0;
    private LinearLayoutManager channelLayoutManager;
    private LinearLayoutManager categoryLayoutManager;
    private Handler uiHandler = new Handler();
    /**
     * Channel played before the current one. The 0 key uses it to jump back, and a channel row
     * uses it to spot a second click on the same row while PIP is active.
     */
    private int previousChannelIndex;
    private RecyclerView channelRecycler;
    private RecyclerView categoryRecycler;
    private LinearLayout channelListHolder;
    /**
     * Index in categories of the last clicked category, or of the one named by CATEGORY_ID at
     * first entry. The left key returns focus to it.
     */
    private int savedCategoryIndex = 0;
    /**
     * Cursor for category paging and for the up and down keys while the list is open, kept between
     * 0 and categories.size() - 1.
     */
    private int focusedCategory = 0;
    /**
     * 0 when paging applies to the channel list and 1 when it applies to the categories; the left
     * and right keys set it.
     */
    private int focusArea = 0;
    PowerManager.WakeLock wakeLock;
    EpgDialog epgDialog;
    AudioManager audioManager;
    /**
     * MODE extra from the intent. Only in mode 0 are the categories built, with a Favorites entry,
     * and the channels loaded in onResume.
     */
    int mode = 0;
    /**
     * Remote digits typed for a channel number, five at most. pressClearTask turns them into a
     * channel two seconds after the last one and then empties the string.
     */
    private String typedDigits = "", m3uUrl;
    private String aspectRatioSetting = "";
    private String aspectRatioText;
    /**
     * Ratio chosen from the menu as a number, such as 1.6 for 16:10, or null for the stream's own
     * ratio. aspectRatioText keeps the same choice as text for the menu check mark.
     */
    private Float aspectRatio;
    private StreamDatabase favoritesStore;
    /**
     * True while the PIP window shows. The up and down keys are then swallowed, and focusing or
     * clicking a channel row plays it in the ExoPlayer window instead of the main player.
     */
    private boolean isPipActive = false;
    /**
     * The PIP holder starts out inside the layout, so the first opening must not add it again.
     * Later openings re-add it, because closing removes it from rootFrame.
     */
    boolean isFirstPip = true;
    private FrameLayout pipHolder;
    private SurfaceView pipSurface;
    private ImageButton volumeUpButton;
    private ImageButton volumeDownButton;
    private ImageButton volumeMuteButton;
    private ImageView refreshButton;
    private LinearLayout pipButton;
    private ProgressBar pipProgressBar;
    private LinearLayout infoBar;
    private NetworkImageView channelLogo;
    private TextView channelTitle;
    private TextView channelNumber;
    private ImageView headerView;
    private ImageView favoriteButton;
    /**
     * Drives only the small PIP surface; the main picture comes from libVLC.
     */
    private SimpleExoPlayer exoPlayer;
    private int currentPip;
    private LinearLayout pressHolder;
    private TextView pressText;
    private Handler pressHandler;
    private Runnable pressClearTask;
    private ImageLoader imageLoader;
    private Button epgButton;
    private LinearLayout epgLayout;
    private RecyclerView epgRecycler;
    private EpgAdapter epgAdapter;
    private Button closeEpgButton;
    private FrameLayout recordTimerLayout;
    private TextView recordTimerText;
    private Handler recordHandler;
    private boolean isRecording = false;
    /**
     * Seconds shown on the record timer; stopRecording sets it back to 0.
     */
    private int recordSeconds = 0;
    private PlaylistUrl currentChannel;
    private ImageView menuButton;
    private FrameLayout rootFrame;
    private boolean isEpgDialogShown = false;
    /**
     * Set from the M3U_LIST extra. In this mode the category and channel lists, digit entry,
     * record timer views and menu button are not built, and those fields stay null.
     */
    private boolean isM3uMode;
    /**
     * Adds one second and shows the elapsed time as hours:minutes:seconds without zero padding,
     * then posts itself again a second later. For 3725 seconds: minutes = 62, seconds = 5, hours =
     * 1, then minutes = 62 - 60 = 2, so the text reads 1:2:5.
     */
    private Runnable recordTimerTask = new Runnable() {
        @Override
        public void run() {
            recordSeconds++;
            int totalSeconds = recordSeconds;
            int minutes = (totalSeconds / 60);
            int seconds = (totalSeconds % 60);
            int hours = (minutes / 60);
            minutes = (minutes - (hours * 60));

            String timeText = "" + hours + ":" + minutes + ":" + seconds;
            recordTimerText.setText(timeText);
            // stopRecording removes this task and then sets recordHandler to null. While the
            // handler exists the task keeps rescheduling itself, once a second.
            if (recordHandler != null) {
                recordHandler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Programme rows for the side EPG panel, filled by loadEpg and read by EpgAdapter and
     * EpgViewHolder.
     */
    private List<EpgEntry> epgEntries;

    public VideoActivity() {
        new VlcEventListener(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled, and none in M3U mode, which has no channel, list or
        // digit entry. Except where true is returned, every key still goes on to super, so Back
        // finishes the activity unless the channel list was open.
        if (event.getAction() == KeyEvent.ACTION_DOWN && !isM3uMode) {
            int keyCode = event.getKeyCode();
            // The guide key toggles the EPG dialog for currentChannel, passing its id and name as
            // CH_ID and CH_NAME; isEpgDialogShown records which way the toggle went.
            if (keyCode == KeyEvent.KEYCODE_GUIDE) {
                if (isEpgDialogShown) {
                    epgDialog.dismiss();
                    isEpgDialogShown = false;
                } else {
                    isEpgDialogShown = true;
                    Bundle bundle = new Bundle();
                    bundle.putInt("CH_ID", currentChannel.id);
                    bundle.putString("CH_NAME", currentChannel.name);
                    epgDialog.setArguments(bundle);
                    epgDialog.show(getFragmentManager(), "fragment");
                }
            } else {
                // Left, while the category list has focus, makes the categories the paging target
                // and moves focus back to the saved category after scrolling to it.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (isChannelListShown && categoryRecycler.hasFocus()) {
                        focusArea = 1;
                        categoryLayoutManager.scrollToPosition(savedCategoryIndex);
                        // The 400 ms wait gives the RecyclerView time to lay out the item it
                        // scrolled to, since findViewByPosition only returns views that are
                        // attached.
                        uiHandler.postDelayed(new Runnable() {
                            public void run() {
                                categoryLayoutManager.findViewByPosition(savedCategoryIndex).requestFocus();
                            }
                        }, 400);
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // Right, while the channel list has focus, makes the channels the paging
                    // target and refocuses the row of the playing channel.
                    if (isChannelListShown && channelRecycler.hasFocus()) {
                        focusArea = 0;
                        channelLayoutManager.scrollToPosition(channelIndex);
                        uiHandler.postDelayed(new Runnable() {
                            public void run() {
                                channelLayoutManager.findViewByPosition(channelIndex).requestFocus();
                            }
                        }, 400);
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
                    // Page Up calls the methods that move the cursor toward the end of the list,
                    // and Page Down calls those that move it toward the start. focusArea picks
                    // whether channels or categories move.
                    if (isChannelListShown) {
                        if (focusArea == 0) {
                            pageDownChannels();
                        }
                        if (focusArea == 1) {
                            pageDownCategories();
                        }
                    }

                } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
                    if (isChannelListShown) {
                        if (focusArea == 0) {
                            pageUpChannels();
                        }
                        if (focusArea == 1) {
                            pageUpCategories();
                        }
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_START) {
                    // While PIP is active, down and up are consumed here, so neither the main
                    // player nor the focus moves.
                    if (isPipActive) {
                        return true;
                    }
                    // With the list open, the cursor moves only if the RecyclerView itself holds
                    // focus. With it closed, down zaps to the previous channel and up to the next.
                    if (isChannelListShown) {
                        if (channelRecycler.isFocused()) {
                            nextChannel();
                        }
                        if (categoryRecycler.isFocused()) {
                            nextCategory();
                        }
                    } else {
                        previousChannel();
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R1) {
                    if (isPipActive) {
                        return true;
                    }
                    if (isChannelListShown) {
                        if (channelRecycler.isFocused()) {
                            previousChannel();
                        }
                        if (categoryRecycler.isFocused()) {
                            previousCategory();
                        }
                    } else {
                        nextChannel();
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == 353 || event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                    if (!isChannelListShown) {
                        channelLayoutManager.scrollToPosition(channelIndex);
                        uiHandler.postDelayed(new Runnable() {
                            public void run() {
                                channelLayoutManager.findViewByPosition(channelIndex).requestFocus();
                            }
                        }, 400);
                        toggleChannelList();
                    } else if (channelRecycler.isFocused()) {
                        // Saved first so that the 0 key can return to the channel being left.
                        previousChannelIndex = channelIndex;
                        channelIndex = channelPosition;
                        playChannel(channels.get(channelIndex));
                    }

                } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    // Back dismisses the EPG dialog if it is open. If the list is open, Back
                    // closes it and the key is consumed here.
                    if (isEpgDialogShown) {
                        epgDialog.dismiss();
                        isEpgDialogShown = false;
                    }
                    if (isChannelListShown) {
                        toggleChannelList();
                        return true;
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_INFO) {
                    // Info shows or hides the info bar, but only while the list is closed.
                    if (!isChannelListShown) {
                        if (infoBar.getVisibility() == View.GONE) {
                            infoBar.setVisibility(View.VISIBLE);

                        } else {
                            infoBar.setVisibility(View.GONE);
                        }
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_TV_SATELLITE_CS) {
                    // Both keys toggle recording, the same way as the record button.
                    if (isRecording) {
                        stopRecording();
                    } else {
                        startRecording();
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_TV_INPUT_HDMI_1) {
                    if (isRecording) {
                        stopRecording();
                    } else {
                        startRecording();
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEMICOLON) {
                    startActivity(new Intent(this, RecordingsActivity.class));
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_0) {
                    // A 0 typed as the first digit goes back to the previous channel.
                    // previousChannelIndex is left as it is, so pressing 0 again replays the same
                    // channel. Once digits are showing, 0 becomes part of the number.
                    if (pressHolder.getVisibility() == View.GONE) {
                        // return to the previously watched channel
                        channelIndex = previousChannelIndex;
                        playChannel(channels.get(channelIndex));
                    } else {
                        appendDigit(0);
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_1) {
                    // Digits 1 to 9 always add to the typed number.
                    appendDigit(1);
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_2) {
                    appendDigit(2);
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_3) {
                    appendDigit(3);
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_4) {
                    appendDigit(4);
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_5) {
                    appendDigit(5);
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_6) {
                    appendDigit(6);
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_7) {
                    appendDigit(7);
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_8) {
                    appendDigit(8);
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_9) {
                    appendDigit(9);
                }
            }
        }
        // Handled keys still reach super, so the system also moves focus for the arrow keys.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        if (v == headerView) {

        } else if (v == refreshButton) {
            // Restarts the channel at channelIndex in the main player, including after an offline
            // notice.
            playChannel(channels.get(channelIndex));
        } else if (v == favoriteButton) {
            // Favorites set through this button are kept in MyApplication.preferences, and the
            // icon switches to show the new state. The stars in the channel list read
            // favoritesStore instead.
            if (currentChannel != null) {
                if (!MyApplication.preferences.isChannelFavorite(currentChannel.id)) {
                    MyApplication.preferences.addFavoriteChannel(currentChannel.id);
                    Toast.makeText(this, R.string.added_to_favorites, Toast.LENGTH_LONG).show();
                    favoriteButton.setImageResource(R.drawable.ic_favorite_2);
                } else {
                    MyApplication.preferences.removeFavoriteChannel(currentChannel.id);
                    Toast.makeText(this, R.string.removed_to_favorites, Toast.LENGTH_LONG).show();
                    favoriteButton.setImageResource(R.drawable.ic_favorites);
                }
            }
        } else if (v == menuButton) {
            openOptionsMenu();
        } else if (v == volumeUpButton) {
            // The volume buttons change the volume through AudioManager, and FLAG_PLAY_SOUND asks
            // for the feedback sound.
            audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
        } else if (v == volumeDownButton) {
            audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
        } else if (v == volumeMuteButton) {
            audioManager.adjustVolume(AudioManager.ADJUST_TOGGLE_MUTE, AudioManager.FLAG_PLAY_SOUND);
        } else if (v == recordButton) {
            if (!isRecording) {
                startRecording();
            } else {
                stopRecording();
            }
        } else if (v == pipButton) {
            togglePip();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video);
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the window is visible. The dim wake lock taken below is held
        // until onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // M3U_LIST selects single-link mode, and M3U_CHANNEL holds the link to play in that mode.
        isM3uMode = getIntent().getBooleanExtra("M3U_LIST", false);
        m3uUrl = getIntent().getStringExtra("M3U_CHANNEL");

        channels = new ArrayList<>();
        MyApplication.isNetworkConnected();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        wakeLock.acquire();
        epgButton = (Button) findViewById(R.id.btn_epg);
        // Toggles the side list and shows the EPG panel, loading rows for the current channel if
        // one is set.
        epgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleChannelList();
                epgLayout.setVisibility(View.VISIBLE);
                if (currentChannel != null) {
                    loadEpg(currentChannel.id);
                }
            }
        });
        epgLayout = (LinearLayout) findViewById(R.id.epg);

        epgRecycler = (RecyclerView) findViewById(R.id.rv_epg);
        epgRecycler.setLayoutManager(new LinearLayoutManager(this));
        closeEpgButton = (Button) findViewById(R.id.btn_close_epg);
        closeEpgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                epgLayout.setVisibility(View.GONE);
            }
        });
        epgEntries = new ArrayList<>();

        epgAdapter = new EpgAdapter();
        epgRecycler.setAdapter(epgAdapter);

        //screen resolution stuff
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getMetrics(metrics);
        progressBar = (ProgressBar) findViewById(R.id.videoProgressBar);
        statusText = (TextView) findViewById(R.id.txt_channel_name);
        rootFrame = (FrameLayout) findViewById(R.id.root);
        infoBar = (LinearLayout) findViewById(R.id.info_bar);
        channelLogo = (NetworkImageView) findViewById(R.id.img_channel);
        channelTitle = (TextView) findViewById(R.id.txt_channel);
        channelNumber = (TextView) findViewById(R.id.txt_channel_num);
        pressHolder = (LinearLayout) findViewById(R.id.press_holder);
        pressText = (TextView) findViewById(R.id.txt_press_holder);
        // The lists, digit entry, record timer and menu button exist only outside M3U mode; in M3U
        // mode the info bar is hidden instead.
        if (!isM3uMode) {
            categoryLayoutManager = new LinearLayoutManager(this);

            channelRecycler = (RecyclerView) findViewById(R.id.rv_channels);
            channelLayoutManager = new LinearLayoutManager(this);
            channelAdapter = new ChannelAdapter();
            channelRecycler.setLayoutManager(channelLayoutManager);
            channelRecycler.setAdapter(channelAdapter);

            //mouse scrolling
            channelRecycler.setOnGenericMotionListener(new View.OnGenericMotionListener() {
                @Override
                public boolean onGenericMotion(View v, MotionEvent event) {

                    // Only pointer sources such as a mouse wheel scroll the list. A negative
                    // vertical axis, meaning wheel down, moves the content 50 pixels down, and a
                    // positive one moves it 50 up. Returning true consumes every generic motion
                    // event, pointer or not.
                    if (0 != (event.getSource() & InputDevice.SOURCE_CLASS_POINTER)) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_SCROLL:
                                if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f) {
                                    channelRecycler.scrollBy(0, 50);
                                } else {
                                    channelRecycler.scrollBy(0, -50);
                                }
                                break;
                        }
                    }
                    return true;
                }
            });

            categories = new ArrayList<>();
            mode = getIntent().getIntExtra("MODE", 0);
            // In mode 0 the unlocked categories get a Favorites entry at index 0 with id -5, the
            // id that CategoryAdapter maps to the favorite channels. Its position field holds a
            // drawable resource id.
            if (mode == 0) {
                categories = MyApplication.preferences.getUnlockedCategories();
                Category cat = new Category();
                cat.id = -5;
                cat.name = "Favorites";
                cat.position = R.drawable.ic_dv_favorites;
                cat.icon = "";
                categories.add(0, cat);

            }
            categoryRecycler = (RecyclerView) findViewById(R.id.rv_categories);
            categoryRecycler.setLayoutManager(categoryLayoutManager);
            categoryAdapter = new CategoryAdapter();
            categoryRecycler.setAdapter(categoryAdapter);
            channelListHolder = (LinearLayout) findViewById(R.id.list_holder);

            //mouse scrolling
            categoryRecycler.setOnGenericMotionListener(new View.OnGenericMotionListener() {
                @Override
                public boolean onGenericMotion(View v, MotionEvent event) {
                    if (0 != (event.getSource() & InputDevice.SOURCE_CLASS_POINTER)) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_SCROLL:
                                if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f) {
                                    categoryRecycler.scrollBy(0, 50);
                                } else {
                                    categoryRecycler.scrollBy(0, -50);
                                }
                                break;
                        }
                    }
                    return true;
                }
            });

            // A long press anywhere on the root frame opens the options menu; see onLongClick.
            rootFrame.setOnClickListener(this);
            rootFrame.setOnLongClickListener(this);
            favoritesStore = new StreamDatabase(this);
            pressHandler = new Handler();
            // Runs two seconds after the last digit. Typed 12 plays the channel at index 11 if the
            // list has at least 12 channels; 0 or a number past the end plays nothing. In every
            // case the digits are cleared and the overlay hidden.
            pressClearTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        // This local channelIndex is the typed 1-based number; the field of the
                        // same name is reached through VideoActivity.this.
                        int channelIndex = Integer.parseInt(typedDigits);
                        if (channelIndex > 0 && channelIndex <= channels.size()) {
                            previousChannelIndex = VideoActivity.this.channelIndex;
                            VideoActivity.this.channelIndex = channelIndex - 1;
                            playChannel(channels.get(channelIndex - 1));
                        }
                        typedDigits = "";
                        pressHolder.setVisibility(View.GONE);
                    } catch (Exception e) {

                    }
                }
            };
            recordTimerLayout = (FrameLayout) findViewById(R.id.record_timer);
            recordTimerText = (TextView) findViewById(R.id.txt_record_timer);
            menuButton = (ImageView) findViewById(R.id.info_bar_btn_menu);
            menuButton.setOnClickListener(this);
        } else {
            infoBar.setVisibility(View.GONE);
        }

        // One dialog instance is reused for every guide request, with new arguments set before
        // each show.
        epgDialog = new EpgDialog();
        VolleyManager volleyManager = VolleyManager.getInstance();
        imageLoader = volleyManager.getImageLoader();
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        volumeUpButton = (ImageButton) findViewById(R.id.btn_volup);
        volumeUpButton.setOnClickListener(this);

        volumeDownButton = (ImageButton) findViewById(R.id.btn_voldown);
        volumeDownButton.setOnClickListener(this);

        volumeMuteButton = (ImageButton) findViewById(R.id.btn_voloff);
        volumeMuteButton.setOnClickListener(this);

        recordButton = (ImageButton) findViewById(R.id.btn_record);
        recordButton.setOnClickListener(this);

        /** init main player **/
        mainSurface = (SurfaceView) findViewById(R.id.main_surface);
        /*** PIP Player **/
        pipHolder = (FrameLayout) findViewById(R.id.player_holder1);
        // Clicking the PIP window toggles the side list and turns up the PIP player's sound.
        pipHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPip = 1;
                toggleChannelList();
                exoPlayer.setVolume(100);
            }
        });
        // The PIP player is heard only while its window holds focus and is muted as focus leaves.
        pipHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    exoPlayer.setVolume(100);
                } else {
                    exoPlayer.setVolume(0);
                }
            }
        });
        pipProgressBar = (ProgressBar) findViewById(R.id.pbar1);
        pipSurface = (SurfaceView) findViewById(R.id.player_surface1);
        // setZOrderOnTop places the PIP surface above the main SurfaceView, which would otherwise
        // cover it.
        pipSurface.setZOrderOnTop(true);
        pipButton = (LinearLayout) findViewById(R.id.btn_pip);
        pipButton.setOnClickListener(this);
        ExoTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // Uses adaptive track selection with a bandwidth meter. The player starts playing as soon
        // as it is ready, with its volume at 0.
        exoPlayer = new SimpleExoPlayer.Builder(this).setBandwidthMeter(new DefaultBandwidthMeter.Builder(this).build())
                .setTrackSelector(new DefaultTrackSelector(this, trackSelectionFactory)).build();
        exoPlayer.setVideoSurfaceView(pipSurface);
        exoPlayer.setPlayWhenReady(true);
        exoPlayer.setVolume(0);
        exoPlayer.addListener(new com.google.android.exoplayer2.Player.EventListener() {
            @Override
            public void onTimelineChanged(com.google.android.exoplayer2.Timeline timeline, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // The PIP spinner follows loading; onIsPlayingChanged also hides it.
                if (isLoading) {
                    pipProgressBar.setVisibility(View.VISIBLE);
                } else {
                    pipProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            // A PIP failure only shows a toast; the window stays open.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Toast.makeText(VideoActivity.this, "Failed to play this channel", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(final PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // Any change of the playing state hides the PIP spinner, whether playback started
                // or stopped.
                pipProgressBar.setVisibility(View.GONE);
            }
        });
        pipSurface.setClickable(true);

        mainSurface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the main picture shows or hides the side list.
                toggleChannelList();
            }
        });
        // The libVLC player renders into mainSurface; attachViews binds the surface set just
        // before it.
        libVlc = new LibVLC(this);
        vlcPlayer = new MediaPlayer(libVlc);
        vlcPlayer.getVLCVout().setVideoView(mainSurface);
        vlcPlayer.getVLCVout().attachViews();

        // playVlc shows the spinner; buffering shows it, the other states hide it, and the end
        // of the stream closes the player.
        vlcPlayer.setEventListener(new VlcEventListener(this));
    }

    /**
     * Moves the category cursor forward by the visible row span, clamped to the last index. With
     * rows 4 to 10 visible a page is 6, so from 8 the cursor goes to 14, or to 11 in a list of 12.
     */
    private void pageDownCategories() {
        int itemsPerPage = categoryLayoutManager.findLastVisibleItemPosition() - categoryLayoutManager.findFirstVisibleItemPosition();
        int nextPosition = focusedCategory + itemsPerPage;
        if (nextPosition < categories.size()) {
            focusedCategory = nextPosition;
        } else {
            focusedCategory = categories.size() - 1;
        }
        categoryRecycler.smoothScrollToPosition(focusedCategory);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                categoryLayoutManager.findViewByPosition(focusedCategory).requestFocus();
            }
        }, 400);
    }

    /**
     * Moves the category cursor back by the visible row span, stopping at 0. With a page of 6 and
     * the cursor at 3, 3 - 6 is below 0, so it goes to 0.
     */
    private void pageUpCategories() {
        int itemsPerPage = categoryLayoutManager.findLastVisibleItemPosition() - categoryLayoutManager.findFirstVisibleItemPosition();
        int nextPosition = focusedCategory - itemsPerPage;
        if (nextPosition >= 0) {
            focusedCategory = nextPosition;
        } else {
            focusedCategory = 0;
        }
        categoryRecycler.smoothScrollToPosition(focusedCategory);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                categoryLayoutManager.findViewByPosition(focusedCategory).requestFocus();
            }
        }, 400);

    }

    /**
     * Moves only the cursor and stops at the last category; no category is selected until a row is
     * clicked.
     */
    private void nextCategory() {
        if (focusedCategory < categories.size() - 1) {
            focusedCategory++;
        }
    }

    /**
     * Moves only the cursor and stops at the first category.
     */
    private void previousCategory() {
        if (focusedCategory > 0) {
            focusedCategory--;
        }
    }

    /**
     * channelPosition always moves, within the list. The channel itself changes only with the list
     * closed: the next one plays, and nothing happens at the last channel, with no wrap to the
     * start.
     */
    private void nextChannel() {
        if (channelPosition < channels.size() - 1) {
            channelPosition++;
        }
        if (!isChannelListShown) {
            if (channelIndex < channels.size() - 1) {
                previousChannelIndex = channelIndex;
                channelIndex++;
                playChannel(channels.get(channelIndex));
            }
        }
    }

    /**
     * Same as nextChannel toward the start of the list: with the list closed the previous channel
     * plays, and nothing happens at index 0.
     */
    private void previousChannel() {
        if (channelPosition > 0) {
            channelPosition--;
        }
        if (!isChannelListShown) {
            if (channelIndex > 0) {
                previousChannelIndex = channelIndex;
                channelIndex--;
                playChannel(channels.get(channelIndex));
            }
        }
    }

    /**
     * Empties the panel's rows and asks the API for the channel's programmes with mode epg and
     * channel_id. Each array element needs title, description, start and end. An element missing
     * one throws JSONException, is logged and left out, and the adapter refreshes once after the
     * loop. On an error nothing is added.
     */
    private void loadEpg(int chId) {
        epgEntries.clear();
        JSONObject params = new JSONObject();
        try {
            params.put("mode", "epg");
            params.put("channel_id", chId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().requestArray(params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    EpgEntry epg = new EpgEntry();
                    try {
                        JSONObject event = response.getJSONObject(i);
                        epg.title = event.getString("title");
                        epg.description = event.getString("description");
                        epg.start = event.getString("start");
                        epg.end = event.getString("end");
                        epgEntries.add(epg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                epgAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {

            }
        });
    }

    /**
     * Ignores a sixth digit. Otherwise it shows the overlay and restarts the two-second timer, so
     * the number is acted on only after a pause: typing 1, 2 and 5 within two seconds of each
     * other plays channel 125.
     */
    private void appendDigit(int digit) {
        if (typedDigits.length() == 5) return;
        pressHolder.setVisibility(View.VISIBLE);
        typedDigits = typedDigits + digit;
        pressText.setText(typedDigits);
        pressHandler.removeCallbacks(pressClearTask);
        pressHandler.postDelayed(pressClearTask, 2000);
    }

    /**
     * Pages the channel cursor the same way as the categories, but waits 300 ms before focusing.
     * With 20 channels, rows 0 to 7 visible and the cursor at 15, a page is 7 and 22 is past the
     * end, so the cursor goes to 19.
     */
    private void pageDownChannels() {
        int itemsPerPage = channelLayoutManager.findLastVisibleItemPosition() - channelLayoutManager.findFirstVisibleItemPosition();
        int nextPosition = channelPosition + itemsPerPage;
        if (nextPosition < channels.size()) {
            channelPosition = nextPosition;
        } else {
            channelPosition = channels.size() - 1;
        }
        channelRecycler.smoothScrollToPosition(channelPosition);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                channelLayoutManager.findViewByPosition(channelPosition).requestFocus();
            }
        }, 300);
    }

    /**
     * Pages the channel cursor back by the visible row span, stopping at 0.
     */
    private void pageUpChannels() {
        int itemsPerPage = channelLayoutManager.findLastVisibleItemPosition() - channelLayoutManager.findFirstVisibleItemPosition();
        int nextPosition = channelPosition - itemsPerPage;
        if (nextPosition >= 0) {
            channelPosition = nextPosition;
        } else {
            channelPosition = 0;
        }
        channelRecycler.smoothScrollToPosition(channelPosition);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                channelLayoutManager.findViewByPosition(channelPosition).requestFocus();
            }
        }, 300);
    }

    /**
     * Shows the spinner, which the VLC event listener hides once the stream plays, stops or fails.
     * A running stream is stopped before the new Media is set and played.
     */
    private void playVlc(String url) {
        progressBar.setVisibility(View.VISIBLE);
        if (vlcPlayer.isPlaying()) {
            vlcPlayer.stop();
        }

        Media media = new Media(libVlc, Uri.parse(url));
        vlcPlayer.setMedia(media);
        vlcPlayer.play();
    }

    private void playExoPlayer(String url) {
        // stop(true) resets the player, so the previous source is dropped before the new one is
        // prepared. The source is a progressive ProgressiveMediaSource, not an adaptive one.
        exoPlayer.stop(true);
        Uri videoUri = Uri.parse(url);
        // Each call builds a new HTTP data source factory with the user agent exoplayer.
        DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer");
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(videoUri));
        exoPlayer.prepare(videoSource);
    }

    /**
     * Turns libVLC events into spinner and toast updates. The weak reference is read only to
     * finish the activity at the end of the stream; the spinner and toasts go through the outer
     * activity directly.
     */
    private class VlcEventListener implements MediaPlayer.EventListener {
        private WeakReference<VideoActivity> activityRef;

        public VlcEventListener(VideoActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            VideoActivity activity = activityRef.get();
            switch (event.type) {
                case MediaPlayer.Event.Buffering:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case MediaPlayer.Event.Playing:
                case MediaPlayer.Event.Paused:
                case MediaPlayer.Event.Stopped:
                case MediaPlayer.Event.TimeChanged:
                    progressBar.setVisibility(View.GONE);
                    break;
                // The end of a stream closes the activity, so a finished link or channel returns
                // to the previous screen.
                case MediaPlayer.Event.EndReached:
                    Log.d("VideoActivity", "MediaPlayerEndReached");
                    activity.finish();
                    break;
                case MediaPlayer.Event.EncounteredError:
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(VideoActivity.this, "Failed to play media", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The items of this menu are handled in onOptionsItemSelected and updated in
        // onPrepareOptionsMenu before each showing.
        getMenuInflater().inflate(R.menu.menu_player, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The VLC player is released before its LibVLC instance. The wake lock taken in onCreate
        // is released here too.
        super.onDestroy();

        if (libVlc != null) {
            vlcPlayer.release();
            libVlc.release();
        }
        exoPlayer.release();
        wakeLock.release();
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on the root frame opens the options menu, and true consumes every long
        // press that reaches this method.
        if (v == rootFrame) {
            openOptionsMenu();
        }
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Opens the same guide dialog as the guide key, for currentChannel.
            case R.id.action_epg:
                // M3U mode has no channel, so no guide.
                if (isM3uMode)
                    break;
                isEpgDialogShown = true;
                Bundle bundle = new Bundle();
                bundle.putInt("CH_ID", currentChannel.id);
                bundle.putString("CH_NAME", currentChannel.name);
                epgDialog.setArguments(bundle);
                epgDialog.show(getFragmentManager(), "fragment");
                break;
            case R.id.action_show_recordings:
                startActivity(new Intent(this, RecordingsActivity.class));
                break;
            case R.id.action_start_recording:
                if (!isRecording) {
                    startRecording();
                } else {
                    stopRecording();
                }
                break;
            case R.id.action_play:
                // M3U mode has no channel list: its link is played again.
                if (isM3uMode)
                    playUrl(m3uUrl);
                else
                    playChannel(channels.get(channelIndex));
                break;
            case R.id.action_favorite:
                if (currentChannel != null) {
                    if (!MyApplication.preferences.isChannelFavorite(currentChannel.id)) {
                        MyApplication.preferences.addFavoriteChannel(currentChannel.id);
                        Toast.makeText(this, R.string.added_to_favorites, Toast.LENGTH_LONG).show();
                    } else {
                        MyApplication.preferences.removeFavoriteChannel(currentChannel.id);
                        Toast.makeText(this, R.string.removed_to_favorites, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Each ratio item stores the choice for the current channel and applies it to the VLC
            // player. Default stores and applies null, which means the stream's own ratio.
            case R.id.resolution_default:
                saveResolution(null);
                break;
            case R.id.resolution_3_2:
                saveResolution("3:2");
                break;
            case R.id.resolution_4_3:
                saveResolution("4:3");
                break;
            case R.id.resolution_5_4:
                saveResolution("5:4");
                break;
            case R.id.resolution_16_9:
                saveResolution("16:9");
                break;
            case R.id.resolution_16_10:
                saveResolution("16:10");
                break;
            case R.id.resolution_17_9:
                saveResolution("17:9");
                break;
        }
        // super is called for every item, whether handled here or not.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the PIP ExoPlayer stops on pause; the main VLC player keeps running until onStop.
        exoPlayer.stop();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Ticks the ratio item that matches aspectRatioText, with Default when aspectRatio is
        // null. The record and favorite titles are set to the action each will now take.
        int resId = 0;
        if (aspectRatio == null) {
            resId = R.id.resolution_default;
        } else if (aspectRatioText.equals("3:2")) {
            resId = R.id.resolution_3_2;
        } else if (aspectRatioText.equals("4:3")) {
            resId = R.id.resolution_4_3;
        } else if (aspectRatioText.equals("5:4")) {
            resId = R.id.resolution_5_4;
        } else if (aspectRatioText.equals("16:9")) {
            resId = R.id.resolution_16_9;
        } else if (aspectRatioText.equals("16:10")) {
            resId = R.id.resolution_16_10;
        } else if (aspectRatioText.equals("17:9")) {
            resId = R.id.resolution_17_9;
        }
        if (resId != 0) {
            MenuItem item = menu.findItem(resId);
            item.setChecked(true);
        }

        MenuItem recordItem = null;
        if (isRecording) {
            recordItem = menu.findItem(R.id.action_start_recording);
            recordItem.setTitle(R.string.stop_recording);
        } else {
            recordItem = menu.findItem(R.id.action_start_recording);
            recordItem.setTitle(R.string.start_recording);
        }

        if (currentChannel != null) {
            boolean isChannelFavorite = MyApplication.preferences.isChannelFavorite(currentChannel.id);
            MenuItem favoriteItem = menu.findItem(R.id.action_favorite);
            favoriteItem.setTitle(!isChannelFavorite ? R.string.add_to_favorites : R.string.remove_from_favorites);
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored ar value, which falls back to 16:9 when it is missing or blank.
        aspectRatioSetting = MyApplication.preferences.getMetaValue("ar");
        if (aspectRatioSetting == null || aspectRatioSetting.trim().length() == 0) {
            aspectRatioSetting = "16:9";
        }
        if (!isM3uMode) {
            if (mode == 0) {
                // An empty list means first entry, so the list is loaded from CATEGORY_ID: -1
                // means every unlocked channel, -2 the favorites, and any other value that
                // category. A matching category also becomes the saved and focused one. On later
                // resumes the list is kept and channelIndex is replayed.
                if (channels.size() == 0) {
                    int categoryId = getIntent().getIntExtra("CATEGORY_ID", -1);
                    if (categoryId != -1) {
                        for (int i = 0; i < categories.size(); i++) {
                            if (categories.get(i).id == categoryId) {
                                savedCategoryIndex = i;
                                focusedCategory = i;
                                break;
                            }
                        }
                    }
                    if (categoryId == -2) {
                        channels = MyApplication.preferences.getFavoriteChannels();
                    } else {
                        if (categoryId == -1) {
                            channels = MyApplication.preferences.getUnlockedChannels();
                        } else {
                            channels = MyApplication.preferences.getChannelsByCategory(categoryId);
                        }
                    }
                    int channelId = getIntent().getIntExtra("CHANNEL_ID", 0);
                    boolean isFavorite = getIntent().getBooleanExtra("IS_FAVORITE", false);
                    // With IS_FAVORITE, CHANNEL_ID is a channel id that is looked up in the list.
                    // Otherwise it is used directly as an index into the list.
                    if (isFavorite) {
                        for (int i = 0; i < channels.size(); i++) {
                            if (channels.get(i).id == channelId) {
                                currentChannel = channels.get(i);
                                // From here on CHANNEL_ID stands for the channel's list index.
                                channelId = i;
                                break;
                            }
                        }
                    } else {
                        currentChannel = channels.get(channelId);
                    }
                    // The cursor, the current index and the list scroll all start on the chosen
                    // channel.
                    channelPosition = channelId;
                    previousChannelIndex = channelIndex;
                    channelIndex = channelId;
                    playChannel(currentChannel);
                    channelRecycler.scrollToPosition(channelPosition);
                } else {
                    playChannel(channels.get(channelIndex));
                }
            } else {
                getIntent().getStringExtra("MOVIE_URL");
            }
            // Focus goes to the root frame so that no list row holds it at the start.
            rootFrame.requestFocus();
        } else {
            // M3U mode plays the single link from M3U_CHANNEL again on every resume.
            playUrl(m3uUrl);
        }
        // Registered on every resume; the listener removes itself after one pre-draw pass.
        setupVideoSizeListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the main player. Outside M3U mode, stopRecording also runs when nothing is
        // recording, which only resets the timer views.
        if (vlcPlayer != null) {
            vlcPlayer.stop();
        }
        if (!isM3uMode) {
            stopRecording();
        }
    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {

    }

    /**
     * Shows the channel's logo, name and 1-based number for five seconds. The number comes from
     * its place in channels, so the third channel reads 3, and a channel not in the list reads 0.
     * The hide task also returns focus to the root frame.
     */
    private void showChannelInfo(PlaylistUrl channel) {
        currentChannel = channel;
        infoBar.setVisibility(View.VISIBLE);
        channelLogo.setImageUrl(currentChannel.logo, VolleyManager.getInstance().getImageLoader());
        channelTitle.setText(currentChannel.name);
        channelNumber.setText("" + (channels.indexOf(channel) + 1));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                infoBar.setVisibility(View.GONE);
                channelLogo.setImageResource(android.R.color.transparent);
                channelTitle.setText("");
                rootFrame.requestFocus();
            }
        }, 5000);
    }

    /**
     * Plays a raw link, used for the M3U stream. When offline it shows a notice for two seconds
     * and plays nothing.
     */
    private void playUrl(String url) {
        if (!MyApplication.isNetworkConnected()) {
            statusText.setText("You are offline");
            statusHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    statusText.setText("");
                }
            }, 2000);
            return;
        }
        playVlc(url);
    }

    /**
     * currentChannel is set even when offline, so menu actions and recording follow the chosen
     * channel although nothing plays. Online, the info bar and the channel name in the status text
     * appear before the channel's URL goes to libVLC.
     */
    private void playChannel(final PlaylistUrl channel) {
        currentChannel = channel;
        if (!MyApplication.isNetworkConnected()) {
            statusText.setText("You are offline");
            statusHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    statusText.setText("");
                }
            }, 2000);
            return;
        }
        showChannelInfo(channel);
        currentUrl = "" + channel.buildUrl();
        setTitle(channel.name);
        statusText.setText(channel.name);
        statusHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                statusText.setText("");
            }
        }, 2000);
        playVlc(currentUrl);
    }

    /**
     * Reads the activity's channels list directly, so replacing that list needs
     * notifyDataSetChanged, as the category click does.
     */
    public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {
        @Override
        public int getItemCount() {
            if (channels == null) return 0;
            return channels.size();
        }

        @Override
        public void onBindViewHolder(ChannelViewHolder viewHolder, int position) {
            viewHolder.bind(channels.get(position), position);
        }

        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(R.layout.channels_side_list_item, viewGroup, false);
            return new ChannelViewHolder(view);
        }

        public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public int position = 0;
            public PlaylistUrl channel;
            public ImageView favoriteIcon;
            public ImageView imageView;
            public TextView nameView;

            public ChannelViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.img_item);
                favoriteIcon = (ImageView) view.findViewById(R.id.img_favorite);
                nameView = (TextView) view.findViewById(R.id.txt_channel_name);
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.root);
                linearLayout.setOnClickListener(this);
                // A long press asks for confirmation, then adds the channel to favoritesStore or
                // removes it from there and updates the star. The negative button does nothing.
                linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (!favoritesStore.isChannelFavorite(channel.id)) {
                            DialogHelper.showConfirm(VideoActivity.this, "Add To Favorites", "Add this channel to favorites?", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    favoritesStore.addFavoriteChannel(channel.id);
                                    favoriteIcon.setVisibility(View.VISIBLE);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                        } else {
                            DialogHelper.showConfirm(VideoActivity.this, "Delete From Favorites", "Delete this channel from favorites?", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    favoritesStore.removeFavoriteChannel(channel.id);
                                    favoriteIcon.setVisibility(View.GONE);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                        }
                        return true;
                    }
                });
                // With PIP active, moving focus onto a row starts that channel in the PIP player,
                // so browsing the list previews channels.
                linearLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (isPipActive) {
                            if (hasFocus) {
                                playExoPlayer(channel.buildUrl());
                            }
                        }

                    }
                });
            }

            /**
             * The logo is loaded through the shared Volley ImageLoader, and load errors are
             * ignored. The star shows only when favoritesStore holds the channel.
             */
            public void bind(final PlaylistUrl channel, int position) {
                this.position = position;
                this.channel = channel;
                nameView.setText("" + channel.name);
                imageLoader.get(channel.logo, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        imageView.setImageBitmap(response.getBitmap());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                if (favoritesStore.isChannelFavorite(channel.id)) {
                    favoriteIcon.setVisibility(View.VISIBLE);
                } else {
                    favoriteIcon.setVisibility(View.GONE);
                }
            }

            /**
             * Every click makes this row both the current channel and the cursor. With PIP active,
             * a second click on the row already chosen closes PIP, and any other row plays in the
             * PIP window while the main player is left as it is. Without PIP the row plays in the
             * main player.
             */
            @Override
            public void onClick(View v) {
                previousChannelIndex = channelIndex;
                channelIndex = position;
                channelPosition = position;
                currentChannel = channel;
                if (isPipActive && previousChannelIndex == channelIndex) {
                    togglePip();
                } else {
                    if (isPipActive) {
                        playExoPlayer(channel.buildUrl());
                    } else {
                        playChannel(channel);
                    }
                }
            }
        }

    }

    /**
     * Reads the activity's categories list directly; the list is built once in onCreate.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
        @Override
        public int getItemCount() {
            if (categories == null) return 0;
            return categories.size();
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder viewHolder, int position) {
            viewHolder.bind(categories.get(position), position);
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(R.layout.categories_side_list_item, viewGroup, false);
            return new CategoryViewHolder(view);
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public Category category;
            public ImageView iconView;
            public TextView nameView;
            public int position = 0;

            public CategoryViewHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.txt_channel_name);
                iconView = (ImageView) view.findViewById(R.id.img_item);
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.root);
                linearLayout.setOnClickListener(this);
            }

            /**
             * The icon comes through the shared ImageLoader, and load errors are ignored.
             */
            public void bind(final Category category, int position) {
                this.position = position;
                this.category = category;
                nameView.setText("" + category.name);
                imageLoader.get(category.icon, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        iconView.setImageBitmap(response.getBitmap());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
            }

            /**
             * Swaps in the category's channels, or the favorites for id -5, resets both channel
             * indices to 0 and refreshes the list. Nothing plays until a channel is chosen. The
             * choice is also kept in the two MyApplication category fields.
             */
            @Override
            public void onClick(View v) {
                MyApplication.selectedChannelsCategoryId = category.id;
                if (MyApplication.selectedChannelsCategoryId == -5) {
                    channels = MyApplication.preferences.getFavoriteChannels();
                } else {
                    channels = MyApplication.preferences.getChannelsByCategory(MyApplication.selectedChannelsCategoryId);
                }
                channelIndex = 0;
                channelPosition = 0;
                channelAdapter.notifyDataSetChanged();
                savedCategoryIndex = position;
                MyApplication.selectedCategoryId = category.id;
                focusedCategory = position;
            }
        }

    }

    /**
     * One programme as plain strings from the API, shown without formatting.
     */
    private class EpgEntry {
        public String description;
        public String end;
        public String start;
        public String title;
    }

    private class EpgViewHolder extends RecyclerView.ViewHolder {
        private TextView descriptionView;
        private TextView endView;
        private TextView startView;
        private TextView titleView;

        public EpgViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.txt_title);
            descriptionView = (TextView) view.findViewById(R.id.txt_desc);
            startView = (TextView) view.findViewById(R.id.txt_start);
            endView = (TextView) view.findViewById(R.id.txt_end);
        }

        /**
         * Fills the four text views from the entry at this position in epgEntries.
         */
        public void bind(int position) {
            EpgEntry entry = epgEntries.get(position);
            titleView.setText(entry.title);
            descriptionView.setText(entry.description);
            startView.setText(entry.start);
            endView.setText(entry.end);
        }
    }

    /**
     * Sized by epgEntries, which loadEpg refills before it calls notifyDataSetChanged.
     */
    private class EpgAdapter extends RecyclerView.Adapter<EpgViewHolder> {
        @Override
        public int getItemCount() {
            return epgEntries.size();
        }

        @Override
        public void onBindViewHolder(EpgViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public EpgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.epg_list_item, parent, false);
            return new EpgViewHolder(view);
        }
    }

    /**
     * Needs currentChannel to be set, so M3U mode, which has none and no timer views, records
     * nothing. recordSeconds is 0 here, so the first tick shows "0:0:1".
     */
    private void startRecording() {
        if (isM3uMode)
            return;
        // The service gets the channel id as CHANNEL_ID, and the timer's first tick comes one
        // second later.
        Intent intent = new Intent(this, RecordService.class);
        intent.putExtra("CHANNEL_ID", currentChannel.id);
        startService(intent);

        isRecording = true;
        recordTimerLayout.setVisibility(View.VISIBLE);
        recordHandler = new Handler();
        recordHandler.postDelayed(recordTimerTask, 1000);
    }

    /**
     * Stops the service and the timer and clears the display. recordSeconds returns to 0, so the
     * next recording counts from the start. onStop also calls this, so it runs with nothing
     * recording as well.
     */
    private void stopRecording() {
        isRecording = false;
        Intent intent = new Intent(this, RecordService.class);
        stopService(intent);
        if (recordHandler != null) {
            recordHandler.removeCallbacks(recordTimerTask);
            recordHandler = null;
        }
        recordTimerLayout.setVisibility(View.GONE);
        recordTimerText.setText("");
        recordSeconds = 0;
    }

    /**
     * Waits for the first draw pass after resume, when mainSurface has its laid-out size, then
     * passes that size to applyVideoSize. The listener removes itself first so it acts only once,
     * and returning true lets that frame draw. The Runnable is run at once, not posted.
     */
    private void setupVideoSizeListener() {
        ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mainSurface.getViewTreeObserver().removeOnPreDrawListener(this);
                new Runnable() {
                    @Override
                    public void run() {
                        int surfaceWidth = mainSurface.getWidth();
                        int surfaceHeight = mainSurface.getHeight();
                        applyVideoSize(surfaceWidth, surfaceHeight);
                    }
                }.run();
                return true;
            }
        };
        mainSurface.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    /**
     * Sizes the VLC output to the surface and sets scale 0 so that libVLC fits the video to the
     * window. It then forces the surface's own ratio, so the picture fills it: a 1920 by 1080
     * surface gives 1920:1080. A later menu choice replaces this ratio.
     */
    private void applyVideoSize(int width, int height) {
        vlcPlayer.getVLCVout().setWindowSize(width, height);
        vlcPlayer.setScale(0);
        vlcPlayer.setAspectRatio(width + ":" + height);
    }

    /**
     * channelListHolder is set only outside M3U mode, where the list never shows.
     */
    private void toggleChannelList() {
        if (isM3uMode)
            return;
        if (isChannelListShown) {
            channelListHolder.setVisibility(View.GONE);
            isChannelListShown = false;

        } else {
            channelListHolder.setVisibility(View.VISIBLE);
            isChannelListShown = true;
        }
    }

    /**
     * Stores the ratio per channel name under resolution plus the name in the VideoResolution
     * preferences, where null removes the entry, and then applies it. With no current channel,
     * only the player changes.
     */
    private void saveResolution(String aspectRatio) {
        if (currentChannel != null) {
            SharedPreferences prefs = getSharedPreferences("VideoResolution", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("resolution" + currentChannel.name, aspectRatio);
            editor.apply();
        }
        setAspectRatio(aspectRatio);
    }

    /**
     * Splits text such as 16:10 at the colon and divides, 16 / 10 = 1.6. Null clears both fields.
     */
    private void setAspectRatio(String aspectRatio) {
        Float value = null;
        if (aspectRatio == null) {
            value = null;
        } else {
            String[] parts = aspectRatio.split(":");
            float num = Float.valueOf(parts[0]);
            float den = Float.valueOf(parts[1]);
            value = (num / den);
        }
        this.aspectRatio = value;
        this.aspectRatioText = aspectRatio;
        // The player shows the picture in the chosen ratio; null is the stream's own.
        vlcPlayer.setAspectRatio(aspectRatio);
    }

    /**
     * Closing hides the window, drops it below the main surface, resets the PIP player and removes
     * the holder from rootFrame. Opening re-adds the holder, except the first time, raises the
     * surface and shows it. Nothing plays in it until a channel row is focused or clicked.
     */
    private void togglePip() {
        if (isPipActive) {
            pipHolder.setVisibility(View.GONE);
            pipSurface.setZOrderOnTop(false);
            exoPlayer.stop(true);
            rootFrame.removeView(pipHolder);
            isPipActive = false;
        } else {
            if (!isFirstPip) {
                rootFrame.addView(pipHolder);
            } else {
                isFirstPip = false;
            }
            pipSurface.setZOrderOnTop(true);
            pipHolder.setVisibility(View.VISIBLE);
            isPipActive = true;
        }
    }
}
