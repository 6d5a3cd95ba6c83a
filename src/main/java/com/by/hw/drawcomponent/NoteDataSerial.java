/*
 * Bundles a note's serializable data: drawing list, page size, background bitmap item, z-order
 * flag and clear color. Most list methods forward to mDrawingList. addDrawingPathItem takes color,
 * width and erase settings from an IByNote's state, applies them to a ByPath, and then appends it.
 */
package com.by.hw.drawcomponent;

import android.util.Log;

public class NoteDataSerial implements java.io.Serializable {

    /**
     * volatile makes a list swapped in through setDrawingList visible to other threads; it does
     * not make operations on the list atomic.
     */
    public volatile MemArrayList mDrawingList;
    /**
     * 笔记宽度
     */
    public int mWidth;
    /**
     * 笔记长度
     */
    public int mHeight;

    /**
     * 笔记背景
     */
    public IByNote.BitmapDrawItem mBgBitmapDrawItem;

    public boolean isZOrderOnTop() {
        return zOrderOnTop;
    }

    public void setZOrderOnTop(boolean zOrderOnTop) {
        this.zOrderOnTop = zOrderOnTop;
    }

    private boolean zOrderOnTop = false;

    public int getClearColor() {
        return clearColor;
    }

    public void setClearColor(int clearColor) {
        this.clearColor = clearColor;
    }

    /**
     * The initializer blocks below run before any constructor body, so every newly constructed
     * instance starts with clear color 0 and an empty list. An instance read from a stream takes
     * both from the saved data instead.
     */
    private int clearColor;
    {
        clearColor = 0;
    }
    {
        mDrawingList = new MemArrayList();
    }

    /**
     * 每一次操作的记录list 集合
     * @return
     */
    public MemArrayList getDrawingList() {
        return mDrawingList;
    }

    public void setDrawingList(MemArrayList mDrawingList) {
        this.mDrawingList = mDrawingList;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public IByNote.BitmapDrawItem getBgBitmapDrawItem() {
        return mBgBitmapDrawItem;
    }

    public void setBgBitmapDrawItem(IByNote.BitmapDrawItem bgBitmapDrawItem) {
        this.mBgBitmapDrawItem = bgBitmapDrawItem;
    }



    public int size() {
        return mDrawingList.size();
    }

    public Object get(int idx) {
        return mDrawingList.get(idx);
    }

    public void remove(Object item) {
        mDrawingList.remove(item);
    }

    /**
     * An int argument removes by index; passing a boxed Integer would select remove(Object)
     * instead.
     */
    public void remove(int idx) {
        mDrawingList.remove(idx);
    }

    public void addDrawingItem(Object itemElement) {
        mDrawingList.addDrawingItem(itemElement);
    }

    public void addDrawingPathItem(ByPath path, IByNote byNote) {
        if (ByNote.SHOULD_OPEN_LOG) {
            Log.i("ycc-add-path", Log.getStackTraceString(new Throwable()));
        }
        IByNote.ByNoteState byNoteState = byNote.getByNoteState();

        // Trace erase, pen-top erase and choose-area erase all store an erase stroke that takes
        // its radius from the note and uses the note's clear color. Line erase is not in this set,
        // so it gets the paint color like a normal stroke.
        if (byNoteState.mByPenMode == IByNote.ByPenMode.TRACE_ERASE_MODE
                || byNoteState.mIsInPenTopEraseMode
                || byNoteState.mByPenMode == IByNote.ByPenMode.CHOOSE_AREA_ERASE_MODE) {
            path.setEraseStrokeRadius(byNote.getEraseStrokeRadius());
            path.setPathColor(byNote.getClearColor());
            path.setSelfToBeErasePath(true);

        } else {
            path.setPathColor(byNote.getPaint().getColor());
        }
        // Choose-area erase marks the path for drawing only when the pen-top flag is off. Example:
        // CHOOSE_AREA_ERASE_MODE with pen-top on yields an erase path whose shouldDrawPath stays
        // false.
        if (byNoteState.mByPenMode == IByNote.ByPenMode.CHOOSE_AREA_ERASE_MODE && !byNoteState.mIsInPenTopEraseMode) {
            path.setShouldDrawPath(true);
        }
        // The width is copied in every mode, erase or draw.
        path.setPathStrokeWidth(byNote.getPaint().getStrokeWidth());
        // In CHOOSE_AREA_MODE the path is configured but not appended, so it never enters the
        // drawing list.
        if (byNoteState.mByPenMode != IByNote.ByPenMode.CHOOSE_AREA_MODE) {
            mDrawingList.addDrawingItem(path);
        }
    }

    public boolean contains(Object item) {
        return mDrawingList.contains(item);
    }

    public boolean isEmpty() {
        return mDrawingList.isEmpty();
    }
}
