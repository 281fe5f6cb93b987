/*
 * Shared helpers for the Robolectric tests. They keep one PanelServer, started lazily and held for
 * the whole run, and a waitFor that pumps the looper for every asynchronous reply. They also lay
 * lists out to reach row views, and seed content and account data. start() belongs in each test's
 * setUp before any screen sends a request, and it first cancels Volley requests left from the
 * previous test. waitFor both idles the main looper and sleeps real time, because replies come
 * back from network threads and reach the views through the looper.
 */
package com.torrolia.cobragold;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torrolia.stub.PanelServer;


/** Test helper: the stand-in panel server, the stored account of a past activation, waiting. */
final class StandIn {
    /**
     * Null until the first server() call and never reset, so every test shares one server and any
     * change made to its catalogue.
     */
    private static PanelServer server;

    private StandIn() {
    }

    /**
     * Unlike a Supplier, holds may throw; waitFor treats a throw as not yet true and keeps the
     * last one as the cause if time runs out.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Before each test: the stand-in server, and no request of an earlier test still under way
     * that could answer into this one.
     */
    static PanelServer start() {
        // A predicate that is always true cancels every queued request.
        VolleyManager.getInstance().getRequestQueue().cancelAll(request -> true);
        return server();
    }

    /** Starts the stand-in server once for the whole run and points the proxy setting at it. */
    static PanelServer server() {
        if (server == null) {
            try {
                server = PanelServer.startAsProxy();
            } catch (Exception e) {
                // Wraps the checked exception; the field stays null, so the next call tries to
                // start the server again.
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(Condition condition) throws Exception {
        // The deadline is wall-clock time, 10000 ms; idle() runs queued tasks without moving fake
        // time forward.
        long end = System.currentTimeMillis() + 10000;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (Exception e) {
                last = e;
            }
            // Sleeping 20 ms in real time lets network threads post their replies before the next
            // idle.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out", last);
    }

    /** Fills the CATEGORY and CHANNEL tables from the stand-in, as the app's content refresh does. */
    static void loadContent() throws Exception {
        // done[1] means finished and done[0] means succeeded; the array lets the anonymous
        // callback write both.
        final boolean[] done = new boolean[2];
        new CategoryLoader(new CategoryLoader.LoaderCallback() {
            public void onSuccess() {
                done[0] = done[1] = true;
            }

            public void onFailure() {
                done[1] = true;
            }
        }).load();
        waitFor(() -> done[1]);
        if (!done[0]) {
            throw new AssertionError("content refresh failed");
        }
    }

    /** Lays a list out and returns the item view at a position. */
    static android.view.View item(androidx.recyclerview.widget.RecyclerView list, int position) {
        // Measures and lays out inside 2000 by 2000, scrolls, then lays out again so the target
        // row gets a holder; if it still has none, findViewHolderForAdapterPosition returns null
        // and the call throws.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 2000);
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 2000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Binds a new holder of a list to its first item, given an image not loaded before, and at
     * once to its second item, given an image the stand-in lacks; tells whether the holder shows
     * an image once the first reply has had time to come.
     */
    static boolean lateImageShown(androidx.recyclerview.widget.RecyclerView list, java.util.List<?> items,
                                  String urlField, int imageId) throws Exception {
        // Reads a public field named urlField by reflection; items needs at least two entries of
        // the first entry's class.
        java.lang.reflect.Field url = items.get(0).getClass().getField(urlField);
        // The nanoTime query makes the URL new each call, so the first image cannot come from an
        // earlier load.
        url.set(items.get(0), "http://media.cobragold.test/posters/drama.png?" + System.nanoTime());
        url.set(items.get(1), "http://media.cobragold.test/posters/missing.png");
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = list.getAdapter();
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        // Counts the missing-image requests before binding, so the wait below can tell when the
        // new one has been sent.
        int asked = java.util.Collections.frequency(server().requests, "/posters/missing.png");
        adapter.bindViewHolder(holder, 0);
        // Rebinds at once to the second item, whose image is missing, so the holder should end
        // with no image. An image shown afterwards means the first item's late reply reached the
        // rebound holder.
        adapter.bindViewHolder(holder, 1);
        waitFor(() -> java.util.Collections.frequency(server().requests, "/posters/missing.png") > asked);
        // 30 steps of 20 ms, in both fake and real time, give the first image's reply time to
        // arrive and be delivered.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        android.graphics.drawable.Drawable image = ((android.widget.ImageView) holder.itemView.findViewById(imageId)).getDrawable();
        // A BitmapDrawable with no bitmap counts as no image.
        return image != null && !(image instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) image).getBitmap() == null);
    }

    /** Stores the account fields as a successful activation stores them (ActivationFragment). */
    static void storeAccount() {
        // Fills the shared ActivationInfo instance and saves it, then records the same key as the
        // "activation_code" meta value.
        ActivationInfo info = ActivationInfo.getInstance();
        info.key = "2468013579";
        info.username = "demo";
        info.password = "secret";
        info.loginUsername = "demo";
        info.loginPassword = "secret";
        info.expire = "2027-12-31";
        info.codeId = "77";
        info.host = "http://media.cobragold.test";
        info.save();
        MyApplication.preferences.updateMeta("activation_code", info.key);
    }
}
