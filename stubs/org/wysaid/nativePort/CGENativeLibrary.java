/*
 * Stand-in for the native filter library's Java side: it keeps the callback that loads the images
 * a filter config names. No filtering happens.
 */
package org.wysaid.nativePort;

import android.graphics.Bitmap;

public class CGENativeLibrary {

    public interface LoadImageCallback {
        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bmp, Object arg);
    }

    private static LoadImageCallback sLoadImageCallback;
    private static Object sCallbackArg;

    public static void setLoadImageCallback(LoadImageCallback callback, Object arg) {
        sLoadImageCallback = callback;
        sCallbackArg = arg;
    }

    /**
     * Asks the callback for an image, as the native side does for a filter's LUT, and hands a
     * loaded one back to loadImageOK.
     */
    public static void loadImage(String name) {
        if (sLoadImageCallback == null) {
            return;
        }
        Bitmap bmp = sLoadImageCallback.loadImage(name, sCallbackArg);
        if (bmp != null) {
            sLoadImageCallback.loadImageOK(bmp, sCallbackArg);
        }
    }
}
