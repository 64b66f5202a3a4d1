/*
 * Shows and edits one host's camera recording settings: quality, mode and a seven-day schedule,
 * exchanged through the shared DeviceConnectionManager. When the view is built it checks the
 * host's online state and, if the host is connected, sends a query. The reply arrives in
 * onAlarmChanged and is passed to messageHandler, which fills recodeMode, recodeQuality and
 * weekBuffer and then redraws the radio icons, weekday list and time grid. weekBuffer holds the
 * whole schedule: the weekday list, the time grid and the 24-hour and whole-week buttons all read
 * and write slices of it, and sendRecordSettings sends it back with the chosen mode and quality.
 * Connection status events also go through messageHandler, which updates the host's online value
 * that checkHostOnline reads before each request.
 */
package com.renmenix.easyringv3.notify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.RecodeDateActivity;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.InputDialog;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.adapter.TimeGridAdapter;
import com.renmenix.easyringv3.adapter.WeekSettingAdapter;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.util.ToastUtil;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.IntBytePair;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 录像设置Fragment
 */

@SuppressLint("ValidFragment")
public class RecodeSettingFragment extends Fragment implements ActionListener, View.OnClickListener {
    /**
     * Used for resource lookups and dialogs; set by the two-argument constructor, or in
     * onCreateView when the system rebuilt the fragment.
     */
    private Context context;
    /**
     * Host id this screen works with; connection dialogs are only opened or closed when a
     * message's did equals it.
     */
    private String deviceId;
    /**
     * Obtained in onCreate; it receives this fragment as listener only between onResume and
     * onPause.
     */
    private DeviceConnectionManager camera = null;
    /**
     * Non-null while a loading dialog is on screen; each handler case that closes it also sets it
     * back to null, and status 0 only opens a new one when it is null.
     */
    private CountdownLoadingDialog loadingDialog = null;
    private String[] weekNames;
    /**
     * One map per weekday, in weekNames order: "val" is the label and "flg" is "0" when the day
     * has no slot set, "1" when some are set and "2" when all 48 are set.
     */
    private List<Map<String, String>> weekItems = new ArrayList<>();
    /**
     * Scratch copy of one day's 48 slots; it is handed to timeAdapter at construction and refilled
     * by showDayBuffer.
     */
    private byte[] dayBuffer = new byte[48];
    /**
     * Whole schedule, 7 days × 48 slots = 336 bytes, each 0 or 1; slot s of day d sits at d * 48 +
     * s, so Wednesday (position 2), slot 5 is index 101.
     */
    private byte[] weekBuffer = new byte[336];
    private WeekSettingAdapter weekAdapter;
    private TimeGridAdapter timeAdapter;
    /**
     * The whole-week button recomputes this from weekBuffer at the start of every tap.
     */
    private boolean weekAllSelected = true;
    /**
     * Decides whether the next 24-hour tap fills or clears the selected day; it starts true, so
     * the first tap fills.
     */
    private boolean dayAllSelected = true;
    private TextView tvRecodeQuality, tvRecodeMode, tvRecodeDate;
    private RelativeLayout rlQuality, rlMode, rlDate;
    private LinearLayout llQuality, llMode, llTitle, llContent;
    private TextView tvQualitySd, tvQualityHd, tvModeClose, tvModeFull, tvModePlan;
    private ListView lsWeek;
    private GridView gvTime;
    private TextView tvWeek, tv24Hours;
    /**
     * Values sent by sendRecordSettings: quality 0 is standard and 1 is high; mode 0 is off, 1 is
     * full-time and 2 is scheduled. They are set by the radio taps and by the 1110 reply.
     */
    private int recodeQuality, recodeMode;

    /**
     * Used when the system recreates the fragment; weekNames stays null, which onCreateView checks
     * so it can rebuild these fields from the activity.
     */
    public RecodeSettingFragment() {
    }

