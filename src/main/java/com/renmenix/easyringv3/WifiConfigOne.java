/*
 * Runs a sound-based Wi-Fi setup for a device. The user's SSID and password are encoded into audio
 * that the phone plays at full volume through the speaker, while a UDP listener on port 8899 waits
 * for the device to announce itself. A start click launches two background threads and a
 * one-second countdown, and all three share the stopRequested flag. Whichever outcome comes first
 * (a valid reply, an already-known device, or the countdown reaching zero) also cancels the timer
 * and closes the shared socket. A new device is registered with a web service, stored in the local
 * database and returned to the calling activity; HTTP replies come back through netResultHandler.
 * Leaving by the back key or the toolbar arrow goes through stopConfig, which releases audio,
 * socket and timer.
 */
package com.renmenix.easyringv3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.database.DatabaseHelper;
import com.renmenix.easyringv3.net.AesCipher;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.DeviceInfo;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.icare.echo.EchoCancel;

import java.lang.reflect.Type;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Acts as its own click listener. Only the start button is wired to it, in onCreate, so onClick
 * handles just that id.
 */
public class WifiConfigOne extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar; // 工具栏
    private TextView titleText; // 标题文本
    private ImageView noticeImage1, noticeImage2, waveImage1, waveImage2; // 通知图片
    private Button startConfigButton; // 开始配置按钮
    private AnimationDrawable loadingAnimation1, loadingAnimation2, voiceConfigAnim1, voiceConfigAnim2; // 加载动画, 语音配置动画
    private LinearLayout noticeLayout1, noticeLayout2; // 通知布局
    private TextView noticeText; // 配置进度文本
    private EditText wifiPwdInput, wifiSsidInput; // Wi-Fi密码输入框, Wi-Fi SSID输入框
    private CountdownLoadingDialog progressDialog; // 进度对话框
    /**
     * Raw device id cut from the UDP reply. It keys the recording-duration preference written
     * after the local insert and is passed to AddHostActivity by uiHandler.
     */
    private String pendingDid;
    private final int stepIdle=0;
    private final int stepConfig=1;
    private final int stepWait=2;
    private final int stepDone=3;

    /**
     * Obtained once in onCreate. When it is null, onCreate returns before any view is looked up or
     * any listener is set.
     */
    private DeviceConnectionManager ipCamManager = null; // IP摄像头管理器
    /**
     * did holds the result of InputValidator.keyFor applied to the reply id, not the raw id.
     * reportMapping and the preference keys in netResultHandler use this value.
     */
    private String did, devPwd, devName; // DID, 设备密码, 设备名称
    List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>(); // 设备信息列表
    /**
     * Created on the first start that passes validation and reused on later starts. Only
     * stopConfig stops it, releases it and resets it to null.
     */
    private AudioTrack audioTrack = null; // 音频轨道
    /**
     * Shared by the listener thread, the countdown and stopConfig. Each closer also sets it to
     * null, so the listener opens a new socket on its next pass if it is still running.
     */
    private DatagramSocket udpSocket = null; // UDP套接字
    private String broadcastAddress = "255.255.255.255"; // 广播地址
    private int udpPort = 8899; // UDP端口
    private Timer configTimer; // 配置计时器
    /**
     * The single stop signal that both worker threads check between steps. It is set by a valid or
     * duplicate reply, by the countdown reaching zero and by stopConfig, and it is cleared only at
     * the start of a run.
     */
    private boolean stopRequested = false; // 是否停止请求
    /**
     * Blocks a second start while a run is active. The same events that set stopRequested clear
     * it.
     */
    private boolean configuring = false; // 是否正在配置
    /**
     * Every countdown tick checks this flag and does nothing while it is true. Each start resets
     * it to false.
     */
    private boolean timerPaused = false; // 计时器是否暂停
    private int countdownSeconds = 0; // 倒计时秒数

    /**
     * Stream volume read just before it was raised to the maximum. The value -1 means it was never
     * read, so onDestroy leaves the volume alone.
     */
    private int savedVolume = -1; // 保存的音量

    /**
     * Checks the input, then starts one configuration run. A click during an active run only shows
     * a toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_wifi_config:
                if (configuring) {
                    ToastUtil.show(this, getString(R.string.Configuring));
                } else {
                    // Lengths count characters in the fields: the SSID must be 1 to 32 and the
                    // password 8 to 32. For example, a 7-character password passes the empty check
                    // but fails the last one.
                    if (wifiSsidInput.length() == 0) {
                        ToastUtil.show(this, getString(R.string.wifi_is_null));
                        return;
                    }
                    if (wifiPwdInput.length() == 0) {
                        ToastUtil.show(this, getString(R.string.pwd_is_null));
                        return;
                    }
                    if (wifiSsidInput.length() > 32) {
                        ToastUtil.show(this, getString(R.string.ssid_is_overflow));
                        return;
                    }
                    if (wifiPwdInput.length() > 32 || wifiPwdInput.length() < 8) {
                        ToastUtil.show(this, getString(R.string.pwd_is_overflow));
                        return;
                    }

                    // Cleared before the threads start; otherwise a flag left true by an earlier
                    // run would end the new threads at once.
                    stopRequested = false;

                    // Create audio track for voice configuration
                    if (audioTrack == null) {
                        // 16 kHz, mono, 16-bit PCM with a 640-byte buffer. 640 bytes is 320
                        // samples, about 20 ms of sound, the same chunk size the writer thread
                        // uses.
                        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000,
                                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                                640, AudioTrack.MODE_STREAM);
                        // play is called before any data is written. In stream mode the track then
                        // plays each chunk as soon as it is written.
                        audioTrack.play();

                        // Configure speaker and maximize volume
                        EchoCancel.setplayertospeaker(this);
                        getApplicationContext();
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        // Read only when the track is first created. On a later run the track
                        // exists, this block is skipped and the original level is kept instead of
                        // the already raised one.
                        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
                    }

                    // Prepare WiFi credentials for voice encoding
                    String ssidPwdString = wifiSsidInput.getText().toString() + "\n" + wifiPwdInput.getText().toString();
                    Log.i("aaaa", "ssid:" + wifiSsidInput.getText().toString());
                    // The encoder gets SSID and password joined by a newline: "home" and
                    // "pass1234" give a 13-character string passed with length 13. The returned
                    // bytes are written straight to the track as PCM. A null result starts neither
                    // thread, but the countdown below still runs.
                    final byte[] voiceData = EchoCancel.voiceEncode(ssidPwdString, ssidPwdString.length());

                    if (voiceData != null) {
                        // Thread to listen for device responses
                        Thread responseThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Loops until stopRequested is set. Any exception in one pass is
                                // printed by the outer catch, and the next pass reopens the socket
                                // if it was closed meanwhile.
                                while (!stopRequested) {
                                    try {
                                        if (udpSocket == null) {
                                            // Binds port 8899 on the address named by the
                                            // lan.broadcast system property, or on the all-ones
                                            // broadcast address when the property is absent.
                                            udpSocket = new DatagramSocket(8899, InetAddress.getByName(System.getProperty("lan.broadcast", "255.255.255.255")));
                                            udpSocket.setReuseAddress(true);
                                        }
                                        // The buffer holds 100 bytes but only 41 are filled.
                                        // receive blocks until a packet arrives. When another
                                        // thread closes the socket, receive throws, and the outer
                                        // catch lets the loop re-check stopRequested.
                                        DatagramPacket packet = new DatagramPacket(new byte[100], 41);
                                        udpSocket.receive(packet);

                                        String startFlag, responseDid, endFlag;
                                        byte[] data = packet.getData();

                                        if (data.length > 0) {
                                            // Fixed reply layout: bytes 0–10 are the start marker,
                                            // byte 11 is skipped, bytes 12–28 are the 17-byte
                                            // device id, byte 29 is skipped and bytes 30–40 are
                                            // the end marker. trim strips padding around each
                                            // field, zero bytes included.
                                            startFlag = new String(Arrays.copyOfRange(data, 0, 11)).trim();
                                            responseDid = new String(Arrays.copyOfRange(data, 12, 29)).trim();
                                            endFlag = new String(Arrays.copyOfRange(data, 30, 41)).trim();
                                            Log.i("aaaa", "startflag:" + startFlag + "--did:" + responseDid + "--endflag:" + endFlag);
                                        } else {
                                            Log.i("aaaa", "resp data error");
                                            continue;
                                        }

                                        // A reply is accepted only when the same marker appears at
                                        // both ends, compared without case. Anything else shows a
                                        // failure toast, and the loop keeps listening.
                                        if (startFlag.equalsIgnoreCase("iotcare_lan")
                                                && endFlag.equalsIgnoreCase("iotcare_lan")) {

                                            // Check if device already exists
                                            boolean deviceExists = false;
                                            // The duplicate check uses the raw reply id against
                                            // the device list held by HostFragment.
                                            for (Iterator<HostDevBean> iterator = HostFragment.hostDevices.iterator(); iterator.hasNext();) {
                                                HostDevBean hostDev = iterator.next();
                                                if (responseDid.equals(hostDev.did)) {
                                                    deviceExists = true;
                                                    break;
                                                }
                                            }

                                            // Send confirmation response
                                            byte[] responseData = new byte[4];
                                            // The device is acknowledged even when it is already
                                            // added. A fresh socket on an ephemeral port sends
                                            // four zero bytes.
                                            DatagramSocket responseSocket = new DatagramSocket();
                                            // InetAddress.toString gives the host name, a slash,
                                            // then the address. With no host name it begins with
                                            // the slash, which substring(1) drops, so "/a.b.c.d"
                                            // becomes "a.b.c.d".
                                            String deviceIp = packet.getAddress().toString().substring(1, packet.getAddress().toString().length());
                                            Log.i("aaaa", deviceIp + "--" + packet.getPort() + "--" + data.length);

                                            DatagramPacket responsePacket = new DatagramPacket(responseData, 4,
                                                    InetAddress.getByName(deviceIp), packet.getPort());

                                            // Send response three times
                                            for (int i = 0; i < 3; i++) {
                                                responseSocket.send(responsePacket);
                                                try {
                                                    Thread.sleep(10);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // An already-known device ends the run. The UI thread
                                            // shows the failure icons, cancels the timer and sets
                                            // the flags, while this thread closes the shared
                                            // socket and returns, which ends the listener. The
                                            // writer thread stops once it sees stopRequested.
                                            if (deviceExists) {
                                                // Device already added
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loadingAnimation1.stop();
                                                        loadingAnimation2.stop();
                                                        noticeImage1.setBackground(getResources().getDrawable(R.mipmap.conifg_failed));
                                                        noticeImage2.setBackground(getResources().getDrawable(R.mipmap.conifg_failed));
                                                        ToastUtil.show(WifiConfigOne.this, getString(R.string.is_added));
                                                        noticeLayout1.setVisibility(View.GONE);
                                                        noticeLayout2.setVisibility(View.GONE);
                                                        configTimer.cancel();
                                                        configuring = false;
                                                        stopRequested = true;
                                                    }
                                                });

                                                if (udpSocket != null) {
                                                    udpSocket.close();
                                                    udpSocket = null;
                                                }
                                                return;
                                            }

                                            // Store device information for later use
                                            pendingDid = responseDid;
                                            try {
                                                // Name, id and password all pass through
                                                // InputValidator.keyFor before they are sent or
                                                // stored. The unmodified reply id stays in
                                                // pendingDid.
                                                devName = InputValidator.keyFor("SmartLock");
                                                did = InputValidator.keyFor(responseDid);
                                                devPwd = InputValidator.keyFor("admin");

                                                // Register device with server
                                                Map<String,String> params = new HashMap<String,String>();
                                                String token = CommUtil.getStringPref(WifiConfigOne.this,"token");
                                                params.put("utoken",token);
                                                params.put("did", AesCipher.encrypt(did));
                                                params.put("name",devName);
                                                params.put("pwd",AesCipher.encrypt(devPwd));
                                                params.put("type","03");
                                                params.put("brand","iCare");

                                                String url = "http://api.ring-service.example/device/addDev.html";
                                                Map<String,String> urlmap = new HashMap<String,String>();
                                                urlmap.put("url",url);
                                                // The request runs asynchronously. The local insert
                                                // below does not wait for it, so the activity can
                                                // finish before the server answers.
                                                new HttpTask(netResultHandler, 1).execute(new Map[]{urlmap, params});
                                                // Saves a local row of type 03. A row id above zero
                                                // counts as success; otherwise a failure toast is
                                                // shown and the loop keeps listening for another
                                                // reply.
                                                long id = DatabaseHelper.getInstance(WifiConfigOne.this).insertDevice("03",devName,devPwd, did, 0, "false");
                                                if(id>0){
                                                    // Default recording duration 3 is stored under the
                                                    // raw reply id. On a successful registration,
                                                    // netResultHandler stores the same setting under the
                                                    // keyed did.
                                                    CommUtil.putIntPref(WifiConfigOne.this, pendingDid +"recordduration", 3);
                                                    // Configuration successful
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            loadingAnimation1.stop();
                                                            loadingAnimation2.stop();
                                                            noticeImage1.setBackground(getResources().getDrawable(R.mipmap.ok));
                                                            noticeImage2.setBackground(getResources().getDrawable(R.mipmap.ok));
                                                        }
                                                    });

                                                    // Stops the countdown and both threads: the writer
                                                    // thread sees stopRequested after its current chunk
                                                    // or pause.
                                                    configTimer.cancel();
                                                    configuring = false;
                                                    stopRequested = true;

                                                    if (udpSocket != null) {
                                                        udpSocket.close();
                                                        udpSocket = null;
                                                    }

                                                    responseSocket.close();
                                                    // Hands back the raw reply id with the fixed
                                                    // password, name and type, rather than the keyed
                                                    // values written to the database row, and finishes
                                                    // the activity.
                                                    returnResult(id,responseDid,"admin","SmartLock","03");
                                                    return;
                                                }else{
                                                    //插入失败
                                                    ToastUtil.show(WifiConfigOne.this, getString(R.string.add_fail));
                                                }

                                            } catch (Exception e) {
                                                // Failures in encryption, the request setup or the
                                                // insert are printed. The listener keeps running, so
                                                // a later reply can try again.
                                                e.printStackTrace();
                                            }

                                        } else {
                                            // Invalid response from device
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtil.show(WifiConfigOne.this, getString(R.string.add_fail));
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        System.out.println("线程出错 " + e);
                                    }
                                }
                            }
                        });
                        responseThread.start();

                        // Thread to send voice configuration data
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Plays the whole encoded message up to 9 times, with 2 s of
                                // silence between passes, and leaves early once stopRequested is
                                // set.
                                for (int attempts = 0; attempts < 9 && !stopRequested; attempts++) {

                                    int remainingBytes = voiceData.length;
                                    int offset = 0;

                                    while (remainingBytes > 0 && !stopRequested) {
                                        // The lock is held for a single write only, so stopConfig
                                        // can release the track between chunks but never during
                                        // one. stopConfig sets stopRequested before taking the
                                        // lock, so a null track is seen only when this loop is
                                        // about to exit.
                                        audioLock.lock();

                                        // Example: 1500 bytes go out as 640, 640 and 220. The 18
                                        // ms pause after each is a little shorter than the 20 ms a
                                        // full chunk plays, which keeps the stream buffer
                                        // supplied.
                                        if (remainingBytes >= 640) {
                                            if (audioTrack != null) {
                                                audioTrack.write(voiceData, offset, 640);
                                                remainingBytes -= 640;
                                                offset += 640;
                                            }
                                        } else {
                                            if (audioTrack != null) {
                                                audioTrack.write(voiceData, offset, remainingBytes);
                                                remainingBytes = 0;
                                            }
                                        }

                                        audioLock.unlock();
                                        try {
                                            Thread.sleep(18);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Pause between attempts
                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();

                    } else {
                        // Nothing was played and no listener runs, so only the countdown below can
                        // end this run.
                        ToastUtil.show(this, getString(R.string.ssid_encode_error));
                    }

                    // Show loading animation
                    noticeLayout1.setVisibility(View.VISIBLE);
                    noticeLayout2.setVisibility(View.VISIBLE);
                    noticeImage1.setBackground(loadingAnimation1);
                    noticeImage2.setBackground(loadingAnimation2);
                    loadingAnimation1.start();
                    loadingAnimation2.start();

                    timerPaused = false;
                    configuring = true;
                    // The run allows 60 one-second ticks. The first tick runs immediately and
                    // shows 59.
                    countdownSeconds = 60;

                    // Setup countdown timer
                    configTimer = new Timer();
                    // Each tick moves to the UI thread, so the countdown value, the views and the
                    // failure handling all change on one thread.
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (timerPaused) {
                                        return;
                                    }

                                    // Ticks 1 to 60 count down from 59 to 0. The 61st tick, about
                                    // 60 s after the start, finds 0 and runs the failure path.
                                    // That path cancels the timer, so it runs once.
                                    if (countdownSeconds > 0 && !timerPaused) {
                                        countdownSeconds--;
                                        noticeText.setText(getString(R.string.Configuring_WiFi) + countdownSeconds);
                                    } else {
                                        // Timer expired - configuration failed
                                        loadingAnimation1.stop();
                                        loadingAnimation2.stop();
                                        noticeImage1.setBackground(getResources().getDrawable(R.mipmap.conifg_failed));
                                        noticeImage2.setBackground(getResources().getDrawable(R.mipmap.conifg_failed));
                                        ToastUtil.show(WifiConfigOne.this, getString(R.string.Configured_fail));
                                        noticeLayout1.setVisibility(View.GONE);
                                        noticeLayout2.setVisibility(View.GONE);

                                        if (configTimer != null) {
                                            configTimer.cancel();
                                            configTimer = null;
                                        }

                                        configuring = false;
                                        stopRequested = true;

                                        // Closing the socket makes the listener's blocked receive
                                        // throw. The listener then sees stopRequested and exits.
                                        if (udpSocket != null) {
                                            udpSocket.close();
                                            udpSocket = null;
                                        }
                                        Log.i("aaaa", "timer ended");
                                    }
                                }
                            });
                        }
                    };

                    // First run at delay 0, then every 1000 ms.
                    configTimer.schedule(timerTask, 0, 1000);
                }


                break;


        }
    }
    // Handles the results of the HTTP requests
    private Handler netResultHandler = new Handler(){
        // Runs on the thread that created the activity. what 1 is the registration reply, what 2
        // the push-mapping reply and what 3 the reply to an add request. msg.obj carries the
        // response text, and null is treated as a failure.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1: {
                    if(msg.obj!=null){
                        Gson gson = new Gson();
                        Type type = new TypeToken<GsonResultBean<String>>(){}.getType();
                        // Only the status string of the parsed result is used.
                        GsonResultBean<String> result = gson.fromJson(msg.obj.toString(), type);
                        String s = result.getStatus();

                        // Status 0 starts the push mapping, then stores default settings under the
                        // trimmed keyed did: recording duration 3, switch 0 and sound index 0.
                        if("0".equals(s)){
                            //设备添加成功
                            reportMapping();

                            String did = WifiConfigOne.this.did.trim();
                            CommUtil.putIntPref(WifiConfigOne.this, did + "recordduration",3);
                            InputValidator.saveIntPref(WifiConfigOne.this, did+"_switch", 0);
                            InputValidator.saveIntPref(WifiConfigOne.this, did+"_soundIndex", 0);

                        }else{
                            // Any non-zero status closes the progress dialog. Codes -1 to -7 each
                            // map to one message; other codes show nothing.
                            if(progressDialog!=null&&progressDialog.isShowing()){
                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                            if("-1".equals(s)){
                                ToastUtil.show(WifiConfigOne.this,getString(R.string.platform_error));
                            }else if("-2".equals(s)){
                                ToastUtil.show(WifiConfigOne.this,getString(R.string.did_invalid));
                            }else if("-3".equals(s)){
                                ToastUtil.show(WifiConfigOne.this,getString(R.string.device_name_invalid));
                            }else if("-4".equals(s)){
                                ToastUtil.show(WifiConfigOne.this,getString(R.string.device_password_invalid));
                            }else if("-5".equals(s)){
                                ToastUtil.show(WifiConfigOne.this,getString(R.string.uid_has_been_bind));
                            }else if("-6".equals(s)){
                                ToastUtil.show(WifiConfigOne.this,getString(R.string.not_login));
                            }else if("-7".equals(s)){
                                ToastUtil.show(WifiConfigOne.this,getString(R.string.the_token_overdue_invalid));
                            }
                        }

                    }else{
                        ToastUtil.show(WifiConfigOne.this,"system error,please try again later");
                        if(progressDialog!=null&&progressDialog.isShowing()){
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }

                    break;
                }
                case 2: {
                    if(msg.obj!=null){
                        try {
                            // On status 0, the returned mid is saved under the did followed by
                            // "_m". Other statuses show the server's error text. Parse or
                            // missing-key errors are only printed.
                            JSONObject json = new JSONObject(msg.obj.toString());
                            if(json.has("status")){
                                String status = json.getString("status");
                                if(status!=null){
                                    if("0".equals(status)){
                                        String mid = json.getString("mid");
                                        Log.i("aaaa","mid:"+mid);
                                        InputValidator.saveStringPref(WifiConfigOne.this,did+"_m",mid);
                                    }else{
                                        ToastUtil.show(WifiConfigOne.this,json.getString("error"));
                                    }
                                }
                                else{
                                    ToastUtil.show(WifiConfigOne.this,getString(R.string.sys_err));
                                }
                            }else{
                                ToastUtil.show(WifiConfigOne.this,getString(R.string.sys_err));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case 3: {
                    if(msg.obj!=null){
                        Gson gson = new Gson();
                        Type type = new TypeToken<GsonResultBean<String>>(){}.getType();
                        GsonResultBean<String> result = gson.fromJson(msg.obj.toString(), type);
                        String s = result.getStatus();

                        // Success is announced by a broadcast with a fixed action string, so other
                        // components can refresh. Failure codes map to messages.
                        if("0".equals(s)){
                            Intent intent = new Intent();
                            intent.setAction("IsAdd Status");
                            sendBroadcast(intent);
                        }else{
                            if("-2".equals(s)){
                                if(progressDialog!=null&&progressDialog.isShowing()){
                                    progressDialog.cancel();
                                }
                                ToastUtil.show(WifiConfigOne.this,getString(R.string.is_added));
                            }else if("-1".equals(s)){
                                ToastUtil.show(WifiConfigOne.this,getString(R.string.platform_error));
                            }else if("-2".equals(s)){
                                ToastUtil.show(WifiConfigOne.this,getString(R.string.uid_has_been_added));
                            }else if("-3".equals(s)){
                                ToastUtil.show(WifiConfigOne.this,getString(R.string.the_token_overdue_invalid));
                            }else if("-4".equals(s)){
                                ToastUtil.show(WifiConfigOne.this,getString(R.string.not_login));
                            }
                        }
                    }else{
                        ToastUtil.show(WifiConfigOne.this,getString(R.string.sys_err));

                    }

                    break;
                }
            }
        }
    };


    /**
     * Every message first closes the progress dialog. what 0 shows the setup tip. what 1 opens
     * AddHostActivity with pendingDid under request code 2, which onActivityResult handles.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(progressDialog!=null){
                progressDialog.dismiss();
                progressDialog = null;
            }
            switch (msg.what) {
                case 0:{
                    ToastUtil.show(WifiConfigOne.this, getString(R.string.config_wifi_tip));
                } break;
                case 1:{
                    Intent intent = new Intent(WifiConfigOne.this,AddHostActivity.class);
                    Bundle bd = new Bundle();
                    bd.putString("_did",pendingDid);
                    intent.putExtras(bd);
                    startActivityForResult(intent,2);
                } break;

            }
        }
    };

    /**
     * Guards audioTrack between the writer thread's chunk writes and the stop and release done in
     * stopConfig.
     */
    public Lock audioLock = new ReentrantLock();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config_one);
        // Keeps the screen on so the playback and the countdown are not cut short while this
        // screen is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	//屏幕常亮

        initToolbar();

        ipCamManager = DeviceConnectionManager.getInstance();
        if(ipCamManager==null){
            ToastUtil.show(this,getString(R.string.init_fail));
            return;
        }


        noticeLayout1 = (LinearLayout) findViewById(R.id.ll_notice1);
        noticeLayout2 = (LinearLayout) findViewById(R.id.ll_notice2);
        noticeImage1 = (ImageView) findViewById(R.id.anni_notice1);
        noticeImage2 = (ImageView) findViewById(R.id.anni_notice2);
        waveImage1 = (ImageView) findViewById(R.id.anni_wave);
        waveImage2 = (ImageView) findViewById(R.id.anni_wave2);

        // Each notice image gets its own animation object so both can run at once. They start only
        // when a configuration run begins.
        loadingAnimation1 = (AnimationDrawable) getResources().
                getDrawable(R.drawable.animation_loading);
        loadingAnimation2 = (AnimationDrawable) getResources().
                getDrawable(R.drawable.animation_loading);
        voiceConfigAnim1 = (AnimationDrawable) getResources().
                getDrawable(R.drawable.animation_voice_config);
        voiceConfigAnim2 = (AnimationDrawable) getResources().
                getDrawable(R.drawable.animation_voice_config2);


        noticeText = (TextView) findViewById(R.id.tx_notice1);//显示数字
        wifiPwdInput = (EditText) findViewById(R.id.et_wifi_pwd);
        wifiSsidInput = (EditText) findViewById(R.id.et_wifi_ssid);
        startConfigButton = (Button) findViewById(R.id.start_wifi_config);
        startConfigButton.setOnClickListener(this);

        // The wave animations start with the screen and are not tied to any run.
        waveImage1.setBackground(voiceConfigAnim1);
        waveImage2.setBackground(voiceConfigAnim2);
        voiceConfigAnim1.start();
        voiceConfigAnim2.start();
    }



    /**
     * Restores the volume saved on the first start. savedVolume stays -1 when no run happened, and
     * a saved level of 0 is also skipped by the greater-than-zero test.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (savedVolume > 0) {
            getApplicationContext();
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);}
    }

    /**
     * Packs the new device into the result extras under db_id, did, dev_name, dev_pwd and type,
     * returns RESULT_OK to the caller and finishes.
     */
    private void returnResult(long id, String did, String devPwd, String devName, String type){
        // 创建bundle对象
        Bundle bd = new Bundle();
// bundle添加text数据
        bd.putLong("db_id",id);
        bd.putString("did", did);
        bd.putString("dev_name", devName);
        bd.putString("dev_pwd", devPwd);
        bd.putString("type", type);

// 创建intent对象，保存bundle
        Intent it = new Intent();
        it.putExtras(bd);
        setResult(Activity.RESULT_OK, it);
// 结束Activity
        finish();
    }
    /**
     * Sets the stop flag before taking the lock, so the writer thread leaves its loop after its
     * current chunk. It then releases the track, closes the socket (which unblocks the listener),
     * cancels the timer and finishes. The volume is restored later in onDestroy.
     */
    private void stopConfig(){
        stopRequested = true;
        audioLock.lock();
        if(audioTrack!=null){
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        audioLock.unlock();

        if (udpSocket != null) {
            udpSocket.close();
            udpSocket = null;
        }

        if (configTimer != null) {
            configTimer.cancel();
            configTimer = null;
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The run is stopped first, then the default key handling still runs.
        if(keyCode==KeyEvent.KEYCODE_BACK){

            stopConfig();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Refills the SSID field every time the screen returns to the foreground, replacing any SSID
     * the user typed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        String wifiSsid = getCurrentSsid();
        wifiSsidInput.setText(wifiSsid);
    }

    /**
     * When WifiInfo gives null or the placeholder "<unknown ssid>", it falls back to the Wi-Fi
     * network's extra info. It then strips one quote at each end, so "\"Home\"" becomes "Home".
     * The result can still be null.
     */
    private String getCurrentSsid(){
        Context ctx = getApplicationContext();
        //获取wifi服务
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        String ssid = wifiInfo.getSSID();
        if(ssid==null){
            ConnectivityManager connectManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            ssid = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getExtraInfo();
        }else if(ssid.equals("<unknown ssid>")){
            ConnectivityManager connectManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            ssid = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getExtraInfo();
        }
        if(ssid!=null&&ssid.startsWith("\"")){
            ssid = ssid.substring(1,ssid.length());
        }
        if(ssid!=null&&ssid.endsWith("\"")){
            ssid = ssid.substring(0,ssid.length()-1);
        }

        Log.i("aaaa",String.valueOf(ssid));

        return ssid;
    }
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar title is left empty; the separate title view shows the screen name instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);

        titleText = (TextView)findViewById(R.id.tv_title);
        titleText.setText(R.string.wifi_ap_mode);

        // The navigation arrow ends the run the same way as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopConfig();
            }
        });
    }

    /**
     * Sends the push mapping only when both the stored push token and the os preference are
     * non-empty; otherwise nothing is sent. The body carries the package name, token, os, keyed
     * did, language, device id and type 03. The reply reaches netResultHandler as what 2.
     */
    private void reportMapping(){
        Map<String,String> params = new HashMap<String,String>();
        String pkgname = getPackageName();
        params.put("pkgname", pkgname);

        String token = InputValidator.getStringWithDefault(this,"gcm_token","");
        params.put("token", token);

        String os = InputValidator.getStringWithDefault(this,"os","");
        if(token.length()>0&&os.length()>0) {
            Log.i("aaaa","mapping os:"+os);

            params.put("os", os);
            params.put("did", did);
            params.put("lang", DateUtil.getLanguageCode(this));

            params.put("imei", CommUtil.getDeviceId2(this));

            params.put("devtype","03");

            Log.i("aaaa","os:"+os+"--did:"+did);
            String url = "http://push.doorbell-cloud.example/icp/mapping.html";
            Map<String,String> map = new HashMap<String,String>();
            map.put("url",url);
            new HttpTask(netResultHandler, 2).execute(new Map[]{map, params});
        }
    }
    /**
     * Request code 2 comes from the AddHostActivity started by uiHandler. On RESULT_OK its data is
     * passed up unchanged and this screen closes; other results leave it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2: {
                if (resultCode ==Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }break;

        }
    }
}
