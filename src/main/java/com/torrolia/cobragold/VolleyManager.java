/*
 * Lazily creates one shared Volley request queue and one ImageLoader on the first getInstance
 * call, both built with the application context so they outlive any activity. The ImageLoader
 * keeps decoded bitmaps in a memory cache under the key it derives for each request. A later
 * request for the same icon is then served without a new download.
 */
package com.torrolia.cobragold;

import android.graphics.Bitmap;

public class VolleyManager
{
    private static VolleyManager instance;
    private com.android.volley.toolbox.ImageLoader imageLoader;
    private static com.android.volley.RequestQueue requestQueue;
    private VolleyManager() {
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(MyApplication.getAppContext());
        // Example: with a 256 MB heap the cache holds 262144 KB / 8 = 32768 KB of bitmaps.
        imageLoader = new com.android.volley.toolbox.ImageLoader(requestQueue,
                new com.android.volley.toolbox.ImageLoader.ImageCache() {
                    // In-memory bitmap cache sized to an eighth of the available heap, in KB
                    private androidx.collection.LruCache<String, Bitmap> cache = new androidx.collection.LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024) / 8) {
                        // Each bitmap counts by its size in KB, the unit of the capacity.
                        @Override
                        protected int sizeOf(String url, Bitmap bitmap) {
                            return bitmap.getByteCount() / 1024;
                        }
                    };
                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });
    }
    public static VolleyManager getInstance() {
        // The first call needs MyApplication.getAppContext to return a context already, because
        // the constructor uses it.
        if (instance == null) {
            instance = new VolleyManager();
        }
        return instance;
    }

    public com.android.volley.toolbox.ImageLoader getImageLoader() {
        return imageLoader;
    }

    public com.android.volley.RequestQueue getRequestQueue()
    {
        return requestQueue;
    }
}
