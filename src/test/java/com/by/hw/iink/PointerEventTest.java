/*
 * Pins PointerEvent's value behaviour: the fluent setters return the same instance and give an
 * event equal, with an equal hash, to one from the full constructor, while any differing field
 * breaks equality. It also pins NaN handling, the toString format with its defaults, and
 * Numbers.isNear tolerances.
 */
package com.by.hw.iink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PointerEventTest {

    @Test
    public void eventsBuildCompareAndPrintByAllTheirFields() {
        PointerEvent built = new PointerEvent();
        assertSame(built, built.down(1, 2).timestamp(5).force(0.5f).type(PointerType.PEN).id(3));
        PointerEvent made = new PointerEvent(PointerEventType.DOWN, 1, 2, 5, 0.5f, PointerType.PEN, 3);
        assertEquals(made, built);
        assertEquals(made.hashCode(), built.hashCode());
        // Only the timestamp differs here, 6 against 5.
        assertNotEquals(made, new PointerEvent(PointerEventType.DOWN, 1, 2, 6, 0.5f, PointerType.PEN, 3));
        // Only the event type differs, since the default pointer type is PEN, as the toString
        // below shows.
        assertNotEquals(made, new PointerEvent().move(1, 2).timestamp(5).force(0.5f).id(3));
        assertNotEquals(made, "DOWN");

        PointerEvent nan = new PointerEvent().up(Float.NaN, 0);
        assertEquals(nan, nan);
        // An instance equals itself, but a second event with a NaN x does not, so x is compared in
        // a way where NaN never matches.
        assertNotEquals(nan, new PointerEvent().up(Float.NaN, 0));
        assertEquals("PointerEvent(DOWN, x=1.0 y=2.0 t=-1 f=0.0 pointerType=PEN id=-1)",
                new PointerEvent().down(1, 2).toString());
    }

    @Test
    public void nearnessTakesTheLargerOfAbsoluteAndRelativeBounds() {
        // At 1000 the relative bound 1e-6 allows 1e-3, so 1000.0001 is near; at 1.0 it allows only
        // 1e-6, so 1.0001 is not.
        assertTrue(Numbers.isNear(1000.0, 1000.0001, 0, 1e-6));
        assertFalse(Numbers.isNear(1.0, 1.0001, 0, 1e-6));
        assertTrue(Numbers.isNear(1.0f, 1.0001f, 0.001f, 0));
        assertTrue(Numbers.isNear(0.1f + 0.2f, 0.3f));
        assertFalse(Numbers.isNear(0.1, 0.1001));
    }
}
