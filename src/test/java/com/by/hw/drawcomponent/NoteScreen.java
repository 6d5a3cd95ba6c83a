package com.by.hw.drawcomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * Test helper: notes laid out in an Activity as an app shows them, pen input, and bounded waits for
 * the note's draw thread.
 */
public final class NoteScreen {

    private static final List<ActivityController<Activity>> opened = new ArrayList<>();

    private NoteScreen() {
    }

    private static Activity newActivity() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Destroys every Activity opened here, which detaches its notes and frees their indexes. */
    public static void closeAll() {
        for (ActivityController<Activity> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
        ShadowLooper.idleMainLooper();
    }

    /** One 300x200 note filling an Activity. */
    public static ByNote open() {
        Activity activity = newActivity();
        ByNote note = new ByNote(activity);
        activity.setContentView(note, new ViewGroup.LayoutParams(300, 200));
        ShadowLooper.idleMainLooper();
        return note;
    }

    /** Two 150x200 notes side by side in one Activity. */
    public static ByNote[] openTwo() {
        Activity activity = newActivity();
        LinearLayout row = new LinearLayout(activity);
        ByNote[] notes = {new ByNote(activity), new ByNote(activity)};
        for (ByNote note : notes) {
            row.addView(note, new LinearLayout.LayoutParams(150, 200));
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

    /** Waits until every note's draw thread has handled what was sent to it so far. */
    public static void drain() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.getName().equals("draw_thread") && thread.isAlive()) {
                CountDownLatch handled = new CountDownLatch(1);
                new Handler(((HandlerThread) thread).getLooper()).post(handled::countDown);
                await(() -> handled.getCount() == 0);
            }
        }
    }

    /** Waits for the draw threads, then checks the note holds this many strokes. */
    public static void awaitStrokes(ByNote note, int count) {
        drain();
        assertEquals(count, note.getStrokePathList().size());
    }
}
