/*
 * Keeps a stack of contour paths that cut away everything outside a traced shape in the editor's
 * working bitmap. trim creates a TrimAction, which traces a contour inside the crop rect and
 * pushes the resulting path. Only a successful trace is pushed onto the editor's undo list. The
 * editor calls drawTrims on each draw to clear the pixels outside every path, and clipToTrim to
 * narrow its output bounds to the newest path. Each outcome is posted on the default EventBus.
 */
package com.jalvizo.imoji.view.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.util.BitmapContourFinder;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

public class Trimmer {

    private static final String logTag = Trimmer.class.getSimpleName();
    private RectF trimBounds;

    /**
     * CLEAR mode zeroes every pixel it covers, whatever the paint colour.
     */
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
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        trimBounds = new RectF();
    }

    public void trim(Bitmap workingBitmap, Rect cropRect){
        EditorAction trimAction = new TrimAction(this, workingBitmap, cropRect);

        trimAction.apply();

        // A failed trace pushes no path and is not recorded, so it leaves both the path stack and
        // the undo list unchanged.
        if (((TrimAction) trimAction).isTrimmed()) {
            editorView.undoList.push(trimAction);
        }
    }

    /**
     * Clip the specified bounds to the bounds of the latest trim path.
     */
    public void clipToTrim(RectF clipBounds) {
        // peek reads the head, the newest path, since push adds at the head. If the path's exact
        // bounds do not intersect clipBounds, setIntersect returns false and leaves clipBounds as
        // it was.
        if (!trimPaths.isEmpty()) {
            trimPaths.peek().computeBounds(trimBounds, true);
            clipBounds.setIntersect(clipBounds, trimBounds);
        }
    }

    /**
     * Draw trim paths onto the specified canvas.
     */
    public void drawTrims(Canvas canvas){
        for (Path trim : trimPaths) {
            // INVERSE_WINDING fills the area outside the path, so the clear paint erases around
            // the traced shape and keeps its inside.
            trim.setFillType(Path.FillType.INVERSE_WINDING);
            canvas.drawPath(trim, clearPaint);
        }
    }

    /**
     * Trim action, traces the contour of the bitmap
     * within the specified bounds and adds the
     * resulting path from which the bitmap is
     * trimmed. When undone removes the added path
     * to show the untrimmed image again.
     */
    public static class TrimAction
            implements EditorAction
    {
        private Trimmer trimmer;
        private Rect cropRect;
        private Bitmap sourceBitmap;
        private boolean trimmed;

        public TrimAction(Trimmer trimmer, Bitmap sourceBitmap, Rect cropRect)
        {
            this.cropRect = cropRect;
            this.sourceBitmap = sourceBitmap;
            this.trimmer = trimmer;
        }

        @Override
        public void apply()
        {
            // The finder gets the bitmap and crop rect; a null path counts as a failed trim.
            BitmapContourFinder contourFinder = new BitmapContourFinder(this.sourceBitmap, this.cropRect);
            Path contourPath = contourFinder.traceContour();
            if (contourPath != null)
            {
                this.trimmed = true;
                this.trimmer.trimPaths.push(contourPath);
                EventBus.getDefault().post(new TrimEvent(this));
                return;
            }
            this.trimmed = false;
            EventBus.getDefault().post(new TrimFailedEvent(this));
        }

        public boolean isTrimmed()
        {
            return this.trimmed;
        }

        @Override
        public void undo()
        {
            // Pops the head path, which is this action's own path only while undo runs in the
            // reverse order of apply, as the editor's undo stack does.
            this.trimmer.trimPaths.pop();
            EventBus.getDefault().post(new TrimUndoEvent(this));
        }

        static class TrimEvent extends Events.Editor.OnTrimEvent
        {
            final TrimAction trimAction;

            TrimEvent(TrimAction trimAction)
            {
                this.trimAction = trimAction;
            }
        }

        static class TrimFailedEvent extends Events.Editor.OnTrimFailedEvent
        {
            final TrimAction trimAction;

            TrimFailedEvent(TrimAction trimAction)
            {
                this.trimAction = trimAction;
            }
        }

        static class TrimUndoEvent extends Events.Editor.OnTrimUndoEvent
        {
            final TrimAction trimAction;

            TrimUndoEvent(TrimAction trimAction)
            {
                this.trimAction = trimAction;
            }
        }
    }
}
