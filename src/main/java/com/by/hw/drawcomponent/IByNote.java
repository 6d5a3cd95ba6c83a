/*
 * Defines the contract of a note drawing surface together with the value types it shares with
 * callers. ByNoteState carries the pen mode and the erase/pen flags that
 * NoteDataSerial.addDrawingPathItem reads when it stores a stroke. getPaint, getClearColor and
 * getEraseStrokeRadius supply the color, width and radius copied into that stroke. BitmapDrawItem,
 * ClearAllAction and ByEraseRectF are serializable records, and the raw drawing list accepts them
 * next to ByPath strokes because it takes any Object.
 */
package com.by.hw.drawcomponent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.by.api.hw.FwProxy;

import java.io.Serializable;
import java.util.ArrayList;

public interface IByNote {

    /**
     * NULL is the starting mode, set by ByNoteState's constructor.
     */
    enum ByPenMode {
        NULL,
        CHOOSE_AREA_MODE, //选区模式
        CHOOSE_AREA_ERASE_MODE, //选区擦除模式
        TRACE_ERASE_MODE,
        LINE_ERASE_MODE
    }

    /**
     * Fields are public, so assigning mByPenMode directly has the same effect as calling
     * setByPenMode.
     */
    class ByNoteState {
        public ByPenMode mByPenMode;

        public boolean mIsInPenTopEraseMode;
        public boolean mIsPenStyle;
        /**
         * The default of 8.0 matches ByPath's default erase radius.
         */
        public float mEraseStrokeRadius;
        public int mDrawLineWidth;
        public boolean mIsZorderOnTop;

        public Rect mClipArea;


        /**
         * Filled from the system property ro.default.epdmode when it is present and non-empty, and
         * otherwise left at 0. A non-numeric value makes Integer.valueOf throw
         * NumberFormatException, so construction fails.
         */
        public int mLastUpdateMode;
        public ByNoteState()
        {
            mByPenMode = ByPenMode.NULL;
            mIsInPenTopEraseMode = false;
            mIsPenStyle = false;
            mEraseStrokeRadius = 8.0F;
            mDrawLineWidth = DRAW_LINE_WIDTH;
            mIsZorderOnTop = false;
            mClipArea = null;
            if (FwProxy.getProp("ro.default.epdmode")!= null && !FwProxy.getProp("ro.default.epdmode").equals("")) {
                mLastUpdateMode = Integer.valueOf(FwProxy.getProp("ro.default.epdmode"));
            }
        }
        public boolean mIsInChooseAreaEraseMode()
        {
            if (mByPenMode == ByPenMode.CHOOSE_AREA_ERASE_MODE)
            {
                return true;
            }
            return false;
        }
        public Boolean isInTraceEraseMode()
        {
            return mByPenMode == ByPenMode.TRACE_ERASE_MODE;
        }

        public Boolean isInLineEraseMode()
        {
            return mByPenMode == ByPenMode.LINE_ERASE_MODE;
        }
        public Boolean isInPenTopEraseMode()
        {
            return mIsInPenTopEraseMode;
        }
        /**
         * Counts trace erase, line erase and the pen-top flag. CHOOSE_AREA_ERASE_MODE alone does
         * not count, so in that mode with pen-top off isEraseMode() is false and isDrawMode() is
         * true.
         */
        public Boolean isEraseMode()
        {
            return mByPenMode == ByPenMode.TRACE_ERASE_MODE || mIsInPenTopEraseMode || mByPenMode == ByPenMode.LINE_ERASE_MODE;
        }
        public Boolean isDrawMode()
        {
            return !isEraseMode();
        }
        public void setByPenMode(ByPenMode byPenMode)
        {
            mByPenMode = byPenMode;
        }
    }

    /**
     * An interface constant, implicitly public static final, used as ByNoteState's default line
     * width.
     */
    int DRAW_LINE_WIDTH = 5;

    void setBgResId(int resId);

    /**
     * 设置画笔宽度
     * @param width
     */
    void setDrawLineWidth(int width);


    boolean saveNoteAsFile(String fileName);

    void saveViewAsPng(String pngPath);

    void loadNoteDataFromeFile(String filePath);

