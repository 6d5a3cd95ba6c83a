/*
 * Converts rectangles from the app's current orientation into the frame used at ROTATION_90, where
 * they pass unchanged, before handing them to the static ByHwProxy area calls. Screen width and
 * height are read once in the constructor, while the rotation is read from the default display on
 * every conversion.
 */
package com.by.hw.wrapper;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.by.api.hw.ByHwProxy;
import com.by.hw.drawcomponent.ByNote;

public class ByHwProxyWrapper {
	private Context context;
	private int screenHeight;
	private int screenWidth;

	public ByHwProxyWrapper(Context context) {
		this.context = context;
		// These sizes are kept from construction time, so convertRect uses them even after the
		// orientation changes.
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
	}

	public void setAbsDrawArea(Rect rect) {
		if (ByNote.SHOULD_OPEN_LOG) {
			Log.i("ycc-sv-circle", "drawAreaRect--" + rect.toString());
		}
		Rect convertedRect = convertRect(rect);
		// The check runs on the unconverted rect, and an inverted rect is dropped without any
		// error.
		if ((rect.left <= rect.right) && (rect.top <= rect.bottom))
			ByHwProxy.setDrawArea(convertedRect);
	}

	public void addDrawArea(int index, Rect rect) {

		if (ByNote.SHOULD_OPEN_LOG) {
			Log.i("ycc-draw-area", "addDrawArea :drawAreaRect--" + rect.toString() + "----------"
					+ "index=" + index + "---" + Log.getStackTraceString(new Throwable()));
		}

		Rect convertedRect = convertRect(rect);

		// Draw areas also need left >= 0 in app coordinates; otherwise nothing is passed on.
		if ((rect.left >= 0) && (rect.left <= rect.right) && (rect.top <= rect.bottom)) {
			ByHwProxy.addDrawArea(index, convertedRect);

			if (ByNote.SHOULD_OPEN_LOG) {
				Log.i("ycc-draw-area", "ByHwProxy.addDrawArea--drawAreaRectAppCoor" + rect.toString() + "----------"
						+ "index=" + index);
			}
		}

	}

	public void clearChoosenNote(Rect rect) {
		rect = convertRect(rect);
		ByHwProxy.clearChoosenNote(rect);
	}

	private Rect convertRect(Rect rect) {

		int left;
		int top;
		int right;
		int bottom;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int rotation = wm.getDefaultDisplay().getRotation();
		switch (rotation) {
		// A quarter turn: with screenWidth 800, (10, 20, 110, 220) becomes (20, 690, 220, 790).
		case Surface.ROTATION_0:
			left = rect.top;
			top = screenWidth - rect.right;
			right = rect.bottom;
			bottom = screenWidth - rect.left;
			Log.d("ycc-rotation", "Rotation_0");
			break;
		case Surface.ROTATION_90:
			left = rect.left;
			top = rect.top;
			right = rect.right;
			bottom = rect.bottom;
			Log.d("ycc-rotation", "ROTATION_90");
			break;
		case Surface.ROTATION_180:
			left = screenHeight - rect.bottom;
			top = rect.left;
			right = screenHeight - rect.top;
			bottom = rect.right;
			Log.d("ycc-rotation", "ROTATION_180");
			break;
		case Surface.ROTATION_270:
			left = screenHeight - rect.right;
			top = screenWidth - rect.bottom;
			right = screenHeight - rect.left;
			bottom = screenWidth - rect.top;
			break;
		// Any unknown rotation value is handled like ROTATION_0.
		default:
			left = rect.top;
			top = screenWidth - rect.right;
			right = rect.bottom;
			bottom = screenWidth - rect.left;
			Log.d("ycc-rotation", "Default Rotation!");
			break;
		}

		Rect result = new Rect(left, top, right, bottom);
		return result;
	}

	public void addNotDrawArea(int index, Rect rect) {
		if (ByNote.SHOULD_OPEN_LOG) {
			Log.i("ycc-sv-circle", "notDrawAreaRect--" + rect.toString() + "&index=" + index);
		}
		// Unlike draw areas, no-draw areas are passed on without any bounds check.
		rect = convertRect(rect);
		ByHwProxy.addNotDrawArea(index, rect);
	}

	public void removeNotDrawArea(int index) {
		ByHwProxy.removeNotDrawArea(index);
	}

}
