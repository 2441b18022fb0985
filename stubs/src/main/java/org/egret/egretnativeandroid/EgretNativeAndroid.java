// Stand-in for the Egret native runtime, which runs the game's JavaScript: it keeps the app's
// callbacks by name for the game's side and logs what the game would receive.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretNativeAndroid {
    private final Map<String, INativePlayer.INativeInterface> externalInterfaces = new HashMap<>();
    private final FrameLayout rootFrameLayout;

    public EgretNativeAndroid(Context context) {
        rootFrameLayout = new FrameLayout(context);
    }

    /**
     * Only logs the URL, while the real runtime loads and runs the game page.
     */
    public void initialize(String gameUrl) {
        Log.i("egret", "load game " + gameUrl);
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        externalInterfaces.put(name, callback);
    }

    /** The game's side: the callback that the app keeps under this name. */
    public INativePlayer.INativeInterface getExternalInterface(String name) {
        return externalInterfaces.get(name);
    }

    /**
     * Only logs the message, while the real runtime delivers it to the game's JavaScript.
     */
    public void callExternalInterface(String name, String message) {
        Log.i("egret", "game receives " + name + ": " + message);
    }
}
