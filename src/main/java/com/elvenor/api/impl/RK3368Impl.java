/*
 * Drives RK3368 e-ink refresh by passing numeric modes to a static View.setByEinkUpdateMode found
 * by reflection. Interface methods map to fixed codes (full 1, A2 2, part 3, regal 0x0F, dither
 * 100), and autoRefresh goes through fastRefresh with 18. blackWhiteRefresh (6), adaptiveRefresh
 * (0x11) and forceFullRefresh are reachable only through the class type. Unlike the other boards,
 * defaultRefresh sends whatever number the property holds.
 */
package com.elvenor.api.impl;

import android.view.View;

import com.elvenor.api.IRK3368Api;
import com.by.api.hw.FwProxy;

import java.lang.reflect.Method;

public class RK3368Impl implements IRK3368Api {

    private static RK3368Impl instance = null;

    public static final int EPD_PART = 3;
    public static final int EPD_FAST = 18;

    @Override
    public void partRefresh() {
        applyEpdMode(EPD_PART);
    }

    @Override
    public void a2Refresh() {
        applyEpdMode(2);
    }

    @Override
    public void fullRefresh() {
        applyEpdMode(1);
    }

    public void forceFullRefresh() {
        fullRefresh();
    }

    @Override
    public void autoRefresh() {
        fastRefresh();
    }

    @Override
    public void ditherRefresh() {
        applyEpdMode(100);
    }

    @Override
    public void regalRefresh() {
        applyEpdMode(0x000F);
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
        // A non-numeric value throws NumberFormatException out of the method. Any number is sent
        // unchanged, so "18" applies EPD_FAST.
        int mode = Integer.valueOf(FwProxy.getProp("ro.default.epdmode"));
        applyEpdMode(mode);
        // The redraw happens only when a view is given; defaultRefresh() passes null and so only
        // sets the mode.
        if (view != null) {
            view.invalidate();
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

    public void blackWhiteRefresh() {
        applyEpdMode(0x00000006);
    }

    public void adaptiveRefresh() {
        applyEpdMode(0x00000011);
    }

    public void fastRefresh() {
        applyEpdMode(EPD_FAST);
    }

    private RK3368Impl() {

    }

    public static RK3368Impl getInstance() {
        if (instance == null) {
            synchronized (RK3368Impl.class) {
                if (instance == null) {
                    instance = new RK3368Impl();
                }
            }
        }
        return instance;
    }

    /**
     * Reflection failures are printed and swallowed, with no signal to the caller.
     */
    private static void applyEpdMode(int mode) {
        try {
            Class<?> clazz = Class.forName("android.view.View");
            Method method = clazz.getMethod("setByEinkUpdateMode", int.class);
            method.invoke(null, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
