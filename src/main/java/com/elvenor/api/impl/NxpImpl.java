/*
 * On NXP boards only the two fullRefresh forms act, sending mode 0x04 through
 * CommonUtil.setEinkUpdateMode; the View form ignores its view. invalidate is a separate static
 * helper that redraws one view with a mode.
 */
package com.elvenor.api.impl;

import android.view.View;

import com.elvenor.api.INxpApi;
import com.elvenor.api.util.CommonUtil;

import java.lang.reflect.Method;

public class NxpImpl implements INxpApi {

    private static NxpImpl instance = null;
    private NxpImpl() {

    }
    /**
     * Created on first call; the lock is taken only while instance is still null.
     */
    public static NxpImpl getInstance() {
        if (instance == null) {
            synchronized (NxpImpl.class) {
                if (instance == null) {
                    instance = new NxpImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void byDuRefresh() {

    }

    @Override
    public void byDitherRefresh() {

    }

    @Override
    public void partRefresh(View view) {

    }

    @Override
    public void a2Refresh(View view) {

    }

    @Override
    public void fullRefresh(View view) {
        fullRefresh();
    }

    @Override
    public void autoRefresh(View view) {

    }

    @Override
    public void ditherRefresh(View view) {

    }

    @Override
    public void regalRefresh(View view) {

    }

    @Override
    public void defaultRefresh(View view) {

    }

    @Override
    public void partRefresh() {

    }

    @Override
    public void a2Refresh() {

    }

    @Override
    public void fullRefresh() {
        CommonUtil.setEinkUpdateMode(0x04);
    }

    @Override
    public void autoRefresh() {

    }

    @Override
    public void ditherRefresh() {

    }

    @Override
    public void regalRefresh() {

    }

    @Override
    public void defaultRefresh() {

    }

    /**
     * Calls an invalidate(int) overload of View on the given view by reflection. A null view or a
     * missing method raises an exception that is printed and swallowed.
     */
    public static void invalidate(View view, int byMode){
        try {
            Class<?> clazz = Class.forName("android.view.View");
            Method method = clazz.getMethod("invalidate", int.class);
            method.invoke(view, byMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
