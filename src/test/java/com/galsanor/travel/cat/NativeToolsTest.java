/*
 * Drives NativeTools through the "callNative" callback and checks each effect: which messages are
 * refused, the intents started, the clipboard, toasts and what reaches the game.
 */
package com.galsanor.travel.cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class NativeToolsTest extends GameTest {
    /**
     * The object is left open so each test appends the method value and any further fields and
     * closes it; TOOLS + "null}" gives a JSON null method.
     */
    private static final String TOOLS = "{\"clazz\":\"com.galsanor.NativeTools\",\"method\":";

    private Intent started() {
        // Takes the oldest intent the activity has started and removes it from the queue; yields
        // null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void dispatchRefusesWhatIsNotAHandlerOfTheApp() {
        // These four messages must deliver nothing to the game: a class outside the app, a missing
        // clazz, a null method and init.
        send("{\"clazz\":\"java.lang.Runtime\",\"method\":\"exit\"}");
        send("{\"method\":\"appUpdate\"}");
        send(TOOLS + "null}");
        send(TOOLS + "\"init\"}");
        // Each warning names the message as clazz.method, a missing field printed as null; only
        // three warnings are expected, none for init.
        assertEquals("[callNative rejected: java.lang.Runtime.exit, callNative rejected: null.appUpdate, "
                + "callNative rejected: com.galsanor.NativeTools.null]", ShadowLog.getLogsForTag("egret").stream()
                .filter(item -> item.type == Log.WARN).map(item -> item.msg).collect(Collectors.toList()).toString());
        assertTrue(received().isEmpty());
    }

    @Test
    public void openUrlViewsTheUrl() {
        send(TOOLS + "\"openUrl\",\"url\":\"https://example.com/a\"}");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/a", intent.getAction() + " " + intent.getData());
    }

    @Test
    public void copyFillsTheClipboardAndGetCopyHandsItToTheGame() {
        // With the clipboard still empty, getCopy must send the game nothing.
        send(TOOLS + "\"getCopy\"}");
        assertTrue(received().isEmpty());

        send(TOOLS + "\"copy\",\"content\":\"abc\"}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText());
        send(TOOLS + "\"getCopy\"}");
        // The copied text reaches onGetCopy inside a JSON object under copyString.
        assertEquals("[onGetCopy: {\"copyString\":\"abc\"}]", received().toString());
    }

    @Test
    public void openAppsOpenTheirSchemeOrTheGivenLinkAndSayWhenNoAppTakesIt() {
        // Each row pairs a method with the URI it is expected to open when the message has no
        // urlStr.
        String[][] apps = {{"openWeixin", "weixin://"}, {"openQQ", "mqqwpa://"},
                {"openZhifubao", "alipayqr://platformapi/startapp"}};
        for (String[] app : apps) {
            send(TOOLS + "\"" + app[0] + "\"}");
            assertEquals(app[1], started().getDataString());
            send(TOOLS + "\"" + app[0] + "\",\"urlStr\":\"https://example.com/" + app[0] + "\"}");
            assertEquals("https://example.com/" + app[0], started().getDataString());
        }
        // From here Robolectric lets a start succeed only when some activity resolves the intent,
        // and none resolves these, so each of the three calls must end in one toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        for (String[] app : apps) {
            send(TOOLS + "\"" + app[0] + "\"}");
        }
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
