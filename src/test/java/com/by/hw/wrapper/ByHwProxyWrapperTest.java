/*
 * Checks that ByHwProxyWrapper turns a draw or not-draw rect into the rect the pen service stores,
 * for each of the four display rotations. It also checks that a rect with a negative edge is not
 * recorded.
 */
package com.by.hw.wrapper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.view.Surface;
import android.view.WindowManager;

import einkdevice.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ByHwProxyWrapperTest {

    @Test
    public void areasAreMappedForEachScreenRotation() {
        StandInDevice.install();
        Context context = RuntimeEnvironment.getApplication();
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int h = context.getResources().getDisplayMetrics().heightPixels;
        ByHwProxyWrapper wrapper = new ByHwProxyWrapper(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Rect rect = new Rect(10, 20, 110, 220);
        int[] rotations = {Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270};
        // ROTATION_90 passes the rect unchanged. For ROTATION_0, for example, left becomes the old
        // top, 20, and top becomes w minus right, w - 110, with w the display width.
        Rect[] expected = {
            new Rect(20, w - 110, 220, w - 10),
            new Rect(10, 20, 110, 220),
            new Rect(h - 220, 10, h - 20, 110),
            new Rect(h - 110, w - 220, h - 10, w - 20),
        };
        for (int i = 0; i < rotations.length; i++) {
            shadowOf(wm.getDefaultDisplay()).setRotation(rotations[i]);
            wrapper.addDrawArea(i, rect);
            assertEquals(expected[i], StandInDevice.pen.drawAreas.get(i));
        }

        // The display is still at ROTATION_270 from the loop's last pass.
        wrapper.addNotDrawArea(9, rect);
        assertEquals(expected[3], StandInDevice.pen.notDrawAreas.get(9));
        wrapper.addDrawArea(8, new Rect(-1, 0, 10, 10));
        assertEquals(null, StandInDevice.pen.drawAreas.get(8));
    }
}
