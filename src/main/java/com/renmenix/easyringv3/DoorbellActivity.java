/*
 * Runs a live video call screen for one doorbell host. onCreate resolves the device id from the
 * intent, looks up the host record, starts a connection if none exists, and binds the OpenGL view
 * to that device's player. The connection manager reports status, responses, frame size, MP4 start
 * and snapshots through callbacks, which move to the UI thread through runOnUiThread or uiHandler;
 * uiHandler dispatches responses by numeric code. onResume registers this activity as listener and
 * requests the stream, and onPause hangs up and clears the listener. The static flags voiceOn,
 * recording and answered carry talk, record and answer state between the portrait and landscape
 * control sets, and onConfigurationChanged rebuilds the visible controls from them.
 */
package com.renmenix.easyringv3;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.HelpDialog;
import com.renmenix.easyringv3.adapter.InputDialog;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.database.DatabaseHelper;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.storage.SharedPrefs;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.util.ToastUtil;
import com.ixrelor.ipcam.lib.stream.IpCamPlayer;
import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.IntBytePair;
import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.CameraCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for both the portrait and landscape button sets, and receives live info, OpenGL
 * view and action callbacks; the last four action callbacks in the class are left empty.
 */
public class DoorbellActivity extends AppCompatActivity implements View.OnClickListener, RealLiveInfoInterface, CameraCallback, ActionListener {

    /**
     * These flags are static, so they outlive one instance and are shared by every
     * DoorbellActivity. hangUp, the disconnect branch of onStatusChanged and onDestroy are where voiceOn and
     * recording get turned back off.
     */
    public static boolean voiceOn = false;
    /**
     * Flipped by toggleRecord and by the landscape record case of onClick before handleRecord
     * runs, so handleRecord acts on the new value; resetRecordState turns it back off when a start
     * fails.
     */
    public static boolean recording = false;
    /**
     * Set true by the answer button and by onResume, false by the hang-up buttons;
     * onConfigurationChanged reads it to decide whether the portrait call controls and timer are
     * shown.
     */
    public static boolean answered = false;

    /**
     * Host record found by did in onCreate. Its online value (0 disconnected, 1 connecting, 2
     * connected, 3 wrong password, as isHostOnline reads it) decides whether most device commands
     * are sent.
     */
    private HostDevBean hostBean;

    /**
     * Device id taken from the intent: the did extra when pushflag is set, otherwise _did from the
     * extras bundle.
     */
    private String did;

    /**
     * Draws decoded frames. onCreate binds it to the device's player and makes this activity its
     * callback target, and snapShot on it leads to onSnapshot.
     */
    private OpenGLCameraView cameraView;

    /**
     * Portrait controls. The fields ending in Lan are the landscape counterparts, shown only while
     * onConfigurationChanged sees landscape.
     */
    private TextView handUpButton;
    private TextView answerButton;
    private TextView noVoiceButton;
    private TextView photoButton;
    private TextView recordButton;
    private TextView qualityButton;
    private TextView handUpLanButton;

    /**
     * Landscape-only containers, hidden in portrait and shown in landscape by
     * onConfigurationChanged.
     */
    private RelativeLayout lanLayout1;
    private RelativeLayout lanLayout2;
    private LinearLayout handUpAnswerLayout;
    private LinearLayout doorInfoLayout;
    private View titleBar;
    private RelativeLayout titleLayout;
    private TextView titleText;
    private Toolbar toolbar;

    private TextView photoLanButton;
    private TextView recordLanButton;
    private TextView voiceLanButton;
    private TextView qualityLanButton;

    /**
     * Resolution label, written by initViews, startLiveStream, switchQuality and the handling of
     * response codes 801 and 2.
     */
    private TextView qualityValue;
    /**
     * Stream stats, filled by onUpdateFpsAndOnlines only while orientation is portrait.
     */
    private TextView fpsView;
    private TextView onlinesView;
    private TextView speedView;
    private TextView scaleView;

    /**
     * Shows the talk timer text written by timerTask; cleared whenever voice is turned off.
     */
    private TextView stateView;

    private TextView noVoiceView;
    private TextView photoView;
    private TextView recordView;
    private TextView qualityView;
    private TextView lineView;

    /**
     * Recording overlay of time and blinking dot: shown by onInitMp4Res on success, hidden when
     * recording stops.
     */
    private RelativeLayout recordLayout;
    private TextView recordTimeView;
    private ImageView recordPointView;

    /**
     * Frame size reported by onVideoSizeChanged. Both stay 0 until the first frame arrives, and handleRecord will
     * not start an MP4 while either is 0.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Singleton connection manager; every device command and local audio switch goes through it,
     * keyed by did.
     */
    private DeviceConnectionManager IpCamera;
    /**
     * Starts as portrait and changes only in onConfigurationChanged; stats updates, icon choices
     * in hangUp and back handling branch on it.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Read from the pushflag extra; it selects which intent extra holds the device id.
     */
    private boolean pushFlag = false;

    /**
     * Toggled between 2 and 1 by the quality buttons before switchQuality runs; the code 801
     * handler reads it to pick the label.
     */
    private int qualityMode = 2;// 高清1  标清2
    /**
     * Makes the disconnect handling in onStatusChanged run once for this instance; nothing in the
     * class sets it back to false.
     */
    private boolean disconnectHandled = false;

    /**
     * Static: set to 1 once onCreate has found the host, back to 0 in onDestroy.
     */
    public static int activeFlag = 0;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the activity, the main thread. Response handling, both timers and the delayed
     * tasks all run there, which is why they can touch views.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 123456 comes from onVideoSizeChanged with no data bundle, so it must be handled before the
            // bundle lookups below. It clears the title background and closes the loading dialog
            // once video arrives.
            if (msg.what == 123456) {
                titleLayout.setBackgroundColor(getResources().getColor(R.color.translate));
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                return;
            }

            // All other messages come from onAlarmChanged(): "resp" holds the payload and "did" the device id.
            // Messages for a did that HostFragment cannot find are dropped.
            Bundle b = msg.getData();
            // did here is the bundle's device id and shadows the field, so comparisons with the
            // screen's own device use DoorbellActivity.this.did.
            byte[] dst = b.getByteArray("resp");
            String did = b.getString("did");
            HostDevBean host = HostFragment.findHost(DoorbellActivity.this, did);
            if (host == null)
                return;

