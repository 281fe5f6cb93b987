// Stand-in for LibVLC's MediaPlayer: keeps the media it was given and reports the playback state
// through the event listener, so the app's player screens run. Nothing is decoded or drawn.
package org.videolan.libvlc;

import android.view.SurfaceView;

public class MediaPlayer {
    public static class Event {
        public static final int Buffering = 259;
        public static final int Playing = 260;
        public static final int Paused = 261;
        public static final int Stopped = 262;
        public static final int EndReached = 265;
        public static final int EncounteredError = 266;
        public static final int TimeChanged = 267;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final IVLCVout vout = new IVLCVout() {
        public void setVideoView(SurfaceView view) {
            videoView = view;
        }

        public void attachViews() {
        }

        public void setWindowSize(int width, int height) {
        }
    };
    private SurfaceView videoView;
    private EventListener listener;
    private String aspectRatio;
    private Media media;
    private boolean playing;
    private final java.util.List<android.net.Uri> slaves = new java.util.ArrayList<>();

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        if (media == null) {
            return;
        }
        playing = true;
        // Reported at once on the caller's thread, while real LibVLC delivers events
        // asynchronously after playback starts.
        report(Event.Playing);
    }

    public void stop() {
        if (playing) {
            playing = false;
            report(Event.Stopped);
        }
    }

    public void release() {
        playing = false;
        listener = null;
    }

    /**
     * Type and select are ignored; only the address is kept.
     */
    public void addSlave(int type, android.net.Uri uri, boolean select) {
        slaves.add(uri);
    }

    /**
     * Empty here, unlike LibVLC, which rescales the video.
     */
    public void setScale(float scale) {
    }

    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    private void report(int type) {
        if (listener != null) {
            listener.onEvent(new Event(type));
        }
    }
}
