/*
 * Checks CommonUtil's two pressure-to-width tables, PressureAverageManager's running average,
 * saving a laid-out note as a PNG, and reading the app version from package info. Pressures are
 * given as raw values over 4096, so band edges can be named as integers.
 */
package com.by.hw.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.by.hw.drawcomponent.ByNote;
import com.by.hw.drawcomponent.NoteScreen;

import einkdevice.StandInDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static float old(int press) {
        return CommonUtil.getStrokeWithThisPressureOld(press / 4096.0);
    }

    private static float neu(int press) {
        return CommonUtil.getStrokeWithThisPressureNew(press / 4096.0);
    }

    @Test
    public void pressureTablesGiveTheirBandsZeroAndOutOfRangeWidths() {
        // In the old table zero gives 0 and 1 to 674 give 3. Width then climbs through bands (675
        // gives 4, 3888 gives 25) to 32, which values above the range and negatives also give.
        assertEquals(0, old(0), 0);
        assertEquals(3, old(1), 0);
        assertEquals(3, old(674), 0);
        assertEquals(4, old(675), 0);
        assertEquals(8, old(2048), 0);
        assertEquals(24, old(3887), 0);
        assertEquals(25, old(3888), 0);
        assertEquals(32, old(4077), 0);
        assertEquals(32, old(9000), 0);
        assertEquals(32, old(-5), 0);
        // The plain method matches the old table, since 0.5 is 2048/4096.
        assertEquals(old(2048), CommonUtil.getStrokeWithThisPressure(0.5), 0);

        // In the new table 674 and below give 0, 675 jumps to 9, and 5000 or negatives give 37.
        assertEquals(0, neu(0), 0);
        assertEquals(0, neu(674), 0);
        assertEquals(9, neu(675), 0);
        assertEquals(13, neu(2048), 0);
        assertEquals(30, neu(4999), 0);
        assertEquals(37, neu(5000), 0);
        assertEquals(37, neu(-5), 0);
    }

    @Test
    public void pressureAverageCountsIn4096thsUntilReset() {
        PressureAverageManager.reset();
        PressureAverageManager.addPressure(0.5f);
        PressureAverageManager.addPressure(0.25f);
        // The mean of 0.5 and 0.25 is 0.375, reported as 0.375 times 4096 = 1536.
        assertEquals(1536, PressureAverageManager.getAveragePressure(), 0);
        PressureAverageManager.reset();
        assertEquals(0, PressureAverageManager.getAveragePressure(), 0);
    }

    @Test
    public void viewSavesAsPngAndVersionComesFromThePackage() {
        StandInDevice.install();
        ByNote note = NoteScreen.open();
        String png = new File(folder.getRoot(), "view.png").getPath();
        CommonUtil.saveViewAsPng(note, png);
        assertEquals(300, BitmapFactory.decodeFile(png).getWidth());
        NoteScreen.closeAll();

        Context context = RuntimeEnvironment.getApplication();
        // The versionName set through the shadow package manager is the value the call reads back.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "2.1";
        assertEquals("2.1", CommonUtil.getVersionInfo(context));
    }
}
