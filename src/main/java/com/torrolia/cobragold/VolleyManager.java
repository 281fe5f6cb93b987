package com.torrolia.cobragold;

import android.graphics.Bitmap;

/**
 * Lazy singleton that holds one request queue and one image loader built on the application
 * context. It is not synchronized.
 */
public class VolleyManager
{
    private static VolleyManager instance;
    private com.android.volley.toolbox.h_2 imageLoader;
    /**
     * The queue is static but assigned in the constructor, so it stays null until getInstance has
     * run once.
     */
    private static d.a.a.o requestQueue;
    private VolleyManager() {
        requestQueue = com.android.volley.toolbox.n.a(MyApplication.getAppContext());
        // For example, a 256 MB maximum heap gives 262144 / 8 = 32768 as the cache size.
        imageLoader = new com.android.volley.toolbox.h_2(requestQueue,
                new com.android.volley.toolbox.h_2.e_2() {
                    // In-memory bitmap cache sized to an eighth of the available heap, in KB
                    private c.c.e_2<String, Bitmap> cache = new c.c.e_2<>((int) (Runtime.getRuntime().maxMemory() / 1024) / 8);
                    @Override
                    public Bitmap a(String url) {
                        return cache.c(url);
                    }

                    @Override
                    public void b(String url, Bitmap bitmap) {
                        cache.d(url, bitmap);
                    }
                });
    }
    public static VolleyManager getInstance() {
        if (instance == null) {
            instance = new VolleyManager();
        }
        return instance;
    }

    public com.android.volley.toolbox.h_2 getImageLoader() {
        return imageLoader;
    }

    public d.a.a.o getRequestQueue()
    {
        return requestQueue;
    }
}
