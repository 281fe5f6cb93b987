// Stand-in for LibVLC's video output: remembers the view and size it is given; draws nothing.
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {
    interface Callback {
        void onSurfacesCreated(IVLCVout vout);
        void onSurfacesDestroyed(IVLCVout vout);
    }

    void setVideoView(SurfaceView view);
    void attachViews();
    void setWindowSize(int width, int height);
}