    Bitmap getPureNoteBitmap();

    Bitmap getNoteAndBgBitmap();

    void undo();

    void redo();

    int getUndoCount();

    int getRedoCount();

    Bitmap getRectAreaBitmapOfNote(RectF rectF);

    Bitmap getNoteBitmapWithoutBlank();

    void setMemDrawingList(MemArrayList memArrayList);

    /**
     * NoteDataSerial copies this value into any stroke stored while erasing.
     */
    float getEraseStrokeRadius();

    void setEraseStrokeRadius(float eraseStrokeRadius);

    void eraseMode();

    /**
     * 开启线擦除模式
     */
    void lineEraseMode();

    void exitEraseMode();

    void eraseRect(RectF rectF);

    RectF getDrawingLineArea();

    void redrawNote();

    void redrawNote(int interval);

    void processEventsFromIntimateNote(IByNote nearIByNote, MotionEvent ev);

    void setDrawArea(Rect drawArea);

    void loadBitmap(Bitmap bitmap, int width, int height);

    void setIndex(int index);

    int getIndex();

    void setNotDrawArea(Rect noDrawArea);

    void removeNotDrawArea(int index);

    ArrayList clearNote();

    ArrayList getDrawingList();

    ArrayList getCopiedDrawingList();

    void ballPenMode();

    void penMode();

    void setPaintColor(int color);

    void updateDrawArea();

    /**
     * The color and stroke width of this paint are what NoteDataSerial copies into each stored
     * stroke.
     */
    Paint getPaint();

    /**
     * Becomes the color of strokes stored in an erase mode.
     */
    int getClearColor();

    ByNoteState getByNoteState();

    /**
     * Keeps a bitmap at (mLeft, mTop) in two forms: encoded bytes, which are serialized, and a
     * decoded Bitmap, which is transient. The two check methods tell the caller which form still
     * has to be produced.
     */
    class BitmapDrawItem implements Serializable {

        public boolean isInSelectMode = false;

        public byte[] mBitmapBytes = null;

        public transient Bitmap mTmpBitmap = null;

        public int mLeft;

        public int mTop;

        /**
         * Package-private, so code outside this package creates items through the (left, top)
         * constructor.
         */
        BitmapDrawItem() {

        }


        public BitmapDrawItem(int left, int top) {
            this.mLeft = left;
            this.mTop = top;
        }

        public byte[] getBitmapBytes() {
            return mBitmapBytes;
        }

        /**
         * Decodes once and caches, so a later call returns mTmpBitmap directly. If decodeByteArray
         * cannot decode the bytes it returns null, nothing is cached, and the next call tries
         * again.
         */
        public Bitmap getBitmap() {
            if (mTmpBitmap != null) {
                return mTmpBitmap;
            }
            if (mBitmapBytes != null) {
                mTmpBitmap = BitmapFactory.decodeByteArray(mBitmapBytes, 0, mBitmapBytes.length);
            }
            return mTmpBitmap;
        }

        public void setBitmapBytes(byte[] bitmapBytes) {
            this.mBitmapBytes = bitmapBytes;
        }

        /**
         * True when only the decoded bitmap exists, so bytes must be supplied before serialization
         * can keep the image.
         */
        public boolean shouldSetBitmapBytes() {
            if (mBitmapBytes == null && mTmpBitmap != null) {
                return true;
            }
            return false;
        }

        /**
         * True when only the bytes exist, as after reading back from a stream, because the
         * transient bitmap is not restored.
         */
        public boolean shouleSetTmpBitmap() {
            if (mBitmapBytes != null && mTmpBitmap == null) {
                return true;
            }
            return false;
        }

    }

    /**
     * Has no fields, so code holding one can act only on its type.
     */
    class ClearAllAction implements Serializable {

    }

    /**
     * Stores the four edges exactly as given; nothing reorders them.
     */
    class ByEraseRectF implements Serializable {

        public boolean isInSelectMode = false;

        public float left;

        public float top;

        public float right;

        public float bottom;

        /**
         * Package-private, so code outside this package cannot create instances.
         */
        ByEraseRectF(float left, float top, float right, float bottom) {

            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

    }


}
