/*
 * Checks that MotionUtil classifies a single-pointer DOWN event by its tool type: finger counts as
 * hand, eraser as the pen-top eraser, and stylus as neither.
 */
package com.by.hw.util;

import static com.by.hw.drawcomponent.NoteScreen.event;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MotionUtilTest {

    /**
     * Builds a DOWN at (10,10) with pressure 0.5, varying only the tool.
     */
    private static MotionEvent by(int toolType) {
        return event(0, MotionEvent.ACTION_DOWN, toolType, 10, 10, 0.5f);
    }

    @Test
    public void toolTypeTellsHandAndPenTopEraser() {
        assertTrue(MotionUtil.isFromHand(by(MotionEvent.TOOL_TYPE_FINGER)));
        assertFalse(MotionUtil.isFromHand(by(MotionEvent.TOOL_TYPE_STYLUS)));
        assertTrue(MotionUtil.isMagneticPenTopEraseMotion(by(MotionEvent.TOOL_TYPE_ERASER)));
        assertFalse(MotionUtil.isMagneticPenTopEraseMotion(by(MotionEvent.TOOL_TYPE_STYLUS)));
    }
}
