/*
 * A modal dialog for accepting or declining an agreement. The caller builds the text, including
 * any clickable spans, and the dialog only shows it. The listener decides what each button means
 * by the view it receives. setBtName and setOnClickListener return the dialog, so they can be
 * chained before show().
 */
package com.evroria.zhipai.camera.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evroria.zhipai.R;

/**
 * Shows a title, a text whose links can be tapped and two buttons (tv_dialog_ok, tv_dialog_no).
 * A tap on either closes the dialog and hands the tapped view to the listener.
 */
public class AgreementDialog extends Dialog implements View.OnClickListener {

    private View.OnClickListener mListener;

    /**
     * @param tips a line shown under the content, or null for none
     */
    public AgreementDialog(Context context, SpannableString content, String tips, String title) {
        super(context);
        setContentView(R.layout.dialog_agreement);
        // The dialog window fills the screen width, and its height follows the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        TextView contentView = findViewById(R.id.tv_dialog_content);
        contentView.setText(content);
        if (tips != null) {
            // The tips line goes after the spans, on its own line, so the links stay where the
            // caller placed them.
            contentView.append("\n" + tips);
        }
        // Without a LinkMovementMethod, ClickableSpans in the content receive no taps and the
        // links do nothing.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.tv_dialog_ok).setOnClickListener(this);
        findViewById(R.id.tv_dialog_no).setOnClickListener(this);
    }

    public AgreementDialog setBtName(String ok, String no) {
        ((TextView) findViewById(R.id.tv_dialog_ok)).setText(ok);
        ((TextView) findViewById(R.id.tv_dialog_no)).setText(no);
        return this;
    }

    public AgreementDialog setOnClickListener(View.OnClickListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the listener runs. The listener can therefore close the
        // activity or show another dialog without this one still on screen.
        dismiss();
        if (mListener != null) {
            mListener.onClick(view);
        }
    }
}
