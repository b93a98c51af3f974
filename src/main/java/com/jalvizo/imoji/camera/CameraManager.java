package com.jalvizo.imoji.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.jalvizo.imoji.util.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Runs one android.hardware.Camera for the capture screen: shows its preview in a
 * CameraPreviewHolder while resumed, takes JPEG pictures into new image files and switches
 * between the back and front cameras. The camera is opened in resume() and released in pause()
 * and stop(), so other apps can use it while the screen is away.
 */
public class CameraManager implements SurfaceHolder.Callback {

    private static final String LOG_TAG = CameraManager.class.getSimpleName();

    private final Activity activity;
    private final CameraPreviewHolder previewHolder;
    private final OnCameraEventListener listener;

    private Camera camera;
    private int cameraId;
    private boolean surfaceReady;
    private boolean previewing;
    private boolean capturing;
    private boolean mediaScanEnabled = true;
    private File savedFile;

    public CameraManager(Activity activity, CameraPreviewHolder previewHolder, OnCameraEventListener listener) {
        this.activity = activity;
        this.previewHolder = previewHolder;
        this.listener = listener;
        this.cameraId = findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        previewHolder.getSurfaceHolder().addCallback(this);
    }

    /**
     * Whether saved pictures are handed to the media scanner, so that the gallery lists them.
     */
    public void setMediaScanEnabled(boolean mediaScanEnabled) {
        this.mediaScanEnabled = mediaScanEnabled;
    }

    public boolean isCapturing() {
        return capturing;
    }

    /**
     * The file of the last picture taken, or null if it could not be saved.
     */
    public File getSavedFile() {
        return savedFile;
    }

    /**
     * Id of the camera in use (on most devices 0 is the back camera and 1 the front one).
     */
    public int getCameraId() {
        return cameraId;
    }

    /**
     * Opens the camera and, once the surface exists, starts the preview.
     */
    public void resume() {
        if (camera == null && Camera.getNumberOfCameras() > 0) {
            try {
                camera = Camera.open(cameraId);
            } catch (RuntimeException e) {
                Log.e(LOG_TAG, "could not open camera " + cameraId, e);
                return;
            }
            configure();
        }
        startPreview();
    }

    public void pause() {
        stop();
    }

    /**
     * Stops the preview and releases the camera; a capture in flight is dropped.
     */
    public void stop() {
        if (camera != null) {
            if (previewing) {
                camera.stopPreview();
            }
            camera.release();
            camera = null;
        }
        previewing = false;
        capturing = false;
    }

    /**
     * Takes a JPEG picture; onPhotoTaken follows once it is saved. Throws when no camera is open.
     */
    public void takePicture() {
        if (camera == null) {
            throw new IllegalStateException("camera is not open");
        }
        capturing = true;
        // The picture is written upright for the current screen rotation, or tagged so in its EXIF.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(pictureRotation());
        camera.setParameters(parameters);
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                savedFile = save(data);
                capturing = false;
                previewing = false;
                // The preview stops when a picture is taken.
                startPreview();
                listener.onPhotoTaken();
            }
        });
    }

    /**
     * Goes over to the camera facing the other way, if the device has one.
     */
    public void switchCamera() {
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int other = info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        cameraId = findCamera(other);
        stop();
        resume();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null && previewing) {
            camera.stopPreview();
        }
        previewing = false;
    }

    private void startPreview() {
        if (camera == null || !surfaceReady || previewing) {
            return;
        }
        try {
            camera.setPreviewDisplay(previewHolder.getSurfaceHolder());
            camera.startPreview();
            previewing = true;
        } catch (IOException e) {
            Log.e(LOG_TAG, "could not start preview", e);
        }
    }

    /**
     * Turns the preview to the screen, picks the largest picture size and the preview size
     * closest in shape to it, and sizes the holder's surface to match.
     */
    private void configure() {
        int displayOrientation = displayOrientation();
        camera.setDisplayOrientation(displayOrientation);

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size pictureSize = largest(parameters.getSupportedPictureSizes());
        if (pictureSize != null) {
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
        }
        Camera.Size previewSize = closestInShape(parameters.getSupportedPreviewSizes(), pictureSize);
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);

        Camera.Size size = camera.getParameters().getPreviewSize();
        if (size != null) {
            if (displayOrientation % 180 == 0) {
                previewHolder.setPreviewSize(size.width, size.height);
            } else {
                previewHolder.setPreviewSize(size.height, size.width);
            }
        }
    }

    private File save(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            File file = MediaUtils.createImageFile();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            if (mediaScanEnabled) {
                MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
            }
            return file;
        } catch (IOException e) {
            Log.e(LOG_TAG, "could not save picture", e);
            return null;
        }
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    private int screenRotationDegrees() {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = screenRotationDegrees();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so it turns the other way.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private int pictureRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = screenRotationDegrees();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - degrees + 360) % 360;
        }
        return (info.orientation + degrees) % 360;
    }

    private static Camera.Size largest(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || size.width * size.height > best.width * best.height) {
                    best = size;
                }
            }
        }
        return best;
    }

    private static Camera.Size closestInShape(List<Camera.Size> sizes, Camera.Size target) {
        if (target == null) {
            return largest(sizes);
        }
        float targetRatio = target.width / (float) target.height;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                float diff = Math.abs(size.width / (float) size.height - targetRatio);
                if (best == null || diff < bestDiff - 0.01f
                        || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                    best = size;
                    bestDiff = Math.min(diff, bestDiff);
                }
            }
        }
        return best;
    }

    /**
     * Told when a picture has been taken; CameraManager.getSavedFile() then holds it (null when it
     * could not be written).
     */
    public static interface OnCameraEventListener {
        void onPhotoTaken();
    }
}
