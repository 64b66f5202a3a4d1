/*
 * Keeps one process-wide registry of camera players keyed by device id, creating a CameraStream or
 * a StreamPlayer from the shape of the id and routing each control call to the matching player
 * through findConnection. Many setters act only on a player that is a StreamPlayer but not a
 * CameraStream, and do nothing for any other player or for an unknown id. Players and this class
 * post status, event, alarm, action and LAN-search results to one shared Handler, which passes
 * them to the single ActionListener on the handler's thread. setContext and adjustBufferSize have
 * to run before getOrCreateConnection, because a new player copies the context and frame size only
 * when it is created.
 */
package com.ixrelor.ipcam.lib.stream;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixrelor.ipcam.lib.intface.FrameEndListener;
import com.ixrelor.ipcam.lib.intface.NotifyListener;
import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.ixrelor.ipcam.lib.intface.RecordListener;
import com.lib.icare.h265.H265Decoder;
import com.p2p.pppp_api.PPCS_APIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;

public class DeviceConnectionManager {
    private static DeviceConnectionManager instance;
    private Context context;
    private final int maxChannels = 18;
    /**
     * Ordered list of registered players; lookups scan it and return the first player whose
     * deviceId matches.
     */
    private ArrayList<IpCamPlayer> connections = new ArrayList();
    private ActionListener listener = null;
    /**
     * Measured in kilobytes: getOrCreateConnection multiplies it by 1024, so 512 gives frames of
     * 524288 bytes; a change affects only players created afterwards.
     */
    private int bufferSize = 512;

