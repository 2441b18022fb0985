/*
 * Base for Robolectric tests of MainActivity. Before each test a fresh activity is built and
 * brought up, so onCreate has already joined its handlers to the runtime. Tests then play the
 * game's side: send passes a JSON string to the callback kept under "callNative", and received
 * reads back, in order, what the runtime logged as delivered to the game.
 */
package com.galsanor.travel.cat;

import android.util.Log;

import com.galsanor.EgretConstant;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts MainActivity and talks to it as the game does, through the runtime stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected MainActivity activity;

    @Before
    public void start() {
        // setup() drives the activity through onCreate, onStart and onResume.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static void send(String message) {
        // The runtime keeps callbacks in a map, so if nothing was set under "callNative" the
        // lookup yields null and this call throws.
        EgretConstant.nativeAndroid.getExternalInterface("callNative").callback(message);
    }

    /** What the game has received, as "name: message". */
    protected static List<String> received() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("egret")) {
            // Only INFO lines with the prefix count, so WARN lines such as dispatch rejections are
            // left out; "game receives onAppUpdate: 1.0" becomes "onAppUpdate: 1.0".
            if (item.type == Log.INFO && item.msg.startsWith("game receives ")) {
                messages.add(item.msg.substring("game receives ".length()));
            }
        }
        return messages;
    }
}
