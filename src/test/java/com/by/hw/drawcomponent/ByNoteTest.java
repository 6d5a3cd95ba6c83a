/*
 * Exercises ByNote end to end on Robolectric. Pen events built by the NoteScreen helpers go
 * through dispatchTouchEvent, and the note's draw thread turns them into ByPath items in its
 * drawing list. The tests then read that list, the note's bitmaps, saved files, and the commands
 * and areas the PenService records. Drawing happens off the test thread, so each check follows an
 * await call on a condition or a stroke count. setUp installs StandInDevice before every test, and
 * tearDown closes all notes opened through NoteScreen. The last group of tests checks the rules in
 * NoteDataSerial, select-mode undo, state restore, reattachment and the bitmap cache directly.
 */
package com.by.hw.drawcomponent;

import static com.by.hw.drawcomponent.NoteScreen.await;
import static com.by.hw.drawcomponent.NoteScreen.awaitStrokes;
import static com.by.hw.drawcomponent.NoteScreen.event;
import static com.by.hw.drawcomponent.NoteScreen.penStroke;
import static com.by.hw.drawcomponent.NoteScreen.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.by.api.hw.ByHwProxy;
import com.by.hw.iink.PointerEvent;
import com.by.hw.iink.PointerEventType;
import com.by.hw.util.IntimateNotesManager;
import com.by.hw.util.NoteUtil;

