package com.jalvizo.imoji.view.touch;

/**
 * Told each time the angle of a two-finger rotation changes; read it with detector.getAngle().
 */
public interface RotationGestureDetector$OnRotationGestureListener {
    void onRotation(RotationGestureDetector detector);
}
