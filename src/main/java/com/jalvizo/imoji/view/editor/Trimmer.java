package com.jalvizo.imoji.view.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.LinkedList;

/**
 * Holds trim contour paths, newest at the head, and clears everything outside them when drawing.
 */
public class Trimmer {

    private static final String logTag = Trimmer.class.getSimpleName();
    private RectF trimBounds;

    private Paint clearPaint;

    /**
     * Trim paths for trim operations performed
     * in reverse order.
     */
    LinkedList<Path> trimPaths;
    private ImojiEditorView editorView;


    public Trimmer(ImojiEditorView editorView){
        this.editorView = editorView;

        trimPaths = new LinkedList<Path>();

        clearPaint = new Paint();
        clearPaint.setColor(0xFF000000);
        // With CLEAR the colour is irrelevant; every pixel the path covers becomes transparent.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        trimBounds = new RectF();
    }

    public void trim(Bitmap workingBitmap, Rect cropRect){
        EditorAction trimAction = new Trimmer$TrimAction(this, workingBitmap, cropRect);

        trimAction.apply();

        // A failed trim is never pushed, so undo cannot pop a path that was never added.
        if (((Trimmer$TrimAction) trimAction).isTrimmed()) {
            editorView.undoList.push(trimAction);
        }
    }

    /**
     * Clip the specified bounds to the bounds of the latest trim path.
     */
    public void clipToTrim(RectF clipBounds) {
        if (!trimPaths.isEmpty()) {
            // Only the newest path counts. With no trims, or no overlap, the bounds are left
            // unchanged.
            trimPaths.peek().computeBounds(trimBounds, true);
            clipBounds.setIntersect(clipBounds, trimBounds);
        }
    }

    /**
     * Draw trim paths onto the specified canvas.
     */
    public void drawTrims(Canvas canvas){
        for (Path trim : trimPaths) {
            // Inverse fill covers everything outside the contour. With several paths, only their
            // common inside remains.
            trim.setFillType(Path.FillType.INVERSE_WINDING);
            canvas.drawPath(trim, clearPaint);
        }
    }
}
