/*
 * Records a pen stroke both as Android Path geometry and as a serializable list of ByPoint
 * objects, plus color, stroke width, erase radius and erase/draw flags. Points arrive through
 * addPoint, which extends the geometry and chains each point to the one before it. setPointList
 * and preparePath instead replay a whole list into the geometry. Path's own geometry is not part
 * of Java serialization, so an instance read back keeps only the point list and plain fields, and
 * its geometry must be rebuilt from the points.
 */
package com.by.hw.drawcomponent;

import android.graphics.Color;
import android.graphics.Path;
import android.util.Log;

import com.by.api.hw.FwProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class ByPath extends Path implements IPathSerialOperations, Serializable {

    /**
     * Holds ByPoint objects in drawing order; it is a raw list, so every reader casts elements
     * back to ByPoint.
     */
    private ArrayList pointList = new ArrayList();
    private int pathColor = Color.BLACK;
    /**
     * The default of 8.0 matches ByNoteState's default erase radius.
     */
    private float eraseStrokeRadius = 8.0F;

    private float pathStrokeWidth;

    /**
     * Wall-clock milliseconds taken when the object is constructed; no setter changes it.
     */
    private long recordTimeStamp;

    public long getRecordTimeStamp() {
        return recordTimeStamp;
    }

    @Override
    public boolean isErasePath() {
        return isErasePath;
    }

    @Override
    public void setSelfToBeErasePath(boolean erasePath) {
        isErasePath = erasePath;
    }

    private boolean isErasePath = false;

    /**
     * Reads the same field as shouldDrawPath(), so the two getters are interchangeable.
     */
    public boolean isShouldDrawPath() {
        return shouldDrawPath;
    }

    public boolean shouldDrawPath() {
        return shouldDrawPath;
    }

    public void setShouldDrawPath(boolean shouldDrawPath) {
        this.shouldDrawPath = shouldDrawPath;
    }

    private boolean shouldDrawPath = false;

    /**
     * The object is itself the Path, so this returns the receiver rather than a separate inner
     * path.
     */
    public Path getInnserPath() {
        return this;
    }

    @Override
    public float getEraseStrokeRadius() {
        return eraseStrokeRadius;
    }

    @Override
    public void setEraseStrokeRadius(float eraseStrokeRadius) {
        this.eraseStrokeRadius = eraseStrokeRadius;
    }

    public ByPath() {
        this.recordTimeStamp = System.currentTimeMillis();
    }

    @Override
    public ArrayList getPointList() {
        return pointList;
    }

    /**
     * Replays every stored point into the geometry: moveTo for the first point, then lineTo for
     * each later one. Nothing is reset first, so these segments are added after whatever the path
     * already contains.
     */
    public void preparePath() {
        for (int idx = 0; idx < pointList.size(); ++idx) {
            ByPoint byPoint = (ByPoint) pointList.get(idx);
            if (idx == 0) {
                this.moveTo(byPoint.x, byPoint.y);
            } else {
                this.lineTo(byPoint.x, byPoint.y);
            }
        }

    }

    /**
     * Adopts the caller's list itself rather than a copy, then replays it exactly as preparePath
     * does. lastPoint is left unchanged, so a later addPoint links to the last point that was
     * added through addPoint.
     */
    @Override
    public void setPointList(ArrayList pointList) {
        this.pointList = pointList;
        for (int idx = 0; idx < pointList.size(); ++idx) {
            ByPoint byPoint = (ByPoint) pointList.get(idx);
            if (idx == 0) {
                this.moveTo(byPoint.x, byPoint.y);
            } else {
                this.lineTo(byPoint.x, byPoint.y);
            }
        }
    }

    /**
     * Example: adding (0,0) then (10,5) gives moveTo(0,0) and then lineTo(10,5), and the second
     * point's lastPoint is the first point.
     */
    public void addPoint(ByPoint byPoint) {
        // The very first point gets no predecessor, so its getLastPoint() returns the point
        // itself.
        if (this.lastPoint != null) {
            byPoint.setLastPoint(this.lastPoint);
        }
        // The choice depends on the list size, not on lastPoint, so after setPointList a new point
        // continues the existing polyline with lineTo.
        if (pointList.size() == 0) {
            this.moveTo(byPoint.x, byPoint.y);
        } else {
            this.lineTo(byPoint.x, byPoint.y);
        }
        this.lastPoint = byPoint;

        pointList.add(byPoint);
    }

    @Override
    public float getPathStrokeWidth() {
        return pathStrokeWidth;
    }

    @Override
    public void setPathStrokeWidth(float pathStrokeWidth) {
        this.pathStrokeWidth = pathStrokeWidth;
    }


    @Override
    public int getPathColor() {
        return pathColor;
    }

    @Override
    public void setPathColor(int pathColor) {
        this.pathColor = pathColor;
        // When the system property sys.bynote.dbg is "1", logs the new color in hex together with
        // a stack trace of the caller.
        if (FwProxy.getProp("sys.bynote.dbg").equals("1")) {
            Log.i("ycc-set-draw-color", Integer.toHexString(pathColor) + Log.getStackTraceString(new Throwable()));
        }
    }

    /**
     * Serialization skips transient fields, and Path is not Serializable, so field initializers do
     * not rerun when an instance is read back; these fields then come back null.
     */
    private transient ByPoint lastPoint;
    private transient int[] absXy = new int[2];

    /**
     * Stores the given array as absXy without copying it; the timestamp still comes from this().
     */
    public ByPath(int[] xyArray) {
        this();
        this.absXy = xyArray;
    }

    @Override
    public final String toString() {
        return "ByPath{" +
                "mPathStrokeWidth=" + pathStrokeWidth +
                ", mPointList=" + pointList +
                ", mPathColor=" + pathColor +
                ", mEraseStrokeRadius=" + eraseStrokeRadius +
                ", mIsErasePath=" + isErasePath +
                ", mShouldDrawPath=" + shouldDrawPath +
                ", mRecordTimeStamp=" + recordTimeStamp +
                ", lastPoint=" + lastPoint +
                ", mAbsXy=" + Arrays.toString(absXy) +
                ", mAbsByPoint=" + absByPoint +
                '}';
    }

    private transient ByPoint absByPoint = new ByPoint();
}