import einkdevice.PenService;
import einkdevice.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ByNoteTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PenService pen;

    @Before
    public void setUp() {
        StandInDevice.install();
        pen = StandInDevice.pen;
    }

    @After
    public void tearDown() {
        // Closing every note opened through NoteScreen has to leave IntimateNotesManager empty, so
        // a note that stays registered fails the test that opened it.
        NoteScreen.closeAll();
        assertEquals(0, IntimateNotesManager.getInstance().getIntimateNotes().size());
    }

    /**
     * The drawing list holds several item kinds, such as paths, clear actions, bitmaps and erase
     * rects, so this cast throws if the item at that index is not a ByPath.
     */
    private static ByPath path(ByNote note, int i) {
        return (ByPath) note.getDrawingList().get(i);
    }

    private static ByPoint point(ByPath path, int i) {
        return (ByPoint) path.getPointList().get(i);
    }

    /**
     * Resolves a file name inside the temporary folder, which is removed after each test.
     */
    private String path(String name) {
        return new File(folder.getRoot(), name).getPath();
    }

    @Test
    public void stylusEventsBecomeOneStrokeAndFingerDrawsNothing() {
        ByNote note = NoteScreen.open();

        // The finger stroke comes first and adds nothing, so the stylus stroke is item 0 with its
        // points (10,20), (30,40) and (50,60), point 1 at width 5.
        stroke(note, MotionEvent.TOOL_TYPE_FINGER, 5, 5, 50, 50, 90, 90);
        penStroke(note, 10, 20, 30, 40, 50, 60);
        awaitStrokes(note, 1);

        assertEquals(1, note.getDrawingList().size());
        ByPath path = path(note, 0);
        assertEquals(3, path.getPointList().size());
        assertEquals(10, point(path, 0).x, 0);
        assertEquals(40, point(path, 1).y, 0);
        assertEquals(50, point(path, 2).x, 0);
        assertEquals(5, point(path, 1).getPointStroke(), 0);
    }

    @Test
    public void penModeTakesWidthFromPressureAndSmoothsTheTail() {
        ByNote note = NoteScreen.open();
        note.penMode();
        long down = SystemClock.uptimeMillis();
        // One DOWN, ten MOVEs and one UP make twelve events, and the last MOVE and the UP drop the
        // pressure from 0.9 to 0.1.
        note.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_STYLUS, 10, 10, 0.9f));
        for (int i = 1; i <= 10; i++) {
            float pressure = i < 10 ? 0.9f : 0.1f;
            note.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_STYLUS,
                    10 + 10 * i, 10 + 5 * i, pressure));
        }
        note.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_STYLUS, 120, 65, 0.1f));
        awaitStrokes(note, 1);

        ArrayList<ByPoint> points = path(note, 0).getPointList();
        // Width (5 + 3) / 35 times the Old table's 21 for 0.9 and 3 for 0.1, at least 1.
        assertEquals(8 / 35f * 21, points.get(0).getPointStroke(), 1e-4);
        // 8 / 35 times 21 is 4.8 for the first point. 8 / 35 times 3 is about 0.69, which is under
        // the floor, so the tail point gets 1.
        assertEquals(1, points.get(points.size() - 1).getPointStroke(), 0);
        // More than twelve points from twelve events means pen mode adds points of its own, and at
        // least one of them is marked as a mutation point.
        assertTrue(points.size() > 12);
        assertTrue(points.stream().anyMatch(ByPoint::isMutationPoint));
    }

    @Test
    public void eraseModesEraseAndExitEraseModeDrawsAgain() {
        ByNote note = NoteScreen.open();
        // Three short horizontal strokes at y 10, 100 and 150.
        penStroke(note, 10, 10, 20, 10, 30, 10);
        penStroke(note, 10, 100, 20, 100, 30, 100);
        penStroke(note, 200, 150, 210, 150, 220, 150);
        awaitStrokes(note, 3);

        note.eraseMode();
        // This erase stroke at y 60 touches none of them. It is appended as an erase path at index
        // 3, and the stroke count stays at 3.
        penStroke(note, 15, 60, 25, 60, 35, 60);
        awaitStrokes(note, 3);
        assertTrue(path(note, 3).isErasePath());
        assertEquals(3, note.getStrokePathList().size());

        note.lineEraseMode();
        // A line-erase stroke near (22,12) removes the whole y 10 stroke, which leaves the y 100
        // stroke first.
        penStroke(note, 21, 11, 22, 12, 23, 13);
        awaitStrokes(note, 2);
        assertEquals(100, point((ByPath) note.getStrokePathList().get(0), 0).y, 0);

        note.exitEraseMode();
        note.setPenTopLineErase(true);
        // With pen-top line erase on, an eraser-tool stroke near (210,150) removes the y 150
        // stroke, so only the y 100 stroke is left.
        stroke(note, MotionEvent.TOOL_TYPE_ERASER, 209, 151, 210, 150, 211, 149);
        awaitStrokes(note, 1);
        assertEquals(100, point((ByPath) note.getStrokePathList().get(0), 0).y, 0);

        note.eraseRect(new RectF(0, 0, 50, 50));
        assertTrue(note.getDrawingList().get(note.getDrawingList().size() - 1) instanceof IByNote.ByEraseRectF);

        penStroke(note, 100, 100, 110, 110, 120, 120);
        awaitStrokes(note, 2);
        assertFalse(note.isInEraseMode());
    }

    @Test
    public void undoAndRedoKeepTheirCounts() {
        ByNote note = NoteScreen.open();
        for (int i = 1; i <= 3; i++) {
            // Vertical strokes at x 10, 20 and 30.
            penStroke(note, 10 * i, 10, 10 * i, 50, 10 * i, 90);
        }
        awaitStrokes(note, 3);

        // Two undos from three strokes give counts of 1 undo and 2 redo. One redo gives 2 and 1
        // and brings back the x 20 stroke at index 1.
        note.undo();
        note.undo();
        assertEquals(1, note.getUndoCount());
        assertEquals(2, note.getRedoCount());
        note.redo();
        assertEquals(2, note.getUndoCount());
        assertEquals(1, note.getRedoCount());
        assertEquals(20, point(path(note, 1), 0).x, 0);

        // A new stroke ends what redo could bring back.
        note.undo();
        // After this undo the counts are 1 and 2. The new x 90 stroke makes two strokes, and the
        // redo that follows changes nothing, so index 1 stays x 90.
        penStroke(note, 90, 10, 90, 50, 90, 90);
        awaitStrokes(note, 2);
        note.redo();
        assertEquals(2, note.getUndoCount());
        assertEquals(90, point(path(note, 1), 0).x, 0);
    }

    @Test
    public void clearAllIsUndoableAndClearNoteHandsBackTheList() {
        ByNote note = NoteScreen.open();
        penStroke(note, 10, 10, 50, 50, 90, 90);
        awaitStrokes(note, 1);
        ByPath stroke = path(note, 0);

        // clearAll appends a ClearAllAction after the stroke instead of emptying the list, which
        // is what lets undo remove it again.
        note.clearAll();
        assertTrue(note.getDrawingList().get(1) instanceof IByNote.ClearAllAction);
        note.undo();
        assertEquals(Arrays.asList(stroke), note.getDrawingList());

        // Clearing the log first means lastArgs(7006) can only come from clearNote, which sends
        // this note's index. clearNoteExcludeNative empties the list the same way but sends
        // nothing under that code.
        pen.commands.clear();
        ArrayList old = note.clearNote();
        assertEquals(Arrays.asList(stroke), old);
        assertTrue(note.getDrawingList().isEmpty());
        assertEquals(Arrays.asList(note.getIndex()), pen.lastArgs(7006));

        penStroke(note, 10, 10, 50, 50, 90, 90);
        awaitStrokes(note, 1);
        ByPath second = path(note, 0);
        pen.commands.clear();
        assertEquals(Arrays.asList(second), note.clearNoteExcludeNative());
        assertTrue(note.getDrawingList().isEmpty());
        assertNull(pen.lastArgs(7006));
    }

    @Test
    public void savedNoteLoadsBackAndTheListenerReportsTheLoad() {
        ByNote note = NoteScreen.open();
        List<ByNote.DrawState> states = new CopyOnWriteArrayList<>();
        note.setByNoteDrawStateListener(states::add);
        penStroke(note, 10, 10, 50, 50, 90, 90);
        penStroke(note, 100, 10, 150, 50, 190, 90);
        awaitStrokes(note, 2);
        String file = path("page.note");
        assertTrue(note.saveNoteAsFile(file));
        // Saving into a folder that does not exist returns false rather than throwing.
        assertFalse(note.saveNoteAsFile(path("missing/page.note")));

        note.clearNote();
        // The load finishes on the draw thread, and a listener state with
        // loadFromeFileActionDrawComplete set marks its end.
        note.loadNoteDataFromeFile(file);
        await(() -> states.stream().anyMatch(s -> s.loadFromeFileActionDrawComplete));

        assertEquals(2, note.getStrokePathList().size());
        assertEquals(190, point(path(note, 1), 2).x, 0);
    }

    @Test
    public void imagesOfTheLiveNoteHaveTheirSizes() throws Exception {
        ByNote note = NoteScreen.open();
        penStroke(note, 10, 20, 30, 40, 50, 60);
        awaitStrokes(note, 1);
        // The note is laid out at 300 by 200, and its bitmap exists only once the draw thread has
        // rendered.
        await(() -> note.getNoteBitmap() != null);

        assertEquals(300, note.getNoteBitmap().getWidth());
        String png = path("view.png");
        note.saveNoteAsPng(png);
        assertEquals(200, BitmapFactory.decodeFile(png).getHeight());
        assertEquals(300, note.getPureNoteBitmap().getWidth());
        assertEquals(200, note.getNoteAndBgBitmap().getHeight());
        // Sizes follow from the inputs: the rect from 10 to 80 gives width 70, and the stroke from
        // (10,20) to (50,60) crops to 40 by 40. A scale of 2 halves 300 to 150, while 400 yields
        // null.
        assertEquals(70, note.getRectAreaBitmapOfNote(new RectF(10, 10, 80, 50)).getWidth());
        Bitmap tight = note.getNoteBitmapWithoutBlank();
        assertEquals(Arrays.asList(40, 40), Arrays.asList(tight.getWidth(), tight.getHeight()));
        assertEquals(150, note.getScaledBitmap(2).getWidth());
        assertNull(note.getScaledBitmap(400));
        assertEquals(200, note.getBitmapWithoutBg().getHeight());
    }

    @Test
    public void backgroundsAndPicturesJoinTheNote() throws Exception {
        ByNote note = NoteScreen.open();
        List<ByNote.DrawState> states = new CopyOnWriteArrayList<>();
        note.setByNoteDrawStateListener(states::add);

        // The background is kept apart from the drawing list: the saved file carries its bitmap
        // bytes, and the picture loaded next still lands at index 0.
        note.setBgResId(android.R.drawable.ic_menu_add);
        assertEquals(android.R.drawable.ic_menu_add, note.getBgResId());
        String file = path("bg.note");
        note.saveNoteAsFile(file);
        assertNotNull(NoteUtil.getNoteObject(file).mBgBitmapDrawItem.getBitmapBytes());

        // loadBitmap keeps the given offset, 5 and 6, on the BitmapDrawItem and reports completion
        // through the draw state listener.
        note.loadBitmap(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), 5, 6);
        IByNote.BitmapDrawItem item = (IByNote.BitmapDrawItem) note.getDrawingList().get(0);
        assertEquals(Arrays.asList(5, 6, 30), Arrays.asList(item.mLeft, item.mTop, item.getBitmap().getWidth()));
        await(() -> states.stream().anyMatch(s -> s.loadBitmapActionDrawComplete));

        String png = path("picture.png");
        NoteUtil.saveBitmapAsPng(Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888), png);
        note.loadPng(png);
        assertEquals(40, ((IByNote.BitmapDrawItem) note.getDrawingList().get(1)).getBitmap().getWidth());

        // The third picture is added as item 2 without any command under 7006.
        pen.commands.clear();
        note.loadBitmapExcludeNative(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 0, 0);
        assertEquals(3, note.getDrawingList().size());
        assertNull(pen.lastArgs(7006));
    }

    @Test
    public void redrawNoteReplaysFromTheLastClear() {
        ByNote note = NoteScreen.open();
        penStroke(note, 10, 10, 50, 50, 90, 90);
        awaitStrokes(note, 1);
        // The list becomes stroke, ClearAllAction, stroke, stroke, with the last stroke at index
        // 3.
        note.clearAll();
        penStroke(note, 100, 10, 150, 50, 190, 90);
        penStroke(note, 200, 10, 250, 50, 290, 90);
        awaitStrokes(note, 3);
        ByPath last = path(note, 3);
        List<Integer> rendered = new CopyOnWriteArrayList<>();
        note.setNoteDrawStateListener(new ByNote.NoteDrawStateListener() {
            @Override
            public void onDrawFinished(Bitmap bmp) {
                rendered.add(note.getDrawingList().size());
            }

            @Override
            public void onLineFinished(RectF rect) {
            }
        });

        // Replay starts at the last ClearAllAction, so the stroke before it is dropped. The list
        // ends as the clear action and the two later strokes, the last being the same object as
        // before.
        note.redrawNote(ByNote.VEL_DOUBLE);
        await(() -> note.getDrawingList().size() == 3 && note.getDrawingList().get(2) == last);
        assertTrue(note.getDrawingList().get(0) instanceof IByNote.ClearAllAction);
        // Each step is rendered as it is replayed.
        assertTrue(rendered.containsAll(Arrays.asList(1, 2)));
    }

    @Test
    public void translateAndScaleMapPenInputIntoTheNote() {
        ByNote note = NoteScreen.open();
        // translateRel shifts the note by 50 and 20, so pen input at (60,30) lands at (10,10).
        note.translateRel(0, 0, 50, 20);
        penStroke(note, 60, 30, 70, 40, 80, 50);
        awaitStrokes(note, 1);
        assertEquals(10, point(path(note, 0), 0).x, 0);
        assertEquals(10, point(path(note, 0), 0).y, 0);

        note.translate(0, 0);
        // After the offset is reset, scale 2 doubles the pen width sent from 5 to 10 and halves
        // the input, so (100,60) lands at (50,30).
        note.scale(2);
        assertEquals(Arrays.asList(10), pen.lastArgs(2003));
        penStroke(note, 100, 60, 110, 70, 120, 80);
        awaitStrokes(note, 2);
        assertEquals(50, point(path(note, 1), 0).x, 0);
        assertEquals(30, point(path(note, 1), 0).y, 0);

        note.shouldFontScale(false);
        // With font scaling off, the same scale sends the unscaled width 5.
        note.scale(2);
        assertEquals(Arrays.asList(5), pen.lastArgs(2003));
    }

    @Test
    public void penServiceHoldsTheNoteAreasStateAndPenStyle() {
        ByNote note = NoteScreen.open();
        int index = note.getIndex();
        int[] xy = new int[2];
        note.getLocationOnScreen(xy);
        // For a note at screen position x,y with width 300, a note at (0,0) on a screen 480 wide
        // gives the area (0, 180, 200, 480).
        int w = note.getResources().getDisplayMetrics().widthPixels;
        // The pen service's frame is the screen turned a quarter, as ByHwProxyWrapper maps it.
        assertEquals(new Rect(xy[1], w - xy[0] - 300, xy[1] + 200, w - xy[0]), pen.drawAreas.get(index));

        Rect drawArea = pen.drawAreas.get(index);
        // A not-draw area is mapped the same way from the note's corner, using its own 100 by 50.
        // It leaves the draw area and the note's clip area as they were.
        note.addNotDrawArea(new Rect(0, 0, 100, 50));
        assertEquals(new Rect(xy[1], w - xy[0] - 100, xy[1] + 50, w - xy[0]), pen.notDrawAreas.get(index));
        assertEquals(drawArea, pen.drawAreas.get(index));
        assertNull(note.getByNoteState().mClipArea);
        note.removeNotDrawArea();
        assertNull(pen.notDrawAreas.get(index));

        ByHwProxy.drawEnable();
        assertTrue(note.isDrawEnable());
        // disableDraw locks the pen and the note, so the next stroke is dropped. After enableDraw,
        // the following stroke becomes item 0.
        note.disableDraw();
        assertTrue(pen.drawLocked);
        assertFalse(note.isDrawEnable());
        penStroke(note, 10, 10, 50, 50, 90, 90);
        awaitStrokes(note, 0);
        note.enableDraw();
        assertFalse(pen.drawLocked);
        penStroke(note, 100, 10, 150, 50, 190, 90);
        awaitStrokes(note, 1);
        assertEquals(100, point(path(note, 0), 0).x, 0);

        note.penMode();
        assertEquals(Arrays.asList(2), pen.lastArgs(2006));
        note.ballPenMode();
        assertEquals(Arrays.asList(0), pen.lastArgs(2006));
        // White arrives as 0x1e, the value ByHwProxyTest sees for PEN_COLOR_WHITE, and the radius
        // 12 goes out as 6.
        note.setPaintColor(Color.WHITE);
        assertEquals(Arrays.asList(0x1e), pen.lastArgs(2007));
        note.setDrawLineWidth(8);
        assertEquals(Arrays.asList(8), pen.lastArgs(2003));
        note.setEraseStrokeRadius(12);
        assertEquals(Arrays.asList(6), pen.lastArgs(2004));
        // Trace erase and line erase each set the pen point kind with their own size, and line
        // erase also sends 0xff as the color.
        note.traceEraseMode();
        assertEquals(Arrays.asList(2, 6), pen.lastArgs(2008));
        note.lineEraseMode();
        assertEquals(Arrays.asList(1, 3), pen.lastArgs(2008));
        assertEquals(Arrays.asList(0xff), pen.lastArgs(2007));
    }

    @Test
    public void strokeAcrossANeighbourIsRecordedThereToo() {
        ByNote[] notes = NoteScreen.openTwo();
        ByNote left = notes[0];
        ByNote right = notes[1];
        assertEquals(Arrays.asList(0, 1), Arrays.asList(left.getIndex(), right.getIndex()));
        int[] xy = new int[2];
        left.getLocationOnScreen(xy);

        long down = SystemClock.uptimeMillis();
        float[] xs = {20, 100, 200, 250, 260};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE;
            // Each event is built at screen coordinates and then offset into the left note's own
            // frame.
            MotionEvent e = event(down, action, MotionEvent.TOOL_TYPE_STYLUS, xy[0] + xs[i], xy[1] + 100, 0.5f);
            e.offsetLocation(-xy[0], -xy[1]);
            left.dispatchTouchEvent(e);
        }
        awaitStrokes(left, 1);

        // All five points stay in the left note. The right note gets one stroke made of the three
        // MOVEs, each x less 150, so 100, 200 and 250 become -50, 50 and 100.
        assertEquals(5, path(left, 0).getPointList().size());
        assertEquals(1, right.getStrokePathList().size());
        ArrayList<ByPoint> crossed = path(right, 0).getPointList();
        // Every MOVE of the crossing stroke, in this note's coordinates.
        assertEquals(Arrays.asList(-50f, 50f, 100f), Arrays.asList(crossed.get(0).x, crossed.get(1).x, crossed.get(2).x));
    }

    @Test
    public void strokesComeOutForInkRecognition() {
        ByNote note = NoteScreen.open();
        penStroke(note, 10, 20, 30, 40, 50, 60);
        awaitStrokes(note, 1);
        // The second stroke is drawn in trace erase mode. Only the first stroke comes out as
        // pointer events: DOWN, MOVE and UP at its three points.
        note.traceEraseMode();
        penStroke(note, 10, 100, 30, 100, 50, 100);
        awaitStrokes(note, 1);

        assertEquals(2, note.getDrawingList().size());
        List<PointerEvent> events = note.getPointerEvents();
        assertEquals(Arrays.asList(new PointerEvent().down(10, 20), new PointerEvent().move(30, 40),
                new PointerEvent().up(50, 60)), events);
        assertEquals(PointerEventType.UP, events.get(2).eventType);
    }

    @Test
    public void listenersHearStrokesRendersAndMotions() {
        ByNote note = NoteScreen.open();
        List<RectF> lines = new CopyOnWriteArrayList<>();
        List<Bitmap> renders = new CopyOnWriteArrayList<>();
        List<MotionEvent> motions = new ArrayList<>();
        int[] downs = new int[1];
        note.setNoteDrawStateListener(new ByNote.NoteDrawStateListener() {
            @Override
            public void onDrawFinished(Bitmap bmp) {
                renders.add(bmp);
            }

            @Override
            public void onLineFinished(RectF rect) {
                lines.add(rect);
            }
        });
        List<RectF> drawStateLines = new CopyOnWriteArrayList<>();
        note.setDrawStateListener(drawStateLines::add);
        note.setOnMotionListener(motions::add);
        note.setOnMotionEventListener(() -> downs[0]++);

        // One stroke yields one line rect bounding its points, (10,20) to (50,60), on both
        // listeners. It also yields at least one 300-wide render, three motion events and one call
        // to the motion event listener.
        penStroke(note, 10, 20, 30, 40, 50, 60);
        await(() -> lines.size() == 1 && drawStateLines.size() == 1 && !renders.isEmpty());

        assertEquals(new RectF(10, 20, 50, 60), lines.get(0));
        assertEquals(lines.get(0), drawStateLines.get(0));
        assertEquals(300, renders.get(renders.size() - 1).getWidth());
        assertEquals(3, motions.size());
        assertEquals(1, downs[0]);
    }

    @Test
    public void fullRefreshPausesPenDrawingAndResumesIt() {
        ByNote note = NoteScreen.open();
        ByHwProxy.drawEnable();

        // fullRefresh turns pen drawing off, and a delayed message turns it on again; idling the
        // looper past 500 ms lets that message run.
        note.fullRefresh();
        assertFalse(pen.drawEnabled);
        // The draw thread's delayed message runs on Robolectric's clock.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        await(() -> pen.drawEnabled);
    }

    // Rules the jobs rest on.

    @Test
    public void addDrawingPathItemStylesAndKeepsPathsByPenMode() {
        // addDrawingPathItem styles each path by the note's current mode and adds it to the list,
        // except in choose-area mode, where the path is left out.
        ByNote note = NoteScreen.open();
        NoteDataSerial data = new NoteDataSerial();
        ByPath drawn = new ByPath();
        data.addDrawingPathItem(drawn, note);
        assertFalse(drawn.isErasePath());
        assertEquals(Color.BLACK, drawn.getPathColor());

        // Trace erase gives an erase path in the clear color that is not drawn, and area erase
        // gives one that is drawn. Pen-top erase gives one that is not drawn, and line erase gives
        // a plain path.
        note.traceEraseMode();
        ByPath traced = new ByPath();
        data.addDrawingPathItem(traced, note);
        assertTrue(traced.isErasePath());
        assertEquals(note.getClearColor(), traced.getPathColor());
        assertFalse(traced.shouldDrawPath());

        note.chooseAreaEraseMode();
        ByPath area = new ByPath();
        data.addDrawingPathItem(area, note);
        assertTrue(area.isErasePath() && area.shouldDrawPath());

        note.getByNoteState().mIsInPenTopEraseMode = true;
        ByPath penTop = new ByPath();
        data.addDrawingPathItem(penTop, note);
        assertTrue(penTop.isErasePath());
        assertFalse(penTop.shouldDrawPath());
        // Reset so the flag does not carry into the later modes.
        note.getByNoteState().mIsInPenTopEraseMode = false;

        note.lineEraseMode();
        ByPath lineErase = new ByPath();
        data.addDrawingPathItem(lineErase, note);
        assertFalse(lineErase.isErasePath());

        note.chooseAreaMode();
        data.addDrawingPathItem(new ByPath(), note);
        assertEquals(Arrays.asList(drawn, traced, area, penTop, lineErase), data.getDrawingList());
    }

    @Test
    public void undoTakesASelectModeBitmapWithTheItemBelow() {
        ByNote note = NoteScreen.open();
        penStroke(note, 10, 10, 50, 50, 90, 90);
        penStroke(note, 100, 10, 150, 50, 190, 90);
        awaitStrokes(note, 2);
        // The bitmap is loaded with the select-mode flag set.
        note.loadBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 0, 0, true);

        // One undo removes the select-mode bitmap and the stroke below it, leaving one item and
        // two redos; one redo brings both back.
        note.undo();
        assertEquals(1, note.getDrawingList().size());
        assertEquals(2, note.getRedoCount());
        note.redo();
        assertEquals(3, note.getDrawingList().size());
        assertTrue(((IByNote.BitmapDrawItem) note.getDrawingList().get(2)).isInSelectMode);
    }

    @Test
    public void restoredStateKeepsItsPenStyleAndMode() {
        ByNote note = NoteScreen.open();
        IByNote.ByNoteState pen = new IByNote.ByNoteState();
        pen.mIsPenStyle = true;
        // initByNoteParams takes the pen style and the pen mode from the state passed in.
        note.initByNoteParams(pen);
        assertTrue(note.getByNoteState().mIsPenStyle);

        IByNote.ByNoteState lineErase = new IByNote.ByNoteState();
        lineErase.mIsPenStyle = true;
        lineErase.mByPenMode = IByNote.ByPenMode.LINE_ERASE_MODE;
        note.initByNoteParams(lineErase);
        assertTrue(note.getByNoteState().isInLineEraseMode());
    }

    @Test
    public void aNoteAttachedAgainTakesPenInput() {
        ByNote note = NoteScreen.open();
        ViewGroup parent = (ViewGroup) note.getParent();
        // Even after being detached and attached again, with the looper idled after each step, the
        // note still takes pen strokes.
        parent.removeView(note);
        ShadowLooper.idleMainLooper();
        parent.addView(note, new ViewGroup.LayoutParams(300, 200));
        ShadowLooper.idleMainLooper();

        penStroke(note, 10, 10, 50, 50, 90, 90);
        awaitStrokes(note, 1);
    }

    @Test
    public void theCacheServesOnlyTheListItShows() {
        ByNote note = NoteScreen.open();
        penStroke(note, 10, 10, 50, 50, 90, 90);
        penStroke(note, 100, 10, 150, 50, 190, 90);
        penStroke(note, 200, 10, 250, 50, 290, 90);
        awaitStrokes(note, 3);
        // Robolectric's Bitmap.createBitmap(Bitmap) hands back the cache bitmap itself, so the same
        // bitmap twice means getBitmapWithoutBg started from the cache.
        BooleanSupplier fromCache = () -> note.getBitmapWithoutBg() == note.getBitmapWithoutBg();
        // The cache is made while the window shows, which Robolectric does not report; a hidden
        // window then keeps the cache as it is.
        note.dispatchWindowVisibilityChanged(View.VISIBLE);
        // With the window shown, the cache serves the three-stroke list.
        await(fromCache);
        note.dispatchWindowVisibilityChanged(View.GONE);

        // Two undos change the list, so the bitmap no longer starts from the cache.
        note.undo();
        note.undo();
        assertFalse(fromCache.getAsBoolean());

        // A file of three one-point strokes, different from the note's own list.
        NoteDataSerial other = new NoteDataSerial();
        for (int i = 0; i < 3; i++) {
            ByPath stroke = new ByPath();
            stroke.addPoint(new ByPoint(20 * i, 150));
            other.addDrawingItem(stroke);
        }
        String file = path("other.note");
        NoteUtil.storeObjAsFile(other, file);
        // Two redos restore the list the cache was made from, so it serves again until the file's
        // list replaces it.
        note.redo();
        note.redo();
        assertTrue(fromCache.getAsBoolean());
        note.loadNoteDataFromeFile(file);
        assertFalse(fromCache.getAsBoolean());
    }

    @Test
    public void lineEraseLooksOnlyAfterTheLastClear() {
        ByNote note = NoteScreen.open();
        // The list becomes a stroke at y 50, a ClearAllAction, then a stroke at y 150.
        penStroke(note, 50, 50, 60, 50, 70, 50);
        awaitStrokes(note, 1);
        note.clearAll();
        penStroke(note, 50, 150, 60, 150, 70, 150);
        awaitStrokes(note, 2);

        note.lineEraseMode();
        // The line-erase stroke over y 50 lies before the clear and removes nothing. The one over
        // y 150 removes that stroke, which leaves the y 50 stroke.
        penStroke(note, 60, 50, 61, 51, 62, 52);
        penStroke(note, 60, 150, 61, 151, 62, 152);
        awaitStrokes(note, 1);
        assertEquals(50, point(path(note, 0), 0).y, 0);
    }

    @Test
    public void loadingAMissingOrForeignFileKeepsTheNote() throws Exception {
        ByNote note = NoteScreen.open();
        penStroke(note, 10, 10, 50, 50, 90, 90);
        awaitStrokes(note, 1);
        ByPath stroke = path(note, 0);

        // Neither a missing file nor a text file replaces the note. The original stroke object
        // stays at index 0, and the list's third item is a ClearAllAction.
        note.loadNoteDataFromeFile(path("missing.note"));
        File text = folder.newFile("notes.txt");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("not a note");
        }
        note.loadNoteDataFromeFile(text.getPath());

        assertEquals(3, note.getDrawingList().size());
        assertSame(stroke, path(note, 0));
        assertTrue(note.getDrawingList().get(2) instanceof IByNote.ClearAllAction);
    }
}
