package com.jalvizo.imoji.view.editor;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;

import com.jalvizo.imoji.util.BitmapContourFinder;

import de.greenrobot.event.EventBus;

/**
 * Trim action, traces the contour of the bitmap
 * within the specified bounds and adds the
 * resulting path from which the bitmap is
 * trimmed. When undone removes the added path
 * to show the untrimmed image again.
 */
public class Trimmer$TrimAction
        implements EditorAction
{
  private Trimmer trimmer;
  private Rect cropRect;
  private Bitmap sourceBitmap;
  private boolean trimmed;

  /**
   * Keeps the bitmap reference; the contour is traced in apply, not here.
   */
  public Trimmer$TrimAction(Trimmer trimmer, Bitmap sourceBitmap, Rect cropRect)
  {
    this.cropRect = cropRect;
    this.sourceBitmap = sourceBitmap;
    this.trimmer = trimmer;
  }

  @Override
  public void apply()
  {
    BitmapContourFinder contourFinder = new BitmapContourFinder(this.sourceBitmap, this.cropRect);
    Path contourPath = contourFinder.traceContour();
    // Null means nothing to trim; trimmed stays false, so Trimmer keeps this action off the undo
    // list.
    if (contourPath != null)
    {
      this.trimmed = true;
      this.trimmer.trimPaths.push(contourPath);
      EventBus.getDefault().post(new Trimmer$TrimAction$1(this));
      return;
    }
    this.trimmed = false;
    EventBus.getDefault().post(new Trimmer$TrimAction$2(this));
  }

  public boolean isTrimmed()
  {
    return this.trimmed;
  }

  @Override
  public void undo()
  {
    // Pops the head, which is this action's path only while undo runs in reverse order of apply,
    // as the undo stack ensures.
    this.trimmer.trimPaths.pop();
    EventBus.getDefault().post(new Trimmer$TrimAction$3(this));
  }
}
