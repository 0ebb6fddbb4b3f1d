/*
 * Replacement for the Matisse picker's image engine, which draws its grid's thumbnails. Android's
 * picker draws its own, so this holds nothing.
 */
package com.zhihu.matisse.engine.impl;

/**
 * Implements no ImageEngine, unlike Matisse's.
 */
public class GlideEngine {
}
