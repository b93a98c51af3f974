package com.jalvizo.imoji.fragments.imoji;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;

import de.greenrobot.event.EventBus;

/**
 * Turns taps and vertical drags on the grid into toolbar show and hide events.
 */
class ImojiSearchFragment$MyGestureListener implements View.OnTouchListener {
    final ImojiSearchFragment outerFragment;
    private GestureDetector gestureDetector;

    public ImojiSearchFragment$MyGestureListener(final ImojiSearchFragment fragment, final Context context) {
        this.outerFragment = fragment;
        final GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(final MotionEvent e) {
                final Events.ImojiTab.ShowToolBar event = new Events.ImojiTab.ShowToolBar();
                EventBus.getDefault().post(event);
                return true;
            }

            @Override
            public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
                // A downward drag longer than the dim_4dp threshold shows the toolbar, and an upward
                // one longer than it hides it. Shorter drags do neither.
                if (e2.getY() - e1.getY() > outerFragment.getActivity().getResources().getDimensionPixelSize(R.dimen.dim_4dp)) {
                    final Events.ImojiTab.ShowToolBar event = new Events.ImojiTab.ShowToolBar();
                    EventBus.getDefault().post(event);
                }
                else if (e2.getY() - e1.getY() < -outerFragment.getActivity().getResources().getDimensionPixelSize(R.dimen.dim_4dp)) {
                    final Events.ImojiTab.HideToolBar event2 = new Events.ImojiTab.HideToolBar();
                    EventBus.getDefault().post(event2);
                }
                return true;
            }
        };
        this.gestureDetector = new GestureDetector(context, simpleOnGestureListener);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        // Returning false leaves scrolling and item clicks to the GridView. The detector only
        // observes the touches.
        return false;
    }
}
