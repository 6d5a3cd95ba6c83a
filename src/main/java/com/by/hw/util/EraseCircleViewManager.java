/*
 * Shows an EraseCircleView as a floating window overlay and moves it to follow given coordinates.
 * show() builds the layout params and attaches the view, so it must run before updateView, which
 * otherwise fails on the null params; hide() detaches the view. The window takes neither focus nor
 * touches, so input reaches the windows beneath.
 */
package com.by.hw.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.by.hw.view.EraseCircleView;

public class EraseCircleViewManager {
	private WindowManager windowManager;
	private WindowManager.LayoutParams  layoutParams;
	private EraseCircleView circleView;

	public EraseCircleViewManager(Context context) {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		circleView=new EraseCircleView(context);
	}

	public boolean isAdded(){
		if(circleView.getParent()!=null)
			return true;
		return false;
	}

	public void show() {
		// New params are built on every call, so a second show() while the view is attached resets
		// the stored position to 0,0, which takes effect on the next updateView.
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.format = PixelFormat.RGBA_8888; 
		layoutParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		if(circleView.getParent()==null) windowManager.addView(circleView, layoutParams);
	}
	
	public void setRadius(float r){
		circleView.setRadius(r);
	}

	public void setStrokeWidth(float w){
		circleView.setStrokeWidth(w);
	}

	public boolean updateView(float x, float y) {
		Log.i("ycc-circle-tip", "updateView x="+x+",y="+y);
			// Places the window's top-left corner 50 px left of and above the point; failures such
			// as a detached view are printed and ignored, and the method always returns false.
			layoutParams.x = (int) x- 50;
			layoutParams.y = (int) y- 50;
			try{
				windowManager.updateViewLayout(circleView, layoutParams);
			}catch(Exception e){
				e.printStackTrace();
			}

		return false;
	}
	public void hide() {
		if(circleView.getParent()==null) return;
		windowManager.removeView(circleView);

	}
	protected boolean addView(View child, WindowManager.LayoutParams params){
		try {	
			windowManager.addView(child, params);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}

	protected boolean removeView(View child){
		if(child.getParent()==null){
			return false;
		}
			try {
				windowManager.removeView(child);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		return true;
	}

}
