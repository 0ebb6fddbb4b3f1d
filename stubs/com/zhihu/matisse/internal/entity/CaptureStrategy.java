/*
 * Replacement for the Matisse picker's capture setting: where a captured photo would be shared.
 * Android's picker takes no capture setting, so nothing is kept.
 */
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
