/*
 * Shows the sensors attached to one host device and lets the user filter, toggle, configure and
 * delete them through the shared DeviceConnectionManager. onResume registers the activity as
 * listener, shows a loading dialog and calls refreshSensorList, which checks the host's connection
 * state and sends six list queries. Replies reach the listener callbacks, are posted to handler,
 * parsed into beans appended to the static sensorList, and counted by checkLoadComplete until all
 * six have answered. Toggle and delete requests record selectedDid, send a command, and finish
 * when handler receives the matching result code.
 */
package com.renmenix.easyringv3;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.HelpDialog;
import com.renmenix.easyringv3.adapter.InputDialog;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.adapter.SensorListAdapter;
import com.renmenix.easyringv3.adapter.SensorPopAdapter2;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.bean.SensorBaseBean;
import com.renmenix.easyringv3.callback.StatusListener;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.ToastUtil.DeleteSensorCommand;
import com.renmenix.easyringv3.util.ToastUtil.PasswordEncoder;
import com.renmenix.easyringv3.util.ToastUtil.SensorInfo;
import com.renmenix.easyringv3.util.ToastUtil.SensorInfo0;
import com.renmenix.easyringv3.util.ToastUtil.SensorInfo14;
import com.renmenix.easyringv3.util.ToastUtil.SensorInfo5;
import com.renmenix.easyringv3.util.ToastUtil.SensorInfo6;
import com.renmenix.easyringv3.util.ToastUtil.SensorInfo7;
import com.renmenix.easyringv3.util.ToastUtil.SensorQuery0;
import com.renmenix.easyringv3.util.ToastUtil.SensorQuery13;
import com.renmenix.easyringv3.util.ToastUtil.SensorQuery14;
import com.renmenix.easyringv3.util.ToastUtil.SensorQuery5;
import com.renmenix.easyringv3.util.ToastUtil.SensorQuery6;
import com.renmenix.easyringv3.util.ToastUtil.SensorQuery7;
import com.renmenix.easyringv3.util.ToastUtil.SettingCommand;
import com.renmenix.easyringv3.util.SensorFactory;
import com.renmenix.easyringv3.util.SensorFactory.AlarmSensor;
import com.renmenix.easyringv3.util.SensorFactory.AllSensor;
import com.renmenix.easyringv3.util.SensorFactory.DoorSensor;
import com.renmenix.easyringv3.util.SensorFactory.PirSensor;
import com.renmenix.easyringv3.util.SensorFactory.SensorBase;
import com.renmenix.easyringv3.util.SensorFactory.SmokeSensor;
import com.renmenix.easyringv3.util.SensorFactory.SocketSensor;
import com.renmenix.easyringv3.util.SensorFactory.SosSensor;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.IntBytePair;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.renmenix.easyringv3.commutil.CommUtil.dpToPx;
import static com.renmenix.easyringv3.commutil.CommUtil.setDrawableRight;
import static com.renmenix.easyringv3.notify.HostFragment.findHost;
import static com.renmenix.easyringv3.util.ByteUtils.bytesToInt;
import static com.renmenix.easyringv3.util.ByteUtils.readInt;
import static com.renmenix.easyringv3.util.ToastUtil.decodeDeviceId;
import static com.renmenix.easyringv3.util.ToastUtil.formatDeviceName;
import static com.renmenix.easyringv3.util.ToastUtil.showToast;

