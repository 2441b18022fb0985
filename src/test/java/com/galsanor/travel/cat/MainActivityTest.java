/*
 * Checks that the runtime's layout fills the screen and that an appUpdate message sent to
 * NativeTools is answered.
 */
package com.galsanor.travel.cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import com.galsanor.EgretConstant;

import org.junit.Test;

public class MainActivityTest extends GameTest {
    @Test
    public void startsTheGameAndAnswersItsAppUpdate() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(EgretConstant.nativeAndroid.getRootFrameLayout(), content.getChildAt(0));

        // The expected answer is one delivery, to onAppUpdate, with message "1.0".
        send("{\"clazz\":\"com.galsanor.NativeTools\",\"method\":\"appUpdate\"}");
        assertEquals("[onAppUpdate: 1.0]", received().toString());
    }
}
