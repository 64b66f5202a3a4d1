/*
 * Lets the user edit one sensor that belongs to a host device and send the result to that host
 * through the shared DeviceConnectionManager. The editable settings are the sensor's name, its
 * linked camera and preset, its linked socket and alarm and, for sensor types 6 and 7, a
 * sensitivity value. onCreate resolves the host, the sensor and the candidate socket and alarm
 * lists (sensor types 13 and 14). onCreateView resets links that match no candidate and puts a
 * "none" entry first in each list; onClick then swaps which list the shared lsLinkCam view shows,
 * and every item tap writes straight into the sensor bean. The public sendSettingCommand checks
 * the host state with isHostReady, builds the protocol bytes for the given mode and sends one
 * command. Status and reply callbacks, registered only between onResume and onPause, are passed to
 * handler, which updates the host's online state, closes the loading dialog and, after a
 * successful reply, finishes the activity one second later.
 */
package com.renmenix.easyringv3.notify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.SensorListActivity;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.SensorCamAdapter;
import com.renmenix.easyringv3.adapter.SensorSettingAdapter;
import com.renmenix.easyringv3.adapter.InputDialog;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.bean.SensorBaseBean;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.util.ToastUtil;
import com.renmenix.easyringv3.util.ToastUtil.AddSensorCommand;
import com.renmenix.easyringv3.util.ToastUtil.CameraItem;
import com.renmenix.easyringv3.util.ToastUtil.PasswordEncoder;
import com.renmenix.easyringv3.util.ToastUtil.SensorCommandFull;
import com.renmenix.easyringv3.util.ToastUtil.UpdateSensorCommand;
import com.renmenix.easyringv3.util.ToastUtil.UpdateSensorCommandEx;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.IntBytePair;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * The suppression is needed because of the constructor with arguments; Android rebuilds a fragment
 * through its empty constructor, which is why onCreate can fall back to the activity's intent
 * extras.
 */
