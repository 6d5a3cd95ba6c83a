/*
 * Lists the stroke properties ByPath exposes for saving and restoring: point list, stroke width,
 * color, erase radius and erase flag.
 */
package com.by.hw.drawcomponent;

import java.util.ArrayList;

public interface IPathSerialOperations {
    void setSelfToBeErasePath(boolean isErasePath);

    void setEraseStrokeRadius(float eraseStrokeRadius);

    void setPointList(ArrayList pointList);

    void setPathStrokeWidth(float pathDrawWidth);

    void setPathColor(int pathColor);

    ArrayList getPointList();

    float getPathStrokeWidth();

    int getPathColor();

    float getEraseStrokeRadius();

    boolean isErasePath();
}
