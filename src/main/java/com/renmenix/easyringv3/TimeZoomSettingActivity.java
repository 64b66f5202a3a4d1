/*
 * Shows a device's clock and time zone and lets the user pick a GMT offset and a daylight-saving
 * flag to send back to it. On each resume the activity registers itself with the connection
 * manager and sends command 1137, and the 1138 reply fills the time text, zone label, switch and
 * selectable list. The toolbar OK item sends command 1139 built from the chosen list index, and
 * the 1140 reply shows a toast and closes the screen. Library callbacks are repackaged as Messages
 * carrying the device id and reply bytes, and responseHandler dispatches them by code, also
 * updating the shared device's online state. checkDeviceOnline gates both outgoing requests.
 */
package com.renmenix.easyringv3;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.TimeZoneAdapter;
import com.renmenix.easyringv3.adapter.InputDialog;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.bean.CameraData;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.util.ToastUtil;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.IntBytePair;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;
import com.jaeger.library.StatusBarUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Acts both as the click handler for the zone row and as the library listener whose callbacks feed
 * responseHandler.
 */
public class TimeZoomSettingActivity extends AppCompatActivity implements
        View.OnClickListener, ActionListener{
    private String deviceId;
    private String devType;
    /**
     * Holds the single dialog shown while a request is pending; each branch that dismisses it also
     * sets it to null, so later null checks skip an already closed dialog.
     */
    private CountdownLoadingDialog loadingDialog = null;
    private DeviceConnectionManager ipcamClient = null;
    private String placeholderText = "";
    private boolean unusedFlag = false;
    /**
     * Position in the 24-entry zone list, where index 11 means offset 0; it stays -1 until a 1138
     * reply sets it, and applyTimezone derives the offset it sends from it.
     */
    private int selectedIndex = -1;
    private RelativeLayout dropdownLayout;
    private RelativeLayout timezoneLayout;
    private TextView devTimeText;
    private TextView timezoneText;
    private ImageButton timeZoomButton;
    private ListView timezoneList;
    private TimeZoneAdapter adapter;
    /**
     * Daylight-saving flag, 0 or 1, passed as the last argument of the 1139 payload; the switch
     * listener flips it and the 1138 branch assigns it from the reply.
     */
    int switchState = 0;
    private Switch vilibaleSwitch;
    private TextView titleText;
    private HostDevBean hostDev;
    /**
     * Device time; the 1138 branch stores seconds read at byte 268, while the 1114 branch stores
     * the raw 8-byte value.
     */
    private long deviceTime;
    /**
     * Counts 1140 and 1116 replies together; the 1116 branch closes the screen only once this
     * reaches 2.
     */
    private int responseCount = 0;
    /**
     * Built in onCreate from the same 24 strings the list uses, so the 1138 branch can label the
     * device's zone by index.
     */
    private String[] gmtLabels = null;
    private String[] timeServers = {"time.niat.gov", "time.kriss.re.kr",
            "time.windows.com", "time.nuri.net"};
    private String[] timezoneNames = {"Local Time", "GTM-11", "GTM-10", "GTM-9",
            "GTM-8", "GTM-7", "GTM-6", "GTM-5", "GTM-4", "GTM-3", "GTM-2",
            "GTM-1", "GTM 0", "GTM+1", "GTM+2", "GTM+3", "GTM+4", "GTM+5",
            "GTM+6", "GTM+7", "GTM+8", "GTM+9", "GTM+10", "GTM+11", "GTM+12"};
    private View offsetView;

    /**
     * The arrow button and the whole zone row share one click handler that toggles the list.
     */
    private void initViews() {
        devTimeText = (TextView) this.findViewById(R.id.tv_dev_time_val);
        timezoneText = (TextView) this.findViewById(R.id.tv_dev_timezone_val);
        timeZoomButton = (ImageButton) this.findViewById(R.id.itbn_time_zoom);
        timezoneList = (ListView) this.findViewById(R.id.lv_select_shiqu);
        dropdownLayout = (RelativeLayout) this.findViewById(R.id.rl_xials);
        timezoneLayout = (RelativeLayout) this.findViewById(R.id.rl_timezoom);

        timeZoomButton.setOnClickListener(this);
        timezoneLayout.setOnClickListener(this);

        vilibaleSwitch = (Switch) this.findViewById(R.id.st_vilibale);

        vilibaleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The track drawable follows the switch's own checked state.
                if (isChecked) {
                    vilibaleSwitch.setTrackResource(R.drawable.switch_open_bg);
                } else {
                    vilibaleSwitch.setTrackResource(R.drawable.switch_close_bg);
                }

                // Update state based on switch change
                if (switchState == 0) {
                    switchState = 1;
                } else {
                    switchState = 0;
                }

            }
        });
    }

    /**
     * Reads the first eight bytes as a little-endian value: array[0] is the lowest byte, so
     * {1,0,0,0,0,0,0,0} gives 1 and {0,1,0,0,0,0,0,0} gives 256. Masking with 0xff stops sign
     * extension of negative bytes, and the cast comes before the shift so shifts of 32 and more
     * act on a long. The 1114 branch checks for at least 8 bytes before calling it.
     */
    public static long bytesToLong(byte[] array) {
        return ((long) (array[0] & 0xff) | (long) (array[1] & 0xff) << 8
                | (long) (array[2] & 0xff) << 16
                | (long) (array[3] & 0xff) << 24
                | (long) (array[4] & 0xff) << 32
                | (long) (array[5] & 0xff) << 40
                | (long) (array[6] & 0xff) << 48 | (long) (array[7] & 0xff) << 56);
    }

    /**
     * Adds the device's hour offset, plus one hour when daylight saving is on, to a UTC
     * millisecond time and prints it with a UTC formatter, so the text shows the device's wall
     * clock whatever the phone's zone. Example: deviceTime 0 and offset 8 give 28,800,000 ms and
     * "1970/01/01 08:00:00"; with moreHour it prints 09:00:00.
     */
    private String formatDeviceTime(int offset, long deviceTime, boolean moreHour) {
        // Calculate the time difference and add the hour offset
        long offsetMillis = deviceTime + offset * 60 * 60 * 1000; // each hour has 60*60*1000 ms
        if (moreHour) {
            offsetMillis += 3600 * 1000; // one hour
        }
        // Convert offset to Date object
        Date date = new Date(offsetMillis);

        // Set custom time format
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // The offset is already added, so formatting in the phone's default zone would shift the
        // time a second time.
        TimeZone utcZone = TimeZone.getTimeZone("UTC");
        sdf.setTimeZone(utcZone); // Set the time zone to UTC

        // Convert Date to string and return
        return sdf.format(date);
    }

    /**
     * Each map holds a label under "timezoom" and "1" or "0" under "select"; the adapter and the
     * click listener share these maps, and the listener edits them in place.
     */
    List<Map<String, String>> items = new ArrayList<>();
    /**
     * Rebuilds the rows and a new adapter, marks the row at selectedIndex and scrolls the list to
     * it; it is called from the 1138 branch after selectedIndex has been set.
     */
    private void fillTimezoneList() {
        String[] timezoneLabels = {getString(R.string.gmt_index1), getString(R.string.gmt_index2),
                getString(R.string.gmt_index3), getString(R.string.gmt_index4),
                getString(R.string.gmt_index5), getString(R.string.gmt_index6),
                getString(R.string.gmt_index7), getString(R.string.gmt_index8),
                getString(R.string.gmt_index9), getString(R.string.gmt_index10),
                getString(R.string.gmt_index11), getString(R.string.gmt_index12),
                getString(R.string.gmt_index13), getString(R.string.gmt_index14),
                getString(R.string.gmt_index15), getString(R.string.gmt_index16),
                getString(R.string.gmt_index17), getString(R.string.gmt_index18),
                getString(R.string.gmt_index19), getString(R.string.gmt_index20),
                getString(R.string.gmt_index21), getString(R.string.gmt_index22),
                getString(R.string.gmt_index23), getString(R.string.gmt_index24)};

        // The list is rebuilt on every time zone response
        items.clear();
        for (int i = 0; i < timezoneLabels.length; i++) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("timezoom", timezoneLabels[i]);
            if (i == selectedIndex) {
                item.put("select", "1");
            }
            else
                item.put("select", "0");
            items.add(item);
        }
        adapter = new TimeZoneAdapter(TimeZoomSettingActivity.this, items);
        timezoneList.setAdapter(adapter);
        timezoneList.setSelection(selectedIndex);
        // Marks only the tapped row, records its position for applyTimezone, hides the list and
        // clears listExpanded so the next tap on the row opens it again. Nothing is sent here; the
        // toolbar OK item sends the choice.
        timezoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                for(int pos_x = 0; pos_x < items.size(); pos_x++)
                {
                    if(pos_x == position)
                        items.get(pos_x).put("select", "1");
                    else
                        items.get(pos_x).put("select", "0");
                }
                selectedIndex = position;
                adapter.notifyDataSetChanged();
                listExpanded = false;
                timezoneList.setVisibility(View.INVISIBLE);
                timezoneText.setText(timezoneLabels[position]);
            }
        });

    }

    /**
     * Sends the chosen zone only when checkDeviceOnline reports the device connected, otherwise
     * shows a reconnect toast. The payload carries the numeric offset, its text form, the phone's
     * current epoch seconds and switchState, and the device answers with code 1140.
     */
    private void applyTimezone() {
        if (checkDeviceOnline(TimeZoomSettingActivity.this, hostDev)) {
            loadingDialog = new CountdownLoadingDialog(TimeZoomSettingActivity.this, getString(R.string.dialog_loading), false);
            loadingDialog.show();

            // List index 11 is offset 0, so indexes 0..23 map to GMT-11..GMT+12. Example: index 19
            // sends "GMT+8". This undoes selectedIndex = gmtOffset + 11 in the 1138 handler.
            int firstParam = selectedIndex - 11;
            byte[] timezoneExtensionData;
            long currentTime = System.currentTimeMillis();
            Log.i("aaaa", "==timeutc:" + currentTime);
            String timezoneString;
            // Offset zero is written with a space, "GMT 0"; a negative offset carries its own
            // minus sign, so index 5 gives -6 and "GMT-6", while index 19 gives "GMT+8".
            if (firstParam == 0) {
                timezoneString = "GMT " + firstParam;
            } else if (firstParam > 0) {
                timezoneString = "GMT+" + firstParam;
            } else {
                timezoneString = "GMT" + firstParam;
            }

            // Holds the same value as firstParam; it goes in as the numeric offset, while
            // timezoneString supplies the text form.
            int fourthParam = selectedIndex - 11;

            // getBytes with a named charset declares UnsupportedEncodingException; if it were
            // thrown, the stack trace is printed and no command is sent.
            try {
                timezoneExtensionData = AVIOCTRLDEFs.SMsgAVIoctrlTimeZoneExt.parseContent(
                        276, 0, fourthParam, timezoneString.getBytes("utf-8"), currentTime / 1000, switchState);
                CameraCommand commandalarm = new CameraCommand(deviceId, 0, 1139, timezoneExtensionData);
                ipcamClient.sendCommand(commandalarm);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.show(TimeZoomSettingActivity.this, getString(R.string.host_dev_reconnect));
        }
    }

    /**
     * Forwards a connection status as msg.what with a null reply, feeding cases 0 to 3 of
     * responseHandler. Posting through the handler moves the work onto the thread that created the
     * activity, where the views may be changed.
     */
    @Override
    public void onStatusChanged(ActionData event) {
        if (event != null) {
            String __did = event.did;
            int state = event.status;

            Bundle bd = new Bundle();
            bd.putString("did", __did);
            bd.putByteArray("resp", null);
            Message msg = responseHandler.obtainMessage();  //获取消息实例
            msg.what = state;
            msg.setData(bd);
            responseHandler.sendMessage(msg);
        }
    }

    @Override
    public void onListReceived(ArrayList<LanDeviceInfo> devices) {

    }

    @Override
    public void onEventReceived(ActionData event) {

    }

    /**
     * Carries command replies: the first int becomes the message code and the bytes become the
     * reply payload read by responseHandler.
     */
    @Override
    public void onAlarmChanged(ActionData event) {
        if (event != null) {
            IntBytePair info = event.payload;

            String __did = event.did;
            byte[] data = info.bytes;
            int[] evtinfo1 = info.ints;

            Log.i("iiuyyt", info.ints[0]+"------0");
            Bundle bd = new Bundle();
            bd.putString("did", __did);
            bd.putByteArray("resp", data);
            Message msg = responseHandler.obtainMessage(); //获取消息实例
            msg.what = evtinfo1[0];
            msg.setData(bd);
            responseHandler.sendMessage(msg);
        }
    }

    /**
     * Finds the device for the message's id in the host list and ignores messages for unknown ids.
     * Codes 0 to 3 are connection states, 16 is the login reply and 1114, 1116, 1138 and 1140 are
     * command replies.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            byte[] resp = bd.getByteArray("resp");
            String __did = bd.getString("did");
            CameraData device = HostFragment.findHost(TimeZoomSettingActivity.this, __did);
            if (device == null)
                return;


            switch (msg.what) {
                case 1138: // time zone response
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    int gmtOffset, daylightSaving;
                    // A reply shorter than 272 bytes is dropped after the dialog closes; 272 is
                    // 268 plus the 4-byte time field. The offset sits at byte 8, the daylight flag
                    // in the fourth-last byte and the time in seconds at byte 268. Example: offset
                    // 8 gives selectedIndex 19.
                    if (resp == null || resp.length < 272)
                        break;
                    gmtOffset = Packet.byteArrayToInt_Little(resp, 8);
                    daylightSaving = 0;
                    if (resp[resp.length - 4] == 1)
                        daylightSaving = 1;
                    deviceTime = Packet.byteArrayToInt_Little(resp, 268);
                    String shownTime = formatDeviceTime(gmtOffset, deviceTime * 1000, daylightSaving == 1);

                    devTimeText.setText(shownTime);
                    selectedIndex = gmtOffset + 11;
                    // Offsets outside -11 to 12 fall outside the 24 labels and leave the zone text
                    // unchanged.
                    if (selectedIndex >= 0 && selectedIndex < gmtLabels.length) {
                        timezoneText.setText(gmtLabels[selectedIndex]);
                    }
                    if (daylightSaving == 1) {
                        vilibaleSwitch.setChecked(true);
                        switchState = 1;
                    } else {
                        vilibaleSwitch.setChecked(false);
                        switchState = 0;
                    }
                    // Called after selectedIndex is set, so the rebuilt list marks the device's
                    // current zone.
                    fillTimezoneList();
                    break;
                case 1140: // result of setting the time zone
                    // 0 at byte 0 means success and any other value failure; the screen closes in
                    // both cases.
                    int result = ByteUtils.readInt(resp, 0);
                    responseCount++;
                    Log.i("iiuyyt", "result4 =" + result);
                    if (result == 0) {
                        ToastUtil.show(TimeZoomSettingActivity.this,
                                getString(R.string.host_setting_success));
                    } else {
                        ToastUtil.show(TimeZoomSettingActivity.this,
                                getString(R.string.host_setting_fail));
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    finish();
                    break;
                // Stores the device time, then requests the zone with 1137, so the 1138 branch
                // runs afterwards and overwrites deviceTime with its own field.
                case 1114:
                    if (resp == null || resp.length < 8)
                        break;
                    Log.i("TimeZoneActivity", "IOTYPE_USER_IPCAM_GETDEVUTCTIME_RESP" + bytesToLong(resp));
                    deviceTime = bytesToLong(resp);
                    byte[] timeZone = AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent();

                    //发送
                    CameraCommand timeZoneCommand = new CameraCommand(deviceId, 0, 1137, timeZone);
                    ipcamClient.sendCommand(timeZoneCommand);

                    break;
                // Shares responseCount with the 1140 branch, so this closes the screen on
                // whichever counted reply is the second.
                case 1116:
                    result = ByteUtils.readInt(resp, 0);
                    responseCount++;
                    if (responseCount == 2) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        finish();
                    }
                    break;
                case 2:
                    // For type 1 devices, a connected channel is only a first step: the device is
                    // marked connecting and a login (command 16) with the encoded stored password
                    // is sent, and its reply arrives as case 16.
                    if (ipcamClient.getDeviceType(__did) == 1) {
                        device.online = 1;//connecting

                        byte[] loginCmd = ToastUtil.PasswordEncoder.encode(device.pw.getBytes());

                        CameraCommand cc = new CameraCommand(__did, 0, 16, loginCmd);
                        ipcamClient.sendCommand(cc);
                    }
                    else if (__did.equals(deviceId) && loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                        ToastUtil.show(TimeZoomSettingActivity.this, getString(R.string.connstus_connected));
                        device.online = 2;/*connected*/
                    }
                    else
                        device.online = 2;/*connected*/

                    break;

                // 0 sets state 2 (connected); anything else sets 3, which makes checkDeviceOnline
                // ask for a new password.
                case 16: // login response

                    result = ByteUtils.readInt(resp, 0);
                    if(result == 0 /*connected*/)
                        device.online = 2;
                    else
                        device.online = 3;/*wrong password*/

                    break;

                // Only this screen's device closes the dialog and shows the disconnect toast; any
                // known device is marked offline.
                case 0:

                    if(__did.equals(deviceId) && loadingDialog != null){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                        ToastUtil.show(TimeZoomSettingActivity.this, getString(R.string.connstus_disconnect));
                    }
                    device.online = 0;//offline

                    break;

                case 1:
                    device.online = 1;
                    break;

                case 3:
                    device.online = 3;
                    break;
            }
        }
    };

    /**
     * Returns true only for state 2; states 1, 3 and 0 show a toast, a password prompt or a
     * reconnect prompt and return false, and other values return false with no message. Nothing
     * here repeats the caller's request after a reconnect, so the user has to start it again.
     */
    public boolean checkDeviceOnline(Context context, HostDevBean hostDevBean) {
        if (hostDevBean.online == 2) //online
            return true;
        else if (hostDevBean.online == 1) {
            ToastUtil.show(context, context.getString(R.string.connstus_connecting));
            return false;
        } else if (hostDevBean.online == 3) {//pass error
            final InputDialog inputDialog = new InputDialog();
            inputDialog.showInputDialog(context,
                    getString(R.string.host_input_correct_pwd), getString(R.string.cancel),
                    getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            inputDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            inputDialog.dismiss();
                            hostDevBean.online = 1;
                            hostDevBean.pw = inputDialog.getInputText();
                            // A1 devices log in again over the open channel; B1 devices, or any
                            // when this screen's dev_type is C1, drop the connection and restart
                            // with the new password.
                            if ("A1".equals(hostDevBean.dev_type)) {
                                byte[] loginCmd = ToastUtil.PasswordEncoder.encode(hostDevBean.pw.getBytes());

                                CameraCommand cc = new CameraCommand(hostDevBean.did, 0, 16, loginCmd);
                                ipcamClient.sendCommand(cc);
                            } else if ("B1".equals(hostDevBean.dev_type)
                                    || "C1".equals(devType)) {
                                ipcamClient.disconnect(hostDevBean.did);
                                ipcamClient.startWithPassword(hostDevBean.did, hostDevBean.pw);
                            }
                        }
                    });
        } else if (hostDevBean.online == 0) {
            MessageDialog messageDialog = new MessageDialog();
            messageDialog.show(context, context.getText(R.string.dialog_hint).toString(),
                    context.getString(R.string.check_host_state_tip), context.getText(R.string.cancel).toString(), context.getText(R.string.ok).toString(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();
                            // Confirming the prompt drops any stale connection, recreates it and
                            // restarts it with the stored password.
                            ipcamClient.disconnect(hostDevBean.did);
                            ipcamClient.getOrCreateConnection(hostDevBean.did);
                            ipcamClient.startWithPassword(hostDevBean.did, hostDevBean.pw);
                        }
                    });
        }
        return false;
    }

    /**
     * Tracks whether the zone list is visible; onClick toggles it and choosing a row clears it.
     */
    private boolean listExpanded = false;

    /**
     * Asks for the device's zone and time with command 1137 when connected; the 1138 reply fills
     * the screen and closes the dialog shown here.
     */
    public void requestDeviceTime() {
        if (checkDeviceOnline(TimeZoomSettingActivity.this, hostDev)) {
            loadingDialog = new CountdownLoadingDialog(TimeZoomSettingActivity.this, getString(R.string.dialog_loading), false);
            loadingDialog.show();
            //调用第三方封装好的数据就行
            byte[] timeZone = AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent();
            //发送
            CameraCommand timeZoneCommand = new CameraCommand(deviceId, 0, 1137, timeZone);
            ipcamClient.sendCommand(timeZoneCommand);

        } else {
            ToastUtil.show(TimeZoomSettingActivity.this, getString(R.string.host_dev_reconnect));
        }

    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Both the arrow button and the row toggle the list's visibility and the flag together,
        // keeping them in step.
        switch (vid) {
            case R.id.itbn_time_zoom:
            case R.id.rl_timezoom:
                if (!listExpanded) {
                    timezoneList.setVisibility(View.VISIBLE);
                } else {
                    timezoneList.setVisibility(View.INVISIBLE);
                }
                listExpanded = !listExpanded;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.timezoom_setting_activity);
        StatusBarUtil.setTranslucentForImageView(this,
                0,
                offsetView = findViewById(R.id.view_need_offset));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The device id from the extras is used to find the host entry and to address every
        // command this screen sends.
        Bundle bd = this.getIntent().getExtras();
        if (bd != null) {
            deviceId = bd.getString("_did");
            devType = bd.getString("dev_type");
        }

        ipcamClient = DeviceConnectionManager.getInstance();
        if (ipcamClient == null) {
            ToastUtil.show(TimeZoomSettingActivity.this,
                    getString(R.string.init_fail));
            return;
        }

        hostDev = HostFragment.findHost(TimeZoomSettingActivity.this, deviceId);

        initViews();
        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.host_setting_time_setting);
        mToolBar.setTitle("");
        setSupportActionBar(mToolBar);
        mToolBar.setNavigationIcon(R.mipmap.ibtn_back_title);

        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Built here before any reply can arrive, because the 1138 branch indexes into it.
        gmtLabels = new String[]{getString(R.string.gmt_index1),
                getString(R.string.gmt_index2), getString(R.string.gmt_index3),
                getString(R.string.gmt_index4), getString(R.string.gmt_index5),
                getString(R.string.gmt_index6), getString(R.string.gmt_index7),
                getString(R.string.gmt_index8), getString(R.string.gmt_index9),
                getString(R.string.gmt_index10), getString(R.string.gmt_index11),
                getString(R.string.gmt_index12), getString(R.string.gmt_index13),
                getString(R.string.gmt_index14), getString(R.string.gmt_index15),
                getString(R.string.gmt_index16), getString(R.string.gmt_index17),
                getString(R.string.gmt_index18), getString(R.string.gmt_index19),
                getString(R.string.gmt_index20), getString(R.string.gmt_index21),
                getString(R.string.gmt_index22), getString(R.string.gmt_index23),
                getString(R.string.gmt_index24)};
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_no_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The OK item is the only place that sends the chosen zone and daylight flag.
            case R.id.action_ok:
                applyTimezone();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is set before the request goes out, so the 1138 reply reaches this
        // activity; the request repeats on every resume.
        ipcamClient.setListener(this);
        requestDeviceTime();
    }

    @Override
    public void onActionReceived(ActionData event) {

    }
}