            switch (msg.what) {
                // Code 801 carries a result int at offset 0. A 0 sets all three quality labels
                // from qualityMode (1 gives HD, anything else SD), and any other value shows the
                // failure toast. The loading dialog is closed first in both cases.
                case 801:
                    if (loadingDialog != null && loadingDialog.isShowing()) {//动画停止
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                    int ret0 = ByteUtils.readInt(dst, 0);
                    if (ret0 == 0) {
                        if (qualityMode == 1) {
                            qualityValue.setText(getString(R.string.live_quality_hd));
                            qualityView.setText(getString(R.string.live_quality_hd));
                            qualityLanButton.setText(getString(R.string.live_quality_hd));
                        } else {
                            qualityValue.setText(getString(R.string.live_quality_sd));
                            qualityView.setText(getString(R.string.live_quality_sd));
                            qualityLanButton.setText(getString(R.string.live_quality_sd));
                        }

                    } else {
                        ToastUtil.showToast(DoorbellActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                // Reply to command 16, the encoded password sent from onStatusChanged status 2 or
                // from the password dialog. A 0 sets online to 2 before startLiveStream runs its
                // isHostOnline check. Any other value sets online to 3.
                case 16:
                    int pw_result = ByteUtils.readInt(dst, 0);
                    if (pw_result == 0) {// 登录成功
                        host.online = 2;
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        startLiveStream();
                        ToastUtil.showToast(DoorbellActivity.this, getString(R.string.connstus_connected));
                    } else { // 登录失败
                        host.online = 3;
                        // The wrong-password toast shows only for this screen's device and only
                        // while a loading dialog is open.
                        if (did.equals(DoorbellActivity.this.did) && loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                            ToastUtil.showToast(DoorbellActivity.this, getString(R.string.connstus_wrong_password));
                        }
                    }
                    break;
                // Code 2 carries four ints at offsets 0, 4, 8 and 12. Width, height and fps come
                // from the last three, so at least 16 bytes are required; anything shorter or null
                // shows 0 x 0.
                case 2:
                    if (dst != null && dst.length >= 16) {
                        int tmp1;
                        tmp1 = ByteUtils.readInt(dst, 0);

                        int VideoWidth = ByteUtils.readInt(dst, 4);
                        int VideoHeight = ByteUtils.readInt(dst, 8);
                        int VideoFps = ByteUtils.readInt(dst, 12);
                        Log.i("aaaa", "VideoWidth:" + VideoWidth + "--VideoHeight:" + VideoHeight);
                        // Any one of the four matches gives the HD label: 1280x720 and 1080x1920
                        // both qualify, while 640x480 matches none and shows the QVGA label.
                        if (VideoWidth == 1280 || VideoHeight == 720 || VideoWidth == 1080 || VideoHeight == 1920) {
                            qualityValue.setText(getText(R.string.live_quality_hd));
                        } else {
                            qualityValue.setText(getText(R.string.live_quality_qvga));
                        }
                        // Hands the reported size to this host's player, then turns sound params
                        // and the speaker on for hostBean.did.
                        IpCamera.findConnection(hostBean.did).setFrameSize(VideoWidth, VideoHeight);
                        IpCamera.setSoundParams(hostBean.did, true, (byte) 0, (byte) 0);
                        IpCamera.setSpeakerEnabled(hostBean.did, true);
                    } else {
                        qualityValue.setText("0 x 0");
                    }
                    break;

            }
        }
    };

    /**
     * One slot shared by every loading dialog. Each opener stores its new dialog here, and each
     * closer dismisses it and sets the field to null, so the field always refers to the most
     * recently opened dialog.
     */
    private CountdownLoadingDialog loadingDialog = null;
    /**
     * 初始化界面控件
     */
    private void initViews() {
        scaleView = (TextView) findViewById(R.id.tv_scale);
        titleBar = findViewById(R.id.in_title);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_title);
        // Needs hostBean, so initViews can only run after onCreate has resolved the host.
        titleText.setText(hostBean.name);
        // Blank toolbar title, so the host name appears only in titleText.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        // The toolbar back arrow finishes directly, unlike the back key, which goes through
        // handleBack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cameraView = (OpenGLCameraView) findViewById(R.id.glCameraView);

        handUpButton = (TextView) findViewById(R.id.tv_hand_up);
        answerButton = (TextView) findViewById(R.id.tv_answer);
        noVoiceButton = (TextView) findViewById(R.id.tv_no_voice);//关闭声音
        photoButton = (TextView) findViewById(R.id.tv_photo);//抓图
        recordButton = (TextView) findViewById(R.id.tv_record);//录像
        qualityButton = (TextView) findViewById(R.id.tv_quality);//视频质量
        // Every button routes to onClick, which switches on the view id.
        handUpButton.setOnClickListener(this);
        answerButton.setOnClickListener(this);
        noVoiceButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        qualityButton.setOnClickListener(this);

        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        lanLayout1 = (RelativeLayout) findViewById(R.id.rl_lan_1);
        lanLayout2 = (RelativeLayout) findViewById(R.id.rl_lan_2);
        handUpAnswerLayout = (LinearLayout) findViewById(R.id.ll_hand_up_answer);
        doorInfoLayout = (LinearLayout) findViewById(R.id.ll_door_info);

        photoLanButton = (TextView) findViewById(R.id.tv_photo_lan);
        recordLanButton = (TextView) findViewById(R.id.tv_record_lan);
        voiceLanButton = (TextView) findViewById(R.id.tv_voice_lan);
        handUpLanButton = (TextView) findViewById(R.id.tv_hand_up_lan);
        qualityLanButton = (TextView) findViewById(R.id.tv_quality_lan);
        photoLanButton.setOnClickListener(this);
        recordLanButton.setOnClickListener(this);
        voiceLanButton.setOnClickListener(this);
        handUpLanButton.setOnClickListener(this);
        qualityLanButton.setOnClickListener(this);

        qualityValue = (TextView) findViewById(R.id.tv_fbl_val);
        fpsView = (TextView) findViewById(R.id.tv_fps);
        onlinesView = (TextView) findViewById(R.id.tv_onlines);
        speedView = (TextView) findViewById(R.id.tv_speed);
        qualityValue.setText("标清");
        stateView = (TextView) findViewById(R.id.tv_doorbell_state);
        // These four use the same ids as noVoiceButton, photoButton, recordButton and
        // qualityButton, so each pair refers to one view; these fields are used for visibility
        // changes.
        noVoiceView = (TextView) findViewById(R.id.tv_no_voice);
        photoView = (TextView) findViewById(R.id.tv_photo);
        recordView = (TextView) findViewById(R.id.tv_record);
        qualityView = (TextView) findViewById(R.id.tv_quality);
        lineView = (TextView) findViewById(R.id.tv_line);
        recordLayout = (RelativeLayout) findViewById(R.id.rl_recode);
        recordTimeView = (TextView) findViewById(R.id.tv_recode_time);
        recordPointView = (ImageView) findViewById(R.id.iv_recode_point);
    }


