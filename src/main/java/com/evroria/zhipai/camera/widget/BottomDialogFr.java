/*
 * The activity calls instance() with the ids of the chosen buttons and shows the panel. Each time
 * the view is created, all three rows hand their buttons to the running CameraDemoActivity. That
 * activity then acts as click listener and keeps the lists, so it can move the selection. onStart
 * and onDismiss report the panel's visibility through OnDialogListener, which lets the screen hide
 * and restore its own controls.
 */
package com.evroria.zhipai.camera.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.evroria.zhipai.R;
import com.evroria.zhipai.camera.activity.CameraDemoActivity;
import com.evroria.zhipai.camera.listener.OnDialogListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The beauty panel at the bottom of the screen: a row of filters, one of smoothing (mopi) and one
 * of skin (meifu) levels. Its buttons are handed to CameraDemoActivity, which handles their clicks.
 */
public class BottomDialogFr extends DialogFragment {

    private static final String IMAGE_FILTER = "imageFilter";
    private static final String MOPI = "mopi";
    private static final String MEIFU = "meifu";

    private OnDialogListener mOnDialogListener;

    /**
     * The three ids are the buttons chosen so far; they open selected.
     */
    public static BottomDialogFr instance(Integer imageFilter, Integer mopi, Integer meifu) {
        Bundle args = new Bundle();
        // The arguments are unboxed Integers, so passing null throws a NullPointerException here.
        args.putInt(IMAGE_FILTER, imageFilter);
        args.putInt(MOPI, mopi);
        args.putInt(MEIFU, meifu);
        BottomDialogFr fragment = new BottomDialogFr();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDialogListener(OnDialogListener listener) {
        mOnDialogListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog gets its content view, which is
        // why it comes first in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_bottom, container, false);
        // This uses the activity's static instance, not the fragment's host. The panel only works
        // while a CameraDemoActivity has set that instance.
        CameraDemoActivity activity = CameraDemoActivity.getInstance();
        activity.setFilterButtons(buttons(view, R.id.filterRow, IMAGE_FILTER, activity));
        activity.setMopiButtons(buttons(view, R.id.mopiRow, MOPI, activity));
        activity.setMeifuButtons(buttons(view, R.id.meifuRow, MEIFU, activity));
        return view;
    }

    /**
     * The buttons of one row, each clicked through the activity, the one chosen so far selected.
     */
    private List<MyButtons> buttons(View view, int rowId, String chosenKey, View.OnClickListener listener) {
        ViewGroup row = view.findViewById(rowId);
        List<MyButtons> buttons = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Every child of a row must be a MyButtons, or this cast throws.
            MyButtons button = (MyButtons) row.getChildAt(i);
            button.setOnClickListener(listener);
            // A button is selected only when its view id equals the stored id. A missing key reads
            // as 0, which leaves the whole row unselected.
            button.setSelected(button.getId() == getArguments().getInt(chosenKey));
            buttons.add(button);
        }
        return buttons;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists once super.onStart() has run. Setting gravity and width here
        // pins the panel full-width to the bottom edge each time it shows.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mOnDialogListener != null) {
            // The listener is told only after the window is placed. In CameraJobsTest the menu,
            // record row and exit button are invisible while the panel is open.
            mOnDialogListener.onDialogStart();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancelling the dialog also ends up here, so the listener hears onDialogStop however the
        // panel closes.
        super.onDismiss(dialog);
        if (mOnDialogListener != null) {
            mOnDialogListener.onDialogStop();
        }
    }
}
