/*
 * Calls the static ByHwProxy, CommonUtil and FwProxy methods and checks their effects on the
 * PenService that StandInDevice installs. The checks read the commands it records, each a code
 * with an argument list, along with its enabled, locked and area fields. They also read the
 * addition's wallpaper fields and the system properties returned through FwProxy. setUp calls
 * StandInDevice.install() before every test and keeps its pen, and ints() builds the lists that
 * pen.lastArgs(code) is compared with.
 */
package com.by.api.hw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Process;

import com.by.hw.util.CommonUtil;
import com.by.hw.util.NoteUtil;

import einkdevice.PenService;
import einkdevice.StandInDevice;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ByHwProxyTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PenService pen;

    @Before
    public void setUp() {
        StandInDevice.install();
        pen = StandInDevice.pen;
    }

    /**
     * The cast lets Arrays.asList return a List<Object>, matching this method's return type;
     * equals still compares the lists element by element.
     */
    private static List<Object> ints(Integer... values) {
        return Arrays.asList((Object[]) values);
    }

    @Test
    public void drawEnableAndDisableSwitchThePenServiceAndTheFlags() {
        // drawEnable sets both enable flags and the entered-state flag, and writes this process id
        // to sys.hw.process. drawDisable clears the enable flag and the entered-state flag.
        ByHwProxy.drawEnable();
        assertTrue(ByHwProxy.isDrawEnable());
        assertTrue(ByHwProxy.isHwDrawEnabled());
        assertTrue(ByHwProxy.getHasEnteredHwState());
        assertEquals(String.valueOf(Process.myPid()), FwProxy.getProp("sys.hw.process"));

        ByHwProxy.drawDisable();
        assertFalse(ByHwProxy.isDrawEnable());
        assertFalse(ByHwProxy.getHasEnteredHwState());

        // The auto variants switch pen.drawEnabled without setting the entered-state flag that
        // drawEnable sets.
        ByHwProxy.drawEnableAuto();
        assertTrue(pen.drawEnabled);
        assertFalse(ByHwProxy.getHasEnteredHwState());
        ByHwProxy.drawDisableAuto();
        assertFalse(pen.drawEnabled);

        ByHwProxy.drawLock();
        assertTrue(pen.drawLocked);
        ByHwProxy.drawUnlock();
        assertFalse(pen.drawLocked);

        // CommonUtil reaches the same pen as ByHwProxy.
        CommonUtil.drawEnable();
        assertTrue(pen.drawEnabled);
        assertEquals(ints(2), pen.lastArgs(2005));
        CommonUtil.drawDisable();
        assertFalse(pen.drawEnabled);

        // Enabling first gives drawDisableInFw an enabled pen to turn off. Clearing the log makes
        // its command the first one recorded.
        ByHwProxy.drawEnable();
        pen.commands.clear();
        ByHwProxy.drawDisableInFw();
        assertFalse(pen.drawEnabled);
        assertEquals(2005, pen.commands.get(0).code);
    }

    @Test
    public void penSettingsArriveWithTheirValues() {
        ByHwProxy.hwSetPenSize(7);
        assertEquals(ints(7), pen.lastArgs(2003));
        ByHwProxy.setHwcDrawColor(ByHwProxy.PEN_COLOR_WHITE);
        assertEquals(ints(30), pen.lastArgs(2007));
        ByHwProxy.setPenTailColor(30);
        assertEquals(ints(321, 30), pen.lastArgs(2011));
        ByHwProxy.hwSetPenStylePen();
        assertEquals(ints(2), pen.lastArgs(2006));
        ByHwProxy.hwSetPenStylePencil();
        assertEquals(ints(0), pen.lastArgs(2006));
        // The float sizes do not arrive as given: 7f for the point circle is sent as 3 and 5f for
        // the erase size as 2, and the point kind goes first.
        ByHwProxy.setPenPointCircle(7f);
        assertEquals(ints(2, 3), pen.lastArgs(2008));
        ByHwProxy.setPenPointKind(ByHwProxy.PEN_POINT_LINE);
        assertEquals(ints(1, 3), pen.lastArgs(2008));
        ByHwProxy.setEraseSize(5f);
        assertEquals(ints(2), pen.lastArgs(2004));
        ByHwProxy.openTopEraseFun(true);
        assertEquals(ints(1), pen.lastArgs(2010));
        ByHwProxy.openTailEraseFun(false);
        assertEquals(ints(0), pen.lastArgs(2009));
        // Only the last three codes in the log are checked, one per call, in the order the calls
        // are made.
        ByHwProxy.resetSettings();
        ByHwProxy.forbidDrawBeginFromOuter();
        ByHwProxy.allowDrawBeginFromOuter();
        int n = pen.commands.size();
        assertEquals(5006, pen.commands.get(n - 3).code);
        assertEquals(4003, pen.commands.get(n - 2).code);
        assertEquals(4004, pen.commands.get(n - 1).code);
    }

    @Test
    public void areasClearingAndTheOtherCommandsReachThePenService() {
        Rect rect = new Rect(10, 20, 110, 220);
        // Areas are kept by id: adding stores the rect under that id, and removing drops the
        // entry, so the not-draw map is empty again afterwards.
        ByHwProxy.addDrawArea(3, rect);
        assertEquals(rect, pen.drawAreas.get(3));
        ByHwProxy.removeDrawArea(3);
        assertNull(pen.drawAreas.get(3));
        ByHwProxy.addNotDrawArea(4, rect);
        assertEquals(rect, pen.notDrawAreas.get(4));
        ByHwProxy.removeNotDrawArea(4);
        assertTrue(pen.notDrawAreas.isEmpty());

        // A rect goes out as four ints, left, top, right and bottom, here 10, 20, 110 and 220.
        ByHwProxy.setDrawArea(rect);
        assertEquals(ints(10, 20, 110, 220), pen.lastArgs(7000));
        ByHwProxy.clearChoosenNote(rect);
        assertEquals(ints(10, 20, 110, 220), pen.lastArgs(7007));
        ByHwProxy.clearChoosenNote(5);
        assertEquals(ints(5), pen.lastArgs(7006));
        ByHwProxy.clearAll();
        assertEquals(ints(2), pen.lastArgs(2005));
        ByHwProxy.fbtestClearAll();
        assertEquals(ints(2), pen.lastArgs(5005));
        ByHwProxy.loadHwNotePic("/sdcard/page1.png", "1");
        assertEquals(Arrays.asList("/sdcard/page1.png", "1"), pen.lastArgs(3002));
        Binder token = new Binder();
        ByHwProxy.attachApplication(token);
        // assertSame shows that the Binder object itself reaches the pen, not an equal one.
        assertSame(token, pen.lastArgs(666).get(0));

        // With the log cleared, the four codes come from these four calls alone, one each and in
        // call order.
        pen.commands.clear();
        ByHwProxy.distroyNativeList();
        ByHwProxy.hwcFullRefresh();
        ByHwProxy.epdOpenDelay();
        ByHwProxy.epdCloseDelay();
        int[] codes = pen.commands.stream().mapToInt(c -> c.code).toArray();
        assertArrayEquals(new int[] {6000, ByHwProxy.PEN_HWC_FULL_REFRESH, 12000, 12001}, codes);
    }

    @Test
    public void byAdditionSetsPropertiesWallpaperAndTheFrameworkFlag() throws Exception {
        ByHwProxy.bySetProp("sys.note.test", "on");
        assertEquals("on", FwProxy.getProp("sys.note.test"));
        // Both refresh calls are checked only through the sys.full.delay property.
        ByHwProxy.specialFullRefreshForLauncher();
        assertEquals("1", FwProxy.getProp("sys.full.delay"));
        ByHwProxy.makeFullRefreshNormal();
        assertEquals("0", FwProxy.getProp("sys.full.delay"));

        // As on the device, a file that holds no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // A path that decodes to no image leaves the addition's wallpaper path null.
        ByHwProxy.setWallPaper(new File(folder.getRoot(), "missing.png").getPath());
        assertNull(StandInDevice.addition.wallPaperPath);
        File png = folder.newFile("wall.png");
        // A real 60 by 40 PNG is written, so setWallPaper sends both its path and its bytes, which
        // decode back to width 60.
        NoteUtil.saveBitmapAsPng(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888), png.getPath());
        ByHwProxy.setWallPaper(png.getPath());
        assertEquals(png.getPath(), StandInDevice.addition.wallPaperPath);
        byte[] sent = StandInDevice.addition.wallPaperPng;
        assertEquals(60, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());

        // This setter changes the same flag that drawEnable and drawDisable set.
        ByHwProxy.setHasEnteredHwState(true);
        assertTrue(ByHwProxy.getHasEnteredHwState());
        ByHwProxy.setHasEnteredHwState(false);
        assertFalse(ByHwProxy.getHasEnteredHwState());
    }

    @Test
    public void fwProxyReadsPropertiesAndServicesAndSetsThemOffRockChip() {
        // by.hw resolves to the very pen kept in setUp; bysysui only has to resolve to something.
        assertSame(pen, FwProxy.smGetService("by.hw"));
        assertNotNull(FwProxy.smGetService("bysysui"));
        assertEquals("1", FwProxy.spGet("ro.has.hw"));

        // spSet writes only when the platform is not rk3288. On lark the mode becomes a2; on
        // rk3288 the gc16 write is dropped and a2 remains.
        android.os.SystemProperties.set("ro.board.platform", "lark");
        FwProxy.spSet("sys.note.mode", "a2");
        assertEquals("a2", FwProxy.getProp("sys.note.mode"));

        android.os.SystemProperties.set("ro.board.platform", "rk3288");
        FwProxy.spSet("sys.note.mode", "gc16");
        assertEquals("a2", FwProxy.getProp("sys.note.mode"));
    }
}
