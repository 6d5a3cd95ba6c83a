/*
 * Static client for a binder service registered as "by.hw", which controls hardware pen drawing.
 * Each public method packs its arguments into a Parcel as ints, in the order written, and sends
 * them under a fixed transaction code. Most go through sendToHwServer, which expects no reply;
 * transactBooleanReply reads back one int. Each transaction to "by.hw" fetches the binder again
 * from the service manager first. When HAS_HW is false, those paths return without sending.
 * Enter/leave state is kept in mHasEnteredHwState and copied by reflection into a framework field.
 * Remote failures are printed, not thrown, except in setWallPaper.
 */
package com.by.api.hw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.view.IByAddition;

import com.by.hw.drawcomponent.ByNote;
import com.by.hw.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class ByHwProxy {
	/**
	 * Looked up once at class load and may be null if the service is absent; every transaction
	 * path replaces it with a fresh lookup before use.
	 */
	private static IBinder hwBinder = FwProxy.smGetService("by.hw");

	/**
	 * Read once at class load; only the exact value "1" enables transactions, so the property must
	 * be set before this class first loads.
	 */
	public static final boolean HAS_HW   = FwProxy.getProp("ro.has.hw").equals("1");
	public static final int  PEN_COLOR_BLACK           = 0;
	public static final int  PEN_COLOR_TRANSPARENT     = 255;
	public static final int  PEN_COLOR_WHITE           = 30;
	/**
	 * Equals ELVENOR_VENDOR_CMD + 10000, the code that hwcFullRefresh sends.
	 */
	public static final int  PEN_HWC_FULL_REFRESH     = 17000;

	public static final int  PEN_POINT_LINE    = 1;
	public static final int  PEN_POINT_CIRCLE    = 2;
	public static final int  PEN_POINT_DASHED    = 3;
	/**
	 * Set true by drawEnable and false by drawDisable; the Auto variants and drawDisableInFw leave
	 * it unchanged, so it tracks only the non-Auto enable/disable calls.
	 */
	public static boolean mHasEnteredHwState = false;

	/**
	 * Base for several vendor codes, e.g. ID_SET_DRAW_AREA = 7000, ID_HWC_ADD_DRAW_AREA = 7002,
	 * ID_DISTROY_NATIVE_LIST = 6000, ID_EPD_OPEN_DELAY = 12000.
	 */
	private static final int ELVENOR_VENDOR_CMD = 7000;

	/**
	 * Sends two ints under code 2011: the fixed value 321 first, then the color; the server reads
	 * them in that order.
	 */
	public static void setPenTailColor(int color) {
		ArrayList<Integer> paramsList = new ArrayList<Integer>();
		paramsList.add(321);
		paramsList.add(color);
		sendToHwServer(ID_SET_PEN_TAIL_COLOR, paramsList);
	}

	/**
	 * 重置参数
	 */
	private static final int ID_FBTEST_RESET_SETTINGS = 5006;
	public static void resetSettings() {
		sendToHwServer(ID_FBTEST_RESET_SETTINGS);
	}



	/**
	 * 打开和关闭顶部橡皮功能
	 *
	 * @param open 打开或者关闭
	 */
	private static final int ID_OPEN_TOP_ERASE = 2010;// 打开橡皮
	public static void openTopEraseFun(boolean open) {
		ArrayList<Integer> paramsList = new ArrayList<Integer>();
		paramsList.add(open ? 1 : 0);
		sendToHwServer(ID_OPEN_TOP_ERASE, paramsList);
	}

	private static final int ID_OPEN_TAIL_ERASE = 2009;// 打开橡皮
	public static void openTailEraseFun(boolean open) {
		ArrayList<Integer> paramsList = new ArrayList<Integer>();
		paramsList.add(open ? 1 : 0);
		sendToHwServer(ID_OPEN_TAIL_ERASE, paramsList);
	}

	private static final int ELVENOR_PEN_SET_NEW_POINT_KIND = 2008; // 点的样式
	/**
	 * Code 2008 always carries two ints, the kind and then a second value; here the second is
	 * fixed at PEN_POINT_DASHED (3) whatever kind is given.
	 */
	public static void setPenPointKind(int kind) {
		ArrayList<Integer> paramsList = new ArrayList<Integer>();
		paramsList.add(kind);
		paramsList.add(PEN_POINT_DASHED);
		sendToHwServer(ELVENOR_PEN_SET_NEW_POINT_KIND, paramsList);
	}

	/**
	 * Sends kind 2 with a fixed second value of 4, where the float overload below sends a size
	 * derived from the pen size.
	 */
	public static void setPenPointCircle() {
		ArrayList<Integer> paramsList = new ArrayList<Integer>();
		paramsList.add(PEN_POINT_CIRCLE);
		paramsList.add(4);
		sendToHwServer(ELVENOR_PEN_SET_NEW_POINT_KIND, paramsList);
	}

	private static final int ELVENOR_SET_ERASE_SIZE = 2004;
	/**
	 * The size is half the pen size, truncated toward zero: 7.0 gives 3, and 1.5 gives 0.
	 */
	public static void setEraseSize(float penSize) {
		ArrayList<Integer> paramsList = new ArrayList<Integer>();
		int size = (int) (penSize / 2);
		paramsList.add(size);
		sendToHwServer(ELVENOR_SET_ERASE_SIZE, paramsList);
	}

	/**
	 * Same halving as setEraseSize, e.g. penSize 9.6 gives 4.8, which is cast to 4 and sent after
	 * kind 2.
	 */
	public static void setPenPointCircle(float penSize) {
		ArrayList<Integer> paramsList = new ArrayList<Integer>();
		paramsList.add(PEN_POINT_CIRCLE);
		int size = (int) (penSize / 2);
		paramsList.add(size);
		sendToHwServer(ELVENOR_PEN_SET_NEW_POINT_KIND, paramsList);
	}

	public static void setPenPointLine() {
		// With logging on, the current stack is logged so the caller that switched the pen mode
		// can be traced.
		if (ByNote.SHOULD_OPEN_LOG) {
			String stackTraceString = Log.getStackTraceString(new Throwable());
			Log.i("ycc-hw-d", stackTraceString);
		}
		ArrayList<Integer> paramsList = new ArrayList<Integer>();
		paramsList.add(PEN_POINT_LINE);
		paramsList.add(PEN_POINT_DASHED);
		sendToHwServer(ELVENOR_PEN_SET_NEW_POINT_KIND, paramsList);
	}

	public static void setPenPointDashed(int lineType) {
		ArrayList<Integer> paramsList = new ArrayList<Integer>();
		paramsList.add(PEN_POINT_DASHED);
		paramsList.add(lineType);
		sendToHwServer(ELVENOR_PEN_SET_NEW_POINT_KIND, paramsList);
	}

	/**
	 * Sends kind 3 with line type 3, the same values setPenPointDashed(PEN_POINT_DASHED) sends.
	 */
	public static void setPenPointDashed() {
		setPenPointDashed(PEN_POINT_DASHED);
	}

	private static final int ID_FORBIDDEN_DRAW_BEGIN_FROM_OUTER = 4003;
	public static void forbidDrawBeginFromOuter() {
		sendToHwServer(ID_FORBIDDEN_DRAW_BEGIN_FROM_OUTER);
	}

	private static final int ID_ALLOW_DRAW_BEGIN_FROM_OUTER = 4004;
	public static void allowDrawBeginFromOuter() {
		sendToHwServer(ID_ALLOW_DRAW_BEGIN_FROM_OUTER);
	}

	private static final int ID_EPD_OPEN_DELAY = ELVENOR_VENDOR_CMD + 5000;
	public static void epdOpenDelay() {
		sendToHwServer(ID_EPD_OPEN_DELAY);
	}

	private static final int ID_EPD_CLOSE_DELAY= ELVENOR_VENDOR_CMD + 5001;
	public static void epdCloseDelay() {
		sendToHwServer(ID_EPD_CLOSE_DELAY);
	}

	private static final int ID_IS_TABLET_ENABLE = 4002;
	/**
	 * A reply of 0 means enabled; any other value, including the -1 from a failed transaction,
	 * gives false. Without hardware, transactBooleanReply returns 0, so this reports true.
	 */
	public static boolean isDrawEnable() {
		int reply = transactBooleanReply(ID_IS_TABLET_ENABLE);
		Log.i("ycc-hwc-state", "isEnabled=" + reply);
		if (reply == 0) {
			return true;
		}
		return false;
	}

	private static final int  ID_ELVENOR_TABLET_ENABLE = 4001;
	/**
	 * Order: enable and keep the reply, clear all disappear regions (code 5000), set both copies
	 * of the state flag, then publish this process id as "sys.hw.process". Returns the raw reply:
	 * 0 without hardware, -1 if the transaction failed.
	 */
	public static int drawEnable() {
		if (ByNote.SHOULD_OPEN_LOG) {
			String stackTraceString = Log.getStackTraceString(new Throwable());
			Log.i("ycc-hw-d", stackTraceString);
		}
		int drawEnabled = transactBooleanReply(ID_ELVENOR_TABLET_ENABLE);
		sendToHwServer(ID_FBTEST_TABLET_CLEAR_ALL_DISAPPEAR_REGION);
		mHasEnteredHwState = true;
		setHasEnteredHwState(true);
		bySetProp("sys.hw.process", String.valueOf(android.os.Process.myPid()));
		return drawEnabled;
	}

	private static final int ID_ELVENOR_TABLET_DISABLE = 4000;
	/**
	 * Sends disable and resets both copies of the state flag; unlike drawDisableInFw, it does not
	 * clear first.
	 */
	public static void  drawDisable() {
		if (ByNote.SHOULD_OPEN_LOG) {
			String stackTraceString = Log.getStackTraceString(new Throwable());
			Log.i("ycc-hw-d", stackTraceString);
		}
		sendToHwServer(ID_ELVENOR_TABLET_DISABLE);
		mHasEnteredHwState = false;
		setHasEnteredHwState(false);
	}

	private static final int ID_ELVENOR_TABLET_LOCK= 4005;
	public static void  drawLock() {
		if (ByNote.SHOULD_OPEN_LOG) {
			String stackTraceString = Log.getStackTraceString(new Throwable());
			Log.i("ycc-hw-d", stackTraceString);
		}
		sendToHwServer(ID_ELVENOR_TABLET_LOCK);
	}

	private static final int ID_ELVENOR_TABLET_UNLOCK = 4006;
	public static void  drawUnlock() {
		if (ByNote.SHOULD_OPEN_LOG) {
			String stackTraceString = Log.getStackTraceString(new Throwable());
			Log.i("ycc-hw-d", stackTraceString);
		}
		sendToHwServer(ID_ELVENOR_TABLET_UNLOCK);
	}

	/**
	 * Same two transactions as drawEnable, without logging, state flags or the process-id
	 * property.
	 */
	public static int drawEnableAuto() {
		int drawEnabled  = transactBooleanReply(ID_ELVENOR_TABLET_ENABLE);
		sendToHwServer(ID_FBTEST_TABLET_CLEAR_ALL_DISAPPEAR_REGION);
		return drawEnabled ;
	}

	public static void  drawDisableAuto() {
		sendToHwServer(ID_ELVENOR_TABLET_DISABLE);
	}

	public static void hwSetPenSize(int size) {
		hwSetPenSizeReal(size);
	}


	/**
	 * Pencil and pen share code 2006 and differ only in the style value sent: 0 for pencil, 2 for
	 * pen.
	 */
	private static final int ID_SET_PEN_STYLE_PENCIL = 2006; // 设置画笔类型为铅笔
	public static void hwSetPenStylePencil() {
		ArrayList<Integer> paramsList = new ArrayList<Integer>();
		paramsList.add(ELVENOR_NOTE_PEN_STYLE_PENCIL);
		sendToHwServer(ID_SET_PEN_STYLE_PENCIL, paramsList);
	}

	private static final int ID_SET_PEN_STYLE_PEN = 2006; // 设置画笔类型为笔
	public static void hwSetPenStylePen() {
		ArrayList<Integer> paramsList = new ArrayList<Integer>();
		paramsList.add(ELVENOR_NOTE_PEN_STYLE_PEN);
		sendToHwServer(ID_SET_PEN_STYLE_PEN, paramsList);
	}

	/**
	 * Code for fbtestClearAll; it is public, unlike the other codes.
	 */
	public static final int FBTEST_CLEARALL= 5005;

	private static final int ID_FBTEST_TABLET_CLEAR_ALL_DISAPPEAR_REGION = 5000;

	private static final int ID_DISTROY_NATIVE_LIST = ELVENOR_VENDOR_CMD - 1000;
	public static void distroyNativeList() {
		sendToHwServer(ID_DISTROY_NATIVE_LIST);
	}

	/**
	 * HWC 全局刷新
	 */
	private static final int ID_HWC_FULL_REFRESH = ELVENOR_VENDOR_CMD + 10000;
	/**
	 * Sends code 17000 with no arguments.
	 */
	public static void hwcFullRefresh() {
		if (!HAS_HW) return;
		sendToHwServer(ID_HWC_FULL_REFRESH);
	}

	/**
	 * 清除选中框等
	 */
	private static final int ID_CLEAR_CHOOSEN_NOTE = ELVENOR_VENDOR_CMD + 7;
	/**
	 * The rect must be non-null; its four edges are sent as left, top, right, bottom under code
	 * 7007. The stack is logged after the send.
	 */
	public static void clearChoosenNote(Rect rect) {
		ArrayList<Integer> paramsList = new ArrayList<Integer>();
		paramsList.add(rect.left);
		paramsList.add(rect.top);
		paramsList.add(rect.right);
		paramsList.add(rect.bottom);
		sendToHwServer(ID_CLEAR_CHOOSEN_NOTE, paramsList);
		if (ByNote.SHOULD_OPEN_LOG) {
			String stackTraceString = Log.getStackTraceString(new Throwable());
			Log.i("ycc-hw-c", stackTraceString);
		}

	}

	/**
	 * 清除选中框等
	 */
	private static final int ID_CLEAR_CHILD_TEXT_BACKGROUND = ELVENOR_VENDOR_CMD + 6;
	/**
	 * Despite sharing the name, this overload sends one int under code 7006, not the rect code
	 * 7007.
	 */
	public static void clearChoosenNote(int position) {
		ArrayList<Integer> paramsList = new ArrayList<Integer>();
		paramsList.add(position);
		sendToHwServer(ID_CLEAR_CHILD_TEXT_BACKGROUND, paramsList);
		if (ByNote.SHOULD_OPEN_LOG) {
			String stackTraceString = Log.getStackTraceString(new Throwable());
			Log.i("ycc-hw-c", stackTraceString);
		}
	}

	private static final int ID_CLEAR_ALL = 2005;
	/**
	 * Refreshes the binder and runs CommonUtil.startIfFdTestIsDied before sending, so the check
	 * happens before the clear. It sends the value 2 under code 2005, the same value
	 * fbtestClearAll sends under 5005.
	 */
	public static void clearAll() {
		if (!HAS_HW) return;
		ArrayList<Integer> paramsList = new ArrayList<Integer>();
		paramsList.add(2);
		hwBinder = FwProxy.smGetService("by.hw");
		makeSureNativeIsAlive();
		sendToHwServer(ID_CLEAR_ALL, paramsList);
		if (ByNote.SHOULD_OPEN_LOG) {
			String stackTraceString = Log.getStackTraceString(new Throwable());
			Log.i("ycc-hw-c", stackTraceString);
		}
	}

	/**
	 * 设置硬件笔迹绘制区域
	 */
	private static final int ID_SET_DRAW_AREA = ELVENOR_VENDOR_CMD;
	/**
	 * Four ints under code 7000 in left, top, right, bottom order; the Rect overload sends the
	 * same thing.
	 */
	public static void setDrawArea(int left, int top, int right, int bottom) {
		ArrayList<Integer> paramsList = new ArrayList<Integer>();
		paramsList.add(left);
		paramsList.add(top);
		paramsList.add(right);
		paramsList.add(bottom);
		sendToHwServer(ID_SET_DRAW_AREA, paramsList);
	}

	public static void setDrawArea(Rect rect) {
		ArrayList<Integer> paramsList = new ArrayList<Integer>();
		paramsList.add(rect.left);
		paramsList.add(rect.top);
		paramsList.add(rect.right);
		paramsList.add(rect.bottom);
		sendToHwServer(ID_SET_DRAW_AREA, paramsList);
	}

	/**
	 * 设置HWC绘制颜色
	 */
	private static final int ID_HWC_DRAW_COLOR = 2007;
	public static void setHwcDrawColor(int color) {
		ArrayList<Integer> paramsList = new ArrayList<Integer>();
		paramsList.add(color);
		sendToHwServer(ID_HWC_DRAW_COLOR, paramsList);
	}

	/**
	 * 加载本地笔记（每页）
	 * @param path
	 * @param loadOrNot
	 */
	public static void loadHwNotePic(String path, String loadOrNot) {
		if (!HAS_HW) {
			return;
		}

		// Two strings, path then loadOrNot, go under code 3002. The reply parcel is passed but
		// never read.
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			hwBinder = FwProxy.smGetService("by.hw");
			data.writeString(path);
			data.writeString(loadOrNot);

			hwBinder.transact(ELVENOR_CMD_LOAD_HW_DRAWING_PIC, data, reply, 0);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			// Recycling in finally returns both pooled parcels even when the lookup or transact
			// throws.
			data.recycle();
			reply.recycle();
		}
	}

	/**
	 * Sends an empty parcel and reads one int from the reply. Returns 0 without hardware, -1 if
	 * anything throws (e.g. a null binder from the lookup), and otherwise the server's int.
	 */
	public static int transactBooleanReply(int code) {
		if (!HAS_HW) return 0;

		int result = -1;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			hwBinder = FwProxy.smGetService("by.hw");

			hwBinder.transact(code, data, reply, 0);
			result = reply.readInt();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			data.recycle();
			reply.recycle();
		}

		return result;
	}
	public static void sendToHwServer(int code) {
		sendToHwServer(code, null);
	}

	/**
	 * Writes each list element as an int, in list order; a null list sends an empty parcel.
	 */
	public static void sendToHwServer(int code, ArrayList<Integer> params) {
		if (!HAS_HW) return;

		hwBinder = FwProxy.smGetService("by.hw");
		try {
			Parcel data = Parcel.obtain();
			if (params != null) {
				for (int i = 0; i < params.size(); i++) {
					data.writeInt(params.get(i));
				}
			}
			// No reply parcel is passed and flags are 0 (not one-way), so the call blocks until
			// the server returns, but no result is read.
			hwBinder.transact(code, data, null, 0);
			data.recycle();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void makeSureNativeIsAlive() {
		CommonUtil.startIfFdTestIsDied();
	}

	private static final int ID_SET_PEN_SIZE = 2003; // 设置笔迹宽度
	/**
	 * hwSetPenSize delegates here; the size goes unchanged under code 2003.
	 */
	public static void hwSetPenSizeReal(int size) {
		ArrayList<Integer> paramsList = new ArrayList<Integer>();
		paramsList.add(size);
		sendToHwServer(ID_SET_PEN_SIZE, paramsList);
	}

	/**
	 * Unlike clearAll, this skips both the liveness check and its own HAS_HW test, relying on
	 * sendToHwServer for the latter.
	 */
	public static void fbtestClearAll() {
		ArrayList<Integer> paramsList = new ArrayList<Integer>();
		paramsList.add(2);
		sendToHwServer(FBTEST_CLEARALL, paramsList);
	}



	//-------------------------------------------------------------------
	private static final int ELVENOR_CMD_LOAD_HW_DRAWING_PIC = 3002;

	private static final int ELVENOR_NOTE_PEN_STYLE_PENCIL = 0;
	private static final int ELVENOR_NOTE_PEN_STYLE_PEN    = 2;

	private static final int ID_SET_PEN_TAIL_COLOR = 2011;

	/**
	 * The file is decoded and re-encoded as PNG, which is lossless, so the quality value 100 has
	 * no effect. Both the path and the bytes go to byaddition. A file that does not decode to an
	 * image is logged and nothing is sent.
	 */
	public static void setWallPaper(String path) throws RemoteException {
		Log.i("ycc-setWallPaper", "path" + path);
		Bitmap wallPaper = BitmapFactory.decodeFile(path);
		if (wallPaper == null) {
			Log.e("ycc-setWallPaper", "not a readable image: " + path);
			return;
		}
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		wallPaper.compress(Bitmap.CompressFormat.PNG, 100, byteOut);//以PNG的方式进行压缩
		byte[] buffer = byteOut.toByteArray();
		// RemoteException from the "byaddition" call propagates to the caller, unlike the "by.hw"
		// helpers, which catch and print.
		IByAddition iByAddition = IByAddition.Stub.asInterface(FwProxy.smGetService("byaddition"));
		iByAddition.setWallPaper(path, buffer);
	}

	/**
	 * Same test as isDrawEnable, without logging: a reply of 0 is treated as enabled.
	 */
	public static boolean isHwDrawEnabled() {
		int ret  = transactBooleanReply(ID_IS_TABLET_ENABLE);
		return ret == 0;
	}

	/**
	 * Clearing first also runs the liveness check inside clearAll; the disable that follows does
	 * not touch mHasEnteredHwState.
	 */
	public static void drawDisableInFw() {
		if (!HAS_HW) return;
		/**
		 * step 1:Clear all區域；
		 * */
		clearAll();

		 /**
		 * step 2:切換筆迹到fw层；
		 * */
		sendToHwServer(ID_ELVENOR_TABLET_DISABLE);
	}

	/**
	 * Writes the public static field of android.view.ByHwProxy by reflection; if the class or
	 * field is missing, the error is printed and only the local flag reflects the state.
	 */
	public static  void setHasEnteredHwState(boolean state) {
		try {
			Class<?> clazz = Class.forName("android.view.ByHwProxy");
			Field field = clazz.getField("mHasEnteredHwState");
			field.set(null,state);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when the framework class or field cannot be read, which is indistinguishable
	 * from a state of false.
	 */
	public static boolean getHasEnteredHwState() {
		boolean result = false;
		try {
			Class<?> clazz = Class.forName("android.view.ByHwProxy");
			Field field = clazz.getField("mHasEnteredHwState");
			result = (Boolean) field.get(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Writes the property through the "byaddition" service's setSysProp; any failure is printed
	 * and ignored.
	 */
	public static void bySetProp(String key, String value) {
		try {
			IByAddition iByAddition = IByAddition.Stub.asInterface(FwProxy.smGetService("byaddition"));
			iByAddition.setSysProp(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * These two methods toggle "sys.full.delay" between "1" and "0".
	 */
	public static void specialFullRefreshForLauncher() {
		bySetProp("sys.full.delay", "1");
	}

	public static void makeFullRefreshNormal() {
		bySetProp("sys.full.delay", "0");
	}

	private static final int ID_HWC_ADD_DRAW_AREA = ELVENOR_VENDOR_CMD + 2;
	/**
	 * Sends keyId and then the rect edges under code 7002; removeDrawArea (7003) uses the same
	 * keyId to undo it.
	 */
	public static void addDrawArea(int keyId, Rect rect) {
		ArrayList<Integer> paramsList = new ArrayList<Integer>();
		paramsList.add(keyId);
		paramsList.add(rect.left);
		paramsList.add(rect.top);
		paramsList.add(rect.right);
		paramsList.add(rect.bottom);

		sendToHwServer(ID_HWC_ADD_DRAW_AREA, paramsList);
	}

	private static final int ID_HWC_REMOVE_DRAW_AREA = ELVENOR_VENDOR_CMD + 3;
	public static void removeDrawArea(int keyId) {
		Log.i("ycc-sv-circle", "removeDrawArea---index=" + keyId);
		ArrayList<Integer> paramsList = new ArrayList<Integer>();
		paramsList.add(keyId);
		sendToHwServer(ID_HWC_REMOVE_DRAW_AREA, paramsList);
	}

	private static final int ID_HWC_ADD_NOT_DRAW_AREA = ELVENOR_VENDOR_CMD + 4;
	/**
	 * The not-draw counterpart: add under 7004, remove by the same keyId under 7005.
	 */
	public static void addNotDrawArea(int keyId, Rect rect) {
		ArrayList<Integer> paramsList = new ArrayList<Integer>();
		paramsList.add(keyId);
		paramsList.add(rect.left);
		paramsList.add(rect.top);
		paramsList.add(rect.right);
		paramsList.add(rect.bottom);

		sendToHwServer(ID_HWC_ADD_NOT_DRAW_AREA, paramsList);
	}

	private static final int ID_HWC_REMOVE_NOT_DRAW_AREA = ELVENOR_VENDOR_CMD + 5;
	public static void removeNotDrawArea(int keyId) {
		ArrayList<Integer> paramsList = new ArrayList<Integer>();
		paramsList.add(keyId);
		sendToHwServer(ID_HWC_REMOVE_NOT_DRAW_AREA, paramsList);
	}

	/**
	 * Sends the token as a strong binder under code 666, with no reply read.
	 */
	public static void attachApplication(IBinder token) {
		if (!HAS_HW) return;
		hwBinder = FwProxy.smGetService("by.hw");
		try {
			Parcel data = Parcel.obtain();
			data.writeStrongBinder(token);
			hwBinder.transact(666, data, null, 0);
			data.recycle();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
