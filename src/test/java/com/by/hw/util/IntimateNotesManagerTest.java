/*
 * Checks that the shared IntimateNotesManager gives each added note the lowest free index from 0
 * to 19 and refuses a twenty-first. It also checks that the manager tells the pen service which
 * index it frees, and that indexes start again at 0 after removeAllIntimateNotes.
 */
package com.by.hw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.by.hw.drawcomponent.IByNote;

import einkdevice.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntimateNotesManagerTest {

    /** A note that only keeps the index it is given. */
    private static IByNote indexOnlyNote() {
        // A one-element array lets the lambda change the index it captured.
        int[] index = {-1};
        return (IByNote) Proxy.newProxyInstance(IByNote.class.getClassLoader(), new Class<?>[] {IByNote.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "setIndex":
                        index[0] = (Integer) args[0];
                        return null;
                    case "getIndex":
                        return index[0];
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    // Every other call returns null, which suits void methods; a method returning
                    // a primitive would throw NullPointerException on unboxing.
                    default:
                        return null;
                    }
                });
    }

    @Test
    public void notesTakeTheLowestFreeIndexAndATwentyFirstIsRefused() {
        StandInDevice.install();
        IntimateNotesManager manager = IntimateNotesManager.getInstance();
        List<IByNote> notes = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            notes.add(indexOnlyNote());
            manager.addIntimateNote(notes.get(i));
        }
        assertEquals(2, notes.get(2).getIndex());
        manager.removeIntimateNote(notes.remove(1));
        assertEquals(1, StandInDevice.pen.lastArgs(7003).get(0));

        IByNote again = indexOnlyNote();
        manager.addIntimateNote(again);
        notes.add(again);
        assertEquals(1, again.getIndex());

        while (notes.size() < 20) {
            notes.add(indexOnlyNote());
            manager.addIntimateNote(notes.get(notes.size() - 1));
        }
        assertEquals(19, notes.get(19).getIndex());
        assertThrows(RuntimeException.class, () -> manager.addIntimateNote(indexOnlyNote()));

        manager.removeAllIntimateNotes();
        assertEquals(0, manager.getIntimateNotes().size());
        // After clearing, the newest 7003 command carries index 0.
        assertEquals(0, StandInDevice.pen.lastArgs(7003).get(0));
        IByNote next = indexOnlyNote();
        manager.addIntimateNote(next);
        assertEquals(0, next.getIndex());
        // This leaves the manager with no notes.
        manager.removeIntimateNote(next);
    }
}
