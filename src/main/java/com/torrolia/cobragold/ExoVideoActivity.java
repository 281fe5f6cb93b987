package com.torrolia.cobragold;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.List;

/**
 * Plays the channel its extras name with ExoPlayer, reading them as VideoActivity does:
 * CATEGORY_ID -2 is the favourites, -1 (the default) all unlocked channels, any other value that
 * category; with IS_FAVORITE, CHANNEL_ID is a channel id, otherwise a position in that list.
 */
public class ExoVideoActivity extends AppCompatActivity {
    SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exo_video);
        int categoryId = getIntent().getIntExtra("CATEGORY_ID", -1);
        List<PlaylistUrl> channels = categoryId == -2 ? MyApplication.preferences.getFavoriteChannels()
                : categoryId == -1 ? MyApplication.preferences.getUnlockedChannels()
                : MyApplication.preferences.getChannelsByCategory(categoryId);
        int channelId = getIntent().getIntExtra("CHANNEL_ID", 0);
        PlaylistUrl channel = null;
        if (getIntent().getBooleanExtra("IS_FAVORITE", false)) {
            for (PlaylistUrl item : channels) {
                if (item.id == channelId) {
                    channel = item;
                }
            }
        } else {
            channel = channels.get(channelId);
        }
        player = MovieExoVideoActivity.play(this, Uri.parse(channel.buildUrl()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
