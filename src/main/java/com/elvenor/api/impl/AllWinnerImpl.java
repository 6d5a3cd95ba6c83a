/*
 * Drives AllWinner e-ink refresh by handing numeric mode codes to a static View.setEinkUpdateMode
 * found by reflection. Several public methods share a code: partRefresh and byGc16LocalRefresh
 * both send 0x84, and regalRefresh, byRegalRefresh and byGl16Refresh all send 0x20. Full refresh
 * instead sets a system property through View.bySetProp. The View overloads ignore their argument
 * and call the no-argument forms.
 */
package com.elvenor.api.impl;

import android.view.View;

import com.elvenor.api.IAllWinnerApi;
import com.by.api.hw.FwProxy;

import java.lang.reflect.Method;

public class AllWinnerImpl implements IAllWinnerApi {

    public static final int EINK_DISPLAY_MODE_INIT = 0x01;
    public static final int EINK_DISPLAY_MODE_DU_FULL = 0x02;
    public static final int EINK_DISPLAY_MODE_DU_RECT = 0x402;
    public static final int EINK_DISPLAY_MODE_GC16_RECT = 0x404;
    public static final int EINK_DISPLAY_MODE_A2_RECT = 0x410;
    public static final int EINK_DISPLAY_MODE_AUTO = 0x08000;

    private static AllWinnerImpl instance = null;
    private AllWinnerImpl() {

    }
    /**
     * Created on first call; the lock is taken only while instance is still null.
     */
    public static AllWinnerImpl getInstance() {
        if (instance == null) {
            synchronized (AllWinnerImpl.class) {
                if (instance == null) {
                    instance = new AllWinnerImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void partRefresh() {
        setEinkUpdateMode(0x84);
    }

    @Override
    public void a2Refresh() {
        byA2Refresh();
    }

    @Override
    public void fullRefresh() {
        try {
            Class<?> clazz = Class.forName("android.view.View");
            Method method = clazz.getMethod("bySetProp", String.class, String.class);
            // Full refresh is requested by setting sys.by.fullrefresh to 1 through a static
            // View.bySetProp, not by a mode code.
            method.invoke(null, "sys.by.fullrefresh", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void autoRefresh() {
        setEinkUpdateMode(EINK_DISPLAY_MODE_AUTO);
    }

    @Override
    public void ditherRefresh() {

    }

    @Override
    public void regalRefresh() {
        setEinkUpdateMode(0x20);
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

    @Override
    public void defaultRefresh(View view) {
        // A null or empty property means no default mode, so nothing happens. The property is
        // fetched again for each check and for the parse.
        if(FwProxy.getProp("ro.default.epdmode") == null){
            return;
        }
        if(FwProxy.getProp("ro.default.epdmode").equals("")){
            return;
        }
        // A non-numeric value throws NumberFormatException out of this method. Only 3 and 18 act:
        // "18" runs autoRefresh and sends 0x08000, and any other number does nothing.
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
    public void defaultRefresh() {
        // Passing null works because every View overload here ignores its argument.
        defaultRefresh(null);
    }

    @Override
    public void byRegalRefresh() {
        setEinkUpdateMode(0x20);
    }

    @Override
    public void byRegalRectRefresh() {
        // Rect forms set the 0x400 bit on the base code. Here 0x20 becomes 0x420, just as 0x84
        // becomes 0x484 and DU 0x02 becomes 0x402.
        setEinkUpdateMode(0x420);
    }

    @Override
    public void byAutoRefresh() {

    }

    /**
     * Any reflection failure, including a missing method, is printed and swallowed, so callers
     * cannot tell whether the mode was applied.
     */
    private static void setEinkUpdateMode(int byMode) {
        try {
            Class<?> clazz = Class.forName("android.view.View");
            Method method = clazz.getMethod("setEinkUpdateMode", int.class);
            method.invoke(null, byMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void byGc16LocalRefresh() {
        setEinkUpdateMode(0x84);
    }

    @Override
    public void byGc16LocalRectRefresh() {
        setEinkUpdateMode(0x484);
    }

    @Override
    public void byGl16Refresh() {
        setEinkUpdateMode(0x20);
    }

    @Override
    public void byGl16RectRefresh() {
        setEinkUpdateMode(0x420);
    }

    @Override
    public void byA2Refresh() {
        setEinkUpdateMode(0x10);
    }
}
