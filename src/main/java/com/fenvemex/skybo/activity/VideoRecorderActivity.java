/*
 * Records a short back-camera clip into the external cache directory and returns it as the
 * activity result. onCreate picks a camera size fitted to HEIGHT, resizes the surface to fit its
 * container, builds a VideoRecorder and ties recording to the checkbox. Checking the box starts
 * recording and a progress ticker; unchecking it stops both and deletes clips of MIN_DURATION or
 * less. The right guide-bar button returns the file's Uri with RESULT_OK only if the file exists
 * and is non-empty. Pausing stops the recorder and finishes the page.
 */
package com.fenvemex.skybo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.common.lib.ui.widget.GuideBar;
import com.android.common.lib.util.ui.UIUtils;
import com.fenvemex.skybo.utils.TastManager;
import com.fenvemex.skybo.widget.VideoRecorder;
import com.xly.jktx.R;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 录制视频界面
 */
public class VideoRecorderActivity extends Activity {
    private VideoRecorder recorder;
    private Camera.Size fitSize;
    /**
     * Target size passed to VideoRecorder.getFitSize when choosing the camera size.
     */
    private static final int HEIGHT = 640;
    @InjectView(R.id.cb_record)
    protected CheckBox cbRecord;
    @InjectView(R.id.progress)
    protected ProgressBar progress;
    /**
     * A 15000 ms limit that is passed to VideoRecorder and also sets the number of progress steps.
     * MIN_DURATION is 3000 ms.
     */
    private int MAX_DURATION = 1000 * 15;
    private int MIN_DURATION = 1000 * 3;
    @InjectView(R.id.surface)
    protected SurfaceView surface;
    /**
     * With 50 ms ticks, the progress bar maximum is 15000 / 50 = 300.
     */
    private static final long UPDATE_PROGRESS_TIME_SPACE = 50;
    private Runnable runUpdateProgress;
    /**
     * Time the ticker started, read by the too-short check. stopUpdateProgress resets it to 0.
     */
    private long start = 0;
    @InjectView(R.id.guide_bar)
    protected GuideBar guide;
    private File cacheFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_video_recoder);

        EventBus.getDefault().register(this);
        TastManager.getInstance().addTask(VideoRecorderActivity.class);
        ButterKnife.inject(this);
        // Set first so that every exit path other than the right button returns RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.USER_PRESENT");

        // The back camera is opened only to choose fitSize, and is stopped and released before the
        // recorder is built.
        if (null == fitSize) {
            Camera camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            fitSize = VideoRecorder.getFitSize(camera, HEIGHT, true);
            camera.stopPreview();
            camera.release();
        }
        guide.setOnLeftViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        guide.setOnRightViewClickListener(new View.OnClickListener() {           
            @Override
            public void onClick(View v) {
                if (null != cacheFile && cacheFile.exists() && 0 < cacheFile.length()){
                    Intent it = new Intent();
                    Uri data = Uri.fromFile(cacheFile);
                    it.setData(data);
                    setResult(RESULT_OK,it);
                }
                finish();
            }
        });
        surface.getHolder().setKeepScreenOn(true);
        // Posted so that it runs after layout, when the container has a real size. fitSize's width
        // and height are swapped before being scaled into the container.
        surface.post(new Runnable() {
            @Override
            public void run() {
                View v = findViewById(R.id.surface_container);
                UIUtils.Size size = new UIUtils.Size();
                size.width = v.getWidth();
                size.height = v.getHeight();
                UIUtils.Size fs = new UIUtils.Size();
                fs.width = fitSize.height;
                fs.height = fitSize.width;

                fs = UIUtils.scaleToSize(fs, size);

                ViewGroup.LayoutParams lp = surface.getLayoutParams();
                lp.width = fs.width;
                lp.height = fs.height;
                surface.setLayoutParams(lp);
            }
        });
        recorder = new VideoRecorder(surface, fitSize, MAX_DURATION);

        cbRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    // Every new recording asks for a fresh file. The previous cache file is
                    // deleted first, so only the latest clip is kept.
                    recorder.setOutputFileCreator(new VideoRecorder.OutputFileCreator() {
                        @Override
                        public File getOutputFile() {
                            cleanCacheFile();                            
                            String path =  getExternalCacheDir().getAbsolutePath() + File.separator + "_mov_"
                                    + System.currentTimeMillis() + ".mp4";
                            cacheFile = new File(path);
                            return cacheFile;
                        }
                    });
                    recorder.start();
                    startUpdateProgress();
                } else {
                    if (null != recorder){
                        recorder.stop();
                        long end = System.currentTimeMillis();
                        // Example: stopping at 2500 ms gives 3000 >= 2500, so the clip is deleted,
                        // and a stop at exactly 3000 ms is deleted too. When the ticker ends a
                        // recording, start is already 0, so the elapsed time is huge and the clip
                        // is kept.
                        if (MIN_DURATION >= (end - start)){
                            cleanCacheFile();
                        }
                    }
                    
                    stopUpdateProgress();
                }
            }
        });
        progress.setMax((int) (MAX_DURATION / UPDATE_PROGRESS_TIME_SPACE));// 更新进度条间隔为50毫秒
    }

    @Override
    protected void onPause() {
        // Any pause stops recording and finishes the page, whatever result was set last.
        if (null != recorder)
            recorder.stop();
        
        surface.getHolder().setKeepScreenOn(false);
        super.onPause();
        finish();
    }
    /**
     * 处理需要主线程执行的操作
     */
    public void onEventMainThread(String simpleName) {
        if (!TextUtils.isEmpty(simpleName)
                && simpleName.equals(VideoRecorderActivity.class.getSimpleName())) {
            TastManager.getInstance().showConflict(this, simpleName);
        }
    }
    @Override
    protected void onDestroy() {
        // The recorder is stopped before it is released, then set to null so later checks skip it.
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        TastManager.getInstance().remveTask(VideoRecorderActivity.class);
    }

    private void cleanCacheFile(){
        if (null != cacheFile){
            cacheFile.delete();
        }
    }
    private void startUpdateProgress() {
        if (null != progress) {
            start = System.currentTimeMillis();
            runUpdateProgress = new Runnable() {
                @Override
                public void run() {
                    long now = System.currentTimeMillis();
                    // Example: 1230 ms after the start gives 24. Passing 300 calls
                    // stopUpdateProgress, which unchecks the box and so stops the recorder.
                    int nProgress = (int) ((now - start) / UPDATE_PROGRESS_TIME_SPACE);
                    if (nProgress > MAX_DURATION / UPDATE_PROGRESS_TIME_SPACE) {
                        stopUpdateProgress();
                    } else {
                        progress.setProgress(nProgress);
                        progress.postDelayed(this, UPDATE_PROGRESS_TIME_SPACE);
                    }
                }
            };
            progress.postDelayed(runUpdateProgress, UPDATE_PROGRESS_TIME_SPACE);
        }
    }

    private void stopUpdateProgress() {
        // The null checks make repeated calls, such as the one set off by setChecked(false), do
        // nothing.
        if (null != runUpdateProgress && null != progress) {
            progress.removeCallbacks(runUpdateProgress);
            runUpdateProgress = null;
            start = 0;
            progress.setProgress(0);
            cbRecord.setChecked(false);
        }
    }
}
