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

	/**
	 * The screen size is read only once, so later convertRect calls use these values after any
	 * rotation.
	 */
	public ByHwProxyWrapper(Context mContext) {
		context = mContext;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
	}

	public void setAbsDrawArea(Rect paramRect) {
		if (ByNote.SHOULD_OPEN_LOG) {
			Log.i("ycc-sv-circle", "drawAreaRect--" + paramRect.toString());
		}
		Rect convertedRect = convertRect(paramRect);
		// The check runs on the caller's rect, not the converted one.
		if ((paramRect.left <= paramRect.right) && (paramRect.top <= paramRect.bottom))
			ByHwProxy.setDrawArea(convertedRect);
	}

	public void addDrawArea(int paramInt, Rect paramRect) {

		if (ByNote.SHOULD_OPEN_LOG) {
			Log.i("ycc-draw-area", "addDrawArea :drawAreaRect--" + paramRect.toString() + "----------"
					+ "index=" + paramInt + "---" + Log.getStackTraceString(new Throwable()));
		}

		Rect convertedRect = convertRect(paramRect);

		// Unlike setAbsDrawArea, this also requires a non-negative left edge.
		if ((paramRect.left >= 0) && (paramRect.left <= paramRect.right) && (paramRect.top <= paramRect.bottom)) {
			ByHwProxy.addDrawArea(paramInt, convertedRect);

			if (ByNote.SHOULD_OPEN_LOG) {
				Log.i("ycc-draw-area", "ByHwProxy.addDrawArea--drawAreaRectAppCoor" + paramRect.toString() + "----------"
						+ "index=" + paramInt);
			}
		}

	}

	public void clearChoosenNote(Rect paramRect) {
		paramRect = convertRect(paramRect);
		ByHwProxy.clearChoosenNote(paramRect);
	}

	/**
	 * Maps app coordinates into the ByHwProxy frame, which matches ROTATION_90. For example, under
	 * ROTATION_0 with screenWidth 1080, the rect (100,200,300,400) becomes (200,780,400,980).
	 */
	private Rect convertRect(Rect paramRect) {

		int left;
		int top;
		int right;
		int bottom;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int rotation = wm.getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			left = paramRect.top;
			top = screenWidth - paramRect.right;
			right = paramRect.bottom;
			bottom = screenWidth - paramRect.left;
			Log.d("ycc-rotation", "Rotation_0");
			break;
		case Surface.ROTATION_90:
			left = paramRect.left;
			top = paramRect.top;
			right = paramRect.right;
			bottom = paramRect.bottom;
			Log.d("ycc-rotation", "ROTATION_90");
			break;
		case Surface.ROTATION_180:
			left = screenHeight - paramRect.bottom;
			top = paramRect.left;
			right = screenHeight - paramRect.top;
			bottom = paramRect.right;
			Log.d("ycc-rotation", "ROTATION_180");
			break;
		case Surface.ROTATION_270:
			left = screenHeight - paramRect.right;
			top = screenWidth - paramRect.bottom;
			right = screenHeight - paramRect.left;
			bottom = screenWidth - paramRect.top;
			break;
		// Unknown rotations are treated as ROTATION_0.
		default:
			left = paramRect.top;
			top = screenWidth - paramRect.right;
			right = paramRect.bottom;
			bottom = screenWidth - paramRect.left;
			Log.d("ycc-rotation", "Default Rotation!");
			break;
		}

		Rect result = new Rect(left, top, right, bottom);
		return result;
	}

	public void addNotDrawArea(int paramInt, Rect paramRect) {
		if (ByNote.SHOULD_OPEN_LOG) {
			Log.i("ycc-sv-circle", "notDrawAreaRect--" + paramRect.toString() + "&index=" + paramInt);
		}
		paramRect = convertRect(paramRect);
		ByHwProxy.addNotDrawArea(paramInt, paramRect);
	}

	public void removeNotDrawArea(int paramInt) {
		ByHwProxy.removeNotDrawArea(paramInt);
	}

}