    /**
     * Stats arrive through the live-info listener registered in onCreate. Updates are posted with
     * runOnUiThread and skipped unless orientation is portrait. For example, fps 15 and bitrate
     * 256 show as 15fps and 256kb/s.
     */
    @Override
    public void onUpdateFpsAndOnlines(int fps, int multiOnlines, int bitrate) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fpsView.setText("" + fps + "fps");
                    onlinesView.setText("" + multiOnlines);
                    speedView.setText("" + bitrate + "kb/s");
                }
            });
        }
    }

    /**
     * Changes stream quality in two steps and does nothing offline beyond isHostOnline's toast.
     * Right away it opens a dialog, relabels the three quality views, sends command 3 with
     * OutputModeCommand.build(0, 1) to device type 1, and turns sound params off. After 300 ms it
     * resets the quality button and sends stream init command 1. Example: starting from
     * qualityMode 2, one press passes 1, so the labels read HD and the command uses
     * StreamInitCommand.build(1, 2, 0).
     */
    private void switchQuality(final int quality) {
        if (isHostOnline(this, hostBean)) {
            loadingDialog = new CountdownLoadingDialog(this, getText(R.string.dialog_loading).toString(), true);
            loadingDialog.show();
            if (quality == 1) {
                qualityValue.setText(getString(R.string.live_quality_hd));
                qualityView.setText(getString(R.string.live_quality_hd));
                qualityLanButton.setText(getString(R.string.live_quality_hd));
            } else {
                qualityValue.setText(getString(R.string.live_quality_sd));
                qualityView.setText(getString(R.string.live_quality_sd));
                qualityLanButton.setText(getString(R.string.live_quality_sd));
            }

            byte[] tmpOutputModeData = (byte[]) (ToastUtil.OutputModeCommand.build(0, 1));
            if (IpCamera.getDeviceType(did) == 1) {
                CameraCommand tmpCmd = new CameraCommand(did, 0, 3, tmpOutputModeData);
                IpCamera.sendCommand(tmpCmd);
            }

            IpCamera.setSoundParams(hostBean.did, false, (byte) 0, (byte) 0);
            // The delay sends the stream init 300 ms after the output-mode command and the sound
            // change. orientation is read when the Runnable runs, not when it is posted.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Tag 0 and the normal icon restore the button's idle look; in landscape only
                    // the icon changes.
                    qualityButton.setTag(Integer.valueOf(0));
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        CommUtil.setDrawableTop(DoorbellActivity.this, qualityButton, R.mipmap.real_live_quality);
                        qualityButton.setTextColor(getResources().getColor(R.color.color_text_7c));
                    } else {
                        CommUtil.setDrawableTop(DoorbellActivity.this, qualityButton, R.mipmap.real_live_quality_land);
                    }
                    byte[] param2 = ToastUtil.StreamInitCommand.build(quality, 2, 0);
                    CameraCommand localCameraCommand = new CameraCommand(did, 0, 1, param2);
                    IpCamera.sendCommand(localCameraCommand);
                }
            }, 300);
        }
    }

    /**
     * Requests the live stream with fixed values through applyVideoParams: STREAM_SECOND, 15 fps,
     * bitrate 256, gop 1, desc 0. The label shows HD only if that stream type's value is 1,
     * otherwise QVGA. Runs from onResume and after a successful login reply (code 16).
     */
    private void startLiveStream() {
        if (isHostOnline(this, hostBean)) {
            int streamType = ToastUtil.StreamType.STREAM_FIRST.getValue();

            streamType = ToastUtil.StreamType.STREAM_SECOND.getValue();

            if (streamType == 1) {
                qualityValue.setText(getString(R.string.live_quality_hd));
            } else {
                qualityValue.setText(getString(R.string.live_quality_qvga));
            }

            byte quality = 2;
            byte desc = 0;
            int iFps = 15;
            int bitrate = 256;
            int gop = 1;

            applyVideoParams(streamType, quality, desc, iFps, bitrate, gop);
        }
    }

    /**
     * Flips voiceOn and keeps icon, timer and device in step. Turning on starts timerTask from
     * 00:00:00. Turning off stops it and clears the counter, so the next talk counts from zero.
     * Device type 1 then gets command 6 built by SpeakCommand, and setPlayEnabled follows the new
     * voiceOn. Only the portrait icon changes here; the landscape voice case in onClick repeats
     * these steps with its own icons.
     */
    private void toggleVoice() {

        voiceOn = !voiceOn;
        if (voiceOn) {
            CommUtil.setDrawableTop(this, noVoiceButton, R.mipmap.door_bell_scilen_no_select);
            stateView.setText("00:00:00");
            // post runs timerTask at once, and it then reposts itself every second until
            // removeCallbacks stops it.
            uiHandler.post(timerTask);
        } else {
            CommUtil.setDrawableTop(this, noVoiceButton, R.mipmap.door_bell_scilen_select);
            // Without removal the self-reposting timer would keep ticking after voice is off.
            uiHandler.removeCallbacks(timerTask);
            timeBuilder.setLength(0);
            elapsedSeconds = 0;
            stateView.setText("");
        }

        if (IpCamera.getDeviceType(did) == 1) {
            byte[] tmpOutputModeData = (byte[]) (ToastUtil.SpeakCommand.build(0, 1281, 320, (byte) 0));
            CameraCommand tmpCmd = new CameraCommand(did, 0, 6, tmpOutputModeData);
            IpCamera.sendCommand(tmpCmd);
        }
        IpCamera.setPlayEnabled(did, voiceOn);
    }

    /**
     * Rolls back a failed start (invalid size or MP4 init failure): clears the flag and resets
     * both the portrait and landscape record icons.
     */
    private void resetRecordState() {
        recording = false;
        CommUtil.setDrawableTop(this, recordButton, R.mipmap.door_bell_record_no_select);
        CommUtil.setDrawableTop(this, recordLanButton, R.mipmap.door_bell_lan_record_select);
    }

    /**
     * Names the file as the device video path plus host name, an underscore, the current epoch
     * milliseconds and .mp4. Starting only asks the manager to open the file; the overlay and
     * timer begin later in onInitMp4Res. Stopping hides the overlay, passes false with a 0x0 size,
     * stops recordTimerTask, resets its counter and shows a saved toast.
     */
    private void handleRecord(int status) {//处理录像事件：status:0--开始录像  1--停止录像
        if (isHostOnline(this, hostBean)) {
            String path = CommUtil.getVideoPath(this, did);
            String filename = path + hostBean.name + "_" + new Date().getTime() + ".mp4";

            if (status == 0) {//开始录像
                if (filename == null)
                    return;
                loadingDialog = new CountdownLoadingDialog(this, getText(R.string.dialog_loading).toString(), true);
                loadingDialog.show();
                // The size comes from onVideoSizeChanged. Before the first frame both values are 0 and recording
                // cannot start. The loading dialog shown above is closed by onInitMp4Res.
                if (videoWidth > 0 && videoHeight > 0) {
                    // true with file name and size starts writing; the outcome returns through
                    // onInitMp4Res.
                    IpCamera.setStreamParams(did, true, filename, videoWidth, videoHeight);
                } else {
                    ToastUtil.showToast(this, "视频的宽高有误");
                    resetRecordState();
                }
            } else {//结束录像
                recordLayout.setVisibility(View.GONE);
                recordTimeView.setVisibility(View.GONE);
                recordPointView.setVisibility(View.GONE);
                IpCamera.setStreamParams(did, false, filename, 0, 0);
                // Removing the callback ends the self-reposting recordTimerTask, and the zeroed
                // counter makes the next recording start at 00:00:00.
                uiHandler.removeCallbacks(recordTimerTask);
                recTimeBuilder.setLength(0);
                recElapsedSeconds = 0;
                ToastUtil.showToast(this, getString(R.string.save_success));
            }
        }
    }

    /**
     * Portrait record path: flips recording, swaps the portrait icon, then calls handleRecord(0)
     * to start or handleRecord(1) to stop. The landscape record case in onClick does the same with
     * landscape icons. onDestroy also calls this to stop a running recording.
     */
    private void toggleRecord() {//切换录像状态
        recording = !recording;
        if (recording) {//开始录像  0
            CommUtil.setDrawableTop(this, recordButton, R.mipmap.door_bell_record_select);
        } else {//停止录像  1
            CommUtil.setDrawableTop(this, recordButton, R.mipmap.door_bell_record_no_select);
        }
        if (recording) {
            this.handleRecord(0);
        } else {
            this.handleRecord(1);
        }
    }

    /**
     * setVideoParams is called even when the host is offline. Only the stream init command below requires a
     * connected host.
     */
    private void applyVideoParams(int streamType, byte quality, byte desc, int iFps, int bitrate, int gop) {
        IpCamera.setVideoParams(this.did, iFps, bitrate, gop, desc, streamType);

        if (isHostOnline(this, hostBean)) {
            // streamType goes in the first argument, the slot that switchQuality fills with the
            // chosen quality.
            byte[] param = ToastUtil.StreamInitCommand.build(streamType, 2, desc);
            CameraCommand localCameraCommand = new CameraCommand(this.did, 0, 1, param);
            IpCamera.sendCommand(localCameraCommand);

        }

    }

    //时间
    private int elapsedSeconds = 0;
    private StringBuffer timeBuilder = new StringBuffer();
    //通话计时
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Splits the count into h:m:s before display. For example, 125 gives seconds 5,
            // minutes 2 and hours 0, shown as 00:02:05; each part below 10 gets a leading zero.
            timeBuilder.setLength(0);
            seconds = elapsedSeconds % 60;
            minutes = elapsedSeconds / 60;
            hours = minutes / 60;
            if (hours < 10) {
                timeBuilder.append("0" + hours);
            } else {
                timeBuilder.append(hours);
            }
            timeBuilder.append(":");
            if (minutes < 10) {
                timeBuilder.append("0" + minutes);
            } else {
                timeBuilder.append(minutes);
            }
            timeBuilder.append(":");
            if (seconds < 10) {
                timeBuilder.append("0" + seconds);
            } else {
                timeBuilder.append(seconds);
            }
            // The current count is shown before the increment, so the first tick displays
            // 00:00:00; the task reposts itself every 1000 ms until removed.
            stateView.setText(timeBuilder);
            elapsedSeconds++;
            uiHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Scratch fields written and read only by timerTask.
     */
    private int hours;
    private int minutes;
    private int seconds;
    //录像时间
    private int recElapsedSeconds = 0;
    private StringBuffer recTimeBuilder = new StringBuffer();
    /**
     * Toggled on each tick, so the red dot alternates between visible and gone one second at a
     * time.
     */
    private boolean recBlink = false;
    //录像计时，红点闪烁
    private Runnable recordTimerTask = new Runnable() {
        @Override
        public void run() {
            // Same h:m:s formatting as timerTask, driven by recElapsedSeconds. For example, 59
            // shows 00:00:59 and the next tick, 60, gives seconds 0 and minutes 1, shown as
            // 00:01:00.
            recTimeBuilder.setLength(0);
            recSeconds = recElapsedSeconds % 60;
            recMinutes = recElapsedSeconds / 60;
            recHours = recMinutes / 60;
            if (recHours < 10) {
                recTimeBuilder.append("0" + recHours);
            } else {
                recTimeBuilder.append(recHours);
            }
            recTimeBuilder.append(":");
            if (recMinutes < 10) {
                recTimeBuilder.append("0" + recMinutes);
            } else {
                recTimeBuilder.append(recMinutes);
            }
            recTimeBuilder.append(":");
            if (recSeconds < 10) {
                recTimeBuilder.append("0" + recSeconds);
            } else {
                recTimeBuilder.append(recSeconds);
            }
            recordTimeView.setText(recTimeBuilder);
            if (recBlink) {
                recordPointView.setVisibility(View.GONE);
            } else {
                recordPointView.setVisibility(View.VISIBLE);
            }
            recBlink = !recBlink;
            recElapsedSeconds++;
            uiHandler.postDelayed(this, 1000);
        }
    };
    private int recHours;
    private int recMinutes;
    private int recSeconds;

    /**
     * Stops the feed. When connected it sends command 3 with OutputModeCommand.build(0, 0) and
     * command 5 with AudioListenCommand.build(0). Connected or not, it then turns off sound params
     * and the speaker locally. hangUp calls it first.
     */
    private void stopAllStreams() {
        if (isHostOnline(this, hostBean)) {
            //stop video
            byte[] tmpOutputModeData = (byte[]) (ToastUtil.OutputModeCommand.build(0, 0));
            CameraCommand tmpCmd = new CameraCommand(did, 0, 3, tmpOutputModeData);
            IpCamera.sendCommand(tmpCmd);
            //stop audio 接收
            tmpOutputModeData = (byte[]) (ToastUtil.AudioListenCommand.build(0));
            tmpCmd = new CameraCommand(did, 0, 5, tmpOutputModeData);
            IpCamera.sendCommand(tmpCmd);
        }

        //stop audio 发送
        IpCamera.setSoundParams(hostBean.did, false, (byte) 0, (byte) 0);

        IpCamera.setSpeakerEnabled(did, false);
    }

    /**
     * Connection status arrives through the listener set in onResume. All handling runs on the UI
     * thread because it touches toasts, dialogs and views. It updates the matching host record's
     * online value and reacts further for this screen's device; statuses for unknown devices are
     * ignored.
     */
    @Override
    public void onStatusChanged(ActionData statusInfo) {
        if (statusInfo != null) {
            final String did = statusInfo.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HostDevBean host = HostFragment.findHost(DoorbellActivity.this, did);
                    if (host == null)
                        return;
                    switch (statusInfo.status) {
                        case 1:
                            host.online = 1;
                            if (did.equals(hostBean.did)) {
                                hostBean.online = 1;
                            }
                            break;

                        // Status 2 does not mark the host connected: online stays 1 until the
                        // login reply, code 16 in uiHandler, reports 0.
                        case 2:

                            host.online = 1;
                            // Password bytes come from host.pw in the platform default charset and
                            // are encoded by PasswordEncoder before going out as command 16.
                            byte[] param = ToastUtil.PasswordEncoder.encode(host.pw.getBytes());
                            CameraCommand localCameraCommand = new CameraCommand(did, 0, 16, param);
                            IpCamera.sendCommand(localCameraCommand);
                            break;

                        case 3:
                            host.online = 3;
                            // The re-enter password prompt appears only for this screen's device
                            // and only when dev_type is 00.
                            if (did.equals(DoorbellActivity.this.did) && ("00".equals(host.dev_type))) {

                                final InputDialog inputDialog = new InputDialog();
                                inputDialog.showInputDialog(DoorbellActivity.this, getString(R.string.host_input_correct_pwd), getString(R.string.cancel), getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        inputDialog.dismiss();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        inputDialog.dismiss();
                                        host.online = 1;
                                        // The new password is stored on the host record before the
                                        // retry, so the retry and any later login from this record
                                        // use it.
                                        host.pw = inputDialog.getInputText();
                                        if ("A1".equals(host.dev_type)) {
                                            byte[] pw = ToastUtil.PasswordEncoder.encode(host.pw.getBytes());
                                            CameraCommand cameraCommand = new CameraCommand(host.did, 0, 16, pw);
                                            IpCamera.sendCommand(cameraCommand);
                                        } else if ("00".equals(host.dev_type)) {
                                            // For dev_type 00 the retry is a full reconnect:
                                            // disconnect, then startWithPassword with the new
                                            // password.
                                            IpCamera.disconnect(host.did);
                                            IpCamera.startWithPassword(host.did, host.pw);
                                        }
                                    }
                                });
                            }
                            break;

                        case 0:
                            host.online = 0;

                            if (did.equals(hostBean.did)) {
                                hostBean.online = 0;
                            }
                            // Only for this screen's device, and once per instance: shows the
                            // disconnect toast, ends a running recording with an empty file name
                            // and stops its timer, then calls hangUp(false) so the activity stays
                            // open.
                            if (did.equals(DoorbellActivity.this.did) && !disconnectHandled) {
                                disconnectHandled = true;
                                ToastUtil.showToast(DoorbellActivity.this, getString(R.string.connstus_disconnect));
                                if (recording) {
                                    recording = !recording;
                                    IpCamera.setStreamParams(DoorbellActivity.this.did, false, "", 0, 0);
                                    uiHandler.removeCallbacks(recordTimerTask);
                                    recTimeBuilder.setLength(0);
                                    recElapsedSeconds = 0;
                                }
                                hangUp(false);
                            }
                            break;

                        default:
                            break;
                    }

                }
            });
        }
    }

    @Override
    public void onAlarmChanged(ActionData alarmInfo) {
        if (alarmInfo != null) {
            IntBytePair pair = alarmInfo.payload;
            byte[] soundAlarmResp = pair.bytes;
            int[] eventCodes = pair.ints;
            String did = alarmInfo.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", soundAlarmResp);

            Message msg = uiHandler.obtainMessage();
            msg.what = eventCodes[0];
            msg.setData(bundle);
            uiHandler.sendMessage(msg);
        }

    }

    @Override
    public void onVideoSizeChanged(final int videoWidth, int videoHeight, final boolean isVideoHw) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;

        uiHandler.sendEmptyMessage(123456);
    }

    /**
     * Result of starting the MP4. On 1 the overlay appears and recordTimerTask starts; otherwise a
     * failure toast is shown. The loading dialog from handleRecord is closed either way.
     */
    @Override
    public void onInitMp4Res(final int result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (result == 1) {
                    recordLayout.setVisibility(View.VISIBLE);
                    recordTimeView.setVisibility(View.VISIBLE);
                    recordPointView.setVisibility(View.VISIBLE);
                    uiHandler.post(recordTimerTask);
                } else {
                    ToastUtil.showToast(DoorbellActivity.this, getText(R.string.live_init_mp4_fail).toString());
                    resetRecordState();
                }
            }
        });
    }

    @Override
    public void onSnapshot(final Bitmap bitmap) {//抓拍

        if (bitmap != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    String path = CommUtil.getImagePath(DoorbellActivity.this, did);
                    // The title text is the host name that initViews set.
                    String filename = titleText.getText().toString() + "_" + new Date().getTime() + ".png";

                    if (CommUtil.saveBitmapPng(bitmap, path, filename)) {//保存抓拍的图片是否成功
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                ToastUtil.showToast(DoorbellActivity.this, getText(R.string.live_snapshoot_yes).toString());

                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                ToastUtil.showToast(DoorbellActivity.this, getText(R.string.insert_sdcare).toString());

                            }
                        });

                    }

                }
            };

            new Thread(r).start();

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    ToastUtil.showToast(DoorbellActivity.this, getText(R.string.live_snapshoot_no).toString());
                }
            });

        }

    }

    /**
     * Shows the four call controls and then calls toggleVoice from the answer button. toggleVoice
     * flips voiceOn, so the talk state after answering depends on the value it had before.
     */
    public void showAnswerControls() {

        noVoiceView.setVisibility(View.VISIBLE);
        photoView.setVisibility(View.VISIBLE);
        recordView.setVisibility(View.VISIBLE);
        qualityView.setVisibility(View.VISIBLE);

        toggleVoice();
    }

    /**
     * Only online value 2 returns true. Values 0, 1 and 3 each show their status toast and return
     * false, and any other value returns false with no toast. Callers such as handleRecord and
     * switchQuality give no other feedback when it returns false.
     */
    public boolean isHostOnline(Context context, HostDevBean host) {
        if (host.online == 2) {//连接成功
            return true;
        } else if (host.online == 1) {//连接中
            ToastUtil.showToast(context, context.getString(R.string.connstus_connecting));
            return false;
        } else if (host.online == 3) {//密码错误
            ToastUtil.showToast(context, context.getString(R.string.connstus_wrong_password));
            return false;
        } else if (host.online == 0) {//断连
            ToastUtil.showToast(context, context.getString(R.string.connstus_disconnect));
            return false;
        }
        return false;
    }


    /**
     * Pairs with onPause: registers this activity with setListener and restarts the stream that hangUp
     * stopped. Being resumed counts as answered, so the answer button is hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();

        IpCamera.setListener(this);

        // Closed by message 123456 once the frame size arrives, or by a successful login reply.
        loadingDialog = new CountdownLoadingDialog(DoorbellActivity.this, getText(R.string.dialog_loading).toString(), false);
        loadingDialog.show();
        startLiveStream();
        answered = true;
        answerButton.setVisibility(View.GONE);

        handUpAnswerLayout.setBottom(200);
    }

    /**
     * Back is consumed and routed to handleBack; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * In portrait, back finishes. In landscape it forces portrait first and after 2000 ms hands
     * orientation back to the sensor. Once onConfigurationChanged has recorded portrait, the next
     * back press finishes.
     */
    private void handleBack() {

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            finish();
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DoorbellActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 2000);
        }

    }

    /**
     * Order matters. The id and host record are resolved before any connection work, the
     * connection may start before setContentView, and the player can only be bound to cameraView
     * after initViews has looked the view up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IpCamera = DeviceConnectionManager.getInstance();

        if (IpCamera == null) {
            ToastUtil.showToast(this, getString(R.string.init_fail));
            return;
        }

        Log.i("aaaa", "from push mesg---> did " + did);

        pushFlag = getIntent().getBooleanExtra("pushflag", false);
        if (pushFlag) {
            did = getIntent().getStringExtra("did");
        } else {
            did = getIntent().getExtras().getString("_did");
        }

        // Launched from a notification while the app is not running: load the hosts as RealLive00Activity does.
        if (HostFragment.hostDevices.size() == 0)
            HostFragment.hostDevices = DatabaseHelper.getInstance(getApplicationContext()).queryDevices(0);
        // When no host matches the id, this activity starts SplashScreenActivity and finishes.
        hostBean = HostFragment.findHost(this, did);
        if (hostBean == null) {
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
            return;
        }
        activeFlag = 1;

        //推送消息 并且未连接 启动连接
        if (hostBean.online == 0 || IpCamera.findConnection(hostBean.did) == null) {
            // Only a launch with the host disconnected (0) or not connected at all (hosts reloaded
            // from the database read 1) runs these calls, and they run before the layout exists.
            DeviceConnectionManager.getInstance().setContext(getApplicationContext());
            // Buffer sizing is based on the device's available memory in MB, as reported by
            // CommUtil.
            DeviceConnectionManager.getInstance().adjustBufferSize(getApplicationContext(), CommUtil.getAvailableMemoryMb(this));
            IpCamera.getStatus(hostBean.did);

            IpCamera.getOrCreateConnection(hostBean.did);
            IpCamera.setBufferSize(hostBean.did, 126);
            IpCamera.startWithPassword(hostBean.did, hostBean.pw);

        }

        setContentView(R.layout.activity_door_bel);

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Puts audio in communication mode for the call; onDestroy restores MODE_NORMAL.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        initViews();

        // Registers for live info such as onUpdateFpsAndOnlines. Unlike setListener, this class
        // never clears this registration.
        IpCamera.setLiveInfoListener(did, this);

        // When no player exists yet for this id, the view stays unbound and gets no size.
        IpCamPlayer ipCamera = IpCamera.findConnection(did);
        if (ipCamera != null) {
            ipCamera.setH265Callback(cameraView);
            IpCamera.setDecodeMode(did, 1);
            cameraView.initView(ipCamera);
            cameraView.setOpenGLCamraInterface(this);
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            // A 16:9 box as wide as the screen. For example, 1080 px wide gives 1080*9/16 = 607 px
            // high after integer division.
            int height = metrics.widthPixels * 9 / 16;
            cameraView.setAutoSize(width, height, true);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return false;
    }

    /**
     * action_help opens the help dialog; every selection is still passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_help) {
            showHelp();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds six rows, each a desc string and an icon resource id, in the order voice, quality,
     * snapshot, record, answer, hang up, and hands them to HelpDialog. A new HashMap is created
     * before each row, so the rows are separate maps.
     */
    private void showHelp() {
        List<Map<String, Object>> data = new ArrayList<>();
        Map<String, Object> item1 = new HashMap<>();
        item1.put("desc", getString(R.string.You_can_open_or_close_your_microphone));
        item1.put("icon", R.mipmap.door_bell_scilen_no_select_help);
        data.add(item1);

        item1 = new HashMap<>();
        item1.put("desc", getString(R.string.You_can_switch_display_quality_such_as_VGA_or_HD));
        item1.put("icon", R.mipmap.door_bell_quality_no_select_help);
        data.add(item1);

        item1 = new HashMap<>();
        item1.put("desc", getString(R.string.You_can_save_a_image_by_snapshot));
        item1.put("icon", R.mipmap.door_bell_photo_no_select_help);
        data.add(item1);

        item1 = new HashMap<>();
        item1.put("desc", getString(R.string.You_can_save_a_video_to_device_s_photos));
        item1.put("icon", R.mipmap.door_bell_record_no_select_help);
        data.add(item1);

        item1 = new HashMap<>();
        item1.put("desc", getString(R.string.You_can_accept_calling_of_remote_doorbell));
        item1.put("icon", R.mipmap.door_bell_answer_help);
        data.add(item1);

        item1 = new HashMap<>();
        item1.put("desc", getString(R.string.You_can_handup_calling_of_remote_doorbell));
        item1.put("icon", R.mipmap.door_bell_hand_up_help);
        data.add(item1);

        new HelpDialog().showHelp(this, data);
    }


    /**
     * Leaving the screen ends the call without finishing (hangUp(false)) and clears the listener
     * registration made in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hangUp(false);
        IpCamera.setListener(null);

        // Runs on every pause, not only when the screen is leaving for good.
        SharedPrefs.clearAll();
    }

    @Override
    protected void onDestroy() {
        // Releases GL resources when the view exists, clears activeFlag and restores normal audio
        // mode. A running recording is stopped through toggleRecord, which flips recording to
        // false and takes the handleRecord(1) path.
        super.onDestroy();
        if (cameraView != null) {
            cameraView.releaseGl();
        }
        activeFlag = 0;
        ((AudioManager) getSystemService(AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
        if (recording)
            toggleRecord();

        finish();
    }

    /**
     * Portrait and landscape buttons share a case where the behaviour is identical. Voice and
     * record have separate landscape cases because they set landscape icons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_hand_up://挂断按钮
            case R.id.tv_hand_up_lan:
                // Hang-up restores the ringing background in portrait, and hangUp(true) also
                // finishes the activity.
                answered = false;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    titleLayout.setBackgroundResource(R.mipmap.door_bell_bg);
                }
                hangUp(true);
                break;
            case R.id.tv_answer://接听按钮
                // Answering repeats onResume's answered and hide-button steps, then makes the
                // title transparent and shows the call controls.
                answered = true;
                answerButton.setVisibility(View.GONE);

                titleLayout.setBackgroundColor(getResources().getColor(R.color.translate));

                handUpAnswerLayout.setBottom(200);
                showAnswerControls();
                break;
            case R.id.tv_no_voice:
                toggleVoice();
                break;
            case R.id.tv_voice_lan:
                // Same steps as toggleVoice, with the landscape voice icons in place of the
                // portrait ones.
                voiceOn = !voiceOn;
                if (voiceOn) {
                    CommUtil.setDrawableTop(this, voiceLanButton, R.mipmap.door_bell_lan_scilen_select);
                    stateView.setText("00:00:00");
                    uiHandler.post(timerTask);
                } else {
                    CommUtil.setDrawableTop(this, voiceLanButton, R.mipmap.door_bell_lan_scilen_press);
                    uiHandler.removeCallbacks(timerTask);
                    timeBuilder.setLength(0);
                    elapsedSeconds = 0;
                    stateView.setText("");
                }
                if (IpCamera.getDeviceType(did) == 1) {
                    byte[] tmpOutputModeData = (byte[]) (ToastUtil.SpeakCommand.build(0, 1281, 320, (byte) 0));
                    CameraCommand tmpCmd = new CameraCommand(did, 0, 6, tmpOutputModeData);
                    IpCamera.sendCommand(tmpCmd);
                }
                IpCamera.setPlayEnabled(did, voiceOn);
                break;
            case R.id.tv_photo:
            case R.id.tv_photo_lan:

                // Closed by onSnapshot once the snapshot is saved or fails.
                loadingDialog = new CountdownLoadingDialog(DoorbellActivity.this, getText(R.string.live_snapshooting).toString(), true);
                loadingDialog.show();
                cameraView.snapShot();

                break;
            case R.id.tv_record:
                toggleRecord();
                break;
            case R.id.tv_record_lan:
                // Same as toggleRecord with landscape icons: the flag flips first, then
                // handleRecord starts or stops.
                recording = !recording;
                if (recording) {
                    CommUtil.setDrawableTop(this, recordLanButton, R.mipmap.door_bell_lan_record_press);
                } else {
                    CommUtil.setDrawableTop(this, recordLanButton, R.mipmap.door_bell_lan_record_select);
                }
                if (recording) {
                    this.handleRecord(0);
                } else {
                    this.handleRecord(1);
                }
                break;
            case R.id.tv_quality:
            case R.id.tv_quality_lan:
                // The code 801 handling closes this dialog.
                loadingDialog = new CountdownLoadingDialog(DoorbellActivity.this, getText(R.string.dialog_setting).toString(), true);
                loadingDialog.show();
                // Flips 2 to 1 and any other value to 2. Starting at 2, the first press asks for
                // HD (1) and the next for SD (2).
                if(qualityMode==2){
                    qualityMode=1;
                }else{
                    qualityMode=2;
                }
                switchQuality(qualityMode);
                break;
            default:
                break;
        }

    }

    /**
     * Stops streams, then turns voice off if it was on. That means sending speak-stop command 7
     * when connected, disabling playback, restoring the voice icon for the current orientation and
     * resetting the talk timer. When sound is true the activity also finishes; onPause and the
     * disconnect path pass false so it stays.
     */
    public void hangUp(boolean sound) {
        stopAllStreams();
        if (voiceOn) {
            voiceOn = !voiceOn;
            if (isHostOnline(DoorbellActivity.this, hostBean)) {
                byte[] tmpOutputModeData = (byte[]) (ToastUtil.SpeakStopCommand.build(0));
                CameraCommand tmpCmd = new CameraCommand(did, 0, 7, tmpOutputModeData);
                IpCamera.sendCommand(tmpCmd);
            }
            IpCamera.setPlayEnabled(did, false);

            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                CommUtil.setDrawableTop(this, noVoiceButton, R.mipmap.door_bell_scilen_select);
            else
                CommUtil.setDrawableTop(this, voiceLanButton, R.mipmap.door_bell_lan_scilen_press);
            uiHandler.removeCallbacks(timerTask);
            timeBuilder.setLength(0);
            elapsedSeconds = 0;
            stateView.setText("");
        }
        if (sound) {
            this.finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called for configuration changes the activity is declared to handle. Visibility and
        // icons are rebuilt from the static answered, voiceOn and recording flags, so state set in
        // one layout shows correctly in the other.
        orientation = newConfig.orientation;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // Portrait shows title, toolbar and call rows, hides the landscape layouts and leaves
        // fullscreen. Call controls and the timer return only when answered.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (answered) {
                noVoiceView.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.VISIBLE);
                recordView.setVisibility(View.VISIBLE);
                qualityView.setVisibility(View.VISIBLE);

                stateView.setVisibility(View.VISIBLE);
            }
            lineView.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            if (voiceOn)
                CommUtil.setDrawableTop(this, noVoiceButton, R.mipmap.door_bell_scilen_no_select);
            else
                CommUtil.setDrawableTop(this, noVoiceButton, R.mipmap.door_bell_scilen_select);
            if (recording) {
                recordLayout.setVisibility(View.VISIBLE);
                recordTimeView.setVisibility(View.VISIBLE);
                recordPointView.setVisibility(View.VISIBLE);
                CommUtil.setDrawableTop(this, recordButton, R.mipmap.door_bell_record_select);
            } else
                CommUtil.setDrawableTop(this, recordButton, R.mipmap.door_bell_record_no_select);

            if (answered) {
                titleLayout.setBackgroundColor(getResources().getColor(R.color.translate));
            } else {
                titleLayout.setVisibility(View.VISIBLE);
            }
            lanLayout1.setVisibility(View.GONE);
            lanLayout2.setVisibility(View.GONE);
            CommUtil.setFullscreen(this, false);
            titleLayout.setVisibility(View.VISIBLE);
            handUpAnswerLayout.setVisibility(View.VISIBLE);
            doorInfoLayout.setVisibility(View.VISIBLE);
            // Width-based 16:9 box: for example, a width of 720 gives 720*9/16 = 405.
            cameraView.setAutoSize(screenWidth, screenWidth * 9 / 16, true);

        } else {
            stateView.setVisibility(View.GONE);
            // noVoiceView becomes INVISIBLE and keeps its space, while the other three become
            // GONE.
            noVoiceView.setVisibility(View.INVISIBLE);
            photoView.setVisibility(View.GONE);
            recordView.setVisibility(View.GONE);
            qualityView.setVisibility(View.GONE);

            lineView.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);

            CommUtil.setFullscreen(this, true);
            handUpAnswerLayout.setVisibility(View.GONE);
            doorInfoLayout.setVisibility(View.GONE);

            lanLayout1.setVisibility(View.VISIBLE);
            lanLayout2.setVisibility(View.VISIBLE);

            // Landscape fills the height and widens to 16:9. For example, a height of 1080 gives a
            // width of 1080*16/9 = 1920.
            cameraView.setAutoSize(screenHeight * 16 / 9, screenHeight, true);

            if (voiceOn)
                CommUtil.setDrawableTop(this, voiceLanButton, R.mipmap.door_bell_lan_scilen_select);
            else
                CommUtil.setDrawableTop(this, voiceLanButton, R.mipmap.door_bell_lan_scilen_press);

            if (answered) {//横排接听有背景
                titleLayout.setVisibility(View.VISIBLE);
                titleLayout.setBackgroundColor(getResources().getColor(R.color.translate));
            } else {
                titleLayout.setVisibility(View.VISIBLE);
            }

            if (recording) {
                recordLayout.setVisibility(View.VISIBLE);
                recordTimeView.setVisibility(View.VISIBLE);
                recordPointView.setVisibility(View.VISIBLE);
                CommUtil.setDrawableTop(this, recordLanButton, R.mipmap.door_bell_lan_record_press);
            } else {
                CommUtil.setDrawableTop(this, recordLanButton, R.mipmap.door_bell_lan_record_select);
            }
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * These four callbacks do nothing on this screen.
     */
    @Override
    public void onActionReceived(ActionData info) {}

    @Override
    public void onListReceived(ArrayList<LanDeviceInfo> list) {}

    @Override
    public void onEventReceived(ActionData info) {}

    @Override
    public void onDecodeFailed(String value) {}
}
