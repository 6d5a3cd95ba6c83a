/*
 * Checks how PointDrawInterceptor decides whether a pen point is blocked, using a draw rect, a
 * not-draw rect or both. Each rect is shifted by an offset array that is read on every call. Also
 * checks that InnerPointDetector keeps a hit until init resets it.
 */
package com.by.hw.interceptor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.by.hw.drawcomponent.ByPoint;
import com.by.hw.util.InnerPointDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointDrawInterceptorTest {

    @Test
    public void drawAndNotDrawRectsDecideWithTheOffset() {
        ByPoint inside = new ByPoint(20, 30);
        ByPoint outside = new ByPoint(200, 300);

        // With a null offset, even a point inside the not-draw rect is let through.
        PointDrawInterceptor noOffset = new PointDrawInterceptor(null);
        noOffset.setRelNotDrawingRect(new Rect(0, 0, 100, 100));
        assertFalse(noOffset.intercept(inside));

        int[] offset = {5, 7};
        PointDrawInterceptor drawOnly = new PointDrawInterceptor(offset);
        drawOnly.setRelDrawingRect(new Rect(10, 20, 110, 220));
        // With offset (5,7) the rect counts as (15,27)-(115,227): (20,30) lies inside and passes,
        // while (14,30) falls left of it and is blocked.
        assertFalse(drawOnly.intercept(inside));
        assertTrue(drawOnly.intercept(outside));
        assertTrue(drawOnly.intercept(new ByPoint(14, 30)));

        PointDrawInterceptor notDrawOnly = new PointDrawInterceptor(offset);
        notDrawOnly.setRelNotDrawingRect(new Rect(10, 20, 110, 220));
        assertTrue(notDrawOnly.intercept(inside));
        assertFalse(notDrawOnly.intercept(outside));

        PointDrawInterceptor both = new PointDrawInterceptor(offset);
        both.setRelDrawingRect(new Rect(0, 0, 50, 50));
        both.setRelNotDrawingRect(new Rect(300, 300, 400, 400));
        // With both rects set, a point outside both passes, unlike with a draw rect alone.
        assertFalse(both.intercept(outside));

        // Changing the array in place moves the not-draw rect to (110,220)-(210,420), so the two
        // points swap outcomes.
        offset[0] = 100;
        offset[1] = 200;
        assertTrue(notDrawOnly.intercept(outside));
        assertFalse(notDrawOnly.intercept(inside));
    }

    @Test
    public void innerPointDetectionLatchesUntilInit() {
        InnerPointDetector detector = new InnerPointDetector(new Rect(0, 0, 10, 10));
        detector.detect(5, 5);
        detector.detect(50, 50);
        assertTrue(detector.isDetected());
        detector.init();
        detector.detect(50, 50);
        assertFalse(detector.isDetected());
    }
}
