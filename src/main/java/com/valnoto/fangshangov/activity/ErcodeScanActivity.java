/*
 * Runs a QR code scan. The camera preview opens on the SurfaceView's surface, and a CaptureHandler
 * drives decoding and calls back into handleDecode. The decoded text is returned to the caller as
 * a result intent holding a url, the method "post", and the form data "qrcode=<encoded text>".
 * onResume opens the camera at once if the surface already exists; otherwise it registers for
 * surfaceCreated, which opens it. onPause and onDestroy shut down the handler and the camera
 * driver.
 */
package com.valnoto.fangshangov.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.qrscan.ApiUrls;
import app.qrscan.CameraManager;
import app.qrscan.CaptureHandler;
import app.qrscan.TimeoutTimer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.valnoto.fangshangov.R;
import com.valnoto.fangshangov.view.ErcodeScanView;

import java.io.IOException;
import java.util.Vector;

/**
 * @description 扫描二维码
 */
public class ErcodeScanActivity extends Activity implements
        SurfaceHolder.Callback {

    /**
     * This is created only after the camera driver opens, and getHandler hands it out. It is set
     * to null on pause, so the next resume builds a fresh one.
     */
    private CaptureHandler captureHandler;
    private ErcodeScanView viewfinderView;
    /**
     * Tells resume whether it can open the camera immediately or must wait for surfaceCreated. It
     * also stops surfaceCreated from opening the camera twice.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private TimeoutTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    private SurfaceView surfaceView;
    private TextView titleText;
    private LinearLayout titleBackLayout;
    private String scanResult = "";  // 扫描获取的二维码内容

    /**
     * Rewinds after each beep so the next start() plays from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // If the driver fails to open, the method returns without creating a handler, so no
            // decoding happens until the next resume.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException | RuntimeException ioe) {
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(ErcodeScanActivity.this,
                    decodeFormats, characterSet);
        }
    }

    private void initBeepSound() {
        // The player is built only once. playBeep has already been set from the ringer mode by the
        // time this runs.
        if (playBeep && mediaPlayer == null) {
            // 当点按音量控制按钮时，把音量控制的目标指定为媒体流
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepCompletionListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // The asset descriptor is closed once setDataSource has taken it. On IOException
                // the partly built player is released and left null, so playBeepAndVibrate skips
                // the sound.
                file.close();
                mediaPlayer.setVolume(0.10f, 0.10f);
                //准备开始
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * 初始化组合控件
     */
    private void initViews() {
        viewfinderView = findViewById(R.id.viewfinder_view);
        surfaceView = findViewById(R.id.preview_view);
        titleBackLayout = findViewById(R.id.ll_title_back);
        titleText = findViewById(R.id.tv_title);
        titleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭Activity
                finish();
            }
        });
        titleText.setText("扫一扫");
    }

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        }
    }

    // 几种模式的情况，复位摄像头初始状态
    private void resetCameraState() {
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            // Registering here lets surfaceCreated open the camera once the surface exists.
            surfaceHolder.addCallback(this);
            // 设置Surface不需要自己的缓冲区
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Both fields are only ever set to null in this class, so CaptureHandler always receives
        // null formats and a null character set.
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep plays only in normal ringer mode, while vibration is always turned on.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    // 释放
    private void quitSynchronously() {
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    public void refreshViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * 获取到扫描结果
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // Restarting the timer marks activity just before the scan result is handed back.
        inactivityTimer.restartTimer();
        playBeepAndVibrate();
        //  解析扫描得到的二维码，获取内容
        scanResult = rawResult.getText();
        //  二维码内容可能包含"&"、"+"、"%"等符号，需要整体转码，否则无法正确获取其数据
        scanResult = Uri.encode(scanResult);
        Intent intent = new Intent();
        intent.putExtra("url", ApiUrls.scanUrl);
        intent.putExtra("method", "post");
        // Uri.encode also escapes "&" and "=", so scanned text "a&b=1" produces the data
        // "qrcode=a%26b%3D1".
        intent.putExtra("data", "qrcode="+scanResult);
        // The caller receives this in onActivityResult with RESULT_OK; the barcode bitmap is not
        // used.
        this.setResult(RESULT_OK, intent);
        finish();
    }

    public Handler getHandler() {
        return captureHandler;
    }

    public ErcodeScanView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_news_code_scan);
        // This must run before the CameraManager.get() calls made in onResume and onPause.
        CameraManager.init(getApplication());
        initViews();
        hasSurface = false;
        inactivityTimer = new TimeoutTimer(this);
    }


    @Override
    public void onDestroy() {
        inactivityTimer.stop();
        super.onDestroy();
        // onPause has normally cleared the handler by this point, so usually only closeDriver runs
        // again.
        quitSynchronously();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetCameraState();
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next resume wait for a new surfaceCreated before opening the
        // camera.
        hasSurface = false;
    }

}