    /**
     * Stays -1 until onNetworkChanged first runs; after that it holds the previous code so that
     * onNetworkChanged can compare the old and new codes.
     */
    private int lastNetStatus = -1;

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that first calls
     * getInstance. Listener callbacks run on that thread; what values 0 to 5 reach the listener.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // LAN search results arrive here from searchLanDevices as an ArrayList of
                // LanDeviceInfo.
                case 0:
                    if (DeviceConnectionManager.this.listener != null) {
                        if (msg.obj != null) {
                            DeviceConnectionManager.this.listener.onListReceived((ArrayList) msg.obj);
                        } else {
                            DeviceConnectionManager.this.listener.onListReceived(null);
                        }
                    }
                    break;
                case 1:
                case 2:
                    // 2 is the disconnect notice; its status is 0.
                    if (DeviceConnectionManager.this.listener != null) {
                        DeviceConnectionManager.this.listener.onStatusChanged((ActionData) msg.obj);
                    }
                    break;
                case 3:
                    if (DeviceConnectionManager.this.listener != null) {
                        DeviceConnectionManager.this.listener.onEventReceived((ActionData) msg.obj);
                    }
                    break;
                case 4:
                    if (DeviceConnectionManager.this.listener != null) {
                        DeviceConnectionManager.this.listener.onAlarmChanged((ActionData) msg.obj);
                    }
                    break;
                case 5:
                    if (DeviceConnectionManager.this.listener != null) {
                        DeviceConnectionManager.this.listener.onActionReceived((ActionData) msg.obj);
                    }
                    break;
            }
        }
    };

    /**
     * Static, so it works on any player whether it is registered or not; it returns the player's
     * connect result, or 2 when the state is already 2.
     */
    public static int startConnection(IpCamPlayer connection) {
        int res = 0;
        // connect state 2 means no new connection attempt is made
        if (connection.getConnectState() != 2) {
            // The state is set to 1 before connect is called.
            connection.connectState = 1;
            res = connection.connect(connection.password, connection.videoQuality);
        } else {
            res = 2;
        }
        return res;
    }

    /**
     * Resets every registered player and posts, for each one, a type 1 ActionData with zeroed
     * fields, which the handler passes on as onStatusChanged; the players stay in the list and
     * their threads are not stopped.
     */
    private void disconnectAll() {
        if (connections != null) {
            Log.i("aaaa", "disConnAll");
            for (int i = 0; i < connections.size(); i++) {
                IpCamPlayer connection = connections.get(i);
                connection.resetConnectState();

                ActionData ad = new ActionData(1, connection.deviceId, 0, 0, false, null, null);

                Message msg = new Message();
                msg.what = ad.type;
                msg.obj = ad;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Creates the singleton lazily: only the first call sets up the H.265 decoder and starts
     * PPCS_Initialize on a background thread, so that setup may still be running when this
     * returns.
     */
    public static DeviceConnectionManager getInstance() {
        if (instance == null) {
            instance = new DeviceConnectionManager();
            H265Decoder.init265decoderWitch();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i("aaaa", "PPCS_Initialize start");
                    String sz = "YOUR_PPCS_INIT_STRING:YOUR_P2P_KEY";
                    // The string ends with a NUL before getBytes, so the native call receives a
                    // C-style string.
                    sz += '\0';
                    PPCS_APIs.PPCS_Initialize(sz.getBytes());
                    Log.i("aaaa", "PPCS_Initialize end");
                }
            }).start();
        }
        return instance;
    }

    public static int queryState(IpCamPlayer connection) {
        return connection.getStatus();
    }

    public void setEventCallback(String pid, RecordListener eventCallback) {
        IpCamPlayer _camera = this.findConnection(pid);
        if (_camera == null) {
            return;
        }

        if (!(_camera instanceof CameraStream) && _camera instanceof StreamPlayer) {
            ((StreamPlayer) _camera).setRecordListener(eventCallback);
        }
    }

    /**
     * Picks a buffer size in KB from the bitrate, with exclusive bounds: 600 gives 512, 400 gives
     * 300, and exactly 500 also gives 300, while 300 or less gives 128.
     */
    public void adjustBufferSize(Context context, long bitrate) {
        if (bitrate > 500) {
            bufferSize = 512;
        } else if (bitrate > 300) {
            this.bufferSize = 300;
        } else {
            this.bufferSize = 128;
        }
    }

    /**
     * Only one listener is kept: a new call replaces the old one, and null stops all handler
     * callbacks.
     */
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Passes skip to setSkipUntilTarget on a StreamPlayer only.
     */
    public void setAudioEnabled(final String uid, final boolean skip) {
        IpCamPlayer _camera = this.findConnection(uid);
        if (_camera == null) {
            return;
        }

        if (!(_camera instanceof CameraStream) && _camera instanceof StreamPlayer) {
            ((StreamPlayer) _camera).setSkipUntilTarget(skip);
        }
    }

    public String getVersion() {
        return "";
    }

    /**
     * Tears down P2P through a static IpCamPlayer call and leaves registered players in the list.
     */
    public void uninitialize() {
        IpCamPlayer.deinitP2P();
    }

    public void setDataCallback(String pid, NotifyListener dataListener) {
        IpCamPlayer _camera = this.findConnection(pid);
        if (_camera == null) {
            return;
        }
        if (!(_camera instanceof CameraStream) && _camera instanceof StreamPlayer) {
            ((StreamPlayer) _camera).setNotifyListener(dataListener);
        }
    }

    public void setFrameCallback(String pid, FrameEndListener frameListener) {
        IpCamPlayer _camera = this.findConnection(pid);
        if (_camera == null) {
            return;
        }

        if (!(_camera instanceof CameraStream) && _camera instanceof StreamPlayer) {
            ((StreamPlayer) _camera).setFrameEndListener(frameListener);
        }
    }

    public void setLiveInfoListener(String pid, RealLiveInfoInterface _listener) {
        IpCamPlayer _camera = this.findConnection(pid);
        if (_camera != null) {
            if (_camera instanceof CameraStream) {
                ((CameraStream)_camera).setLiveInfoListener(_listener);
            } else if (_camera instanceof StreamPlayer) {
                ((StreamPlayer) _camera).setLiveInfoListener(_listener);
            }
        }
    }

    public void setBufferSize(String pid, final int size) {
        IpCamPlayer _camera = this.findConnection(pid);
        _camera.videoQuality = size;
    }

    /**
     * Always posts a type 2 notice, even for an unknown pid; a known player is then reset and its
     * connect thread stopped, but it stays registered until removeConnection runs.
     */
    public void disconnect(String pid) {
        Log.i("aaaa", "disConnect:" + pid);
        IpCamPlayer connection = this.findConnection(pid);
        if (connection != null) {
            if (connection.getConnectState() == 0) {
                ActionData ad = new ActionData(2, connection.deviceId, 0, 0, false, null, null);

                Message msg = new Message();
                msg.what = ad.type;
                msg.obj = ad;
                handler.sendMessage(msg);
            } else {
                ActionData ad = new ActionData(2, connection.deviceId, 0, 0, false, null, null);

                Message msg = new Message();
                msg.what = ad.type;
                msg.obj = ad;
                handler.sendMessage(msg);
            }
            connection.resetConnectState();
            connection.stopConnectThread();
        } else {
            ActionData ad = new ActionData(2, pid, 0, 0, false, null, null);

            Message msg = new Message();
            msg.what = ad.type;
            msg.obj = ad;
            handler.sendMessage(msg);
        }
    }

    /**
     * The same flag goes to setSpeaking on a CameraStream and to setAudioRecording on a
     * StreamPlayer.
     */
    public void setPlayEnabled(String uid, final boolean enable) {
        IpCamPlayer _camera = this.findConnection(uid);
        if (_camera != null) {
            if (_camera instanceof CameraStream) {
                ((CameraStream)_camera).setSpeaking(enable);
            } else if (_camera instanceof StreamPlayer) {
                ((StreamPlayer) _camera).setAudioRecording(enable);
            }
        }
    }

    /**
     * Passes isRecord and loginName to startDownloadRecord on a StreamPlayer only.
     */
    public void setLogin(String uid, boolean isRecord, String loginName) {
        IpCamPlayer _camera = this.findConnection(uid);
        if (_camera == null) {
            return;
        }

        if (!(_camera instanceof CameraStream) && _camera instanceof StreamPlayer) {
            ((StreamPlayer) _camera).startDownloadRecord(isRecord, loginName);
        }
    }

    public void setStreamParams(String uid, boolean isSave, String fileName, int width, int height) {
        IpCamPlayer _camera = this.findConnection(uid);
        if (_camera == null) {
            return;
        }

        if (_camera instanceof CameraStream) {
            ((CameraStream)_camera).startRecording(isSave,fileName, width, height);
        } else if (_camera instanceof StreamPlayer) {
            ((StreamPlayer) _camera).startRecording(isSave, fileName, width, height);
        }
    }

    /**
     * Returns the session mode of a CameraStream or the connect mode of a StreamPlayer, and -1
     * when no player matches.
     */
    public int getStatus(String uid) {
        IpCamPlayer camera = this.findConnection(uid);
        if (camera != null) {
            if (camera instanceof CameraStream) {
                return ((CameraStream) camera).getSessionMode();
            }
            if (camera instanceof StreamPlayer) {
                return ((StreamPlayer) camera).getConnectMode();
            }
        }
        return -1;
    }

    /**
     * Disconnects every player on some changes of res, then stores res. After a previous 3 nothing
     * happens; otherwise a new 3 disconnects all, and so does a 0 that follows a 2 or the starting
     * -1. Example: the calls 0, 0, 3, 0 disconnect on the first and third call only, because the
     * fourth follows a 3.
     */
    public void onNetworkChanged(int res) {
        Log.i("AAAA", "yes" + "---网络变化了----" + "last_net_status = " + lastNetStatus + "----res = " + res);
        if (lastNetStatus == 3) {
            //无网络
        } else {
            if (res == 3) {
                disconnectAll();
                Log.i("AAAA", "---dis----1");
            } else {
                if ((lastNetStatus == 2 && res == 0) || (lastNetStatus == -1 && res == 0)) {
                    Log.i("AAAA", "---dis----2");
                    disconnectAll();
                }
            }
        }
        lastNetStatus = res;
    }

    /**
     * Only resets the state of each player whose id matches; unlike disconnect it posts nothing
     * and does not stop the connect thread.
     */
    public void disconnectDevice(String pid) {
        if (connections != null) {
            IpCamPlayer conn;
            for (int i = 0; i < connections.size(); i++) {
                conn = connections.get(i);
                if (conn.deviceId != null && conn.deviceId.equals(pid)) {
                    conn.resetConnectState();
                }
            }
        }
    }

    /**
     * The static breakConnection runs once, and then each player is reset, has its connect thread
     * stopped and its send thread interrupted while it is still in the list; the list is cleared
     * only after that.
     */
    public void releaseAll() {
        // An empty list returns here, so breakConnection is skipped too.
        if (connections == null || connections.size() <= 0) {
            return;
        }
        IpCamPlayer.breakConnection();
        for (int i = 0; i < connections.size(); i++) {
            IpCamPlayer conn = connections.get(i);
            conn.resetConnectState();
            conn.stopConnectThread();
            // Ends the dropped player's send thread, and with it its reader.
            conn.sendThread.interrupt();
        }
        connections.clear();
    }

    /**
     * Returns true when the requested mode is applied: any mode other than 1 selects stream type
     * 0, and mode 1 needs API level 18; an unknown pid returns false.
     */
    public boolean setDecodeMode(String pid, int mode) {
        IpCamPlayer connection = this.findConnection(pid);
        if (connection != null) {
            switch (mode) {
                case 1:
                    if (Build.VERSION.SDK_INT >= 18) {
                        connection.setStreamType(1);
                        return true;
                    } else {
                        // falls back to mode 0 but still reports failure
                        connection.setStreamType(0);
                    }
                    break;
                default:
                    connection.setStreamType(0);
                    return true;
            }
        }
        return false;
    }

    /**
     * Stores the password on the player, then starts its connect thread unless the state is
     * already 2.
     */
    public void startWithPassword(String uid, String password) {
        IpCamPlayer _camera = this.findConnection(uid);
        _camera.password = password;
        if (_camera.getConnectState() != 2) {
            _camera.startConnectThread();
        }
    }

    public void setSpeakerEnabled(String uid, final boolean enable) {
        IpCamPlayer _camera = this.findConnection(uid);
        // instanceof is false for null, so an unknown uid does nothing here.
        if (_camera instanceof CameraStream) {
            ((CameraStream)_camera).setAudioEnabled(enable);
        } else if (_camera instanceof StreamPlayer) {
            ((StreamPlayer) _camera).setAudioPlayback(enable);
        }
    }

    public void setStreamEnabled(String uid, final boolean enable) {
        IpCamPlayer _camera = this.findConnection(uid);
        if (_camera != null) {
            if (_camera instanceof CameraStream) {
                ((CameraStream)_camera).setStreamEnabled(enable);
            } else if (_camera instanceof StreamPlayer) {
                ((StreamPlayer) _camera).setStreamEnabled(enable);
            }
        }
    }

    public void setStreamMode(String uid, boolean isFront, int mode) {
        IpCamPlayer _camera = this.findConnection(uid);
        if (_camera != null) {
            // Both branches make the same setPlaying call, so any registered player receives it.
            if (_camera instanceof CameraStream) {
                _camera.setPlaying(isFront,mode);
            } else if (_camera instanceof StreamPlayer) {
                _camera.setPlaying(isFront,mode);
            }
        }
    }
    public int getDeviceType(String uid) {
        // ids made of three dash-separated parts are handled by StreamPlayer
        String[] ids = uid.split("-");
        // split drops trailing empty parts, so "a-b-c" gives 3 parts and type 1, while "a-b-"
        // gives 2 and type 0.
        if (ids.length == 3) {
            return 1;
        } else {
            return 0;
        }
    }
    /**
     * A linear search returns the first player whose deviceId equals uid; a null uid or no match
     * returns null. The other methods here find their target through this method.
     */
    public IpCamPlayer findConnection(String uid) {
        if (uid == null) {
            return null;
        }
        for (int i = 0; i < connections.size(); i++) {
            IpCamPlayer connection = connections.get(i);
            if (connection.deviceId.equals(uid)) {
                return connection;
            }
        }
        return null;
    }

    /**
     * A CameraStream always receives zero for both byte arguments, and only a StreamPlayer gets b
     * and c; both receive the shared handler.
     */
    public void setSoundParams(String pid, boolean a, final byte b, final byte c) {
        IpCamPlayer _camera = this.findConnection(pid);
        if (_camera != null) {
            if (_camera instanceof CameraStream) {
                _camera.stopPlaying(a,handler, (byte)0, (byte)0);
            } else if (_camera instanceof StreamPlayer) {
                _camera.stopPlaying(a,handler, b, c);
            }
        }
    }

    /**
     * Returns the existing player for uid, or builds one by type, copies in the stored context and
     * the current bufferSize in bytes, and adds it to the list. Later calls to setContext or
     * adjustBufferSize do not update it.
     */
    public IpCamPlayer getOrCreateConnection(String uid) {
        IpCamPlayer connection = null;
        for (int i = 0; i < connections.size(); i++) {
            connection = connections.get(i);
            if (connection.deviceId.equals(uid)) {
                return connection;
            }
        }
        int type = getDeviceType(uid);
        if (type == 0) {
            connection = new CameraStream(uid,handler);
        } else if (type == 1) {
            connection = new StreamPlayer(uid,handler);
        } else {
            connection = new CameraStream(uid,handler);
        }

        connection.setContext(context);
        connection.maxFrameSize = bufferSize * 1024;
        connections.add(connection);
        return connection;
    }

    /**
     * Runs the same PPCS initialisation as getInstance, but on the caller's thread, and logs the
     * return code.
     */
    public void initPpcs() {
        String sz = "YOUR_PPCS_INIT_STRING:YOUR_P2P_KEY";
        sz += '\0';
        int ret = PPCS_APIs.PPCS_Initialize(sz.getBytes());
        Log.i("aaaa", "PPCS_Initialize end ret:" + ret);
    }
    
    /**
     * Clears only the static reference: the old manager and its players are not released, and the
     * next getInstance builds a new manager and runs the library setup again.
     */
    public void resetInstance() {
        instance = null;
    }

    public void removeConnection(String uid) {
        IpCamPlayer _camera = null;
        if (connections == null) {
            return;
        }

        for (int i = 0; i < connections.size(); i++) {
            _camera = connections.get(i);
            if (_camera.deviceId != null) {
                if (_camera.deviceId.equals(uid)) {
                    // Returning straight after the removal keeps the loop from going on with
                    // shifted indices; only the first match is removed.
                    connections.remove(_camera);
                    return;
                }
            }
        }
    }

    /**
     * Returns false for a null command or for an id with no player; otherwise it returns the
     * result of addCommand.
     */
    public boolean sendCommand(final CameraCommand cmd) {
        if (cmd != null) {
            IpCamPlayer connection = findConnection(cmd.uid);
            if (connection == null) {
                Log.i("aaaa", "sendCmd api" + cmd.uid + "is null");
                return false;
            }
            return connection.addCommand(cmd);
        }
        return false;
    }

    public void setNetworkConfig(String uid, String ssid, int encrypt, int mode, int b, int c, int d) {

        IpCamPlayer _camera = this.findConnection(uid);
        if (_camera == null) {
            return;
        }

        // Only a StreamPlayer receives these values, through setDeviceInfo with the same argument
        // order.
        if (!(_camera instanceof CameraStream) && _camera instanceof StreamPlayer) {
            ((StreamPlayer)_camera).setDeviceInfo(ssid, encrypt, mode, b, c, d);
        }
    }

    public void setVideoParams(String pid, final int rotation, final int resolution, final int scene, final int b, final int c) {
        IpCamPlayer _camera = this.findConnection(pid);
        if (_camera == null) {
            return;
        }

        // Values are passed by position, not by name: rotation goes to setFps, resolution to
        // setPlaySpeed, scene to setAudioGain, b to setQuality and c to setBitrate, and pid is
        // also set as the device name.
        if (!(_camera instanceof CameraStream) && _camera instanceof StreamPlayer) {
            ((StreamPlayer)_camera).setFps(rotation);
            ((StreamPlayer)_camera).setPlaySpeed(resolution);
            ((StreamPlayer)_camera).setAudioGain(scene);
            ((StreamPlayer)_camera).setQuality(b);
            ((StreamPlayer)_camera).setBitrate(c);
            ((StreamPlayer)_camera).setDeviceName(pid);
        }
    }

    /**
     * Searches the LAN on a new thread and posts the result with what 0, which the handler passes
     * to onListReceived; the posted list is never null, though it may be empty.
     */
    public void searchLanDevices() {
        new Thread() {
            public void run() {
                CameraStream.initSdk();

                int[] nServerType = new int[1];
                // The timeout argument is 10 * 500 = 5000, in whatever unit IOTC_Lan_Search uses.
                st_LanSearchInfo[] infos = IOTCAPIs.IOTC_Lan_Search(nServerType, 10 * 500);
                ArrayList<LanDeviceInfo> devices = new ArrayList<LanDeviceInfo>();
                if (infos != null) {
                    for (int i = 0; i < infos.length; i++) {
                        LanDeviceInfo device = new LanDeviceInfo();

                        // trim removes any NUL or space padding at either end, since it strips
                        // characters up to U+0020; only uid is filled, and address and type keep
                        // their defaults.
                        device.uid = new String(infos[i].UID).trim();
                        devices.add(device);
                    }
                }

                Message msg = new Message();
                msg.what = 0;
                msg.obj = devices;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Only players created after this call receive the context.
     */
    public void setContext(Context _context) {
        this.context = _context;
    }
}
