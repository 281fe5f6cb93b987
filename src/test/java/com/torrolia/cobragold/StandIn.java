package com.torrolia.cobragold;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.torrolia.stub.PanelServer;

import java.util.function.BooleanSupplier;

/** Test helper: the stand-in panel server, the stored account of a past activation, waiting. */
final class StandIn {
    private static PanelServer server;

    private StandIn() {
    }

    /** Starts the stand-in server once for the whole run and points the proxy setting at it. */
    static PanelServer server() throws Exception {
        if (server == null) {
            server = PanelServer.startAsProxy();
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Stores the account fields as a successful activation stores them (ActivationFragment). */
    static void storeAccount(Context context) {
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
