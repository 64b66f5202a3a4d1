/*
 * Plays back one recorded clip from a camera device and lets the user pause, resume, snapshot,
 * change volume and rotate. onCreate reads the device id, record time and event type from the
 * intent extras and wires the video view to the device connection. The first onResume sends the
 * start request. Device replies reach onAlarmChanged on a library thread and are relayed through
 * messageHandler to the main thread, where they drive playState, playbackPosition and the video
 * view, while onStatusChanged tracks each host's online state. Every outgoing command goes through
 * checkDeviceOnline, which only lets it through when the host is in state 2.
 */
package com.renmenix.easyringv3;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.HelpDialog;
import com.renmenix.easyringv3.adapter.InputDialog;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.adapter.VerticalSeekBar;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.util.ToastUtil;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.IntBytePair;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.CameraCallback;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayRecord00Activity extends AppCompatActivity implements ActionListener, View.OnClickListener, CameraCallback {

    private RelativeLayout rlQuality;

    private TextView tvScale;

    private RelativeLayout rlBottomMenu;
    private OpenGLCameraView playbackView;

    private TextView tvRecordTime;

    private TextView tvPlayPause;

    private TextView tvFrameSize;

    private TextView tvSnapshot;

    private TextView tvSoundSwitch;
    private VerticalSeekBar volumeSeekBar;

    private RelativeLayout rlTitle;

    private RelativeLayout rlMenu;

    private ImageButton ibtnPlayCenter;

    private ImageButton ibtnLeft;
    private ImageButton ibtnHelp;
    private HostDevBean hostDevice;
    private String deviceId;
    private AVIOCTRLDEFs.STimeDay recordDay;
    private int videoWidth;
    private int videoHeight;

    private AudioManager audioManager = null;
    private DeviceConnectionManager cameraManager = null;

    /**
     * Filled from the "eventtype" extra in onCreate and passed back unchanged in every command 794
     * payload.
     */
    private int eventType = -1;
    /**
     * Stays -1 until a type-16 play reply supplies a position, and every call that starts or stops
     * the playback stream is guarded by a value of at least 0.
     */
    private int playbackPosition = -1;
    /**
     * 0 means paused, 1 playing and 2 finished (set by a type-7 reply); onClick, restorePlayState
     * and the type-0 reply all branch on these three values.
     */
    private int playState = 1;
    private String deviceName = "";
    /**
     * Kept in step with the screen by onConfigurationChanged and read to pick the portrait or
     * landscape snapshot icon.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    private boolean resumeFlag = false;
    /**
     * Shared by the request senders and the reply handlers: a non-null dialog means a request is
     * still waiting, and each reply dismisses it and sets it back to null.
     */
    private CountdownLoadingDialog loadingDialog = null;

    /**
     * Set only by goBack so onPause skips its pause command while the activity is being left.
     */
    private boolean exiting = false;

    /**
     * Runs on the main thread and takes messages built by onAlarmChanged: "what" is the reply
     * code, "did" the sender and "resp" the raw reply bytes.
     */
    private android.os.Handler messageHandler = new android.os.Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("resp");
            String devId = bundle.getString("did");

            // Replies from hosts that are no longer in the list are dropped before any state is
            // touched.
            HostDevBean p = HostFragment.findHost(PlayRecord00Activity.this,devId);
            if(p==null)
                return;

            switch(msg.what){
                case 0:
                    // disconnected
                    if(devId.equals(deviceId)) {
                        if(loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                    p.online = 0;

                    ToastUtil.showToast(PlayRecord00Activity.this,getString(R.string.connstus_disconnect));
                    break;
                case 1:
                    p.online = 1;
                    break;
                case  2:
                    // A connection type of 1 needs an explicit login (command 16 with the encoded
                    // password), whose reply comes back here as case 16; any other type counts as
                    // fully connected (state 2) at once.
                    int connectionType = cameraManager.getDeviceType(deviceId);
                    if(connectionType == 1){
                        p.online = 1;
                        CameraCommand command = new CameraCommand(
                                devId,
                                0,
                                16,
                                ToastUtil.PasswordEncoder.encode(p.pw.getBytes()));
                        cameraManager.sendCommand(command);

                        Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
                    } else {
                        if(devId.equals(deviceId) && loadingDialog != null){
                            loadingDialog.dismiss();
                            loadingDialog = null;

                            ToastUtil.showToast(PlayRecord00Activity.this,getString(R.string.connstus_connected));

                        }
                        p.online = 2;
                    }
                    break;
                case  16://login response
                    // The first int of the reply is the login result: 0 moves the host to state 2
                    // and anything else to state 3, which later makes checkDeviceOnline ask for a
                    // new password.
                    int loginResult = ByteUtils.readInt(data, 0);
                    if(loginResult == 0){
                        p.online = 2;
                        if(devId.equals(deviceId) && loadingDialog != null) {

                            loadingDialog.dismiss();
                            loadingDialog = null;

                            ToastUtil.showToast(PlayRecord00Activity.this,getString(R.string.connstus_connected));

                        }

                    } else {
                        p.online = 3;
                        if(devId.equals(deviceId) && loadingDialog != null){
                            loadingDialog.dismiss();
                            loadingDialog = null;

                            ToastUtil.showToast(PlayRecord00Activity.this,getString(R.string.connstus_wrong_password));

                        }
                    }
                    break;
                case 795: // record play control response
                    // The reply holds two little-endian ints, the control type at offset 0 and the
                    // record position at offset 4; the position is only used by type 16.
                    int recordType = Packet.byteArrayToInt_Little(data, 0); // play control command
                    int recordPosition = Packet.byteArrayToInt_Little(data, 4); // RecordPosition
                    switch(recordType){
                        // A type-0 reply answers the pause/resume command sent by sendStopPlayback
                        // and flips playState between 0 and 1, starting or stopping the video to
                        // match.
                        case 0:
                            if (loadingDialog !=null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }

                            if(playState == 0) {
                                // press play button, we should start playback video, and change playState to playing
                                playState = 1;
                                if (playbackPosition >= 0) {
                                    playbackView.startVideo(cameraManager.findConnection(deviceId), true);
                                    cameraManager.setSpeakerEnabled(deviceId, true);
                                }

                                // start playing video, we should change play pause button icon
                                CommUtil.setDrawableTop(PlayRecord00Activity.this, tvPlayPause, R.mipmap.play_recode_pause);
                                tvPlayPause.setText(getString(R.string.pause));
                                ibtnPlayCenter.setVisibility(View.GONE);
                            } else if (playState == 1) {
                                // click pause button
                                playState = 0;
                                if(playbackPosition >=0){
                                    playbackView.startVideo(cameraManager.findConnection(deviceId), false);
                                }
                                CommUtil.setDrawableTop(PlayRecord00Activity.this, tvPlayPause, R.mipmap.play_recode_play);
                                tvPlayPause.setText(getString(R.string.play));
                                ibtnPlayCenter.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 1:
                            Log.i("aaaa", "AVIOCTRL_RECORD_PLAY_START");
                            break;
                        // Type 16 answers the start request from sendStartPlayback: the position
                        // it carries switches the connection into playback mode, and the video and
                        // speaker are started only when that position is at least 0.
                        case 16:
                            Log.i("aaaa", "AVIOCTRL_RECORD_PLAY_START");
                            playState = 1;
                            playbackPosition = recordPosition;

                            if(playbackPosition >=0){
                                cameraManager.setStreamMode(deviceId, true, playbackPosition);
                                playbackView.startVideo(cameraManager.findConnection(deviceId), true);
                                cameraManager.setSpeakerEnabled(deviceId, true);
                            }
                            CommUtil.setDrawableTop(PlayRecord00Activity.this,tvPlayPause, R.mipmap.play_recode_pause);
                            tvPlayPause.setText(getString(R.string.pause));
                            ibtnPlayCenter.setVisibility(View.GONE);
                            break;
                        // Type 7 ends the clip: playState becomes 2, so the next press on play
                        // sends a fresh start request instead of a pause/resume command.
                        case 7:
                            playState = 2;
                            shouldResumePlayback = true;

                            ToastUtil.showToast(PlayRecord00Activity.this,getString(R.string.play_record_play_finished));

                            CommUtil.setDrawableTop(PlayRecord00Activity.this,tvPlayPause,R.mipmap.play_recode_play);
                            tvPlayPause.setText(getString(R.string.play));
                            ibtnPlayCenter.setVisibility(View.VISIBLE);
                            if(playbackPosition >= 0){
                                cameraManager.setStreamMode(deviceId, false, playbackPosition);
                                playbackView.startVideo(cameraManager.findConnection(hostDevice.did), false);
                            }
                            break;
                    }
                    break;
            }
        }
    };


    /**
     * Makes the first onResume send the start request; every later resume sends the pause/resume
     * command instead.
     */
    private boolean firstResume = true;
    /**
     * True when leaving the screen should pause playback and coming back should resume it. onClick
     * sets it true when the press will resume a paused clip and false when the press pauses it,
     * and a finished clip sets it true.
     */
    private boolean shouldResumePlayback = true;

    /**
     * Connection status callback from the device manager. The work is posted to the main thread
     * because it changes the host's online state and dialogs. Status values map straight onto the
     * host's online field (0 disconnected, 1 connecting, 2 connected, 3 wrong password).
     */
    @Override
    public void onStatusChanged (ActionData action){

        if(action != null ) {

            final String devId = action.did;
            final int status = action.status;

            runOnUiThread(new Runnable() {
                public void run() {

                    final com.renmenix.easyringv3.bean.HostDevBean p = HostFragment.findHost(PlayRecord00Activity.this, devId);
                    if (p == null)
                        return;

                    switch (status) {
                        case 0:
                            p.online = 0;
                            // A disconnect during a pending request (dialog showing) only updates
                            // the state; otherwise the user is told and the playback stream and
                            // speaker are turned off.
                            if (devId.equals(deviceId) ) {
                                if(loadingDialog == null){

                                    ToastUtil.showToast(PlayRecord00Activity.this,getString(R.string.connstus_disconnect));

                                    restartVideo();
                                }

                            }
                            break;
                        case 1:
                            p.online = 1;
                            break;
                        case 2:
                            // Hosts of type "00" are usable as soon as they connect, so a pending
                            // start request is re-sent here. Hosts of type "A1" still need the
                            // login command, and its reply is handled in messageHandler case 16.
                            if ("00".equals(p.dev_type)) {
                                p.online = 2;
                                if (devId.equals(deviceId) && loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;

                                    ToastUtil.showToast(PlayRecord00Activity.this, getString(R.string.connstus_connected));
                                    sendStartPlayback();
                                }
                            } else if ("A1".equals(p.dev_type)) {
                                p.online = 1;
                                CameraCommand command = new CameraCommand(
                                        devId,
                                        0,
                                        16,
                                        ToastUtil.PasswordEncoder.encode(p.pw.getBytes()));
                                cameraManager.sendCommand(command);
                            }

                            break;
                        case 3:
                            p.online = 3;
                            if (devId.equals(deviceId)) {
                                ToastUtil.showToast(PlayRecord00Activity.this, getString(R.string.connstus_wrong_password));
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
    public void onActionReceived(ActionData action) {

    }

    @Override
    public void onDecodeFailed (String data) {

    }

    @Override
    public void onListReceived (ArrayList < LanDeviceInfo > deviceList) {

    }


    /**
     * Forwards the device response to the UI thread handler.
     */
    @Override
    public void onAlarmChanged(ActionData action) {
        if (null != action) {
            IntBytePair pair = action.payload;
            byte[] resp = pair.bytes;
            int[] pair_int = pair.ints;

            String devId = action.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", devId);
            bundle.putByteArray("resp", resp);
            Message msg = messageHandler.obtainMessage();

            msg.what = pair_int[0];
            msg.setData(bundle);

            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void onEventReceived (ActionData action){

    }

    /**
     * Any decoded frame size report also clears a pending loading dialog. The label is only
     * rewritten when the size differs, so a 1280 by 720 stream shows "1280 x 720" once rather than
     * once per call.
     */
    @Override
    public void onVideoSizeChanged ( final int width, final int height, boolean onFullScreen){

        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (videoWidth != width || videoHeight != height) {
            videoWidth = width;
            videoHeight = height;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvFrameSize.setText(videoWidth + " x " + videoHeight);
                }
            });

        }
    }

    /**
     * Receives the result of takeSnapshot. The bitmap is saved as a PNG named after the device
     * plus the current time in milliseconds, for example "Door_1700000000000.png", or with the
     * prefix "noName_" when the device has no name. In all three outcomes (saved, save failed, no
     * bitmap) the loading dialog is closed and the snapshot icon is reset for the current
     * orientation.
     */
    @Override
    public void onSnapshot ( final Bitmap bitmap){
        if(bitmap!= null) {
            String dirString = CommUtil.getImagePath(this, deviceId);
            String fileName = "";

            if(deviceName!=null && !"".equals(deviceName)) {
                fileName = deviceName + "_" + new Date().getTime() + ".png";
            }else{
                fileName = "noName_" + new Date().getTime() + ".png";
            }
            boolean success = CommUtil.saveBitmapPng(bitmap, dirString, fileName);
            if (success) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }

                        ToastUtil.showToast(PlayRecord00Activity.this,getString(R.string.live_snapshoot_yes));

                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            CommUtil.setDrawableTop(PlayRecord00Activity.this, tvSnapshot, R.mipmap.play_recode_shoot);
                        } else {
                            CommUtil.setDrawableTop(PlayRecord00Activity.this, tvSnapshot, R.mipmap.play_recode_shoot_land);
                        }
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

                        ToastUtil.showToast(PlayRecord00Activity.this, getString(R.string.insert_sdcare));

                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            CommUtil.setDrawableTop(PlayRecord00Activity.this, tvSnapshot, R.mipmap.play_recode_shoot);
                        } else {
                            CommUtil.setDrawableTop(PlayRecord00Activity.this, tvSnapshot, R.mipmap.play_recode_shoot_land);
                        }
                    }
                });
            }
        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog!= null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    ToastUtil.showToast(PlayRecord00Activity.this, getString(R.string.live_snapshoot_no));

                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        CommUtil.setDrawableTop(PlayRecord00Activity.this, tvSnapshot, R.mipmap.play_recode_shoot);
                    } else {
                        CommUtil.setDrawableTop(PlayRecord00Activity.this, tvSnapshot, R.mipmap.play_recode_shoot_land);
                    }
                }
            });
        }
    }



    /**
     * Closes the player in portrait, otherwise switches back to portrait first.
     */
    private void goBack() {

        exiting = true;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            stopPlaybackAndClose();
            finish();
        } else {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 2000);
        }
    }
    /**
     * Adds or removes both the fullscreen flag and FLAG_LAYOUT_NO_LIMITS together, so the window
     * can be laid out under the system bars in landscape and be restored in portrait.
     */
    private void setFullScreen(boolean enable) {
        if(enable){
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }else{
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Must run after onCreate has set audioManager, recordDay, deviceId and cameraManager, because
     * it reads all four while binding the views and the connection.
     */
    private void initViews(){
        tvScale = (TextView) findViewById(R.id.tv_scale);
        playbackView = (OpenGLCameraView)findViewById(R.id.glPlayback00);
        tvRecordTime = (TextView) findViewById(R.id.tv_recode_time_val);
        tvRecordTime.setText(recordDay.getLocalTime());

        tvPlayPause = (TextView) findViewById(R.id.tv_play_pause);

        tvFrameSize = (TextView) findViewById(R.id.tv_fbl_val);

        ibtnPlayCenter = (ImageButton) findViewById(R.id.ibtn_play_puase_center);

        tvSnapshot = (TextView) findViewById(R.id.tv_snapshot);

        tvSoundSwitch = (TextView) findViewById(R.id.tv_sound_switch);

        rlTitle = (RelativeLayout) findViewById(R.id.rl_title);

        rlMenu = (RelativeLayout) findViewById(R.id.rl_menu);

        ibtnLeft = (ImageButton) findViewById(R.id.ibtn_left);

        volumeSeekBar = (VerticalSeekBar) findViewById(R.id.vseekbar_control_sound);

        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // The seek bar range matches the music stream's volume steps, so its progress can be
        // written straight back as the stream volume; at 0 the icon switches to the muted variant.
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(currentVolume);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress == 0) {
                    CommUtil.setDrawableTop(PlayRecord00Activity.this, tvSoundSwitch, R.mipmap.play_recode_sound_min);
                } else {
                    CommUtil.setDrawableTop(PlayRecord00Activity.this, tvSoundSwitch, R.mipmap.play_recode_sound);
                }
                if (audioManager != null) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        tvPlayPause.setOnClickListener(this);
        ibtnPlayCenter.setOnClickListener(this);
        tvSnapshot.setOnClickListener(this);
        tvSoundSwitch.setOnClickListener(this);
        ibtnLeft.setOnClickListener(this);

        ibtnHelp=(ImageButton)findViewById(R.id.ibtn_help);
        ibtnHelp.setOnClickListener(this);

        rlQuality=(RelativeLayout)findViewById(R.id.rl_quality);

        rlBottomMenu=(RelativeLayout) findViewById(R.id.rl_b_menu);

        // Hooks the GL view to the device connection as its frame callback with a 1280 by 720
        // frame size and decode mode 1, before initView binds the view to the same connection.
        cameraManager.findConnection(deviceId).setH265Callback(playbackView);
        cameraManager.findConnection(deviceId).setFrameSize(1280, 720);
        cameraManager.setDecodeMode(deviceId, 1);
        playbackView.initView(cameraManager.findConnection(deviceId));
        playbackView.setOpenGLCamraInterface(this);
    }

    /**
     * Puts back the play/pause button icon, text and centre button for a playState saved by
     * savePlayState; states 0 and 2 both show the play controls. An empty or null map leaves
     * playState unchanged.
     */
    private void restorePlayState(Map<String, Integer> dataMap){
        if(dataMap != null && dataMap.size()>0){
            playState = dataMap.get("flg_play_pause");
            switch(playState){
                case 0:
                case 2:{
                    CommUtil.setDrawableTop(PlayRecord00Activity.this, tvPlayPause, R.mipmap.play_recode_play);
                    tvPlayPause.setText(getString(R.string.play));
                    ibtnPlayCenter.setVisibility(View.VISIBLE);
                    break;
                }
                case 1:{
                    CommUtil.setDrawableTop(PlayRecord00Activity.this, tvPlayPause, R.mipmap.play_recode_pause);
                    tvPlayPause.setText(getString(R.string.pause));
                    ibtnPlayCenter.setVisibility(View.GONE);
                    break;
                }
            }
        }
    }
    /**
     * Captures playState under the key "flg_play_pause" so onConfigurationChanged can restore the
     * controls after rebuilding the layout.
     */
    private Map<String, Integer> savePlayState(){
        Map<String, Integer> dataMap = new HashMap<>();
        dataMap.put("flg_play_pause", playState);
        return dataMap;
    }

    /**
     * Sends command 794 with control value 0; the device answers with a type-0 reply that
     * messageHandler treats as a pause/resume toggle. Nothing is sent unless the host is in state
     * 2.
     */
    private void sendStopPlayback(){
        if(checkDeviceOnline(this, hostDevice)) {
            byte[] cmdContent = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(hostDevice.ch, 0, eventType, recordDay.toByteArray(), "".getBytes());
            CameraCommand command = new CameraCommand(deviceId, 0, 794, cmdContent);
            cameraManager.sendCommand(command);
        }
    }

    /**
     * Shows the loading dialog and sends command 794 with control value 16 for the channel, event
     * type and record time; the type-16 reply sets playbackPosition and starts the video. When the
     * host is not connected, checkDeviceOnline shows its own prompt and no dialog is opened.
     */
    private void sendStartPlayback(){
        if(checkDeviceOnline(this, hostDevice)) {
            loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_loading), true);
            loadingDialog.show();
            byte[] cmdContent = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(hostDevice.ch, 16, eventType, recordDay.toByteArray(), "".getBytes());
            CameraCommand command = new CameraCommand(deviceId, 0, 794, cmdContent);
            cameraManager.sendCommand(command);
        }
    }

    /**
     * Sends command 794 with control value 1 when the host is online, then turns off the playback
     * stream, video and speaker locally. This local part runs even if the command was not sent, as
     * long as a position was received.
     */
    private void stopPlaybackAndClose(){

        if(checkDeviceOnline(this, hostDevice)) {
            byte[] cmdContent = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(hostDevice.ch, 1, eventType, recordDay.toByteArray(), "".getBytes());
            CameraCommand command = new CameraCommand(deviceId, 0, 794, cmdContent);
            cameraManager.sendCommand(command);
        }
        if(playbackPosition >= 0) {
            cameraManager.setStreamMode(deviceId,false, playbackPosition);
            playbackView.startVideo(cameraManager.findConnection(hostDevice.did),false);
            cameraManager.setSpeakerEnabled(deviceId,false);
        }
    }

    /**
     * Builds five help rows, each a map with a "desc" text and an "icon" resource, in the order
     * the controls are described, and hands them to HelpDialog.
     */
    private void showHelp(){
        List<Map<String, Object>> dataList = new ArrayList<>();
        Map<String, Object> dataMap_1 = new HashMap<>();
        dataMap_1.put("desc", getString(R.string.You_can_play_or_pause_this_video));
        dataMap_1.put("icon", R.mipmap.play_recode_play);
        dataList.add(dataMap_1);
        Map<String, Object> dataMap_2 = new HashMap<>();
        dataMap_2.put("desc", getString(R.string.You_can_switch_to_play_the_last_video));
        dataMap_2.put("icon", R.mipmap.play_recode_pre);
        dataList.add(dataMap_2);
        Map<String, Object> dataMap_3 = new HashMap<>();
        dataMap_3.put("desc", getString(R.string.You_can_switch_to_play_the_next_video));
        dataMap_3.put("icon", R.mipmap.play_recode_next);
        dataList.add(dataMap_3);
        Map<String, Object> dataMap_4 = new HashMap<>();
        dataMap_4.put("desc", getString(R.string.You_can_save_a_image_by_snapshot));
        dataMap_4.put("icon", R.mipmap.play_recode_shoot_land_clicked);
        dataList.add(dataMap_4);
        Map<String, Object> dataMap_5 = new HashMap<>();
        dataMap_5.put("desc", getString(R.string.You_can_adjust_the_volume_of_your_phone));
        dataMap_5.put("icon", R.mipmap.play_recode_sound);
        dataList.add(dataMap_5);

        HelpDialog helpDialog = new HelpDialog();
        helpDialog.showHelp(this, dataList);
    }

    /**
     * The loading dialog stays up until onSnapshot reports back. The comparison with 1 matches
     * Configuration.ORIENTATION_PORTRAIT and picks the pressed icon for portrait or landscape.
     */
    private void takeSnapshot(){
        loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_loading), true);
        loadingDialog.show();
        if(orientation == 1){
            CommUtil.setDrawableTop(this, tvSnapshot, R.mipmap.play_recode_shoot_clicked);
        }else{
            CommUtil.setDrawableTop(this,tvSnapshot,R.mipmap.play_recode_shoot_land_clicked);
        }
        playbackView.snapShot();
    }

    /**
     * Turns off playback mode, the video and the speaker for the current position without sending
     * anything to the device; used when the connection drops outside a pending request.
     */
    private void restartVideo() {
        cameraManager.setStreamMode(deviceId,false, playbackPosition);
        playbackView.startVideo(cameraManager.findConnection(hostDevice.did),false);
        cameraManager.setSpeakerEnabled(deviceId,false);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibtn_left:{
                goBack();
                break;
            }
            case R.id.ibtn_help: {
                showHelp();
                break;
            }
            // Both play/pause controls share one path. A finished clip (state 2) is requested
            // again from the start, while any other state sends the pause/resume command and
            // records whether leaving the screen should later pause it.
            case R.id.ibtn_play_puase_center:
            case R.id.tv_play_pause: {
                if (playState == 2) {
                    sendStartPlayback();
                }else{
                    loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_loading), true);
                    loadingDialog.show();
                    sendStopPlayback();
                    if (playState == 0) {
                        shouldResumePlayback = true;
                    } else {
                        shouldResumePlayback = false;
                    }
                }
                break;
            }

            case R.id.tv_snapshot:{
                takeSnapshot();
                break;
            }
            case R.id.tv_sound_switch: {
                if (volumeSeekBar.getVisibility() == View.GONE) {
                    volumeSeekBar.setVisibility(View.VISIBLE);
                } else {
                    volumeSeekBar.setVisibility(View.GONE);
                }
                break;
            }
        }

    }

    /**
     * Reads the new orientation, so oldOrientation already holds the orientation being entered.
     * Video is stopped and started again around the layout change, and the frame size label and
     * play controls are saved before and restored after. Landscape makes the view 16:9 from the
     * screen height, for example 1080 high gives 1920 wide; portrait makes it 16:9 from the width,
     * for example 1080 wide gives 607 high (1080 * 9 / 16 rounded down).
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String frameSize = tvFrameSize.getText().toString();
        Map<String, Integer> dataMap = savePlayState();

        playbackView.startVideo(cameraManager.findConnection(hostDevice.did),false);

        int oldOrientation = getResources().getConfiguration().orientation;
        orientation = getResources().getConfiguration().orientation;

        playbackView.startVideo(cameraManager.findConnection(hostDevice.did),true);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int viewWidth = dm.widthPixels;
        int viewHeight = dm.heightPixels;

        if (oldOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            ibtnHelp.setVisibility(View.GONE);
            rlQuality.setVisibility(View.GONE);

            tvRecordTime.setTextColor(getResources().getColor(R.color.white));
            rlTitle.setBackgroundColor(getResources().getColor(R.color.half_translate_50));
            rlBottomMenu.setBackgroundColor(getResources().getColor(R.color.half_translate_50));
            ibtnLeft.setImageResource(R.mipmap.real_live_land_back);

            orientation = Configuration.ORIENTATION_LANDSCAPE;

            setFullScreen(true);
            playbackView.setAutoSize(viewHeight*16/9,viewHeight,true);
            rlMenu.setVisibility(View.GONE);
            rlTitle.setVisibility(View.GONE);
        } else if (oldOrientation == Configuration.ORIENTATION_PORTRAIT) {
            ibtnHelp.setVisibility(View.VISIBLE);
            rlQuality.setVisibility(View.VISIBLE);
            rlTitle.setVisibility(View.VISIBLE);

            tvRecordTime.setTextColor(getResources().getColor(R.color.color_below_theme_black));
            rlTitle.setBackgroundColor(getResources().getColor(R.color.translate));

            rlBottomMenu.setBackgroundColor(getResources().getColor(R.color.translate));
            ibtnLeft.setImageResource(R.mipmap.ibtn_back_title);

            orientation = Configuration.ORIENTATION_PORTRAIT;

            rlMenu.setVisibility(View.VISIBLE);
            setFullScreen(false);
            playbackView.setAutoSize(viewWidth,viewWidth*9/16,true);
        }

        tvFrameSize.setText(frameSize);
        restorePlayState(dataMap);

        if(CommUtil.hasNavigationBar(this)) {
            CommUtil.setImmersiveMode(getWindow());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_record00);


        // Keeps the screen awake while the clip plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Without a connection manager the activity only shows the failure toast and returns,
        // leaving the views and the device state unset.
        cameraManager = DeviceConnectionManager.getInstance();
        if(cameraManager == null) {

            ToastUtil.showToast(this,getString(R.string.init_fail));
            return;
        }

        audioManager=(AudioManager)getSystemService(AUDIO_SERVICE);

        // The extras must carry "did", "time" (the record time bytes decoded into STimeDay) and
        // "eventtype"; the host with that id must exist, because its name and channel are read
        // here and later.
        Bundle data = getIntent().getExtras();
        this.deviceId = data.getString("did");
        byte[] timeData = data.getByteArray("time");
        this.recordDay = new AVIOCTRLDEFs.STimeDay(timeData);
        this.eventType = data.getInt("eventtype");
        this.hostDevice = HostFragment.findHost(PlayRecord00Activity.this,this.deviceId);
        this.deviceName = hostDevice.name;

        initViews();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int viewWidth = dm.widthPixels;

        // Starts in a portrait 16:9 layout sized from the screen width, the same rule
        // onConfigurationChanged uses for portrait.
        playbackView.setAutoSize(viewWidth,viewWidth * 9 / 16,true);
    }



    /**
     * Releases the GL view's resources; the connection manager and its listener are not touched
     * here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playbackView != null) {
            playbackView.releaseGl();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through goBack so that landscape returns to portrait first and portrait
        // stops playback before finishing; the event is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();


        // Pauses the device's playback when leaving the screen, unless the user is exiting or has
        // already paused it themselves.
        if (!exiting && shouldResumePlayback) {
            sendStopPlayback();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();



        // Registers this activity again on every resume so status and reply callbacks reach this
        // screen.
        cameraManager.setListener(this);

        if (!firstResume) {
            if (shouldResumePlayback) {
                sendStopPlayback();

            }
        } else {
            sendStartPlayback();
            firstResume = false;
        }
    }

    /**
     * Returns true only when the host is in state 2. Every other state returns false so the caller
     * sends nothing. State 1 just shows a toast. State 3 asks for a new password and logs in
     * again, with command 16 for "A1" hosts or a reconnect for "00" hosts. State 0 offers to
     * reconnect with the stored password.
     */
    public boolean checkDeviceOnline(final Context ctx,final com.renmenix.easyringv3.bean.HostDevBean p){
        boolean ret = false;
        if(p.online == 2){
            ret = true;
        }else if(p.online == 1){

            ToastUtil.showToast(ctx,ctx.getString(R.string.connstus_connecting));

        }else if(p.online == 3){
            final InputDialog inputDialog = new InputDialog();
            inputDialog.showInputDialog(ctx,getString(R.string.host_input_correct_pwd),getString(R.string.cancel),getString(R.string.ok),new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    inputDialog.dismiss();
                }
            },new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    inputDialog.dismiss();
                    // The host goes back to connecting, and its new state arrives later through
                    // onStatusChanged or the login reply in messageHandler.
                    p.online = 1;
                    p.pw = inputDialog.getInputText();

                    if("A1".equals(p.dev_type)) {
                        CameraCommand command = new CameraCommand(
                                p.did,
                                0,
                                16,
                                ToastUtil.PasswordEncoder.encode(p.pw.getBytes()));
                        cameraManager.sendCommand(command);
                    }else if ("00".equals(p.dev_type)) {
                        cameraManager.disconnect(p.did);
                        cameraManager.startWithPassword(p.did, p.pw);
                    }
                }
            });
        }else if(p.online == 0){

            final MessageDialog messageDialog = new MessageDialog();
            messageDialog.show(ctx,ctx.getText(R.string.dialog_hint).toString(),
                    ctx.getString(R.string.check_host_state_tip),ctx.getText(R.string.cancel).toString(),
                    ctx.getText(R.string.ok).toString(),new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            messageDialog.dismiss();
                        }
                    },new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            messageDialog.dismiss();
                            // Drops any stale connection before creating a fresh one and starting
                            // it with the stored password.
                            cameraManager.disconnect(p.did);
                            cameraManager.getOrCreateConnection(p.did);
                            cameraManager.startWithPassword(p.did, p.pw);
                        }
                    });

        }
        return ret;
    }
}
