/*
 * Stand-in for the e-ink device's system server: marks the device as having the pen hardware and
 * adds fresh pen, settings and system-UI services by name. Call it before anything loads ByHwProxy,
 * which reads ro.has.hw once.
 */
package einkdevice;

import android.os.ServiceManager;
import android.os.SystemProperties;

public final class StandInDevice {
    public static PenService pen;
    public static ByAdditionService addition;

    private StandInDevice() {
    }

    public static void install() {
        SystemProperties.set("ro.has.hw", "1");
        pen = new PenService();
        addition = new ByAdditionService();
        ServiceManager.addService("by.hw", pen);
        ServiceManager.addService("byaddition", addition);
        ServiceManager.addService("bysysui", new SysUiService());
    }
}
