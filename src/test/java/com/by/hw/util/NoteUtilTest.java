/*
 * Exercises NoteUtil on a note file that setUp writes from a live 300x200 note. The tests cover
 * rendering the file to bitmaps and PNGs, reading its data, strokes and pointer events back, and
 * replacing its background. They also cover the null results for null, missing, foreign and empty
 * input. Each test gets a fresh file in a temporary folder, and tearDown destroys the Activity
 * opened for the note.
 */
package com.by.hw.util;

import static com.by.hw.drawcomponent.NoteScreen.awaitStrokes;
import static com.by.hw.drawcomponent.NoteScreen.penStroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.by.hw.drawcomponent.ByNote;
import com.by.hw.drawcomponent.ByPath;
import com.by.hw.drawcomponent.NoteDataSerial;
import com.by.hw.drawcomponent.NoteScreen;
import com.by.hw.iink.PointerEvent;

import einkdevice.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NoteUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String noteFile;

    /** A 300x200 note with one stroke and one erase path, saved by the note itself. */
    @Before
    public void setUp() {
        StandInDevice.install();
        ByNote note = NoteScreen.open();
        penStroke(note, 10, 20, 30, 40, 50, 60);
        awaitStrokes(note, 1);
        // After traceEraseMode the second stroke adds no stroke path, so the count stays 1, yet
        // the file later holds two drawing items.
        note.traceEraseMode();
        penStroke(note, 10, 100, 30, 100, 50, 100);
        awaitStrokes(note, 1);
        noteFile = path("page.note");
        note.saveNoteAsFile(noteFile);
    }

    @After
    public void tearDown() {
        NoteScreen.closeAll();
    }

    private String path(String name) {
        return new File(folder.getRoot(), name).getPath();
    }

    @Test
    public void noteFileBecomesImages() {
        String png = path("page.png");
        Bitmap converted = NoteUtil.convertNoteFileToPng(noteFile, png);
        assertEquals(300, converted.getWidth());
        assertEquals(200, BitmapFactory.decodeFile(png).getHeight());
        assertEquals(300, NoteUtil.getBitmapFromNoteFile(noteFile).getWidth());
        assertEquals(200, NoteUtil.getBitmapWithoutBg(noteFile).getHeight());
        // Scale 2 turns the 100-wide area into a 50-wide bitmap.
        assertEquals(50, NoteUtil.getScaledBitmap(noteFile, 2, new RectF(0, 0, 100, 60)).getWidth());

        // Pictures move with the area taken, as strokes do.
        NoteDataSerial picture = new NoteDataSerial();
        picture.addDrawingItem(NoteUtil.createBitmapDrawItem(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888),
                40, 20, false, false));
        String pictureFile = path("picture.note");
        NoteUtil.storeObjAsFile(picture, pictureFile);
        Bitmap scaled = NoteUtil.getScaledBitmap(pictureFile, 1, new RectF(10, 10, 110, 60));
        // The 30x20 picture placed at (40,20) lands at (30,10) once the area's corner (10,10) is
        // subtracted. Robolectric's bitmap description records where it was drawn.
        assertTrue(shadowOf(scaled).getDescription().contains(" at (30,10)"));
    }

    @Test
    public void noteFileContentsReadBack() {
        NoteDataSerial data = NoteUtil.getNoteObject(noteFile);
        assertEquals(Arrays.asList(300, 200, 2), Arrays.asList(data.mWidth, data.mHeight, data.size()));
        assertEquals(2, NoteUtil.getDrawingListFromFile(noteFile).size());
        ArrayList strokes = NoteUtil.getStrokePathList(noteFile);
        assertEquals(1, strokes.size());
        // The stroke keeps exactly the three points the pen sent.
        assertEquals(3, ((ByPath) strokes.get(0)).getPointList().size());
        // The read-back events equal freshly built ones, and equality covers every field, so they
        // carry the default timestamp, force, pointer type and id.
        assertEquals(Arrays.asList(new PointerEvent().down(10, 20), new PointerEvent().move(30, 40),
                new PointerEvent().up(50, 60)), NoteUtil.getPointerEvents(noteFile));
        // Only checks that noteDataStruct completes without throwing.
        NoteUtil.noteDataStruct(noteFile);

        NoteUtil.changeBgOfNoteFile(noteFile, Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        NoteDataSerial changed = NoteUtil.getNoteObject(noteFile);
        assertEquals(30, changed.mBgBitmapDrawItem.getBitmap().getWidth());
        // The background swap keeps both drawing items.
        assertEquals(2, changed.size());

        // A failed write leaves the earlier file whole.
        assertFalse(NoteUtil.storeObjAsFile(new Object(), noteFile));
        assertEquals(2, NoteUtil.getNoteObject(noteFile).size());
    }

    @Test
    public void nullMissingForeignAndEmptyNotesGiveNull() throws Exception {
        assertNull(NoteUtil.getBitmapFromNoteFile(null));
        assertNull(NoteUtil.getScaledBitmap(null, 1, new RectF(0, 0, 10, 10)));
        assertNull(NoteUtil.getDrawingListFromFile(null));
        assertNull(NoteUtil.getPointerEvents(path("missing.note")));
        assertNull(NoteUtil.convertNoteFileToPng(path("missing.note"), path("missing.png")));
        String foreign = path("string.obj");
        // A file holding a String rather than note data reads back as null.
        NoteUtil.storeObjAsFile("not a note", foreign);
        assertNull(NoteUtil.getNoteObject(foreign));
        assertNull(NoteUtil.getStrokePathList(foreign));

        // A scale of 200 on a 100x100 area yields null instead of a bitmap.
        assertNull(NoteUtil.getScaledBitmap(noteFile, 200, new RectF(0, 0, 100, 100)));
        String empty = path("empty.note");
        NoteUtil.storeObjAsFile(new NoteDataSerial(), empty);
        // An empty note still reads back as an object, but it renders to nothing: no bitmap is
        // returned and no PNG is written.
        assertNull(NoteUtil.convertNoteFileToPng(empty, path("empty.png")));
        assertTrue(!new File(path("empty.png")).exists());
        assertNotNull(NoteUtil.getNoteObject(empty));
        assertNull(NoteUtil.getBitmapFromNoteFile(empty));
    }
}
