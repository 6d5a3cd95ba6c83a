package com.by.hw.drawcomponent;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Test helper: notes laid out in an Activity as an app shows them, pen input, and bounded waits for
 * the note's draw thread.
 */
public final class NoteScreen {

    private NoteScreen() {
    }

    /** One 400x300 note filling an Activity. */
    public static ByNote open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ByNote note = new ByNote(activity);
        activity.setContentView(note, new ViewGroup.LayoutParams(400, 300));
        ShadowLooper.idleMainLooper();
        return note;
    }

    /** Two 200x300 notes side by side in one Activity. */
    public static ByNote[] openTwo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout row = new LinearLayout(activity);
        ByNote[] notes = {new ByNote(activity), new ByNote(activity)};
        for (ByNote note : notes) {
            row.addView(note, new LinearLayout.LayoutParams(200, 300));
        }
        activity.setContentView(row);
        ShadowLooper.idleMainLooper();
        return notes;
    }

    /** A stroke through the given x, y pairs: DOWN, MOVEs, UP, made by the given tool. */
    public static void stroke(View view, int toolType, float... xy) {
        long down = SystemClock.uptimeMillis();
        int last = xy.length / 2 - 1;
        for (int i = 0; i <= last; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(event(down, action, toolType, xy[2 * i], xy[2 * i + 1], 0.5f));
        }
    }

    public static void penStroke(View view, float... xy) {
        stroke(view, MotionEvent.TOOL_TYPE_STYLUS, xy);
    }

    public static MotionEvent event(long downTime, int action, int toolType, float x, float y, float pressure) {
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        p.toolType = toolType;
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.x = x;
        c.y = y;
        c.pressure = pressure;
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 1,
                new MotionEvent.PointerProperties[] {p}, new MotionEvent.PointerCoords[] {c}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Polls until the condition holds, for five seconds at most, then lets the main looper run. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not met within 5 s", condition.getAsBoolean());
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the note holds this many strokes. */
    public static void awaitStrokes(ByNote note, int count) {
        await(() -> note.getStrokePathList().size() == count);
    }
}
