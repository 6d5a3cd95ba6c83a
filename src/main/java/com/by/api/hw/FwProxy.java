/*
 * Reflection wrappers over hidden framework classes. spGet reads a system property, and
 * smGetService fetches a binder from ServiceManager; each returns null when reflection fails.
 * spSet forwards writes to the bysysui-backed CommonUtil, depending on the board platform.
 */
package com.by.api.hw;

import android.os.IBinder;

import com.elvenor.api.ElvenorApi;
import com.elvenor.api.util.CommonUtil;

import java.lang.reflect.Method;

public class FwProxy {

	// Does nothing on "rk" board platforms
	public static void spSet(String key, String val) {
		// The platform is read through ElvenorApi.appGetProp, not spGet.
		String boardPlatform = ElvenorApi.appGetProp("ro.board.platform");
		if (boardPlatform.startsWith("rk")) {
			return;
		}
		CommonUtil.bySetProp(key, val);
	}

	public static String getProp(String key) {
		return spGet(key);
	}


	public static IBinder smGetService(String svc) {
		return getServiceBinder(svc);
	}

	/**
	 * A null result comes only from a reflection failure, which is printed.
	 */
	public static String spGet(String key) {
		String result = null;
		try {
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method m = clazz.getMethod("get", String.class);
			result = (String) m.invoke(null, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A null result comes from a failed reflective call, or from getService itself returning null.
	 */
	private static IBinder getServiceBinder(String svc){
		IBinder binder = null;
		try {
			Class<?> clazz = Class.forName("android.os.ServiceManager");
			Method m = clazz.getMethod("getService", String.class);
			binder = (IBinder) m.invoke(null, svc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return binder;
	}

}
