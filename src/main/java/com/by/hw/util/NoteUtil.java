/*
 * Reads notes that were saved as a serialized NoteDataSerial, renders them to bitmaps or PNG
 * files, and writes edited notes back to disk. Most rendering calls follow one path:
 * readObjectFromFile, a size check, a new ARGB_8888 bitmap, then either drawTransactionForStoring
 * or a direct basciDrawOfNote with a ByNote.ByMatrix. basciDrawOfNote replays the drawing list in
 * order. Strokes are mapped point by point, while erase rects, pictures and area-erase shapes are
 * mapped through saveMapped. Before objects are serialized, bitmap items that hold only an
 * in-memory bitmap are given PNG bytes, so the picture is written too. Other helpers pull ink
 * strokes out of a file and turn them into pointer event sequences.
 */
package com.by.hw.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;

import com.by.api.hw.FwProxy;
import com.by.hw.drawcomponent.ByNote;
import com.by.hw.drawcomponent.ByPath;
import com.by.hw.drawcomponent.ByPoint;
import com.by.hw.drawcomponent.IByNote;
import com.by.hw.drawcomponent.MemArrayList;
import com.by.hw.drawcomponent.NoteDataSerial;
import com.by.hw.iink.PointerEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoteUtil {

    /**
     * Replaces the note's background item with one that holds the bitmap in memory, then writes
     * the note back. If the file cannot be read, it is left as it was.
     */
    public static void changeBgOfNoteFile(String rawDataPath, Bitmap bitmap) {
        if (ByNote.SHOULD_OPEN_LOG) {
            Log.i("ycc-note-util", "changeBgOfNoteFile---rawDataPath="
                    + (rawDataPath == null ? "" : rawDataPath) + Thread.currentThread());
        }
        NoteDataSerial serial = (NoteDataSerial) readObjectFromFile(rawDataPath);
        if (serial == null) {
            if (ByNote.SHOULD_OPEN_LOG) {
                Log.i("ycc-obj-file", "not valid rawData");
            }
            return;
        }
        // The item keeps the bitmap with no bytes. storeObjAsFile passes useSoftReference true, so
        // the condition in storeObjAsFileReal encodes the bitmap to PNG bytes before writing.
        serial.setBgBitmapDrawItem(createBitmapDrawItem(bitmap));
        storeObjAsFile(serial, rawDataPath);
    }

    /**
     * Because withoutBg is false, the five-argument overload gets transparentBg = true: the
     * background picture is drawn over a transparent fill at full size.
     */
    public static Bitmap convertNoteFileToPng(String rawFilePath, String pngPath) {

        return convertNoteFileToPng(rawFilePath, pngPath, 1, false);
    }

    public static Bitmap getBitmapFromNoteFile(String rawDataPath) {
        return getBitmapFromNoteFile(rawDataPath, false);
    }


    /**
     * Skips the background picture, and the canvas still starts transparent because
     * getBitmapFromNoteFile always passes transparentBg true.
     */
    public static Bitmap getBitmapWithoutBg(String rawDataPath) {
        return getBitmapFromNoteFile(rawDataPath, true);
    }

    public static Bitmap getScaledBitmap(String rawDataPath, float scale, RectF rectF, boolean shouldFontScale) {
        return getScaledBitmap(rawDataPath, scale, rectF, shouldFontScale, true);
    }

    /**
     * Renders only the note region rectF into a bitmap sized rectF divided by scale. The
     * background picture is never drawn, so uncovered pixels stay transparent. For example, rectF
     * (100,200,500,600) with scale 2 gives a 200x200 bitmap.
     */
    public static Bitmap getScaledBitmap(String rawDataPath, float scale, RectF rectF, boolean shouldFontScale, boolean isAntiAlias) {
        if (ByNote.SHOULD_OPEN_LOG) {
            Log.i("ycc-note-util", "getBitmapFromNoteFile---rawDataPath="
                    + (rawDataPath == null ? "" : rawDataPath) + Thread.currentThread());
        }
        if (rawDataPath == null) {
            if (ByNote.SHOULD_OPEN_LOG) {
                Log.i("ycc-obj-file", "rawDataPath is null");
            }
            return null;
        }
        NoteDataSerial serial = (NoteDataSerial) readObjectFromFile(rawDataPath);
        if (serial == null) {
            Log.i("ycc-obj-file", "not valid rawData");
            return null;
        }
        int scaleWidth = (int) (rectF.width() / scale);
        int scaleHeight = (int) (rectF.height() / scale);

        if(scaleWidth == 0 || scaleHeight == 0){
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(scaleWidth, scaleHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);


        // Maps note coordinates to bitmap pixels as p / scale - offset / scale. With the example
        // above, translation is (-50,-100) and the factor is 0.5, so note point (100,200) lands at
        // (0,0).
        ByNote.ByMatrix matrix = new ByNote.ByMatrix();
        matrix.mTranX = -rectF.left / scale;
        matrix.mTranY = -rectF.top / scale;
        matrix.mScaleFactor = 1f / scale;
        // When mShouldFontScale is false, stroke widths stay in output pixels and do not shrink
        // with the zoom.
        matrix.mShouldFontScale = shouldFontScale;
        matrix.isAntiAlias = isAntiAlias;

        // The whole list is replayed from index 0. Any clear action in it still wipes everything
        // drawn before it.
        basciDrawOfNote(canvas, serial.mDrawingList, 0, matrix);
        return bitmap;
    }

    public static Bitmap getScaledBitmap(String rawDataPath, float scale, RectF rectF) {
        return getScaledBitmap(rawDataPath, scale, rectF, false);
    }


    /**
     * Renders at the note's stored size. The last argument true means the canvas is cleared to
     * transparent, not white, whatever withoutBg is.
     */
    public static Bitmap getBitmapFromNoteFile(String rawDataPath, boolean withoutBg) {
        if (ByNote.SHOULD_OPEN_LOG) {
            Log.i("ycc-note-util", "getBitmapFromNoteFile---rawDataPath="
                    + (rawDataPath == null ? "" : rawDataPath) + Thread.currentThread());
        }
        if (rawDataPath == null) {
            if (ByNote.SHOULD_OPEN_LOG) {
                Log.i("ycc-obj-file", "rawDataPath is null");
            }
            return null;
        }

        NoteDataSerial serial = (NoteDataSerial) readObjectFromFile(rawDataPath);
        if (serial == null) {
            Log.i("ycc-obj-file", "not valid rawData");
            return null;
        }
        // Bitmap.createBitmap throws for a width or height of zero or less, so notes without a
        // valid size give null instead.
        if (serial.mWidth <= 0 || serial.mHeight <= 0) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(serial.mWidth, serial.mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawTransactionForStoring(canvas, serial, 1, withoutBg, true);

        return bitmap;
    }

    public static void convertNoteFileToPng(String rawFilePath, String pngPath, boolean withoutBg) {
        convertNoteFileToPng(rawFilePath, pngPath, 1, withoutBg);
    }

    /**
     * convert the note rawdata file to a png file.
     *
     * @param rawFilePath note rawdata file path
     * @param pngPath     the path of png file
     * @param scale       if you want to compressed the png,you can set the scale .ie.value 2 means bitmap width and height will reduced by half.
     * @param withoutBg   if it is true,the background image will not been drawn.
     */
    public static Bitmap convertNoteFileToPng(String rawFilePath, String pngPath, int scale, boolean withoutBg) {

        // transparentBg is derived from withoutBg. With the background picture, the canvas is
        // cleared transparent under it. Without the picture, it is cleared white.
        return convertNoteFileToPng(rawFilePath, pngPath, scale, withoutBg, !withoutBg);
    }

    /**
     * convert the note rawdata file to a png file.
     *
     * @param rawFilePath   note rawdata file path
     * @param pngPath       the path of png file
     * @param scale         if you want to compressed the png,you can set the scale .ie.value 2 means bitmap width and height will reduced by half.
     * @param withoutBg     if it is true,the background image will not been drawn.
     * @param transparentBg if it is true,the canvas is cleared to transparent instead of white.
     */
    public static Bitmap convertNoteFileToPng(String rawFilePath, String pngPath, int scale, boolean withoutBg, boolean transparentBg) {

        if (ByNote.SHOULD_OPEN_LOG) {
            Log.i("ycc-note-util", "convertNoteFileToPng---rawDataPath="
                    + (rawFilePath == null ? "" : rawFilePath) + Thread.currentThread());
        }

        // The result is cast directly, so a file that holds some other serialized type throws
        // ClassCastException here instead of returning null.
        NoteDataSerial serial = (NoteDataSerial) readObjectFromFile(rawFilePath);
        if (serial == null) {
            if (ByNote.SHOULD_OPEN_LOG) {
                Log.i("ycc-obj-file", "not valid rawData");
            }
            return null;
        }

        if (ByNote.SHOULD_OPEN_LOG) {
            Log.i("ycc-obj-file", "convertNoteFileToPng@size=" + serial.size() + "##path=" + pngPath + "&w=" + serial.mWidth + "&h=" + serial.mHeight);
        }
        if (serial.mWidth <= 0 || serial.mHeight <= 0) {
            return null;
        }
        // scale divides the stored size with integer division. For example, 1080x1920 at scale 2
        // gives 540x960. scale must be at least 1, since 0 throws ArithmeticException.
        Bitmap bitmap = Bitmap.createBitmap(serial.mWidth / scale, serial.mHeight / scale, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawTransactionForStoring(canvas, serial, scale, withoutBg, transparentBg);

        // The rendered bitmap is returned only when the PNG was written. Otherwise the caller gets
        // null, even though rendering succeeded.
        return saveBitmapAsPng(bitmap, pngPath) ? bitmap : null;
    }

    public static Bitmap convertBytesToBitmap(byte[] bytes) {
        return convertBytesToBitmap(bytes, 1);
    }

    /**
     * inSampleSize is passed to the decoder. A value of 2 decodes at half width and half height.
     * The result is null when the bytes cannot be decoded as an image.
     */
    public static Bitmap convertBytesToBitmap(byte[] bytes, int inSampleSize) {
        Bitmap bitmap;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        SoftReference<Bitmap> softReference = new
                SoftReference<Bitmap>(BitmapFactory.decodeStream(inputStream, null,
                options));
        bitmap = softReference.get();
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Clears the canvas, stretches the optional background picture over all of it, and draws the
     * strokes last. Strokes go onto a separate full-size bitmap, so DST_OUT erasers and clear
     * actions remove only ink and leave the background picture intact.
     */
    public static void drawTransactionForStoring(Canvas canvas, NoteDataSerial serial, int scale, boolean ignoreBitmap, boolean transparentBg) {
        MemArrayList drawingList = serial.mDrawingList;
        if (transparentBg) {//透明背景
            // PorterDuff.Mode.SRC replaces every pixel including alpha, so the transparent fill
            // really clears the canvas instead of blending as a no-op.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
        } else {//白色背景
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC);
        }

        if (serial.mBgBitmapDrawItem != null && serial.mBgBitmapDrawItem.getBitmapBytes() != null) {
            if (!ignoreBitmap) {
                // The picture is decoded with inSampleSize equal to scale, so it is about as small
                // as the target. The destination RectF then stretches it to the exact canvas size.
                Bitmap tmpBitmap = convertBytesToBitmap(serial.mBgBitmapDrawItem.getBitmapBytes(), scale);
                canvas.drawBitmap(tmpBitmap, null, new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            }
        }
        // The note layer is always drawn at full stored size, so its stroke coordinates need no
        // mapping.
        Bitmap bitmap = Bitmap.createBitmap(serial.getWidth(), serial.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas noteCanvas = new Canvas(bitmap);
        basciDrawOfNote(noteCanvas, drawingList, 0);
        // Downscales the finished layer with filtering. For example, a 1080-wide note at scale 3
        // becomes 360 wide, which matches the canvas made by convertNoteFileToPng.
        if (scale != 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, serial.getWidth() / scale, serial.getHeight() / scale, true);
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    /**
     * A fresh paint per call, so color, width, style and xfermode set for one item never carry
     * over to the next.
     */
    public static Paint getCommonPain() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        return paint;
    }

    public static void basciDrawOfNote(Canvas canvas, List list, int startIndex) {
        basciDrawOfNote(canvas, list, startIndex, null);
    }

    /**
     * Replays drawing items onto the canvas in list order. A null matrix draws in note coordinates
     * unchanged.
     */
    public static void basciDrawOfNote(Canvas canvas, List list, int startIndex, ByNote.ByMatrix matrix) {
        // A negative start is clamped to 0, and the call stack is logged to find the caller.
        if (startIndex < 0) {
            startIndex = 0;
            Log.i("ycc-note-bitmap", Log.getStackTraceString(new Throwable()));
        }
        //清屏如果已经发生，前面的所有点都没有意义，忽略掉
        int cleanPos = startIndex;
        // Finds the last ClearAllAction at or after startIndex. For [path, path, clear, path] from
        // 0, cleanPos becomes 2, so only the clear and the final path are drawn.
        for (int i = startIndex; i < list.size(); i++) {
            if (list.get(i) instanceof IByNote.ClearAllAction) {
                cleanPos = i;
            }
        }
        for (int i = cleanPos; i < list.size(); i++) {
            if (list.get(i) instanceof IByNote.ClearAllAction) {
                // DST_OUT with an opaque color removes every destination pixel, so the clear also
                // wipes whatever the canvas held before this call.
                canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_OUT);
            } else if (list.get(i) instanceof IByNote.ByEraseRectF) {
                // DST_OUT uses only the source alpha, so the white fill makes the rect fully
                // transparent on the canvas and does not paint white.
                Paint paint = getCommonPain();
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                IByNote.ByEraseRectF rectF = (IByNote.ByEraseRectF) list.get(i);
                int saved = saveMapped(canvas, matrix);
                canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
                canvas.restoreToCount(saved);
            } else if (list.get(i) instanceof IByNote.BitmapDrawItem) {
                IByNote.BitmapDrawItem bitmapDrawItem = (IByNote.BitmapDrawItem) list.get(i);
                int saved = saveMapped(canvas, matrix);
                // An item with no bytes whose in-memory bitmap was recycled is skipped and only
                // logged, so drawing a recycled bitmap cannot throw.
                if (bitmapDrawItem.mBitmapBytes == null && bitmapDrawItem.mTmpBitmap != null && bitmapDrawItem.mTmpBitmap.isRecycled()) {
                    Log.i("ycc-note-bitmap", "error bitmapDrawItem.mTmpBitmap is recycled---" + bitmapDrawItem.mTmpBitmap);
                } else {
                    // An in-memory bitmap is used directly while no bytes exist. Once bytes are
                    // set, the item's getBitmap result is drawn instead.
                    if (bitmapDrawItem.mBitmapBytes == null && bitmapDrawItem.mTmpBitmap != null) {
                        canvas.drawBitmap(bitmapDrawItem.mTmpBitmap, bitmapDrawItem.mLeft, bitmapDrawItem.mTop, null);
                    } else {
                        Bitmap bitmap = bitmapDrawItem.getBitmap();
                        if (bitmap == null || bitmap.isRecycled()) {
                            Log.i("ycc-note-bitmap", "error bitmap == null || bitmap.isRecycled()---");
                        } else {
                            canvas.drawBitmap(bitmap, bitmapDrawItem.mLeft, bitmapDrawItem.mTop, null);
                        }
                    }
                }
                // Restores even when nothing was drawn, so every saveMapped call stays balanced.
                canvas.restoreToCount(saved);

            } else if (list.get(i) instanceof ByPath) {
                ByPath path = (ByPath) list.get(i);
                if (ByNote.SHOULD_OPEN_LOG) {
                    Log.i("ycc-nor-all", Thread.currentThread() + "nor pos=" + i + " &point size = " + path.getPointList().size());
                }
                Paint paint = getCommonPain();
                paint.setColor(path.getPathColor());
                // Extra per-item logging is turned on when the "sys.draw.item.dbg" value read
                // through FwProxy equals "1".
                if (FwProxy.spGet("sys.draw.item.dbg").equals("1")) {
                    Log.i("ycc-draw-item", "pos=" + i + "----" + path.toString() + "--" + Thread.currentThread());
                }
                // A path flagged this way is an area-erase shape. It is filled with DST_OUT from
                // its own prepared geometry, on the mapped canvas, and its points are not drawn as
                // lines.
                if (path.shouldDrawPath()) {
                    path.preparePath();
                    paint.setColor(Color.WHITE);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    int saved = saveMapped(canvas, matrix);
                    canvas.drawPath(path, paint);
                    canvas.restoreToCount(saved);
                } else {
                    // A one-point stroke has no segments, so it is drawn as a dot. The round cap
                    // from getCommonPain makes the dot round.
                    if (path.getPointList().size() == 1) {
                        paint.setStrokeWidth(((ByPoint) path.getPointList().get(0)).getPointStroke());
                        paint.setColor(path.getPathColor());
                        float x = ((ByPoint) path.getPointList().get(0)).x;
                        float y = ((ByPoint) path.getPointList().get(0)).y;
                        // Points are mapped by hand instead of through the canvas transform, so
                        // the stroke width scales only when mShouldFontScale asks for it. For
                        // example, width 6 at factor 0.5 becomes 3.
                        if (matrix != null) {
                            paint.setAntiAlias(matrix.isAntiAlias);
                            if (matrix.mShouldFontScale) {
                                paint.setStrokeWidth(paint.getStrokeWidth() * matrix.mScaleFactor);
                            }
                            canvas.drawPoint(x * matrix.mScaleFactor + matrix.mTranX, y * matrix.mScaleFactor + matrix.mTranY, paint);
                        } else {
                            canvas.drawPoint(x, y, paint);
                        }
                    }
                    // Each pair of neighbouring points becomes one line, so n points draw n-1
                    // lines, each using the start point's stroke width.
                    for (int k = 0; k < path.getPointList().size() - 1; k++) {
                        float startX = ((ByPoint) path.getPointList().get(k)).x;
                        float startY = ((ByPoint) path.getPointList().get(k)).y;
                        float endX = ((ByPoint) path.getPointList().get(k + 1)).x;
                        float endY = ((ByPoint) path.getPointList().get(k + 1)).y;
                        if (!path.isErasePath()) {
                            paint.setStrokeWidth(((ByPoint) path.getPointList().get(k)).getPointStroke());
                            // The path color set above is kept, unless a point's own color is
                            // white, in which case that white is used.
                            if (((ByPoint) path.getPointList().get(k)).getPointColor() == Color.WHITE) {
                                paint.setColor(((ByPoint) path.getPointList().get(k)).getPointColor());
                                if (ByNote.SHOULD_OPEN_LOG)
                                    Log.i("ycc-draw-item", "white !!!!!!!!!!!!--------------------------------------");
                            }
                        } else {
                            // Eraser paths cut out pixels with DST_OUT, using the eraser radius as
                            // line width instead of per-point widths.
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(Color.WHITE);
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                            paint.setStrokeWidth(path.getEraseStrokeRadius());
                        }
                        // Erase lines map like strokes, so an eraser keeps covering the strokes it
                        // erased whether or not their widths scale.
                        if (matrix != null) {
                            paint.setAntiAlias(matrix.isAntiAlias);
                            if (matrix.mShouldFontScale) {
                                paint.setStrokeWidth(paint.getStrokeWidth() * matrix.mScaleFactor);
                            }
                            canvas.drawLine(startX * matrix.mScaleFactor + matrix.mTranX, startY * matrix.mScaleFactor + matrix.mTranY, endX * matrix.mScaleFactor + matrix.mTranX, endY * matrix.mScaleFactor + matrix.mTranY, paint);
                        } else {
                            canvas.drawLine(startX, startY, endX, endY, paint);
                        }
                    }
                }

            }
        }

    }

    /**
     * Saves the canvas and maps it by the matrix, for items drawn whole in note coordinates: erase
     * rects, pictures and area-erase shapes. The caller restores the returned count.
     */
    private static int saveMapped(Canvas canvas, ByNote.ByMatrix matrix) {
        int saved = canvas.save();
        if (matrix != null) {
            // Translate then scale, so a note point p lands at p * mScaleFactor + mTran, the same
            // mapping basciDrawOfNote applies to stroke points by hand.
            canvas.translate(matrix.mTranX, matrix.mTranY);
            canvas.scale(matrix.mScaleFactor, matrix.mScaleFactor);
        }
        return saved;
    }

    /**
     * Deserializes one object from the bytes. Any exception, such as bad data or an unknown class,
     * is printed and null is returned.
     */
    public static Object convertBytesToObj(byte[] byteData) {
        Object object = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(byteData);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(bis);
            ObjectInputStream ois = new ObjectInputStream(bufferedInputStream);
            object = ois.readObject();
            ois.close();
            bufferedInputStream.close();
            bis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * For a MemArrayList, encodes each in-memory bitmap item to PNG bytes first. This changes the
     * items, and it lets the serialized form carry the pictures. Returns null if serialization
     * fails.
     */
    public static byte[] getObjBytes(Object object) {
        if (object instanceof MemArrayList) {
            MemArrayList memArrayList = (MemArrayList) object;
            for (int i = 0; i < memArrayList.size(); i++) {
                if (memArrayList.get(i) instanceof IByNote.BitmapDrawItem) {
                    IByNote.BitmapDrawItem item = (IByNote.BitmapDrawItem) memArrayList.get(i);
                    if (item.mBitmapBytes == null && item.mTmpBitmap != null) {
                        item.setBitmapBytes(getBytesFromBitmap(item.mTmpBitmap));
                    }
                }
            }
        }
        byte[] bytes = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(bos);
            ObjectOutputStream oos = new ObjectOutputStream(bufferedOutputStream);
            oos.writeObject(object);
            oos.close();
            bufferedOutputStream.close();
            bos.close();
            // The bytes are read only after oos is closed, which flushes the buffered stream into
            // bos. Reading earlier could miss the tail of the data.
            bytes = bos.toByteArray();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public static boolean storeObjAsFile(Object object, String pathFile) {
        return storeObjAsFileReal(object, pathFile, true);
    }

    /**
     * Returns whether the file was written. The object is written beside the file first and moved
     * over it only when complete, so a failed write leaves the earlier file as it was.
     */
    public static boolean storeObjAsFileReal(Object object, String pathFile, boolean useSoftReference) {
        if (object instanceof NoteDataSerial) {
            NoteDataSerial serial = (NoteDataSerial) object;
            // The background is encoded only when useSoftReference is true and it has no bytes
            // yet. List items below are encoded either way.
            if (useSoftReference && serial.mBgBitmapDrawItem != null && serial.mBgBitmapDrawItem.mBitmapBytes == null && serial.mBgBitmapDrawItem.mTmpBitmap != null) {
                long startTime = System.currentTimeMillis();
                serial.mBgBitmapDrawItem.setBitmapBytes(getBytesFromBitmap(serial.mBgBitmapDrawItem.mTmpBitmap));
                if (ByNote.SHOULD_OPEN_LOG) {
                    Log.i("ycc-obj-file", (System.currentTimeMillis() - startTime) + "-----------------------------------setBitmapBytes");
                }
            }
            // Every bitmap item that still has only an in-memory bitmap gets PNG bytes before
            // writing, so its picture is serialized with the note.
            for (int i = 0; i < serial.size(); i++) {
                if (serial.get(i) instanceof IByNote.BitmapDrawItem) {
                    IByNote.BitmapDrawItem item = (IByNote.BitmapDrawItem) serial.get(i);
                    if (item.mBitmapBytes == null && item.mTmpBitmap != null) {
                        item.setBitmapBytes(getBytesFromBitmap(item.mTmpBitmap));
                    }
                }
            }
        }
        File tmpFile = new File(pathFile + ".tmp");
        // Try-with-resources closes oos, then the buffered stream, then fos, so all data is
        // flushed into the temporary file before the rename.
        try (FileOutputStream fos = new FileOutputStream(tmpFile);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fos);
             ObjectOutputStream oos = new ObjectOutputStream(bufferedOutputStream)) {
            oos.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
            // The partial temporary file is removed, so a failed write leaves no stray file beside
            // the target.
            tmpFile.delete();
            return false;
        }
        return tmpFile.renameTo(new File(pathFile));
    }

    /**
     * Returns null when the file is missing or cannot be deserialized, printing the exception. The
     * caller must check the type of any non-null result.
     */
    public static Object readObjectFromFile(String pathFile) {
        Object object = null;
        try (FileInputStream fis = new FileInputStream(pathFile);
             BufferedInputStream bufferedInputStream = new BufferedInputStream(fis);
             ObjectInputStream ois = new ObjectInputStream(bufferedInputStream)) {
            object = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Returns whether the PNG was written.
     */
    public static boolean saveBitmapAsPng(Bitmap bm, String path) {
        try (FileOutputStream fos = new FileOutputStream(new File(path))) {
            // using PNG (lossless)
            return bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static IByNote.BitmapDrawItem createBitmapDrawItem(Bitmap bitmap) {
        return createBitmapDrawItem(bitmap, 0, 0, true, false);
    }

    /**
     * With useCache, the bitmap stays in memory and bytes are made later when the note is stored.
     * Without it, the bitmap is encoded to PNG now. forThumbnailBitmap only sets isInSelectMode.
     */
    public static IByNote.BitmapDrawItem createBitmapDrawItem(Bitmap bitmap, int startX, int startY, boolean useCache, boolean forThumbnailBitmap) {
        IByNote.BitmapDrawItem item = new IByNote.BitmapDrawItem(startX, startY);
        if (forThumbnailBitmap) {
            item.isInSelectMode = true;
        }
        if (useCache) {
            item.mTmpBitmap = bitmap;
        } else {
            item.setBitmapBytes(getBytesFromBitmap(bitmap));
        }
        return item;
    }

    public static byte[] getBytesFromBitmap(Bitmap bitmap) {
        if (ByNote.SHOULD_OPEN_LOG) {
            Log.i("ycc-bitmap-bytes", "bitmap count=" + bitmap.getByteCount());
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The quality value 0 has no effect for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        byte[] byteArray = stream.toByteArray();
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (ByNote.SHOULD_OPEN_LOG) {
            Log.i("ycc-bitmap-bytes", "bitmap compress count=" + bitmap.getByteCount());
            Log.i("ycc-bitmap-bytes", "bitmap compress bytes count=" + byteArray.length);
        }

        return byteArray;
    }

    /**
     * Returns null for a null path, an unreadable file, or a file that does not hold a
     * NoteDataSerial.
     */
    public static ArrayList getDrawingListFromFile(String filePath) {
        if (filePath == null) {
            return null;
        }
        Object object = readObjectFromFile(filePath);
        if (!(object instanceof NoteDataSerial)) {
            return null;
        }
        NoteDataSerial serial = (NoteDataSerial) object;
        return serial.getDrawingList();
    }

    public static NoteDataSerial getNoteObject(String filePath) {
        if (filePath == null) {
            return null;
        }
        Object object = readObjectFromFile(filePath);
        if (!(object instanceof NoteDataSerial)) {
            return null;
        }
        return (NoteDataSerial) object;
    }

    /**
     * Keeps only ink strokes, leaving out area-erase shapes and eraser paths. Clear actions are
     * ignored, so strokes drawn before a clear are still returned.
     */
    public static ArrayList getStrokePathList(String rawData) {
        if (rawData == null) {
            return null;
        }
        Object object = readObjectFromFile(rawData);
        if (!(object instanceof NoteDataSerial)) {
            return null;
        }
        NoteDataSerial serial = (NoteDataSerial) object;
        MemArrayList drawingList = serial.mDrawingList;
        ArrayList strokePathList = new ArrayList();
        for (int i = 0; i < drawingList.size(); i++) {
            if (drawingList.get(i) instanceof ByPath) {
                ByPath path = (ByPath) drawingList.get(i);
                if (!path.isShouldDrawPath() && !path.isErasePath()) {
                    strokePathList.add(path);
                }
            }
        }
        return strokePathList;
    }

    /**
     * Each point becomes one event: the first is down, the last is up, and the others are moves. A
     * one-point path yields only a down. Returns null when the file cannot be read, and an empty
     * list when it holds no strokes.
     */
    public static ArrayList getPointerEvents(String rawData) {
        ArrayList pointerEventList = new ArrayList();
        ArrayList<ByPath> paths = getStrokePathList(rawData);
        if (paths == null) {
            return null;
        }
        for (ByPath path : paths) {
            ArrayList<ByPoint> pointList = path.getPointList();
            for (int i = 0; i < pointList.size(); i++) {
                PointerEvent pointerEvent = new PointerEvent();
                ByPoint point = pointList.get(i);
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
     * Logs the record time and list index of each ink stroke, skipping area-erase and eraser
     * paths. It returns nothing.
     */
    public static void noteDataStruct(String filePath) {
        if (filePath == null) {
            return;
        }
        Object object = readObjectFromFile(filePath);
        if (!(object instanceof NoteDataSerial)) {
            return;
        }
        NoteDataSerial serial = (NoteDataSerial) object;
        MemArrayList drawingList = serial.mDrawingList;
        for (int i = 0; i < drawingList.size(); i++) {
            if (drawingList.get(i) instanceof ByPath) {
                ByPath path = (ByPath) drawingList.get(i);
                if (!path.shouldDrawPath() && !path.isErasePath()) {
                    Log.i("ycc-note-analyze", new Date(path.getRecordTimeStamp()) + "--times--" + i);
                }
            }
        }
    }

}