@SuppressLint("ValidFragment")
public class SensorLinkFragment extends Fragment implements
        OnClickListener, ActionListener {
    /**
     * Assigned in onCreate and used to register this fragment as listener, to send every command
     * and to restart host connections in isHostReady.
     */
    private DeviceConnectionManager camClient = null;

    private LinearLayout llLinkPosition;
    private LinearLayout llCam;
    private EditText etName;
    private ListView lsLinkCam;
    private ListView lsLinkPosition;
    private RelativeLayout rlLinkCam;
    private RelativeLayout rlLinkChatou;
    private RelativeLayout rlLinkAlarm;
    private RelativeLayout rlLinkLingming;
    private LinearLayout llSelectOption;
    private TextView tvLinkCam;
    private TextView tvLinkChatou;
    private TextView tvLinkAlarm;
    private TextView tvLinkPosition;
    private TextView tvLink;
    private TextView tvLinkPosition1;
    private TextView tvDescHint;

    private String[] linkTypeNames = { "无   ", "Socket" };


    /**
     * initPresetItems rebuilds this list with a single entry, so the preset list shows one row and
     * a tap on it always stores camPreset 0.
     */
    private List<String> presetNames = new ArrayList<>();
    /**
     * Holds four entries at indexes 0 to 3; the sensitivity tap handler in onClick turns index p
     * into the stored value 2p+1.
     */
    private List<String> sensitivityNames = new ArrayList<>();

    /**
     * Clears the list first, so tapping the sensitivity tab again rebuilds the same four entries
     * instead of appending four more.
     */
    private void initSensitivityItems() {
        sensitivityNames.clear();
        sensitivityNames.add(0, getActivity().getString(R.string.one_m));
        sensitivityNames.add(1, getActivity().getString(R.string.three_m));
        sensitivityNames.add(2, getActivity().getString(R.string.five_m));
        sensitivityNames.add(3, getActivity().getString(R.string.seven_m));
    }

    private void initPresetItems() {
        presetNames.clear();
        presetNames.add(0, getActivity().getString(R.string.none));
    }

    /**
     * Candidate cameras for the link list; onCreateView puts a "none" item with channel -1 at
     * index 0, so adapter positions index straight into this list.
     */
    private List<CameraItem> camList;

    /**
     * Must run before any view field is used; onCreateView calls it first, and sensorType must
     * already be set by then, which onCreate ensures.
     */
    private void initViews(View view) {
        etName = (EditText) view.findViewById(R.id.et_sensor_name);
        tvLinkCam = (TextView) view.findViewById(R.id.tv_link_cam);
        tvLinkChatou = (TextView) view.findViewById(R.id.tv_link_chatou);
        tvLinkAlarm = (TextView) view.findViewById(R.id.tv_link_alarm);
        lsLinkCam = (ListView) view.findViewById(R.id.ls_link_cam);
        lsLinkPosition = (ListView) view.findViewById(R.id.ls_link_positon);
        rlLinkCam = (RelativeLayout) view.findViewById(R.id.rl_link_cam);
        rlLinkChatou = (RelativeLayout) view.findViewById(R.id.rl_link_chatou);
        rlLinkAlarm = (RelativeLayout) view.findViewById(R.id.rl_link_alarm);
        rlLinkLingming = (RelativeLayout) view.findViewById(R.id.rl_link_lingming);
        rlLinkCam.setOnClickListener(this);
        // The camera tab starts out highlighted because onCreateView fills the views with the
        // camera and preset lists.
        rlLinkCam.setBackgroundResource(R.mipmap.sensor_setting_left_cam_select_bg);
        rlLinkChatou.setOnClickListener(this);
        rlLinkAlarm.setOnClickListener(this);
        rlLinkLingming.setOnClickListener(this);
        llLinkPosition = (LinearLayout) view.findViewById(R.id.ll_link_postion);
        llSelectOption = (LinearLayout) view.findViewById(R.id.ll_select_option);
        llCam = (LinearLayout) view.findViewById(R.id.ll_cam);
        tvLinkPosition = (TextView) view.findViewById(R.id.tv_link_postion);
        tvLink = (TextView) view.findViewById(R.id.tv_link);
        tvLinkPosition1 = (TextView) view.findViewById(R.id.tv_link_postion1);
        // the sensitivity option is only offered for these sensor types
        if (sensorType == 7 || sensorType == 6) {
            rlLinkLingming.setVisibility(View.VISIBLE);
        }
        tvDescHint = (TextView)view.findViewById(R.id.tv_desc_hint);
    }

    /**
     * Comes from the argument constructor or, after a rebuild, from getActivity() in onCreate;
     * sendSettingCommand passes it to isHostReady for its toasts and dialogs.
     */
    private Context context;
    /**
     * Leaves did, sensorType, devId and context unset; onCreate sees devId still null and reads
     * them from the intent extras.
     */
    public SensorLinkFragment() {
    }
    /**
     * Stores the host id, the sensor type and the sensor id; devId being non-null is what lets
     * onCreate skip the extras.
     */
    public SensorLinkFragment(Context context,String did,int sensorType,String devId){
        super();
        this.context = context;
        this.did = did;
        this.sensorType = sensorType;
        this.devId = devId;
    }

    private String did;
    private int sensorType;
    private String devId;
    private HostDevBean host;
    private SensorBaseBean sensor;
    /**
     * Twenty zero bytes, used as the device ID of the "none" socket and alarm entries and as the
     * link value given to a sensor whose socket or alarm link matches no candidate.
     */
    private byte[] emptyId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // devId is the field that decides whether the extras are read, so a caller of the argument
        // constructor must pass a non-null devId or the extras are used instead.
        if (devId == null) {
            // Built again by the system with the empty constructor: the hosting screen's extras
            // hold what the other constructor is given.
            Bundle extras = getActivity().getIntent().getExtras();
            context = getActivity();
            did = extras.getString("_did");
            sensorType = extras.getInt("sensor_type");
            devId = extras.getString("sensor_did");
        }
        // When no manager is returned, the method stops after the toast, leaving host, sensor,
        // socketList and alarmList null.
        camClient = DeviceConnectionManager.getInstance();
        if(camClient==null) {
            ToastUtil.show(getActivity(), getString(R.string.init_fail));
            return;
        }
        // The host is looked up by did and the sensor by devId; every later step reads both beans
        // and writes the user's choices into sensor.
        host = HostFragment.findHost(getContext(),did);
        sensor = SensorListActivity.findSensorByDid(devId);
        // Sensor types 13 and 14 supply the socket and alarm candidates; onCreateView later
        // inserts a "none" bean at index 0 of each list.
        socketList = SensorListActivity.filterSensorsByType(13);
        alarmList = SensorListActivity.filterSensorsByType(14);
    }

    /**
     * After onCreateView, index 0 of each list is the "none" bean, so a tapped list position maps
     * to the same index here.
     */
    ArrayList<SensorBaseBean> socketList ;
    ArrayList<SensorBaseBean> alarmList ;

    private SensorCamAdapter camAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are found first, because the steps below read etName and lsLinkPosition.
        View view = inflater.inflate(R.layout.sensor_setting_menci_fragment, container, false);
        initViews(view);
        // Must be set before the alarm and socket checks below, which write it into the sensor
        // when its link matches nothing.
        emptyId = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        etName.setText(ToastUtil.bytesToString(sensor.getSzDevName()));

        // Must be assigned before isCameraLinked, which iterates this field.
        camList = host.getCamList();
        // The check runs before the "none" item is inserted, so it only matches real cameras. For
        // example, a linkCamera of 3 matches a camera with channel 2; with no match linkCamera
        // becomes 0 and the preset list is hidden.
        if(!isCameraLinked()) {
            sensor.setLinkCamera(0);
            lsLinkPosition.setVisibility(View.INVISIBLE);
        }

        // Both checks run before the "none" beans are added, so only real alarms and sockets
        // count; an unmatched link is replaced by emptyId, the same bytes the "none" beans carry
        // as their ID.
        if(!isAlarmLinked()) {
            try {
                sensor.setLinkAlarm(emptyId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(!isSocketLinked()) {
            try {
                sensor.setLinkSocket(emptyId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Choosing this item sets linkCamera to -1, which sendSettingCommand sends as -1 + 1 = 0.
        CameraItem none = new CameraItem();
        none.channel = -1;
        none.name = getActivity().getString(R.string.none).getBytes();
        camList.add(0, none);

        // Both placeholder beans carry emptyId as their device ID, so picking either stores
        // emptyId as the socket or alarm link.
        SensorBaseBean emptySensor = new SensorBaseBean();
        emptySensor.setSzDevName(getActivity().getString(R.string.none).getBytes());
        emptySensor.setSzDevID(emptyId);
        socketList.add(0,emptySensor);

        SensorBaseBean emptyLinkAlarm = new SensorBaseBean();
        emptyLinkAlarm.setSzDevName(getActivity().getString(R.string.none).getBytes());
        emptyLinkAlarm.setSzDevID(emptyId);
        alarmList.add(0, emptyLinkAlarm);

        // Each row's index in camList is its list position, which the tap handler below relies on.
        camAdapter = new SensorCamAdapter(getActivity(), camList,devId);
        lsLinkCam.setAdapter(camAdapter);
        lsLinkCam.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is the "none" item, for which no preset can be chosen, so the preset
                // list is hidden.
                if (position == 0) {
                    lsLinkPosition.setVisibility(View.INVISIBLE);
                } else {
                    lsLinkPosition.setVisibility(View.VISIBLE);
                }
                // Recording the tap stops sendSettingCommand from overwriting linkCamera with the
                // adapter's own selectedPosition.
                selectedCamIndex = position;
                sensor.setLinkCamera(camList.get(position).channel);
                camAdapter.setSelectedIndex(position);
                camAdapter.notifyDataSetChanged();
            }

        });

        // presetNames is filled before the adapter is built, because the adapter is handed this
        // list.
        initPresetItems();
        final SensorSettingAdapter postionAdapter = new SensorSettingAdapter(getActivity(), presetNames,devId,1);
        lsLinkPosition.setAdapter(postionAdapter);
        lsLinkPosition.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The list position is stored as the preset number; with the single entry this is
                // 0.
                sensor.setCamPreset(position);
                postionAdapter.setSelectedCamIndex(position);
                postionAdapter.notifyDataSetChanged();
            }

        });

        return view;
    }

    /**
     * Compares the string forms of the sensor's socket link and each candidate's device ID, and
     * returns true at the first match; an empty list gives false. socketList and sensor must
     * already be set, so this may only run after onCreate.
     */
    public boolean isSocketLinked() {
        for(SensorBaseBean bean : socketList) {
            if(ToastUtil.bytesToString(sensor.getLinkSocket()).equals(ToastUtil.bytesToString(bean.getSzDevID()))) {
                return  true;
            }
        }
        return false;
    }

    /**
     * Works like isSocketLinked, but compares the sensor's alarm link against alarmList.
     */
    public boolean isAlarmLinked() {
        for(SensorBaseBean bean : alarmList) {
            if(ToastUtil.bytesToString(sensor.getLinkAlarm()).equals(ToastUtil.bytesToString(bean.getSzDevID()))) {
                return  true;
            }
        }
        return  false;
    }

    /**
     * A camera matches when its channel equals linkCamera minus one; for example, a linkCamera of
     * 5 matches channel 4. An empty list gives false.
     */
    public boolean isCameraLinked() {
        for(CameraItem item : camList) {
            if(item.channel == sensor.getLinkCamera() - 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set here and cleared in onPause, so status and reply messages are only
        // handled while the fragment is resumed.
        camClient.setListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // onCreateView inserts a "none" item at index 0 each time it runs, so it is removed here
        // when the first item's decoded name equals the "none" string; otherwise a later
        // onCreateView would add a second one.
        String none = ToastUtil.decodeName(camList.get(0).name);
        if(getString(R.string.none).equals(none)) {
            camList.remove(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        camClient.setListener(null);
    }

    /**
     * Being static, one dialog reference is shared by every instance of this fragment; each
     * dismissal sets it to null, and the handler's null checks use that to tell whether a dialog
     * is open.
     */
    private static CountdownLoadingDialog loadingDialog;
    /**
     * Stays -1 until the user taps a camera row; sendSettingCommand checks for -1 to decide
     * whether to fall back to the adapter's selection.
     */
    private int selectedCamIndex = -1;

    /**
     * mode chooses the command builder and command code: 5 gives 1041, 0 gives 1063, 6 gives 1049
     * and 7 gives 1045; only 6 and 7 include the sensitivity. Any other mode value builds and
     * sends nothing.
     */
    public void sendSettingCommand(int mode) throws UnsupportedEncodingException {
        // When the host is not ready, isHostReady shows its own toast or dialog, and the reconnect
        // toast in the else branch below is shown as well.
        if (isHostReady(context, host)) {
            // The dialog is opened before validation. An empty name closes it at once; otherwise the
            // reply handlers close it.
            loadingDialog = new CountdownLoadingDialog(getActivity(),getActivity().getString(R.string.dialog_setting),false);
            loadingDialog.show();
            String name = etName.getText().toString();
            if (TextUtils.isEmpty(name)) {
                loadingDialog.dismiss();
                loadingDialog = null;
                ToastUtil.show(getActivity(), getActivity().getString(R.string.sensor_door_name_input));
                return;
            }

            // Without a tap in this fragment, the camera highlighted by the adapter is used, so a
            // camera shown as selected when the screen opens is still sent.
            if(selectedCamIndex == -1 && camAdapter.selectedPosition !=-1) {
                sensor.setLinkCamera(camList.get(camAdapter.selectedPosition).channel);
            }

            byte[] protocol = null;
            CameraCommand camCommand = null;
            // The camera number is always sent as linkCamera + 1; for example, channel 2 is sent
            // as 3, and the "none" item with channel -1 is sent as 0.
            switch (mode) {
                case 5:
                    try {
                        // Only this case catches the encoding exception; in the other cases it
                        // reaches the caller, as the throws clause allows.
                        protocol = UpdateSensorCommand.build(
                                sensor.getSzDevID(),
                                name.getBytes("utf-8"),
                                sensor.getLinkCamera() + 1,
                                sensor.getCamPreset(),
                                sensor.getLinkSocket(),
                                sensor.getSocketActivated(),
                                sensor.getLinkAlarm()
                        );
                        camCommand = new CameraCommand(did,0, 1041, protocol);
                        camClient.sendCommand(camCommand);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case 0:
                    protocol = AddSensorCommand.build(
                            sensor.getSzDevID(),
                            name.getBytes("utf-8"),
                            sensor.getLinkCamera() + 1,
                            sensor.getCamPreset(),
                            sensor.getLinkSocket(),
                            sensor.getSocketActivated(),
                            sensor.getLinkAlarm()
                    );
                    camCommand = new CameraCommand(did,0, 1063, protocol);
                    camClient.sendCommand(camCommand);
                    break;
                case 6:
                    // The sensitivity value comes from the sensitivity tab, which stores 1, 3, 5
                    // or 7.
                    protocol = SensorCommandFull.build(
                            sensor.getSzDevID(),
                            name.getBytes("utf-8"),
                            sensor.getLinkCamera() + 1,
                            sensor.getCamPreset(),
                            sensor.getLinkSocket(),
                            sensor.getSocketActivated(),
                            sensor.getLinkAlarm(),
                            sensor.getSensitivity()
                    );
                    camCommand = new CameraCommand(did, 0, 1049, protocol);
                    camClient.sendCommand(camCommand);
                    break;
                case 7:
                    protocol = UpdateSensorCommandEx.build(
                            sensor.getSzDevID(),
                            name.getBytes("utf-8"),
                            sensor.getLinkCamera() + 1,
                            sensor.getCamPreset(),
                            sensor.getLinkSocket(),
                            sensor.getSocketActivated(),
                            sensor.getLinkAlarm(),
                            sensor.getSensitivity()
                    );
                    camCommand = new CameraCommand(did, 0, 1045, protocol);
                    camClient.sendCommand(camCommand);
                    break;
            }
        } else {
            ToastUtil.show(getActivity(), getActivity().getString(R.string.host_dev_reconnect));
        }
    }

    /**
     * This callback, like onListReceived and onEventReceived, is left empty; only status and alarm
     * callbacks reach the handler.
     */
    @Override
    public void onActionReceived(ActionData action) {

    }

    @Override
    public void onListReceived(ArrayList<LanDeviceInfo> list) {
    }

    /**
     * Passes the connection status as the message code with an empty reply body; the handler's
     * cases 0 to 3 act on it. Processing happens on the handler's looper rather than on the
     * callback's thread.
     */
    @Override
    public void onStatusChanged(ActionData action) {
        if (action != null) {
            String did = action.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            Message message = handler.obtainMessage();
            message.what = action.status;
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    @Override
    public void onEventReceived(ActionData action) {

    }

    /**
     * The first int of the payload becomes the message code and its bytes become the reply body;
     * the handler reads a result int from the start of that body for the codes it knows.
     */
    @Override
    public void onAlarmChanged(ActionData action) {
        if (action != null) {
            IntBytePair data = action.payload;
            byte[] bytes = data.bytes;
            int[] ints = data.ints;
            String did = action.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", bytes);
            Message message = handler.obtainMessage();
            message.what = ints[0];
            message.setData(bundle);
            handler.sendMessage(message);
        }

    }

    /**
     * Every message carries the host did and an optional reply body. Cases 0 to 3 set the host's
     * online state to the status value, except for "A1" hosts, which move from 1 to 2 only after a
     * code-16 message with result 0. The setting replies close the dialog and report success or
     * failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            // Messages for a did that matches no known host are dropped before any state changes.
            HostDevBean bean = HostFragment.findHost(getContext(),did);

            if (bean == null) {
                return;
            }

            switch (msg.what) {
                // The "connecting" dialog is opened only for this fragment's own host and only
                // when no dialog is already open; the online state is set to 0 for any known host.
                case 0:
                    if (did.equals(SensorLinkFragment.this.did)) {
                        if (loadingDialog == null) {
                            loadingDialog = new CountdownLoadingDialog(
                                    getActivity(),
                                    getString(R.string.dev_is_connectiong),
                                    true,
                                    0);
                            loadingDialog.show();
                        }
                    }
                    bean.online = 0;
                    break;
                case 1:
                    bean.online = 1;
                    break;
                // Status 2 makes a "00" host ready at once, but an "A1" host stays at 1 until the
                // code-16 message handled below reports its result.
                case 2:

                    if ("00".equals(bean.dev_type)) {
                        if (did.equals(SensorLinkFragment.this.did)) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                ToastUtil.show(getActivity(),
                                        getString(R.string.connstus_connected));
                            }
                        }
                        bean.online = 2;
                    } else if ("A1".equals(bean.dev_type)) {
                        bean.online = 1;
                        // Sends command 16 with host.pw encoded by PasswordEncoder; a later
                        // message with code 16 is handled below by reading its result int.
                        CameraCommand simpleCmd = new CameraCommand(did, 0, 16,
                                PasswordEncoder.encode(bean.pw.getBytes()));
                        camClient.sendCommand(simpleCmd);
                    }
                    break;
                case 3:
                    bean.online = 3;
                    ToastUtil.show(getActivity(),
                            getString(R.string.connstus_wrong_password));
                    break;
                // Result 0 sets the host to 2, which isHostReady treats as ready, and any other
                // result sets it to 3, which makes isHostReady ask for new input. The dialog and
                // toast appear only for this fragment's own host.
                case 16: {
                    int result = ByteUtils.readInt(data, 0);
                    if (result == 0) {
                        bean.online = 2;
                        if (did.equals(SensorLinkFragment.this.did)) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                ToastUtil.show(getActivity(),
                                        getString(R.string.connstus_connected));
                            }
                        }
                    } else {
                        bean.online = 3;
                        if (did.equals(SensorLinkFragment.this.did)) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                ToastUtil.show(getActivity(),
                                        getString(R.string.connstus_wrong_password));
                            }
                        }
                    }
                    break;
                }
                // These three codes and 1042 below are handled the same way: close any open
                // dialog, read the result int, and on 0 report success and finish the activity.
                case 1064:
                case 1056:
                case 1046:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    int result = ByteUtils.readInt(data, 0);
                    if (result == 0) {
                        ToastUtil.show(getActivity(), getActivity().getString(R.string.host_setting_success));
                        // The finish is posted 1000 ms later instead of being called now, so the
                        // success toast is shown before the screen closes.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().finish();
                            }
                        }, 1000);
                    } else {
                        ToastUtil.show(getActivity(), getActivity().getString(R.string.host_setting_fail));
                    }
                    break;
                // Has the same outcome as the three codes above.
                case 1042:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    int res = ByteUtils.readInt(data, 0);
                    if (res == 0) {
                        ToastUtil.show(getActivity(), getActivity().getString(R.string.host_setting_success));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().finish();
                            }
                        }, 1000);
                    } else {
                        ToastUtil.show(getActivity(), getActivity().getString(R.string.host_setting_fail));
                    }
                    break;
            }

            // Runs for every message, including codes that match no case, which otherwise leave
            // all state unchanged.
            super.handleMessage(msg);
        }
    };

    /**
     * Each tab highlights its own row, clears the highlight on the other three and gives lsLinkCam
     * a new adapter and tap listener, which replace whatever the previous tab set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_link_lingming:
                tvDescHint.setText(getString(R.string.sensor_door__setting_hint3));
                rlLinkCam.setBackgroundResource(R.mipmap.sensor_setting_left_no_select_bg);
                rlLinkChatou.setBackgroundResource(R.mipmap.sensor_setting_left_no_select_bg);
                rlLinkAlarm.setBackgroundResource(R.mipmap.sensor_setting_left_no_select_bg);
                rlLinkLingming.setBackgroundResource(R.mipmap.sensor_setting_left_lingming_select_bg);
                tvLinkPosition.setVisibility(View.GONE);
                llLinkPosition.setVisibility(View.GONE);
                tvLinkPosition1.setVisibility(View.GONE);
                initSensitivityItems();
                // The last argument selects the adapter's mode: 1 is used for presets, 2 for
                // sockets, 3 for alarms and 4 for sensitivity.
                final SensorSettingAdapter sensitiviytAdapter = new SensorSettingAdapter(getActivity(), sensitivityNames,devId,4);
                lsLinkCam.setAdapter(sensitiviytAdapter);
                lsLinkCam.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Maps list positions to odd values: 0 gives 1, 1 gives 3, 2 gives 5 and 3
                        // gives 7.
                        sensor.setSensitivity(position + position + 1);
                        // A linkCamera of 0 becomes -1, so sendSettingCommand sends 0 instead of
                        // 1; any other value is kept.
                        sensor.setLinkCamera(sensor.getLinkCamera() == 0 ? -1 : sensor.getLinkCamera());
                        sensitiviytAdapter.setSelectedSensitivityIndex(position);
                        sensitiviytAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case R.id.rl_link_cam:
                tvDescHint.setText(getString(R.string.sensor_door__setting_hint));
                rlLinkCam.setBackgroundResource(R.mipmap.sensor_setting_left_cam_select_bg);
                rlLinkChatou.setBackgroundResource(R.mipmap.sensor_setting_left_no_select_bg);
                rlLinkAlarm.setBackgroundResource(R.mipmap.sensor_setting_left_no_select_bg);
                rlLinkLingming.setBackgroundResource(R.mipmap.sensor_setting_left_no_select_bg);
                tvLink.setText(getActivity().getString(R.string.sensor_door_link_camera));
                tvLinkPosition.setText(getActivity().getString(R.string
                        .sensor_door_link_postion));
                tvLinkPosition.setVisibility(View.VISIBLE);
                llLinkPosition.setVisibility(View.VISIBLE);
                tvLinkPosition1.setVisibility(View.GONE);
                initPresetItems();
                // The preset list and its listener are rebuilt each time this tab is chosen, with
                // the same single entry as in onCreateView.
                final SensorSettingAdapter iR_Adapter = new SensorSettingAdapter(getActivity(), presetNames,devId,1);
                lsLinkPosition.setAdapter(iR_Adapter);
                lsLinkPosition.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        sensor.setCamPreset(position);
                        iR_Adapter.setSelectedCamIndex(position);
                        iR_Adapter.notifyDataSetChanged();
                    }
                });
                // The list comes from host.getCamList() again; the tap handler below reads
                // positions from this local list, not from camList.
                final List<CameraItem> cams = host.getCamList();
                if(!isCameraLinked()) {
                    // Same rule as in onCreateView: with no matching camera, linkCamera becomes 0
                    // and the preset list is hidden.
                    sensor.setLinkCamera(0);
                    lsLinkPosition.setVisibility(View.INVISIBLE);
                }
                camAdapter = new SensorCamAdapter(
                        getActivity(), cams,devId);
                lsLinkCam.setAdapter(camAdapter);
                lsLinkCam
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                if (position == 0) {
                                    lsLinkPosition
                                            .setVisibility(View.INVISIBLE);
                                } else {
                                    lsLinkPosition
                                            .setVisibility(View.VISIBLE);
                                }
                                // Recording the tap here keeps sendSettingCommand from falling
                                // back to the adapter's selection.
                                selectedCamIndex = position;
                                sensor.setLinkCamera(cams.get(position).channel);

                                camAdapter.setSelectedIndex(position);
                                camAdapter.notifyDataSetChanged();

                            }
                        });
                break;
            case R.id.rl_link_chatou:
                tvDescHint.setText(getString(R.string.sensor_door__setting_hint1));
                rlLinkChatou.setBackgroundResource(R.mipmap.sensor_setting_left_chazuo_select_bg);
                rlLinkCam.setBackgroundResource(R.mipmap.sensor_setting_left_no_select_bg);
                rlLinkAlarm.setBackgroundResource(R.mipmap.sensor_setting_left_no_select_bg);
                rlLinkLingming.setBackgroundResource(R.mipmap.sensor_setting_left_no_select_bg);
                tvLink.setText(R.string.sensor_door_link_socket);
                tvLinkPosition.setVisibility(View.VISIBLE);
                tvLinkPosition.setText(R.string.sensor_door_socket_statue);
                llLinkPosition.setVisibility(View.GONE);
                tvLinkPosition1.setVisibility(View.VISIBLE);
                // socketList has the "none" bean at position 0, so tapping it stores emptyId as
                // the socket link.
                final SensorSettingAdapter iRAdapter  = new SensorSettingAdapter(getActivity(), socketList,devId,2);
                lsLinkCam.setAdapter(iRAdapter);
                lsLinkCam.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The tapped bean's device ID becomes the socket link; the camera line
                        // below applies the same 0 to -1 rule as the sensitivity tab.
                        sensor.setLinkSocket(socketList.get(position).getSzDevID());
                        sensor.setLinkCamera(sensor.getLinkCamera() ==0?-1: sensor.getLinkCamera());
                        iRAdapter.setSelectedSocketIndex(position);
                        iRAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case R.id.rl_link_alarm:
                tvDescHint.setText(getString(R.string.sensor_door__setting_hint2));
                rlLinkAlarm.setBackgroundResource(R.mipmap.sensor_setting_left_alarm_select_bg);
                rlLinkCam.setBackgroundResource(R.mipmap.sensor_setting_left_no_select_bg);
                rlLinkChatou.setBackgroundResource(R.mipmap.sensor_setting_left_no_select_bg);
                rlLinkLingming.setBackgroundResource(R.mipmap.sensor_setting_left_no_select_bg);
                tvLink.setText(R.string.sensor_door_link_alarm);
                tvLinkPosition.setVisibility(View.GONE);
                llLinkPosition.setVisibility(View.GONE);
                tvLinkPosition1.setVisibility(View.GONE);
                // alarmList also has the "none" bean first, so position 0 stores emptyId as the
                // alarm link.
                final SensorSettingAdapter alarmAdapter  = new SensorSettingAdapter(getActivity(), alarmList,devId,3);
                lsLinkCam.setAdapter(alarmAdapter);
                lsLinkCam.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The tapped bean's device ID becomes the alarm link; linkCamera is
                        // adjusted as in the other tabs.
                        sensor.setLinkAlarm(alarmList.get(position).getSzDevID());
                        sensor.setLinkCamera(sensor.getLinkCamera() ==0?-1: sensor.getLinkCamera());
                        alarmAdapter.setSelectedAlarmIndex(position);
                        alarmAdapter.notifyDataSetChanged();
                    }
                });
                break;
            default:
                break;
        }

    }

    /**
     * Returns true only when host.online is 2. For 1, 3 and 0 it shows a toast, an input dialog or
     * a reconnect dialog and returns false; any other value returns false with no prompt. The
     * dialogs act later, so a send must be started again once the host is ready.
     */
    public boolean isHostReady(Context context, HostDevBean host) {
        int hostState = host.online;
        if(hostState == 2) {
            return true;
        } else if(hostState == 1) {
            // Value 1 means a connection attempt is already running, so the user is only told to
            // wait.
            ToastUtil.show(context, context.getString(R.string.connstus_connecting));
        } else if(hostState == 3) {
            // On confirm, the input text is stored in host.pw and the host is set to 1 before a
            // new attempt starts: an "A1" host gets command 16 with the encoded text, while a "00"
            // host is disconnected and started again with it.
            final InputDialog inputDialog = new InputDialog();
            inputDialog.showInputDialog(context,getString(R.string.host_input_correct_pwd),getString(R.string.cancel),getString(R.string.ok),new OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputDialog.dismiss();
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputDialog.dismiss();
                    // Setting 1 first means a send attempted before the answer arrives gets the
                    // "connecting" toast rather than this dialog again.
                    host.online = 1;
                    host.pw = inputDialog.getInputText();
                    if("A1".equals(host.dev_type)) {
                        CameraCommand simpleCmd = new CameraCommand(host.did, 0, 16,
                                PasswordEncoder.encode(host.pw.getBytes()));
                        camClient.sendCommand(simpleCmd);
                    } else if("00".equals(host.dev_type)) {
                        camClient.disconnect(host.did);
                        camClient.startWithPassword(host.did, host.pw);
                    }
                }
            });
        } else if(hostState == 0) {
            // On confirm, the host connection is dropped, fetched or created again, and started
            // with host.pw; the handler then receives the new status messages.
            final MessageDialog messageDialog = new MessageDialog();
            messageDialog.show(context,context.getText(R.string.dialog_hint).toString(),
                    context.getString(R.string.check_host_state_tip),
                    context.getText(R.string.cancel).toString(),
                    context.getText(R.string.ok).toString(),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();

                        }
                    },new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();
                            // The disconnect comes first so that the connection started below is a
                            // new one.
                            camClient.disconnect(host.did);
                            camClient.getOrCreateConnection(host.did);
                            camClient.startWithPassword(host.did, host.pw);
                        }
                    });
        }
        return false;
    }

}
