package com.jalvizo.imoji.view.touch;

import android.view.MotionEvent;

/**
 * Detects two-finger rotation. The angle is how far, in degrees, the line through the first two
 * fingers has turned since the second finger went down, in (-180, 180]; it grows when the fingers
 * turn counter-clockwise on screen. The gesture lasts while both fingers stay down.
 */
public class RotationGestureDetector {

    private final OnRotationGestureListener listener;

    private int firstPointerId = MotionEvent.INVALID_POINTER_ID;
    private int secondPointerId = MotionEvent.INVALID_POINTER_ID;
    private float startLineAngle;
    private float angle;
    private boolean inProgress;

    public RotationGestureDetector(OnRotationGestureListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Returns true while the event belongs to a rotation.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstPointerId = event.getPointerId(event.getActionIndex());
                secondPointerId = MotionEvent.INVALID_POINTER_ID;
                inProgress = false;
                angle = 0f;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (secondPointerId == MotionEvent.INVALID_POINTER_ID && firstPointerId != MotionEvent.INVALID_POINTER_ID) {
                    secondPointerId = event.getPointerId(event.getActionIndex());
                    if (event.findPointerIndex(firstPointerId) >= 0) {
                        startLineAngle = lineAngle(event);
                        angle = 0f;
                        inProgress = true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    float turned = startLineAngle - lineAngle(event);
                    // Keep the angle in (-180, 180] so crossing the atan2 seam does not jump by 360.
                    while (turned > 180f) {
                        turned -= 360f;
                    }
                    while (turned <= -180f) {
                        turned += 360f;
                    }
                    if (turned != angle) {
                        angle = turned;
                        if (listener != null) {
                            listener.onRotation(this);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int upId = event.getPointerId(event.getActionIndex());
                if (upId == firstPointerId || upId == secondPointerId) {
                    inProgress = false;
                    if (upId == firstPointerId) {
                        firstPointerId = MotionEvent.INVALID_POINTER_ID;
                    }
                    secondPointerId = MotionEvent.INVALID_POINTER_ID;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstPointerId = MotionEvent.INVALID_POINTER_ID;
                secondPointerId = MotionEvent.INVALID_POINTER_ID;
                inProgress = false;
                break;
        }
        return inProgress;
    }

    /**
     * Angle in degrees of the line from the first finger to the second, in screen coordinates
     * (y down, so it grows clockwise).
     */
    private float lineAngle(MotionEvent event) {
        int first = event.findPointerIndex(firstPointerId);
        int second = event.findPointerIndex(secondPointerId);
        return (float) Math.toDegrees(Math.atan2(event.getY(second) - event.getY(first),
                event.getX(second) - event.getX(first)));
    }

    /**
     * Told each time the angle of a two-finger rotation changes; read it with detector.getAngle().
     */
    public static interface OnRotationGestureListener {
        void onRotation(RotationGestureDetector detector);
    }
}
