/*
 * Decides whether a ByPoint falls outside an allowed rectangle or inside a forbidden one. Both
 * rectangles are given relative to a note and shifted by a shared offset into absolute
 * coordinates. intercept returns true to intercept, and never intercepts when there is no offset.
 * Each getAbs method rewrites and returns one reused Rect, so a result that a caller holds changes
 * on the next call.
 */
package com.by.hw.interceptor;

import android.graphics.Rect;

import com.by.hw.drawcomponent.ByPoint;

public class PointDrawInterceptor implements DrawInterceptorInterface {

    private Rect relDrawingRect=null;
    private Rect absDrawingRect=new Rect();


    private Rect relNotDrawingRect=null;
    private Rect absNotDrawingRect=new Rect();

    private int [] offset=null;



   /**
    * The array reference is kept, not copied, so later writes to offset[0] and offset[1] move both
    * rectangles; the array needs at least two entries.
    */
   public PointDrawInterceptor(int[] offset) {
      this.offset=offset;
   }

    public Rect getRelPartDrawingRectInNote(){
       return relDrawingRect;
    }

    /**
     * Example: rel (10,20,110,220) with offset {5,7} gives (15,27,115,227); with no relative rect,
     * the last result or an empty Rect is returned.
     */
    public Rect getAbsPartDrawingRectInNote(){
        if(relDrawingRect!=null){
            absDrawingRect.left=relDrawingRect.left+offset[0];
            absDrawingRect.top=relDrawingRect.top+offset[1];
            absDrawingRect.right=relDrawingRect.right+offset[0];
            absDrawingRect.bottom=relDrawingRect.bottom+offset[1];
        }
        return absDrawingRect;
    }
    public void setRelDrawingRect(Rect rel){
        relDrawingRect=rel;
    }



    public Rect  getRelPartNotDrawingRectInNote(){
        return relNotDrawingRect;
    }
    public Rect getAbsPartNotDrawingRectInNote(){
        if(relNotDrawingRect!=null){
            absNotDrawingRect.left=relNotDrawingRect.left+offset[0];
            absNotDrawingRect.top=relNotDrawingRect.top+offset[1];
            absNotDrawingRect.right=relNotDrawingRect.right+offset[0];
            absNotDrawingRect.bottom=relNotDrawingRect.bottom+offset[1];
        }
        return absNotDrawingRect;
    }
    public void setRelNotDrawingRect(Rect rel){
        relNotDrawingRect=rel;
    }


    @Override
    public boolean intercept(Object motion) {

        if(offset==null){
            return false;
        }

        boolean shouldIntercept=false;
        ByPoint point=(ByPoint)motion;

        if(relDrawingRect!=null){
            // Coordinates are truncated to int, and Rect.contains excludes the right and bottom
            // edges, so with the rect above x=114.9 counts as inside but 115 does not.
            boolean inDrawingRect=getAbsPartDrawingRectInNote().contains((int)point.x,(int) point.y);
            shouldIntercept= !inDrawingRect;
        }

        if(relNotDrawingRect!=null){
            boolean  inNotDrawingRect=getAbsPartNotDrawingRectInNote().contains((int)point.x,(int) point.y);
            // This check runs last and overwrites the result, so when both rects are set only the
            // forbidden rect decides.
            shouldIntercept=inNotDrawingRect;
        }
        return shouldIntercept;
    }
}
