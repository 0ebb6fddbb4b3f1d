/*
 * A ClickableSpan base class that replaces the default link look with fixed colours and no
 * underline. It forwards taps to the subclass's onSpanClick.
 */
package com.evroria.zhipai.camera.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in a text: painted in its own text and background colours with no underline; a tap
 * calls onSpanClick.
 */
public abstract class QMUITouchableSpan extends ClickableSpan {

    private final int mNormalTextColor;
    private final int mNormalBackgroundColor;

    /**
     * The pressed colours are taken for callers that give them, but a LinkMovementMethod reports
     * no press to a span, so the link is always painted in its normal colours.
     */
    public QMUITouchableSpan(int normalTextColor, int pressedTextColor,
                             int normalBackgroundColor, int pressedBackgroundColor) {
        mNormalTextColor = normalTextColor;
        mNormalBackgroundColor = normalBackgroundColor;
    }

    public abstract void onSpanClick(View widget);

    @Override
    public void onClick(View widget) {
        // Taps arrive here only if the TextView holding the span has a movement method, as
        // AgreementDialog sets.
        onSpanClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Called each time the span is drawn. Overriding it replaces ClickableSpan's default link
        // colour and underline.
        ds.setColor(mNormalTextColor);
        // A bgColor of 0 leaves the text with no background fill.
        ds.bgColor = mNormalBackgroundColor;
        ds.setUnderlineText(false);
    }
}
