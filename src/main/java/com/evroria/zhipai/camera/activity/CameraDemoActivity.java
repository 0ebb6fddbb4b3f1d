/*
 * Runs a camera screen that previews through a GL surface view, applies a filter config string
 * built from three user-selected parts, and takes photos or records videos, each optionally after
 * a three-second countdown. Countdowns run on java.util.Timer threads and reach the main thread by
 * sending message codes 1024, 1025 and 1026 to handler, which starts recording, stops recording or
 * takes the photo. The mode switch sets isVideo, which RecordListener reads to choose photo or
 * video, while capture_status tracks the recording and paused states. Until the stored preference
 * says otherwise, an agreement dialog is shown before runtime permissions are requested, and a
 * broadcast with action "progress" can close the screen.
 */
package com.evroria.zhipai.camera.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.kyleduo.switchbutton.SwitchButton;
import com.evroria.zhipai.R;
import com.evroria.zhipai.camera.listener.OnDialogListener;
import com.evroria.zhipai.camera.util.SharePreferenceUtil;
import com.evroria.zhipai.camera.widget.AgreementDialog;
import com.evroria.zhipai.camera.widget.BottomDialogFr;
import com.evroria.zhipai.camera.widget.CountDownView;
import com.evroria.zhipai.camera.widget.MyButtons;
import com.evroria.zhipai.camera.widget.QMUITouchableSpan;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.wysaid.camera.CameraInstance;
import org.wysaid.myUtils.FileUtil;
import org.wysaid.myUtils.ImageUtil;
import org.wysaid.myUtils.MsgUtil;
import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.CameraGLSurfaceView;
import org.wysaid.view.CameraRecordGLSurfaceView;

