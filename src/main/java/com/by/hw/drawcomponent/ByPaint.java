/*
 * Subclasses Paint without adding any state; setColor only forwards to Paint.
 */
package com.by.hw.drawcomponent;

import android.graphics.Paint;

public class ByPaint extends Paint {

    public ByPaint() {

    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
    }
}
