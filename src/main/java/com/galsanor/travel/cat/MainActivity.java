/*
 * Starts the game when the activity is created: it builds the Egret runtime, hands it to the three
 * handler classes, loads the page at GAME_URL and shows the runtime's root layout as the whole
 * screen.
 */
package com.galsanor.travel.cat;

import android.app.Activity;
import android.os.Bundle;

import com.galsanor.EgretConstant;
import com.galsanor.NativeTools;
import com.galsanor.WXConstant;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * Starts the Egret runtime on the game's index page and joins the JS handlers to it.
 */
public class MainActivity extends Activity {
    public static final String GAME_URL = "http://localhost/game/index.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EgretNativeAndroid nativeAndroid = new EgretNativeAndroid(this);
        // The handlers are joined to the runtime before initialize loads the page.
        EgretConstant.init(nativeAndroid);
        NativeTools.init(this, nativeAndroid);
        WXConstant.initWx(this, nativeAndroid);
        nativeAndroid.initialize(GAME_URL);
        // MainActivityTest expects this layout to be the first child of android.R.id.content.
        setContentView(nativeAndroid.getRootFrameLayout());
    }
}
