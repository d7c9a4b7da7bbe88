/*
 * Shows a live stream from one device on a GL surface view, and lets the user stop it, take
 * snapshots, switch orientation and open the cloud recording list. onCreate reads the device from
 * the intent or from saved state, wires the listeners, creates a wake lock and calls doplay when
 * the network is up. doplay asks PlayVideoUtil for a stream and sets isplaying, and doStop acts
 * only while that flag is set. doStop calls cut, which requests a frame snapshot and then, on the
 * UI thread, posts an EventBus update on success, stops play and releases the wake lock. Whenever
 * play starts or stops, the surface and the default cover layout swap visibility.
 */
package com.fenvemex.skybo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.lib.ui.widget.GuideBar;
import com.android.common.lib.util.system.AndroidUtil;
import com.fenvemex.skybo.EventUtils;
import com.fenvemex.skybo.TGVideoHttper;
import com.fenvemex.skybo.data.DeviceData;
import com.fenvemex.skybo.utils.ScreenUtils;
import com.fenvemex.skybo.utils.TastManager;
import com.fenvemex.skybo.utils.ToolUtils;
import com.fenvemex.skybo.utils.screenshot.GlobalScreenshot;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.PlayVideoUtil;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.gl2.VideoGlSurfaceView;
import com.zentalix.yuanjian.family.Utils.req.SnapshotRequest;
import com.zentalix.yuanjian.family.Utils.req.StreamParams;
import com.xly.jktx.R;

import de.greenrobot.event.EventBus;

