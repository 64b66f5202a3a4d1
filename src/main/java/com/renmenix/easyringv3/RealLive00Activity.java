/*
 * Runs the live view of one doorbell host. It finds the host from the launch extras, shows its
 * video on one of two OpenGL views, and handles talk, unlock, recording, snapshots, quality and
 * camera switching by sending CameraCommand objects through the shared DeviceConnectionManager.
 * Device replies and connection changes arrive on library threads; onAlarmChanged routes replies
 * through mHandler, so each reply is parsed on the main thread by its type code. Push launches
 * show an answer/reject call panel instead of the menu, and may own the whole connection stack,
 * which finishLive then shuts down. Button tags hold 0/1 state for talk, recording and snapshot,
 * and stopLive returns the device and the screen to an idle state before the screen is left.
 */
package com.renmenix.easyringv3;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renmenix.easyringv3.activity.BaseActivity;
import com.renmenix.easyringv3.adapter.CameraListAdapter2;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.HintDialog;
import com.renmenix.easyringv3.adapter.InputDialog;
import com.renmenix.easyringv3.adapter.PinInputDialog;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.callback.ItemEventListener;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.database.DatabaseHelper;
import com.renmenix.easyringv3.data.common.StringHolder;
import com.renmenix.easyringv3.net.AesCipher;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;
import com.renmenix.easyringv3.util.ToastUtil.CamInfo;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.IntBytePair;
import com.ixrelor.ipcam.lib.stream.IpCamPlayer;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;
import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.CameraCallback;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView265Hw;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import push.client.DeviceHub;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One activity is the manager's ActionListener, the camera list's ItemEventListener, the click and
 * touch handler, the gesture listener and the callback target of both video views, so every event
 * in this screen ends in a method of this class.
 */
