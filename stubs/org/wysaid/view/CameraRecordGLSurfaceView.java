/*
 * Stand-in for the GL camera view that records: nothing is encoded, so a recording is the empty
 * file it was asked to write.
 */
package org.wysaid.view;

import android.content.Context;
import android.util.AttributeSet;

import java.io.File;
import java.io.IOException;

public class CameraRecordGLSurfaceView extends CameraGLSurfaceView {

    public interface StartRecordingCallback {
        void startRecordingOver(boolean success);
    }

    public interface EndRecordingCallback {
        void endRecordingOK();
    }

    private boolean mIsRecording;

    public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts when a camera is open and the file can be made; the callback tells which.
     */
    public void startRecording(String filename, StartRecordingCallback callback) {
        boolean ok = false;
        if (cameraInstance().getCameraDevice() != null) {
            try {
                ok = new File(filename).createNewFile();
            } catch (IOException ignored) {
            }
        }
        mIsRecording = ok;
        if (callback != null) {
            // Called at once on the calling thread, where the library reports from its GL thread
            // once its encoder has started.
            callback.startRecordingOver(ok);
        }
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    // Nothing is encoded, so there is nothing to hold or go on with.
    public void pause() {
    }

    public void resume() {
    }

    public void endRecording(EndRecordingCallback callback) {
        mIsRecording = false;
        if (callback != null) {
            callback.endRecordingOK();
        }
    }
}
