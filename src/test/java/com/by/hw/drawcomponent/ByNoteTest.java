package com.by.hw.drawcomponent;

import static com.by.hw.drawcomponent.NoteScreen.awaitStrokes;
import static com.by.hw.drawcomponent.NoteScreen.penStroke;
import static com.by.hw.drawcomponent.NoteScreen.stroke;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import einkdevice.StandInDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ByNoteTest {

    @Before
    public void setUp() {
        StandInDevice.install();
    }

    @Test
    public void stylusEventsBecomeOneStrokeAndFingerDrawsNothing() {
        ByNote note = NoteScreen.open();

        stroke(note, MotionEvent.TOOL_TYPE_FINGER, 5, 5, 50, 50, 90, 90);
        penStroke(note, 10, 20, 30, 40, 50, 60);
        awaitStrokes(note, 1);

        assertEquals(1, note.getDrawingList().size());
        ByPath path = (ByPath) note.getDrawingList().get(0);
        ArrayList<ByPoint> points = path.getPointList();
        assertEquals(3, points.size());
        assertEquals(10, points.get(0).x, 0);
        assertEquals(40, points.get(1).y, 0);
        assertEquals(50, points.get(2).x, 0);
    }
}
