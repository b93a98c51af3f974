/*
 * Handles taps on message text. Set as the list's touch listener, it feeds each event to a
 * GestureDetector that calls back into this same object, and those callbacks only raise a
 * single-tap or double-tap flag. onTouch then finds the row under the touch, maps the point to a
 * character offset in that row's text, and runs the ClickableSpan or DoubleClickSpan found there,
 * clearing each flag once used. When a tap or down hits no span of the matching kind, the result
 * is forced to false, so the list handles the event itself.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvizo.imoji.text.DoubleClickSpan;
import com.jalvizo.imoji.view.touch.SwipeActionRecyclerViewTouchListener;

class RecyclerViewGestureListener
        extends GestureDetector.SimpleOnGestureListener
                                   implements View.OnTouchListener {

  /**
   * Built on this same object, so the callbacks below set the flags that onTouch reads.
   */
  private GestureDetector gestureDetector;
  private SwipeActionRecyclerViewTouchListener swipeListener;
  private RecyclerView recyclerView;
  /**
   * Both flags are raised by detector callbacks during onTouchEvent, reset by onDown at each new
   * down, and cleared by onTouch once acted on.
   */
  private boolean singleTapFlag;
  private boolean doubleTapFlag;
  final MessageFragment fragment;

  public RecyclerViewGestureListener(MessageFragment messageFragment, Context c, RecyclerView recyclerView) {
    this.fragment = messageFragment;

    gestureDetector = new GestureDetector(c, this);
    this.recyclerView = recyclerView;

    swipeListener = new SwipeActionRecyclerViewTouchListener(recyclerView, messageFragment.swipeCallbacks);
  }

  @Override
  public boolean onDown(MotionEvent e) {
    singleTapFlag = false;
    doubleTapFlag = false;
    // Returning false leaves a plain down unconsumed, so the list's own touch handling, such as
    // scrolling, still receives it.
    return false;
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {

    singleTapFlag = true;

    return true;
  }

  @Override
  public boolean onDoubleTapEvent(MotionEvent e) {

    doubleTapFlag = true;

    return true;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    // Scrolls are left to the list.
    return false;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {

    // The detector calls back synchronously, so the flags already reflect this event.
    boolean result = gestureDetector.onTouchEvent(event);

    if (v != null) {
      if (result) {
        if (doubleTapFlag || singleTapFlag) {

          View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
          int posistion = recyclerView.getChildPosition(view);
          // When no holder or text view is found, the detector's result is returned unchanged.
          MessageAdapter.ViewHolder holder = (MessageAdapter.ViewHolder)recyclerView.findViewHolderForPosition(posistion);

          if (holder != null && holder.messageTextView != null) {

            TextView widget = holder.messageTextView;
            // The text must be a Spannable here, or this cast throws.
            Spannable buffer = (Spannable) widget.getText();
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            try {
              // Shifts the point by the text view's padding and scroll; with x at 120, padding 16
              // and scroll 0, x becomes 104.
              x -= widget.getTotalPaddingLeft();
              y -= widget.getTotalPaddingTop();

              x += widget.getScrollX();
              y += widget.getScrollY();
            }
            catch (Exception e) {
              e.printStackTrace();
              return false;
            }
            Layout layout = widget.getLayout();

            // A text view that is not laid out yet has no layout, so the touch is reported as not
            // consumed.
            if (layout == null) {
              return false;
            }

            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Finds the spans whose range touches offset off.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (singleTapFlag) {

              singleTapFlag = false;

              if (link.length != 0) {

                // On up, the first link is clicked; on down, its text is selected instead.
                if (action == MotionEvent.ACTION_UP) {
                  link[0].onClick(widget);
                }
                else if (action == MotionEvent.ACTION_DOWN) {

                  int start = buffer.getSpanStart(link[0]);
                  int end = buffer.getSpanEnd(link[0]);
                  Selection.setSelection(buffer, start, end);
                }
              }
              else {

                // remove selection when tapped outside clickablespan areas
                Selection.removeSelection(buffer);
                result = false;
              }
            }

            DoubleClickSpan[] dclick_links = buffer.getSpans(off, off, DoubleClickSpan.class);

            if (doubleTapFlag) {

              doubleTapFlag = false;

              // Every double-click span at the offset runs, not only the first.
              for (DoubleClickSpan subItem : dclick_links) {
                subItem.onDoubleClick(widget);
              }


              if (dclick_links == null || dclick_links.length == 0) {
                result = false;
              }
            }

            // a down event is only consumed when it hits a span
            if (action == MotionEvent.ACTION_DOWN) {

              // A span of either kind keeps the result; otherwise the down is reported as not
              // consumed.
              if (!((dclick_links != null || link != null)
                      && (dclick_links.length != 0 || link.length != 0))) {
                result = false;
              }
            }


            // MotionEvent.actionToString exists only from KitKat on, hence the guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

              Log.d(MessageFragment.LOG_TAG, "gesture status: " + result + " for action: " + MotionEvent.actionToString(action));
            }
          }
        }
      }
    }


    return result;
  }

}
