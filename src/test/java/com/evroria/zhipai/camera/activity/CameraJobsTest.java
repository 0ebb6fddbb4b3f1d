/*
 * Drives the camera screen after a stored agreement. It covers photos, timed photos, video
 * recording with pause, resume, the time limit and mode changes, the beauty panel, LUT image
 * loading, flash cycling, the album picker and tap-to-focus. Time runs on Robolectric's paused
 * main looper and is advanced by idle. The 3-2-1-0 timer is the exception: it runs on its own
 * thread and is waited for in real time. Results are read from toasts, visibility, icons,
 * media-scan broadcasts, camera parameters and private fields of the camera view.
 */
package com.evroria.zhipai.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evroria.zhipai.R;
import com.evroria.zhipai.camera.widget.MyButtons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.wysaid.camera.CameraInstance;
import org.wysaid.nativePort.CGENativeLibrary;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera screen's jobs once the agreement is accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

    private CameraDemoActivity activity;

    @Before
    public void start() {
        // Storing the agreement flag first means setup shows no dialog, and each test begins on
        // the plain camera screen.
        CameraDemoActivityTest.agreeBefore();
        activity = Robolectric.buildActivity(CameraDemoActivity.class).setup().get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void tap(int id) {
        view(id).performClick();
        // idle(0) runs the main-thread tasks that are already due, such as toasts and posts caused
        // by the click.
        idle(0);
    }

    private static void idle(int seconds) {
        // This advances the fake main-looper clock and runs every task that falls due.
        // CountDownView steps, which are scheduled on uptimeMillis, fire one per idled second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Camera camera() {
        return CameraInstance.getInstance().getCameraDevice();
    }

    private int icon(int id) {
        // Index 1 is the top compound drawable, where MyButtons puts its icon. The shadow reports
        // which resource it came from.
        return shadowOf(((MyButtons) view(id)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    private static String lastScannedFile() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // A saved photo or video ends with a media-scan broadcast, and its data path is the saved
        // file.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, last.getAction());
        return last.getData().getPath();
    }

    /**
     * Records each text the 3-2-1-0 timer shows, or that it was set off the main thread.
     */
    private List<String> watchTimer() {
        final List<String> shown = new CopyOnWriteArrayList<>();
        ((TextView) view(R.id.timer_text)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text is recorded in order, and any change made off the main thread shows
                // up as a marker, so an exact list check covers both. The list is copy-on-write
                // because the timer thread and the test thread both touch it.
                shown.add(Looper.myLooper() == Looper.getMainLooper() ? s.toString() : "off the main thread");
            }
        });
        return shown;
    }

    /**
     * Waits for the timer, which runs on its own thread in real time; returns what it showed.
     */
    private List<String> waitForTimer(List<String> shown) throws InterruptedException {
        // The test waits at most 500 × 10 ms = 5 s for "0". Idling on each pass runs whatever the
        // timer thread posted to the main looper.
        for (int wait = 0; wait < 500 && !shown.contains("0"); wait++) {
            Thread.sleep(10);
            idle(0);
        }
        // A short final wait lets the work that follows "0", such as the photo and re-enabling the
        // button, reach the main looper.
        Thread.sleep(100);
        idle(0);
        return shown;
    }

    @Test
    public void photoIsSavedAsJpeg() {
        tap(R.id.recordBtn);
        // A tap in photo mode without the timer saves a photo at once and shows the success toast.
        assertEquals("拍照成功", ShadowToast.getTextOfLatestToast());
        File photo = new File(lastScannedFile());
        assertTrue(photo.getName().endsWith(".jpg") && photo.length() > 0);
        assertTrue(view(R.id.recordBtn).isEnabled());
    }

    @Test
    public void photoAndRecordingFailWithTheCameraStopped() {
        // With the camera stopped, both a photo and a recording fail, each with its own toast.
        CameraInstance.getInstance().stopCamera();
        tap(R.id.recordBtn);
        assertEquals("拍照失败!", ShadowToast.getTextOfLatestToast());
        // Tapping this view switches the screen to video mode. The following record tap then
        // starts a recording.
        tap(R.id.sb_default_measure);
        tap(R.id.recordBtn);
        assertEquals("视频录制失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timerToggleSwitchesItsIcon() {
        assertEquals(R.drawable.btn_timer_close, icon(R.id.timerBtn));
        tap(R.id.timerBtn);
        assertEquals(R.drawable.btn_timer_open, icon(R.id.timerBtn));
        tap(R.id.timerBtn);
        assertEquals(R.drawable.btn_timer_close, icon(R.id.timerBtn));
        // After toggling the timer off again, a photo is taken at once with no countdown.
        tap(R.id.recordBtn);
        assertEquals("拍照成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timerPhotoCountsDownFirst() throws InterruptedException {
        tap(R.id.timerBtn);
        List<String> shown = watchTimer();
        tap(R.id.recordBtn);
        // During the countdown the record button is disabled and no photo has been taken yet.
        assertFalse(view(R.id.recordBtn).isEnabled());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The texts 3, 2, 1 and 0 must each appear once, in order and all on the main thread.
        assertEquals(List.of("3", "2", "1", "0"), waitForTimer(shown));
        assertEquals("拍照成功", ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.recordBtn).isEnabled());
        assertEquals(View.INVISIBLE, view(R.id.timer_text).getVisibility());
    }

    @Test
    public void videoRecordsPausesResumesAndFinishes() throws Exception {
        tap(R.id.sb_default_measure);
        tap(R.id.recordBtn);
        // The file named by lastVideoPathFileName holds the path of the current recording, which
        // must already exist.
        String path = new String(Files.readAllBytes(new File(CameraDemoActivity.lastVideoPathFileName).toPath()));
        assertTrue(new File(path).getName().matches("rec_\\d+\\.mp4") && new File(path).exists());
        assertEquals(View.VISIBLE, view(R.id.finishBtn).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.videoTimer).getVisibility());
        // 01:00 is the 60-second limit before the first step. One second later CountDownView
        // reports 59.
        assertEquals("01:00", text(R.id.videoTimer));
        idle(1);
        assertEquals("00:59", text(R.id.videoTimer));

        // A second record tap pauses. Five idle seconds leave the time at 00:59.
        tap(R.id.recordBtn);
        idle(5);
        assertEquals("00:59", text(R.id.videoTimer));
        // After resuming, the next step comes a full second later, because resumeCountDown
        // schedules it that way.
        tap(R.id.recordBtn);
        idle(1);
        assertEquals("00:58", text(R.id.videoTimer));

        tap(R.id.finishBtn);
        assertEquals("视频录制结束", ShadowToast.getTextOfLatestToast());
        assertEquals(path, lastScannedFile());
        assertEquals(View.INVISIBLE, view(R.id.finishBtn).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.videoTimer).getVisibility());
        // Idling past the limit proves that no step is left pending after the finish: the only
        // toast is the one from finishing.
        idle(61);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void recordingEndsAtTheLimitOrOnModeChange() {
        tap(R.id.sb_default_measure);
        tap(R.id.recordBtn);
        // At 59 s nothing has ended. The step at 60 s shows 00:00 and then ends the recording.
        idle(59);
        assertNull(ShadowToast.getTextOfLatestToast());
        idle(1);
        assertEquals("视频录制结束", ShadowToast.getTextOfLatestToast());
        assertEquals("00:00", text(R.id.videoTimer));

        tap(R.id.recordBtn);
        // Switching modes while recording also ends it, which gives the second toast. Idling
        // afterwards shows no leftover countdown.
        tap(R.id.sb_default_measure);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(View.INVISIBLE, view(R.id.finishBtn).getVisibility());
        idle(61);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void timerVideoCountsDownFirst() throws InterruptedException {
        tap(R.id.timerBtn);
        tap(R.id.sb_default_measure);
        List<String> shown = watchTimer();
        tap(R.id.recordBtn);
        // The finish button stays hidden until the countdown ends and the recording starts.
        assertEquals(View.INVISIBLE, view(R.id.finishBtn).getVisibility());
        assertEquals(List.of("3", "2", "1", "0"), waitForTimer(shown));
        assertEquals(View.VISIBLE, view(R.id.finishBtn).getVisibility());
    }

    /**
     * This opens the panel by its fragment tag. It checks that the screen's controls are hidden
     * and that exactly the given buttons are selected across the three rows.
     */
    private DialogFragment openBeautyPanel(int... selected) {
        tap(R.id.beautyBtn);
        DialogFragment panel = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BottomDialogFr");
        for (int id : new int[]{R.id.menuLinearLayout, R.id.recordLinearLayout, R.id.exitBtn}) {
            assertEquals(View.INVISIBLE, view(id).getVisibility());
        }
        int count = 0;
        for (int row : new int[]{R.id.filterRow, R.id.mopiRow, R.id.meifuRow}) {
            ViewGroup buttons = panel.getDialog().findViewById(row);
            for (int i = 0; i < buttons.getChildCount(); i++) {
                count += buttons.getChildAt(i).isSelected() ? 1 : 0;
            }
        }
        assertEquals(selected.length, count);
        for (int id : selected) {
            assertTrue(panel.getDialog().findViewById(id).isSelected());
        }
        return panel;
    }

    @Test
    public void beautyPanelAppliesFilterMopiAndMeifu() {
        // On a fresh screen the choices are the none filter and level 0 for both mopi and meifu.
        DialogFragment panel = openBeautyPanel(R.id.none, R.id.mopi0, R.id.meifu0);
        for (int id : new int[]{R.id.meibai, R.id.mopi3, R.id.meifu2}) {
            panel.getDialog().findViewById(id).performClick();
        }
        assertTrue(panel.getDialog().isShowing());
        // Clicks leave the panel open. The camera view's filter config joins the filter, mopi and
        // meifu parts in that order.
        assertEquals("@adjust lut filter_white.png @beautify bilateral 60 3.5 2 @beautify face 0.4 480 640",
                ReflectionHelpers.getField(view(R.id.myGLSurfaceView), "mFilterConfig"));

        // Cancelling reaches BottomDialogFr.onDismiss, which restores the controls. Reopening
        // shows the last choices selected, which the activity passes back through instance().
        panel.getDialog().cancel();
        idle(0);
        for (int id : new int[]{R.id.menuLinearLayout, R.id.recordLinearLayout, R.id.exitBtn}) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        openBeautyPanel(R.id.meibai, R.id.mopi3, R.id.meifu2);
    }

    @Test
    public void lutFiltersLoadTheirImagesFromAssets() {
        List<String> loaded = new ArrayList<>();
        // The app's image callback is wrapped, so every load it serves is recorded, with "missing"
        // when it returns null.
        CGENativeLibrary.LoadImageCallback appCallback = activity.mLoadImageCallback;
        CGENativeLibrary.setLoadImageCallback(new CGENativeLibrary.LoadImageCallback() {
            @Override
            public Bitmap loadImage(String name, Object arg) {
                Bitmap bmp = appCallback.loadImage(name, arg);
                loaded.add(bmp == null ? "missing" : name);
                return bmp;
            }

            @Override
            public void loadImageOK(Bitmap bmp, Object arg) {
                appCallback.loadImageOK(bmp, arg);
            }
        }, null);
        openBeautyPanel(R.id.none, R.id.mopi0, R.id.meifu0).getDialog().findViewById(R.id.langman).performClick();
        assertEquals(List.of("filter_langman.png"), loaded);
        tap(R.id.recordBtn);
        // Taking a photo with a LUT filter loads the same image a second time.
        assertEquals(List.of("filter_langman.png", "filter_langman.png"), loaded);
        // An asset that does not exist yields null rather than an exception.
        assertNull(appCallback.loadImage("filter_missing.png", null));
    }

    @Test
    public void switchCameraAndFlashFollowTheCount() {
        String defaultMode = camera().getParameters().getFlashMode();
        tap(R.id.flashBtn);
        // On the camera opened at start, a flash tap leaves the mode unchanged and shows the
        // disabled icon.
        assertEquals(defaultMode, camera().getParameters().getFlashMode());
        assertEquals(R.drawable.btn_flash_disable, icon(R.id.flashBtn));

        tap(R.id.switchCameraBtn);
        assertEquals(R.drawable.btn_flash_close, icon(R.id.flashBtn));
        // After a switch, each tap cycles the mode from auto to on to off and back to auto, with
        // the icon matching the mode.
        String[] modes = {Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_AUTO};
        int[] icons = {R.drawable.btn_flash_auto, R.drawable.btn_flash_open, R.drawable.btn_flash_close, R.drawable.btn_flash_auto};
        for (int i = 0; i < modes.length; i++) {
            tap(R.id.flashBtn);
            assertEquals(modes[i], camera().getParameters().getFlashMode());
            assertEquals(icons[i], icon(R.id.flashBtn));
        }

        tap(R.id.switchCameraBtn);
        assertEquals(R.drawable.btn_flash_disable, icon(R.id.flashBtn));
    }

    @Test
    public void albumOpensThePickerForImagesAndVideos() {
        tap(R.id.albumBtn);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The test pins the request code and expects a content picker that accepts both images and
        // videos.
        assertEquals(22222, started.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        String types = String.join(" ", started.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        assertTrue(types.contains("image/") && types.contains("video/"));
    }

    @Test
    public void tapFocusesThereAndFallsBackOnFailure() {
        View cameraView = view(R.id.myGLSurfaceView);
        // The touch lands at 3/4 of the width and 1/4 of the height of the camera view.
        cameraView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                cameraView.getWidth() * 0.75f, cameraView.getHeight() * 0.25f, 0));
        Camera.Parameters parameters = camera().getParameters();
        // Camera focus areas use a −1000..1000 grid. The touch maps to (500, −500), and the area
        // spans 100 each way: (400, −600) to (600, −400).
        assertEquals(new Rect(400, -600, 600, -400), parameters.getFocusAreas().get(0).rect);
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());

        // When autofocus reports failure, the screen falls back to continuous video focus mode.
        shadowOf(camera()).invokeAutoFocusCallback(false, camera());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, camera().getParameters().getFocusMode());
    }
}