public class RealLive00Activity extends BaseActivity implements ActionListener, ItemEventListener,
        View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener, CameraCallback, RealLiveInfoInterface {
    /**
     * Static so that refreshCameraList can reach it. onCreate replaces it each time, so it always
     * refers to the list of the most recent live view.
     */
    public static CameraListAdapter2 mCamListAdapter;
    /**
     * Set to 1 in onCreate and back to 0 in onDestroy, so it works as a flag rather than a count.
     */
    public static int RealLiveInstances = 0;
    /**
     * Static because the static refreshCameraList compares its did. It is assigned in onCreate
     * from HostFragment.findHost, and nearly every method reads its online state through
     * checkOnline.
     */
    private static HostDevBean mHostDeviceBean;
    /**
     * The one loading dialog this screen tracks. Whichever reply or callback ends the pending
     * action dismisses it and sets it back to null, so the null checks before dismiss are needed.
     */
    private CountdownLoadingDialog mProgressBar = null;
    private DeviceConnectionManager mIpCamManager = null;
    private ImageView mUnlockImgBtn;
    private ImageView mRecodeImgBtn;
    private ImageView mSnapshotImgBtn;
    private ImageView mScreenSizeImgBtn;    //full screen toggle
    private ImageView mLeftImgBtn;   //back button
    private ImageView mCallingImageView;
    private ImageView mRecodePointImgBtn;    //blinking dot while recording

    private TextView mQualityTextView;
    private TextView mTitleTextView;
    private TextView mRecodeTimeTextView;   //Recording video duration display
    private TextView mQualityHDTextView;
    private TextView mQualityQVGATextView;

    private TextView mCallingStatusTextView;
    private TextView mRejectTextView;
    private TextView mOKTextView;
    private TextView mBDTextView;
    private TextView mScaleTextView;
    private ImageView mPlayDefaultImage;
    /**
     * Decoded video size, written only by onVideoSizeChanged. toggleRecording will not start a
     * file until both values are positive.
     */
    private int mLiveViewWidth;
    private int mLiveViewHeight;

    private ListView mLiveCameraListView;
    private ImageButton mRefreshNetworkIBtn;

    private ImageView mTmpImageView;
    private OpenGLCameraView mCameraView;
    private OpenGLCameraView265Hw mCameraView265Hw;

    /**
     * Hours, minutes and seconds that recordingRunnable works out again from mRecordingTime on
     * every tick.
     */
    private int mRecodeHour;
    private String mHostDevId;
    private int mRecodeMin;
    private String mHostName;
    private int mRecodeSecond;
    private int mPlayMin;
    private int mPlaySecond;
    private RelativeLayout mTitleRelativeLayout; //title menu
    private RelativeLayout mCameraViewBgRelativeLayout;
    private RelativeLayout mCallingViewRelativeLayout;
    private LinearLayout mMenuLinearLayout;
    private LinearLayout mRecodeTimeLinearLayout;

    private LinearLayout mQualityLinearLayout;
    private ImageView mSpeakImgBtn;
    /**
     * Starts at 1, the value of Configuration.ORIENTATION_PORTRAIT. initViews replaces it with the
     * value from the resources, and onConfigurationChanged updates it after each rotation.
     */
    private int mOrientation = 1;

    /**
     * Read by connectCamera as the resolution of the first stream request. switchQuality changes
     * it before its delayed request is sent.
     */
    private int mQuality = 2;    //1 = HD, 2 = QVGA

    /**
     * Set once, by the portrait branch of finishLive. It blocks a second exit, makes onPause skip
     * stopLive, and makes onSnapshot save the frame as the host thumbnail instead of a user
     * snapshot.
     */
    private boolean isExiting = false;

    /**
     * True when the screen was started from a push message. It selects the call panel, takes the
     * stream channel from mChannel instead of the stored default, and selects the full shutdown in
     * finishLive.
     */
    private boolean isPushLaunch = false;

    /**
     * True between onResume and onPause. Connection toasts, the automatic stream request after a
     * password check, and enabling sound on connect only happen while it is set.
     */
    private boolean isResumed = false;

    /**
     * Set when the settings screen is opened from the camera list, so that the stopLive run by
     * onPause sends output mode 2 instead of 0. onResume clears it again.
     */
    private boolean iskuaichuangbtnclick = false;

    /**
     * Channel named by a push message. It stays -1 for normal launches, and becomes 1000 when a
     * push carries no dsIndex.
     */
    private int mChannel = -1;

    /**
     * Passed unchanged as the second argument of every SpeakCommand this class builds.
     */
    private int mAudioSampleRate = 82;

    /**
     * Only used in landscape, where a tap fades the overlaid title and menu in or out.
     */
    private boolean mMenuShow = false;   //Menu display status

    /**
     * onTouch feeds it the touches from both camera views, and this activity receives its
     * gestures.
     */
    private GestureDetector gestureDetector = new GestureDetector(this);

    /**
     * Connection status read once in onCreate; connectCamera only logs it.
     */
    private int mConnMode = -1;
    private byte mConnFlag = 2;
    /**
     * Used in every StreamInitCommand this class builds.
     */
    private int mSioType = ToastUtil.SioType.SIO_TYPE_ALL.getValue();
    /**
     * Filled by updateScreenSize. In landscape the width also includes the navigation bar height.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    // region Host list request callback
    private Handler mGetDevListHandler = new Handler() {
        // Receives HttpTask results on the main thread. What 2 is the device list reply requested
        // by requestDeviceList, and what 4 is a JSON status reply carrying an mid.
        @Override
        public void handleMessage(Message msg) {
            // Any exception inside, including a failed number parse in handleDeviceList, is caught
            // below and only printed, so a bad reply leaves the screen as it was.
            try
            {
                switch (msg.what) {
                    case 2:
                        // The list request may have been started with a loading dialog, so the
                        // dialog is closed before the reply is read.
                        if (null != mProgressBar) {
                            mProgressBar.dismiss();
                            mProgressBar = null;
                        }
                        if (null != msg.obj) {
                            String response = msg.obj.toString();
                            handleDeviceList(response);
                        }
                        break;

                    case 4:
                        if (null != msg.obj) {
                            try {
                                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                                if (jsonObject.has("status")) {
                                    String status = jsonObject.getString("status");
                                    if (status != null) {
                                        // Status 0 and -2 both remove the local mapping for the
                                        // returned mid. mid must be a decimal integer, or parseInt
                                        // throws into the inner catch.
                                        if ("0".equals(status) || "-2".equals(status)) {
                                            String mid = jsonObject.getString("mid");
                                            Log.i("aaaa", "del mid:" + mid);
                                            long delMid = DatabaseHelper.getInstance(RealLive00Activity.this)
                                                    .deleteMapping(Integer.parseInt(mid));
                                            if (delMid > 0) {
                                                Log.i("aaaa", "del_delMid:" + mid + " ok");
                                            }
                                        }
                                    } else {
                                        ToastUtil.showToast(RealLive00Activity.this,
                                                getString(R.string.sys_err));
                                    }
                                } else {
                                    // A reply without a status key is treated as a failed request.
                                    ToastUtil.showToast(RealLive00Activity.this,
                                            getString(R.string.http_request_failed));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
            catch (Exception exc)
            {
                exc.printStackTrace();
            }
        }
    };
    // endregion

    // region UI handler
    private boolean disconnectedSuddenly = false;
    /**
     * Main-thread dispatcher for everything that changes the screen. onAlarmChanged posts each
     * device reply with its type code as what, and the did and raw body in the data bundle. Two
     * internal codes handle a delayed recording start and the first decoded video.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Starts recording after 300 ms into a new file named host_timestamp.mp4 in the
                // record directory, using the last known video size.
                case 122222:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String path = CommUtil.getRecordDir(RealLive00Activity.this, mHostDevId)
                                    + mHostName + "_" + new Date().getTime() + ".mp4";
                            mIpCamManager.setStreamParams(mHostDevId, true, path, mLiveViewWidth, mLiveViewHeight);
                            Log.i("aaaa", "startRecode stop:" + mHostDevId + "path:" + path);
                        }
                    }, 300);
                    break;
                // Sent by onVideoSizeChanged once video is decoded. The loading dialog closes and
                // the placeholder image is hidden.
                case 123456:
                    if (mProgressBar != null) {
                        mProgressBar.dismiss();
                        mProgressBar = null;
                    }
                    mPlayDefaultImage.setVisibility(View.GONE);
                    break;
                default:
                    // Every other code is a device reply. A reply whose did HostFragment.findHost
                    // does not know is dropped before any parsing.
                    Bundle bundle = msg.getData();
                    byte[] respBody = bundle.getByteArray("resp");
                    String did = bundle.getString("did");
                    HostDevBean hostDevBean = HostFragment.findHost(RealLive00Activity.this, did);
                    if (hostDevBean == null) {
                        return;
                    }
                    switch (msg.what) {
                        case 0:
                            // An int 1 at offset 0 means the doorbell went down. The screen is
                            // forced to portrait, and the dialog button leaves the live view
                            // through finishLive.
                            if (ByteUtils.readInt(respBody, 0) == 1) {
                                RealLive00Activity.this.setRequestedOrientation(
                                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                final HintDialog hintDialog = HintDialog.getInstance();
                                hintDialog.show(RealLive00Activity.this, getText(R.string.dialog_hint).toString(),
                                        getText(R.string.doorbell_has_down).toString(), getText(R.string.recode_setting_off).toString(),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finishLive();
                                                hintDialog.dismiss();
                                            }
                                        });
                            }
                            break;

                        case 2:
                            // The body needs at least 17 bytes because the channel is read from
                            // byte 16. Width and height are ints at offsets 4 and 8.
                            if (respBody != null && respBody.length > 16)
                            {
                                int videoWidth = ByteUtils.readInt(respBody, 4);
                                int videoHeight = ByteUtils.readInt(respBody, 8);
                                Log.i("aaaa", "VideoWidth:" + videoWidth + "--" + "VideoHeight:" + videoHeight);
                                //channel index
                                byte channelIndex = respBody[16];
                                // Only the first reply sets the stored default channel. Once
                                // did+"defaultindex" holds a value it is kept, and
                                // sendCameraCommand reuses it on the next connect. A negative
                                // channel byte is never stored.
                                if (channelIndex >= 0 && CommUtil.getString(RealLive00Activity.this,
                                        hostDevBean.did + "defaultindex").length() == 0)
                                {
                                    CommUtil.putString(RealLive00Activity.this, hostDevBean.did + "defaultindex", String.valueOf(channelIndex));
                                }
                                // Passes the reported frame size to the player for this did, if a
                                // player exists.
                                IpCamPlayer ipCamPlayer = mIpCamManager.findConnection(did);
                                if(ipCamPlayer != null)
                                {
                                    ipCamPlayer.setFrameSize(videoWidth, videoHeight);
                                }
                                // Push launches skip this step because their channel comes from
                                // mChannel. Otherwise the camera on the reported channel is marked
                                // playing, becomes the title, and becomes the selected row.
                                if(!isPushLaunch)
                                {
                                    for (CamInfo camInfo : hostDevBean.getstCamList()) {
                                        if (camInfo.channel == channelIndex) {
                                            camInfo.playing = true;
                                            mTitleTextView.setText(ToastUtil.bytesToName(camInfo.name));
                                            mCamListAdapter.refresh(hostDevBean.getstCamList(), hostDevBean.getstCamList().indexOf(camInfo));
                                            break;
                                        }
                                    }
                                }
                                // Once the stream is up, sound is turned on, an audio listen
                                // command of type 4 is sent and the speaker is enabled. This is
                                // the reverse of the type 5 command that stopLive and
                                // switchQuality send.
                                mIpCamManager.setSoundParams(mHostDeviceBean.did, true, (byte)0, (byte)0);

                                byte[] audBody = ToastUtil.AudioListenCommand.build(0);
                                CameraCommand audcmd = new CameraCommand(mHostDevId, 0, 4, audBody);
                                mIpCamManager.sendCommand(audcmd);
                                mIpCamManager.setSpeakerEnabled(mHostDevId, true);
                            }
                            break;

                        // Reply to the start-talk request from startSpeaking. It also closes the
                        // loading dialog opened by the answer button.
                        case 6: {
                            if (mProgressBar != null) {
                                mProgressBar.dismiss();
                                mProgressBar = null;
                            }
                            // A negative result puts the talk button back to its off state (tag
                            // 0), turns off local playback and shows a failure dialog.
                            if (ByteUtils.readInt(respBody, 0) < 0) {
                                mSpeakImgBtn.setTag(0);
                                mSpeakImgBtn.setImageResource(R.mipmap.live_mic_off);
                                mIpCamManager.setPlayEnabled(mHostDevId, false);
                                final HintDialog hintDialog = HintDialog.getInstance();
                                hintDialog.show(RealLive00Activity.this, getText(R.string.dialog_hint).toString(),
                                        getText(R.string.live_speak_failed).toString(), getText(R.string.recode_setting_off).toString(),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                hintDialog.dismiss();
                                            }
                                        });
                            }
                            else if(isPushLaunch) //push launch: the call has been answered
                            {
                                // After a successful answer on a push launch, the call panel swaps
                                // answer and reject for hang up, and the menu appears.
                                mMenuLinearLayout.setVisibility(View.VISIBLE);
                                mRejectTextView.setVisibility(View.GONE);
                                mBDTextView.setVisibility(View.GONE);
                                mOKTextView.setVisibility(View.VISIBLE);

                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCallingImageView.getLayoutParams();
                                params.setMargins(0, 20, 0, 0);
                                // playRun runs later on this same thread, so resetting
                                // min_playtime after the post still starts the call timer at
                                // 00:00.
                                mHandler.post(playRun);
                                min_playtime = 0;
                            }
                            break;
                        }

                        // Reply to the stop-talk command; it only shows a toast.
                        case 7:
                            ToastUtil.showToast(RealLive00Activity.this,
                                    getString(R.string.live_speak_stop));
                            break;

                        // Reply to the password check sent when a type 1 device connects. An int 0
                        // means the password was accepted.
                        case 16:
                            if (ByteUtils.readInt(respBody, 0) == 0) {
                                // online 2 is the only state that passes checkOnline, so from here
                                // every guarded button works.
                                hostDevBean.online = 2;
                                if (did.equals(mHostDevId)) {
                                    mHostDeviceBean.online = 2;
                                    // A push launch requests the stream at once and enables answer
                                    // and reject. A normal launch only requests it while resumed,
                                    // after closing any loading dialog.
                                    if (isPushLaunch) {
                                        connectCamera();
                                        mBDTextView.setEnabled(true);
                                        mRejectTextView.setEnabled(true);
                                        mCallingStatusTextView.setText(getString(R.string.live_calling_notice));
                                    } else {
                                        if (mProgressBar != null) {
                                            mProgressBar.dismiss();
                                            mProgressBar = null;
                                        }
                                        if (isResumed) {
                                            connectCamera();
                                            ToastUtil.showToast(RealLive00Activity.this,
                                                    getString(R.string.connstus_connected));
                                        }
                                    }
                                }
                            } else {
                                // Any non-zero result is a wrong password. This sets state 3,
                                // which checkOnline reports with its own toast.
                                hostDevBean.online = 3;
                                if (did.equals(mHostDevId)) {
                                    mHostDeviceBean.online = 3;
                                    if (mProgressBar != null) {
                                        mProgressBar.dismiss();
                                        mProgressBar = null;
                                    }
                                    ToastUtil.showToast(RealLive00Activity.this,
                                            getString(R.string.connstus_wrong_password));
                                }
                            }
                            break;

                        case 33077:    //open lock response
                            if(mProgressBar != null){
                                mProgressBar.dismiss();
                                mProgressBar = null;
                            }
                            Log.i("aaaa", "jdoe IOTYPE_USER_IPCAM_SET_OPEN_LOCK_RESP");
                            // Result 0 means success: the unlock button tag becomes 1 and its icon
                            // changes. Any other value only shows a failure toast.
                            int res = ByteUtils.readInt(respBody, 0);
                            if(res == 0){
                                mUnlockImgBtn.setTag(1);
                                ToastUtil.showToast(RealLive00Activity.this,
                                        getString(R.string.unlock_success));
                                mUnlockImgBtn.setImageResource(R.mipmap.live_unlock);
                            }else{
                                ToastUtil.showToast(RealLive00Activity.this,
                                        getString(R.string.unlock_failed));
                            }
                            break;

                        case 33111:    //camera list response
                            Log.i("aaaa", "GET_CAMERA_LIST_RESP:"+Arrays.toString(respBody));
                            if (mProgressBar != null) {
                                mProgressBar.dismiss();
                                mProgressBar = null;
                            }

                            // Body layout: an int count at offset 0, then fixed-size CamInfo
                            // records from offset 4. The cached list is cleared first, so a
                            // zero-count or short reply leaves it empty.
                            int total = ByteUtils.readInt(respBody, 0);
                            hostDevBean.clearstCamList();
                            if (total > 0 && respBody.length >= 44) {
                                byte[] buf = new byte[CamInfo.getSize()];
                                // The count is limited by what the body holds. For example, total
                                // 3 with room for only 2 records after the 4-byte header reads 2,
                                // so reading never goes past the array.
                                int count = Math.min(total, (respBody.length - 4) / CamInfo.getSize());
                                for (int i = 0; i < count; i++) {
                                    // Record i starts at 4 + i * CamInfo.getSize(), and buf is
                                    // reused for every record.
                                    System.arraycopy(respBody, CamInfo.getSize() * i + 4, buf, 0, CamInfo.getSize());
                                    CamInfo cam = new CamInfo(buf);
                                    // The row at the adapter's selected index keeps its playing
                                    // mark across the refresh.
                                    if(i == mCamListAdapter.getSelectedIndex()){
                                        cam.playing = true;
                                    }
                                    Log.i("aaaa", "cam name = "+ToastUtil.bytesToString(cam.name));
                                    hostDevBean.addStCamera(cam);
                                }
                            }
                            mCamListAdapter.refresh(hostDevBean.getstCamList(), mCamListAdapter.getSelectedIndex());
                            break;

                        default:
                            break;
                    }
                    break;
            }
        }
    };
    // endregion

    private int mRecordingTime = 0;
    /**
     * Reused on every tick to build the recording time text without making a new buffer.
     */
    private StringBuffer mRecodeTimeStringBuffer = new StringBuffer();
    /**
     * Runs once a second on mHandler, from onInitMp4Res until toggleRecording or stopLive removes
     * it. It formats mRecordingTime with zero padding, so 125 gives 00:02:05. The red dot is
     * hidden on odd counts, which makes it blink.
     */
    private Runnable recordingRunnable = new Runnable() {
        @Override
        public void run() {
            mRecodeTimeStringBuffer.setLength(0);
            if(mRecordingTime%2 == 1)
                mRecodePointImgBtn.setVisibility(View.GONE);
            else
                mRecodePointImgBtn.setVisibility(View.VISIBLE);
            mRecodeSecond = mRecordingTime % 60;
            mRecodeMin = mRecordingTime / 60;
            mRecodeHour = mRecodeMin / 60;
            if (mRecodeHour < 10) {
                mRecodeTimeStringBuffer.append("0" + mRecodeHour);
            } else {
                mRecodeTimeStringBuffer.append(mRecodeHour);
            }
            mRecodeTimeStringBuffer.append(":");
            if (mRecodeMin < 10) {
                mRecodeTimeStringBuffer.append("0" + mRecodeMin);
            } else {
                mRecodeTimeStringBuffer.append(mRecodeMin);
            }
            mRecodeTimeStringBuffer.append(":");
            if (mRecodeSecond < 10) {
                mRecodeTimeStringBuffer.append("0" + mRecodeSecond);
            } else {
                mRecodeTimeStringBuffer.append(mRecodeSecond);
            }
            mRecodeTimeTextView.setText(mRecodeTimeStringBuffer);
            mRecordingTime++;
            // Reposting itself keeps the timer running. removeCallbacks with this same object is
            // the only thing that stops it.
            mHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Seconds since a push call was answered. Handler case 6 resets it to 0 when the answer
     * succeeds.
     */
    private int min_playtime = 0;
    private StringBuffer playtime_playfBuffer = new StringBuffer();
    /**
     * Call timer shown in the call status text as mm:ss; for example, 75 gives 01:15. It starts on
     * a successful answer, and stopLive removes it when talk was on.
     */
    private Runnable playRun = new Runnable() {
        @Override
        public void run() {
            playtime_playfBuffer.setLength(0);
            mPlaySecond = min_playtime % 60;
            mPlayMin = min_playtime / 60;
            if (mPlayMin < 10) {
                playtime_playfBuffer.append("0" + mPlayMin);
            } else {
                playtime_playfBuffer.append(mPlayMin);
            }
            playtime_playfBuffer.append(":");
            if (mPlaySecond < 10) {
                playtime_playfBuffer.append("0" + mPlaySecond);
            } else {
                playtime_playfBuffer.append(mPlaySecond);
            }
            mCallingStatusTextView.setText(playtime_playfBuffer);
            min_playtime ++;
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Changes the stream resolution (1 or 2). It stops audio and output, then sends a new stream
     * init 400 ms later. Nothing happens when the host is offline, when that mode is already
     * active, or while recording (record tag 1), because a file is open.
     */
    private void switchQuality(final int resolutionMode)
    {
        if(!checkOnline(this, mHostDeviceBean))
            return;
        if(mQuality == resolutionMode)
            return;
        int recordStatus = Integer.parseInt(mRecodeImgBtn.getTag().toString());
        if(recordStatus == 1)
        {
            ToastUtil.showToast(RealLive00Activity.this, getString(R.string.recode_stop_recording));
            return;
        }

        mProgressBar = new CountdownLoadingDialog(RealLive00Activity.this, getText(R.string.dialog_loading).toString(), true);
        mProgressBar.show();

        // Stored before the delayed request, so a second tap on the same mode returns early.
        mQuality = resolutionMode;

        // Only type 1 devices get the output mode and audio stop commands. For other devices,
        // sound is only muted below.
        byte[] data = ToastUtil.OutputModeCommand.build(0, 1);
        if(mIpCamManager.getDeviceType(mHostDevId) == 1) {
            CameraCommand cmd = new CameraCommand(mHostDevId, 0, 3, data);
            mIpCamManager.sendCommand(cmd);
            byte[] audbody = ToastUtil.AudioListenCommand.build(0);
            CameraCommand audcmd = new CameraCommand(mHostDevId, 0, 5, audbody);
            mIpCamManager.sendCommand(audcmd);
            mIpCamManager.setSpeakerEnabled(mHostDevId, false);
        }

        if(mQuality == 1)
        {
            mQualityHDTextView.setTextColor(getResources().getColor(R.color.text_color));
            mQualityQVGATextView.setTextColor(getResources().getColor(R.color.white));
        }
        else
        {
            mQualityHDTextView.setTextColor(getResources().getColor(R.color.white));
            mQualityQVGATextView.setTextColor(getResources().getColor(R.color.text_color));
        }
        mIpCamManager.setSoundParams(mHostDeviceBean.did, false, (byte)0, (byte)0);
        // The delay puts 400 ms between the stop commands and the new stream init. The chosen mode
        // is saved under did+"_quality", and sound is turned back on after the request.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mQualityTextView.setTag(0);
                if(resolutionMode == 1) {
                    mQualityTextView.setText(getString(R.string.live_quality_hd));
                }
                else {
                    mQualityTextView.setText(getString(R.string.live_quality_qvga));
                }
                mQualityLinearLayout.setVisibility(View.GONE);
                CommUtil.putInt(RealLive00Activity.this, mHostDevId + "_quality", mQuality);
                // The new stream is requested on channel 0.
                byte[] streamBody = ToastUtil.StreamInitCommand.build(resolutionMode, mSioType, 0);
                CameraCommand cmd = new CameraCommand(mHostDevId, 0, 1, streamBody);
                mIpCamManager.sendCommand(cmd);
                mIpCamManager.setSoundParams(mHostDeviceBean.did, true, (byte)0, (byte)0);
            }
        }, 400);
    }

    /**
     * Parses the server device list and decides whether the host shown here may still be used.
     * Status 0 with this did in the list changes nothing. Status 0 without the did, status 0 with
     * an empty list, or status -2, -3 or -4 delete the host locally, drop its connection and
     * cached data, and show a dialog whose button leaves the screen. Status -1 only shows a toast.
     */
    private void handleDeviceList(String response) {
        GsonResultBean<List<Map<String, String>>> out = new Gson().fromJson(response,
                new TypeToken<GsonResultBean<List<Map<String, String>>>>() {
                }.getType());
        if ("0".equals(out.getStatus())) {
            List<Map<String, String>> dataList = out.getData();
            if (null != dataList && dataList.size() > 0) {
                boolean deviceExists = false;
                for (Map<String, String> obj : dataList) {
                    // uid and pwd arrive encrypted and are decrypted with AesCipher. id and
                    // shareDeviceId must be integers, or parseInt throws and the handler's outer
                    // catch absorbs it.
                    HostDevBean devBean = new HostDevBean(
                            Integer.parseInt(obj.get("id")),
                            AesCipher.decrypt(obj.get("uid")),
                            AesCipher.decrypt(obj.get("pwd")),
                            obj.get("name"),
                            obj.get("type"),
                            Boolean.parseBoolean(obj.get("isShareDevice")));

                    devBean.shareDeviceId = Integer.parseInt(obj.get("shareDeviceId"));
                    Log.i("aaaa", "device id :" + devBean.id + "---did:" +
                            devBean.did + "--pwd:<hidden>" +
                            "--name:" + devBean.name +
                            "--type:" + devBean.dev_type +
                            "---isShareDevice:" + devBean.isShareDevice);
                    // Only the did is compared, and the loop stops at the first match.
                    if (devBean.did.equals(mHostDeviceBean.did)) {
                        deviceExists = true;
                        break;
                    }
                }
                // the current device is no longer on the server list
                if (!deviceExists) {
                    // Order of removal: the database row first, then the listener is detached so
                    // no more callbacks reach this screen, then the connection is disconnected and
                    // removed, and finally the stored snapshot path, the device data and the
                    // in-memory host list are cleared.
                    DatabaseHelper.getInstance(this).deleteDevice(mHostDeviceBean.id);
                    mIpCamManager.setListener(null);
                    mIpCamManager.disconnect(mHostDeviceBean.did);
                    mIpCamManager.removeConnection(mHostDeviceBean.did);
                    CommUtil.putString(this, mHostDeviceBean.did + "snapshot", "");
                    CommUtil.clearDeviceData(this, mHostDeviceBean.did);
                    HostFragment.hostDevices.clear();
                    final HintDialog hintDialog = HintDialog.getInstance();
                    hintDialog.show(this, getText(R.string.dialog_hint).toString(), getString(R.string.the_device_is_limited),
                            getString(R.string.recode_setting_off), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onDeviceRemoved();
                                    hintDialog.dismiss();
                                }
                            });
                }
                return;
            }
            // Reached with status 0 and an empty or missing list, which is handled like an expired
            // token.
            DatabaseHelper.getInstance(this).deleteDevice(mHostDeviceBean.id);
            mIpCamManager.setListener(null);
            mIpCamManager.disconnect(mHostDeviceBean.did);
            mIpCamManager.removeConnection(mHostDeviceBean.did);
            CommUtil.putString(this, mHostDeviceBean.did + "snapshot", "");
            CommUtil.clearDeviceData(this, mHostDeviceBean.did);
            HostFragment.hostDevices.clear();
            final HintDialog hintDialog = HintDialog.getInstance();
            hintDialog.show(this, getText(R.string.dialog_hint).toString(), getString(R.string.the_token_overdue_invalid),
                    getString(R.string.recode_setting_off), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onDeviceRemoved();
                            hintDialog.dismiss();
                        }
                    });
        } else {
            String status = out.getStatus();
            if ("-1".equals(status)) { //App server error
                ToastUtil.showToast(this,
                        getString(R.string.platform_error));
            } else if (("-2".equals(status) || "-3".equals(status) || ("-4").equals(status)) && mHostDeviceBean != null) {
                DatabaseHelper.getInstance(this).deleteDevice(mHostDeviceBean.id);
                mIpCamManager.setListener(null);
                mIpCamManager.disconnect(mHostDeviceBean.did);
                mIpCamManager.removeConnection(mHostDeviceBean.did);
                CommUtil.putString(this, mHostDeviceBean.did + "snapshot", "");
                CommUtil.clearDeviceData(this, mHostDeviceBean.did);
                HostFragment.hostDevices.clear();
                final HintDialog hintDialog = HintDialog.getInstance();
                hintDialog.show(this, getText(R.string.dialog_hint).toString(), getString(R.string.the_token_overdue_invalid),
                        getString(R.string.recode_setting_off), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onDeviceRemoved();
                                hintDialog.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * Sends the stored token with empty did and type filters. HttpTask delivers the reply to
     * mGetDevListHandler with what 2, which passes it to handleDeviceList.
     */
    private void requestDeviceList() {
        Map<String, String> params = new HashMap<>();
        String token = CommUtil.getString(this, "token");
        params.put("token", token);
        params.put("did", "");
        params.put("type", "");

        Map<String, String> apiRequest = new HashMap<>();
        apiRequest.put("url", "https://api.example/device/queryDevs.html");

        HttpTask task = new HttpTask(mGetDevListHandler, 2);
        task.execute(apiRequest, params);

        Log.i("aaaa", "getDevList");
    }

    private void onDeviceRemoved() {
        finishLive();
    }

    /**
     * Returns true only for online state 2. States 1, 3 and 0 show a connecting, wrong password or
     * disconnected toast and return false. Any other value returns false with no toast.
     */
    public boolean checkOnline(Context context, HostDevBean device) {
        if (device.online == 2) return true;
        if (device.online == 1) {
            ToastUtil.showToast(context,
                    context.getString(R.string.connstus_connecting));
        } else if (device.online == 3){
            ToastUtil.showToast(context,
                    context.getString(R.string.connstus_wrong_password));
        } else if (device.online == 0) {
            ToastUtil.showToast(context,
                    context.getString(R.string.connstus_disconnect));
        }
        return false;
    }

    /**
     * Reads the ro.build.version.emui property by reflection on android.os.SystemProperties.get.
     * It returns the value when it is non-empty, and an empty string otherwise. Every reflection
     * failure is logged and also returns an empty string, so callers only need a length check.
     */
    private String getEmuiVersion() {
        String EMUI_SDK_INT = "ro.build.version.emui";
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            final Method method = cls.getDeclaredMethod("get", new Class<?>[] { String.class });
            String version = (String) method.invoke(cls, new Object[] { EMUI_SDK_INT });
            Log.i("aaaa", "get EMUI version is:" + version);
            if (!TextUtils.isEmpty(version)) {
                return version;
            }
        } catch (ClassNotFoundException e) {
            Log.i("aaaa", " getEmuiVersion wrong, ClassNotFoundException");
        } catch (LinkageError e) {
            Log.i("aaaa", " getEmuiVersion wrong, LinkageError");
        } catch (NoSuchMethodException e) {
            Log.i("aaaa", " getEmuiVersion wrong, NoSuchMethodException");
        } catch (NullPointerException e) {
            Log.i("aaaa", " getEmuiVersion wrong, NullPointerException");
        } catch (Exception e) {
            Log.i("aaaa", " getEmuiVersion wrong");
        }
        return "";
    }

    /**
     * Reads the default display again into mScreenWidth and mScreenHeight. In landscape, the
     * navigation bar height is added to the width when a bar exists; for example, 2160 px plus a
     * 126 px bar gives 2286.
     */
    private void updateScreenSize()
    {
        int nNavigatorBarHeight = 0;
        if(mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(CommUtil.hasNavigationBar(this)){
                nNavigatorBarHeight = CommUtil.getNavigationBarHeight(this);
            }
        }
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

        mScreenWidth = dm.widthPixels + nNavigatorBarHeight;
        mScreenHeight = dm.heightPixels;
    }

    /**
     * Binds every view and click listener, sets up the call panel for push launches, and attaches
     * both OpenGL views to the player for mHostDevId. That player must already exist in the
     * connection manager, because its callbacks are set without a null check. Finally it applies
     * the layout for the current orientation.
     */
    private void initViews(int requestedOrientation) {
        mOrientation = getResources().getConfiguration().orientation;
        updateScreenSize();

        mScaleTextView = (TextView)findViewById(R.id.tv_scale);
        mTmpImageView = (ImageView)findViewById(R.id.iv_tmp);
        mCameraView = (OpenGLCameraView) findViewById(R.id.glCameraView);
        mCameraView265Hw = (OpenGLCameraView265Hw) findViewById(R.id.glCameraView265);
        mCameraViewBgRelativeLayout = (RelativeLayout) findViewById(R.id.glCameraViewBG);
        mLiveCameraListView = (ListView) findViewById(R.id.ls_real_live);
        mRefreshNetworkIBtn = (ImageButton) findViewById(R.id.ibtn_refresh_network);
        mRecodeTimeLinearLayout = (LinearLayout) findViewById(R.id.ll_recode_time);
        mRecodeTimeTextView = (TextView) findViewById(R.id.tv_recode_time);
        mTitleRelativeLayout = (RelativeLayout) findViewById(R.id.rl_title);

        mMenuLinearLayout = (LinearLayout) findViewById(R.id.ll_menu);

        mQualityLinearLayout = (LinearLayout) findViewById(R.id.ll_quality);
        mQualityHDTextView = (TextView) findViewById(R.id.tv_quality_hd);
        mQualityQVGATextView = (TextView) findViewById(R.id.tv_quality_qvga);

        mLeftImgBtn = (ImageView) findViewById(R.id.iv_back);
        mPlayDefaultImage = (ImageView)findViewById(R.id.iv_play_default);

        mBDTextView = (TextView) findViewById(R.id.tv_answer);
        mRejectTextView = (TextView)findViewById(R.id.tv_reject);
        mOKTextView = (TextView)findViewById(R.id.tv_hangup);
        mCallingViewRelativeLayout = (RelativeLayout)findViewById(R.id.rl_calling);
        mCallingStatusTextView = (TextView)findViewById(R.id.tv_calling_status);
        mCallingImageView = (ImageView)findViewById(R.id.iv_calling);
        // The call panel replaces the menu. Answer and reject are enabled now only if the host is
        // already online; otherwise handler case 16 enables them after the password check.
        if(isPushLaunch == true)
        {
            mCallingViewRelativeLayout.setVisibility(View.VISIBLE);
            if(mHostDeviceBean.online == 2) {
                mCallingStatusTextView.setText(getString(R.string.live_calling_notice));
                mBDTextView.setEnabled(true);
                mRejectTextView.setEnabled(true);
            }
            mMenuLinearLayout.setVisibility(View.GONE);
        }
        mSpeakImgBtn = (ImageView) findViewById(R.id.iv_speak);
        mUnlockImgBtn = (ImageView) findViewById(R.id.iv_unlock);
        mRecodeImgBtn = (ImageView) findViewById(R.id.iv_recode);
        mSnapshotImgBtn = (ImageView) findViewById(R.id.iv_snapshot);

        mQualityTextView = (TextView) findViewById(R.id.tv_quality);
        mScreenSizeImgBtn = (ImageView) findViewById(R.id.iv_live_fs);
        mTitleTextView = (TextView) findViewById(R.id.tv_title1);

        mRecodePointImgBtn = (ImageView) findViewById(R.id.iv_recode_point);
        mRefreshNetworkIBtn.setOnClickListener(this);
        mSpeakImgBtn.setOnClickListener(this);
        mUnlockImgBtn.setOnClickListener(this);
        mRecodeImgBtn.setOnClickListener(this);
        mSnapshotImgBtn.setOnClickListener(this);

        mQualityTextView.setOnClickListener(this);
        mScreenSizeImgBtn.setOnClickListener(this);

        mQualityHDTextView.setOnClickListener(this);
        mQualityQVGATextView.setOnClickListener(this);
        mLeftImgBtn.setOnClickListener(this);

        mOKTextView.setOnClickListener(this);
        mRejectTextView.setOnClickListener(this);
        mBDTextView.setOnClickListener(this);
        // Portrait button spacing; landscape uses 50 and 28.
        setButtonMargins(20, 12);
        mHostDeviceBean.dev_type.equals("03");

        // Both views get frames from the same player, and decode mode 1 is set before either view
        // is initialised with it.
        mIpCamManager.setLiveInfoListener(mHostDevId, this);
        IpCamPlayer ipCamPlayer = mIpCamManager.findConnection(mHostDevId);
        ipCamPlayer.setH265Callback(mCameraView);
        ipCamPlayer.setH264Callback(mCameraView265Hw);

        mIpCamManager.setDecodeMode(mHostDevId, 1);
        mCameraView.initView(ipCamPlayer);
        mCameraView265Hw.initView(ipCamPlayer);
        // This activity receives the callbacks and touches of both views, so onSnapshot and
        // onVideoSizeChanged come back here.
        mCameraView.setOpenGLCamraInterface(this);
        mCameraView.setOnTouchListener(this);
        mCameraView265Hw.setOpenGLCamraInterface(this);
        mCameraView265Hw.setOnTouchListener(this);

        // Landscape layout: full screen, hidden navigation bar, and a 16:9 video background sized
        // from the screen width (1920 gives 1080). The menu is moved to the bottom as an overlay
        // and stays hidden until a tap.
        if(mOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            CommUtil.setFullscreen(this, true);
            mTmpImageView.setVisibility(View.GONE);
            CommUtil.hideNavigationBar(this);
            RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams)mTitleRelativeLayout.getLayoutParams();
            rparams.topMargin = 0;
            mTitleRelativeLayout.setLayoutParams(rparams);
            mCameraView.setAutoSize(mScreenWidth, mScreenHeight, true);
            mCameraView265Hw.setAutoSize(mScreenWidth, mScreenHeight, true);
            mTitleRelativeLayout.setBackgroundResource(R.color.half_translate_50);
            mTitleTextView.setTextColor(getResources().getColor(R.color.white));
            RelativeLayout.LayoutParams rparams2 = (RelativeLayout.LayoutParams)mCameraViewBgRelativeLayout.getLayoutParams();
            rparams2.addRule(RelativeLayout.BELOW, 0);
            // The height is first set to the width, then replaced by width * 9 / 16.
            rparams2.height = rparams2.width = mScreenWidth;
            rparams2.height = rparams2.width * 9 / 16;
            mCameraViewBgRelativeLayout.setLayoutParams(rparams2);

            mMenuLinearLayout.setVisibility(View.GONE);

            mTitleRelativeLayout.setVisibility(View.GONE);

            mMenuShow = false;
            RelativeLayout.LayoutParams menuLrparams2 = (RelativeLayout.LayoutParams)mMenuLinearLayout.getLayoutParams();
            menuLrparams2.addRule(RelativeLayout.BELOW, 0);
            menuLrparams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mMenuLinearLayout.setLayoutParams(menuLrparams2);

            mMenuLinearLayout.setBackgroundColor(getResources().getColor(R.color.half_translate_50));

            setButtonMargins(50, 28);

            mScreenSizeImgBtn.setImageResource(R.mipmap.live_small);

            mCallingViewRelativeLayout.setVisibility(View.GONE);
        }
        else
        {
            // Portrait layout: the title is pushed below the status bar, which is made translucent
            // over the image.
            RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams)mTitleRelativeLayout.getLayoutParams();
            rparams.topMargin = InputValidator.getStatusBarHeight(this);    //Status bar height
            mTitleRelativeLayout.setLayoutParams(rparams);
            StatusBarUtil.setTranslucentForImageView(this, 0, null);
        }
    }

    /**
     * Requests the stream only when the host is online (state 2). The loading dialog is shown only
     * for normal launches, and only if sendCameraCommand sent the request; it returns false when
     * the default camera is offline.
     */
    private void connectCamera(){
        if (mHostDeviceBean.online == 2) {
            Log.i("aaaa", "CONN_MODE:" + mConnMode);
            boolean result = sendCameraCommand(mQuality, mConnFlag, (byte) 0, 20, 256, 1);
            if (result && !isPushLaunch) {
                mProgressBar = new CountdownLoadingDialog(RealLive00Activity.this, getText(R.string.dialog_loading).toString(), true);
                mProgressBar.show();
            }
        }
    }

    /**
     * Shows or hides the HD/QVGA chooser. The active mode is drawn in text_color and the other in
     * white.
     */
    private void toggleQualityMenu() {
        if (mQualityLinearLayout.getVisibility() == View.GONE) {
            mQualityLinearLayout.setVisibility(View.VISIBLE);
            if(mQuality == 1)
            {
                mQualityHDTextView.setTextColor(getResources().getColor(R.color.text_color));
                mQualityQVGATextView.setTextColor(getResources().getColor(R.color.white));
            }
            else
            {
                mQualityHDTextView.setTextColor(getResources().getColor(R.color.white));
                mQualityQVGATextView.setTextColor(getResources().getColor(R.color.text_color));
            }
        } else {
            mQualityLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts or stops recording based on the record button tag (0 idle, 1 recording). Starting
     * only asks the manager to open an mp4 at the decoded size; the button switches to recording
     * when onInitMp4Res reports 1. Stopping is immediate: the file is closed, the timer is removed
     * and reset, and a saved toast appears.
     */
    private void toggleRecording() {
        int recordStatus = Integer.parseInt(mRecodeImgBtn.getTag().toString());
        if(!checkOnline(this, mHostDeviceBean))
          return;
        // A null record directory means no storage is available, so nothing changes.
        String path = CommUtil.getRecordDir(this, mHostDevId);
        if (path == null) {
            ToastUtil.showToast(RealLive00Activity.this, getText(R.string.insert_sdcare).toString());
            return;
        }
        mHostDeviceBean.path = path;
        // The file name is the host name, an underscore, the epoch milliseconds and .mp4. The
        // directory and name are also kept on the host bean.
        mHostDeviceBean.filename = mHostName + "_" + new Date().getTime() + ".mp4";

        String fullPath = path + mHostDeviceBean.filename;
        if (recordStatus == 0) {    //not recording
            mProgressBar = new CountdownLoadingDialog(RealLive00Activity.this, getText(R.string.dialog_loading).toString(), true);
            mProgressBar.show();
            // Without a size from onVideoSizeChanged the recorder is not set up, and the failure
            // toast is shown instead.
            if(mLiveViewWidth > 0 && mLiveViewHeight > 0) {
                mIpCamManager.setStreamParams(mHostDevId, true, fullPath, mLiveViewWidth, mLiveViewHeight);
                Log.i("aaaa", "startRecode:" + mHostDevId + "--path:" + fullPath + "--videoWidth:" + mLiveViewWidth + "--videoHeight:" + mLiveViewHeight);
            }
            else
            {
                ToastUtil.showToast(RealLive00Activity.this, getText(R.string.live_init_mp4_fail).toString());
            }
        } else {//recording
            mRecodeImgBtn.setTag(0);
            mRecodeImgBtn.setImageResource(R.mipmap.live_record);
            mIpCamManager.setStreamParams(mHostDevId, false, fullPath, 0, 0);
            mRecodeTimeLinearLayout.setVisibility(View.GONE);
            mHandler.removeCallbacks(recordingRunnable);
            mRecodeTimeStringBuffer.setLength(0);
            mRecordingTime = 0;
            ToastUtil.showToast(RealLive00Activity.this, getString(R.string.save_success));
        }
    }

    /**
     * Lets other code push a new camera list into the open live screen. It is ignored when no
     * adapter exists or the did belongs to another host, and it keeps the current selection.
     */
    public static void refreshCameraList(String did, List<CamInfo> camsInfo) {
        if(mCamListAdapter != null)
        {
            if(did.equals(mHostDeviceBean.did)) {
                Log.i("aaaa", "refreshlist");
                mCamListAdapter.refresh(camsInfo, mCamListAdapter.getSelectedIndex());
            }
        }
    }

    /**
     * Sets the video parameters on the manager, then sends one stream init (type 1). Push launches
     * use mChannel; otherwise the stored default channel is used if it is in the host's camera
     * list, else channel 0. It returns false only when the stored channel's camera has status 0,
     * after showing an offline dialog, so connectCamera then shows no loading dialog.
     */
    private boolean sendCameraCommand(int resolution, final byte connFlag, byte accountType, int camChn, int streamType, int setResolution){
        mIpCamManager.setVideoParams(mHostDevId, camChn, streamType, setResolution, accountType, resolution);
        if(isPushLaunch) {
            Log.i("aaaa", "chn:"+ mChannel);
            byte[] body = ToastUtil.StreamInitCommand.build(resolution, mSioType, mChannel);
            CameraCommand cmd = new CameraCommand(mHostDevId, 0, 1, body);
            mIpCamManager.sendCommand(cmd);
        }else{
            String DFindex = CommUtil.getString(RealLive00Activity.this, mHostDeviceBean.did + "defaultindex");
            Log.i("aaaa", "defaultindex:"+DFindex);
            int dffindex = -1;    //default channel
            CamInfo camInfo = null;
            // For example, a stored "2" with cameras on channels 1 and 2 selects channel 2. A
            // stored "5" with no such camera falls back to -1, and the request goes to channel 0.
            if(DFindex.length() > 0) {
                dffindex = Integer.parseInt(DFindex);
                for(CamInfo cam: mHostDeviceBean.getstCamList()){
                    if(cam.channel == dffindex){
                        camInfo = cam;
                        break;
                    }
                }
                if(camInfo == null)
                    dffindex = -1;
            }

            if(dffindex >= 0){
                if(camInfo != null && camInfo.status == 0){
                    final HintDialog hintDialog = HintDialog.getInstance();
                    hintDialog.show(this, getText(R.string.dialog_hint).toString(),
                            getText(R.string.camera_offline_notice).toString(),
                            getText(R.string.ok).toString(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hintDialog.dismiss();
                                }
                            });

                    return false;
                }
                byte[] body = ToastUtil.StreamInitCommand.build(resolution, mSioType, dffindex);
                CameraCommand cmd = new CameraCommand(mHostDevId, 0, 1, body);
                mIpCamManager.sendCommand(cmd);
            }
            else
            {
                byte[] body = ToastUtil.StreamInitCommand.build(resolution, mSioType, 0);
                CameraCommand cmd = new CameraCommand(mHostDevId, 0, 1, body);
                mIpCamManager.sendCommand(cmd);
            }

        }

         return true;
    }

    /**
     * Applies the same horizontal and vertical margins to all six menu buttons. Each button's
     * layout params must be LinearLayout params, or the cast throws.
     */
    private void setButtonMargins(int margin, int vmargin)
    {
        LinearLayout.LayoutParams speakBtnParams = (LinearLayout.LayoutParams) mSpeakImgBtn.getLayoutParams();
        speakBtnParams.setMargins(margin,vmargin,margin,vmargin);
        mSpeakImgBtn.setLayoutParams(speakBtnParams);

        LinearLayout.LayoutParams unlockBtnParams = (LinearLayout.LayoutParams) mUnlockImgBtn.getLayoutParams();
        unlockBtnParams.setMargins(margin,vmargin,margin,vmargin);
        mUnlockImgBtn.setLayoutParams(unlockBtnParams);

        LinearLayout.LayoutParams recodeBtnParams = (LinearLayout.LayoutParams) mRecodeImgBtn.getLayoutParams();
        recodeBtnParams.setMargins(margin,vmargin,margin,vmargin);
        mRecodeImgBtn.setLayoutParams(recodeBtnParams);

        LinearLayout.LayoutParams snapshotBtnParams = (LinearLayout.LayoutParams) mSnapshotImgBtn.getLayoutParams();
        snapshotBtnParams.setMargins(margin,vmargin,margin,vmargin);
        mSnapshotImgBtn.setLayoutParams(snapshotBtnParams);

        LinearLayout.LayoutParams qualityBtnParams = (LinearLayout.LayoutParams) mQualityTextView.getLayoutParams();
        qualityBtnParams.setMargins(margin,vmargin,margin,vmargin);
        mQualityTextView.setLayoutParams(qualityBtnParams);

        LinearLayout.LayoutParams sizeBtnParams = (LinearLayout.LayoutParams) mScreenSizeImgBtn.getLayoutParams();
        sizeBtnParams.setMargins(margin,vmargin,margin,vmargin);
        mScreenSizeImgBtn.setLayoutParams(sizeBtnParams);
    }

    /**
     * Tag 1 on the snapshot button blocks a second request until onSnapshot resets it. The visible
     * view takes the picture: portrait calls snapShot2 and landscape calls snapShot, and the view
     * that is GONE is skipped.
     */
    private void takeSnapshot() {
        int snapshootStatus = Integer.parseInt(mSnapshotImgBtn.getTag().toString());
        if (snapshootStatus == 0) {
            mProgressBar = new CountdownLoadingDialog(RealLive00Activity.this, getText(R.string.live_snapshooting).toString(), true);
            mProgressBar.show();
            mSnapshotImgBtn.setTag(1);
            if(mOrientation == Configuration.ORIENTATION_PORTRAIT)
            {
                if(mCameraView.getVisibility() == View.GONE) {
                    mCameraView265Hw.snapShot2();
                }
                else{
                    mCameraView.snapShot2();
                }
            }
            else
            {
                if(mCameraView.getVisibility() == View.GONE) {
                    mCameraView265Hw.snapShot();
                }
                else
                {
                    mCameraView.snapShot();
                }
            }
        }
    }

    /**
     * Turns device sound and the local speaker on without sending any command. It is used on
     * resume and on connect for devices that are not type 1.
     */
    private void enableCameraStream(){
        mIpCamManager.setSoundParams(mHostDeviceBean.did, true, (byte)0, (byte)0);
        mIpCamManager.setSpeakerEnabled(mHostDevId, true);
    }

    /**
     * Talk only works for host type "03" while online. The talk tag is set to 1 before any reply
     * arrives. Type 1 devices also get the start-talk command (type 6, last byte 0), and then
     * setPlayEnabled(true) is called. Handler case 6 sets the tag back if the device answers with
     * a negative result.
     */
    private void startSpeaking() {
         if(mHostDeviceBean.dev_type.equals("03") && checkOnline(RealLive00Activity.this, mHostDeviceBean)) {
            mSpeakImgBtn.setTag(1);
            mSpeakImgBtn.setImageResource(R.mipmap.live_mic_on);

            if(isPushLaunch)
            {
               // A push call starts locked to portrait; once talk begins, the screen follows the
               // sensor.
               setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            if(mIpCamManager.getDeviceType(mHostDevId) == 1)
            {
                byte[] talkBody = ToastUtil.SpeakCommand.build(0, mAudioSampleRate, 320, (byte)0);
                CameraCommand talkcmd = new CameraCommand(mHostDevId, 0, 6, talkBody);
                mIpCamManager.sendCommand(talkcmd);
            }
            // Called for every device type, including those that receive no talk command.
            mIpCamManager.setPlayEnabled(mHostDevId, true);
        }
    }

    /**
     * Returns the device and this screen to idle. It mutes sound and, while online, sends output
     * mode 2 after the settings screen was opened (0 otherwise) plus the audio stop command (type
     * 5). If talk is on, it sends stop-talk, clears the tag and, for push launches, stops the call
     * timer. If recording, it closes the stream file and resets the record timer. The tag checks
     * make the talk and recording parts run only once across repeated calls.
     */
    private void stopLive() {
        mIpCamManager.setSoundParams(mHostDeviceBean.did, false, (byte)0, (byte)0);
        if(mHostDeviceBean.online == 2 ) {
            byte[] body = ToastUtil.OutputModeCommand.build(0, iskuaichuangbtnclick ? 2 : 0);
            CameraCommand cmd = new CameraCommand(mHostDevId, 0, 3, body);
            mIpCamManager.sendCommand(cmd);
        }
        if(mHostDeviceBean.online == 2)
        {
            byte[] audbody = ToastUtil.AudioListenCommand.build(0);
            CameraCommand audcmd = new CameraCommand(mHostDevId, 0, 5, audbody);
            mIpCamManager.sendCommand(audcmd);
        }
        mIpCamManager.setSpeakerEnabled(mHostDevId, false);
        //stop talk
        if ((Integer.parseInt(mSpeakImgBtn.getTag().toString())) == 1) {
            if(mHostDeviceBean.online == 2) {
                byte[] talkStopBody = ToastUtil.SpeakStopCommand.build(0);
                CameraCommand cmd = new CameraCommand(mHostDevId, 0, 7, talkStopBody);
                mIpCamManager.sendCommand(cmd);
            }
            mSpeakImgBtn.setTag(0);
            mSpeakImgBtn.setImageResource(R.mipmap.live_mic_off);
            mIpCamManager.setPlayEnabled(mHostDevId, false);
            if (isPushLaunch) {
                mHandler.removeCallbacks(playRun);
            }
        }

        //stop recording
        if ((Integer.parseInt(mRecodeImgBtn.getTag().toString())) == 1) {
            // The tag is cleared first, so another stopLive call does not close the file again.
            mRecodeImgBtn.setTag(0);
            String path = CommUtil.getRecordDir(this, mHostDevId);
            mIpCamManager.setStreamParams(mHostDevId, false, path, 0, 0);
            mRecodeTimeLinearLayout.setVisibility(View.GONE);
            mHandler.removeCallbacks(recordingRunnable);
            mRecodeImgBtn.setImageResource(R.mipmap.live_record);
            mRecodeTimeStringBuffer.setLength(0);
            mRecordingTime = 0;
        }
        Log.i("aaaa", "stoplive");
    }

    /**
     * The reverse of startSpeaking, with the same type "03" and online guard. Type 1 devices get
     * the stop-talk command (type 7). When the host is offline nothing changes, not even the tag.
     */
    private void stopSpeaking() {
        if(mHostDeviceBean.dev_type.equals("03") && checkOnline(RealLive00Activity.this, mHostDeviceBean)) {
            mSpeakImgBtn.setTag(0);
            mSpeakImgBtn.setImageResource(R.mipmap.live_mic_off);
            if(mIpCamManager.getDeviceType(mHostDevId) == 1) {
                byte[] talkStopBody = ToastUtil.SpeakStopCommand.build(0);
                CameraCommand talkstopcmd = new CameraCommand(mHostDevId, 0, 7, talkStopBody);
                mIpCamManager.sendCommand(talkstopcmd);
            }
            mIpCamManager.setPlayEnabled(mHostDevId, false);
        }
    }

    /**
     * Asks for a PIN and sends the open-lock request (type 33076). Online is checked before the
     * dialog opens and again on confirm, because the state may change while the dialog is open.
     * The PIN must be exactly 4 characters. The channel is mChannel for push launches, or the
     * selected camera's channel otherwise. The result arrives in handler case 33077.
     */
    private void showUnlockDialog()
    {
        if(!checkOnline(RealLive00Activity.this, mHostDeviceBean))
            return;
         final PinInputDialog pinInputDialog = new PinInputDialog();
         pinInputDialog.showPinDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkOnline(RealLive00Activity.this, mHostDeviceBean))
                   return;
                    String key = pinInputDialog.getPin();
                    if(null == key || "".equals(key) ||key.length() != 4){
                        ToastUtil.showToast(RealLive00Activity.this,
                                getString(R.string.live_unlock_error));
                    }else{
                        mProgressBar = new CountdownLoadingDialog(RealLive00Activity.this, getText(R.string.dialog_loading).toString(), true);
                        mProgressBar.show();
                        // SMsgAVIoctrlSetOpenLockReq.createBuff packs the channel, the PIN length
                        // and the raw PIN bytes.
                        byte[] lockBody = AVIOCTRLDEFs.SMsgAVIoctrlSetOpenLockReq.createBuff(isPushLaunch
                                ? mChannel
                                : mHostDeviceBean.getstCamList().get(mCamListAdapter.getSelectedIndex()).channel,
                                key.length(), key.getBytes());
                        CameraCommand cmd = new CameraCommand(mHostDevId, 0, 33076, lockBody);
                        mIpCamManager.sendCommand(cmd);
                        Log.i("aaaa", "jdoe send IOTYPE_USER_IPCAM_SET_OPEN_LOCK_REQ");
                        pinInputDialog.dismiss();
                        // The translucent status bar is set again after the dialog closes.
                        StatusBarUtil.setTranslucentForImageView(RealLive00Activity.this, 0, null);
                    }
            }
        });
    }

    /**
     * Leaves the live view in one of three ways, after first setting the audio mode to ringtone. A
     * push launch with no main screen active (MainActivity.activeFlag 0) stops the stream,
     * releases both GL views, and shuts down and resets the whole connection manager before
     * finishing. Otherwise, in portrait, it runs only once (guarded by isExiting), stops the
     * stream, snapshots the visible view for the host thumbnail and finishes. In landscape it only
     * rotates to portrait and turns sensor rotation back on after 2 seconds.
     */
    private void finishLive() {
         ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_RINGTONE);
        // activeFlag 0 means no main screen is using the connection manager, so this screen shuts
        // the manager down itself.
        if(isPushLaunch && MainActivity.activeFlag == 0)
        {
            Log.i("aaaa","liveview finish");
            stopLive();
            if(mCameraView != null)
            {
                mCameraView.releaseGl();
                mCameraView.setOpenGLCamraInterface(null);
                mCameraView = null;
            }
            if(mCameraView265Hw != null)
            {
                mCameraView265Hw.releaseGl();
                mCameraView265Hw.setOpenGLCamraInterface(null);
                mCameraView265Hw = null;
            }
            mIpCamManager.releaseAll();
            mIpCamManager.uninitialize();
            mIpCamManager.resetInstance();
            // The cached host list is cleared, so the next launch reloads it from the database in
            // onCreate.
            if(null != HostFragment.hostDevices && HostFragment.hostDevices.size()> 0)
                HostFragment.hostDevices.clear();
            finish();
        }
        else
        {
            if(mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if(isExiting)
                    return;
                // Set before the snapshots, so onSnapshot, which runs later, treats their frames
                // as the thumbnail, and onPause skips a second stopLive.
                isExiting = true;
                stopLive();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // take a last frame as the host thumbnail before releasing the views
                if (mCameraView != null) {
                    // Only the visible view is asked for a frame, using the same portrait call as
                    // takeSnapshot, before its GL resources are released.
                    if(mCameraView.getVisibility() == View.VISIBLE)
                        mCameraView.snapShot2();
                    mCameraView.releaseGl();
                    mCameraView = null;
                }
                if (mCameraView265Hw != null) {
                    if(mCameraView265Hw.getVisibility() == View.VISIBLE){
                        mCameraView265Hw.snapShot2();
                    }
                    mCameraView265Hw.releaseGl();
                    mCameraView265Hw = null;
                }
                finish();
            }else{
                // In landscape the first exit request only leaves full screen; the screen stays
                // open.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RealLive00Activity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }, 2000);
            }
        }
    }

    /**
     * Connection state callback from the manager. It updates online on the bean for the did and,
     * for the shown host, on mHostDeviceBean as well, then reacts to the state.
     */
    @Override
    public void onStatusChanged(final ActionData actionData) {
        if(actionData != null)
        {
            final String did = actionData.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            // The reactions change views and show dialogs, so all of them run on the UI thread. A
            // did that HostFragment.findHost does not know is ignored.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final HostDevBean hostDevBean = HostFragment.findHost(RealLive00Activity.this, did);
                    if (hostDevBean == null) {
                        return;
                    }
                    switch (actionData.status) {
                        case 0:    //disconnected
                            hostDevBean.online = 0;
                            if (did.equals(mHostDeviceBean.did)) {
                                mHostDeviceBean.online = 0;
                                Log.i("TTTUUUU", "----DEV_DISCONNECT-----111===did = " + did +
                                        "---flg_is_disconnect_suddenly = " + disconnectedSuddenly);
                                if (null != mProgressBar) {
                                    mProgressBar.dismiss();
                                    mProgressBar = null;
                                }
                                if(!isPushLaunch)
                                {
                                    if(isResumed)
                                        ToastUtil.showToast(RealLive00Activity.this,getString(R.string.connstus_disconnect));
                                }
                                else
                                {
                                    mCallingStatusTextView.setText(getString(R.string.connstus_disconnect));
                                }
                                // A lost connection stops talk and recording locally, so the
                                // buttons match the lost connection.
                                stopLive();
                            }
                            break;
                        case 1:    //connecting
                            hostDevBean.online = 1;
                            if (did.equals(mHostDeviceBean.did)) {
                                mHostDeviceBean.online = 1;
                                if(!isPushLaunch)
                                {
                                    if(isResumed)
                                        ToastUtil.showToast(RealLive00Activity.this,getString(R.string.connstus_connecting));
                                }
                                else
                                {
                                    mCallingStatusTextView.setText(getString(R.string.connstus_connecting));
                                }
                            }
                            break;
                        case 2:    //connected
                            // Type 1 devices only count as online after the password check. Their
                            // state stays 1 and the encoded password goes out as command 16, which
                            // handler case 16 answers. Other devices become online at once and get
                            // sound enabled if this screen is resumed.
                            if (mIpCamManager.getDeviceType(mHostDevId) == 1) {
                                // still has to pass the password check
                                hostDevBean.online = 1;
                                CameraCommand cmd = new CameraCommand(did, 0, 16, ToastUtil.PasswordEncoder.encode(hostDevBean.pw.getBytes()));
                                mIpCamManager.sendCommand(cmd);
                            } else {
                                if (did.equals(mHostDevId) && mProgressBar != null) {
                                    mProgressBar.dismiss();
                                    mProgressBar = null;
                                    if(isResumed)
                                        ToastUtil.showToast(RealLive00Activity.this, getString(R.string.connstus_connected));
                                }
                                hostDevBean.online = 2;
                                if (did.equals(mHostDevId) && isResumed)
                                    enableCameraStream();
                            }
                            break;
                        case 3:    //wrong password
                            hostDevBean.online = 3;
                            // Only type "00" hosts that match the shown did are asked for a new
                            // password.
                            if (did.equals(mHostDevId) && "00".equals(hostDevBean.dev_type)) {
                                final InputDialog dialog = new InputDialog();
                                dialog.showInputDialog(RealLive00Activity.this, getString(R.string.host_input_correct_pwd),
                                        getString(R.string.cancel), getString(R.string.ok), new View.OnClickListener(){

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                }, new View.OnClickListener(){

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // The typed password replaces pw on the bean and the host
                                        // goes back to connecting. A type "00" host is
                                        // disconnected and started again with the new password.
                                        hostDevBean.online = 1;
                                        hostDevBean.pw = dialog.getInputText();
                                        if("A1".equals(hostDevBean.dev_type)) {
                                            CameraCommand cmd = new CameraCommand(hostDevBean.did, 0, 16, ToastUtil.PasswordEncoder.encode(hostDevBean.pw.getBytes()));
                                            mIpCamManager.sendCommand(cmd);
                                        }else if("00".equals(hostDevBean.dev_type)){
                                            mIpCamManager.disconnect(hostDevBean.did);
                                            mIpCamManager.startWithPassword(hostDevBean.did, hostDevBean.pw);
                                        }
                                    }
                                });
                            }
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onActionReceived(ActionData actionData) {
    }

    @Override
    public void onListReceived(ArrayList<LanDeviceInfo> arrayList) {
    }

    /**
     * Every device reply arrives here on a library thread. The first int of the payload is the
     * reply type and becomes msg.what; the body bytes and did go in the bundle. All parsing then
     * happens in mHandler on the main thread.
     */
    @Override
    public void onAlarmChanged(ActionData actionData) {
        if(actionData != null)
        {
            IntBytePair ibP = actionData.payload;
            byte[] respBody;
            int[] actInfos;
            respBody = ibP.bytes;
            actInfos = ibP.ints;
            final String did = actionData.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", respBody);
            Message msg = mHandler.obtainMessage();
            msg.what = actInfos[0];
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onEventReceived(ActionData actionData) {

    }

    /**
     * Plays the camera at position. On the selected row, it restarts that camera's stream unless
     * it is already playing. On another row, the host must be online and the camera's status
     * non-zero. The current camera's talk and recording are stopped and its audio and output
     * turned off; 300 ms later the new camera is marked playing and a second-stream init is sent
     * on its channel.
     */
    @Override
    public void onItemDeleted(final int position) {
        if(mCamListAdapter.getSelectedIndex() == position) {   //current camera
            CamInfo camInfo = mHostDeviceBean.getstCamList().get(position);
            if(camInfo.playing){
                ToastUtil.showToast(RealLive00Activity.this,
                        getString(R.string.playing));
            }else {
                if (!checkOnline(RealLive00Activity.this, mHostDeviceBean))
                    return;
                camInfo.playing = true;
                mTitleTextView.setText(ToastUtil.bytesToName(camInfo.name));
                mCamListAdapter.refresh(mHostDeviceBean.getstCamList(), position);
                byte[] data = ToastUtil.StreamInitCommand.build(ToastUtil.StreamType.STREAM_SECOND.getValue(), mSioType, camInfo.channel);
                CameraCommand cmd = new CameraCommand(mHostDevId, 0, 1, data);
                mIpCamManager.sendCommand(cmd);
                mProgressBar = new CountdownLoadingDialog(RealLive00Activity.this, getText(R.string.dialog_loading).toString(), true);
                mProgressBar.show();
            }
        }else{ //switch camera
            if (!checkOnline(RealLive00Activity.this, mHostDeviceBean))
                return;
            final CamInfo camInfo = mHostDeviceBean.getstCamList().get(position);
            if (camInfo.status == 0) { //Camera offline.
                ToastUtil.showToast(RealLive00Activity.this,
                        getString(R.string.camera_offline_notice));
                return;
            } else {
                final CamInfo cam = mHostDeviceBean.getstCamList().get(mCamListAdapter.getSelectedIndex());
                if (cam.playing) {
                    if ((Integer.parseInt(mSpeakImgBtn.getTag().toString())) == 1) {
                        stopSpeaking();
                    }
                    if ((Integer.parseInt(mRecodeImgBtn.getTag().toString())) == 1) {
                        // toggleRecording with tag 1 closes the current file before the switch.
                        toggleRecording();
                    }
                    mIpCamManager.setSoundParams(mHostDeviceBean.did, false, (byte)0, (byte)0);
                    byte[] data = ToastUtil.OutputModeCommand.build(0, 0);
                    CameraCommand cmd = new CameraCommand(mHostDevId, 0, 3, data);
                    mIpCamManager.sendCommand(cmd);
                    byte[] audbody = ToastUtil.AudioListenCommand.build(0);
                    CameraCommand audcmd = new CameraCommand(mHostDevId, 0, 5, audbody);
                    mIpCamManager.sendCommand(audcmd);
                    mIpCamManager.setSpeakerEnabled(mHostDevId, false);
                    cam.playing = false;
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!checkOnline(RealLive00Activity.this, mHostDeviceBean))
                            return;
                        camInfo.playing = true;
                        mTitleTextView.setText(ToastUtil.bytesToName(camInfo.name));
                        mCamListAdapter.refresh(mHostDeviceBean.getstCamList(), position);
                        byte[] data = ToastUtil.StreamInitCommand.build(ToastUtil.StreamType.STREAM_SECOND.getValue(), mSioType, camInfo.channel);
                        CameraCommand cmd = new CameraCommand(mHostDevId, 0, 1, data);
                        mIpCamManager.sendCommand(cmd);
                    }
                }, 300);
            }
        }
    }

    /**
     * Opens BellSettingActivity for the camera at index, unless that camera is offline.
     * iskuaichuangbtnclick is set first, so the stopLive run by onPause sends output mode 2.
     */
    @Override
    public void onItemSelected(int index) {
        if(mHostDeviceBean.getstCamList().get(index).status == 0) //Camera offline.
        {
            ToastUtil.showToast(RealLive00Activity.this,
                    getString(R.string.camera_offline_notice));
            return;
        }
        iskuaichuangbtnclick = true;
        Intent it = new Intent(RealLive00Activity.this, BellSettingActivity.class);
        it.putExtra("_did", mHostDevId);
        it.putExtra("dev_index", index);
        startActivity(it);
    }

    /**
     * Stores index as text under the key name+"defaultindex" and redraws the list.
     */
    @Override
    public void onItemRenamed(int index, String name) {
        CommUtil.putString(this, name +"defaultindex", String.valueOf(index));
        mCamListAdapter.notifyDataSetChanged();
    }

    /**
     * Handles every button of the menu, the quality chooser and the call panel.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_left:
                // While recording in portrait, leaving is refused until the recording is stopped.
                if (mOrientation == Configuration.ORIENTATION_PORTRAIT &&
                        Integer.parseInt(mRecodeImgBtn.getTag().toString()) == 1)    //recording
                {
                    ToastUtil.showToast(RealLive00Activity.this, getString(R.string.is_recording));
                    return;
                }
                finishLive();
                break;
            case R.id.iv_back:
                finishLive();
                break;

            case R.id.iv_speak:
                // Talk needs RECORD_AUDIO. Without it, the permission is requested with code 200,
                // and onRequestPermissionsResult starts talk once it is granted.
                if(ContextCompat.checkSelfPermission(RealLive00Activity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    List<String> permissions = new ArrayList<String>();
                    permissions.add(Manifest.permission.RECORD_AUDIO);
                    ActivityCompat.requestPermissions(RealLive00Activity.this, permissions.toArray(new String[permissions.size()]), 200);
                    break;
                }
                if (Integer.parseInt(mSpeakImgBtn.getTag().toString()) == 0) {
                    startSpeaking();
                }else
                {
                    stopSpeaking();
                }
                break;
            case R.id.iv_unlock:
                showUnlockDialog();
                Log.i("aaaa", "jdoe show unlock view");
                break;

            case R.id.iv_recode:
                toggleRecording();
                break;
            case R.id.iv_snapshot:
                if(checkOnline(RealLive00Activity.this, mHostDeviceBean))
                    takeSnapshot();
                break;

            case R.id.iv_live_fs:       //Full screen or default screen
                if(mOrientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    // The requested orientation forces the rotation. After 1 second, sensor
                    // rotation is restored so the device can turn freely again.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                else
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RealLive00Activity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }, 1000);
                break;
            case R.id.tv_quality:
                if(checkOnline(RealLive00Activity.this, mHostDeviceBean))
                    toggleQualityMenu();
                break;
            case R.id.tv_quality_hd:
                switchQuality(1);
                break;

            case R.id.tv_quality_qvga:
                switchQuality(2);
                break;
            case R.id.tv_hangup:
                finishLive();
                break;
            case R.id.ibtn_refresh_network: {
                Log.i("aaaa","ibtn_refresh_network");
                if(checkOnline(RealLive00Activity.this, mHostDeviceBean)) {
                    // Requests the camera list (type 33110), built from the host's ch. The loading
                    // dialog stays open until handler case 33111 parses the reply.
                    CameraCommand cmd = new CameraCommand(mHostDeviceBean.did, 0, 33110, ToastUtil.CameraListCommand.build(mHostDeviceBean.ch));
                    mIpCamManager.sendCommand(cmd);
                    mProgressBar = new CountdownLoadingDialog(RealLive00Activity.this, getText(R.string.dialog_loading).toString(), true);
                    mProgressBar.show();
                }
                break;
            }

            // Answering starts talk. Handler case 6 closes this dialog and, on success, starts the
            // call timer.
            case R.id.tv_answer:
                startSpeaking();
                mProgressBar = new CountdownLoadingDialog(RealLive00Activity.this, getText(R.string.dialog_loading).toString(), true);
                mProgressBar.show();
                break;
            case R.id.tv_reject: {
                // Reject reuses the talk command with last byte 1 for type 1 devices, then leaves
                // through finishLive.
                if(mIpCamManager.getDeviceType(mHostDevId) == 1) {
                    byte[] reject = ToastUtil.SpeakCommand.build(0, mAudioSampleRate, 320, (byte)1);
                    CameraCommand rejectcmd = new CameraCommand(mHostDevId, 0, 6, reject);
                    mIpCamManager.sendCommand(rejectcmd);
                }
                finishLive();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Lays the screen out again after a rotation. Portrait: normal window, title under the status
     * bar, video at 16:9 of the screen width (1080 gives 607), menu under the visible video view,
     * and the call panel back for push launches. Landscape: full screen, video sized to the whole
     * screen, title and menu overlaid and hidden until a tap, and the call panel hidden.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mOrientation = newConfig.orientation;
        // Tells each view whether it now fills the screen.
        mCameraView.setisbigscreen(mOrientation != Configuration.ORIENTATION_PORTRAIT);
        mCameraView265Hw.setisbigscreen(mOrientation != Configuration.ORIENTATION_PORTRAIT);
        // Must run after mOrientation is updated, because the navigation bar is added to the width
        // only in landscape.
        updateScreenSize();
        if(newConfig.orientation  == Configuration.ORIENTATION_PORTRAIT)
        {
            //Portrait
            CommUtil.setFullscreen(this, false);
            mTmpImageView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams)mTitleRelativeLayout.getLayoutParams();
            rparams.topMargin = InputValidator.getStatusBarHeight(this);    //Status bar height
            mTitleRelativeLayout.setLayoutParams(rparams);
            StatusBarUtil.setTranslucentForImageView(this, 0, null);
            mCameraView.setAutoSize(mScreenWidth, mScreenWidth * 9 / 16, true);
            mCameraView265Hw.setAutoSize(mScreenWidth, mScreenWidth * 9 / 16, true);
            mTitleRelativeLayout.setBackgroundResource(R.mipmap.bar);
            mTitleTextView.setTextColor(getResources().getColor(R.color.white));
            RelativeLayout.LayoutParams rparams2 = (RelativeLayout.LayoutParams)mCameraViewBgRelativeLayout.getLayoutParams();
            rparams2.addRule(RelativeLayout.BELOW, R.id.rl_title);
            mCameraViewBgRelativeLayout.setLayoutParams(rparams2);

            RelativeLayout.LayoutParams menuLrparams2 = (RelativeLayout.LayoutParams)mMenuLinearLayout.getLayoutParams();
            menuLrparams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            // The menu is placed under whichever video view onVideoSizeChanged left visible.
            if(mCameraView.getVisibility() == View.VISIBLE){
                menuLrparams2.addRule(RelativeLayout.BELOW, R.id.glCameraView);
            }else{
                menuLrparams2.addRule(RelativeLayout.BELOW, R.id.glCameraView265);
            }
            mMenuLinearLayout.setLayoutParams(menuLrparams2);
            mMenuLinearLayout.setBackgroundColor(getResources().getColor(R.color.color_gray_70));
            mMenuLinearLayout.setVisibility(View.VISIBLE);

            mTitleRelativeLayout.setVisibility(View.VISIBLE);

            mQualityLinearLayout.setVisibility(View.GONE);

            setButtonMargins(20, 12);

            mScreenSizeImgBtn.setImageResource(R.mipmap.live_full);

            if(isPushLaunch == true)
            {
                mCallingViewRelativeLayout.setVisibility(View.VISIBLE);
            }
        }
        else if(newConfig.orientation  == Configuration.ORIENTATION_LANDSCAPE)
        {
            //Landscape
            CommUtil.setFullscreen(this, true);
            CommUtil.hideNavigationBar(this);
            mTmpImageView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams)mTitleRelativeLayout.getLayoutParams();
            rparams.topMargin = 0;
            mTitleRelativeLayout.setLayoutParams(rparams);
            mCameraView.setAutoSize(mScreenWidth, mScreenHeight, true);
            mCameraView265Hw.setAutoSize(mScreenWidth, mScreenHeight, true);
            mTitleRelativeLayout.setBackgroundResource(R.color.half_translate_50);
            mTitleTextView.setTextColor(getResources().getColor(R.color.white));
            RelativeLayout.LayoutParams rparams2 = (RelativeLayout.LayoutParams)mCameraViewBgRelativeLayout.getLayoutParams();
            rparams2.addRule(RelativeLayout.BELOW, 0);
            mCameraViewBgRelativeLayout.setLayoutParams(rparams2);

            mMenuLinearLayout.setVisibility(View.GONE);

            mTitleRelativeLayout.setVisibility(View.GONE);    //hide menu

            mMenuShow = false;   //Set menu hide

            RelativeLayout.LayoutParams menuLrparams2 = (RelativeLayout.LayoutParams)mMenuLinearLayout.getLayoutParams();
            menuLrparams2.addRule(RelativeLayout.BELOW, 0);
            menuLrparams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mMenuLinearLayout.setLayoutParams(menuLrparams2);

            mMenuLinearLayout.setBackgroundColor(getResources().getColor(R.color.half_translate_50));
            mQualityLinearLayout.setVisibility(View.GONE);

            setButtonMargins(50, 28);

            mScreenSizeImgBtn.setImageResource(R.mipmap.live_small);

            mCallingViewRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the host to show and sets up the screen. When the stored "os" preference is "8", the
     * extras are read from the Bundle; otherwise they are read through the Intent getters. Both
     * paths accept pushflag as a boolean or as the string "true". A host not found by
     * HostFragment.findHost sends the user to SplashScreenActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_real_live00);
        RealLiveInstances = 1;
        mIpCamManager = DeviceConnectionManager.getInstance();
        Log.i("aaaa", "m_IpCamManager == null----"+(mIpCamManager == null));
        if(mIpCamManager == null){
            ToastUtil.showToast(RealLive00Activity.this, getString(R.string.init_fail));
            return;
        }
        // Starts locked to portrait. onVideoSizeChanged hands rotation to the user setting once
        // video arrives.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if(InputValidator.getString(this, "os", "").equals("8"))
        {
            getIntent();
            Bundle bundlepush = getIntent().getExtras();
            String strpush = String.valueOf(bundlepush.get("pushflag"));
            isPushLaunch = strpush.equals("true");

            Log.i("aaaa", "bundlepush:" + bundlepush + "88888hostName:" + mHostName + "DID:" + mHostDevId + "chn:" + mChannel+ "ispush:" + isPushLaunch);
            if (isPushLaunch)
            {
                mHostName = bundlepush.getString("devName");
                mHostDevId = bundlepush.getString("did");
                // dsIndex may be missing (1000 is used), or any value whose text is a decimal
                // number.
                mChannel = bundlepush.get("dsIndex") == null ? 1000 : Integer.parseInt(String.valueOf(bundlepush.get("dsIndex")));
                String time = bundlepush.getString("timescale", "");
                // A push that starts the app has no host list yet, so the list is loaded from the
                // database.
                if (HostFragment.hostDevices.size() == 0)
                {
                    HostFragment.hostDevices = DatabaseHelper.getInstance(getApplicationContext()).queryDevices(0);
                }
                Log.i("aaaa", "88888hostName:" + mHostName + "DID:" + mHostDevId + "chn:" + mChannel + "ispush:" + isPushLaunch + "time:"+ time);
                // With no main screen active, this screen also refreshes the device list and
                // starts DeviceHub itself.
                if(MainActivity.activeFlag == 0) {
                    requestDeviceList();
                    DeviceHub.getInstance().attach(this);
                    DeviceHub.getInstance().start();
                }
            } else {
                Bundle bundle = getIntent().getExtras();
                mHostDevId = bundle.getString("_did");
                mHostName = bundle.getString("hostName");
            }
        }
        else
        {
            isPushLaunch = getIntent().getBooleanExtra("pushflag", false);
            String pushstr = getIntent().getStringExtra("pushflag");
            if(pushstr != null && "true".equals(pushstr))
            {
                if(!isPushLaunch)
                    isPushLaunch = true;
            }
            if (isPushLaunch)
            {
                mHostName = getIntent().getStringExtra("devName");
                mHostDevId = getIntent().getStringExtra("did");
                // dsIndex is read as an int first, then replaced if it was sent as a non-empty
                // string.
                mChannel = getIntent().getIntExtra("dsIndex", 1000);
                String chdefault = getIntent().getStringExtra("dsIndex");
                if(chdefault != null && chdefault.length() > 0)
                    mChannel = Integer.parseInt(chdefault);

                if (HostFragment.hostDevices.size() == 0)
                {
                    HostFragment.hostDevices = DatabaseHelper.getInstance(getApplicationContext()).queryDevices(0);
                }
                if(MainActivity.activeFlag == 0) {
                    requestDeviceList();
                    DeviceHub.getInstance().attach(this);
                    DeviceHub.getInstance().start();
                }
            } else {
                Bundle bundle = getIntent().getExtras();
                mHostDevId = bundle.getString("_did");
                mHostName = bundle.getString("hostName");
            }
        }
        Log.i("aaaa", "from push mesg---> did " + mHostDevId+",mHostDatas.size:"+HostFragment.hostDevices.size()+"pushflag:"+isPushLaunch);
        if ((mHostDeviceBean = HostFragment.findHost(RealLive00Activity.this, mHostDevId)) == null)
        {
            Intent intent = new Intent(RealLive00Activity.this, SplashScreenActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        if (isPushLaunch) {  //launched from a push message: make sure the device connection exists
            IpCamPlayer ipCamPlayer = DeviceConnectionManager.getInstance().findConnection(mHostDeviceBean.did);
            DeviceConnectionManager.getInstance().setContext(getApplicationContext());
            DeviceConnectionManager.getInstance().adjustBufferSize(getApplicationContext(), CommUtil.getAvailableMemoryMb(this));
            // A connection is created, given buffer size 126 and started with the stored password
            // only when none exists for the did yet, because initViews needs a player for it.
            if (ipCamPlayer == null) {
                mIpCamManager.getOrCreateConnection(mHostDeviceBean.did);
                mIpCamManager.setBufferSize(mHostDeviceBean.did, 126);
                mIpCamManager.startWithPassword(mHostDeviceBean.did, mHostDeviceBean.pw);
            }
            Log.i("aaaa", "hostDevBean.pw:<hidden>");
        }
        mConnMode = mIpCamManager.getStatus(mHostDevId);
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // Only the width is taken here; initViews calls updateScreenSize again for both values.
        mScreenWidth = dm.widthPixels;
        initViews(mOrientation);
        // Initial portrait size at 16:9 of the screen width; for example, 1080 gives 607.
        mCameraView.setAutoSize(mScreenWidth, mScreenWidth * 9 / 16, true);
        mCameraView265Hw.setAutoSize(mScreenWidth, mScreenWidth * 9 / 16, true);
        {   // push launches use the list too (camera list reply, unlock)
            // The adapter reports row events back to this activity through ItemEventListener,
            // which is how onItemDeleted, onItemSelected and onItemRenamed are reached.
            mCamListAdapter = new CameraListAdapter2(this, mHostDeviceBean.stCamerasList, mHostDeviceBean.did, mHostDeviceBean.ch);
            if(mCamListAdapter != null) {
                mCamListAdapter.setItemEventListener(this);
                mLiveCameraListView.setAdapter(mCamListAdapter);
            }
        }

    }

    /**
     * Only the static flag and isPushLaunch are reset here; the connection is left as it is.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RealLiveInstances = 0;

        isPushLaunch = false;
    }

    /**
     * Result of the recorder set-up started by toggleRecording. 1 switches the button to recording
     * (tag 1), shows the time and starts recordingRunnable from the current count; any other value
     * shows the failure toast. Either way the loading dialog closes.
     */
    @Override
    public void onInitMp4Res(final int result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressBar != null) {
                    mProgressBar.dismiss();
                    mProgressBar = null;
                }
                if (result == 1)
                {
                    mRecodeImgBtn.setTag(1);
                    mRecodeImgBtn.setImageResource(R.mipmap.live_record_stop);
                    mRecodeTimeLinearLayout.setVisibility(View.VISIBLE);
                    mHandler.post(recordingRunnable);
                }
                else
                {
                    ToastUtil.showToast(RealLive00Activity.this, getText(R.string.live_init_mp4_fail).toString());
                }
            }
        });
    }

    @Override
    public void onUpdateFpsAndOnlines(int iOnline, int fps, int vMode) {

    }

    @Override
    public void onDecodeFailed(String err) {
        Log.i("aaaa","decode failed!!!!!!!!!");
    }

    /**
     * Back is refused while recording in portrait. Otherwise finishLive runs, and the key still
     * goes on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT &&
                    Integer.parseInt(mRecodeImgBtn.getTag().toString()) == 1)    //recording
            {
                ToastUtil.showToast(RealLive00Activity.this, getString(R.string.is_recording));
                return true;
            }
            finishLive();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unless the screen is already exiting, this sets the audio mode (normal when getEmuiVersion
     * contains "_11", ringtone otherwise), stops the stream, and clears isResumed so that
     * connection events no longer show toasts or request the stream.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("aaaa", "liveview onPause");
        if(!isExiting) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            String emuiversion = getEmuiVersion();
            if (emuiversion.length() > 0 &&
                    emuiversion.contains("_11")) {
                am.setMode(AudioManager.MODE_NORMAL);
            } else {
                am.setMode(AudioManager.MODE_RINGTONE);
            }
            stopLive();
            isResumed = false;
        }
    }

    /**
     * Handles the RECORD_AUDIO request (code 200) from the talk button. If granted, talk starts
     * while the host is online; if denied, any loading dialog closes and a toast explains that the
     * microphone is not available.
     */
    @Override    //Check permissions
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:
                if (checkOnline(RealLive00Activity.this, mHostDeviceBean)) {
                    if ((grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        startSpeaking();
                    } else {
                        if (mProgressBar != null) {
                            mProgressBar.dismiss();
                            mProgressBar = null;
                        }
                        ToastUtil.showToast(RealLive00Activity.this, getString(R.string.live_not_access_mic));
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
                break;
        }
    }

    /**
     * Registers this activity as the manager listener again and restarts media. Type 1 devices get
     * a new stream request through connectCamera; others only get sound. The placeholder image
     * shows until handler code 123456 hides it on the next decoded size.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mIpCamManager.setListener(this);
        iskuaichuangbtnclick = false;
        isResumed = true;
        if(mIpCamManager.getDeviceType(mHostDevId) == 1)
            connectCamera();
        else
            enableCameraStream();
        mPlayDefaultImage.setVisibility(View.VISIBLE);
        Log.i("aaaaa", "audioManager.getMode():"+((AudioManager)getSystemService(Context.AUDIO_SERVICE)).getMode());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Applies the same audio mode choice as onPause, even when the screen is exiting.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        String emuiversion = getEmuiVersion();
        if (emuiversion.length() > 0 &&
                emuiversion.contains("_11")) {
            am.setMode(AudioManager.MODE_NORMAL);
        } else {
            am.setMode(AudioManager.MODE_RINGTONE);
        }
        Log.i("aaaa", "onStop audio mode:" + am.getMode());
    }

    /**
     * Passes every touch on the video views to gestureDetector and always consumes it. This way
     * the detector sees the whole gesture and can report onSingleTapUp, even though onDown returns
     * false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * In landscape, a tap toggles the overlaid title and menu. Hiding fades them out and sets
     * them, and the quality chooser, to GONE when the animation ends. Showing makes them visible
     * first, then fades them in. In portrait, a tap only shows the menu.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if(mOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            if(mMenuShow)
            {
                mMenuShow = false;
                Animation filterAnim =
                        AnimationUtils.loadAnimation(RealLive00Activity.this, R.anim.anim_alpha_1_to_0);
                filterAnim.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        mMenuLinearLayout.setVisibility(View.VISIBLE);
                        mTitleRelativeLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        mMenuLinearLayout.setVisibility(View.GONE);
                        mTitleRelativeLayout.setVisibility(View.GONE);
                        mQualityLinearLayout.setVisibility(View.GONE);
                    }
                });
                mTitleRelativeLayout.startAnimation(filterAnim);
                mMenuLinearLayout.startAnimation(filterAnim);
                if(mQualityLinearLayout.getVisibility() == View.VISIBLE)
                    mQualityLinearLayout.startAnimation(filterAnim);
            }
            else
            {
                mMenuShow = true;
                mTitleRelativeLayout.setVisibility(View.VISIBLE);
                mMenuLinearLayout.setVisibility(View.VISIBLE);
                Animation filterAnim2 =
                        AnimationUtils.loadAnimation(RealLive00Activity.this, R.anim.anim_alpha_0_to_1);
                filterAnim2.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                    }
                });
                mTitleRelativeLayout.startAnimation(filterAnim2);
                mMenuLinearLayout.startAnimation(filterAnim2);
            }
        }
        else{    //show
            mMenuLinearLayout.setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Saves a frame from a video view off the main thread. While exiting, the frame becomes the
     * host thumbnail snapshot.png: its path is stored under did+"snapshot" and a StringHolder with
     * the did is posted on EventBus. Otherwise it goes to the snapshot directory as
     * host_timestamp.png, and the dialog and tag are updated through runOnUiThread. A null bitmap
     * only resets the snapshot tag and, unless exiting, shows a failure toast.
     */
    @Override
    public void onSnapshot(final Bitmap bitmap) {
        if(bitmap != null)
        {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // while exiting the frame is saved as the host thumbnail
                    if(isExiting == true) {
                        String thumbpath = CommUtil.getThumbDir(RealLive00Activity.this, mHostDevId);
                        if (thumbpath == null) {
                            ToastUtil.showToast(RealLive00Activity.this, getText(R.string.insert_sdcare).toString());
                        }
                        String fn = "snapshot.png";
                        if (CommUtil.saveThumb(bitmap, thumbpath, fn)) {
                            CommUtil.putString(RealLive00Activity.this, mHostDevId + "snapshot", thumbpath + fn);
                            mHostDeviceBean.path = thumbpath + fn;
                            Log.i("aaaa", "EventBus post HostThumbRefreshBean");
                            EventBus.getDefault().post(new StringHolder(mHostDevId));
                        }
                    }
                    else
                    {
                        String path = CommUtil.getSnapshotDir(RealLive00Activity.this, mHostDevId);
                        if (path == null) {
                            ToastUtil.showToast(RealLive00Activity.this, getText(R.string.insert_sdcare).toString());
                        }
                        String fn = mHostName + "_" + new Date().getTime() + ".png";
                        if (CommUtil.saveSnapshot(bitmap, path, fn)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgressBar != null) {
                                        mProgressBar.dismiss();
                                        mProgressBar = null;
                                    }
                                    ToastUtil.showToast(RealLive00Activity.this, getText(R.string.live_snapshoot_yes).toString());
                                    mSnapshotImgBtn.setTag(0);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgressBar != null) {
                                        mProgressBar.dismiss();
                                        mProgressBar = null;
                                    }
                                    ToastUtil.showToast(RealLive00Activity.this, getText(R.string.insert_sdcare).toString());
                                }
                            });
                        }
                    }
                }
            }).start();
        }
        else
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressBar != null) {
                        mProgressBar.dismiss();
                        mProgressBar = null;
                    }
                    mSnapshotImgBtn.setTag(0);
                    if(isExiting == false)
                        ToastUtil.showToast(RealLive00Activity.this, getText(R.string.live_snapshoot_no).toString());
                }
            });
        }

    }

    /**
     * Called when the decoded video size or codec is known. In portrait it shows the view that
     * matches the codec (the 265Hw view when is265 is true) and places the menu under it. It also
     * stores the size for recording, posts code 123456 to close the loading dialog and hide the
     * placeholder, and, if the screen is still locked to portrait from onCreate, hands rotation to
     * the user setting.
     */
    @Override
    public void onVideoSizeChanged(final int w, final int h, final boolean is265) {
        if(mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("aaaa","onShowVideo is265:"+is265);
                    if(is265){
                        if(mCameraView != null)
                            mCameraView.setVisibility(View.GONE);
                        if(mCameraView265Hw != null)
                            mCameraView265Hw.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams menuLrparams2 = (RelativeLayout.LayoutParams)mMenuLinearLayout.getLayoutParams();
                        menuLrparams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                        menuLrparams2.addRule(RelativeLayout.BELOW, R.id.glCameraView265);
                        mMenuLinearLayout.setLayoutParams(menuLrparams2);
                    }else{
                        if(mCameraView != null)
                            mCameraView.setVisibility(View.VISIBLE);
                        if(mCameraView265Hw != null)
                            mCameraView265Hw.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams menuLrparams2 = (RelativeLayout.LayoutParams)mMenuLinearLayout.getLayoutParams();
                        menuLrparams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                        menuLrparams2.addRule(RelativeLayout.BELOW, R.id.glCameraView);
                        mMenuLinearLayout.setLayoutParams(menuLrparams2);
                    }
                }
            });

        }
        // These are the only writes to the live size that toggleRecording and handler code 122222
        // use.
        mLiveViewWidth = w;
        mLiveViewHeight = h;

        mHandler.sendEmptyMessage(123456);
        if(this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }
}
