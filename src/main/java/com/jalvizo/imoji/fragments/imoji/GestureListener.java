/*
 * Turns vertical drags and single taps on a view into toolbar show/hide events on the default
 * EventBus. onTouch hands every touch to a GestureDetector; its onScroll compares the whole drag
 * so far against a pixel threshold from the fragment's resources, and a confirmed single tap
 * always asks for the toolbar.
 */
package com.jalvizo.imoji.fragments.imoji;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;

import de.greenrobot.event.EventBus;

class GestureListener implements View.OnTouchListener {

    private GestureDetector gestureDetector;
    final ImojiGroupFragment fragment;

    public GestureListener(ImojiGroupFragment fragment, Context context) {
        this.fragment = fragment;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // e1 is the down event, so the delta is the total drag: with dim_4dp at 8px, 20px
                // down posts ShowToolBar, 20px up posts HideToolBar, and 5px either way posts
                // nothing.
                if (e2.getY() - e1.getY() > GestureListener.this.fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.dim_4dp)) {
                    Events.ImojiTab.ShowToolBar event = new Events.ImojiTab.ShowToolBar();
                    EventBus.getDefault().post(event);
                } else if (e2.getY() - e1.getY() < -GestureListener.this.fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.dim_4dp)) {
                    Events.ImojiTab.HideToolBar event =  new Events.ImojiTab.HideToolBar();
                    EventBus.getDefault().post(event);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Events.ImojiTab.ShowToolBar event = new Events.ImojiTab.ShowToolBar();
                EventBus.getDefault().post(event);
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning false leaves the event unconsumed, so the view still scrolls and clicks on its
        // own.
        return false;
    }
}
