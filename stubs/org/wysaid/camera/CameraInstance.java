/*
 * Stand-in for the GL camera library's shared camera: it opens and keeps an android.hardware.Camera
 * (id 0 back, 1 front) and sets its parameters. No preview is drawn.
 */
package org.wysaid.camera;

import android.hardware.Camera;

public class CameraInstance {

    private static CameraInstance sInstance;

    private Camera mCamera;

    public static synchronized CameraInstance getInstance() {
        if (sInstance == null) {
            sInstance = new CameraInstance();
        }
        return sInstance;
    }

    /**
     * Opens the back (true) or front camera in place of the one open now.
     */
    public void tryOpenCamera(boolean back) {
        stopCamera();
        mCamera = Camera.open(back ? 0 : 1);
    }

    /**
     * The open camera, or null.
     */
    public Camera getCameraDevice() {
        return mCamera;
    }

    public void stopCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    public void setFocusMode(String focusMode) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFocusMode(focusMode);
            mCamera.setParameters(parameters);
        }
    }
}
