/*
 * Stand-in for the GL camera preview: a plain view in one colour. The camera device is Android's
 * own (through CameraInstance); GL drawing and native filtering do not happen, so a photo is a
 * bitmap of the recording size in one colour.
 */
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import org.wysaid.camera.CameraInstance;
import org.wysaid.nativePort.CGENativeLibrary;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraGLSurfaceView extends View {

    public interface TakePictureCallback {
        void takePictureOK(Bitmap bmp);
    }

    public interface ReleaseOKCallback {
        void releaseOK();
    }

    private static final Pattern LUT = Pattern.compile("lut\\s+(\\S+)");
    private static final int FOCUS_AREA_HALF_SIZE = 100;

    private boolean mIsCameraBackForward = true;
    private int mRecordWidth;
    private int mRecordHeight;
    private String mFilterConfig;

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public CameraInstance cameraInstance() {
        return CameraInstance.getInstance();
    }

    public void presetCameraForward(boolean isBackForward) {
        mIsCameraBackForward = isBackForward;
    }

    public void presetRecordingSize(int width, int height) {
        mRecordWidth = width;
        mRecordHeight = height;
    }

    // A plain view fills its frame already.
    public void setFitFullView(boolean fit) {
    }

    public void onResume() {
        cameraInstance().tryOpenCamera(mIsCameraBackForward);
    }

    public void onPause() {
        cameraInstance().stopCamera();
    }

    /**
     * The library waits for its GL thread to free resources before calling releaseOK; here the
     * callback runs at once on the calling thread.
     */
    public void release(ReleaseOKCallback callback) {
        if (callback != null) {
            callback.releaseOK();
        }
    }

    public void switchCamera() {
        mIsCameraBackForward = !mIsCameraBackForward;
        cameraInstance().tryOpenCamera(mIsCameraBackForward);
    }

    public void setFlashLightMode(String mode) {
        Camera camera = cameraInstance().getCameraDevice();
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * Focuses on the area around (x, y), given as fractions of the view's size.
     */
    public void focusAtPoint(float x, float y, Camera.AutoFocusCallback callback) {
        Camera camera = cameraInstance().getCameraDevice();
        if (camera == null) {
            return;
        }
        // Camera areas run from -1000 to 1000 on both axes.
        int cx = Math.round(x * 2000 - 1000);
        int cy = Math.round(y * 2000 - 1000);
        int limit = 1000 - FOCUS_AREA_HALF_SIZE;
        cx = Math.max(-limit, Math.min(limit, cx));
        cy = Math.max(-limit, Math.min(limit, cy));
        Rect area = new Rect(cx - FOCUS_AREA_HALF_SIZE, cy - FOCUS_AREA_HALF_SIZE,
                cx + FOCUS_AREA_HALF_SIZE, cy + FOCUS_AREA_HALF_SIZE);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(parameters);
        camera.autoFocus(callback);
    }

    public void setFilterWithConfig(String config) {
        // Images load at once on the calling thread, where the library loads them on its GL
        // thread.
        mFilterConfig = config;
        loadImages(config);
    }

    /**
     * With the camera open, a bitmap of the recording size stands for the filtered frame; with no
     * camera open the callback gets null.
     */
    public void takePicture(TakePictureCallback callback, Camera.ShutterCallback shutterCallback,
                            String config, float intensity, boolean isFrontMirror) {
        // shutterCallback, intensity and isFrontMirror go unused, and the callback runs at once on
        // this thread, where the library shoots through Camera.takePicture and calls back later.
        if (cameraInstance().getCameraDevice() == null) {
            callback.takePictureOK(null);
            return;
        }
        loadImages(config);
        Bitmap bmp = Bitmap.createBitmap(mRecordWidth, mRecordHeight, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.GRAY);
        callback.takePictureOK(bmp);
    }

    private static void loadImages(String config) {
        if (config == null) {
            return;
        }
        Matcher matcher = LUT.matcher(config);
        while (matcher.find()) {
            CGENativeLibrary.loadImage(matcher.group(1));
        }
    }
}
