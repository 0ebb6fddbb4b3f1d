/*
 * Two callbacks that a dialog uses to report that it has appeared and that it has gone.
 */
package com.evroria.zhipai.camera.listener;

/**
 * Told when a dialog shows and when it is dismissed.
 */
public interface OnDialogListener {
    void onDialogStart();

    void onDialogStop();
}