public class SensorListActivity extends AppCompatActivity implements ActionListener, StatusListener {
    /**
     * Static, so every instance and the static lookup helpers share one list. refreshSensorList
     * clears it, handler's list cases append to it, and the adapter is first given this same list
     * object.
     */
    public static List<SensorBaseBean> sensorList = new ArrayList<>();
    /**
     * Found in onCreate from the "_did" extra. checkHostOnline reads its online field, and handler
     * writes that field as connection events arrive.
     */
    private HostDevBean hostDevice = null;// 当前设备
    /**
     * Holds at most one dialog at a time. Each new operation replaces it, and each dismissal sets
     * it back to null so handler can tell whether an operation is still pending.
     */
    private ProgressDialog loadingDialog = null;
    private ListView listView;
    /**
     * The singleton from DeviceConnectionManager.getInstance(). Every command in this screen goes
     * through it.
     */
    private DeviceConnectionManager ipcamClient = null;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Decoded id of the sensor last toggled or deleted. The 1094 and 1286 result cases look the
     * sensor up by this value, because the did carried in the reply is passed to findHost as a
     * host id.
     */
    private String selectedDid = "";//开关设置和删除用
    /**
     * Host id from the "_did" extra. Every command is addressed to it, and handler compares
     * incoming host ids with it to decide whether to show or dismiss dialogs.
     */
    private String deviceId;
    private SensorListAdapter adapter;
    private Toolbar toolbar;
    private TextView titleView;
    private LayoutInflater inflater;
    private View popupView;
    private PopupWindow popupWindow;
    private SensorPopAdapter2 typeAdapter;
    /**
     * Popup rows in the order initSensorTypes adds them. showTypeMenu maps a clicked row position
     * straight to an index in this list.
     */
    private List<SensorBase> sensorTypes = new ArrayList<>();
    private ListView popupListView;
    /**
     * Counts list replies since the last refresh. It returns to 0 when it reaches six, and onPause
     * also resets it so a half-finished load does not carry over.
     */
    private int loadedCount = 0; // 用于计数加载完成的请求
    /**
     * A pull-down starts refreshSensorList. The spinner stops in refreshSensorList when the host
     * is offline, or in checkLoadComplete after all six replies.
     */
    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.custom_view);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshSensorList();
            }
        });
    }

    private void initViews(){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        // 添加点击监听
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 在这里处理点击事件 - 关闭当前 Activity
                finish(); // 直接关闭 Activity
            }
        });
        // 初始化标题
        titleView = findViewById(R.id.tv_title);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.sensor_all);
        // The drop-down arrow beside the title signals that tapping it opens the type filter
        // popup.
        setDrawableRight(this, titleView, R.mipmap.sensor_list_drop_down);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeMenu();
            }
        });
        listView = (ListView) findViewById(R.id.ls_sensor);
        // The adapter starts on the live static list. setData later switches it to a filtered copy
        // or back to the full list.
        adapter = new SensorListAdapter(this, sensorList);
        adapter.setStatusListener(this);
        listView.setAdapter(adapter);


        //初始化pop
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated once and reused. showTypeMenu only shows and dismisses this popup.
        popupView = inflater.inflate(R.layout.popwindowlayout, null);
        popupListView = (ListView) popupView.findViewById(R.id.lv_popwin_list);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, with a background drawable set, so a tap outside the
        // popup or the back key closes it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Runs after the adapter exists, because a pull-down can call refreshSensorList, which
        // notifies the adapter.
        initRefreshLayout();
    }




    // 检查是否所有请求都完成
    private void checkLoadComplete() {
        // Each of the six list cases in handler calls this once, even when a reply is empty or
        // rejected. Until the sixth call, it only redraws so rows appear as they arrive. For
        // example, after five replies loadedCount is 5 and the dialog stays up. The sixth reply
        // brings it to 6 and runs the finishing block.
        loadedCount++;
        adapter.notifyDataSetChanged();
        if (loadedCount == 6) { // 6个请求都完成了
            // Reset first so the next refresh counts from zero again.
            loadedCount=0;
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if(sensorList.size()==0){
                showToast(this, getString(R.string.sensor_list_no_sebsor));
            }
            // Puts the full list back and resets the title to "all", dropping any type filter
            // chosen while loading.
            adapter.setData(sensorList);
            titleView.setText(R.string.sensor_all);
            adapter.notifyDataSetChanged();
            refreshLayout.refreshComplete();
        }
    }

    /**
     * Linear scan that compares each bean's decoded device id with did. Returns null when the list
     * is empty or nothing matches. If two beans match, the later one wins because the loop never
     * stops early.
     */
    public static SensorBaseBean findSensorByDid(String did){
        SensorBaseBean sensorBaseBean = null;
        if(sensorList != null && sensorList.size() >0){
            for(int i=0;i<sensorList.size();i++){
                if(decodeDeviceId(sensorList.get(i).getSzDevID()).equals(did)){
                    sensorBaseBean = sensorList.get(i);
                }
            }
        }
        return sensorBaseBean;
    }

    /**
     * Returns a new list that holds the same bean objects whose type equals sensorType. It is
     * empty when nothing matches. Changing a bean through the filtered list also changes it in
     * sensorList.
     */
    public static ArrayList<SensorBaseBean> filterSensorsByType(int sensorType) {
        ArrayList<SensorBaseBean> filteredSensors = new ArrayList<>();

        if (sensorList != null && sensorList.size() > 0) {
            for (int i = 0; i < sensorList.size(); i++) {
                SensorBaseBean sensor = sensorList.get(i);
                if (sensor.getType() == sensorType) {
                    filteredSensors.add(sensor);
                }
            }
        }

        return filteredSensors;
    }

    /**
     * Must run after initViews, because it sets the adapter on popupListView, which initViews
     * creates. The add order here is the row order in the popup.
     */
    private void initSensorTypes() {
        sensorTypes.add(new AllSensor(this));
        sensorTypes.add(new SocketSensor(this));
        sensorTypes.add(new SosSensor(this));
        sensorTypes.add(new DoorSensor(this));
        sensorTypes.add(new PirSensor(this));
        sensorTypes.add(new SmokeSensor(this));
        sensorTypes.add(new AlarmSensor(this));
        typeAdapter = new SensorPopAdapter2(this, sensorTypes);
        popupListView.setAdapter(typeAdapter);
    }

    /**
     * Each help row is a map with a "desc" string and an "icon" drawable resource id, in the order
     * shown to the user.
     */
    private void showHelp(){
        List<Map<String, Object>> helpList = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("desc", getString(R.string.You_can_choose_different_type_to_look_up_sensor_list));
        map.put("icon", R.mipmap.help_drop_down);
        helpList.add(map);
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("desc", getString(R.string.It_means_sensor_type));
        map1.put("icon", R.mipmap.help_door);
        helpList.add(map1);
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("desc", getString(R.string.It_means_sensor_power));
        map2.put("icon", R.mipmap.help_battary);
        helpList.add(map2);
        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("desc", getString(R.string.It_means_sensor_signal));
        map3.put("icon", R.mipmap.help_signal);
        helpList.add(map3);
        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("desc", getString(R.string.You_can_control_the_sensor_status_the_status_are_turn_on_or_turn_off_if_sensor_type_are_socket_and_alarm_or_else_available_or_unavailable));
        map4.put("icon", R.mipmap.help_sensor_switch);
        helpList.add(map4);
        Map<String, Object> map5 = new HashMap<String, Object>();
        map5.put("desc", getString(R.string.You_can_remove_the_sensor_from_the_device));
        map5.put("icon", R.mipmap.seneor_list_delete);
        helpList.add(map5);
        new HelpDialog().showHelp(this, helpList);

    }

    private void showTypeMenu() {

        // xOffset holds the title width, and yOffset holds 150 dp in pixels, the width the popup
        // is treated as having.
        int xOffset = titleView.getWidth();
        int yOffset = dpToPx(this, 150.0F);
        // Shifts the popup left by half the width difference so it sits centred under the title.
        // For example, a 300 px title and 150 dp = 450 px give offsetX = -(450 - 300) / 2 = -75.
        int offsetX = -(yOffset - xOffset)/2;


        // 显示在 titleView 的底部
        popupWindow.showAsDropDown(titleView, offsetX, 0);


        // 设置菜单项点击事件
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SensorFactory.SensorBase selectedType = sensorTypes.get(position);
                // 更新标题
                titleView.setText(selectedType.title);
                // 根据选择更新UI等操作
                int cmd = selectedType.type;
                // A type of -1 shows the whole list. Any other value shows a snapshot from
                // filterSensorsByType. Replies that arrive later do not reach that snapshot until
                // checkLoadComplete restores the full list.
                if (cmd == -1) {
                    adapter.setData(sensorList);
                } else {
                    ArrayList<SensorBaseBean> filtered = filterSensorsByType(cmd);
                    adapter.setData(filtered);
                }
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Returns true only when host.online is 2. Otherwise it shows feedback and returns false, so
     * callers skip sending. State 1 only shows a toast. State 3 asks for a new password. State 0
     * offers a reconnect. Any other value returns false with no UI.
     */
    public boolean checkHostOnline(Context context, HostDevBean host) {
        // 2 已连接, 1 连接中, 3 密码错误, 0 未连接
        int online = host.online;
        if (online == 2) {
            return true;
        }
        if (online == 1) {
            showToast(context, context.getString(R.string.connstus_connecting));
            return false;
        }
        if (online == 3) {
            InputDialog dialog = new InputDialog();
            dialog.showInputDialog(context, getString(R.string.host_input_correct_pwd), getString(R.string.cancel), getString(R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Marks the host as connecting before any reply arrives, so a repeat
                            // call sees state 1 and only shows a toast.
                            host.online = 1;
                            host.pw = dialog.getInputText();
                            // Type "A1" logs in with command 16, and handler's case 16 reports the
                            // result. Type "00" restarts the connection with the new password. Any
                            // other type stores the password but sends nothing.
                            if ("A1".equals(host.dev_type)) {
                                CameraCommand command = new CameraCommand(host.did, 0, 16, PasswordEncoder.encode(host.pw.getBytes()));
                                ipcamClient.sendCommand(command);
                            } else if ("00".equals(host.dev_type)) {
                                ipcamClient.disconnect(host.did);
                                ipcamClient.getOrCreateConnection(host.did);
                                ipcamClient.startWithPassword(host.did, host.pw);
                            }
                        }
                    });
            return false;
        }
        if (online == 0) {
            MessageDialog dialog = new MessageDialog();
            dialog.show(context, context.getText(R.string.dialog_hint).toString(), context.getString(R.string.check_host_state_tip),
                    context.getText(R.string.cancel).toString(), context.getText(R.string.ok).toString(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Tears the connection down completely and rebuilds it, using the
                            // password already stored on the host.
                            ipcamClient.disconnect(host.did);
                            ipcamClient.removeConnection(host.did);
                            ipcamClient.getOrCreateConnection(host.did);
                            ipcamClient.startWithPassword(host.did, host.pw);
                        }
                    });
        }
        return false;
    }

    /**
     * When the host is online, clears the list and sends six queries. The handler cases 1080,
     * 1076, 1048, 1044, 1040 and 1062 each append their sensors and call checkLoadComplete, which
     * finishes after exactly six calls. When the host is offline, it only ends the pull-down
     * spinner.
     */
    public void refreshSensorList() {
        if (checkHostOnline(this, hostDevice)) {
            // Cleared before sending, so the replies rebuild the list from empty instead of adding
            // duplicates to the previous load.
            sensorList.clear();
            adapter.notifyDataSetChanged();
            byte[] query5 = SensorQuery5.build(0);
            ipcamClient.sendCommand(new CameraCommand(deviceId, 0, 1033, query5));
            byte[] query13 = SensorQuery13.build(hostDevice.ch);
            ipcamClient.sendCommand(new CameraCommand(deviceId, 0, 1075, query13));
            byte[] query7 = SensorQuery7.build(hostDevice.ch);
            ipcamClient.sendCommand(new CameraCommand(deviceId, 0, 1043, query7));
            byte[] query6 = SensorQuery6.build(hostDevice.ch);
            ipcamClient.sendCommand(new CameraCommand(deviceId, 0, 1047, query6));
            byte[] query14 = SensorQuery14.build(hostDevice.ch);
            ipcamClient.sendCommand(new CameraCommand(deviceId, 0, 1079, query14));
            byte[] query0 = SensorQuery0.build(hostDevice.ch);
            ipcamClient.sendCommand(new CameraCommand(deviceId, 0, 1061, query0));
        } else {
            showToast(this, getString(R.string.host_dev_reconnect));
            // Only the pull-down spinner is stopped here. It is not restarted until the next
            // refresh.
            refreshLayout.refreshComplete();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after the
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sensor_list_activity);

        // If no manager is available, setup stops after the toast and no views are built.
        ipcamClient = DeviceConnectionManager.getInstance();
        if (ipcamClient == null) {
            showToast(this, getString(R.string.init_fail));
            return;
        }

        Bundle b = getIntent().getExtras();
        if (b != null) {
            deviceId = b.getString("_did");
            hostDevice = HostFragment.findHost(this, deviceId);
        }

        initViews();
        // Order matters: initSensorTypes uses popupListView, which initViews creates.
        initSensorTypes();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_sensor_list, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_add_host:
                Intent intent = null;
                // The add screen gets the host id. Returning from it triggers onResume, which
                // reloads the list.
                intent = new Intent(this, AddSensorActivity.class);
                intent.putExtra("_did", deviceId);
                startActivityForResult(intent, 0);
                return true;
            case R.id.action_help:
                showHelp();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching the listener stops replies from updating this screen while it is in the
        // background.
        ipcamClient.setListener(null);
        loadedCount = 0;
        // Clears the switch listeners on visible rows so toggles made while paused send nothing.
        updateSwitchListeners(false);
    }
    @Override
    protected void onResume() {
        // Each return to the foreground re-registers the listener, shows a loading dialog and
        // reloads the whole list.
        super.onResume();
        ipcamClient.setListener(this);
        loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_loading),false);
        loadingDialog.show();
        refreshSensorList();
    }

    /**
     * Adapter callback for a switch tap. Sends command 0x445 (1093) with the inverse of the stored
     * switch value; for example, a stored 0 sends 1. The bean itself changes only when handler's
     * case 1094 reports success. If no bean matches did, nothing is sent and no dialog appears.
     */
    @Override
    public void onStatusUpdated(int sensorType ,String did) {
        //更改开关状态
        selectedDid = did;
        SensorBaseBean sensorBaseBean = findSensorByDid(did);
        if (checkHostOnline(this, hostDevice)) {
            if(sensorBaseBean != null){
                loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_setting), false);
                loadingDialog.show();
                byte[] b = SettingCommand.build(did.getBytes(),sensorBaseBean.getSensorSwitch() == 0 ? 1 : 0,sensorType);
                CameraCommand command = new CameraCommand(deviceId, 0, 0x445, b);
                ipcamClient.sendCommand(command);
                // Clears the visible switch listeners while the request is pending, so further
                // taps send nothing.
                updateSwitchListeners(false);
            }
        }else {
            showToast(this, getString(R.string.host_dev_reconnect));
        }
    }
    /**
     * Opens the settings screen for one sensor. Because findSensorByDid matches on the decoded id,
     * the "sensor_did" value passed on equals did.
     */
    @Override
    public void onStatusChanged(int sensorType,String did) {
        // 打开传感器设置界面
        Intent intent = new Intent(this, SensorSettingActivity.class);
        Bundle b = new Bundle();
        b.putInt("sensor_type", sensorType);
        b.putSerializable("sensor_did", decodeDeviceId(findSensorByDid(did).getSzDevID()));
        b.putString("_did", deviceId);
        intent.putExtras(b);
        startActivity(intent);
    }


    /**
     * Asks for confirmation. On OK, it sends command 0x505 (1285) with the sensor's type. The
     * result comes back as case 1286, which removes the bean found by selectedDid.
     */
    @Override
    public void onMessage(String did) {
        // 删除传感器
        selectedDid = did;
        MessageDialog dialog = new MessageDialog();
        dialog.show(SensorListActivity.this, getText(R.string.dialog_hint).toString(), getString(R.string.host_delete_dev),
                getText(R.string.cancel).toString(), getText(R.string.ok).toString(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        SensorBaseBean sensorBaseBean = findSensorByDid(did);
                        if (checkHostOnline(SensorListActivity.this, hostDevice)) {
                            loadingDialog = new CountdownLoadingDialog(SensorListActivity.this, getString(R.string.dialog_deleteing), false);
                            loadingDialog.show();
                            // The bean is looked up again when OK is pressed, and its type goes
                            // into the delete command.
                            byte[] b = DeleteSensorCommand.build(did.getBytes(),sensorBaseBean.getType());
                            CameraCommand command = new CameraCommand(deviceId, 0, 0x505, b);
                            ipcamClient.sendCommand(command);
                            updateSwitchListeners(false);
                        } else {
                            showToast(SensorListActivity.this, getString(R.string.host_dev_reconnect));
                        }
                    }
                });
    }

    @Override
    public void onActionReceived(ActionData action) {
        if (action != null) {
            String did = action.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            Message msg = handler.obtainMessage();
            msg.what = action.status;
            msg.setData(bundle);
            // Posting to handler moves the work onto the thread that created it. The main thread
            // builds this activity, so handleMessage can touch views and dialogs there.
            handler.sendMessage(msg);
        }
    }
    @Override
    public void onStatusChanged(ActionData action) {
        // Status changes take the same path as received actions.
        onActionReceived(action);
    }
    @Override
    public void onListReceived(ArrayList<LanDeviceInfo> list) {

    }
    @Override
    public void onAlarmChanged(ActionData action) {
        if (action != null) {
            IntBytePair pair = action.payload;
            byte[] data = pair.bytes;
            int[] cmd = pair.ints;
            String did = action.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", data);
            Message msg = handler.obtainMessage();
            msg.what = cmd[0];
            msg.setData(bundle);
            handler.sendMessage(msg);

        }
    }


    @Override
    public void onEventReceived(ActionData action) {


    }

    /**
     * Created while the activity is being constructed on the main thread, so every reply is
     * handled on that thread. It reads the host from the message's "did" and drops the message
     * when findHost finds no such host.
     */
    private Handler handler = new Handler() {
        @Override
        // 线程获取信息
        public void handleMessage(Message msg) {
            int cmd = msg.what;
            Bundle bundle = msg.getData();
            byte[] resp = bundle.getByteArray("resp");
            String szDid = bundle.getString("did");
            HostDevBean dev = findHost(SensorListActivity.this, szDid);
            if (dev == null)
                return;

            int len;

            switch (cmd) {
                // The host disconnected. For the host shown on this screen, a connecting dialog
                // appears, but only when no other dialog is pending.
                case 0:
                    if (szDid.equals(deviceId)) {
                        if (loadingDialog == null) {
                            loadingDialog = new CountdownLoadingDialog(SensorListActivity.this, getString(R.string.dev_is_connectiong), true, 0);
                            loadingDialog.show();
                        }
                    }
                    dev.online = 0;
                    break;
                case 1:
                    dev.online = 1;
                    break;
                case 2:
                    // A "00" host is fully online once connected. An "A1" host is only connected
                    // at this point: it stays at state 1 and logs in with command 16, and case 16
                    // settles the state.
                    if ("00".equals(dev.dev_type)) {
                        if (szDid.equals(deviceId)) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                showToast(SensorListActivity.this, getString(R.string.connstus_connected));
                            }
                        }
                        dev.online = 2;
                    } else if ("A1".equals(dev.dev_type)) {
                        dev.online = 1;
                        byte[] b = PasswordEncoder.encode(dev.pw.getBytes());
                        CameraCommand cmdLogin = new CameraCommand(szDid, 0, 16, b);
                        ipcamClient.sendCommand(cmdLogin);
                    }
                    break;
                case 3:
                    dev.online = 3;
                    showToast(SensorListActivity.this, getString(R.string.connstus_wrong_password));
                    break;
                // Login result for "A1" hosts. The first int of resp is 0 on success, giving state
                // 2. Any other value means a wrong password, giving state 3, which makes
                // checkHostOnline ask for a new one.
                case 16:
                    // 主机连续成功状态
                    int status = readInt(resp, 0);
                    if (status == 0) {
                        // 登录密码正确, 可登录
                        dev.online = 2;
                        if (szDid.equals(deviceId)) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                showToast(SensorListActivity.this, getString(R.string.connstus_connected));
                            }
                        }
                    } else {
                        // 登录密码错误
                        dev.online = 3;
                        if (szDid.equals(deviceId)) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                showToast(SensorListActivity.this, getString(R.string.connstus_wrong_password));
                            }
                        }
                    }
                    break;
                case 1080:
                    // 类型14的传感器列表
                    bytesToInt(resp);
                    // Each list reply starts with a 4-byte record count, followed by fixed-size
                    // records.
                    len = readInt(resp,0);
                    // The count must be positive and no larger than the number of whole records
                    // after the header. For example, with a hypothetical 40-byte record and a
                    // 124-byte reply, (124 - 4) / 40 = 3, so counts from 1 to 3 are accepted.
                    // Anything else adds nothing, but the reply still counts toward completion.
                    if(len>0 && len <= (resp.length - 4) / SensorInfo14.size()){
                        SensorBaseBean sensor;
                        byte[] sensorBody = new byte[SensorInfo14.size()];
                        for(int i=0;i<len;i++){
                            // Record i starts at byte 4 + i * size. The same buffer is refilled
                            // for each record before its bean is built.
                            System.arraycopy(resp,4 + i * SensorInfo14.size(),sensorBody,0,SensorInfo14.size());
                            sensor = new SensorInfo14(sensorBody);
                            // The type is set from the reply code, not read from the record.
                            // filterSensorsByType and the toggle toasts rely on it.
                            sensor.setType(14);
                            sensorList.add(sensor);
                        }
                    }
                    checkLoadComplete();
                    break;
                case 1076:
                    // 类型13的传感器列表
                    bytesToInt(resp);
                    SensorBaseBean sensorBaseBean13;
                    len = readInt(resp,0);
                    if(len>0 && len <= (resp.length - 4) / SensorInfo.size()){
                        byte[] sensorBody = new byte[SensorInfo.size()];
                        for(int i=0;i<len;i++){
                            System.arraycopy(resp,4 + i * SensorInfo.size(),sensorBody,0,SensorInfo.size());
                            sensorBaseBean13 = new SensorInfo(sensorBody);
                            sensorBaseBean13.setType(13);
                            sensorList.add(sensorBaseBean13);
                        }
                    }
                    checkLoadComplete();
                    break;

                case 1048:
                    // 类型6的传感器列表
                    bytesToInt(resp);
                    SensorBaseBean sensorBaseBean6;
                    len = readInt(resp,0);
                    if(len>0 && len <= (resp.length - 4) / SensorInfo6.size()){
                        byte[] sensorBody = new byte[SensorInfo6.size()];
                        for(int i=0;i<len;i++){
                            System.arraycopy(resp,4 + i * SensorInfo6.size(),sensorBody,0,SensorInfo6.size());
                            sensorBaseBean6 = new SensorInfo6(sensorBody);
                            sensorBaseBean6.setType(6);
                            sensorList.add(sensorBaseBean6);
                        }
                    }
                    checkLoadComplete();
                    break;

                case 1044:
                    // 类型7的传感器列表
                    len = readInt(resp,0);
                    SensorBaseBean sensorBaseBean7;
                    // Stricter than the other list cases: the count must equal the whole-record
                    // capacity exactly. For example, with 40-byte records and a 125-byte reply,
                    // (125 - 4) / 40 = 3, so only a count of 3 is parsed.
                    if(len>0){
                        if((resp.length - 4)/SensorInfo7.size()==len){
                            byte[] sensorBody = new byte[SensorInfo7.size()];
                            for(int i=0;i<len;i++){
                                System.arraycopy(resp,4 + i * SensorInfo7.size(),sensorBody,0,SensorInfo7.size());
                                sensorBaseBean7 = new SensorInfo7(sensorBody);
                                sensorBaseBean7.setType(7);
                                sensorList.add(sensorBaseBean7);
                            }
                        }

                    }
                    checkLoadComplete();
                    break;

                case 1040:
                    // 类型5的传感器列表
                    bytesToInt(resp);
                    SensorBaseBean sensorBaseBean5;
                    len = readInt(resp,0);
                    if(len>0 && len <= (resp.length - 4) / SensorInfo5.size()){
                        byte[] sensorBody = new byte[SensorInfo5.size()];
                        for(int i=0;i<len;i++){
                            System.arraycopy(resp,4 + i * SensorInfo5.size(),sensorBody,0,SensorInfo5.size());
                            sensorBaseBean5 = new SensorInfo5(sensorBody);
                            sensorBaseBean5.setType(5);
                            sensorList.add(sensorBaseBean5);
                        }
                    }
                    checkLoadComplete();
                    break;


                case 1062:
                    // 类型0的传感器列表
                    bytesToInt(resp);
                    SensorBaseBean sensorBaseBean2;
                    len = readInt(resp,0);
                    if(len>0 && len <= (resp.length - 4) / SensorInfo0.size()){
                        byte[] sensorBody = new byte[SensorInfo0.size()];
                        for(int i=0;i<len;i++){
                            System.arraycopy(resp,4 + i * SensorInfo0.size(),sensorBody,0,SensorInfo0.size());
                            sensorBaseBean2 = new SensorInfo0(sensorBody);
                            sensorBaseBean2.setType(0);
                            sensorList.add(sensorBaseBean2);
                        }
                    }
                    checkLoadComplete();
                    break;
                // Result of the switch command sent by onStatusUpdated. A first int of 0 means
                // success, and only then is the stored switch value flipped to match the device.
                case 1094:
                    // 开关设置结果
                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    int setResult = readInt(resp,0);
                    SensorBaseBean sensorBasebean = findSensorByDid(selectedDid);
                    if(setResult == 0){
                        //设置完调用listener把开关状态变了 没link到list里的数据 更新
                        if(sensorBasebean != null){
                            if(sensorBasebean.getSensorSwitch() == 0)
                                sensorBasebean.setSensorSwitch(1);
                            else
                                sensorBasebean.setSensorSwitch(0);
                            // Socket and alarm sensors report on or off. The other types report
                            // available or unavailable for the same 1 or 0 value.
                            if(sensorBasebean.getType() == SocketSensor.typeId || sensorBasebean.getType()  == AlarmSensor.typeId){
                                //开关
                                if(sensorBasebean.getSensorSwitch() == 1){
                                    showToast(SensorListActivity.this,formatDeviceName(sensorBasebean.getSzDevName()) + " " + getString(R.string.sensor_list_open));
                                }else{
                                    showToast(SensorListActivity.this,formatDeviceName(sensorBasebean.getSzDevName()) + " " + getString(R.string.sensor_list_close));
                                }
                            }else{
                                //可用 不可用
                                if(sensorBasebean.getSensorSwitch() == 1){
                                    showToast(SensorListActivity.this,formatDeviceName(sensorBasebean.getSzDevName()) + " " + getString(R.string.sensor_list_avalible));
                                }else{
                                    showToast(SensorListActivity.this,formatDeviceName(sensorBasebean.getSzDevName()) + " " + getString(R.string.sensor_list_unavilible));
                                }
                            }
                        }

                    }else{
                        showToast(SensorListActivity.this, getString(R.string.host_setting_fail));
                    }
                    // Redraws in every outcome, so a row the user toggled goes back to the stored
                    // value when the command failed.
                    adapter.notifyDataSetChanged();
                    break;

                case 1286:
                    // 删除结果
                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // A first int of 0 means the sensor was deleted. If no bean matches
                    // selectedDid, the lookup gives null, remove(null) finds nothing, and the list
                    // stays unchanged.
                    int deleteResult = readInt(resp,0);
                    if(deleteResult == 0){
                        sensorList.remove(findSensorByDid(selectedDid));
                        showToast(SensorListActivity.this, getString(R.string.host_delete_success));
                    }else{
                        showToast(SensorListActivity.this, getString(R.string.host_delete_fail));
                    }
                    adapter.notifyDataSetChanged();
                    break;

            }

            super.handleMessage(msg);
        }
    };
    /**
     * When bBlock is true, attaches a listener to each visible row's switch that calls
     * onStatusUpdated for that row's sensor. When false, it clears them. Every call shown here
     * passes false. Rows map to sensorList positions, not to the adapter's possibly filtered list.
     */
    public void updateSwitchListeners(boolean bBlock) {
        // 更新可见项开关的listener
        // listView的getFirstVisiblePosition()
        int firstPosition = listView.getFirstVisiblePosition();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View view = listView.getChildAt(i);
            int position = firstPosition + i;
            // Positions past the end are clamped to the last index. With an empty list the
            // position becomes -1, the sensor is null, and the listener is cleared.
            if (position >= sensorList.size()) {
                position = sensorList.size() -1;
            }
            final SensorBaseBean sensor = position >= 0 ? sensorList.get(position) : null;

            SwitchButton swt = view.findViewById(R.id.stb_statue);
            if (bBlock && sensor != null) {
                swt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The sensor is captured when the listener is created. Its id is decoded
                        // only when the switch actually changes.
                        String did = decodeDeviceId(sensor.getSzDevID());
                        onStatusUpdated(sensor.getType(),did);
                    }
                });
            } else {
                swt.setOnCheckedChangeListener(null);
            }
        }
    }
}
