/*
 * Holds one sampled stroke point: public coordinates plus stroke width, color, a mutation flag and
 * a link to the preceding point. ByPath.addPoint sets that link, and getLastPoint falls back to
 * the point itself so that a segment can always be formed.
 */
package com.by.hw.drawcomponent;

import android.graphics.Color;

import java.io.Serializable;

public class ByPoint implements Serializable {
    public float x;
    public float y;

    private float pointStroke;
    public boolean isMutationPoint() {
        return mutationPoint;
    }

    public void setMutationPoint(boolean mutationPoint) {
        this.mutationPoint = mutationPoint;
    }

    private boolean mutationPoint = false;

    public int getPointColor() {
        return pointColor;
    }

    public void setPointColor(int pointColor) {
        this.pointColor = pointColor;
    }

    private int pointColor = Color.BLACK;


    public float getPointStroke() {
        return pointStroke;
    }

    /**
     * In pen style a width below 1 is raised to 1. Example: 0.4 becomes 1 in pen style but stays
     * 0.4 otherwise. The one-argument setter and the three-argument constructor never clamp.
     */
    public void setPointStroke(float pointStroke, boolean isPenStyle) {
        if (isPenStyle && pointStroke < 1) {
            pointStroke = 1;
        }
        this.pointStroke = pointStroke;
    }

    public void setPointStroke(float pointStroke) {
        this.setPointStroke(pointStroke, false);
    }

    public ByPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public ByPoint() {
        this(0, 0);
    }

    public ByPoint(float x, float y, float pointStroke) {
        this(x, y);
        this.pointStroke = pointStroke;
    }

    /**
     * Returning this instead of null lets a caller draw from getLastPoint() to this point without
     * a null check; for the first point that is a zero-length segment.
     */
    public ByPoint getLastPoint() {
        if (lastPoint == null) {
            return this;
        }
        return lastPoint;
    }

    /**
     * Not transient, so serializing a point also writes every earlier point reachable through this
     * link.
     */
    private ByPoint lastPoint;
    public void setLastPoint(ByPoint lastPoint) {
        this.lastPoint = lastPoint;
    }

    /**
     * Prints only the coordinates and the mutation flag; stroke, color and the link are left out.
     */
    @Override
    public final String toString() {
        return "{" +
                "x=" + x +
                ", y=" + y +
                ", isMutationPoint=" + mutationPoint +
                '}';
    }

}
