/*
 * Stand-in for the e-ink device's settings service "byaddition": it sets the system properties it
 * is given and keeps the last wallpaper handed to it.
 */
package einkdevice;

import android.os.SystemProperties;
import android.view.IByAddition;

public class ByAdditionService extends IByAddition.Stub {
    public volatile String wallPaperPath;
    public volatile byte[] wallPaperPng;

    @Override
    public void setWallPaper(String path, byte[] png) {
        wallPaperPath = path;
        wallPaperPng = png;
    }

    @Override
    public void setSysProp(String key, String value) {
        SystemProperties.set(key, value);
    }
}
