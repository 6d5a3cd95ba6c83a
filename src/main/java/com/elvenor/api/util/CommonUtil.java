/*
 * Helpers that call static View methods by reflection to set the e-ink update mode, and that send
 * property writes to the "bysysui" binder as transaction 7, with the key and then the value as
 * strings.
 */
package com.elvenor.api.util;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.by.api.hw.FwProxy;

import java.lang.reflect.Method;

public class CommonUtil {
	/**
	 * This class-load lookup is replaced before each property write.
	 */
	private static IBinder sysuiBinder = FwProxy.smGetService("bysysui");
	public static final int BY_SET_PROP = 7;
	
	/**
	 * A missing method or class is printed and ignored; the Old variant differs only in which View
	 * method it calls.
	 */
	public static void setEinkUpdateMode(int mode) {
		try {
			Class<?> clazz = Class.forName("android.view.View");
			Method m = clazz.getMethod("setEinkUpdateMode", int.class);
			m.invoke(null, mode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setEinkUpdateModeOld(int mode) {
		try {
			Class<?> clazz = Class.forName("android.view.View");
			Method m = clazz.getMethod("setEinkUpdateModeOld", int.class);
			m.invoke(null, mode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void bySetProp(String key, String value) {
		Log.i("ycc-bysysui", "BY_SET_PROP" + key + "=" + value);
		sysuiBinder = FwProxy.smGetService("bysysui");

		Parcel data = Parcel.obtain();
		data.writeString(key);
		data.writeString(value);
		Parcel reply = Parcel.obtain();
		try {
			// Only RemoteException is caught here; the reply parcel is passed but never read, and
			// both parcels are recycled in finally.
			sysuiBinder.transact(BY_SET_PROP, data, reply, 0);
		} catch (RemoteException e) {
			e.printStackTrace();
		} finally {
			data.recycle();
			reply.recycle();
		}
	}
}
