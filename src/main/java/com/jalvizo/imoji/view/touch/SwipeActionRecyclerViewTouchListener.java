/*
 * Turns horizontal drags on RecyclerView rows into swipe actions. In onTouch, ACTION_DOWN picks
 * the row under the finger and asks ActionCallbacks.canDismiss whether it may move. ACTION_MOVE
 * decides when the drag is a horizontal swipe and slides the row with the finger, while ACTION_UP
 * or ACTION_CANCEL animates the row back and resets the per-gesture fields. A swipe past half the
 * width, or a fast enough fling, is queued through addPendingAction once its settle animation
 * ends. Queued swipes reach onDismissed in one batch once pendingCount shows that no settle
 * animation is still running.
 */
package com.jalvizo.imoji.view.touch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SwipeActionRecyclerViewTouchListener implements View.OnTouchListener {
    private static final String tag = SwipeActionRecyclerViewTouchListener.class.getSimpleName();
    /**
     * Slop distance removed from the row's translation so it starts moving from zero instead of
     * jumping by touchSlop when swiping begins.
     */
    private int swipeOffset;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    private long animationDuration;
    private int pendingSlot;
    /**
     * Starts at 1 so the first event reads the real RecyclerView width; while the width is still 0
     * or 1 it is read again on every event.
     */
    private int viewWidth = 1;

    private RecyclerView recyclerView;
    private ActionCallbacks callbacks;

    private float downX;
    private float downY;
    private boolean swiping;
    private boolean touchDisabled;

    private VelocityTracker velocityTracker;
    private int downPosition;
    private View downView;
    private View swipedView;
    private List<PendingActionData> pendingActions = new ArrayList<>();
    /**
     * Settle animations started but not yet finished; incremented in ACTION_UP and decremented in
     * addPendingAction, so the batch is only reported when it returns to 0.
     */
    private int pendingCount = 0;

    public SwipeActionRecyclerViewTouchListener(RecyclerView recyclerView,
                                                ActionCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        touchSlop = vc.getScaledTouchSlop();
        // Sixteen times the platform minimum, so only a deliberate fling counts as a swipe without
        // passing half the width.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationDuration = recyclerView.getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        this.recyclerView = recyclerView;
        this.callbacks = callbacks;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (viewWidth < 2) {
            viewWidth = recyclerView.getWidth();
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (!touchDisabled) {
                    int downX = (int) event.getX();
                    int downY = (int) event.getY();

                    View childView = recyclerView.findChildViewUnder(downX, downY);
                    if (childView != null) {
                        downView = childView;
                        swipedView = downView;

                        if (pendingSlot > 0) {
                        }
                    }

                    if (downView != null) {
                        this.downX = event.getRawX();
                        this.downY = event.getRawY();
                        downPosition = recyclerView.getChildAdapterPosition(childView);

                        // When the row may not be swiped, velocityTracker stays null, so
                        // ACTION_MOVE and ACTION_UP ignore the rest of the gesture.
                        if (callbacks.canDismiss(downPosition)) {
                            velocityTracker = VelocityTracker.obtain();
                            velocityTracker.addMovement(event);
                        } else {
                            downView = null;
                            swipedView = null;
                        }
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }

                if (downView != null && swiping) {
                    swipedView.animate()
                            .translationX(0)
                            .alpha(1)
                            .setDuration(animationDuration)
                            .setListener(null);
                }
                // Clears all per-gesture fields so the next ACTION_DOWN starts fresh; the same
                // reset ends ACTION_UP.
                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0;
                downY = 0;
                downView = null;
                swipedView = null;
                downPosition = ListView.INVALID_POSITION;
                swiping = false;
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null || touchDisabled) {
                    break;
                }

                final float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                // Velocity in pixels per second, which is the unit of the ViewConfiguration fling
                // limits.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());

                boolean dismiss = false;
                boolean dismissRight = false;

                // Swiped past half of the width
                if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX && swiping) {
                    // dismiss only if flinging in the same direction as dragging
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    dismissRight = velocityTracker.getXVelocity() > 0;
                }

                // Local copies are captured because the fields are reset below, before the
                // animation listener runs.
                if (dismiss && downPosition != ListView.INVALID_POSITION) {
                    final View downView = this.downView;
                    final int downPosition = this.downPosition;
                    final boolean swipeRight = dismissRight;

                    // Counted before the animation starts so that a swipe finishing meanwhile
                    // cannot see 0 and report the batch early.
                    pendingCount++;
                    swipedView.animate()
                            .translationX(0)
                            .setDuration(animationDuration)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    addPendingAction(downView, downPosition, swipeRight);
                                }
                            });
                } else if (swipedView != null) {
                    swipedView.animate()
                            .translationX(0)
                            .alpha(1)
                            .setDuration(animationDuration)
                            .setListener(null);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0;
                downY = 0;
                downView = null;
                swipedView = null;
                downPosition = ListView.INVALID_POSITION;
                swiping = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || touchDisabled) {
                    break;
                }

                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;

                // Swiping starts once horizontal travel passes the slop and vertical travel is
                // under half of it: with touchSlop 16, dx 40 and dy 15 qualify because 15 < 20.
                if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    // The sign follows the drag direction, so dx 40 with touchSlop 16 gives a
                    // translation of 24, and dx -40 gives -24.
                    swipeOffset = (deltaX > 0 ? touchSlop : -touchSlop);
                    recyclerView.requestDisallowInterceptTouchEvent(true);

                    // Cancel the RecyclerView's touch (un-highlighting the item)
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (event.getActionIndex()
                                    << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    recyclerView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (swiping) {
                    // Returning true consumes the move while swiping, so the row follows the
                    // finger without the list also handling the event.
                    swipedView.setTranslationX(deltaX - swipeOffset);
                    return true;
                }
                break;
            }
        }
        // Down, up, cancel and non-swipe moves return false and stay visible to the RecyclerView's
        // own handling.
        return false;
    }

    /**
     * Decides which items may be swiped and receives the finished swipes.
     */
    public static interface ActionCallbacks {
        /**
         * Asked on each ACTION_DOWN with the adapter position of the touched row; false leaves the
         * row fixed for that gesture.
         */
        public boolean canDismiss(int position);

        /**
         * Receives the batch in descending position order; directions[i] is 1 for a right swipe
         * and -1 for a left swipe at positions[i].
         */
        public void onDismissed(RecyclerView listView,
                                        int[] reverseSortedPositions,
                                        int[] directions);
    }

    /**
     * Class that saves pending dismiss data
     */
    class PendingActionData implements Comparable<PendingActionData> {
        public int position;
        public View view;
        public int direction;

        public PendingActionData(int position, View view, int direction) {
            this.position = position;
            this.view = view;
            this.direction = direction;
        }

        @Override
        public int compareTo(PendingActionData other) {
            return compareByPosition(other);
        }

        /**
         * Reversed subtraction sorts in descending order, so positions 2, 7 and 5 sort as 7, 5, 2.
         */
        public int compareByPosition(PendingActionData other) {
            return other.position - position;
        }
    }

    /**
     * Queues a finished swipe and reports all queued swipes once no animation is running.
     */
    final void addPendingAction(final View view, final int position, boolean makeDismiss) {
        // Direction is stored as 1 for a right swipe and -1 for a left one.
        pendingActions.add(new PendingActionData(position, view, makeDismiss ? 1 : -1));
        pendingCount--;

        // Swipes that overlap in time wait here until the last animation ends and are then
        // reported together.
        if (pendingCount == 0) {
            // No active animations, process all pending dismisses.
            // Sort by descending position
            Collections.sort(pendingActions);

            int[] dismissPositions = new int[pendingActions.size()];
            int[] swipePositions = new int[pendingActions.size()];
            // Each index is copied to the same index, so both arrays keep the sorted descending
            // order whatever the loop direction.
            for (int i = pendingActions.size() - 1; i >= 0; i--) {
                dismissPositions[i] = pendingActions.get(i).position;
                swipePositions[i] = pendingActions.get(i).direction;
            }
            callbacks.onDismissed(recyclerView, dismissPositions, swipePositions);

            downPosition = ListView.INVALID_POSITION;

            long now = SystemClock.uptimeMillis();
            // A synthetic cancel at (0,0) makes the RecyclerView drop any touch it was still
            // tracking after the adapter changes.
            MotionEvent cancelEvent = MotionEvent.obtain(now,
                    now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            recyclerView.dispatchTouchEvent(cancelEvent);
            cancelEvent.recycle();

            // Cleared only after reporting so the next batch starts empty.
            pendingActions.clear();
        }
    }
}
