/*
 * Draws a black, anti-aliased circle outline with a settable radius and line width, centred in a
 * view fixed at 100 by 100 pixels.
 */
package com.by.hw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class EraseCircleView extends View {

	private float radius = 10f;

	private float strokeWidth = 3f;

	private Paint paint = new Paint();

	public float getRadius() {
		return radius;
	}

	/**
	 * No invalidate is called here, so a new radius shows only on the next redraw.
	 */
	public void setRadius(float radius) {
		this.radius = radius;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		// The paint must be updated as well as the field, because onDraw reads the line width only
		// from the paint.
		paint.setStrokeWidth(strokeWidth);
	}

	public EraseCircleView(Context context) {
		this(context, null);
	}

	public EraseCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setDither(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size is 100 by 100 whatever the parent allows, which is why onDraw centres at (50,
		// 50); a radius plus half the line width above 50 is clipped.
		setMeasuredDimension(100, 100);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		canvas.drawCircle(50, 50, radius, paint);
	}

}
