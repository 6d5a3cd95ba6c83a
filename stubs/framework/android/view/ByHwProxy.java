/*
 * Stand-in for the e-ink device's own framework: its android.view.ByHwProxy class, of which the
 * library reaches only this flag, by reflection. It stays out of the packaged jar.
 */
package android.view;

public class ByHwProxy {
    public static boolean mHasEnteredHwState = false;
}
