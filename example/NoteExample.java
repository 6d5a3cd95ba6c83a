/*
 * Builds a ByNote in a Robolectric activity, feeds it stylus MotionEvents parsed from the strokes
 * system property, and waits until the note's draw state listener has fired once per stroke. It
 * then saves the note file, converts that file to a PNG and prints what was stored.
 * StandInDevice.install() runs before the note is created. The main looper is idled after
 * setContentView so the 400 by 300 layout is done before the first event arrives.
 */
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.by.hw.drawcomponent.ByNote;
import com.by.hw.util.NoteUtil;

import einkdevice.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An app's use of the library on the stand-in device: writes pen strokes into a ByNote, saves the
 * note file and turns it into a PNG.
 *
 * mvn -B test -Dtest=NoteExample -Dstrokes="20,20 60,40 100,30;30,120 80,110" -Dout=target/example
 */
@RunWith(RobolectricTestRunner.class)
public class NoteExample {

    @Test
    public void run() throws InterruptedException {
        // Strokes are split on semicolons and points on whitespace, each point an x,y pair. The
        // default gives a first stroke of (20,20), (60,40), (100,30) and a second stroke of three
        // points. A point with no comma, or one that is not a number, ends the run with an
        // exception.
        String[] strokes = System.getProperty("strokes", "20,20 60,40 100,30;30,120 80,110 140,150").split(";");
        File out = new File(System.getProperty("out", "target/example"));
        out.mkdirs();

        StandInDevice.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ByNote note = new ByNote(activity);
        activity.setContentView(note, new ViewGroup.LayoutParams(400, 300));
        ShadowLooper.idleMainLooper();

        // Atomic because the listener increments it from the note's draw thread while this thread
        // polls it.
        AtomicInteger finished = new AtomicInteger();
        note.setDrawStateListener(rect -> finished.incrementAndGet());
        for (String stroke : strokes) {
            String[] points = stroke.trim().split("\\s+");
            long downTime = SystemClock.uptimeMillis();
            for (int i = 0; i < points.length; i++) {
                String[] xy = points[i].split(",");
                // The first point is DOWN, the last is UP and the rest are MOVE. A stroke of one
                // point sends only DOWN, because the i == 0 test comes first.
                int action = i == 0 ? MotionEvent.ACTION_DOWN
                        : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                MotionEvent.PointerProperties pen = new MotionEvent.PointerProperties();
                pen.toolType = MotionEvent.TOOL_TYPE_STYLUS;
                MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
                at.x = Float.parseFloat(xy[0]);
                at.y = Float.parseFloat(xy[1]);
                at.pressure = 0.5f;
                note.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 1,
                        new MotionEvent.PointerProperties[] {pen}, new MotionEvent.PointerCoords[] {at},
                        0, 0, 1, 1, 0, 0, 0, 0));
            }
        }
        // The note takes pen input on its own draw thread.
        for (int wait = 0; finished.get() < strokes.length && wait < 500; wait++) {
            // At most 500 waits of 10 ms, about five seconds. If fewer strokes finish, the run
            // goes on and saves whatever the note holds.
            Thread.sleep(10);
        }

        File noteFile = new File(out, "page.note");
        File png = new File(out, "page.png");
        note.saveNoteAsFile(noteFile.getPath());
        // Reads the file written on the line above, so the save has to come first.
        NoteUtil.convertNoteFileToPng(noteFile.getPath(), png.getPath());

        System.out.println("strokes in the note: " + note.getStrokePathList().size());
        System.out.println("pointer events read back: " + NoteUtil.getPointerEvents(noteFile.getPath()).size());
        System.out.println("note file: " + noteFile + " (" + noteFile.length() + " bytes)");
        System.out.println("png: " + png + " (" + png.length() + " bytes)");
        System.out.println("pen service draw area of note " + note.getIndex() + ": "
                + StandInDevice.pen.drawAreas.get(note.getIndex()));
    }
}
