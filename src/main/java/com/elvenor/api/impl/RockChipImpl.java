/*
 * Drives Rockchip e-ink refresh through a static View.requestEpdFullMode(int, int) reached by
 * reflection. It also sets or clears the home light through PowerManager methods reached by
 * reflection, with the PowerManager taken from a Context. Interface methods map to mode numbers:
 * auto 0, full 1, A2 2, part 3, regal 15. The View overloads ignore their argument and call the
 * no-argument forms.
 */
package com.elvenor.api.impl;

import android.content.Context;
import android.os.PowerManager;
import android.view.View;

import com.elvenor.api.IRockChipApi;
import com.by.api.hw.FwProxy;

import java.lang.reflect.Method;

public class RockChipImpl implements IRockChipApi {

    public static final String HOME_LED_RED_SYS_NODE = "sys/class/leds/red/brightness";
    public static final String HOME_LED_GREEN_SYS_NODE = "sys/class/leds/green/brightness";
    public static final String HOME_LED_BLUE_SYS_NODE = "sys/class/leds/blue/brightness";

    private static RockChipImpl instance = null;

    private RockChipImpl() {

    }
    /**
     * Created on first call; the lock is taken only while instance is still null.
     */
    public static RockChipImpl getInstance() {
        if (instance == null) {
            synchronized (RockChipImpl.class) {
                if (instance == null) {
                    instance = new RockChipImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void partRefresh() {
        requestEpdMode(3, 1);
    }

    @Override
    public void a2Refresh() {
        requestEpdMode(2, 1);
    }

    @Override
    public void fullRefresh() {
        requestEpdMode(1, 1);
    }

    @Override
    public void autoRefresh() {
        requestEpdMode(0, 1);
    }

    @Override
    public void ditherRefresh() {

    }

    @Override
    public void regalRefresh() {
        requestEpdMode(15, 1);
    }

    @Override
    public void defaultRefresh() {
        defaultRefresh(null);
    }

    @Override
    public void defaultRefresh(View view) {
        // A null or empty property means no default mode. The property is fetched again for each
        // check and for the parse.
        if(FwProxy.getProp("ro.default.epdmode") == null){
            return;
        }
        if(FwProxy.getProp("ro.default.epdmode").equals("")){
            return;
        }
        // A non-numeric value throws NumberFormatException out of this method. Only 3 and 18 act,
        // and 18 maps to autoRefresh, so it sends mode 0, not 18; "1" does nothing.
        int mode = Integer.valueOf(FwProxy.getProp("ro.default.epdmode"));
        switch (mode) {
            case 3:
                partRefresh(view);
                break;
            case 18:
                autoRefresh(view);
                break;
        }
    }

    @Override
    public void partRefresh(View view) {
        partRefresh();
    }

    @Override
    public void a2Refresh(View view) {
        a2Refresh();
    }

    @Override
    public void fullRefresh(View view) {
        fullRefresh();
    }

    @Override
    public void autoRefresh(View view) {
        autoRefresh();
    }

    @Override
    public void ditherRefresh(View view) {
        ditherRefresh();
    }

    @Override
    public void regalRefresh(View view) {
        regalRefresh();
    }

    /**
     * Invoked with a null receiver as a static method; any reflection failure is printed and
     * swallowed.
     */
    private static void requestEpdMode(int mode, int delay) {
        try {
            Class<?> clazz = Class.forName("android.view.View");
            Method method = clazz.getMethod("requestEpdFullMode", int.class, int.class);
            method.invoke(null, mode, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setHomeLight(Context context, int red, int green, int blue) {
        // The system service is cast directly, so the context must be non-null.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        pmSetHomeLight(powerManager, red, green, blue);
    }

    @Override
    public void turnOffHomeLight(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        pmTurnOffHomeLight(powerManager);
    }

    /**
     * Being static, it can be used without the singleton. A null manager or a missing method
     * raises an exception that is printed and swallowed, leaving the caller no signal.
     */
    public static void pmSetHomeLight(PowerManager pm, int red, int green, int blue) {
        try {
            Class<?> clazz = Class.forName("android.os.PowerManager");
            Method method = clazz.getMethod("setHomeLight", int.class, int.class, int.class);
            method.invoke(pm, red, green, blue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as pmSetHomeLight, using the no-argument turnOffHomeLight.
     */
    public static void pmTurnOffHomeLight(PowerManager pm) {
        try {
            Class<?> clazz = Class.forName("android.os.PowerManager");
            Method method = clazz.getMethod("turnOffHomeLight");
            method.invoke(pm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
