/*
 * A TextView used as a toggle button. The constructor reads android:src from XML into a top
 * compound drawable and installs a background that colours only the selected state. Callers change
 * selection with setSelected and swap the icon later with setSrc.
 */
package com.evroria.zhipai.camera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A button showing its icon (android:src) above its word (android:text), on a coloured
 * background while selected.
 */
public class MyButtons extends TextView {

    private static final int SELECTED_COLOR = 0xFF0098FA;

    public MyButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only android:src is read, at index 0. getDrawable returns null when the attribute is
        // absent, and the button then shows no icon.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src});
        setSrc(a.getDrawable(0));
        // A TypedArray must be recycled once read.
        a.recycle();
        setGravity(Gravity.CENTER);
        StateListDrawable background = new StateListDrawable();
        // Only the selected state has a drawable, so an unselected button shows no background at
        // all.
        background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(SELECTED_COLOR));
        setBackground(background);
    }

    public void setSrc(Drawable src) {
        // The top slot is where the icon goes. Tests read it back as getCompoundDrawables()[1].
        setCompoundDrawablesWithIntrinsicBounds(null, src, null, null);
    }

    public void setVisibleEx(int visibility) {
        setVisibility(visibility);
    }
}
