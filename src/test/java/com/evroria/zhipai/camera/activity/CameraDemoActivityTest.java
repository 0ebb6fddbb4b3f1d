/*
 * Robolectric tests of CameraDemoActivity on start. They cover the first-run agreement, which is
 * shown only until it has been accepted, and permission requests made only after acceptance. They
 * also cover the agreement links, closing by button or broadcast, camera release on pause, and the
 * full-screen flag. Each test starts from an empty preferences store unless it calls agreeBefore.
 */
package com.evroria.zhipai.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.evroria.zhipai.R;
import com.evroria.zhipai.camera.util.SharePreferenceUtil;
import com.evroria.zhipai.camera.widget.AgreementDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.wysaid.camera.CameraInstance;

/**
 * Start, the first-run agreement and its links, and closing the camera screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraDemoActivityTest {

    /**
     * These are the pages that the agreement links and the screen's service and personal texts are
     * expected to open.
     */
    private static final String USER_AGREEMENT = "http://www.vendor.example/data/userAgreement.html";
    private static final String PRIVACY_POLICY = "http://www.vendor.example/data/personInfo.html";

    /**
     * Any non-empty value under this key counts as agreed: the tests that call this get no dialog.
     */
    static void agreeBefore() {
        SharePreferenceUtil.saveOrUpdateAttribute(RuntimeEnvironment.getApplication(), "SYSTEM_SET", "zhipai_isfirst", "not first");
    }

    private static String nextStartedUri(CameraDemoActivity activity) {
        // getNextStartedActivity takes the intent off the shadow's queue, so successive calls see
        // successive starts.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void startShowsTheCameraScreen() {
        agreeBefore();
        CameraDemoActivity activity = Robolectric.buildActivity(CameraDemoActivity.class).setup().get();

        // The static instance points at the activity just created. BottomDialogFr depends on this.
        assertSame(activity, CameraDemoActivity.getInstance());
        for (int id : new int[]{R.id.myGLSurfaceView, R.id.menuLinearLayout, R.id.flashBtn, R.id.timerBtn,
                R.id.switchCameraBtn, R.id.beautyBtn, R.id.recordLinearLayout, R.id.albumBtn, R.id.recordBtn,
                R.id.sb_default_measure, R.id.personal_text, R.id.service_text}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.exitBtn, R.id.finishBtn, R.id.videoTimer, R.id.timer_text}) {
            assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
        }
        Point display = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(display);
        View cameraView = activity.findViewById(R.id.myGLSurfaceView);
        // The camera view records at the display size. The private fields are read by reflection
        // because the class exposes no getter.
        assertEquals(display.x, (int) ReflectionHelpers.getField(cameraView, "mRecordWidth"));
        assertEquals(display.y, (int) ReflectionHelpers.getField(cameraView, "mRecordHeight"));
        // With the flag stored, no dialog of any kind has been shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void firstStartAgreeStoresTheFlagAndAsksForPermissions() {
        // Type 0 returns "" for a missing key, so this confirms the store starts empty.
        assertEquals("", SharePreferenceUtil.getAttributeByKey(RuntimeEnvironment.getApplication(), "SYSTEM_SET", "zhipai_isfirst", 0));
        CameraDemoActivity activity = Robolectric.buildActivity(CameraDemoActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreementDialog && dialog.isShowing());
        // Permissions are not requested while the agreement is still open.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        dialog.findViewById(R.id.tv_dialog_ok).performClick();

        // isFirstEnterApp is true after accepting and false after declining, as
        // firstStartDisagreeCloses checks.
        assertTrue(activity.isFirstEnterApp());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(CameraDemoActivity.PERMISSIONS_REQUEST_STATE, request.requestCode);
        assertEquals(4, request.requestedPermissions.length);
        assertTrue(!dialog.isShowing() && !activity.isFinishing());

        // Resetting the shadow's latest dialog lets the next assertion show that the second start
        // opens none.
        ShadowDialog.reset();
        CameraDemoActivity later = Robolectric.buildActivity(CameraDemoActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // Accepting once is remembered, but permissions are asked for again on every start until
        // they are granted.
        assertEquals(4, shadowOf(later).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraDemoActivity granted = Robolectric.buildActivity(CameraDemoActivity.class).setup().get();
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    @Test
    public void firstStartDisagreeCloses() {
        CameraDemoActivity activity = Robolectric.buildActivity(CameraDemoActivity.class).setup().get();
        // Declining closes the screen and stores nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_no).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(!activity.isFirstEnterApp());
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        CameraDemoActivity activity = Robolectric.buildActivity(CameraDemoActivity.class).setup().get();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content);
        Spanned text = (Spanned) content.getText();
        // Each pair holds a link's visible title in the agreement text and the page it must open.
        String[][] links = {{"《用户协议》", USER_AGREEMENT}, {"《隐私政策》", PRIVACY_POLICY}};
        for (String[] link : links) {
            int at = text.toString().indexOf(link[0]);
            // The spans are looked up over the title's own range. The next check requires the span
            // to start exactly at the title, not merely overlap it.
            ClickableSpan[] spans = text.getSpans(at, at + link[0].length(), ClickableSpan.class);
            assertEquals(at, text.getSpanStart(spans[0]));
            // The span is clicked directly. The dialog's movement method is not involved in this
            // check.
            spans[0].onClick(content);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(link[1], opened.getDataString());
        }

        // The same two pages are also reachable from the camera screen's own texts.
        activity.findViewById(R.id.service_text).performClick();
        assertEquals(USER_AGREEMENT, nextStartedUri(activity));
        activity.findViewById(R.id.personal_text).performClick();
        assertEquals(PRIVACY_POLICY, nextStartedUri(activity));
    }

    @Test
    public void exitButtonCloses() {
        agreeBefore();
        CameraDemoActivity activity = Robolectric.buildActivity(CameraDemoActivity.class).setup().get();
        activity.findViewById(R.id.exitBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishBroadcastCloses() {
        agreeBefore();
        CameraDemoActivity activity = Robolectric.buildActivity(CameraDemoActivity.class).setup().get();
        // A "progress" broadcast with any message other than "finish" must leave the screen open.
        // Idling delivers the broadcast on the main looper before the check.
        activity.sendBroadcast(new Intent("progress").putExtra("msg", "other"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!activity.isFinishing());
        activity.sendBroadcast(new Intent("progress").putExtra("msg", "finish"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseStopsTheCameraAndResumeOpensIt() {
        agreeBefore();
        ActivityController<CameraDemoActivity> controller = Robolectric.buildActivity(CameraDemoActivity.class).setup();
        // A camera device is open once the activity has resumed. Pausing releases it, and resuming
        // opens it again.
        assertNotNull(CameraInstance.getInstance().getCameraDevice());
        controller.pause();
        assertNull(CameraInstance.getInstance().getCameraDevice());
        controller.resume();
        assertNotNull(CameraInstance.getInstance().getCameraDevice());
    }

    @Test
    public void hideStatusBarAddsFullscreenAndKeepsOtherFlags() {
        agreeBefore();
        CameraDemoActivity activity = Robolectric.buildActivity(CameraDemoActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // A flag is set beforehand, so the check proves that hideStatusBar ORs in FULLSCREEN
        // rather than replacing the flags.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        CameraDemoActivity.hideStatusBar(activity);
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility());
    }
}
