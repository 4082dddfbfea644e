/*
 * A finger-drawing view that paints strokes into an offscreen bitmap, which onDraw then copies to
 * the screen. A touch down starts a path. Each move that passes the tolerance adds a quadratic
 * segment ending at the midpoint between touches, and only the area around the touched points is
 * invalidated. On touch up the path is stored in listPath with the current paint color, and a
 * fresh path begins. onSizeChanged must run before any touch, because the touch handlers draw into
 * mCanvas. ReDraw replays a list of stored strokes onto a cleared background.
 */
package com.quaravio.youkami;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class BestPaintBoard  extends View {

    //Tool kit
    public Paint mPaint;
    public Bitmap mBitmap;
    public Canvas mCanvas;
    public boolean changed = false;
    public ArrayList<PathAndColor> listPath = new ArrayList<>();
    //Touch variable
    private float curveX;
    private float curveY;
    private float lastX;
    private float lastY;
    /**
     * Each point is redrawn within a box that extends 10 px on every side. That covers half the 11
     * px stroke width (5.5 px) with margin to spare.
     */
    private final int invalidateExtraBorder = 10;
    private int width;
    private int height;
    private Path mPath = new Path();
    public boolean isTouching = false;

    /**
     * A move adds a segment only when x or y has changed by at least 8 px since the last recorded
     * point.
     */
    private static final float TOUCH_TOLERANCE = 8;


    public BestPaintBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    public BestPaintBoard(Context context) {
        super(context);
        Init();
    }

    /**
     * Also remember we always must run Init script
     */


    private void Init(){
        //init paint
        //MakePaintSetting
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor("#595853"));

        mPaint.setStyle(Paint.Style.STROKE);

        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mPaint.setStrokeWidth(11);

        // These are placeholders until the first touch down sets real coordinates.
        lastX = -1;
        lastY = -1;

    }


    @Override
    protected void onDraw(Canvas canvas) {

        if(mBitmap != null)
        {
            canvas.drawBitmap(mBitmap,0,0,null);
        }


    }



    private Rect TouchDown(MotionEvent event) {

        //Get Initial Position
        final float x = event.getX();
        final float y = event.getY();

        //Remember the last position
        lastX = x;
        lastY = y;

        //initialize invalidate rectangle
        Rect invalidRect = new Rect();

        //Begin new path based on initial position
        mPath.moveTo(x, y);

        //Determine invalidate rectangle based on coordinate
        invalidRect.set((int) x - invalidateExtraBorder, (int) y
                - invalidateExtraBorder, (int) x + invalidateExtraBorder,
                (int) y + invalidateExtraBorder);

        //update initial curve
        curveX = x;
        curveY = y;

        // Draw Path to Canvas
        mCanvas.drawPath(mPath, mPaint);

        return invalidRect;
    }

    private Rect TouchMove(MotionEvent event) {
        return ProcessMove(event);
    }

    private Rect TouchUp(MotionEvent event, boolean cancel) {
        return ProcessMove(event);

    }

    /**
     * Example: last point (0,0), touch at (10,4). Since dx = 10 ≥ 8, the path curves toward
     * control point (0,0) and ends at the midpoint (5,2), which becomes the new curve point. The
     * dirty rect joins boxes around the previous curve point, the control point and (5,2). Below
     * the tolerance, the path is untouched and an empty Rect is returned.
     */
    private Rect ProcessMove(MotionEvent event) {

        final float x = event.getX();
        final float y = event.getY();

        final float dx = Math.abs(x - lastX);
        final float dy = Math.abs(y - lastY);
        final Rect invalidRect = new Rect();

        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {

            invalidRect.set((int) curveX - invalidateExtraBorder,
                    (int) curveY - invalidateExtraBorder, (int) curveX
                            + invalidateExtraBorder, (int) curveY
                            + invalidateExtraBorder);

            final float cX = curveX = (x + lastX) / 2;
            final float cY = curveY = (y + lastY) / 2;

            // Using the previous touch as control point and the midpoint as end point gives smooth
            // joins between segments.
            mPath.quadTo(lastX, lastY,cX,cY);

            invalidRect.union((int) lastX - invalidateExtraBorder,
                    (int) lastY - invalidateExtraBorder, (int) lastX
                            + invalidateExtraBorder, (int) lastY
                            + invalidateExtraBorder);

            invalidRect.union((int) cX - invalidateExtraBorder, (int) cY
                    - invalidateExtraBorder, (int) cX + invalidateExtraBorder,
                    (int) cY + invalidateExtraBorder);

            // save current coordinate for next path
            lastX = x;
            lastY = y;

            // The whole path is redrawn into the bitmap on every segment.
            mCanvas.drawPath(mPath, mPaint);
            //Ini Bikin coret.
        }

        return invalidRect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Any action other than down, move or up returns false, and no stroke is stored.
        int action = event.getAction();
        Rect invalidRect = null;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                invalidRect = TouchDown(event);
                if (invalidRect != null) {
                    //Just invalidate any rectangle that's been draws
                    invalidate(invalidRect);
                }
                isTouching = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                invalidRect = TouchMove(event);
                if (invalidRect != null) {
                    invalidate(invalidRect);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The up point joins the path only if it passes the same tolerance test as a move.
                changed = true;
                invalidRect = TouchUp(event, false);
                if (invalidRect != null) {
                    invalidate(invalidRect);
                }
                // The stored entry keeps this Path object. A new Path is then created so later
                // strokes do not extend the saved one.
                listPath.add(new PathAndColor(mPath,mPaint.getColor()));
                mPath = new Path();
                isTouching = false;
                return true;

        }

        return false;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {


        // Initialize bitmap
        Bitmap emptyBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Initialize  canvas
        Canvas emptyCanvas = new Canvas();
        // Pass bitmap in which you will draw something
        emptyCanvas.setBitmap(emptyBitmap);
        // Fill your canvas with the background color
        emptyCanvas.drawColor(Color.parseColor("#faf6ed"));

        // Each size change replaces the bitmap with a blank one of the new size, filled with the
        // background color, so anything drawn earlier is no longer shown.
        mBitmap = emptyBitmap;
        mCanvas = emptyCanvas;

        width = w;
        height = h;

    }

    public void ClearCanvas(){
        if(mCanvas == null) return; // no canvas before the first size change: nothing to clear
        Paint mXF = new Paint();
        mXF.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The bitmap is drawn onto its own canvas in CLEAR mode, which wipes every pixel. The
        // background color is then painted over it.
        int count = mCanvas.save();
        mCanvas.drawBitmap(mBitmap,0,0,mXF);
        mCanvas.drawColor(Color.parseColor("#faf6ed"));
        mCanvas.restoreToCount(count);
        invalidate();
    }

    public void ReDraw(ArrayList<PathAndColor> pathAndColors){
        int currentColor = mPaint.getColor();
        ClearCanvas();
        // The caller's list becomes listPath itself, so later strokes are appended to that same
        // list.
        listPath = pathAndColors;
        if(mCanvas != null) {
            for(PathAndColor pathAndColor : pathAndColors){
                // Each stroke uses its saved color but the current stroke width and style. The
                // original color is restored afterwards, so new strokes keep the color they had
                // before.
                mPaint.setColor(pathAndColor.color);
                mCanvas.drawPath(pathAndColor.path,mPaint);
            }
        }
        mPaint.setColor(currentColor);
        invalidate();
    }
}
