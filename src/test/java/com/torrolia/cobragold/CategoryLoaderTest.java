package com.torrolia.cobragold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryLoaderTest {
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.storeAccount();
    }

    private CategoryLoader loader() {
        return new CategoryLoader(new CategoryLoader.LoaderCallback() {
            public void onSuccess() {
                results.add("success");
            }

            public void onFailure() {
                results.add("failure");
            }
        });
    }

    @Test
    public void fillsCategoriesAndChannelsFromTheServer() throws Exception {
        java.util.List<String> log = StandIn.server().requests;
        // Only requests made after this point are compared, so traffic from setUp does not count.
        int before = log.size();
        loader().load();
        // The pause gives any extra request time to show up, so the next check proves load sends
        // exactly one, packages.
        Thread.sleep(500);
        assertEquals("[packages]", log.subList(before, log.size()).toString());
        StandIn.waitFor(() -> !results.isEmpty());
        assertEquals("[success]", results.toString());
        assertEquals(3, MyApplication.preferences.getAllCategories().size());
        assertEquals(3, MyApplication.preferences.getChannelsByCategory(1).size());
        assertEquals(6, MyApplication.preferences.getUnlockedChannels().size());
    }

    @Test
    public void reportsFailureWhenTheServerCannotBeReached() throws Exception {
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "9");
        try {
            loader().load();
            StandIn.waitFor(() -> !results.isEmpty());
        } finally {
            // Restored before the assertion so a failing check cannot leave later tests on the
            // wrong port.
            System.setProperty("http.proxyPort", port);
        }
        assertEquals("[failure]", results.toString());
    }

    @Test
    public void apiClientHandsAnErrorReplyToOnError() throws Exception {
        List<VolleyError> errors = new ArrayList<>();
        ApiClient.getInstance().requestObject(new JSONObject().put("mode", "no_such_mode"), new ApiClient.ObjectCallback() {
            public void onSuccess(JSONObject response) {
                results.add("success");
            }

            public void onError(VolleyError error) {
                errors.add(error);
            }
        });
        // Waits for either callback, so a wrong onSuccess fails the next assert instead of timing
        // out.
        StandIn.waitFor(() -> !errors.isEmpty() || !results.isEmpty());
        assertTrue(results.isEmpty());
        assertEquals(400, errors.get(0).networkResponse.statusCode);
    }
}
