package com.renmenix.easyringv3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.InputDialog;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.ui.MyCalendar;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.util.ToastUtil;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.IntBytePair;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Calendar screen for picking a day. It returns the picked date as the "date" extra with result -1
 * (RESULT_OK); the back key returns an empty "date".
 */
public class SelectDayActivity extends AppCompatActivity implements
        MyCalendar.DaySelectListener, ActionListener  {

    private TextView titleView;
    private LinearLayout layoutContainer;
    private TextView previewMonthButton;
    private TextView nextMonthButton;
    private int year;
    private int month;
    private TextView yearText;
    private TextView monthText;
    private MyCalendar calendar;
    private SimpleDateFormat dateFormat;
    private String todayText;
    private SimpleDateFormat yearFormat;
    private SimpleDateFormat dayFormat;
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private long dayMillis = 24 * 60 * 60 * 1000;
    private Calendar currentCalendar;
    private byte[] flag;
    private String did;
    private HostDevBean hostDev;
    private int channel;
    private int type;
    private CountdownLoadingDialog loadingDialog;
    private DeviceConnectionManager ipcamManager;


    /**
     * 初始化view
     */
    private void initViews() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.tv_title);

        titleView.setText(R.string.select_day);

        layoutContainer = findViewById(R.id.ll);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        previewMonthButton = (TextView) findViewById(R.id.ibtn_preview_month);
        nextMonthButton = (TextView) findViewById(R.id.ibtn_next_month);
        yearText = (TextView) findViewById(R.id.tv_year);
        monthText = (TextView) findViewById(R.id.tv_month);

        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(new Date());

        year = currentCal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1..12, the form the month text and the
        // day query use.
        month = currentCal.get(Calendar.MONTH) + 1;

        if (month == 0) {
            monthText.setText("-12");
            yearText.setText(String.valueOf(year - 1));
        } else {
            // Months below 10 get a leading zero, so month 3 shows as "-03". The query later
            // strips the "-" and parses the rest.
            if (month < 10) {
                monthText.setText("-0" + month);
                yearText.setText(String.valueOf(year));
            } else {
                monthText.setText("-" + String.valueOf(month));
                yearText.setText(String.valueOf(year));
            }
        }

        // currentCalendar is the month on screen. The 1288 reply handler uses it to know how many
        // day flags to copy.
        currentCalendar = currentCal;

        // A step of -1 goes back one month and 1 goes forward one month.
        previewMonthButton.setOnClickListener(new MonthNavListener(-1));
        nextMonthButton.setOnClickListener(new MonthNavListener(1));

        init();
    }


    /**
     * 初始化控件
     */
    private void init() {
        calendar = new MyCalendar(this);
        // These are the day flags passed in by the caller. They are null when the intent had no
        // "flag" extra.
        calendar.setFlag(flag);
        calendar.setOnDaySelectListener(this);
        layoutContainer.addView(calendar);
    }


    @Override
    public void onActionReceived(ActionData actionData) {

    }

    @Override
    public void onListReceived(ArrayList<LanDeviceInfo> deviceInfoList) {

    }

    /**
     * 设备状态改变时调用
     */
    @Override
    public void onStatusChanged(ActionData actionData) {
        // Status changes are passed to the main-thread handler with what set to the status code
        // and no response bytes.
        if (actionData != null) {
            String did = actionData.did;
            Message message;
            Bundle bundle;
            bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            message = handler.obtainMessage();
            message.what = actionData.status;
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    @Override
    public void onAlarmChanged(ActionData actionData) {
        // For alarm callbacks, the first int of the payload becomes the message code and the
        // payload bytes travel as "resp".
        if (actionData != null) {
            IntBytePair pair = actionData.payload;
            byte[] resp = pair.bytes;
            int[] xxx = pair.ints;
            String did = actionData.did;
            Message message;
            Bundle bundle;
            bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", resp);
            message = handler.obtainMessage();
            message.what = xxx[0];
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    @Override
    public void onEventReceived(ActionData actionData) {

    }

    /**
     * All device callbacks end here on the main thread. Messages for a did that HostFragment does
     * not know are dropped before any state changes.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            byte[] cmd = bundle.getByteArray("resp");
            String did = bundle.getString("did");

            HostDevBean hcib = HostFragment.findHost(SelectDayActivity.this, did);
            if (hcib == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Only this page's device gets a "connecting" dialog, and only when none is
                    // already showing.
                    if (did.equals(SelectDayActivity.this.did) && loadingDialog == null) {
                        loadingDialog = new CountdownLoadingDialog(SelectDayActivity.this,
                                SelectDayActivity.this.getString(R.string.dev_is_connectiong), true, 0);
                        loadingDialog.show();
                    }
                    // The online codes used by checkDeviceOnline are 0 disconnected, 1 connecting,
                    // 2 ready and 3 wrong password.
                    hcib.online = 0;
                    break;
                case 1:
                    hcib.online = 1;
                    break;
                case 2:
                    if ("00".equals(hcib.dev_type)) {
                        if (did.equals(SelectDayActivity.this.did)) {
                            if (null != loadingDialog) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                ToastUtil.showToast(SelectDayActivity.this, SelectDayActivity.this.getString(R.string.connstus_connected));
                            }
                        }
                        hcib.online = 2;
                    } else {
                        // "A1" devices stay at connecting until the password command (16) is
                        // answered. The case 16 reply then sets ready or wrong password.
                        if ("A1".equals(hcib.dev_type)) {
                            hcib.online = 1;
                            // 连接签权
                            CameraCommand keepAlive = new CameraCommand(did, 0, 16,
                                    ToastUtil.PasswordEncoder.encode(hcib.pw.getBytes()));
                            ipcamManager.sendCommand(keepAlive);
                        }
                    }
                    break;
                case 3:
                    hcib.online = 3;
                    ToastUtil.showToast(SelectDayActivity.this, SelectDayActivity.this.getString(R.string.connstus_wrong_password));
                    break;
                case 16:

                    // The first 4 bytes of the reply hold the result. 0 means the password was
                    // accepted; any other value counts as a wrong password.
                    int r = ByteUtils.readInt(cmd, 0);
                    if (r == 0) {
                        hcib.online = 2;
                        if (did.equals(SelectDayActivity.this.did)) {
                            if (null != loadingDialog) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                ToastUtil.showToast(SelectDayActivity.this, SelectDayActivity.this.getString(R.string.connstus_connected));
                            }
                        }
                    } else {
                        hcib.online = 3;
                        if (did.equals(SelectDayActivity.this.did)) {
                            if (null != loadingDialog) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                ToastUtil.showToast(SelectDayActivity.this, SelectDayActivity.this.getString(R.string.connstus_wrong_password));
                            }
                        }
                    }
                    break;
                // This is the reply to the 1287 day query sent from MonthNavListener.
                case 1288:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (currentCalendar != null) {
                        int maxDayOfMonth = currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                        // 32 bytes hold up to 31 day flags, one byte per day. After skipping the
                        // 4-byte header, a 29-day month copies cmd[4..32], so cmd must be at least
                        // 4 + maxDayOfMonth long.
                        flag = new byte[32];
                        // 跳过前4字节
                        System.arraycopy(cmd, 4, flag, 0, maxDayOfMonth);

                        String conentFlag = ByteUtils.bytesToString(flag);
                        // If no day has a "1" flag, a "no recordings" toast is shown. The calendar
                        // is still redrawn with the empty flags.
                        int isLast = conentFlag.lastIndexOf("1");
                        if (isLast < 0) {
                            ToastUtil.showToast(SelectDayActivity.this, SelectDayActivity.this.getString(R.string.recode_no_recodes));
                        }
                        // This redraws the month from currentCalendar with the new flags.
                        calendar.updateMonth(currentCalendar, flag);
                    }
                    break;
            }
        }
    };

    /**
     * 检查设备在线状态，未连接时给出提示
     */
    public boolean checkDeviceOnline(final Context context, final HostDevBean chib) {
        // Returns true only for online == 2. Every other state shows a hint or dialog and returns
        // false, so no query is sent.
        boolean cont = false;
        if (chib.online == 2) {
            cont = true;
        } else if (chib.online == 1) {
            ToastUtil.showToast(context,
                    context.getString(R.string.connstus_connecting));
        } else if (chib.online == 3) {
            final InputDialog inputDialog = new InputDialog();
            inputDialog.showInputDialog(context,
                    context.getString(R.string.host_input_correct_pwd),
                    context.getString(R.string.cancel),
                    context.getString(R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            inputDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            inputDialog.dismiss();
                            String pw = inputDialog.getInputText();
                            // The new password is stored on the bean first, so later reconnects
                            // through startWithPassword use it.
                            chib.pw = pw;
                            // "00" devices reconnect with the new password; others resend password
                            // command 16 on the open session, and the reply arrives again as case 16.
                            if ("00".equals(chib.dev_type)) {
                                ipcamManager.disconnect(chib.did);
                                ipcamManager.startWithPassword(chib.did, pw);
                                return;
                            }
                            CameraCommand keepAlive = new CameraCommand(chib.did, 0, 16,
                                    ToastUtil.PasswordEncoder.encode(pw.getBytes()));
                            ipcamManager.sendCommand(keepAlive);
                        }
                    });
        } else if (chib
                .online == 0) {
            final MessageDialog messageDialog = new MessageDialog();
            messageDialog.show(context, context.getText(R.string.dialog_hint).toString(),
                    context.getString(R.string.check_host_state_tip),
                    context.getText(R.string.cancel).toString(), context.getText(R.string.ok).toString(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();
                            // This is a full reconnect: tear down both device and session, create
                            // a fresh connection, then start it with the stored password.
                            ipcamManager.disconnectDevice(chib.did);
                            ipcamManager.disconnect(chib.did);
                            ipcamManager.getOrCreateConnection(chib.did);
                            ipcamManager.startWithPassword(chib.did, chib.pw);
                        }
                    });
        }
        return cont;
    }


    /**
     * day回调.
     *
     * @param view calendar_item's view
     * @param date selected date, followed by "-" and a suffix
     */
    @Override
    public void onDaySelected(View view, String date) {

        // The incoming text is "yyyy-MM-dd-N". Splitting at the last "-" gives the date part
        // "yyyy-MM-dd" and the count "N".
        String androidDate = date.substring(0, date.lastIndexOf("-"));

        String count = date.substring(date.lastIndexOf("-") + 1, date.length());

        // 判断选择时间天数范围
        try {
            // A day after today, or one whose count is "0", has nothing to play back. It shows a
            // toast and the page stays open.
            if (dateFormat.parse(androidDate).getTime() > dateFormat.parse(todayText).getTime() || count.equals("0")) {
                ToastUtil.showToast(this, this.getString(R.string.recode_no_recode_files));
                return;
            } else {
                long selectDaysForm = (dateFormat.parse(androidDate).getTime() - dateFormat.parse(todayText).getTime()) / dayMillis;
                if (selectDaysForm > 90) {
                    return;
                }

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        TextView dayText = (TextView) view.findViewById(R.id.tv_calendar_day);
        dayText.setTextColor(Color.WHITE);

        Bundle bundle = new Bundle();
        bundle.putString("date", androidDate);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        // -1 is RESULT_OK. The caller gets the chosen date in "yyyy-MM-dd" form.
        setResult(-1, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_day);

        // Without the connection manager the page stops here, before any views or listeners are
        // set up.
        ipcamManager = DeviceConnectionManager.getInstance();

        if (ipcamManager == null) {
            ToastUtil.showToast(this, this.getString(R.string.init_fail));
            return;
        }

        // 获取传过来的日期flag
        Intent intent = this.getIntent();
        if (null != intent) {
            flag = intent.getByteArrayExtra("flag");
            // These keys are "_did" for the device, "ch" for the channel and "type" for the record
            // type. hostDev stays null when no known host matches the did.
            did = intent.getStringExtra("_did");
            channel = intent.getIntExtra("ch", 0);
            type = intent.getIntExtra("type", 0);
            hostDev = HostFragment.findHost(this, did);
        }

        // todayText uses the same "yyyy-MM-dd" pattern as the selected dates, so both parse to
        // midnight and compare by day.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        todayText = dateFormat.format(new Date());
        yearFormat = new SimpleDateFormat("yyyy");
        dayFormat = new SimpleDateFormat("dd");

        initViews();
    }

    /**
     * 返回键：回传空日期并关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key reports an empty date as a RESULT_OK result, so the caller can tell
            // that no day was picked.
            case KeyEvent.KEYCODE_BACK:
                Bundle bundle = new Bundle();
                bundle.putString("date", "");

                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(-1, intent);
                finish();

                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    // 前一个月 -1 or 后一个月 1
    class MonthNavListener implements View.OnClickListener {
        // 1, next month; -1, preview month.
        private int step = 1;

        public MonthNavListener(int step) {
            super();
            this.step = step;
        }

        @Override
        public void onClick(View v) {
            if (step == -1) {
                // Only the month field is decremented here. The year shown comes from cal, which
                // DateUtil.parseDate builds from year and month.
                month--;

                Calendar cal = Calendar.getInstance();
                cal.setTime(DateUtil.parseDate(year + "-" + month + "-" + "01"));

                cal.set(Calendar.DATE, 1);

                int tmMonth = cal.get(Calendar.MONTH) + 1;
                if (tmMonth == 0) {
                    monthText.setText("-12");
                    yearText.setText(String.valueOf(cal.get(Calendar.YEAR) - 1));
                } else {
                    if (tmMonth < 10) {
                        monthText.setText("-0" + tmMonth);
                        yearText.setText(String.valueOf(cal.get(Calendar.YEAR)));
                    } else {
                        monthText.setText("-" + String.valueOf(tmMonth));
                        yearText.setText(String.valueOf(cal.get(Calendar.YEAR)));
                    }
                }

                currentCalendar = cal;
            } else {
                month++;

                Date setDate = DateUtil.parseDate(year + "-" + month + "-" + "01");
                Date currentTime = new Date();

                // Forward paging stops at the current calendar month. Date.getMonth() is 0-based,
                // hence the +1, and the step is undone before returning.
                if (month > currentTime.getMonth() + 1) {
                    month--;
                    ToastUtil.showToast(SelectDayActivity.this, SelectDayActivity.this.getString(R.string.recode_list_serch_befor));
                    return;
                }

                Calendar cal = Calendar.getInstance();
                cal.setTime(setDate);

                cal.set(Calendar.DATE, 1);

                int tmMonth = cal.get(Calendar.MONTH) + 1;
                if (tmMonth == 0) {
                    monthText.setText("-12");
                    yearText.setText(String.valueOf(cal.get(Calendar.YEAR) - 1));
                } else {
                    if (tmMonth < 10) {
                        monthText.setText("-0" + tmMonth);
                        yearText.setText(String.valueOf(cal.get(Calendar.YEAR)));
                    } else {
                        monthText.setText("-" + String.valueOf(tmMonth));
                        yearText.setText(String.valueOf(cal.get(Calendar.YEAR)));
                    }
                }
                currentCalendar = cal;
            }

            // The day flags are queried only when the device is ready. Otherwise checkDeviceOnline
            // has already prompted the user.
            if (checkDeviceOnline(SelectDayActivity.this, hostDev)) {
                loadingDialog = new CountdownLoadingDialog(SelectDayActivity.this,
                        SelectDayActivity.this.getString(R.string.dialog_loading), true);
                loadingDialog.show();

                // Year and month are read back from the labels. "-05" becomes 5 after dropping the
                // leading "-".
                byte[] record_query_cmd = ToastUtil.DayQueryCmd.build(
                        type,
                        Integer.parseInt(yearText.getText().toString()),
                        Integer.parseInt(monthText.getText().toString().substring(1, monthText.getText().toString().length())),
                        channel);
                // This is command 1287, the month day-flag query. Its answer is handled as 1288 in
                // the handler.
                CameraCommand getRecod = new CameraCommand(did, 0, 1287,
                        record_query_cmd);
                ipcamManager.sendCommand(getRecod);
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Device callbacks are routed here only between onResume and onPause, which keeps the
        // handler from touching a hidden page.
        if (ipcamManager != null) {
            ipcamManager.setListener(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ipcamManager != null) {
            ipcamManager.setListener(this);
        }
    }
}