public class CameraDemoActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String LOG_TAG = "libCGE_java";
    /**
     * Set in onCreate and returned by getInstance; it is null before the first onCreate and keeps
     * pointing at the last created instance afterwards.
     */
    public static CameraDemoActivity mCurrentInstance = null;
    /**
     * Request code passed to ActivityCompat.requestPermissions in checkPermission.
     */
    public static final int PERMISSIONS_REQUEST_STATE = 6688;

    public static CameraDemoActivity getInstance(){
        return mCurrentInstance;
    }

    /**
     * Posts the toast through mCameraView's message queue, so it can be called from callback or
     * timer threads and the toast still runs on the UI thread.
     */
    private void showText(final String text)
    {
        mCameraView.post(new Runnable() {
            @Override
            public void run() {
                MsgUtil.toastMsg(CameraDemoActivity.this, text);
            }
        });
    }

    /**
     * In photo mode, timerIndex 1 means the timer is on. The tick runs at 0 s, 1 s, 2 s and 3 s,
     * showing "3", "2", "1" and then "0". On the "0" tick it cancels the timer, sends 1026 so the
     * photo is taken on the main thread, and re-enables the button. With the timer off, the photo
     * is taken at once.
     */
    public void takePictureByTime(final View v){
        // Disabling the button blocks a second countdown from starting while one is running. The
        // timer path re-enables it only after the last tick.
        v.setEnabled(false);
        if (timerIndex%2 > 0) {

            // Hides every control except the record row for the length of the countdown. The 1026
            // handler restores them with showPrev.
            showRecord();
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                Integer timerTimes = 3;
                View sv = v;
                @Override
                public void run() {
                    // The tick runs on the Timer thread, so the value is copied into a final local
                    // and the TextView update is posted to the view's thread.
                    final String shown = timerTimes+"";
                    timerView.post(new Runnable() {
                        @Override
                        public void run() {
                            timerView.setVisibility(View.VISIBLE);
                            timerView.setText(shown);
                        }
                    });
                    // The check comes after the text post, so "0" is shown before capture. The
                    // decrement below still runs after the timer is cancelled, but no further
                    // ticks follow.
                    if (timerTimes <= 0) {
                        timerTimes = 3;
                        timer.cancel();
                        Message message = new Message();
                        message.what = 1026;
                        handler.sendMessage(message);
                        sv.post(new Runnable() {
                            @Override
                            public void run() {
                                sv.setEnabled(true);
                            }
                        });
                    }
                    timerTimes -= 1;
                }
            };
            timerView.setVisibility(View.VISIBLE);
            // Zero delay makes the first tick, showing "3", run immediately. Later ticks follow
            // every 1000 ms.
            timer.schedule(task, 0, 1000);

        }else{
            takePicture();
            v.setEnabled(true);
        }
    }

    /**
     * Captures a frame with the current filter config mCurrentConfig, so the saved photo matches
     * the preview. mCurrentConfig stays null until the first effect, mopi or meifu button goes
     * through onClick.
     */
    private void takePicture()
    {
        mCameraView.takePicture(new CameraGLSurfaceView.TakePictureCallback() {
            @Override
            public void takePictureOK(final Bitmap bmp) {
                // A null bitmap means the capture failed. The user gets a failure toast and
                // nothing is saved.
                if(bmp == null) {
                    showText("拍照失败!");
                    return;
                }

                final String path = ImageUtil.saveBitmap(bmp);
                // The bitmap is recycled only after saveBitmap has written it, and it is not used
                // again.
                bmp.recycle();

                showText("拍照成功");
                // The media scanner broadcast for the saved file path lets gallery apps list the
                // new photo.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
            }
        }, null, mCurrentConfig, 1.0f, true);
    }

    private TextView personal;
    private TextView service;

    /**
     * Uses the full display size in pixels as the recording size. On a 1080x2340 screen it presets
     * 1080x2340.
     */
    public void resetVideoSize() {
        WindowManager mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = mWm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int sWidth = size.x;
        int sHeight = size.y;

        Log.e("presetRecordingSize","presetRecordingSize"+sWidth+"x"+sHeight);
        mCameraView.presetRecordingSize(sWidth,sHeight);
    }

    /**
     * 0 means idle (set by finishVideoCapture), 1 means recording and 2 means paused.
     * RecordListener moves between 1 and 2 on each tap during a recording.
     */
    public Integer capture_status = 0;
    private String recordFilename;
    /**
     * Starts recording to a timestamped mp4 file, for example ".../rec_1700000000000.mp4", then
     * shows the finish button and elapsed-time text and starts the CountDownView. When that
     * countdown finishes, 1025 is sent and the recording ends.
     */
    private void captureVideo()
    {
        // Set before recording starts so that the first tap during recording sees 1 and pauses.
        capture_status = 1;
        Log.i(LOG_TAG, "Start recording...");

        //开始录制
        showRecord();
        recordFilename = ImageUtil.getPath() + "/rec_" + System.currentTimeMillis() + ".mp4";
        mCameraView.startRecording(recordFilename, new CameraRecordGLSurfaceView.StartRecordingCallback() {
            @Override
            public void startRecordingOver(boolean isOK) {
                // Writes the recording path into the file named by lastVideoPathFileName only
                // after the recorder reports success.
                if(isOK) {
                    FileUtil.saveTextContent(recordFilename, lastVideoPathFileName);
                }
                else {
                    showText("视频录制失败");
                }
            }
        });
        finishBtn.setVisibleEx(View.VISIBLE);
        tvvideoTimer.setVisibility(View.VISIBLE);
        cdv.startCountDown();

    }



    private boolean isAndroidQ = android.os.Build.VERSION.SDK_INT > 28;

    private MyButtons timerBtn;


    private MyButtons flashBtn;
    private MyButtons finishBtn;

    private TextView timerView;

    /**
     * Created during field initialisation, which binds it to the thread's looper. Timer threads
     * therefore send messages here so that camera and view calls run on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by the video countdown in RecordListener when it reaches zero.
                case 1024:
                    timerView.setVisibility(View.INVISIBLE);
                    captureVideo();
                    //launch video recording
                    break;
                // Sent by the CountDownView finish listener when the recording time runs out.
                case 1025:
                    showPrev();
                    finishVideoCapture();
                    break;
                // Sent by the photo countdown in takePictureByTime when it reaches zero.
                case 1026:
                    showPrev();
                    timerView.setVisibility(View.INVISIBLE);
                    takePicture();
                    break;
            }
        }
    };

    private CameraRecordGLSurfaceView mCameraView;
    /**
     * Toggled between 0 and 1 by the timer button. Odd means a countdown precedes each capture.
     */
    private Integer timerIndex = 0;
    /**
     * Incremented on every camera switch. Only its parity is used, to choose the flash icon and to
     * decide whether the flash button acts.
     */
    private Integer switchCamera = 0;
    /**
     * View ids of the current filter, mopi and meifu selections, passed to BottomDialogFr so it
     * can show them. They are updated in onClick.
     */
    private Integer imageFilter = R.id.none;
    private Integer meifu = R.id.meifu0;
    private Integer mopi = R.id.mopi0;
    private List<MyButtons> filterButtons;
    private List<MyButtons> meifuButtons;
    private List<MyButtons> mopiButtons;

    private View guoduView;
    private SwitchButton switchBt;

    public static final int ALBUM_CODE = 1;



    /**
     * The native library calls loadImage by name, for example "filter_white.png" from a lut entry
     * in EFFECT_CONFIGS. The image is decoded from the app assets, and null is returned if the
     * asset cannot be opened.
     */
    public CGENativeLibrary.LoadImageCallback mLoadImageCallback = new CGENativeLibrary.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String name, Object arg) {

            Log.i(LOG_TAG, "Loading file: " + name);
            AssetManager am = getAssets();
            InputStream is;

            try {
                is = am.open(name);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Can not open file " + name);
                return null;
            }

            Bitmap bmp = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
            }
            return bmp;
        }

        @Override
        public void loadImageOK(Bitmap bmp, Object arg) {
            Log.i(LOG_TAG, "Loading bitmap over, you can choose to recycle or cache");
            // Called once the native side is done with the bitmap, so it is recycled here.
            bmp.recycle();
        }
    };

    private String mCurrentConfig;

    /**
     * Indexed by the numeric tag of each filter button. Entry 0 is empty, which means no lut. Each
     * non-empty entry ends with a space so that it can be joined with the other two parts.
     */
    public static final String[] EFFECT_CONFIGS =
            {
                "",
                    "@adjust lut filter_white.png ",
                    "@adjust lut filter_langman.png ",
                    "@adjust lut filter_qingxin.png ",
                    "@adjust lut filter_weimei.png ",
                    "@adjust lut filter_fennen.png ",
                    "@adjust lut filter_huaijiu.png ",
                    "@adjust lut filter_landiao.png ",
                    "@adjust lut filter_qingliang.png ",
                    "@adjust lut filter_rixi.png ",
            };
    /**
     * Indexed by the mopi buttons' tags. The entries differ only in their first numeric argument,
     * and entry 0 adds nothing.
     */
    public static final String[] MOPI_CONFIGS =
            {
                    "",
                    "@beautify bilateral 20 3.5 2 ",
                    "@beautify bilateral 40 3.5 2 ",
                    "@beautify bilateral 60 3.5 2 ",
                    "@beautify bilateral 80 3.5 2 ",
                    "@beautify bilateral 100 3.5 2 ",
            };
    /**
     * Indexed by the meifu buttons' tags, in the same way, with entry 0 empty.
     */
    public static final String[] MEIFU_CONFIGS =
            {
                    "",
                    "@beautify face 0.2 480 640",
                    "@beautify face 0.4 480 640",
                    "@beautify face 0.6 480 640",
                    "@beautify face 0.8 480 640",
                    "@beautify face 1 480 640",
            };
    private String effect_config = EFFECT_CONFIGS[0];
    private String mopi_config = MOPI_CONFIGS[0];
    private String meifu_config = MEIFU_CONFIGS[0];


    private boolean isVideo = false;

    /**
     * Starts from FileUtil.getPath() and is reassigned in onCreate to a path inside the package
     * directory. The static value changes once an activity is created.
     */
    public static String lastVideoPathFileName = FileUtil.getPath()+"/lastVideoPath.txt";


    private TextView tvvideoTimer;

    private CountDownView cdv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published first, so that getInstance works while the rest of onCreate runs.
        mCurrentInstance = this;
        // isFirstEnterApp returns true only after saveFirstEnterApp has stored "not first". Until
        // then the agreement dialog is shown, and permissions are requested from its accept button
        // instead.
        if (!isFirstEnterApp()){
            alertDialog();
        }else{
            checkPermission();
        }

        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_camera_demo);
        lastVideoPathFileName = FileUtil.getPathInPackage(this, true) + "/lastVideoPath.txt";

        cdv = findViewById(R.id.recordBtn);
        mCameraView = findViewById(R.id.myGLSurfaceView);
        // Must be preset before the GL view creates its camera, so it comes before resetVideoSize
        // and the later listener setup.
        mCameraView.presetCameraForward(false);
        resetVideoSize();
        tvvideoTimer = findViewById(R.id.videoTimer);
        finishBtn = findViewById(R.id.finishBtn);
        timerView = findViewById(R.id.timer_text);
        personal = findViewById(R.id.personal_text);
        service = findViewById(R.id.service_text);

        personal.setOnClickListener(this);
        service.setOnClickListener(this);

        //拍照/录像切换
        switchBt = findViewById(R.id.sb_default_measure);
        // Changing mode while recording first ends the recording, restores the controls and stops
        // the countdown, so the new mode starts from an idle recorder.
        switchBt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if(mCameraView.isRecording()){
                    showPrev();
                    cdv.finishCountDown();
                    CameraDemoActivity.this.finishBtn.setVisibleEx(View.INVISIBLE);
                    finishVideoCapture();
                }
                isVideo = isChecked;
            }
        });

        //完成按钮
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrev();
                cdv.finishCountDown();
                CameraDemoActivity.this.finishBtn.setVisibleEx(View.INVISIBLE);
                finishVideoCapture();
            }
        });

