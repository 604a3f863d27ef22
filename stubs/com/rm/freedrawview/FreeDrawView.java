// Stand-in for the signature-drawing library (com.rm.freedrawview): a view that draws the finger's strokes and hands them back as a Bitmap.
package com.rm.freedrawview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class FreeDrawView extends View
{
    public interface DrawCreatorListener
    {
        void onDrawCreated(Bitmap draw);

        void onDrawCreationError();
    }

    private final ArrayList<Path> paths = new ArrayList<>();
    private final ArrayList<Paint> paints = new ArrayList<>();
    private Path currentPath;
    private int paintColor = Color.BLACK;
    private int paintAlpha = 255;
    private float paintWidth = 4f;
    private PathDrawnListener pathDrawnListener;
    private PathRedoUndoCountChangeListener countChangeListener;

    public FreeDrawView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setPaintColor(int color)
    {
        paintColor = color;
    }

    public void setPaintWidthPx(float widthPx)
    {
        paintWidth = widthPx;
    }

    public void setPaintWidthDp(float widthDp)
    {
        paintWidth = widthDp * getResources().getDisplayMetrics().density;
    }

    public void setPaintAlpha(int alpha)
    {
        paintAlpha = alpha;
    }

    /**
     * CROP is the only behaviour: strokes keep their place when the view's size changes.
     */
    public void setResizeBehaviour(ResizeBehaviour behaviour)
    {
    }

    public void setOnPathDrawnListener(PathDrawnListener listener)
    {
        pathDrawnListener = listener;
    }

    public void setPathRedoUndoCountChangeListener(PathRedoUndoCountChangeListener listener)
    {
        countChangeListener = listener;
    }

    /**
     * Removes every stroke.
     */
    public void clearDraw()
    {
        paths.clear();
        paints.clear();
        currentPath = null;
        invalidate();
        notifyCounts();
    }

    /**
     * Calls back with the strokes drawn on a transparent bitmap of the view's size, or with an
     * error while the view has no size yet.
     */
    public void getDrawScreenshot(DrawCreatorListener listener)
    {
        if (getWidth() <= 0 || getHeight() <= 0)
        {
            listener.onDrawCreationError();
            return;
        }
        // Here the bitmap is built and handed to the listener at once on the calling thread, while
        // the library builds it in a background task and calls back later.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawPaths(new Canvas(bitmap));
        listener.onDrawCreated(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                currentPath = new Path();
                currentPath.moveTo(x, y);
                paths.add(currentPath);
                paints.add(newPaint());
                if (pathDrawnListener != null)
                    pathDrawnListener.onPathStart();
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath == null)
                    return false;
                for (int i = 0; i < event.getHistorySize(); i++)
                    currentPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                currentPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentPath == null)
                    return false;
                currentPath.lineTo(x, y);
                currentPath = null;
                if (pathDrawnListener != null)
                    pathDrawnListener.onNewPathDrawn();
                notifyCounts();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        drawPaths(canvas);
    }

    private void drawPaths(Canvas canvas)
    {
        for (int i = 0; i < paths.size(); i++)
            canvas.drawPath(paths.get(i), paints.get(i));
    }

    private Paint newPaint()
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(paintColor);
        paint.setAlpha(paintAlpha);
        paint.setStrokeWidth(paintWidth);
        return paint;
    }

    private void notifyCounts()
    {
        if (countChangeListener != null)
        {
            countChangeListener.onUndoCountChanged(paths.size());
            // The redo count is always 0 here, since this stub keeps no undone strokes, unlike the
            // library, which tracks strokes for undo and redo.
            countChangeListener.onRedoCountChanged(0);
        }
    }
}
