/*
 * Replacement for the Matisse media picker: the chain starts here and hands on to Android's own
 * picker (see SelectionCreator).
 */
package com.zhihu.matisse;

import android.app.Activity;

import java.util.Set;

public final class Matisse {

    /**
     * Holds the activity directly, unlike Matisse, which keeps it through a weak reference.
     */
    private final Activity mActivity;

    private Matisse(Activity activity) {
        mActivity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(mActivity, mimeTypes);
    }
}