//取消
        final MyButtons exitBtn = findViewById(R.id.exitBtn);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The exit button starts hidden. It becomes visible only when the beauty dialog reports
        // onDialogStop.
        exitBtn.setVisibleEx(View.INVISIBLE);

        cdv.setAddCountDownListener(new CountDownView.OnCountDownFinishListener() {
            @Override
            public void countDownFinished() {
                Message message = new Message();
                message.what = 1025;
                handler.sendMessage(message);
            }

            @Override
            public void countDownStep(Integer times) {
                // Converts a count in seconds to mm:ss. 75 gives M=1 and S=15, shown as "01:15".
                int M = times / 60;
                int S = times % 60;
                String str = String.format("%02d:%02d",M,S);
                tvvideoTimer.setText(str);
            }
        });

        // The CountDownView doubles as the shutter button. RecordListener handles both photo and
        // video mode.
        cdv.setOnClickListener(new RecordListener());

        MyButtons beautyBtn = findViewById(R.id.beautyBtn);
        beautyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                // The current selection ids are passed in so that the dialog opens with them
                // marked. While it is open, the menu and record rows and the exit button are
                // hidden.
                BottomDialogFr bottomDialogFr = BottomDialogFr.instance(imageFilter, mopi, meifu);
                bottomDialogFr.setOnDialogListener(new OnDialogListener() {
                    @Override
                    public void onDialogStop() {
                        findViewById(R.id.menuLinearLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.recordLinearLayout).setVisibility(View.VISIBLE);
                        exitBtn.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onDialogStart() {
                        findViewById(R.id.menuLinearLayout).setVisibility(View.INVISIBLE);
                        findViewById(R.id.recordLinearLayout).setVisibility(View.INVISIBLE);
                        exitBtn.setVisibility(View.INVISIBLE);

                    }
                });
                bottomDialogFr.show(fm, "BottomDialogFr");
            }

        });

        MyButtons switchCameraBtn = findViewById(R.id.switchCameraBtn);
        switchCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parity tracks the camera side. After an odd number of switches the flash shows
                // the closed icon and the flash button becomes active; after an even number it
                // shows the disabled icon.
                ++switchCamera;
                mCameraView.switchCamera();
                Resources res = getResources();
                if(switchCamera%2 != 0)
                    flashBtn.setSrc(res.getDrawable(R.drawable.btn_flash_close));
                else
                    flashBtn.setSrc(res.getDrawable(R.drawable.btn_flash_disable));
            }
        });

        MyButtons albumBtn = findViewById(R.id.albumBtn);
        albumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the Matisse picker for all media types in portrait, with in-picker capture
                // turned off. Its result returns through onActivityResult with
                // REQUEST_CODE_CHOOSE.
                Matisse.from(CameraDemoActivity.this)
                        .choose(MimeType.ofAll())
                        .capture(false)
                        .captureStrategy(new CaptureStrategy(true,"com.zhihu.matisse.sample.fileprovider"))
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideEngine())
                        .showSingleMediaType(false)
                        .originalEnable(false)
                        .forResult(REQUEST_CODE_CHOOSE);
            }
        });

        flashBtn = findViewById(R.id.flashBtn);
        flashBtn.setOnClickListener(new View.OnClickListener() {
            // Per-listener state: each click applies the mode at flashIndex and then advances it,
            // cycling auto, on, off, auto and so on. Clicks do nothing while switchCamera is even.
            int flashIndex = 0;
            String[] flashModes = {Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF};
            Integer[] flashImages = {R.drawable.btn_flash_auto, R.drawable.btn_flash_open, R.drawable.btn_flash_close};
            @Override
            public void onClick(View v) {
                if(switchCamera%2 != 0) {
                    mCameraView.setFlashLightMode(flashModes[flashIndex]);
                    Resources res = getResources();
                    flashBtn.setSrc(res.getDrawable(flashImages[flashIndex]));
                    flashIndex = (++flashIndex)%flashModes.length;
                }
            }
        });

        timerBtn = findViewById(R.id.timerBtn);
        timerBtn.setOnClickListener(new View.OnClickListener() {
            // Shows the icon for the current timerIndex and then flips it. From 0, the click shows
            // the open icon and sets 1 (timer on); the next click shows the close icon and sets 0.
            Integer[] timerImages = {R.drawable.btn_timer_open, R.drawable.btn_timer_close};
            @Override
            public void onClick(View v) {
                Resources res = getResources();
                timerBtn.setSrc(res.getDrawable(timerImages[timerIndex]));
                ++timerIndex;
                timerIndex = timerIndex % timerImages.length;
            }
        });

        mCameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getActionMasked() == MotionEvent.ACTION_DOWN)
                {
                    Log.i(LOG_TAG, String.format("Tap to focus: %g, %g", event.getX(), event.getY()));
                    // Normalises the touch point to 0..1 of the view size. A tap at (540, 960) on
                    // a 1080x1920 view focuses at (0.5, 0.5).
                    final float focusX = event.getX()/ mCameraView.getWidth();
                    final float focusY = event.getY()/ mCameraView.getHeight();
                    mCameraView.focusAtPoint(focusX, focusY, new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if(success) {
                                Log.e(LOG_TAG, String.format("Focus OK, pos: %g, %g", focusX, focusY));
                            }
                            else {
                                Log.e(LOG_TAG, String.format("Focus failed, pos: %g, %g", focusX, focusY));
                                // After a failed focus the camera is switched back to continuous
                                // video focus.
                                mCameraView.cameraInstance().setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                            }
                        }
                    });
                }
                // Returning true consumes every touch on the preview, not only ACTION_DOWN.
                return true;
            }
        });
        mCameraView.setFitFullView(true);

        IntentFilter intentFilter = new IntentFilter("progress");
        // Registers receiver for the "progress" action. onDestroy unregisters it, so the two calls
        // stay paired across the activity lifetime.
        registerReceiver(receiver, intentFilter);

        showPrev();

        // Must be set before any lut filter is applied, because the native side loads the lut
        // images through this callback.
        CGENativeLibrary.setLoadImageCallback(mLoadImageCallback, null);
    }

    /**
     * If any of storage read or write, camera or audio is missing, all four are requested together
     * under PERMISSIONS_REQUEST_STATE. Otherwise it only logs.
     */
    private void checkPermission(){
        //表示未授权时
        if (
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
        ) {
            //进行权限请求
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO},
                    PERMISSIONS_REQUEST_STATE);

        }else{
            Log.e(CameraDemoActivity.class.toString(),"111----111");
        }
    }

    /**
     * Hides the timer text, asks the recorder to end asynchronously and resets capture_status to
     * 0. The scanner broadcast for recordFilename is sent only from the end callback, once the
     * file has been written.
     */
    private void finishVideoCapture()
    {
        tvvideoTimer.setVisibility(View.INVISIBLE);
        Log.i(LOG_TAG, "End recording...");
        mCameraView.endRecording(new CameraRecordGLSurfaceView.EndRecordingCallback() {
            @Override
            public void endRecordingOK() {
                showText("视频录制结束");
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + recordFilename)));
            }
        });
        //结束录制
        capture_status = 0;
        finishBtn.setVisibleEx(View.INVISIBLE);
    }


    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Request code for the Matisse picker started from the album button.
     */
    private static final int REQUEST_CODE_CHOOSE = 22222;

    /**
     * Handles taps on the shutter. In photo mode it defers to takePictureByTime. In video mode,
     * when idle, it starts recording, after the three-tick countdown sending 1024 if timerIndex is
     * odd. During a recording each tap toggles pause and resume.
     */
    class RecordListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Locks on the class object, so that the isVideo and capture_status checks and updates
            // from overlapping clicks do not interleave.
            synchronized (RecordListener.class) {
                if(isVideo == false){
                    takePictureByTime(v);
                }else{
                    showRecord();
                    // While the video countdown runs the button stays disabled. The countdown's
                    // last tick re-enables it, as do the immediate-start and pause or resume
                    // paths.
                    v.setEnabled(false);
                    if (!mCameraView.isRecording()) {
                        if (timerIndex%2 > 0) {
                            final Timer timer = new Timer();
                            TimerTask task = new TimerTask() {
                                Integer timerTimes = 3;
                                View sv = v;
                                @Override
                                public void run() {
                                    final String shown = timerTimes+"";
                                    timerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            timerView.setVisibility(View.VISIBLE);
                                            timerView.setText(shown);
                                        }
                                    });
                                    if (timerTimes <= 0) {
                                        timerTimes = 3;
                                        timer.cancel();
                                        Message message = new Message();
                                        message.what = 1024;
                                        handler.sendMessage(message);
                                        sv.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                sv.setEnabled(true);
                                            }
                                        });
                                    }
                                    timerTimes -= 1;
                                }
                            };
                            timerView.setVisibility(View.VISIBLE);
                            timer.schedule(task, 0, 1000);

                        } else {
                            captureVideo();
                            v.setEnabled(true);
                        }
                    } else {
                        // Trace: status 1 pauses and then becomes 2. Status 2 resumes, is reset to
                        // 0 and then becomes 1. The two checks are ordered so that one tap takes
                        // only one branch.
                        if(capture_status == 1){
                            mCameraView.pause();
                            cdv.pauseCountDown();
                        }
                        if(capture_status == 2) {
                            mCameraView.resume();
                            cdv.resumeCountDown();
                            capture_status = 0;
                        }
                        capture_status++;
                        v.setEnabled(true);
                        // Restores the full control set after each pause or resume tap, which
                        // reverts the showRecord call made at the top of this branch.
                        showPrev();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the shared camera instance and releases the GL view before pausing it. onResume
        // relies on the view's own onResume to reopen the camera.
        CameraInstance.getInstance().stopCamera();
        Log.i(LOG_TAG, "activity onPause...");
        mCameraView.release(null);
        mCameraView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mCameraView.onResume();
    }

    @Override
    public void onClick(View view) {
        // Besides the two link labels, the ids listed here belong to buttons that pass this
        // activity as their listener. Each button's tag must parse to an index within the matching
        // config array.
        switch (view.getId()) {
            case R.id.personal_text:
                Uri uri = Uri.parse("http://www.vendor.example/data/personInfo.html");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                break;
            case R.id.service_text:
                Uri uri2 = Uri.parse("http://www.vendor.example/data/userAgreement.html");
                Intent it2 = new Intent(Intent.ACTION_VIEW, uri2);
                startActivity(it2);
                break;
            // Filter buttons: each clears the other selections, stores the chosen lut part and the
            // view id, and reapplies the combined config to both the preview and mCurrentConfig
            // for photos.
            case R.id.none:
            case R.id.meibai:
            case R.id.landiao:
            case R.id.fennen:
            case R.id.qingxin:
            case R.id.rixi:
            case R.id.langman:
            case R.id.weimei:
            case R.id.huaijiu:
            case R.id.qingliang:
                //滤镜
                clearSelectedFilterBtn();
                view.setSelected(true);
                effect_config = EFFECT_CONFIGS[Integer.parseInt(view.getTag().toString())];
                imageFilter = view.getId();
                mCurrentConfig = effect_config + mopi_config + meifu_config;
                mCameraView.setFilterWithConfig(effect_config + mopi_config + meifu_config);
                break;
            case R.id.mopi0:
            case R.id.mopi1:
            case R.id.mopi2:
            case R.id.mopi3:
            case R.id.mopi4:
            case R.id.mopi5:
                clearSelectedMopiBtn();
                view.setSelected(true);
                mopi_config = MOPI_CONFIGS[Integer.parseInt(view.getTag().toString())];
                mopi = view.getId();
                mCurrentConfig = effect_config + mopi_config + meifu_config;
                mCameraView.setFilterWithConfig(effect_config + mopi_config + meifu_config);
                break;
            case R.id.meifu0:
            case R.id.meifu1:
            case R.id.meifu2:
            case R.id.meifu3:
            case R.id.meifu4:
            case R.id.meifu5:
                clearSelectedMeifuBtn();
                view.setSelected(true);
                meifu_config = MEIFU_CONFIGS[Integer.parseInt(view.getTag().toString())];
                meifu = view.getId();
                mCurrentConfig = effect_config + mopi_config + meifu_config;
                mCameraView.setFilterWithConfig(effect_config + mopi_config + meifu_config);
                break;
            default:
                break;
        }
    }


    /**
     * The three setters supply the button lists used by the clear methods below. The lists are
     * kept as passed, so later changes to them are seen here.
     */
    public void setFilterButtons(List<MyButtons> filterButtons) {
        this.filterButtons = filterButtons;
    }

    public void setMopiButtons(List<MyButtons> mopiButtons) {
        this.mopiButtons = mopiButtons;
    }

    public void setMeifuButtons(List<MyButtons> meifuButtons) {
        this.meifuButtons = meifuButtons;
    }

    private void clearSelectedFilterBtn() {
        for(MyButtons b : filterButtons) {
            b.setSelected(false);
        }
    }

    private void clearSelectedMopiBtn() {
        for(MyButtons b : mopiButtons) {
            b.setSelected(false);
        }
    }

    private void clearSelectedMeifuBtn() {
        for(MyButtons b : meifuButtons) {
            b.setSelected(false);
        }
    }

    //判断状态栏是否可见
    private static boolean isStatusbarVisible(Activity activity) {
        // Reads the decor view's UI flags. OR-ing in SYSTEM_UI_FLAG_FULLSCREEN changes the value
        // only when that bit is missing, so true means the status bar is shown.
        int flag = activity.getWindow().getDecorView().getSystemUiVisibility();
        return (flag | View.SYSTEM_UI_FLAG_FULLSCREEN) != flag;
    }

    //隐藏状态栏
    public static void hideStatusBar(Activity activity) {
        // Adds the fullscreen flag while keeping the other flags, and does so only when it is not
        // already set.
        if (isStatusbarVisible(activity)) {
            int flag = activity.getWindow().getDecorView().getSystemUiVisibility()| View.SYSTEM_UI_FLAG_FULLSCREEN;
            activity.getWindow().getDecorView().setSystemUiVisibility(flag);
        }
    }

    /**
     * Shared reset used by showPrev and showRecord: each first hides the menu row, the record row
     * and the album button, then shows its own subset.
     */
    private void hiddenAll() {
        findViewById(R.id.menuLinearLayout).setVisibility(View.INVISIBLE);
        findViewById(R.id.recordLinearLayout).setVisibility(View.INVISIBLE);
        findViewById(R.id.albumBtn).setVisibility(View.INVISIBLE);
    }

    private void showPrev() {
        hiddenAll();
        findViewById(R.id.menuLinearLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.recordLinearLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.albumBtn).setVisibility(View.VISIBLE);
    }

    /**
     * Leaves only the record row visible, as during countdowns and recording.
     */
    private void showRecord() {
        hiddenAll();
        findViewById(R.id.recordLinearLayout).setVisibility(View.VISIBLE);
    }

    private void showBeauti() {
        hiddenAll();
    }

    // Method to create an image
    private Uri createImageUri() {
        // Check if external storage is available
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Insert an image entry into external storage
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            // Insert an image entry into internal storage
            return getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }


    public boolean isFirstEnterApp(){
        // The stored value is cast to String and compared with "not first", the same literal that
        // saveFirstEnterApp writes.
        String isFirst = (String)SharePreferenceUtil.getAttributeByKey(this, "SYSTEM_SET","zhipai_isfirst",0);
        return isFirst.equals("not first");
    }

    /**
     * Called only from the agreement dialog's accept button, so later launches skip the dialog.
     */
    public void saveFirstEnterApp(){
        SharePreferenceUtil.saveOrUpdateAttribute(this, "SYSTEM_SET","zhipai_isfirst","not first");
    }

    /**
     * 为《用户协议》和《隐私政策》设置颜色和点击事件*/

    private SpannableString generateSp(String str) {
        // Marks every occurrence of the user-agreement and privacy-policy markers in str with a
        // clickable colored span, each opening its own page. One pass is made per marker.
        SpannableString sp = new SpannableString(str);
        int start = 0;
        int index = 0;
        //找到所有《用户协议》和《隐私政策》并设置链接
        while (index > -1) {
            // The search resumes at start, just past the previous match, and the loop ends when
            // indexOf returns -1. In the dialog text each marker occurs once, so each loop sets
            // one span and then exits.
            index = str.indexOf("《用户协议》", start);
            if (index > -1) {
                start = index + "《用户协议》".length();
                QMUITouchableSpan userService =
                        new QMUITouchableSpan(getResources().getColor(R.color._0098FA),
                                getResources().getColor(R.color._0098FA),
                                getResources().getColor(R.color.white),
                                getResources().getColor(R.color.white)) {
                            @Override
                            public void onSpanClick(View widget) {
                                Uri uri = Uri.parse("http://www.vendor.example/data/userAgreement.html");
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(it);
                            }
                        };
                // The span covers exactly the matched marker, from index up to the end offset
                // saved in start.
                sp.setSpan(userService, index, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        // Both counters are reset so that the second marker is searched from the beginning of the
        // string.
        index = 0;
        start = 0;
        while (index > -1) {
            index = str.indexOf("《隐私政策》", start);
            if (index > -1) {
                start = index + "《隐私政策》".length();
                QMUITouchableSpan userService =
                        new QMUITouchableSpan(getResources().getColor(R.color._0098FA),
                                getResources().getColor(R.color._0098FA),
                                getResources().getColor(R.color.white),
                                getResources().getColor(R.color.white)) {
                            @Override
                            public void onSpanClick(View widget) {
                                Uri uri = Uri.parse("http://www.vendor.example/data/personInfo.html");
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(it);
                            }
                        };
                sp.setSpan(userService, index, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return sp;
    }
    /**
     * Shows the agreement text with its two linked markers. Accepting stores the flag and requests
     * permissions; declining closes the activity.
     */
    public void alertDialog() {

        new AgreementDialog(this,
                generateSp("感谢您使用美颜智拍APP！在使用美颜智拍之前，请您仔细阅读《用户协议》&《隐私政策》，我们将严格按照您同意的各项条款使用您的个人信息和提供服务。\n如您同意以上政策，请您点击“同意”并开始使用我们的产品，我们尽全力保护您的信息安全。"),
                null,
                "温馨提示")
                .setBtName("同意", "不同意")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            //拒绝按钮
                            case R.id.tv_dialog_no:
                                finish();
                                break;
                            //同意按钮
                            case R.id.tv_dialog_ok:
                                saveFirstEnterApp();
                                checkPermission();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Closes the activity when a broadcast carries the extra "msg" equal to "finish". Other values
     * are ignored.
     */
    public class UploadProgressReceiver extends BroadcastReceiver {
        /**
         * 重写方法 onReceive，用来接受传递过来的数据
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("msg");
            switch (msg) {
                case "finish":
                    finish();
                    break;
            }
        }
    }
    private UploadProgressReceiver receiver = new UploadProgressReceiver();
    int customFilterIndex = 0;


}
