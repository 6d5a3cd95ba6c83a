/*
 * Exposes one native call that draws a line between two points with a color and a pencil number.
 */
package com.by.hw.draw;

public class NativeCanvas {

  public static native void drawLine(float pointX, float pointY, float pointX2, float pointY2,
                                     int color,
                                     int pencilNum);
}
