/*
 * Checks that the erase circle can be shown twice and hidden twice without error, that it reports
 * whether it is added, and that updateView returns false while it is shown.
 */
package com.by.hw.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EraseCircleViewManagerTest {

    @Test
    public void circleShowsFollowsThePenAndHides() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EraseCircleViewManager circle = new EraseCircleViewManager(activity);
        circle.setRadius(20);

        // The second show leaves the circle added.
        circle.show();
        circle.show();
        assertTrue(circle.isAdded());
        assertFalse(circle.updateView(200, 300));
        circle.hide();
        assertFalse(circle.isAdded());
        circle.hide();
    }
}