    public RecodeSettingFragment(Context context, String deviceId) throws Exception {
        this.context = context;
        this.deviceId = deviceId;
        // Labels run Monday to Sunday, and this order fixes the day index used in weekBuffer and
        // weekItems.
        weekNames = new String[]{context.getString(R.string.mon), context.getString(R.string.tru),
                context.getString(R.string.wen), context.getString(R.string.thr), context.getString(R.string.fir),
                context.getString(R.string.sat), context.getString(R.string.sun)};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camera = DeviceConnectionManager.getInstance();
        if (camera == null) {
            ToastUtil.show(getActivity(), getString(R.string.init_fail));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.recode_setting_fragment, container, false);
        if (weekNames == null) {
            // Rebuilt by the system with the no-argument constructor: what the other constructor is
            // given comes from the hosting screen.
            context = getActivity();
            deviceId = getActivity().getIntent().getStringExtra("_did");
            weekNames = new String[]{getString(R.string.mon), getString(R.string.tru),
                    getString(R.string.wen), getString(R.string.thr), getString(R.string.fir),
                    getString(R.string.sat), getString(R.string.sun)};
        }
        // Builds one row per weekday, each starting with flag "0" (no slots). The list is cleared
        // first, so each new view starts from seven fresh rows.
        weekItems.clear();
        // Every day starts at flag "0" until the query reply recomputes the flags from the
        // device's schedule.
        for (String val : weekNames) {
            Map<String, String> map = new HashMap<>();
            map.put("val", val);
            map.put("flg", "0");
            weekItems.add(map);
        }

        tvRecodeQuality = (TextView) contentView.findViewById(R.id.tv_recode_quality);
        tvRecodeMode = (TextView) contentView.findViewById(R.id.tv_recode_mode);
        tvRecodeDate = (TextView) contentView.findViewById(R.id.tv_recode_date);
        rlQuality = (RelativeLayout) contentView.findViewById(R.id.rl_recode_quality);
        rlMode = (RelativeLayout) contentView.findViewById(R.id.rl_recode_mode);
        rlDate = (RelativeLayout) contentView.findViewById(R.id.rl_recode_date);
        llQuality = (LinearLayout) contentView.findViewById(R.id.ll_quality);
        llMode = (LinearLayout) contentView.findViewById(R.id.ll_mode);
        llTitle = (LinearLayout) contentView.findViewById(R.id.ll_recode_title);
        llContent = (LinearLayout) contentView.findViewById(R.id.ll_recode_content);
        tvQualitySd = (TextView) contentView.findViewById(R.id.tv_recode_quality_sd);
        tvQualityHd = (TextView) contentView.findViewById(R.id.tv_recode_quality_hd);
        // The fragment handles taps on the quality, mode, tab, 24-hour and week views itself, in
        // onClick's switch on view id.
        tvQualitySd.setOnClickListener(this);
        tvQualityHd.setOnClickListener(this);
        tvModeClose = (TextView) contentView.findViewById(R.id.tv_recode_mdoe_close);
        tvModeFull = (TextView) contentView.findViewById(R.id.tv_recode_mode_full);
        tvModePlan = (TextView) contentView.findViewById(R.id.tv_recode_mode_plan);
        tvModeClose.setOnClickListener(this);
        tvModeFull.setOnClickListener(this);
        tvModePlan.setOnClickListener(this);
        lsWeek = (ListView) contentView.findViewById(R.id.ls_week);
        gvTime = (GridView) contentView.findViewById(R.id.gv_time);
        tvRecodeQuality.setOnClickListener(this);
        tvRecodeMode.setOnClickListener(this);
        tvRecodeDate.setOnClickListener(this);
        tvWeek = (TextView) contentView.findViewById(R.id.tv_week);
        tv24Hours = (TextView) contentView.findViewById(R.id.tv_24);
        tvWeek.setOnClickListener(this);
        tv24Hours.setOnClickListener(this);

        // The adapters get this fragment's weekItems list and dayBuffer array, and
        // notifyDataSetChanged is called after weekItems flags change.
        weekAdapter = new WeekSettingAdapter(getActivity(), weekItems);
        lsWeek.setAdapter(weekAdapter);
        timeAdapter = new TimeGridAdapter(getActivity(), dayBuffer);
        gvTime.setAdapter(timeAdapter);
        lsWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                // Records the chosen day; the grid tap, 24-hour and whole-week handlers all use
                // selectedPosition as the day index into weekBuffer.
                weekAdapter.selectedPosition = i;
                RelativeLayout rlRecodeSetItem = (RelativeLayout) v.findViewById(R.id.rl_recode_set_item);
                // The background depends on the day's flag: one for a day with no slots, one for
                // the first row, and one for any other day.
                if (Integer.parseInt(weekItems.get(i).get("flg")) == 0) {
                    rlRecodeSetItem.setBackgroundResource(R.mipmap.sensor_setting_cam_no_select_bg);
                } else if (i == 0) {
                    rlRecodeSetItem.setBackgroundResource(R.mipmap.sensor_setting_chazuo_item_bg);
                } else {
                    rlRecodeSetItem.setBackgroundResource(R.mipmap.sensor_setting_cam_select_bg);
                }
                weekAdapter.notifyDataSetChanged();
                showDayBuffer(i);
            }
        });
        gvTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                // Reads the cell's state from its tag, where 0 means clear and anything else
                // counts as set; the tap flips the tag, the slot in weekBuffer and the icon
                // together.
                TextView tvTime = (TextView) v.findViewById(R.id.tv_time);
                int time = Integer.valueOf(tvTime.getTag().toString());
                if (time == 0) {
                    // Example: Monday (position 0), cell 47 writes index 47; Sunday (position 6),
                    // cell 0 writes index 288.
                    weekBuffer[weekAdapter.selectedPosition * 48 + i] = 1;
                    tvTime.setTag(1);
                    CommUtil.setDrawableLeft(getActivity(), tvTime, R.mipmap.recode_setting_week_time_select);
                } else {
                    weekBuffer[weekAdapter.selectedPosition * 48 + i] = 0;
                    tvTime.setTag(0);
                    CommUtil.setDrawableLeft(getActivity(), tvTime, R.mipmap.recode_setting_week_time_no_select);
                }
                byte[] subBuffer = new byte[48];
                Map selectedMap = weekItems.get(weekAdapter.selectedPosition);
                System.arraycopy(weekBuffer, weekAdapter.selectedPosition * 48, subBuffer, 0, 48);//当前选这天数据变化
                // Arrays.toString of 0/1 bytes contains "1" only if some slot is set and "0" only
                // if some slot is clear, so a mix gives flag "1", all set gives "2" and none set
                // gives "0".
                if (Arrays.toString(subBuffer).contains("1") && Arrays.toString(subBuffer).contains("0")) {
                    selectedMap.put("flg", "1");
                } else if (Arrays.toString(subBuffer).contains("1") && !Arrays.toString(subBuffer).contains("0")) {
                    selectedMap.put("flg", "2");
                } else if (!Arrays.toString(subBuffer).contains("1") && Arrays.toString(subBuffer).contains("0")) {
                    selectedMap.put("flg", "0");
                }
                weekAdapter.notifyDataSetChanged();
                // The grid gets a fresh copy of the day taken from weekBuffer after the change.
                timeAdapter.setData(subBuffer);
            }
        });
        // Queries the device as soon as the view exists; the answer is applied in the 1110 case of
        // messageHandler.
        requestRecordSettings();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events reach this fragment only while it is resumed; onPause detaches it, so replies
        // arriving meanwhile do not touch these views.
        camera.setListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        camera.setListener(null);
    }

    @Override
    public void onActionReceived(ActionData action) {

    }

    @Override
    public void onAlarmChanged(ActionData action) {
        if (action != null) {
            // Forwards a command reply: ints[0] becomes the message code (such as 1110 or 1112)
            // and bytes become the body, so the handling runs on messageHandler's looper instead
            // of inside this callback.
            IntBytePair pair = action.payload;
            byte[] resp = pair.bytes;
            int[] what = pair.ints;
            String did = action.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", resp);
            Message msg = messageHandler.obtainMessage();
            msg.what = what[0];
            msg.setData(bundle);
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void onStatusChanged(ActionData action) {
        if (action != null) {
            String did = action.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            Message msg = messageHandler.obtainMessage();
            // The status number itself becomes msg.what, so statuses 0 to 3 land in the handler's
            // connection cases and carry no body.
            msg.what = action.status;
            msg.setData(bundle);
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void onListReceived(ArrayList<LanDeviceInfo> infos) {
    }

    @Override
    public void onEventReceived(ActionData action) {

    }

    public boolean checkHostOnline(final Context context, HostDevBean host) {
        // Returns true only when online is 2. For 1 it shows a connecting toast, for 3 it asks for
        // a new password and for 0 it offers to reconnect. Each of these returns false, so the
        // caller sends nothing now.
        if (host.online == 2) {
            return true;
        } else if (host.online == 1) {
            ToastUtil.show(context, context.getString(R.string.connstus_connecting));
            return false;
        } else if (host.online == 3) {//连接密码错误
            final InputDialog dialog = new InputDialog();
            dialog.showInputDialog(context, getString(R.string.host_input_correct_pwd), getString(R.string.cancel), getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Marks the host as connecting before retrying; the result comes back
                            // as command 16 for "A1" hosts or as a status event for "00" hosts.
                            host.online = 1;
                            host.pw = dialog.getInputText();
                            if ("A1".equals(host.dev_type)) {
                                CameraCommand command = new CameraCommand(host.did, 0, 16, ToastUtil.passwordEncoder.encode(host.pw.getBytes()));
                                camera.sendCommand(command);
                            } else if ("00".equals(host.dev_type)) {
                                camera.disconnect(host.did);
                                camera.startWithPassword(host.did, host.pw);
                            }
                        }
                    }
            );
            return false;
        } else if (host.online == 0) {
            final MessageDialog dialog = new MessageDialog();
            dialog.show(context, context.getText(R.string.dialog_hint).toString(), context.getString(R.string.check_host_state_tip),
                    context.getText(R.string.cancel).toString(), context.getText(R.string.ok).toString(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Reconnects from scratch: drops the link, makes sure a connection
                            // object exists, then starts it with the stored password.
                            camera.disconnect(host.did);
                            camera.getOrCreateConnection(host.did);
                            camera.startWithPassword(host.did, host.pw);
                        }
                    });
            return false;
        }
        // Any other online value returns false without a prompt.
        return false;
    }


    /**
     * 显示24小时分段数据
     *
     * @param pos
     */
    public void showDayBuffer(int pos) {
        // Positions 0 to 6 copy that day's 48 bytes into dayBuffer, and any other position leaves
        // the grid unchanged. Example: position 3 copies weekBuffer[144..191].
        if (pos < 7) {
            System.arraycopy(weekBuffer, pos * dayBuffer.length, dayBuffer, 0, dayBuffer.length);//当天数据
            timeAdapter.setData(dayBuffer);
        }

    }

    /**
     * 获取录像模式、画质及录像计划
     */
    public void requestRecordSettings() {
        HostDevBean selected = HostFragment.findHost(getContext(), deviceId);
        // Sends only when checkHostOnline returns true. The payload encodes the camera id held in
        // RecodeDateActivity's static selectedCamId, and the answer to command 1109 comes back as
        // 1110.
        if (checkHostOnline(context, selected)) {
            loadingDialog = new CountdownLoadingDialog(getActivity(), getActivity().getString(R.string.dialog_loading), false);
            loadingDialog.show();
            byte[] payload = ToastUtil.recordQueryEncoder.encode(RecodeDateActivity.selectedCamId);
            CameraCommand command = new CameraCommand(deviceId, 0, 1109, payload);
            camera.sendCommand(command);
        }

    }

    /**
     * 设置录像模式、画质、回放计划
     */
    public void sendRecordSettings() {
        HostDevBean selected = HostFragment.findHost(getContext(), deviceId);
        if (checkHostOnline(context, selected)) {
            loadingDialog = new CountdownLoadingDialog(getActivity(), getActivity().getString(R.string.dialog_loading), false);
            loadingDialog.show();
            // Sends the current mode, quality and the full 336-byte weekBuffer as command 1111;
            // the answer arrives as 1112 and is shown as a success or failure toast.
            byte[] payload = ToastUtil.recordSettingEncoder.encode(RecodeDateActivity.selectedCamId, recodeMode, recodeQuality, weekBuffer);
            CameraCommand command = new CameraCommand(deviceId, 0, 1111, payload);
            camera.sendCommand(command);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_recode_quality://画质
                // Each of the three left tabs highlights its own row, shows its panel and hides
                // the others; the date tab shows both the title row and the schedule content.
                rlQuality.setBackgroundResource(R.mipmap.sensor_setting_left_chazuo_select_bg);
                rlMode.setBackgroundResource(R.mipmap.sensor_setting_left_no_select_bg);
                rlDate.setBackgroundResource(R.mipmap.sensor_setting_left_no_select_bg);
                llQuality.setVisibility(View.VISIBLE);
                llMode.setVisibility(View.GONE);
                llTitle.setVisibility(View.GONE);
                llContent.setVisibility(View.GONE);
                break;
            case R.id.tv_recode_mode://模式
                rlQuality.setBackgroundResource(R.mipmap.sensor_setting_left_no_select_bg);
                rlMode.setBackgroundResource(R.mipmap.sensor_setting_left_cam_select_bg);
                rlDate.setBackgroundResource(R.mipmap.sensor_setting_left_no_select_bg);
                llQuality.setVisibility(View.GONE);
                llMode.setVisibility(View.VISIBLE);
                llTitle.setVisibility(View.GONE);
                llContent.setVisibility(View.GONE);
                break;
            case R.id.tv_recode_date://计划日期
                rlQuality.setBackgroundResource(R.mipmap.sensor_setting_left_no_select_bg);
                rlMode.setBackgroundResource(R.mipmap.sensor_setting_left_no_select_bg);
                rlDate.setBackgroundResource(R.mipmap.recode_setting_date_select);
                llQuality.setVisibility(View.GONE);
                llMode.setVisibility(View.GONE);
                llTitle.setVisibility(View.VISIBLE);
                llContent.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_recode_quality_sd://标清
                recodeQuality = 0;
                CommUtil.setDrawableLeft(getActivity(), tvQualityHd, R.mipmap.sensor_set_item_radio_no_select_bg);
                CommUtil.setDrawableLeft(getActivity(), tvQualitySd, R.mipmap.sensor_set_item_radio_select_bg);
                break;
            case R.id.tv_recode_quality_hd://高清
                recodeQuality = 1;
                CommUtil.setDrawableLeft(getActivity(), tvQualitySd, R.mipmap.sensor_set_item_radio_no_select_bg);
                CommUtil.setDrawableLeft(getActivity(), tvQualityHd, R.mipmap.sensor_set_item_radio_select_bg);
                break;
            case R.id.tv_recode_mdoe_close://关闭
                recodeMode = 0;
                // The schedule tab row is visible only in mode 2; off and full-time hide it.
                rlDate.setVisibility(View.GONE);
                CommUtil.setDrawableLeft(getActivity(), tvModeFull, R.mipmap.sensor_set_item_radio_no_select_bg);
                CommUtil.setDrawableLeft(getActivity(), tvModePlan, R.mipmap.sensor_set_item_radio_no_select_bg);
                CommUtil.setDrawableLeft(getActivity(), tvModeClose, R.mipmap.sensor_set_item_radio_select_bg);
                break;
            case R.id.tv_recode_mode_full://全时录像
                recodeMode = 1;
                rlDate.setVisibility(View.GONE);
                CommUtil.setDrawableLeft(getActivity(), tvModeClose, R.mipmap.sensor_set_item_radio_no_select_bg);
                CommUtil.setDrawableLeft(getActivity(), tvModePlan, R.mipmap.sensor_set_item_radio_no_select_bg);
                CommUtil.setDrawableLeft(getActivity(), tvModeFull, R.mipmap.sensor_set_item_radio_select_bg);
                break;
            case R.id.tv_recode_mode_plan://回放计划
                recodeMode = 2;
                rlDate.setVisibility(View.VISIBLE);
                CommUtil.setDrawableLeft(getActivity(), tvModeFull, R.mipmap.sensor_set_item_radio_no_select_bg);
                CommUtil.setDrawableLeft(getActivity(), tvModeClose, R.mipmap.sensor_set_item_radio_no_select_bg);
                CommUtil.setDrawableLeft(getActivity(), tvModePlan, R.mipmap.sensor_set_item_radio_select_bg);
                break;
            case R.id.tv_24://24小时
                byte[] day24Buffer = new byte[48];
                Map dayMap = weekItems.get(weekAdapter.selectedPosition);
                System.arraycopy(weekBuffer, weekAdapter.selectedPosition * 48, day24Buffer, 0, 48);//当前选这天数据变化
                // Fills or clears the whole selected day according to dayAllSelected and then
                // flips that flag, so repeated taps alternate whatever the day held before. The
                // result is written back to weekBuffer at selectedPosition * 48.
                if (!dayAllSelected) {
                    for (int i = 0; i < 48; i++) {
                        day24Buffer[i] = 0;
                    }
                    dayMap.put("flg", "0");
                } else {
                    for (int i = 0; i < 48; i++) {
                        day24Buffer[i] = 1;
                    }
                    dayMap.put("flg", "2");

                }
                dayAllSelected = !dayAllSelected;
                System.arraycopy(day24Buffer, 0, weekBuffer, weekAdapter.selectedPosition * 48, 48);
                timeAdapter.setData(day24Buffer);
                weekAdapter.notifyDataSetChanged();
                break;

            case R.id.tv_week://一周选择
                // If the text ByteUtils.bytesToString gives for weekBuffer contains "0", the tap
                // fills all 336 slots and marks every day "2"; otherwise it clears them all and
                // marks every day "0".
                if (ByteUtils.bytesToString(weekBuffer).contains("0")) {
                    weekAllSelected = true;
                } else {
                    weekAllSelected = false;
                }

                if (!weekAllSelected) {
                    for (Map map : weekItems) {
                        map.put("flg", "0");
                    }
                    for (int i = 0; i < weekBuffer.length; i++) {
                        weekBuffer[i] = 0;
                    }
                } else {
                    for (Map map : weekItems) {
                        map.put("flg", "2");
                    }
                    for (int i = 0; i < weekBuffer.length; i++) {
                        weekBuffer[i] = 1;
                    }
                }
                weekAllSelected = !weekAllSelected;
                // Redraws the grid from the selected day of the updated buffer.
                byte[] dayDate = new byte[48];
                System.arraycopy(weekBuffer, weekAdapter.selectedPosition * 48, dayDate, 0, 48);
                timeAdapter.setData(dayDate);
                weekAdapter.notifyDataSetChanged();

                break;
        }
    }

    /**
     * Runs every reply and status on the looper of the thread that created the fragment, where the
     * views can be changed. Messages for hosts that findHost cannot find are dropped. In msg.what,
     * 0 to 3 are connection statuses, 16 is the password check, and 1110 and 1112 are the record
     * query and setting replies.
     */
    private Handler messageHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            byte[] resp = bundle.getByteArray("resp");
            final String did = bundle.getString("did");

            HostDevBean selected = HostFragment.findHost(getContext(), did);
            if (selected == null) {
                return;
            }

            switch (msg.what) {
                case 0://连接中
                    // Opens a connecting dialog only for this screen's device and only if none is
                    // up, so repeated status 0 events do not stack dialogs.
                    if (did.equals(deviceId) && loadingDialog == null) {
                        loadingDialog = new CountdownLoadingDialog(getActivity(), getString(R.string.dev_is_connectiong), true, 0);
                        loadingDialog.show();
                    }
                    selected.online = 0;
                    break;
                case 1:
                    selected.online = 1;
                    break;
                case 2:
                    // A "00" host counts as online once connected. An "A1" host still needs its
                    // password checked, so it stays at 1 and command 16 is sent with the stored
                    // password.
                    if ("00".equals(selected.dev_type)) {
                        if (did.equals(deviceId) && loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                            ToastUtil.show(getActivity(), getString(R.string.connstus_connected));

                        }
                        selected.online = 2;
                    } else if ("A1".equals(selected.dev_type)) {
                        selected.online = 1;
                        CameraCommand command = new CameraCommand(did, 0, 16,
                                ToastUtil.passwordEncoder.encode(selected.pw.getBytes()));
                        camera.sendCommand(command);
                    }
                    break;
                case 3:
                    selected.online = 3;
                    ToastUtil.show(getActivity(), getString(R.string.connstus_wrong_password));
                    break;
                case 16://密码验证结果
                    // The reply's first int is 0 on success; any other value marks the host as
                    // having a wrong password (3).
                    if (ByteUtils.readInt(resp, 0) == 0) {
                        selected.online = 2;
                        if (did.equals(deviceId) && loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                            ToastUtil.show(getActivity(), getString(R.string.connstus_connected));
                        }
                    } else {
                        selected.online = 3;
                        if (did.equals(deviceId) && loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                            ToastUtil.show(getActivity(), getString(R.string.connstus_wrong_password));

                        }
                    }
                    break;
                case 1112://录像模式，画质设置
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // The first int of the reply is 0 when the device accepted the settings.
                    if (ByteUtils.readInt(resp, 0) == 0) {
                        ToastUtil.show(getActivity(), getActivity().getString(R.string.host_setting_success));
                    } else {
                        ToastUtil.show(getActivity(), getActivity().getString(R.string.host_setting_fail));
                    }
                    break;

                case 1110://录像设置查询结果
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // Reply layout: int mode at offset 0, int quality at offset 4, then the
                    // schedule from offset 8. Every byte after offset 8 is copied into weekBuffer,
                    // so a full reply is 8 + 336 = 344 bytes, and a shorter one leaves the rest of
                    // weekBuffer as it was.
                    int mode = ByteUtils.readInt(resp, 0);
                    int quality = ByteUtils.readInt(resp, 4);
                    recodeQuality = quality;
                    recodeMode = mode;
                    System.arraycopy(resp, 8, weekBuffer, 0, resp.length - 8);//录像计划七天数据
                    // Mode and quality values other than the ones handled here leave the radio
                    // icons unchanged, though recodeMode and recodeQuality still take the received
                    // values.
                    if (mode == 0) {//关闭
                        rlDate.setVisibility(View.GONE);
                        CommUtil.setDrawableLeft(getActivity(), tvModeClose, R.mipmap.sensor_set_item_radio_select_bg);
                        CommUtil.setDrawableLeft(getActivity(), tvModeFull, R.mipmap.sensor_set_item_radio_no_select_bg);
                        CommUtil.setDrawableLeft(getActivity(), tvModePlan, R.mipmap.sensor_set_item_radio_no_select_bg);
                    } else if (mode == 1) {
                        rlDate.setVisibility(View.GONE);
                        CommUtil.setDrawableLeft(getActivity(), tvModeClose, R.mipmap.sensor_set_item_radio_no_select_bg);
                        CommUtil.setDrawableLeft(getActivity(), tvModeFull, R.mipmap.sensor_set_item_radio_select_bg);
                        CommUtil.setDrawableLeft(getActivity(), tvModePlan, R.mipmap.sensor_set_item_radio_no_select_bg);
                    } else if (mode == 2) {//回放计划
                        rlDate.setVisibility(View.VISIBLE);
                        CommUtil.setDrawableLeft(getActivity(), tvModeClose, R.mipmap.sensor_set_item_radio_no_select_bg);
                        CommUtil.setDrawableLeft(getActivity(), tvModeFull, R.mipmap.sensor_set_item_radio_no_select_bg);
                        CommUtil.setDrawableLeft(getActivity(), tvModePlan, R.mipmap.sensor_set_item_radio_select_bg);
                    }
                    if (quality == 0) {
                        CommUtil.setDrawableLeft(getActivity(), tvQualitySd, R.mipmap.sensor_set_item_radio_select_bg);
                        CommUtil.setDrawableLeft(getActivity(), tvQualityHd, R.mipmap.sensor_set_item_radio_no_select_bg);
                    } else if (quality == 1) {
                        CommUtil.setDrawableLeft(getActivity(), tvQualitySd, R.mipmap.sensor_set_item_radio_no_select_bg);
                        CommUtil.setDrawableLeft(getActivity(), tvQualityHd, R.mipmap.sensor_set_item_radio_select_bg);
                    }
                    // Rebuilds each day's flag with the same rule as the grid tap, using dayBuffer
                    // as scratch. After the loop dayBuffer holds Sunday, so showDayBuffer then
                    // reloads it with the selected day.
                    for (int i = 0; i < 7; i++) {
                        System.arraycopy(weekBuffer, (i + 0) * dayBuffer.length, dayBuffer, 0, dayBuffer.length);//当天数据
                        Map map = weekItems.get(i);
                        if (Arrays.toString(dayBuffer).contains("1") && Arrays.toString(dayBuffer).contains("0")) {
                            map.put("flg", "1");
                        } else if (Arrays.toString(dayBuffer).contains("1") && !Arrays.toString(dayBuffer).contains("0")) {
                            map.put("flg", "2");
                        } else if (!Arrays.toString(dayBuffer).contains("1") && Arrays.toString(dayBuffer).contains("0")) {
                            map.put("flg", "0");
                        }
                    }
                    showDayBuffer(weekAdapter.selectedPosition);
                    weekAdapter.notifyDataSetChanged();
                    break;

            }
        }
    };

}
