package com.jalvizo.imoji.camera;

/**
 * Told when a picture has been taken; CameraManager.getSavedFile() then holds it (null when it
 * could not be written).
 */
public interface CameraManager$OnCameraEventListener {
    void onPhotoTaken();
}
