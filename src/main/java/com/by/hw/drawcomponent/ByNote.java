/*
 * Shows a handwritten note as an Android View and keeps its strokes, bitmaps, erase rectangles and
 * clear markers in one drawing list inside noteData. Touch events are copied on the UI thread,
 * queued in pendingMotionEvents and turned into ByPath items on drawThread by NoteHandler. There,
 * message 2 renders the whole list into a fresh bitmap that onDraw only blits. A separate
 * single-thread executor renders all but the newest item into cacheBitmap every 200 ms, so a
 * render can start from that bitmap instead of item 0. Undo, redo and touch handling change the
 * list under the object's monitor, and callers that switch modes first wait on drawLock until the
 * running render has finished. Pen modes, draw areas and clearing of native strokes are forwarded
 * to ByHwProxy under this view's index.
 */
package com.by.hw.drawcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elvenor.api.ElvenorApi;
import com.elvenor.api.impl.RK3368Impl;
import com.by.api.hw.ByHwProxy;
import com.by.api.hw.FwProxy;
import com.by.hw.iink.PointerEvent;
import com.by.hw.util.CommonUtil;
import com.by.hw.util.EraseCircleViewManager;
import com.by.hw.util.InnerPointDetector;
import com.by.hw.util.IntimateNotesManager;
import com.by.hw.util.MotionUtil;
import com.by.hw.util.NoteUtil;
import com.by.hw.util.TailPointsManager;
import com.by.hw.wrapper.ByHwProxyWrapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ByNote extends View implements IByNote {

    public static final boolean TEST_MODE = false;
    /**
     * Debug switches: with TEST_ALWAYS_DRAW_BORDER, drawPaths and drawCachedPaths outline the
     * whole view with the stroke paint, and with TEST_FORBIDDEN_DRAW both return before drawing
     * anything.
     */
    public static boolean TEST_ALWAYS_DRAW_BORDER = false;
    public static boolean TEST_FORBIDDEN_DRAW = false;
    public static final boolean TEST_DRAW_AREA_IN_NOTE = false;
    /**
     * Only when this is true does trace-erase mode show the erase circle and switch the panel to
     * fast refresh while the pen moves.
     */
    public static boolean TEST_ERASE_CIRCLE = false;
    public static boolean DBG = false;
    /**
     * Checked on every pass of the cache loop; while it is false the loop builds no cache and
     * skips its sleep.
     */
    public static boolean DBG_CACHE_ENABLED = true;
    public static final String DEG_DRAW_TAG = "ycc-ht-draw";
    public static final String DEG_NOTE_BITMAP = "ycc-note-bitmap";
    public static final String DEG_NOTE_EVENT = "ycc-out";
    public static final String DEG_NOTE_EVENT_ROOT = "ycc-out1";
    public static final String DEG_NOTE_COMMON_LOG = "ycc-notelog-other";
    public static final String DEG_OBJ_FILE_LOG = "ycc-obj-file";
    public static final String DBG_DRAW_AREA = "ycc-draw-area";

    /**
     * Put into render messages under the key "invalidateAction", so NoteHandler can tell
     * ByNoteDrawStateListener which kind of load has now been drawn.
     */
    public static final String LOAD_FROM_FILE_ACTION = "loadFromeFileAction";
    public static final String LOAD_BITMAP_ACTION = "loadBitmapAction";
    public static final int VEL_NORMAL = 300;
    public static final int VEL_ONE_P_FIVE = 225;
    public static final int VEL_DOUBLE = 150;
    /**
     * Its stroke width feeds the pressure-based point width through paintWidthScale, and its
     * colour decides whether the native pen draws white or black.
     */
    private Paint strokePaint = new ByPaint();
    /**
     * The stroke being built from ACTION_DOWN to ACTION_UP or ACTION_CANCEL. It is set to null
     * when the stroke ends, so later MOVE events without a new DOWN are ignored.
     */
    private ByPath currentPath = new ByPath();
    /**
     * Written by the cache thread and read by the draw thread. Null means a render must draw every
     * item from position 0.
     */
    private volatile Bitmap cacheBitmap;
    /**
     * Points to the newest cache as well, so onDetachedFromWindow can recycle it on the draw
     * thread.
     */
    private volatile Bitmap lastCachedBitmap;
    /**
     * The drawing list cacheBitmap was made from; a list put in its place makes the cache stale.
     */
    private volatile MemArrayList cachedList;
    private Bitmap bitmapWithoutBg;
    private Bitmap bitmapWithoutBlank;
    /**
     * The last complete render. The draw thread swaps in a whole new bitmap, so onDraw never sees
     * one that is half drawn.
     */
    private volatile Bitmap noteBitmap;
    private Canvas bufferCanvas;

    /**
     * Identifies this canvas on the native side. Every ByHwProxy clear and draw-area call passes
     * it.
     */
    private int index;
    private int bgResId = -1;
    /**
     * drawDisabled and anotherWayDrawDisabled both stop strokes from being built. Only
     * drawDisabled also locks native drawing, through disableDraw.
     */
    private boolean drawDisabled;
    private boolean anotherWayDrawDisabled = false;
    private ByNoteState byNoteState = new ByNoteState();
    private boolean noteEdited = false;
    private boolean penTopErase = false;
    /**
     * True when quick erase is closed. It decides whether onDraw schedules a delayed native clear
     * and which native colour trace erase uses.
     */
    private boolean quickEraseOff = false;
    /**
     * Screen position of the view's top-left corner, refreshed by getLocationOnScreen before each
     * use. The same array object is handed to each new ByPath.
     */
    private int[] absXy = new int[2];
    private int redrawInterval = VEL_NORMAL;
    /**
     * The draw area in screen coordinates, as last handed to the native side through
     * hwProxyWrapper.
     */
    private Rect absDrawRect = new Rect();
    private Rect clipRect = null;
    /**
     * Touch points are mapped into note coordinates as (screen - tran) / scale. For example, tranX
     * 100 and scale 2 turn touch x 300 into 100. The cache can only be used while this is the
     * identity.
     */
    private ByMatrix canvasMatrix = new ByMatrix();
    /**
     * Volatile because loadNoteDataFromeFile replaces the whole object while the draw and cache
     * threads read it.
     */
    private volatile NoteDataSerial noteData = new NoteDataSerial();
    /**
     * Holds items taken off the list by undo or by stroke erasing. Every new stroke, erase
     * rectangle, bitmap or clear marker empties it.
     */
    private ArrayList redoStack = new ArrayList<>();
    /**
     * Both are built again in onAttachedToWindow once a detach has quit the looper.
     */
    private HandlerThread drawThread;
    private Handler drawHandler;
    private ByHwProxyWrapper hwProxyWrapper = new ByHwProxyWrapper(getContext());
    /**
     * Process-wide singleton that remembers which note got the touch (the host) and passes its
     * events on to the other attached notes.
     */
    private IntimateNotesManager intimateNotesManager = IntimateNotesManager.getInstance();
    private OnMotionEventListener motionEventListener;
    private OnMotionListener motionListener;
    public static final String SDK_VERSION = "2.0";
    /**
     * Handed to ByHwProxy.attachApplication. Its onTransact only logs the int sent with code 0 and
     * then defers to Binder.
     */
    private NoteBinder binder = new NoteBinder();
    private NoteDrawStateListener noteDrawStateListener;
    private DrawStateListener drawStateListener;
    private ByNoteDrawStateListener byNoteDrawStateListener;
    /**
     * Starts as INVISIBLE, so the cache loop idles until onWindowVisibilityChanged reports
     * VISIBLE.
     */
    private int windowVisibility = View.INVISIBLE;
    /**
     * Filled on the UI thread and drained on the draw thread, one event per message 19, oldest
     * first. It is copy-on-write, so both threads can use it without a lock.
     */
    private CopyOnWriteArrayList pendingMotionEvents = new CopyOnWriteArrayList<>();
    /**
     * Read once when the class loads: logging is on when the system property equals "0".
     */
    public static boolean SHOULD_OPEN_LOG = FwProxy.getProp("persist.by.debug").equals("0");

    /**
     * drawComplete is read and signalled under this lock, so a waiter cannot miss the end of a
     * render.
     */
    private Lock drawLock = new ReentrantLock();
    private Condition drawCompleteCondition;
    /**
     * 绘图缓存线程池
     */
    private ExecutorService drawExecutor = Executors.newSingleThreadExecutor();
    /**
     * The cache task, submitted again when a detached note is attached again.
     */
    private Runnable cacheTask;
    private volatile boolean inOnDraw;
    /**
     * False while message 2 renders. The mode switches, clearNote, getNoteBitmap and
     * loadNoteDataFromeFile wait until it is true again.
     */
    private volatile boolean drawComplete;
    /**
     * Drawing opaque white with DST_OUT leaves every pixel transparent, so drawColor with this
     * mode wipes the layer or canvas.
     */
    private PorterDuff.Mode clearMode = PorterDuff.Mode.DST_OUT;
    /**
     * Collects points that come from another note's events. A new path replaces it when such a
     * stroke ends, and the finished one stays in the list.
     */
    private ByPath intimateNotePath;
    /**
     * 检测点是否落在绘制区域内
     */
    private InnerPointDetector innerPointDetector;

    private EraseCircleViewManager eraseCircleView;

    /**
     * 批量缩放字体
     * 
     * @param shouldFontScale
     */
    public void shouldFontScale(boolean shouldFontScale) {
        // Read by scale: when it is true and the factor is not 1, the native pen size is
        // multiplied by the zoom.
        canvasMatrix.mShouldFontScale = shouldFontScale;
    }

    public Paint getPaint() {
        return strokePaint;
    }

    /**
     * 获取当前的ByNote状态
     *
     * */
    public ByNoteState getByNoteState() {
        return byNoteState;
    }

    /**
     * Replaces the whole state object, then pushes its width, pen style and mode to the paint and
     * the native side, because setting the object alone changes nothing there.
     */
    public void initByNoteParams(ByNoteState state) {
        byNoteState = state;

        // setDrawLineWidth also writes the width back into the new state and sets the native pen
        // size.
        setDrawLineWidth(state.mDrawLineWidth);

        // drawModePen leaves erase modes, so the mode to restore is read first.
        ByPenMode penMode = byNoteState.mByPenMode;
        if (byNoteState.mIsPenStyle) {
            drawModePen();
        }

        switch (penMode) {
        case NULL:
            // The pen style stays as the state gives it.
            exitEraseMode();
            break;
        case CHOOSE_AREA_MODE:
            chooseAreaMode();
            break;
        case CHOOSE_AREA_ERASE_MODE:
            chooseAreaEraseMode();
            break;
        case LINE_ERASE_MODE:
            lineEraseMode();
            break;
        default:
            break;

        }

    }

    /**
     * Keeps only ByPath items for which both isShouldDrawPath and isErasePath return false.
     * Bitmaps, erase rectangles and clear markers are skipped.
     */
    public ArrayList getStrokePathList() {

        MemArrayList drawingList = noteData.mDrawingList;
        ArrayList strokePathList = new ArrayList();
        for (int i = 0; i < drawingList.size(); i++) {
            Object object = drawingList.get(i);
            if (object instanceof ByPath) {
                if (!((ByPath) object).isShouldDrawPath() && !((ByPath) object).isErasePath()) {
                    strokePathList.add(object);
                }
            }
        }

        return strokePathList;
    }

    /**
     * Gives one PointerEvent per point: the first is a down, the last an up and the ones between
     * are moves. A 3-point path gives down, move, up.
     */
    public ArrayList getPointerEvents() {
        ArrayList pointerEventList = new ArrayList();
        ArrayList strokePathList = getStrokePathList();
        if (strokePathList == null) {
            return null;
        }
        for (ByPath path : (ArrayList<ByPath>) strokePathList) {
            ArrayList pointList = path.getPointList();
            for (int i = 0; i < pointList.size(); i++) {
                PointerEvent pointerEvent = new PointerEvent();
                
                ByPoint point = (ByPoint) pointList.get(i);
                
                // The first index is tested first, so a path with a single point gives only a
                // down.
                if (i == 0) {
                    pointerEvent.down(point.x, point.y);
                } else if (i == pointList.size() - 1) {
                    pointerEvent.up(point.x, point.y);
                } else {
                    pointerEvent.move(point.x, point.y);
                }

                pointerEventList.add(pointerEvent);
            }
        }

        return pointerEventList;
    }

    /**
     * 是否开启中性笔快速橡皮擦
     * 
     * @param open true 开启
     */
    public void openQuickErase(boolean open) {
        quickEraseOff = !open;
    }

    /**
     * 获取当前画布的绘制列表。注意：修改绘制列表后，应该重新设置
     */
    public ArrayList getOriginDrawingList() {
        return noteData.getDrawingList();
    }

    public ArrayList getDrawingList() {
        return getCopiedDrawingList();
    }

    /**
     * Returns the live list that the draw and cache threads read, not a copy. A change to it shows
     * on the next render.
     */
    public MemArrayList getCopiedDrawingList() {
        return noteData.mDrawingList;
    }

    /**
     * A different list object no longer matches cachedList, so drawPaths ignores the old cache and
     * the cache loop rebuilds it.
     */
    public void setMemDrawingList(MemArrayList list) {
        if (list == null) {
            throw new RuntimeException("drawingList should not be null");
        }
        noteData.mDrawingList = list;

        invalidateByNote();
    }

    /**
     * Waits for a running render, drops both bitmaps and clears this index's native strokes. It
     * then swaps in an empty list and returns the old one to the caller.
     */
    public ArrayList clearNote() {
        if (!isDrawComplete()) {
            waitForDraw(drawCompleteCondition);
        }
        if (SHOULD_OPEN_LOG) {
            Log.i(DEG_DRAW_TAG, "clearNote$$$$$$$$$$$$$$$$$$$$$$$$$$$");
        }

        noteBitmap = null;
        cacheBitmap = null;
        ByHwProxy.clearChoosenNote(index);
        MemArrayList oldList = noteData.mDrawingList;
        noteData.mDrawingList = new MemArrayList();

        noteData.mDrawingList.clear();
        invalidateByNote();
        return oldList;
    }

    /**
     * Same swap as clearNote, but it neither waits for a render nor touches native strokes.
     */
    public ArrayList clearNoteExcludeNative() {
        noteBitmap = null;
        cacheBitmap = null;
        MemArrayList oldList = noteData.mDrawingList;
        noteData.mDrawingList = new MemArrayList();

        invalidateByNote();
        return oldList;
    }

    public int[] getAbsXy() {
        return absXy;
    }

    public void setAbsXy(int[] absXy) {
        this.absXy = absXy;
    }

    /**
     * canvas where to draw and receive MotionEvent
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
        if (SHOULD_OPEN_LOG) {
            Log.i("ycc-hw-index", index + "---" + this);
        }
    }

    /**
     * 获取ZOrderOnTop对应UI画布的颜色值。
     * 
     * @see setZOrderOnTop
     */
    public int getClearColor() {
        if (isZOrderOnTop()) {
            return Color.TRANSPARENT;
        } else {
            return Color.WHITE;
        }
    }

    public void setClearColor(int clearColor) {
        invalidateByNote();
    }

    /**
     * Every change to the list or matrix ends here: a render is queued on drawThread, and its
     * result reaches the screen through postInvalidate.
     */
    public void invalidateByNote() {
        requestRedraw();
    }

    public void setNoteDrawStateListener(NoteDrawStateListener l) {
        noteDrawStateListener = l;
    }

    public void setByNoteDrawStateListener(ByNoteDrawStateListener l) {
        byNoteDrawStateListener = l;
    }

    public void setDrawStateListener(DrawStateListener listener) {
        this.drawStateListener = listener;
    }

    public ByNote(Context context) {
        this(context, null);
    }

    public ByNote(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The condition must exist before any method can wait on it.
        drawCompleteCondition = drawLock.newCondition();
        // drawComplete starts true, so a caller that waits before the first render does not block.
        inOnDraw = true;
        drawComplete = true;
        // Shares absXy, so this path sees the view's screen position as it is updated later.
        intimateNotePath = new ByPath(absXy);
        innerPointDetector = new InnerPointDetector(null);
        ByHwProxy.openTailEraseFun(true);
        ByHwProxy.setPenTailColor(ByHwProxy.PEN_COLOR_WHITE);

        // 初始一个子线程和创建对应的Handler
        drawThread = new HandlerThread("draw_thread");
        drawThread.start();
        drawHandler = new NoteHandler(drawThread.getLooper());

        // 保证能接收到touch事件
        setClickable(true);
        setFocusable(true);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DRAW_LINE_WIDTH);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        setPaintColor(Color.BLACK);
        // Sends the paint's width to the state and the native pen, so all three start equal.
        setDrawLineWidth((int) strokePaint.getStrokeWidth());
        setZOrderOnTop(true);

        eraseCircleView = new EraseCircleViewManager(getContext());
        // The erase circle's outline is half the erase radius.
        eraseCircleView.setStrokeWidth(byNoteState.mEraseStrokeRadius / 2);

        ByHwProxy.attachApplication(binder);

        // 执行缓存数据线程
        drawExecutor.submit(cacheTask = new Runnable() {
            @Override
            public final void run() {
                // Runs on the executor's single thread at background priority, so caching does not
                // compete with the draw thread.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                Thread.currentThread().setName("draw_thread_CacheThread");
                // Each pass sleeps 200 ms. While the window is not visible nothing else happens,
                // so hidden notes build no cache.
                while (true) {
                    if (DBG_CACHE_ENABLED) {
                        if (windowVisibility != VISIBLE) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                if (SHOULD_OPEN_LOG) {
                                    Log.i("ycc-oom", "000 InterruptedException Exiting draw_thread_CacheThread..."
                                            + index);
                                }

                                Thread.currentThread().stop();
                            }
                        } else {
                            // Bitmap items get their byte or bitmap form before the list is
                            // serialized for caching.
                            prepareBitmapItems();

                            // 缓存数据
                            if (noteData.size() >= 2) {
                                // The last item is left out because it is the stroke in progress,
                                // which still gains points. With 6 items, targetPos is 5.
                                int targetPos = noteData.size() - 1;
                                MemArrayList listToCache = noteData.mDrawingList;
                                // The cache is rebuilt when the list length changes or another
                                // list takes its place. Caching up to size - 1 with 6 items
                                // renders items 0 to 4 and sets lastCachedIndex to 5.
                                if (targetPos != lastCachedIndex || listToCache != cachedList) {
                                    Bitmap bmp = cacheNoteData(ByNote.this, targetPos);

                                    if (bmp == null || bmp.isRecycled()) {
                                        // Returning ends the cache loop. cacheNoteData gives null
                                        // when the view has zero width or height.
                                        return;
                                    }

                                    cacheBitmap = bmp;

                                    // 释放上一个cachedBitmap
                                    if (lastCachedBitmap != null && !lastCachedBitmap.isRecycled()) {
                                        if (DBG) {
                                            Log.i(DEG_NOTE_BITMAP, "cache thread mLastCachedBitmap is recycled--"
                                                    + lastCachedBitmap);
                                        }
                                        lastCachedBitmap = null;
                                    }
                                    lastCachedBitmap = cacheBitmap;
                                    lastCachedIndex = targetPos;
                                    cachedList = listToCache;
                                }
                            } else {
                                // With fewer than 2 items nothing is cached, and lastCachedIndex 0
                                // makes drawPaths draw from item 0.
                                cacheBitmap = null;
                                lastCachedIndex = 0;
                            }

                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                if (SHOULD_OPEN_LOG) {
                                    Log.i("ycc-oom", "111 InterruptedException Exiting draw_thread_CacheThread..."
                                            + index);
                                }

                                Thread.currentThread().stop();
                            }
                        }
                    }
                }
            }

            // Brings the two forms of each bitmap item into line: bytes are made from the bitmap
            // when shouldSetBitmapBytes holds, otherwise the bitmap is decoded from bytes when
            // shouleSetTmpBitmap holds. The background item is handled first, then every
            // BitmapDrawItem in the list.
            private void prepareBitmapItems() {
                if (noteData.mBgBitmapDrawItem != null) {
                    if (noteData.mBgBitmapDrawItem.shouldSetBitmapBytes()) {
                        noteData.mBgBitmapDrawItem.setBitmapBytes(NoteUtil
                                .getBytesFromBitmap(noteData.mBgBitmapDrawItem.mTmpBitmap));
                    } else if (noteData.mBgBitmapDrawItem.shouleSetTmpBitmap()) {
                        noteData.mBgBitmapDrawItem.mTmpBitmap = NoteUtil
                                .convertBytesToBitmap(noteData.mBgBitmapDrawItem.mBitmapBytes);
                    }
                }
                for (int i = 0; i < noteData.size(); i++) {
                    if (noteData.get(i) instanceof BitmapDrawItem) {
                        BitmapDrawItem item = (BitmapDrawItem) noteData.get(i);
                        if (item != null && item.shouldSetBitmapBytes()) {
                            item.setBitmapBytes(NoteUtil.getBytesFromBitmap(item.mTmpBitmap));
                        } else if (item != null && item.shouleSetTmpBitmap()) {
                            item.mTmpBitmap = NoteUtil.convertBytesToBitmap(item.mBitmapBytes);
                        }
                    }
                }
            }
        });

    }

    /**
     * Adds the current cache bitmap to the note as a new bitmap item at (100, 100), which also
     * empties the redo stack.
     */
    public void redrawCachedBitmap() {
        loadBitmap(cacheBitmap, 100, 100);
    }

    public boolean isDrawComplete() {
        return drawComplete;
    }

    /**
     * Blocks the caller until the draw thread sets drawComplete and signals. It returns at once if
     * no render is running.
     */
    private void waitForDraw(Condition condition) {
        try {
            drawLock.lock();
            long start = System.currentTimeMillis();
            if (SHOULD_OPEN_LOG) {
                Log.i("ycc-note-lock", "await等待开始---" + condition + "--" + Thread.currentThread());
            }
            // drawComplete is read under the lock that the draw thread takes to signal, so a render
            // that ends before the wait begins is not waited for.
            while (!drawComplete) {
                condition.await();
            }
            if (SHOULD_OPEN_LOG) {
                Log.i("ycc-note-lock", "await等待结束 cost:" + (System.currentTimeMillis() - start) + "--"
                        + Thread.currentThread());
            }
        } catch (InterruptedException e) {
            // On interrupt it wakes any other waiters and returns even if the render has not
            // finished.
            signalDrawComplete(condition);
            e.printStackTrace();
        } finally {
            drawLock.unlock();
        }
    }

    /**
     * Signals under the lock, so a waiter between its check and its await cannot miss the wake-up.
     */
    private void signalDrawComplete(Condition condition) {
        try {
            drawLock.lock();
            condition.signalAll();
        } finally {
            drawLock.unlock();
        }
    }

    /* 等待当前绘制完成后返回笔记图片 */
    public Bitmap getNoteBitmap() {
        // Gives the last finished render. It stays null until a render has run at a non-zero size.
        if (!isDrawComplete()) {
            waitForDraw(drawCompleteCondition);
        }

        return noteBitmap;
    }

    /**
     * On the UI thread only the prepared bitmap is copied. All list drawing happens on drawThread.
     */
    protected void onDraw(Canvas canvas) {
        long onDrawStart = System.currentTimeMillis();
        inOnDraw = false;
        if (SHOULD_OPEN_LOG) {
            Log.i("ycc-sv-main", "onDraw");
        }
        super.onDraw(canvas);

        // 正式绘制笔迹数据
        if (noteBitmap != null) {
            canvas.drawBitmap(noteBitmap, 0, 0, null);
        }

        inOnDraw = true;
        if (SHOULD_OPEN_LOG) {
            Log.i("ycc-note-lock", "cost=" + (System.currentTimeMillis() - onDrawStart) + "@"
                    + Thread.currentThread());
        }

        // With quick erase on, each UI draw replaces any pending native clear with one due 1500 ms
        // later, so native strokes are cleared 1.5 s after the last draw.
        if (!quickEraseOff) {
            if (drawHandler != null) {
                cancelClearNativeDraw();
                // 延时清除原生笔迹
                drawHandler.sendEmptyMessageDelayed(4, 1500);
            }
        }
    }

    /**
     * Replays at the normal pace of 300 ms per item.
     */
    @Override
    public void redrawNote() {
        redrawNote(VEL_NORMAL);
    }

    /**
     * interval is the pause per replayed item in ms: VEL_NORMAL is 300, VEL_ONE_P_FIVE is 300 / 1.5 =
     * 225, and VEL_DOUBLE is 300 / 2 = 150.
     */
    public void redrawNote(int interval) {
        // Native strokes are cleared first so the replay starts from a blank native layer.
        ByHwProxy.clearChoosenNote(index);
        redrawInterval = interval;
        if (drawHandler != null) {
            drawHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 画笔记
     */
    private void drawNote(Canvas canvas) {

        if (noteData == null) {
            if (SHOULD_OPEN_LOG) {
                Log.i("ycc-null", "mNoteDataSerial is null");
            }

            return;
        }
        drawPaths(canvas, noteData.mDrawingList);

        if (SHOULD_OPEN_LOG) {
            Log.i("ycc-ht1", "mNoteDataSerial size=" + noteData.size());
        }
    }

    /**
     * Order matters: clip, background stretched to the measured size, then a layer that is wiped
     * and drawn on. Because wiping and erasing happen inside the layer, they remove stroke pixels
     * without touching the background. restore then lays the layer over it.
     */
    private void drawPaths(Canvas canvas, List pathList) {
        long t0 = System.currentTimeMillis();
        if (TEST_FORBIDDEN_DRAW) {
            return;
        }

        if (byNoteState.mClipArea != null) {
            canvas.clipRect(byNoteState.mClipArea);
        }

        if (noteData.mBgBitmapDrawItem != null) {
            Bitmap bgBitmap = noteData.mBgBitmapDrawItem.getBitmap();
            if (bgBitmap != null) {
                canvas.drawBitmap(bgBitmap, null, new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), null);
            }

            if (DBG) {
                Log.i(DEG_DRAW_TAG, "BBB draw bg cost time=" + (System.currentTimeMillis() - t0));
            }
        }

        // The layer covers the current clip, so the clipped area is the only part wiped and
        // redrawn.
        canvas.saveLayer(new RectF(canvas.getClipBounds()), strokePaint);

        // Wipes the layer to transparent before the cache or items are drawn into it.
        canvas.drawColor(Color.WHITE, clearMode);

        int unStablePos = 0;

        // The cache was rendered with no scaling and no translation, so it is only usable at
        // identity. It is also only usable for the list it was made from, while lastCachedIndex is
        // still inside it; after an undo shrinks the list, the whole list is replayed from 0.
        if (lastCachedIndex < noteData.size() && cachedList == pathList && canvasMatrix.mScaleFactor == 1
                && canvasMatrix.mTranX == 0 && canvasMatrix.mTranY == 0) {
            // Line-erase mode always draws from item 0 and drops the cache, since erasing removes
            // paths the cache may still show.
            if (cacheBitmap != null && !byNoteState.isInLineEraseMode()) {
                unStablePos = lastCachedIndex;

                canvas.drawBitmap(cacheBitmap, 0, 0, null);

                if (DBG) {
                    Log.i(DEG_DRAW_TAG, "draw cache cost time=" + (System.currentTimeMillis() - t0));
                }
            } else {
                cacheBitmap = null;
            }

        }

        // Items are drawn from unStablePos, which is 0 without a usable cache and lastCachedIndex
        // with one. Only this form receives the canvas matrix.
        NoteUtil.basciDrawOfNote(canvas, pathList, unStablePos, canvasMatrix);

        if (DBG) {
            Log.i(DEG_DRAW_TAG, "basciDrawOfNote cost time=" + (System.currentTimeMillis() - t0));
        }

        if (TEST_ALWAYS_DRAW_BORDER) {
            canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), strokePaint);
        }

        if (DBG) {
            Log.i(DEG_DRAW_TAG, "cost time=" + (System.currentTimeMillis() - t0));
        }

        canvas.restore();

        if (SHOULD_OPEN_LOG) {
            Log.i(DEG_DRAW_TAG, "**---end !!!draw end unStablePos=" + unStablePos + "&pathList size="
                    + pathList.size() + "--thread=" + Thread.currentThread());
        }
    }

    /**
     * Each translate variant first clears every native stroke, then sets the offset absolutely,
     * without adding it to the previous one. Any non-zero offset makes drawPaths skip the cache.
     */
    public void translateRelCanvas(float tranX, float tranY) {
        ByHwProxy.clearAll();
        canvasMatrix.mTranX = tranX;
        canvasMatrix.mTranY = tranY;
        invalidateByNote();
    }

    public void translate(float tranX, float tranY) {
        ByHwProxy.clearAll();
        canvasMatrix.mTranX = tranX;
        canvasMatrix.mTranY = tranY;
        invalidateByNote();
    }

    /**
     * The offset is end minus start: from (10, 20) to (40, 60) gives tran (30, 40).
     */
    public void translate(float startX, float startY, float endX, float endY) {
        ByHwProxy.clearAll();
        canvasMatrix.mTranX = endX - startX;
        canvasMatrix.mTranY = endY - startY;
        invalidateByNote();
    }

    public void translateRel(float startX, float startY, float endX, float endY) {
        ByHwProxy.clearAll();
        canvasMatrix.mTranX = endX - startX;
        canvasMatrix.mTranY = endY - startY;
        invalidateByNote();
    }

    /**
     * Only queues a render. The matrix is left as it is.
     */
    public void scale(float x1, float y1, float x2, float y2) {
        requestRedraw();
    }

    /**
     * px and py are taken but the scale is applied around the origin. Native pen width follows the
     * zoom when font scaling is on: width 4 at factor 1.5 becomes 6.
     */
    public void scale(float scaleFactor, float px, float py) {
        canvasMatrix.mScaleFactor = scaleFactor;
        ByHwProxy.clearAll();
        // 缩放时按需同步原生笔宽
        if (scaleFactor != 1 && canvasMatrix.mShouldFontScale) {
            ByHwProxy.hwSetPenSize((int) (byNoteState.mDrawLineWidth * canvasMatrix.mScaleFactor));
        } else {
            ByHwProxy.hwSetPenSize(byNoteState.mDrawLineWidth);
        }
        // The cache was drawn at scale 1, so it is dropped.
        cacheBitmap = null;
        invalidateByNote();
    }

    public void scale(float scaleFactor) {
        scale(scaleFactor, 0, 0);
    }

    /**
     * Synchronized like undo and redo, so the list holds still while it is drawn. It wipes the
     * canvas, then draws every item from 0 without any matrix.
     */
    private synchronized void drawCachedPaths(Canvas canvas, List pathList, boolean isCache) {
        if (TEST_FORBIDDEN_DRAW) {
            return;
        }
        canvas.drawColor(Color.WHITE, clearMode);
        NoteUtil.basciDrawOfNote(canvas, pathList, 0);
        if (TEST_ALWAYS_DRAW_BORDER) {
            canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), strokePaint);
        }
        if (SHOULD_OPEN_LOG) {
            Log.i("ycc-ht-cache", "cached**---end !!!draw end unStablePos=" + 0 + "&pathList size="
                    + pathList.size() + "--thread=" + Thread.currentThread());
        }
    }

    /**
     * Records the measured size in noteData, which is saved with the note, then refreshes the
     * screen position and the native draw area.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // loadNoteDataFromeFile later copies this size over the loaded note's size.
        noteData.mWidth = getMeasuredWidth();
        noteData.mHeight = getMeasuredHeight();
        if (SHOULD_OPEN_LOG) {

            Log.i("ycc-sv-circle", "onLayout---" + index + "---draw item size=" + noteData.size() + "&sdk-ersion="
                    + SDK_VERSION + "left=" + left + ",top=" + top + ";right=" + right + ",bottom=" + bottom
                    + " mIndex=" + index);
        }
        getLocationOnScreen(absXy);

        if (SHOULD_OPEN_LOG) {
            Log.i("ycc-sv-circle", "mAbsXy=" + Arrays.toString(absXy));
        }

        updateDrawArea();
    }

    /**
     * Removing a queued render before sending collapses a burst of requests into one render. A
     * render that is already running is not affected.
     */
    private void requestRedraw() {
        if (drawHandler != null) {
            drawHandler.removeMessages(2);
            drawHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Cancels the delayed native clear that onDraw schedules.
     */
    public void cancelClearNativeDraw() {
        if (drawHandler != null) {
            drawHandler.removeMessages(4);
        }
    }

    /**
     * Maps paint width to a stroke scale: width 4 gives 7 / 35 = 0.2, and width 32 gives 1.0.
     */
    private static float paintWidthScale(float paintWidth) {
        return (float) ((paintWidth + 3) / 35.0);
    }

    public void setTraceEraceRadius(float radius) {
        eraseCircleView.setRadius(radius);
    }

    public void settTraceEraceStrokeWidth(float strokeWidth) {
        eraseCircleView.setStrokeWidth(strokeWidth);
    }

    /**
     * The event is copied with obtain because the framework reuses the original after dispatch.
     * The return value comes from View's own handling on the UI thread, before the stroke is
     * processed.
     */
    public boolean dealWithTouchEvent(MotionEvent event, boolean isFromOuter) {
        if (drawHandler != null) {
            pendingMotionEvents.add(new ByMotionEvent(MotionEvent.obtain(event), isFromOuter));
            drawHandler.sendEmptyMessage(19);
        }

        return super.onTouchEvent(event);
    }

    public void setPenTopLineErase(boolean open) {
        penTopErase = open;
        ByHwProxy.openTailEraseFun(!open);
    }

    /**
     * Maps the current position and each historical sample into note coordinates, and each one can
     * remove one path. A render is queued once at the end.
     */
    private void eraseAlongEvent(MotionEvent event) {
        ByHwProxy.clearChoosenNote(index);

        eraseStrokeAt((event.getX() - canvasMatrix.mTranX) / canvasMatrix.mScaleFactor,
                (event.getY() - canvasMatrix.mTranY) / canvasMatrix.mScaleFactor);
        // 历史点移动
        int historySize = event.getHistorySize();
        for (int i = 0; i < historySize; i++) {
            float x = event.getHistoricalX(i);
            float y = event.getHistoricalY(i);
            eraseStrokeAt((x - canvasMatrix.mTranX) / canvasMatrix.mScaleFactor,
                    (y - canvasMatrix.mTranY) / canvasMatrix.mScaleFactor);
        }

        requestRedraw();
    }

    /**
     * Runs on drawThread inside the object's monitor. It builds, erases or ends strokes for one
     * queued event.
     */
    public boolean dealWithTouchEventBg(MotionEvent event, boolean isFromOuter) {
        // Events from another view carry that view's coordinates. The raw position minus this
        // view's screen position gives local ones: raw x 500 with the view at 200 gives 300.
        if (isFromOuter) {
            // 将绝对坐标转换成自己坐标系所对应的坐标
            getLocationOnScreen(absXy);
            float newX = event.getRawX() - absXy[0];
            float newY = event.getRawY() - absXy[1];

            MotionEvent localEvent = MotionEvent.obtain(event);
            localEvent.offsetLocation(newX - event.getX(), newY - event.getY());

            event = localEvent;
        }

        // Finger input is passed to View handling and never drawn.
        if (MotionUtil.isFromHand(event)) {
            return super.onTouchEvent(event);
        }

        if (anotherWayDrawDisabled || drawDisabled) {
            return super.onTouchEvent(event);
        }

        if (SHOULD_OPEN_LOG) {
            Log.i(DEG_NOTE_EVENT, MotionEvent.actionToString(event.getAction()) + "--isFromOuter=" + isFromOuter + "--"
                    + Integer.toHexString(System.identityHashCode(MotionEvent.obtain(event))));
        }

        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            Log.i(DEG_NOTE_EVENT, Log.getStackTraceString(new Throwable()));
        }

        if (DBG) {
            Log.i(DEG_NOTE_COMMON_LOG, "x=" + event.getX() + "&y=" + event.getY() + "  rawx=" + event.getRawX()
                    + "&rawy=" + event.getRawY() + "  left=" + getLeft() + "&top=" + getTop() + "&bottom=" + getBottom());

            Log.i(DEG_NOTE_COMMON_LOG, event.toString());
        }

        // A pen-top eraser event turns on pen-top erase mode until the stroke ends. With pen-top
        // line erase open it erases whole paths and stops here.
        if (MotionUtil.isMagneticPenTopEraseMotion(event)) {
            byNoteState.mIsInPenTopEraseMode = true;
            if (penTopErase) {
                eraseAlongEvent(event);
                return super.onTouchEvent(event);
            }
            if (quickEraseOff) {
                requestRedraw();
            }
        }

        // Any action except UP cancels the delayed native clear, so native strokes stay while the
        // pen is moving.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            cancelClearNativeDraw();
        }

        // Line erase consumes the event here, so no stroke is built.
        if (byNoteState.isInLineEraseMode()) {
            eraseAlongEvent(event);
            return super.onTouchEvent(event);
        }

        final MotionEvent currentEvent = event;
        // The circle and the panel refresh calls are posted to the UI thread because they touch
        // views.
        if (byNoteState.isInTraceEraseMode() && TEST_ERASE_CIRCLE && event.getAction() != MotionEvent.ACTION_UP) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((RK3368Impl) ElvenorApi.getElvenorApiImpl()).fastRefresh();
            }

            byNoteState.mLastUpdateMode = RK3368Impl.EPD_FAST;

            post(new Runnable() {
                public void run() {
                    eraseCircleView.show();
                    eraseCircleView.updateView(currentEvent.getRawX(), currentEvent.getRawY());
                }

            });

        } else {
            // After a fast-refresh phase, the first event outside it restores default refresh,
            // hides the circle and sets the mode back.
            if (byNoteState.mLastUpdateMode == RK3368Impl.EPD_FAST) {
                post(new Runnable() {
                    public void run() {
                        ElvenorApi.getElvenorApiImpl().defaultRefresh();
                        eraseCircleView.hide();
                        byNoteState.mLastUpdateMode = RK3368Impl.EPD_PART;

                    }
                });
            }
        }

        // With quick erase closed, trace erasing asks for a render on every event.
        if (byNoteState.mByPenMode == ByPenMode.TRACE_ERASE_MODE && quickEraseOff) {
            requestRedraw();
        }

        // 相对画布的实际坐标，非绝对坐标
        float x = (event.getX() - canvasMatrix.mTranX) / canvasMatrix.mScaleFactor;
        float y = (event.getY() - canvasMatrix.mTranY) / canvasMatrix.mScaleFactor;

        // A DOWN from this view adds its path to the list at once. A DOWN from another view waits
        // until an event falls inside this view's visible area.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            currentPath = new ByPath(absXy);
            if (!isFromOuter) {
                noteData.addDrawingPathItem(currentPath, this);
            }

            noteEdited = true;
            // A new edit ends what redo could bring back.
            redoStack.clear();
            // With quick erase closed, native strokes are cleared when an erase stroke starts.
            if (byNoteState.isInTraceEraseMode() || byNoteState.isInPenTopEraseMode()) {
                if (quickEraseOff) {
                    ByHwProxy.clearChoosenNote(index);
                }
            }

            ByPoint point = new ByPoint(x, y);
            // Pen style sets each point's width as paintWidthScale times a factor from the
            // pressure. Ball pen uses the path's own width.
            if (byNoteState.mIsPenStyle) {
                if (DBG) {
                    Log.i("coorandpressure",
                            MotionEvent.actionToString(event.getAction()) + "(" + event.getRawX() + "," + event.getRawY()
                                    + ",pressure=" + 4096.0F * event.getPressure() + ")　t_pensize="
                                    + paintWidthScale(strokePaint.getStrokeWidth())
                                            * CommonUtil.getStrokeWithThisPressure(event.getPressure()));
                }
                // 设置封装点厚度
                point.setPointStroke(
                        paintWidthScale(strokePaint.getStrokeWidth())
                                * CommonUtil.getStrokeWithThisPressure(event.getPressure()),
                        true);
            } else {
                point.setPointStroke(currentPath.getPathStrokeWidth());
            }
            currentPath.addPoint(point);
        }

        // After UP or CANCEL has nulled the path, further events return here without going to View
        // handling.
        if (currentPath == null) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            // Historical samples are older than the current position, so they are added first to
            // keep the points in order.
            int historySize = event.getHistorySize();
            for (int i = 0; i < historySize; i++) {
                float historicalX = event.getHistoricalX(i);
                float historicalY = event.getHistoricalY(i);

                ByPoint historyPoint = new ByPoint((historicalX - canvasMatrix.mTranX) / canvasMatrix.mScaleFactor,
                        (historicalY - canvasMatrix.mTranY) / canvasMatrix.mScaleFactor);
                if (byNoteState.mIsPenStyle) {
                    if (DBG) {
                        Log.i("coorandpressure",
                                MotionEvent.actionToString(event.getAction()) + "(" + event.getRawX() + ","
                                        + event.getRawY() + ",pressure=" + 4096.0F * event.getPressure()
                                        + ")　t_pensize="
                                        + paintWidthScale(strokePaint.getStrokeWidth()) * CommonUtil
                                                .getStrokeWithThisPressure(event.getPressure()));
                    }

                    historyPoint.setPointStroke(
                            paintWidthScale(strokePaint.getStrokeWidth())
                                    * CommonUtil.getStrokeWithThisPressure(event.getHistoricalPressure(i)),
                            true);
                } else {
                    historyPoint.setPointStroke(currentPath.getPathStrokeWidth());
                }
                currentPath.addPoint(historyPoint);
            }
            ByPoint eventMovePoint = new ByPoint(x, y);
            if (byNoteState.mIsPenStyle) {
                if (DBG) {
                    Log.i("coorandpressure",
                            MotionEvent.actionToString(event.getAction()) + "(" + event.getRawX() + "," + event.getRawY()
                                    + ",pressure=" + 4096.0F * event.getPressure() + ")　t_pensize="
                                    + paintWidthScale(strokePaint.getStrokeWidth())
                                            * CommonUtil.getStrokeWithThisPressure(event.getPressure()));
                }
                eventMovePoint.setPointStroke(
                        paintWidthScale(strokePaint.getStrokeWidth())
                                * CommonUtil.getStrokeWithThisPressure(event.getPressure()),
                        true);
            } else {
                eventMovePoint.setPointStroke(currentPath.getPathStrokeWidth());
            }

            currentPath.addPoint(eventMovePoint);
        }

        // The contains check adds a stroke from another view only once, on its first event inside
        // this view's visible rect.
        if (isFromOuter && !byNoteState.mIsInChooseAreaEraseMode() && !noteData.contains(currentPath)) {
            Rect localVisibleRect = new Rect();
            getLocalVisibleRect(localVisibleRect);
            if (localVisibleRect.contains((int) event.getX(), (int) event.getY())) {
                noteData.addDrawingPathItem(currentPath, this);
            }
        }

        // UP adds a final point, while CANCEL keeps only the points collected so far. Both end the
        // stroke.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            ByPoint finalPoint = new ByPoint(x, y);
            if (byNoteState.mIsPenStyle) {
                if (DBG) {
                    Log.i("coorandpressure",
                            MotionEvent.actionToString(event.getAction()) + "(" + event.getRawX() + "," + event.getRawY()
                                    + ",pressure=" + 4096.0F * event.getPressure() + ")　t_pensize="
                                    + paintWidthScale(strokePaint.getStrokeWidth())
                                            * CommonUtil.getStrokeWithThisPressure(event.getPressure()));
                }
                finalPoint.setPointStroke(
                        paintWidthScale(strokePaint.getStrokeWidth())
                                * CommonUtil.getStrokeWithThisPressure(event.getPressure()),
                        true);
            } else {
                finalPoint.setPointStroke(currentPath.getPathStrokeWidth());
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                currentPath.addPoint(finalPoint);
            }

            // Pen strokes get their tail points reshaped using the current width scale.
            if (byNoteState.mIsPenStyle) {
                TailPointsManager.optimizeTailPoints(currentPath,
                        paintWidthScale(strokePaint.getStrokeWidth()));
            }

            // Listeners get the bounds of the finished path before currentPath is nulled, and they
            // are called on drawThread.
            if (drawStateListener != null) {
                drawStateListener.onLineFinished(getDrawingLineArea());
            }

            if (noteDrawStateListener != null) {
                noteDrawStateListener.onLineFinished(getDrawingLineArea());
            }

            // Makes sure the stroke is in the list even if no earlier event added it.
            if (!noteData.contains(currentPath)) {
                noteData.addDrawingPathItem(currentPath, this);
            }

            currentPath = null;
            // The condition reads as (not pen-top erasing and area-erase mode) or choose-area
            // mode. In those cases native strokes are cleared when the stroke ends.
            if (!byNoteState.mIsInPenTopEraseMode && byNoteState.mIsInChooseAreaEraseMode()
                    || byNoteState.mByPenMode == ByPenMode.CHOOSE_AREA_MODE) {
                ByHwProxy.clearChoosenNote(index);
            }

            // Pen-top erase mode lasts for one stroke only.
            byNoteState.mIsInPenTopEraseMode = false;
            requestRedraw();
        }

        return super.onTouchEvent(event);
    }

    public void setOnMotionEventListener(OnMotionEventListener listener) {
        motionEventListener = listener;
    }

    public void setOnMotionListener(OnMotionListener listener) {
        motionListener = listener;
    }

    /** 判断当前view是否包含事件 */
    public boolean absCintains(MotionEvent event) {
        // Tests the raw screen position against the part of the view visible on screen.
        Rect visibleRect = new Rect();
        getGlobalVisibleRect(visibleRect);
        if (visibleRect.contains((int) event.getRawX(), (int) event.getRawY())) {
            return true;
        }
        return false;
    }

    /**
     * Takes events from the host note (byNote) and draws them into this note's intimateNotePath.
     * Finger events are skipped by matching the event's text, as are events while drawing is off
     * or in line erase.
     */
    @Override
    public void processEventsFromIntimateNote(IByNote byNote, MotionEvent event) {
        if (event.toString().contains("TOOL_TYPE_FINGER")) {
            return;
        }

        if (anotherWayDrawDisabled || drawDisabled) {
            return;
        }

        if (byNoteState.mByPenMode == ByPenMode.LINE_ERASE_MODE) {
            return;
        }

        // 事件坐标相对屏幕的偏移量
        float dx = event.getRawX() - event.getX();
        float dy = event.getRawY() - event.getY();
        getLocationOnScreen(absXy);
        float newX = event.getRawX() - absXy[0];
        float newY = event.getRawY() - absXy[1];
        byNoteState.mIsInPenTopEraseMode = event.toString().contains("TOOL_TYPE_ERASER");

        final MotionEvent motionEvent = MotionEvent.obtain(event);
        motionEvent.offsetLocation(newX - event.getX(), newY - event.getY());
        if (motionListener != null && intimateNotesManager.getHostByNote() != this) {
            motionListener.onMotionEvent(motionEvent);
        }

        Rect drawArea = new Rect();
        getGlobalVisibleRect(drawArea);
        // The detector checks whether the raw point lies inside this view's visible area. The
        // first hit adds the shared path to this list once.
        innerPointDetector.init();
        innerPointDetector.setAbsArea(drawArea);
        innerPointDetector.detect((int) event.getRawX(), (int) event.getRawY());
        if (!noteData.contains(intimateNotePath) && innerPointDetector.isDetected() && byNote != this) {
            noteData.addDrawingPathItem(intimateNotePath, this);
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int historySize = event.getHistorySize();
            for (int i = 0; i < historySize; i++) {
                float historicalX = event.getHistoricalX(i);
                float historicalY = event.getHistoricalY(i);

                // historicalX + dx gives the raw screen x, and subtracting the screen origin gives
                // this view's x. Points are collected from MOVE events only.
                float xHistPicChanged = historicalX + dx - absXy[0];
                float yHistPicChanged = historicalY + dy - absXy[1];

                ByPoint historyPoint = new ByPoint(xHistPicChanged, yHistPicChanged);
                if (byNoteState.mIsPenStyle) {
                    historyPoint.setPointStroke(
                            paintWidthScale(strokePaint.getStrokeWidth())
                                    * CommonUtil.getStrokeWithThisPressure(event.getHistoricalPressure(i)),
                            true);
                } else {
                    historyPoint.setPointStroke(intimateNotePath.getPathStrokeWidth());
                }
                intimateNotePath.addPoint(historyPoint);
            }

            ByPoint eventMovePoint = new ByPoint(newX, newY);
            if (byNoteState.mIsPenStyle) {
                eventMovePoint.setPointStroke(
                        paintWidthScale(strokePaint.getStrokeWidth())
                                * CommonUtil.getStrokeWithThisPressure(event.getPressure()),
                        true);
            } else {
                eventMovePoint.setPointStroke(intimateNotePath.getPathStrokeWidth());
            }
            intimateNotePath.addPoint(eventMovePoint);
        }

        // The condition reads as (event from another note and UP) or CANCEL. A fresh path is
        // started while the finished one stays in the list.
        if (byNote != this && event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            intimateNotePath = new ByPath(absXy);

            requestRedraw();
        }
    }

    /**
     * 设置当前ByNote的不绘制区域
     * 
     * @param rect 区域
     */
    public void addNotDrawArea(Rect rect) {
        setNotDrawArea(rect);
    }

    /**
     * The clip is kept in view coordinates for drawPaths, and a copy offset by the screen position
     * goes to the native side. Clip (0, 0, 100, 50) with the view at (20, 300) becomes (20, 300,
     * 120, 350).
     */
    public void setDrawArea(Rect clip) {
        byNoteState.mClipArea = clip;

        removeNotDrawArea(index);
        getLocationOnScreen(absXy);
        absDrawRect = new Rect(clip);
        absDrawRect.offset(absXy[0], absXy[1]);
        hwProxyWrapper.addDrawArea(index, absDrawRect);

        invalidateByNote();
    }

    /**
     * 设置当前ByNote的不绘制区域
     * 
     * @see {@link updateDrawArea}
     * @param rect 区域
     */
    public void setNotDrawArea(Rect rect) {
        removeNotDrawArea(index);
        hwProxyWrapper.addDrawArea(index, absDrawRect);
        getLocationOnScreen(absXy);
        Rect absNotDrawRect = new Rect(rect);
        absNotDrawRect.offset(absXy[0], absXy[1]);
        hwProxyWrapper.addNotDrawArea(index, absNotDrawRect);
    }

    public void removeNotDrawArea() {
        removeNotDrawArea(index);
    }

    /**
     * 删除不绘制区域
     */
    public void removeNotDrawArea(int index) {
        ByHwProxy.removeNotDrawArea(index);
    }

    public void eraseRect(RectF rect) {
        eraseRect(rect, true);
    }

    /**
     * 清除矩形区域内容
     * 
     * @param rect 区域，相对view坐标
     * @param select 是否为选择模式
     */
    public void eraseRect(RectF rect, boolean select) {
        // Adds an erase rectangle item to the list rather than removing paths. In select mode the
        // cache is dropped so the next render draws from item 0.
        ByHwProxy.clearChoosenNote(index);
        ByEraseRectF eraseRect = new ByEraseRectF(rect.left, rect.top, rect.right, rect.bottom);
        eraseRect.isInSelectMode = select;
        if (select) {
            cacheBitmap = null;
        }
        redoStack.clear();
        noteData.addDrawingItem(eraseRect);
        invalidateByNote();
    }

    public void loadBitmap(Bitmap bmp, int leftTopX, int leftTopY, boolean selectMode) {
        loadBitmap(bmp, leftTopX, leftTopY, true, false, selectMode);
    }

    public void loadBitmap(Bitmap bmp, int leftTopX, int leftTopY) {
        loadBitmap(bmp, leftTopX, leftTopY, true, false, false);
    }

    public void loadBitmapExcludeNative(Bitmap bmp, int leftTopX, int leftTopY) {
        loadBitmap(bmp, leftTopX, leftTopY, true, true, false);
    }

    /**
     * A null bitmap is logged but still passed on. The message tags the render so the listener's
     * loadBitmapActionDrawComplete flag is set when it has been drawn.
     */
    public void loadBitmap(Bitmap bmp, int leftTopX, int leftTopY, boolean drawWithBitmapWidth, boolean excludeNative,
            boolean selectMode) {
        if (bmp == null) {
            Log.i(DEG_NOTE_BITMAP, "loadBitmap bitmap is null");
        }

        if (!excludeNative) {
            ByHwProxy.clearChoosenNote(index);
        }
        BitmapDrawItem item = NoteUtil.createBitmapDrawItem(bmp, leftTopX, leftTopY, drawWithBitmapWidth, selectMode);
        redoStack.clear();
        noteData.addDrawingItem(item);
        if (drawHandler != null) {
            Message msg = Message.obtain();
            msg.what = 2;
            Bundle bundle = new Bundle();
            bundle.putString("invalidateAction", LOAD_BITMAP_ACTION);
            msg.setData(bundle);
            drawHandler.removeMessages(2);
            drawHandler.sendMessage(msg);
        }
    }

    public void loadPng(String path, int leftTopX, int leftTopY) {
        // decodeFile gives null for a missing or unreadable file, and loadBitmap is still called
        // with it.
        Bitmap png = BitmapFactory.decodeFile(path);
        loadBitmap(png, leftTopX, leftTopY);
    }

    public void loadPng(String path) {
        Bitmap png = BitmapFactory.decodeFile(path);
        loadBitmap(png, 0, 0);
    }

    /**
     * onTouchEvent的统一处理流程：记录宿主画布，把事件传给其他画布，然后将事件入队
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 用来记录和保存宿主画布，用来确定事件来源
        if (intimateNotesManager.getHostByNote() == null || intimateNotesManager.getHostByNote() != this) {
            intimateNotesManager.setHostByNote(this);
        }

        // The other notes get the event first, so a stroke that crosses views reaches each of them
        // as well as this one.
        intimateNotesManager.passEventToIntimateNotes(this, event);

        if (motionListener != null) {
            motionListener.onMotionEvent(event);
        }

        if (motionEventListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            motionEventListener.onMotionEvent();
        }
        if (SHOULD_OPEN_LOG) {
            Log.i(DEG_NOTE_EVENT_ROOT, "root--" + MotionEvent.actionToString(event.getAction()) + "--"
                    + Integer.toHexString(System.identityHashCode(MotionEvent.obtain(event))));
        }

        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            Log.i(DEG_NOTE_EVENT_ROOT, Log.getStackTraceString(new Throwable()));
        }
        return dealWithTouchEvent(event, false);
    }

    /**
     * Reads a public field named mIsInSnapMode from the canvas's class by reflection. If it is
     * absent, the error is printed and false returned.
     */
    public boolean getIsInSnapMode(Canvas canvas) {
        boolean isInSnapMode = false;
        try {
            Class<? extends Canvas> clazz = canvas.getClass();
            Field field = clazz.getField("mIsInSnapMode");
            isInSnapMode = (Boolean) field.get(canvas);
        }

        catch (Exception e) {
            e.printStackTrace();
        }

        return isInSnapMode;
    }

    public void setZOrderOnTop(boolean onTop) {
        noteData.setZOrderOnTop(false);
        byNoteState.mIsZorderOnTop = false;
    }

    public boolean isZOrderOnTop() {
        return byNoteState.mIsZorderOnTop;
    }

    public boolean isInEraseMode() {
        return byNoteState.isEraseMode();
    }

    /**
     * Adds a clear marker instead of emptying the list, so undo can take the marker off and bring
     * back everything before it. Cache building, replay and stroke erasing start from the last
     * marker.
     */
    public void clearAll() {
        ByHwProxy.clearChoosenNote(index);
        redoStack.clear();
        noteData.addDrawingItem(new ClearAllAction());
        invalidateByNote();
    }

    public void clearAllExcludeNative() {
        redoStack.clear();
        noteData.addDrawingItem(new ClearAllAction());
        invalidateByNote();
    }

    public void drawSavedPngReal(Canvas canvas, Bitmap pngMap) {
        if (pngMap == null) {
            return;
        }
        canvas.drawBitmap(pngMap, 0, 0, strokePaint);
    }

    public void setSavedPngPath(String bitmapPath) {

    }

    /**
     * Copies every ClearAllAction before endPos, then the items from the last one up to endPos -
     * 1. With no marker, clearPos stays 0, so 6 items and endPos 5 give items 0 to 4.
     */
    private static void copyItemsAfterClear(MemArrayList cloned, MemArrayList source, int endPos, boolean clearArea) {
        int clearPos = 0;
        for (int i = 0; i < endPos; i++) {
            if (source.get(i) instanceof ClearAllAction) {
                cloned.addDrawingItem(source.get(i));
                clearPos = i;
            }
        }

        for (int i = clearPos; i < endPos; i++) {
            cloned.addDrawingItem(source.get(i));
        }
    }

    /**
     * Renders the given list through drawPaths at the view's size, so the clip, background, matrix
     * and cache rules apply as for the screen.
     */
    public Bitmap loadBitmapFromView(View view, MemArrayList pathList) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawPaths(canvas, pathList);
        return bitmap;
    }

    public void setBgResId(int resId) {
        ByHwProxy.clearChoosenNote(index);
        noteEdited = true;
        bgResId = resId;
        setNoteBg(BitmapFactory.decodeResource(getResources(), resId));
    }

    /**
     * A null bitmap is ignored and the old background kept.
     */
    public void setNoteBg(Bitmap bgBitmap) {
        if (bgBitmap == null)
            return;

        noteData.setBgBitmapDrawItem(NoteUtil.createBitmapDrawItem(bgBitmap));
        invalidateByNote();
    }

    public int getBgResId() {
        return bgResId;
    }

    /**
     * Number of items the cache bitmap holds. A render that uses the cache draws from this
     * position on.
     */
    private int lastCachedIndex;

    /**
     * A new bitmap per render. It becomes noteBitmap once drawing is done.
     */
    private Bitmap bufferBitmap;

    /**
     * Synchronized with the draw thread's rendering and touch handling, so the list does not
     * change while they read it.
     */
    public synchronized void undo() {
        ByHwProxy.clearChoosenNote(index);
        int size = noteData.mDrawingList.size();
        if (size == 0) {
            return;
        }
        Object lastItem = noteData.mDrawingList.get(size - 1);
        // A select-mode bitmap on top is taken together with the item below it, so two items go to
        // the redo stack.
        if (lastItem instanceof BitmapDrawItem) {
            if (((BitmapDrawItem) lastItem).isInSelectMode) {
                cancelLastEdit();
                invalidateByNote();
            }
        }

        cancelLastEdit();
        invalidateByNote();
        if (SHOULD_OPEN_LOG) {
            Log.i("ycc-note-ops", "undo size=" + noteData.size() + "hashCode "
                    + Integer.toHexString(System.identityHashCode(this)));
        }
    }

    /**
     * Mirrors undo: a select-mode bitmap item that undo took with the item below it lies under that
     * item on the redo stack, and both come back together.
     */
    public synchronized void redo() {
        ByHwProxy.clearChoosenNote(index);
        int size = redoStack.size();
        if (size == 0) {
            return;
        }
        Object itemBelowTop = size > 1 ? redoStack.get(size - 2) : null;
        if (itemBelowTop instanceof BitmapDrawItem) {
            if (((BitmapDrawItem) itemBelowTop).isInSelectMode) {
                backToNextEdit();
                invalidateByNote();
            }
        }
        backToNextEdit();
        invalidateByNote();
        if (SHOULD_OPEN_LOG) {
            Log.i("ycc-note-ops", "redo size=" + noteData.size() + "hashCode "
                    + Integer.toHexString(System.identityHashCode(this)));
        }
    }

    /**
     * Counts every item in the list, clear markers and erase rectangles included.
     */
    public int getUndoCount() {
        return noteData.size();
    }

    public int getRedoCount() {
        return redoStack.size();
    }

    /**
     * Moves the top item to the redo stack, so backToNextEdit can put back exactly what was taken.
     */
    public synchronized void cancelLastEdit() {
        if (noteData.size() == 0) {
            return;
        }

        redoStack.add(noteData.get(noteData.size() - 1));
        noteData.remove(noteData.size() - 1);
        invalidateByNote();
    }

    public synchronized void backToNextEdit() {
        if (redoStack.size() == 0) {
            return;
        }
        noteData.addDrawingItem(redoStack.get(redoStack.size() - 1));
        redoStack.remove(redoStack.size() - 1);
        invalidateByNote();
    }

    /**
     * Keeps the paint, the saved state and the native pen at the same width.
     */
    public void setDrawLineWidth(int width) {
        strokePaint.setStrokeWidth(width);
        byNoteState.mDrawLineWidth = width;
        ByHwProxy.hwSetPenSize(width);
    }

    public void eraseMode() {
        traceEraseMode();
    }

    /**
     * 使能框选模式
     */
    public void chooseAreaMode() {
        if (!isDrawComplete()) {
            waitForDraw(drawCompleteCondition);
        }
        if (SHOULD_OPEN_LOG) {
            Log.i(DEG_DRAW_TAG, "chooseAreaMode$$$$$$$$$$$$$$$$$$$$$$$$$$$");
        }
        ByHwProxy.setPenPointDashed();
        byNoteState.mByPenMode = ByPenMode.CHOOSE_AREA_MODE;
        ByHwProxy.clearChoosenNote(index);
    }

    public void chooseAreaEraseModeWithoutNativeClear() {
        ByHwProxy.setPenPointDashed();
        byNoteState.mByPenMode = ByPenMode.CHOOSE_AREA_ERASE_MODE;
    }

    /**
     * The native pen-top erase is closed for every mode except trace erase.
     */
    private void setPenMode(ByPenMode penMode) {
        if (penMode != ByPenMode.TRACE_ERASE_MODE) {
            // 关闭笔头擦除
            ByHwProxy.openTopEraseFun(false);
        }
        byNoteState.setByPenMode(penMode);
    }

    /**
     * 使能框选擦除模式
     */
    public void chooseAreaEraseMode() {
        if (!isDrawComplete()) {
            waitForDraw(drawCompleteCondition);
        }
        if (SHOULD_OPEN_LOG) {
            Log.i(DEG_DRAW_TAG, "chooseAreaEraseMode$$$$$$$$$$$$$$$$$$$$$$$$$$$");
        }
        ByHwProxy.setPenPointDashed();
        setPenMode(ByPenMode.CHOOSE_AREA_ERASE_MODE);
    }

    /**
     * 使能笔迹擦除模式
     */
    public void traceEraseMode() {
        if (!isDrawComplete()) {
            waitForDraw(drawCompleteCondition);
        }
        if (SHOULD_OPEN_LOG) {
            Log.i(DEG_DRAW_TAG, "traceEraseMode$$$$$$$$$$$$$$$$$$$$$$$$$$$");
        }
        // The native colour depends on quick erase: transparent when it is closed; when it is
        // open, white with pen-top erase and a circle cursor of the erase radius.
        if (quickEraseOff) {
            ByHwProxy.setHwcDrawColor(ByHwProxy.PEN_COLOR_TRANSPARENT);
        } else {
            ByHwProxy.openTopEraseFun(true);
            ByHwProxy.setHwcDrawColor(ByHwProxy.PEN_COLOR_WHITE);
            ByHwProxy.setPenPointCircle(getEraseStrokeRadius());
        }

        setPenMode(ByPenMode.TRACE_ERASE_MODE);
    }

    public void lineEraseMode() {
        if (!isDrawComplete()) {
            waitForDraw(drawCompleteCondition);
        }
        if (SHOULD_OPEN_LOG) {
            Log.i(DEG_DRAW_TAG, "lineEraseMode$$$$$$$$$$$$$$$$$$$$$$$$$$$");
        }
        ByHwProxy.setPenPointLine();
        ByHwProxy.setHwcDrawColor(ByHwProxy.PEN_COLOR_TRANSPARENT);
        setPenMode(ByPenMode.LINE_ERASE_MODE);
    }

    /**
     * The native colour follows the paint: white stays white and every other colour becomes black.
     */
    public void exitEraseMode() {
        ByHwProxy.setPenPointLine();
        if (strokePaint.getColor() == Color.WHITE) {
            ByHwProxy.setHwcDrawColor(ByHwProxy.PEN_COLOR_WHITE);
        } else {
            ByHwProxy.setHwcDrawColor(ByHwProxy.PEN_COLOR_BLACK);
        }
        setPenMode(ByPenMode.NULL);
    }

    public void drawModeBallPen() {
        exitEraseMode();
        byNoteState.mIsPenStyle = false;
    }

    public void drawModePen() {
        if (strokePaint.getColor() == Color.WHITE) {
            ByHwProxy.setHwcDrawColor(ByHwProxy.PEN_COLOR_WHITE);
        } else {
            ByHwProxy.setHwcDrawColor(ByHwProxy.PEN_COLOR_BLACK);
        }
        exitEraseMode();
        byNoteState.mIsPenStyle = true;
    }

    public void darwMode() {
        drawModeBallPen();
    }

    public void darwModePen() {
        drawModePen();
    }

    /**
     * 设置笔为中性笔模式
     */
    public void ballPenMode() {
        exitEraseMode();
        ByHwProxy.hwSetPenStylePencil();
        byNoteState.mIsPenStyle = false;
    }

    /**
     * 恢复笔为书写笔模式
     */
    public void penMode() {
        exitEraseMode();
        ByHwProxy.hwSetPenStylePen();
        byNoteState.mIsPenStyle = true;
    }

    /**
     * The native pen knows only white and black, so any colour other than white is drawn black
     * there.
     */
    public void setPaintColor(int color) {
        strokePaint.setColor(color);
        if (color == Color.WHITE) {
            ByHwProxy.setHwcDrawColor(ByHwProxy.PEN_COLOR_WHITE);
        } else {
            ByHwProxy.setHwcDrawColor(ByHwProxy.PEN_COLOR_BLACK);
        }
    }

    /**
     * A note with a background turns quick erase off.
     */
    public void setHasBg(boolean hasBg) {
        openQuickErase(!hasBg);
    }

    public void disableDrawAnotherWay() {
        anotherWayDrawDisabled = true;
    }

    public void cancelDisableDrawAnotherWay() {
        anotherWayDrawDisabled = false;
    }

    /**
     * Also locks native drawing, unlike disableDrawAnotherWay.
     */
    public void disableDraw() {
        drawDisabled = true;
        ByHwProxy.drawLock();
    }

    public void enableDraw() {
        drawDisabled = false;
        ByHwProxy.drawUnlock();
    }

    public boolean isDrawEnable() {
        if (!drawDisabled && ByHwProxy.isDrawEnable()) {
            return true;
        }
        return false;
    }

    /**
     * Searches from the last clear marker. The first path with any point within 10 px on both axes
     * goes to the redo stack: a point at (100, 100) is hit by (108, 95). Only one path is removed
     * per call.
     */
    private void eraseStrokeAt(float x, float y) {
        int clearPos = 0;
        for (int i = 0; i < noteData.size(); i++) {
            if (noteData.get(i) instanceof ClearAllAction) {
                clearPos = i;
            }
        }

        for (int i = clearPos; i < noteData.size(); i++) {
            if (noteData.get(i) instanceof ByPath) {
                ByPath path = (ByPath) noteData.get(i);
                ArrayList<ByPoint> pathPoints = path.getPointList();
                for (ByPoint point : pathPoints) {
                    if (Math.abs(x - point.x) <= 10 && Math.abs(y - point.y) <= 10) {
                        redoStack.add(path);
                        noteData.remove(path);
                        return;
                    }
                }
            }
        }

    }

    public boolean isNoteEdited() {
        return noteEdited;
    }

    public static interface OnMotionListener {
        public void onMotionEvent(MotionEvent event);
    }

    public static interface OnMotionEventListener {
        public void onMotionEvent();
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow ended the draw and cache threads; a note attached again gets new ones.
        if (drawExecutor.isShutdown()) {
            drawThread = new HandlerThread("draw_thread");
            drawThread.start();
            drawHandler = new NoteHandler(drawThread.getLooper());
            drawExecutor = Executors.newSingleThreadExecutor();
            drawExecutor.submit(cacheTask);
        }
        // From here on this note takes part in event sharing between notes.
        IntimateNotesManager.getInstance().addIntimateNote(this);

        if (SHOULD_OPEN_LOG) {
            Log.i("ycc-sv-circle", "onAttachedToWindow---" + index);
        }

    }

    /**
     * shutdownNow interrupts the cache task's sleep, which ends that task. The bitmaps are recycled
     * on the draw thread after the messages already due there, so no render draws a recycled
     * bitmap; quitSafely then stops its looper.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (SHOULD_OPEN_LOG) {
            Log.i("ycc-sv-circle", "onDetachedFromWindow---" + index);
            Log.i("ycc-oom", "onDetachedFromWindow---" + index);
        }

        ByHwProxy.clearChoosenNote(index);
        drawExecutor.shutdownNow();

        try {
            if (!drawExecutor.awaitTermination(100, TimeUnit.MILLISECONDS)) {
                Log.i("ycc-oom", "Still waiting...");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Leaves event sharing before the draw thread stops, so no more events are passed to this
        // note.
        IntimateNotesManager.getInstance().removeIntimateNote(this);
        drawHandler.post(new Runnable() {
            public void run() {
                if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
                    cacheBitmap.recycle();
                    cacheBitmap = null;
                }

                if (lastCachedBitmap != null && !lastCachedBitmap.isRecycled()) {
                    lastCachedBitmap.recycle();
                    lastCachedBitmap = null;
                }

                if (lastCachedBitmap != null && !lastCachedBitmap.isRecycled()) {
                    lastCachedBitmap.recycle();
                    lastCachedBitmap = null;
                }

                if (bitmapWithoutBlank != null && !bitmapWithoutBlank.isRecycled()) {
                    bitmapWithoutBlank.recycle();
                    bitmapWithoutBlank = null;
                }

                if (bitmapWithoutBg != null && !bitmapWithoutBg.isRecycled()) {
                    bitmapWithoutBg.recycle();
                    bitmapWithoutBg = null;
                }
            }
        });
        drawThread.quitSafely();
        System.gc();
    }

    public void onDestroy() {
    }

    /**
     * Native strokes are cleared and a render queued whenever focus changes either way.
     */
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        ByHwProxy.clearChoosenNote(index);
        invalidateByNote();
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (SHOULD_OPEN_LOG) {
            Log.i("ycc-sv-circle1", "onSizeChanged mAbsXy=" + Arrays.toString(absXy));
        }
    }

    /* 更新相对屏幕的绘图区域 */
    public void updateDrawArea() {
        updateDrawArea(null);
    }

    /**
     * Without a clip, the view's measured box at its screen position is used, or the given rect as
     * it is. With a clip, the clip offset to the screen is used. A view not yet measured leaves
     * everything unchanged.
     */
    public void updateDrawArea(Rect rect) {
        getLocationOnScreen(absXy);
        if (byNoteState.mClipArea == null) {
            if (rect == null) {
                if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {

                    int l = absXy[0];
                    int t = absXy[1];
                    int r = l + getMeasuredWidth();
                    int b = t + getMeasuredHeight();
                    if (r <= l || b <= t) {
                        if (SHOULD_OPEN_LOG) {
                            Log.i(DBG_DRAW_AREA, "updateDrawArea return getMeasuredWidth=" + getMeasuredWidth()
                                    + "&getMeasuredHeight=" + getMeasuredHeight());
                        }
                        return;
                    }
                    ByHwProxy.clearChoosenNote(index);
                    absDrawRect.set(l, t, r, b);
                } else {
                    // 尚未测量时不更新
                    return;

                }
            } else {
                // The given rect is taken as screen coordinates with no offset.
                absDrawRect.set(rect);
            }
        } else {
            absDrawRect = new Rect(byNoteState.mClipArea);
            absDrawRect.offset(absXy[0], absXy[1]);
        }

        if (SHOULD_OPEN_LOG) {
            Log.i(DBG_DRAW_AREA, "updateDrawArea---" + index + "---draw item size=" + noteData.size() + "&sdk-ersion="
                    + SDK_VERSION + "absL=" + absDrawRect.left + ",absT=" + absDrawRect.top + ";absR=" + absDrawRect.right
                    + ",absB=" + absDrawRect.bottom + "&!!!mAbsDrawingRect=" + absDrawRect + " mIndex=" + index);
        }
        hwProxyWrapper.addDrawArea(index, absDrawRect);
        invalidateByNote();
    }

    /**
     * Renders items up to endPos - 1 after the last clear marker into a new bitmap of the view's
     * size. A serialized round trip makes a deep copy, so drawing does not share objects with the
     * live list.
     */
    public Bitmap cacheNoteData(View view, int endPos) {
        int width = view.getWidth();
        int height = view.getHeight();

        if (width == 0 || height == 0) {
            return null;
        }

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        // 复制最后一次清除之后的绘制项，并通过序列化做深拷贝
        MemArrayList cloned = new MemArrayList();
        try {
            copyItemsAfterClear(cloned, noteData.mDrawingList, endPos, true);

            byte[] bytesCache = NoteUtil.getObjBytes(cloned);

            if (bytesCache == null) {
                return null;
            }
            cloned = (MemArrayList) NoteUtil.convertBytesToObj(bytesCache);
            drawCachedPaths(canvas, cloned, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (SHOULD_OPEN_LOG) {
            if (bmp == null) {
                Log.i("ycc-ht3", "cacheNoteData bmp is null--" + Thread.currentThread());
            } else {
                Log.i("ycc-ht3",
                        "cacheNoteData bmp=" + bmp + "&bmp isRecycled:" + bmp.isRecycled() + "--" + Thread.currentThread());
            }
        }

        return bmp;
    }

    /**
     * 保存笔记到本地，一个笔记对应一个文档文件
     * 
     * @param path 文件路径
     * @return whether the file was written
     */
    public boolean saveNoteAsFile(String path) {
        // The whole note data is stored, including size and background.
        long start = System.currentTimeMillis();
        boolean saved = NoteUtil.storeObjAsFile(noteData, path);
        if (SHOULD_OPEN_LOG) {
            Log.i(DEG_OBJ_FILE_LOG, (System.currentTimeMillis() - start) + "---222@saveNoteAsFile@size"
                    + "=" + noteData.size() + "##path=" + path + "&w=" + noteData.mWidth + "&h=" + noteData.mHeight);
        }

        return saved;
    }

    public boolean saveNoteAsFile(String path, boolean excludeBg) {
        long start = System.currentTimeMillis();
        boolean saved = NoteUtil.storeObjAsFileReal(noteData, path, excludeBg);
        if (SHOULD_OPEN_LOG) {
            Log.i(DEG_OBJ_FILE_LOG, (System.currentTimeMillis() - start) + "---222@saveNoteAsFile@size"
                    + "=" + noteData.size() + "##path=" + path + "&w=" + noteData.mWidth + "&h=" + noteData.mHeight);
        }
        return saved;
    }

    /**
     * 保存笔记到本地，一个笔记对应一张png图片
     * 
     * @param path 文件路径
     */
    public void saveNoteAsPng(String path) {
        saveViewAsPng(path);
    }

    public void saveViewAsPng(String path) {
        long start = System.currentTimeMillis();
        Bitmap bmp = loadBitmapFromView(this);
        NoteUtil.saveBitmapAsPng(bmp, path);

        if (SHOULD_OPEN_LOG) {
            Log.i("ycc-png-t", "cost=" + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Waits for a render, then adds a clear marker and clears native strokes. If the file cannot
     * be read or has no list, the current note stays with that marker added.
     */
    @Override
    public void loadNoteDataFromeFile(String path) {
        if (!isDrawComplete()) {
            waitForDraw(drawCompleteCondition);
        }
        if (SHOULD_OPEN_LOG) {
            Log.i(DEG_DRAW_TAG, "loadNoteDataFromeFile$$$$$$$$$$$$$$$$$$$$$$$$$$$");
        }
        clearAll();
        long start = System.currentTimeMillis();
        NoteDataSerial oldNote = noteData;
        NoteDataSerial newNote = (NoteDataSerial) NoteUtil.readObjectFromFile(path);
        if (newNote == null) {
            return;
        }

        if (newNote.mDrawingList == null) {
            return;
        }
        // The loaded note keeps the old background when it has none of its own, and always takes
        // the current view size.
        noteData = newNote;
        if (noteData.mBgBitmapDrawItem == null) {
            noteData.setBgBitmapDrawItem(oldNote.mBgBitmapDrawItem);
        }
        noteData.mHeight = oldNote.mHeight;
        noteData.mWidth = oldNote.mWidth;

        if (drawHandler != null) {
            Message msg = Message.obtain();
            msg.what = 2;
            Bundle bundle = new Bundle();
            bundle.putString("invalidateAction", LOAD_FROM_FILE_ACTION);
            msg.setData(bundle);
            drawHandler.removeMessages(2);
            drawHandler.sendMessage(msg);
        }

        if (SHOULD_OPEN_LOG) {
            Log.i(DEG_OBJ_FILE_LOG, (System.currentTimeMillis() - start) + "@loadNoteDataFromeFile@size" + "="
                    + noteData.size() + "##path=" + path);
        }
    }

    /**
     * 通过View直接获取笔记图片
     * 
     * @param view 参考画布
     */
    public Bitmap loadBitmapFromView(View view) {
        // The size comes from the given view but the content is this note's, drawn with drawPaths.
        int width = view.getWidth();
        int height = view.getHeight();

        if (width == 0 || height == 0) {
            return null;
        }

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        drawNote(canvas);

        return bmp;
    }

    /**
     * 获取图片
     */
    public Bitmap getBimap() {
        // Uses View's drawing cache, which holds what onDraw last drew.
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        return getDrawingCache();
    }

    /**
     * Starts from the cache bitmap where drawPaths would use it and draws the items from
     * lastCachedIndex on top; otherwise draws every item.
     */
    public synchronized Bitmap getBitmapWithoutBg() {
        int width = getWidth();
        int height = getHeight();

        if (width == 0 || height == 0) {
            return null;
        }
        if (noteData == null) {
            return null;
        }

        if (bitmapWithoutBlank != null && !bitmapWithoutBlank.isRecycled()) {
            bitmapWithoutBlank = null;
        }

        int startPos = 0;
        if (cacheBitmap != null && cachedList == noteData.mDrawingList && lastCachedIndex < noteData.size()
                && !byNoteState.isInLineEraseMode()) {
            bitmapWithoutBg = Bitmap.createBitmap(cacheBitmap);
            startPos = lastCachedIndex;
        } else {
            bitmapWithoutBg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmapWithoutBg);

        // No matrix is passed, so the result is unscaled and untranslated.
        NoteUtil.basciDrawOfNote(canvas, noteData.mDrawingList, startPos);

        bitmapWithoutBlank = bitmapWithoutBg;

        return bitmapWithoutBg;
    }

    /**
     * 图片放大/缩小因子
     */
    public Bitmap getScaledBitmap(float scaledFactor) {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        return getScaledBitmap(scaledFactor, rect);
    }

    /**
     * The output is the rect's size divided by the factor, and the matrix moves the rect's
     * top-left to the origin. Factor 2 with rect (0, 0, 800, 600) gives 400 by 300 at scale 0.5.
     */
    public Bitmap getScaledBitmap(float scaledFactor, RectF rect) {

        int scaledWidth = (int) (rect.width() / scaledFactor);
        int scaledHeight = (int) (rect.height() / scaledFactor);
        if (scaledWidth == 0 || scaledHeight == 0) {
            return null;
        }
        if (noteData == null) {
            return null;
        }

        Bitmap bmp = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        ByMatrix matrix = new ByMatrix();
        matrix.mTranX = -rect.left / scaledFactor;
        matrix.mTranY = -rect.top / scaledFactor;
        matrix.mScaleFactor = 1f / scaledFactor;

        NoteUtil.basciDrawOfNote(canvas, noteData.mDrawingList, 0, matrix);

        return bmp;
    }

    /**
     * 获取Bitmap的指定局部区域
     * 
     * @param rect 局部像素区域，为空时取整个画布
     * @param isTransparent 是否额外以透明方式绘制笔迹
     * @return
     */
    private Bitmap getBitmapOfArea(RectF rect, boolean isTransparent) {
        // Without a rect the bitmap has the measured size. Otherwise the canvas is shifted so the
        // rect's top-left lands at the origin, and a width or height under 1 gives null.
        Bitmap bmp = null;
        if (rect == null) {
            bmp = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        } else {
            if ((int) rect.width() <= 0 || (int) rect.height() <= 0) {
                Log.i(DEG_NOTE_BITMAP, "rect w or h should not be null");
                return null;
            }
            bmp = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bmp);
        if (rect != null) {
            canvas.translate(-rect.left, -rect.top);
        }

        drawNote(canvas);

        // drawCachedPaths wipes the canvas and redraws every item without background, so only
        // strokes remain.
        if (isTransparent) {
            drawCachedPaths(canvas, noteData.mDrawingList, true);
        }

        return bmp;
    }

    public Bitmap getPureNoteBitmap() {
        return getBitmapOfArea(null, true);
    }

    public Bitmap getNoteAndBgBitmap() {
        return getBitmapOfArea(null, false);
    }

    public Bitmap getRectAreaBitmapOfNote(RectF rect) {
        return getBitmapOfArea(rect, true);
    }

    public Bitmap getBitmapWithoutBgOrClearColor(RectF rect) {
        return getBitmapOfArea(rect, true);
    }

    public Bitmap getTranspBgBitmap(RectF rect) {
        return getBitmapWithoutBgOrClearColor(rect);
    }

    // 只截取笔迹所在的区域
    public Bitmap getNoteBitmapWithoutBlank() {
        // Collects the bounds of every point of every non-white path. With no such path, left
        // stays above right, and getBitmapOfArea returns null.
        float pathLeft = Integer.MAX_VALUE;
        float pathTop = Integer.MAX_VALUE;
        float pathRight = -Integer.MAX_VALUE;
        float pathBottom = -Integer.MAX_VALUE;
        for (int i = 0; i < noteData.size(); i++) {
            if (noteData.get(i) instanceof ByPath) {
                ByPath path = (ByPath) noteData.get(i);
                if (path.getPathColor() != Color.WHITE) {
                    for (int j = 0; j < path.getPointList().size(); j++) {
                        float x = ((ByPoint) path.getPointList().get(j)).x;
                        float y = ((ByPoint) path.getPointList().get(j)).y;

                        pathLeft = Math.min(pathLeft, x);
                        pathTop = Math.min(pathTop, y);

                        pathRight = Math.max(pathRight, x);
                        pathBottom = Math.max(pathBottom, y);
                    }
                }
            }
        }

        RectF rect = new RectF(pathLeft, pathTop, pathRight, pathBottom);
        return getBitmapOfArea(rect, true);
    }

    public float getEraseStrokeRadius() {
        return byNoteState.mEraseStrokeRadius;
    }

    /**
     * The native cursor is resized at once only in trace-erase mode.
     */
    public void setEraseStrokeRadius(float strokeRadius) {
        ByHwProxy.setEraseSize(strokeRadius);
        byNoteState.mEraseStrokeRadius = strokeRadius;
        if (byNoteState.mByPenMode == ByPenMode.TRACE_ERASE_MODE) {
            ByHwProxy.setPenPointCircle(getEraseStrokeRadius());
        }
    }

    /**
     * Gives an empty rect when no stroke is in progress.
     */
    public RectF getDrawingLineArea() {
        RectF bounds = new RectF();
        if (currentPath != null) {
            currentPath.getInnserPath().computeBounds(bounds, true);
        }

        return bounds;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
    }

    /**
     * 全局刷新屏幕，并在500ms后向绘制线程发送消息
     */
    public void fullRefresh() {
        // Native drawing is switched off for the full panel refresh; message 3 switches it back on
        // 500 ms later.
        ByHwProxy.drawDisableAuto();
        ElvenorApi.getElvenorApiImpl().fullRefresh();
        requestRedraw();

        if (drawHandler != null) {
            drawHandler.sendEmptyMessageDelayed(3, 500);
        }
    }

    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        invalidateByNote();
        // The cache loop reads this on each pass to decide whether to build a cache.
        windowVisibility = visibility;
        if (SHOULD_OPEN_LOG) {
            Log.i("ycc-sv-vis",
                    "onWindowVisibilityChanged=" + (visibility == View.VISIBLE) + "&w=" + getMeasuredWidth() + "&h="
                            + getMeasuredHeight());
        }
    }

    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (SHOULD_OPEN_LOG) {
            Log.i("ycc-sv-vis", "onVisibilityChanged=" + (visibility == View.VISIBLE) + "&w=" + getMeasuredWidth()
                    + "&h=" + getMeasuredHeight());

        }
    }

    /**
     * Only logs the int sent with code 0. Every code is still passed to Binder's own handling.
     */
    private class NoteBinder extends Binder {
        @Override
        protected final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case 0:
                if (SHOULD_OPEN_LOG) {
                    Log.i("ycc-pen-style", data.readInt() + "");
                }

                break;

            default:
                break;

            }

            return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * Runs on drawThread's looper. Messages: 1 replays the note, 2 renders it, 3 resumes pen
     * drawing after fullRefresh, 4 clears native strokes, and 19 handles one queued touch event.
     */
    final class NoteHandler extends Handler {

        ByNote byNote = ByNote.this;
        /**
         * Once a file load is seen, it stays set over later renders until one starts with at least
         * as many items as it ends with.
         */
        private boolean loadFromeFileFlag;

        @Override
        public final boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            if (SHOULD_OPEN_LOG) {
                Log.i("ycc-handler", msg.what + "---");
            }
            return super.sendMessageAtTime(msg, uptimeMillis);
        }

        NoteHandler(Looper looper) {
            super(looper);
        }

        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            // 在子线程中绘制笔记
            case 2: {
                Bundle data = msg.getData();
                String invalidateAction = data.getString("invalidateAction");
                DrawState drawState = new DrawState();

                // Set before drawing, so callers that check now will wait.
                byNote.drawComplete = false;

                // At zero size nothing is drawn, but completion is still signalled so waiters are
                // released.
                if (byNote.getWidth() > 0 && byNote.getHeight() > 0) {

                    byNote.bufferBitmap = Bitmap.createBitmap(byNote.getWidth(), byNote.getHeight(),
                            Bitmap.Config.ARGB_8888);

                    if (SHOULD_OPEN_LOG) {
                        Log.i("ycc-oom", "bytes=" + byNote.bufferBitmap.getAllocationByteCount());
                    }

                    byNote.bufferCanvas = new Canvas(byNote.bufferBitmap);
                    byNote.bufferBitmap.eraseColor(Color.TRANSPARENT);

                    // The size is taken before drawing. A render whose list did not grow meanwhile
                    // counts as complete for the listener.
                    int size = byNote.noteData.mDrawingList.size();
                    // Undo and redo on other threads take the same lock, so the list holds still
                    // while it is drawn.
                    synchronized (byNote) {
                        byNote.drawNote(byNote.bufferCanvas);
                    }
                    byNote.noteBitmap = byNote.bufferBitmap;

                    if (noteDrawStateListener != null) {
                        noteDrawStateListener.onDrawFinished(noteBitmap);
                    }

                    if (byNoteDrawStateListener != null) {
                        if (invalidateAction != null && invalidateAction.equals(LOAD_FROM_FILE_ACTION)) {
                            loadFromeFileFlag = true;
                        }
                        if (loadFromeFileFlag) {
                            // A file load counts as drawn only after a render during which no item
                            // was added.
                            if (size >= byNote.noteData.mDrawingList.size()) {
                                loadFromeFileFlag = false;
                                drawState.loadFromeFileActionDrawComplete = true;
                            }
                        }

                        if (size >= byNote.noteData.mDrawingList.size()) {
                            drawState.oneCommonDrawComplete = true;
                        }

                        if (invalidateAction != null && invalidateAction.equals(LOAD_BITMAP_ACTION)) {
                            drawState.loadBitmapActionDrawComplete = true;
                        }

                        byNoteDrawStateListener.drawStateUpdate(drawState);

                    }
                }

                byNote.drawComplete = true;
                byNote.signalDrawComplete(byNote.drawCompleteCondition);
                // Asks the UI thread to run onDraw with the new noteBitmap.
                byNote.postInvalidate();
            }
                break;

            // 逐条回放笔记
            case 1: {
                // Pending renders are dropped because the replay renders each step itself.
                removeMessages(2);
                if (DBG) {
                    Log.i("ycc-draw-t", "DRAW_THREAD_REDRAW@" + Thread.currentThread());
                }

                MemArrayList drawingList = byNote.noteData.mDrawingList;

                int clearPos = 0;
                // The replay starts at the last clear marker. Afterwards the note's list is the
                // rebuilt one, holding only items from that marker on.
                for (int i = 0; i < drawingList.size(); i++) {
                    if (drawingList.get(i) instanceof ClearAllAction) {
                        clearPos = i;
                    }
                }

                MemArrayList pathList = new MemArrayList();
                for (int i = clearPos; i < drawingList.size(); i++) {
                    long tic = System.currentTimeMillis();

                    pathList.add(drawingList.get(i));

                    if (SHOULD_OPEN_LOG) {
                        Log.i("ycc-replay", "pathList size=" + pathList.size());
                    }

                    // The growing list replaces noteData's list at each step and is rendered
                    // here, as this thread is busy until the replay ends, so each step shows the
                    // items added so far.
                    byNote.noteData.mDrawingList = pathList;

                    handleMessage(obtainMessage(2));

                    long cost = System.currentTimeMillis() - tic;

                    if (SHOULD_OPEN_LOG) {
                        Log.i("ycc-cost", cost + "````````````````````" + redrawInterval);
                    }

                    // Each step is padded to the interval: with 300 ms and a step that took 80 ms,
                    // it sleeps 220 ms.
                    if (cost < redrawInterval) {
                        try {
                            Thread.sleep(redrawInterval - cost);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

                break;

            // 恢复原生绘制
            case 3:
                ByHwProxy.drawEnableAuto();
                break;

            // 清除原生笔迹
            case 4:
                // Clears this note's native strokes, as scheduled by onDraw.
                ByHwProxy.clearChoosenNote(index);
                break;

            // 在子线程中处理触摸事件
            case 19:
                // Handles one queued event per message. dealWithTouchEvent sends one message per
                // event, so every event is handled in queue order.
                if (byNote.pendingMotionEvents.size() > 0) {
                    ByMotionEvent byMotionEvent = (ByMotionEvent) byNote.pendingMotionEvents.get(0);
                    // Strokes and erasing change the list and redo stack under the lock that undo
                    // and redo take on other threads.
                    synchronized (byNote) {
                        byNote.dealWithTouchEventBg(byMotionEvent.motionEvent, byMotionEvent.isFromOuter);
                    }
                    // Removed only after handling, so the UI thread can keep adding while it runs.
                    byNote.pendingMotionEvents.remove(byMotionEvent);
                }
                break;
            }
        }
    }

    /**
     * Both methods are called on drawThread: onDrawFinished after each render, and onLineFinished
     * when a stroke ends.
     */
    public static interface NoteDrawStateListener {
        void onDrawFinished(Bitmap bmp);

        void onLineFinished(RectF rect);
    }

    public static interface ByNoteDrawStateListener {
        /**
         * 绘制状态更新回调，在绘制线程中调用，不要在这里更新UI
         */
        void drawStateUpdate(DrawState drawState);
    }

    public static interface DrawStateListener {
        void onLineFinished(RectF rect);
    }

    /**
     * 各个绘制动作的完成状态
     *
     */
    public static class DrawState {
        public boolean loadFromeFileActionDrawComplete = false;
        public boolean loadBitmapActionDrawComplete = false;
        public boolean oneCommonDrawComplete = false;

        @Override
        public final String toString() {
            return "DrawState{" +
                    "loadFromeFileActionDrawComplete=" + loadFromeFileActionDrawComplete +
                    ", loadBitmapActionDrawComplete=" + loadBitmapActionDrawComplete +
                    ", oneCommonDrawComplete=" + oneCommonDrawComplete +
                    '}';
        }

    }

    /**
     * 画布的缩放矩阵封装，用来存储画布的缩放和平移
     * 
     *
     */
    public static class ByMatrix {
        /**
         * Note coordinates are (screen - tran) / scale. drawPaths uses the cache only at scale 1
         * and zero translation.
         */
        public boolean mShouldFontScale = true;
        public float mScaleFactor = 1f;
        public float mTranX = 0f;
        public float mTranY = 0f;
        public boolean isAntiAlias = true;
    }

    /**
     * Pairs the copied event with whether it came from another view, so the draw thread can
     * convert its coordinates.
     */
    public static class ByMotionEvent {
        public MotionEvent motionEvent;
        public boolean isFromOuter;

        public ByMotionEvent(MotionEvent event, boolean isFromOuter) {
            motionEvent = event;
            this.isFromOuter = isFromOuter;
        }
    }
}
