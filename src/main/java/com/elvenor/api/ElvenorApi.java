/*
 * Picks the e-ink refresh implementation for the running board from the ro.board.platform system
 * property, and returns that board's lazily created singleton.
 */
package com.elvenor.api;

import com.elvenor.api.impl.AllWinnerImpl;
import com.elvenor.api.impl.NxpImpl;
import com.elvenor.api.impl.RK3368Impl;
import com.elvenor.api.impl.RockChipImpl;

import java.lang.reflect.Method;

public class ElvenorApi {

    public static IElvenorApi getElvenorApiImpl() {
        String platform = appGetProp("ro.board.platform");
        if(platform.startsWith("lark")){
            return AllWinnerImpl.getInstance();
        } else if(platform.equals("rk3368")){
            return RK3368Impl.getInstance();
        } else if(platform.startsWith("rk")){
            return RockChipImpl.getInstance();
        } else if(platform.startsWith("imx")){
            return NxpImpl.getInstance();
        }
        // Any other value, including the empty string from a failed lookup, falls back to NxpImpl.
        return NxpImpl.getInstance();
    }

    public static String appGetProp(String key) {
        try {
            // SystemProperties is reached by reflection; any failure is printed and yields an
            // empty string.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            return (String) method.invoke(null, key, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
