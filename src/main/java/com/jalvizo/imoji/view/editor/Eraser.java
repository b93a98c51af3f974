/*
 * Turns touch gestures into erase strokes on the editor. handleTouch records the touch-down point,
 * which is shifted up by a fixed offset. A stroke starts only after the finger moves past a
 * threshold from that point, then grows with each move and is committed to the editor's undo list
 * on up or cancel. Each stroke is an EraseAction that is applied as soon as it starts, so the
 * stroke already shows while it is being drawn. draw replays every stored path with a CLEAR paint
 * and, while touching, draws a cursor circle at the shifted point.
 */
package com.jalvizo.imoji.view.editor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;

import com.jalvizo.imoji.fbmessenger.prod.R;

import java.util.LinkedList;

public class Eraser {

    private final int eraserWidth;
    private final int yOffset;
    private ImojiEditorView editorView;
    private float movementThreshold;
    private Paint erasePaint;
    private Path currentPath;
    private Paint cursorPaint;
    private PointF lastPoint;
    private PointF cursorPoint;
    private EraseAction eraseAction;
    /**
     * Package-private so EraseAction can push and pop strokes directly. The newest stroke is at
     * the head.
     */
    LinkedList<Path> paths;

    /**
     * True from the moment the threshold is passed until up or cancel, and at most one stroke is
     * open at a time.
     */
    private boolean erasing;
    private boolean touching;

    public Eraser(ImojiEditorView view) {

        editorView = view;
        eraserWidth = editorView.getResources().getDimensionPixelSize(R.dimen.dim_15dp);
        yOffset = editorView.getResources().getDimensionPixelSize(R.dimen.dim_40dp);
        float cornerRadius = editorView.getResources().getDimensionPixelSize(R.dimen.dim_4dp);
        movementThreshold = editorView.getEraserMovementThreshold();

        erasePaint = new Paint();
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeWidth(eraserWidth);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        // CLEAR makes each stroke erase pixels to transparent instead of painting black.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setColor(Color.parseColor("#000000"));
        erasePaint.setPathEffect(new CornerPathEffect(cornerRadius));
        erasePaint.setAntiAlias(true);
        erasePaint.setDither(true);

        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(editorView.getContext().getResources().getColor(R.color.imoji_eraser_color));
        cursorPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        lastPoint = new PointF();
        paths = new LinkedList<Path>();
        cursorPoint = new PointF();
    }

    public void setLastPoint(float x, float y) {
        lastPoint.x = x;
        lastPoint.y = y;
    }

    public PointF getLastPoint() {
        return lastPoint;
    }

    /**
     * The path begins at the touch-down point in lastPoint, not at the given coordinates. It is
     * applied right away, so draw includes it while it grows.
     */
    public void startPath(float x, float y) {
        currentPath = new Path();
        currentPath.setFillType(Path.FillType.WINDING);
        currentPath.moveTo(lastPoint.x, lastPoint.y);
        eraseAction = new EraseAction(this, currentPath);
        eraseAction.apply();
    }

    public void extendPath(float x, float y) {
        // Adds to the live path object already stored in paths, so the next draw shows the longer
        // stroke.
        currentPath.lineTo(x, y);
    }

    public void commitAction() {
        // The action is pushed only when the stroke ends, so a stroke becomes undoable once as a
        // whole.
        editorView.undoList.push(eraseAction);
        editorView.invalidate();
    }

    public boolean handleTouch(MotionEvent event) {
        boolean handled = true;
        float x = event.getX();
        // the touch point is shifted up so the finger does not hide the eraser
        float y = event.getY() - yOffset;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setLastPoint(x, y);
                cursorPoint.x = x;
                cursorPoint.y = y;
                touching = true;
                editorView.invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // lastPoint is not updated on move, so the threshold is measured from the
                // touch-down point. With a threshold of 10 and a down at (100,100), a move to
                // (105,112) starts erasing because 12 > 10.
                float distanceX = Math.abs(x - getLastPoint().x);
                float distanceY = Math.abs(y - getLastPoint().y);
                if (!erasing && (distanceX > movementThreshold || distanceY > movementThreshold)) {
                    erasing = true;
                    startPath(x, y);
                }
                // Before the threshold is passed, moves change neither the cursor nor the path.
                if (erasing) {
                    cursorPoint.x = x;
                    cursorPoint.y = y;
                    extendPath(x, y);
                    editorView.invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            // Cancel is handled like lifting the finger, so an interrupted stroke is still
            // committed.
            case MotionEvent.ACTION_UP:
                touching = false;
                if (erasing) {
                    erasing = false;
                    commitAction();
                }
                break;
            default:
                // Other actions, such as extra pointers, return false to the caller.
                handled = false;
                break;
        }
        return handled;
    }

    public void draw(Canvas canvas) {
        // Strokes are drawn on every call, which makes the erasing cumulative on the canvas passed
        // in.
        for (Path path : paths) {
            canvas.drawPath(path, erasePaint);
        }
        if (touching) {
            // The cursor's diameter equals the stroke width, so it shows the area that will be
            // erased.
            canvas.drawCircle(cursorPoint.x, cursorPoint.y, eraserWidth / 2, cursorPaint);
        }
    }

}