/**视频播放页面*/
public class VideoActivity extends Activity
{
    /**
     * Device whose stream is shown. It is read from the "device" intent extra, or else from saved
     * state, and onSaveInstanceState keeps it. doplay, cut and doCloudQuery read its nid, cid and
     * ipcname.
     */
    private DeviceData data;/**设备*/
    /**
     * Copy of data.nid. doplay parses it as a long, and doCloudQuery opens the cloud list only
     * when it is non-empty.
     */
    private String ipcId;/**设备id*/
    /**
     * Both full-screen buttons call changeScreen.
     */
    private ImageView btn_all_screen, btn_all_screen1;/**变为横屏按钮*/
    /**
     * Both snapshot buttons call saveScreenPhoto.
     */
    private ImageView btn_make_screen, btn_make_screen1;/** 拍照按钮*/
    private ImageView btn_play;/**播放键*/
    private ImageView iv_default;/**默认封面*/
    private RelativeLayout land_btn_layout;/**横屏状态下布局*/
    private RelativeLayout layout_default;/**默认封面布局*/
    private LinearLayout pro_btn_layout;/**竖屏状态下布局*/
    private TextView tv_name;
    private GuideBar guide_bar;
    /**
     * Set as soon as a stream request is sent, and cleared by doStop or by a stream callback
     * result of 0. It keeps doplay from sending a second request and doStop from taking a second
     * snapshot.
     */
    private boolean isplaying = false;
    /**
     * Passed to both the stream request and the snapshot requests. This class never changes it
     * from 0.
     */
    protected int playType = 0;
    /**
     * Passed to doSnapShot while playing. This class never changes it from -1.
     */
    private int fileId = -1;
    private VideoGlSurfaceView surfaceview;/**视频显示组价*/
    /**
     * Acquired in doplay and released in onPause, on a stream result of 0, and after stopPlay in
     * cut. Each release checks isHeld first, because releasing a lock that is not held throws.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Taken from the "isHistory" extra, defaulting to true. It decides whether the right guide-bar
     * button that opens the cloud list is shown.
     */
    private boolean isHistory = true;
    /**
     * Supplies the snapshot file paths and the names used when saving to the gallery.
     */
    private GlobalScreenshot screenshot;/**控件截图工具*/
 
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // This flag is set on the window before the layout is inflated, so the screen stays on for
        // the page's whole life, apart from the wake lock.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        TastManager.getInstance().addTask(VideoActivity.class);
        EventBus.getDefault().register(this);
        surfaceview = (VideoGlSurfaceView) findViewById(R.id.surface);
        guide_bar = (GuideBar) findViewById(R.id.guide_bar);
        guide_bar.setCenterText("实时视频");
        btn_play = (ImageView) findViewById(R.id.btn_play);
        layout_default = (RelativeLayout) findViewById(R.id.layout_default);
        pro_btn_layout = (LinearLayout) findViewById(R.id.pro_btn_layout);
        land_btn_layout = (RelativeLayout) findViewById(R.id.land_btn_layout);
        iv_default = (ImageView) findViewById(R.id.iv_default);
        btn_all_screen = (ImageView) findViewById(R.id.iv_all_screen);
        btn_all_screen1 = (ImageView) findViewById(R.id.iv_all_screen1);
        btn_make_screen = (ImageView) findViewById(R.id.iv_make_screen);
        btn_make_screen1 = (ImageView) findViewById(R.id.iv_make_screen1);
        tv_name = (TextView) findViewById(R.id.tv_name);
        // The intent extra takes priority. The saved bundle is read only when the intent carried
        // no device.
        if (getIntent()!=null){
            data = (DeviceData) getIntent().getSerializableExtra("device");
            isHistory = getIntent().getBooleanExtra("isHistory",true);
        }
        if (data == null&&savedInstanceState != null){
            data = (DeviceData) savedInstanceState.getSerializable("device");
        }
        if (data!=null){
            ipcId = data.nid;
            tv_name.setText(TextUtils.isEmpty(data.ipcname)?"":data.ipcname);
        }
        if (isHistory){
            guide_bar.setRightViewVisible(true);
        }else{
            guide_bar.setRightViewVisible(false);
        }
        screenshot = new GlobalScreenshot(this);
        initListener();
        initWakeLock();
        // Playback starts right away only when a network is available. Otherwise the cover stays
        // up and btn_play can retry later.
        if (AndroidUtil.isNetworkAvailable(this)){
            if (!isplaying){
                layout_default.setVisibility(View.GONE);
                surfaceview.setVisibility(View.VISIBLE);
                doplay();
            } 
        } else{
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
        }
    }
    
    private void initWakeLock()
    {
        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        // A SCREEN_DIM_WAKE_LOCK keeps the screen at least dimmed while held. It is created here
        // and acquired only in doplay.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "myVideoPlayer");
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Only the device is saved. A restored page takes isHistory from the intent or its default
        // and starts with isplaying false.
        outState.putSerializable("device", data);
        super.onSaveInstanceState(outState);
    }
    
    private void initListener(){
        // On a playing surface, a tap in portrait stops the stream and shows the cover, while a
        // tap in landscape toggles pro_btn_layout. The portrait branch clears isplaying, so the
        // landscape check cannot also fire on the same tap.
        surfaceview.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                if (isplaying&&getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    layout_default.setVisibility(View.VISIBLE);
                    surfaceview.setVisibility(View.GONE);
                    doStop();
                }
                if (isplaying&&getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    if (pro_btn_layout.getVisibility() == View.GONE){
                        pro_btn_layout.setVisibility(View.VISIBLE);
                    }else{
                        pro_btn_layout.setVisibility(View.GONE);
                    }
                }
            }
        });
        guide_bar.setOnLeftViewClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        // Stops playback first, through doCloudQuery, and then opens the cloud recording list.
        guide_bar.setOnRightViewClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                doCloudQuery();
            }
        });
       btn_make_screen.setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View v)
           {
               saveScreenPhoto();
           }
       });
       btn_make_screen1.setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View v)
           {
               saveScreenPhoto();
           }
       });
       btn_all_screen.setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View v)
           {
               changeScreen();
           }
       });
       btn_all_screen1.setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View v)
           {
               changeScreen();
           }
       });
       // Shows the surface and calls doplay. doplay ignores the tap if a stream is already
       // playing, and restores the cover if there is no network.
       btn_play.setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View v)
           {
               layout_default.setVisibility(View.GONE);
               surfaceview.setVisibility(View.VISIBLE);
               doplay();
           }
       });
    }
    
    /**
     * 处理需要主线程执行的操作
     **/
    public void onEventMainThread(String simpleName)
    {
        // Reacts only to a String event equal to this class's simple name. It shows TastManager's
        // conflict notice and stops any playing stream; other strings are ignored.
        if (!TextUtils.isEmpty(simpleName) && simpleName.equals(VideoActivity.class.getSimpleName()))
        {
            TastManager.getInstance().showConflict(this, simpleName);
            if (isplaying){
                layout_default.setVisibility(View.VISIBLE);
                surfaceview.setVisibility(View.GONE);
                doStop();
            }
        }
    }

    @Override
    protected void onStop()
    {
        Log.i("tag", "-->onStop");
        // Leaving the foreground stops the stream, which also takes a snapshot. On return the
        // cover is shown, and btn_play must be tapped to play again.
        if (isplaying){
            layout_default.setVisibility(View.VISIBLE);
            surfaceview.setVisibility(View.GONE);
            doStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        TastManager.getInstance().remveTask(VideoActivity.class);
        Log.i("tag", "-->VideoActivity,onDestroy");
        EventBus.getDefault().unregister(this);
        // Has no effect if onStop already stopped playback, because doStop checks isplaying.
        doStop();
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.i("tag", "-->onPause");
        // The lock is released on pause even though the stream keeps running until onStop.
        if (wakeLock != null){
            if (wakeLock.isHeld()){
                wakeLock.release();
            }
        }
    }
    
    private void changeScreen(){
        // Locks the page to the opposite orientation. Any other orientation value leaves it
        // unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    
    
    
    @Override
    public void onBackPressed()
    {
        // In landscape, back first returns to portrait. Only in portrait does it leave the page.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            super.onBackPressed();
        }
    }
    
    private void saveScreenPhoto(){
        // While playing, the frame comes from the stream through TGVideoHttper, using playType and
        // fileId. Otherwise ScreenUtils captures the current screen. In both cases the resulting
        // path is copied to the system gallery under screenshot.getName().
        if (isplaying){
            TGVideoHttper.getInstance().doSnapShot(this, playType, 0, fileId, screenshot.getFileName(), new TGVideoHttper.onShotListener(){
                @Override
                public void success(String path)
                {
                    AndroidUtil.savePhotoToSystemGallery(VideoActivity.this, path, screenshot.getName());
                    Toast.makeText(VideoActivity.this, "已保存到系统相册", Toast.LENGTH_SHORT).show();
                }
            });
        } else{
            ScreenUtils.GetandSaveCurrentImage(this, screenshot.getFileName(),new ScreenUtils.shotImageListener(){
                @Override
                public void success(String path)
                {
                    AndroidUtil.savePhotoToSystemGallery(VideoActivity.this, path, screenshot.getName());
                    Toast.makeText(VideoActivity.this, "已保存到系统相册", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void doplay()
    {
        if (isplaying == false)
        {
            if (ToolUtils.isNetworkAvailable(this))
            {
                // The flag and the wake lock are set before the request answers. A second doplay
                // or a doStop made while connecting therefore already sees the stream as playing.
                isplaying = true;
                wakeLock.acquire();
                StreamParams params =new StreamParams();
                // ipcId must hold a decimal number here, since Long.parseLong throws for null or
                // for other text.
                params.setNid(Long.parseLong(ipcId));
                params.setCid(data.cid);
                params.setPlayType(playType);
                PlayVideoUtil.getInstance().requestStream(params, new PlayVideoUtil.CallBackInterface()
                {
                    @Override
                    public void callBack(int result)
                    {
                        Log.i("tag", "-->doplay resule = "+ result);
                        // Here a result of 0 clears isplaying and releases the lock. Any other
                        // value is treated as playing, unless the stream was stopped meanwhile.
                        if (result == 0)
                        {
                            isplaying = false;
                            if (wakeLock.isHeld()){
                                wakeLock.release();
                            }
                        }else if (isplaying){
                            isplaying = true;
                        }

                    }

                    @Override
                    public void callBackProgress(String type, int progress) {
                        if (type.equals("play_time")) {
                        } else if (type.equals("file_time")) {
                        }
                    }
                }, surfaceview);
            } else{
                // Without a network, the page goes back to the cover and no request is sent.
                layout_default.setVisibility(View.VISIBLE);
                surfaceview.setVisibility(View.GONE);
                Toast.makeText(this, "请检查网络设置", Toast.LENGTH_SHORT).show();
            }
          
        }
    }

    private void doStop()
    {
        if (isplaying)
        {
            // The flag is cleared before cut is called, so a repeated doStop cannot request a
            // second snapshot or stop.
            isplaying = false;
            cut();
        }
    }

    private void cut()
    {
        Log.i("tag", "-->开始截图");
        SnapshotRequest sr = new SnapshotRequest();
        // One name per device and channel: nid "123" with cid 4 gives "p123c4.jpg". Each stop for
        // that device therefore targets the same file.
        final String fileName = "p" + data.nid + "c" + data.cid + ".jpg";
        sr.setFullFileName(screenshot.getFileName(fileName));
        sr.setPlayType(playType);
        sr.setRequestCallback(new RequestCallback()
        {
            @Override
            public void onPostExecute(final int result)
            {
                // The result may arrive on any thread. runOnUiThread moves the event post and the
                // stream stop onto the main thread.
                super.onPostExecute(result);     
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The snapshot is requested before stopPlay, so the last frame is captured
                        // from a stream that is still live. stopPlay and the lock release run
                        // whether the snapshot succeeded or failed.
                        if (result == 0) {
                            Log.i("tag", "-->截图成功：" + fileName);
                            //发送截图事件
                            EventBus.getDefault().post(EventUtils.videoBitmapUpata);
                        }
                        Log.i("tag", "-->stopPlay开始");
                        PlayVideoUtil.getInstance().stopPlay();
                        if (wakeLock != null){
                            if (wakeLock.isHeld()){
                                wakeLock.release();
                            }
                        }
                        Log.i("tag", "-->stopPlay结束");
                    }
                });
            }
        });
        // Sent after the callback is attached, so that the stop always follows the result.
        PersonManager.getPersonManager().doSnapshot(sr);
    }
    private void doCloudQuery(){
        // Playback is stopped and the cover shown before the list opens, so the live stream does
        // not keep running behind it.
        layout_default.setVisibility(View.VISIBLE);
        surfaceview.setVisibility(View.GONE);
        doStop();
        if (!TextUtils.isEmpty(ipcId)){
            Intent intent = new Intent(this, CloudVideoListActivity.class);
            intent.putExtra("ipc_id", ipcId);
            intent.putExtra("deviceName", data.ipcname);
            intent.putExtra("cid", data.cid);
            startActivity(intent);
        }          
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Portrait shows the guide bar and land_btn_layout and hides pro_btn_layout. Landscape
        // hides all three, and a tap on the surface then toggles pro_btn_layout.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            guide_bar.setVisibility(View.VISIBLE);
            pro_btn_layout.setVisibility(View.GONE);
            land_btn_layout.setVisibility(View.VISIBLE);
        }else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            guide_bar.setVisibility(View.GONE);
            pro_btn_layout.setVisibility(View.GONE);
            land_btn_layout.setVisibility(View.GONE);
        }
    }
}
