/*
 * Checks TailPointsManager on synthetic paths. optimizeTailPoints appends fitted points to paths
 * of ten or more points, and optimizeTailPointsBack lowers widths until they reach 1.
 * getExtraPoins is checked on its own for vertical, horizontal, sloped and zero-length segments.
 */
package com.by.hw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.by.hw.drawcomponent.ByPath;
import com.by.hw.drawcomponent.ByPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TailPointsManagerTest {

    /** A sloped path of n points, each 10 wide but the last, which is 2. */
    private static ByPath pathEndingThin(int n) {
        ByPath path = new ByPath();
        for (int i = 0; i < n; i++) {
            path.addPoint(new ByPoint(10 * i, 5 * i, i < n - 1 ? 10 : 2));
        }
        return path;
    }

    @Test
    public void tailOfTenOrMorePointsGetsFittedPoints() {
        ByPath shortPath = pathEndingThin(9);
        // Nine points are below the threshold and are left as they are.
        TailPointsManager.optimizeTailPoints(shortPath, 1);
        assertEquals(9, shortPath.getPointList().size());

        ByPath path = pathEndingThin(10);
        TailPointsManager.optimizeTailPoints(path, 1);
        ArrayList<ByPoint> points = path.getPointList();
        // Ten points gain 14 fitted points; index 9 becomes a mutation point of width 9, and the
        // final two take the end width 2.
        assertEquals(10 + 14, points.size());
        assertTrue(points.get(9).isMutationPoint());
        assertEquals(9, points.get(9).getPointStroke(), 0);
        assertEquals(2, points.get(22).getPointStroke(), 0);
        assertEquals(2, points.get(23).getPointStroke(), 0);
    }

    @Test
    public void extraPointsFollowVerticalHorizontalAndSlopedLines() {
        // Along x = 5 from y 0 to 32 with step 1, the result has 16 points ending at (5,30), and
        // the first takes the end point's width 6.
        List<ByPoint> vertical = TailPointsManager.getExtraPoins(new ByPoint(5, 0, 4), new ByPoint(5, 32, 6), 1);
        assertEquals(16, vertical.size());
        assertEquals(5, vertical.get(15).x, 0);
        assertEquals(30, vertical.get(15).y, 0);
        assertEquals(6, vertical.get(0).getPointStroke(), 0);

        List<ByPoint> horizontal = TailPointsManager.getExtraPoins(new ByPoint(0, 7, 8), new ByPoint(32, 7, 2), 1);
        assertEquals(16, horizontal.size());
        assertEquals(30, horizontal.get(15).x, 0);
        assertEquals(8, horizontal.get(15).getPointStroke(), 0);

        // Sloped from (0,0) to (16,32) with step 2, the result has 14 points: the first at (1,2)
        // with width 8, the last with the end width 6.
        List<ByPoint> sloped = TailPointsManager.getExtraPoins(new ByPoint(0, 0, 10), new ByPoint(16, 32, 6), 2);
        assertEquals(14, sloped.size());
        assertEquals(1, sloped.get(0).x, 0);
        assertEquals(2, sloped.get(0).y, 0);
        assertEquals(8, sloped.get(0).getPointStroke(), 0);
        assertEquals(6, sloped.get(13).getPointStroke(), 0);

        // Coincident ends give no points.
        assertTrue(TailPointsManager.getExtraPoins(new ByPoint(3, 3, 9), new ByPoint(3, 3, 1), 1).isEmpty());
    }

    @Test
    public void tailRampStepsDownToOne() {
        ByPath path = pathEndingThin(12);
        ((ByPoint) path.getPointList().get(2)).setPointStroke(5);
        TailPointsManager.optimizeTailPointsBack(path);
        ArrayList<ByPoint> points = path.getPointList();
        assertEquals(10, points.get(1).getPointStroke(), 0);
        assertEquals(4, points.get(2).getPointStroke(), 0);
        assertEquals(1, points.get(5).getPointStroke(), 0);
        assertEquals(1, points.get(11).getPointStroke(), 0);
    }
}
