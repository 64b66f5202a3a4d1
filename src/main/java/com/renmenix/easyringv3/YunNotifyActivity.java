/*
 * Shows a device's cloud notification records in two tabs, SMS (tab 0) and call (tab 1), each
 * backed by its own fragment, with a popup calendar for picking a month and day. On create it
 * builds the views and the calendar popup, requests the cloud notify configuration (reply handled
 * as case 2), attaches the SMS fragment and requests the current month's day flags (reply handled
 * as case 4). Both replies arrive on responseHandler. The configuration is broadcast through
 * EventBus. The flags mark calendar days, are kept per tab, and move the active fragment to the
 * last day that has records. Month arrows and tab switches change the shared year, month and
 * static currentDate before requesting new flags, so the label, the calendar and the fragment
 * queries all read one date.
 */
package com.renmenix.easyringv3;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.HelpDialog;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.dto.UserCloudNotify;
import com.renmenix.easyringv3.dto.WhichDayOfMonth;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.notify.CloudNotifyFragment;
import com.renmenix.easyringv3.notify.YunNotifyFragment;
import com.renmenix.easyringv3.ui.MyCalendar;
import com.renmenix.easyringv3.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YunNotifyActivity extends AppCompatActivity implements View.OnClickListener, MyCalendar.DaySelectListener {

    /**
     * 0 is the SMS tab and 1 is the call tab; onClick flips it, and the flags handler and
     * onDaySelected read it to decide which fragment gets the query.
     */
    private int currentTab = 0;//当前标签

    /**
     * Index is day-of-month minus one and a value of 1 marks a day with records; 32 slots cover
     * day 31 at index 30. The flags handler replaces this array on every reply, then assigns it to
     * msgDayFlags or callDayFlags, so afterwards one of them is the same array object.
     */
    public static byte[] tempDayFlags;//临时日期有记录标记
    public static byte[] msgDayFlags;//短信有记录标记
    public static byte[] callDayFlags;//电话有记录标记

    /**
     * Written by requestDayFlags and read when the reply arrives, so only the most recent request
     * decides which array receives the result.
     */
    private String dayFlagType;//当前查询短信有记录的标记还是电话有记录标记（0/1）
    private String queryMonth;//查询的所属年月

    private String deviceId;//设备id

    /**
     * Static and kept on day 1 of the shown month by setupCalendar, the month arrows and the tab
     * setup; the flags handler moves it in place to the last day with records. Fragments receive
     * it at construction.
     */
    public static Calendar currentDate;//当前选择的日期
    /**
     * Stays null until a config reply has status "0"; the options menu and the tab switches check
     * it before offering the calendar or re-posting it.
     */
    private UserCloudNotify cloudNotify = null;

    private TextView titleText;//标题
    private ImageButton photoButton;//图片按钮
    private ImageButton videoButton;//视频按钮
    private TextView photoLabel;//图片标签
    private TextView videoLabel;//视频标签
    private LinearLayout photoLayout;//图片布局
    private LinearLayout videoLayout;//视频布局

    private LinearLayout maskLayout;//遮罩层布局
    private RelativeLayout popupLayout;//弹出窗口布局
    private PopupWindow selectDayPopup;//选择天弹出框
    private ImageButton lastMonthButton;//上月按钮
    private ImageButton nextMonthButton;//下月按钮
    private TextView monthText;//月份显示标签
    private TextView yearText;//年份显示标签
    private int year;//年份
    private int month;//月份

    private LinearLayout calendarContainer;//日历容器
    private MyCalendar calendarView;//日历

    private YunNotifyFragment smsFragment;//短信碎片
    private CloudNotifyFragment callFragment;//电话碎片
    private Fragment currentFragment;//当前碎片

    /**
     * Created by requestCloudNotify, or by requestDayFlags when none exists, and set back to null
     * by the handler after it is dismissed.
     */
    private CountdownLoadingDialog loadingDialog;

    /**
     * msgDate and callDate hold each tab's date when the user leaves that tab, so coming back
     * restores that month on the label and the calendar.
     */
    private Calendar msgDate = null;//短信显示的时间值
    private Calendar callDate = null;//通话显示的时间值

    /**
     * 在布局控件绑定监听器
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.host_notification);
        // The toolbar's own title is cleared before it becomes the action bar, so tv_title is the
        // only title text shown.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 返回
                YunNotifyActivity.this.finish();
            }
        });

        photoButton = (ImageButton) this.findViewById(R.id.ibtn_photo);
        videoButton = (ImageButton) this.findViewById(R.id.ibtn_video);
        photoLabel = (TextView) this.findViewById(R.id.tv_yun_photo);
        videoLabel = (TextView) this.findViewById(R.id.tv_yun_video);

        photoLayout = (LinearLayout) this.findViewById(R.id.ll_photo);
        videoLayout = (LinearLayout) this.findViewById(R.id.ll_video);
        // Both tab areas use this activity's onClick, which tells them apart by view id.
        photoLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);

        maskLayout = (LinearLayout)this.findViewById(R.id.ll_mask);
    }

    /**
     * 日历初始化
     * @return 当前年月（yyyy-MM）
     */
    private String setupCalendar() {
        //弹出窗口布局
        popupLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.popwindow_select_day,null);
        // The popup fills the width and wraps its height; it is built once here and reused by
        // every showSelectDayPopup call.
        selectDayPopup = new PopupWindow(popupLayout,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lastMonthButton = (ImageButton) popupLayout.findViewById(R.id.ibtn_last);
        nextMonthButton = (ImageButton) popupLayout.findViewById(R.id.ibtn_next);
        monthText = (TextView) popupLayout.findViewById(R.id.tv_month);
        yearText = (TextView) popupLayout.findViewById(R.id.tv_year);
        calendarContainer = (LinearLayout) popupLayout.findViewById(R.id.ll_cal);

        Calendar date = Calendar.getInstance();
        date.setTime(new Date());
        // Pins today's date to day 1, so every later month step and flags query starts from the
        // first of the month.
        date.set(Calendar.DAY_OF_MONTH, 1);
        currentDate = date;
        year = date.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so July (6) becomes 7 here.
        month = date.get(Calendar.MONTH) + 1;

        if (month == 0) {
            monthText.setText("-12");
            yearText.setText(String.valueOf(year - 1));
        } else if (month < 10) {
            // Single-digit months are zero-padded, for example 7 gives "-07", so the year label
            // and month label together read yyyy-MM.
            monthText.setText("-0" + month);
            yearText.setText(String.valueOf(year));
        } else {
            monthText.setText("-" + String.valueOf(month));
            yearText.setText(String.valueOf(year));
        }

        lastMonthButton.setOnClickListener(new MonthStepListener(-1));
        nextMonthButton.setOnClickListener(new MonthStepListener(1));

        // The arrays must exist before init(), because init hands tempDayFlags to the calendar
        // view.
        tempDayFlags = new byte[32];
        msgDayFlags = new byte[32];
        callDayFlags = new byte[32];
        init();

        // Joins the two labels, for example the year text and "-07", into the yyyy-MM string that
        // onCreate passes to requestDayFlags.
        return yearText.getText().toString() + monthText.getText().toString();
    }

    /**
     * 同步月份显示
     */
    private void updateMonthLabel(Calendar date) {
        // Also overwrites the year and month fields, so the next arrow press steps from the date
        // passed in here, not from the previously shown month.
        year = date.get(Calendar.YEAR);
        month = date.get(Calendar.MONTH) + 1;

        if (month == 0) {
            monthText.setText("-12");
            yearText.setText(String.valueOf(year - 1));
        } else if (month < 10) {
            monthText.setText("-0" + month);
            yearText.setText(String.valueOf(year));
        } else {
            monthText.setText("-" + String.valueOf(month));
            yearText.setText(String.valueOf(year));
        }
    }

    /**
     * 查看帮助说明
     */
    private void showHelp() {
        // Each entry pairs a "desc" string with an "icon" resource, the two keys given to
        // HelpDialog.showHelp.
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> item1 = new HashMap<>();
        item1.put("desc", getString(R.string.You_can_look_up_notification_record_of_SMS));
        item1.put("icon", R.mipmap.yun_notify_messge_no_select);
        list.add(item1);

        Map<String, Object> item2 = new HashMap<>();
        item2.put("desc",getString(R.string.You_can_look_up_notification_record_of_voice));
        item2.put("icon", R.mipmap.yun_notify_phone_no_select);
        list.add(item2);

        Map<String, Object> item3 = new HashMap<>();
        item3.put("desc", getString(R.string.You_can_turn_on_or_turn_off_notification_of_SMS_or_voice));
        item3.put("icon", R.mipmap.help_switch);
        list.add(item3);

        Map<String, Object> item4 = new HashMap<>();
        item4.put("desc", getString(R.string.You_can_select_some_day_to_look_up_notification_record_of_SMS_or_voice));
        item4.put("icon", R.mipmap.yun_calc);
        list.add(item4);

        Map<String, Object> item5 = new HashMap<>();
        item5.put("desc", getString(R.string.You_can_look_up_if_existed_notification_record_in_the_last_month));
        item5.put("icon", R.mipmap.left_arrow);
        list.add(item5);

        Map<String, Object> item6 = new HashMap<>();
        item6.put("desc", getString(R.string.You_can_look_up_if_existed_notification_record_in_the_next_month));
        item6.put("icon", R.mipmap.right_arrow);
        list.add(item6);

        Map<String, Object> item7 = new HashMap<>();
        item7.put("desc", getString(R.string.You_can_charge_for_SMS_or_voice_service));
        item7.put("icon", R.mipmap.help_pkage);
        list.add(item7);

        HelpDialog dialog = new HelpDialog();
        dialog.showHelp(YunNotifyActivity.this, list);
    }

    /**
     * 请求日历有记录对应的标记数组
     */
    public void requestDayFlags(String monthDate, String type, int currentMaxDay) {
        // Saved before sending, because the reply carries nothing that says which tab or month it
        // was for.
        dayFlagType = type;
        queryMonth = monthDate;
        String url = "http://api.example/smsvms/whichday/flg.html";

        // A dialog is created only when none exists. In onCreate this reuses the one from
        // requestCloudNotify, and whichever reply comes first dismisses it.
        if (loadingDialog == null) {
            loadingDialog = new CountdownLoadingDialog(YunNotifyActivity.this,getString(R.string.dialog_loading),false);
            loadingDialog.show();
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", CommUtil.getPreference(this, "token"));//token值
        params.put("monthStart", monthDate + "-" + "01");//月起始时间
        // currentMaxDay is the month's actual length, so February in a non-leap year gives a range
        // from "-01" to "-28".
        params.put("monthEnd", monthDate + "-" +  String.valueOf(currentMaxDay));//月终止时间（获取对应月份的实际天数）
        // "0" asks for SMS records and "1" for call records; callers pick it from currentTab.
        params.put("msgType",type);//查询类型

        Map<String,String> urlHttp = new HashMap<>();
        urlHttp.put("url", url);
        // The tag 4 pairs this request with case 4 of responseHandler, where the reply is parsed.
        new HttpTask(responseHandler, 4).execute(urlHttp, params);
    }

    /**
     * 请求云通知配置
     */
    public void requestCloudNotify() {
        // Always creates a new dialog, unlike requestDayFlags, which reuses an existing one.
        loadingDialog = new CountdownLoadingDialog(YunNotifyActivity.this, getString(R.string.dialog_loading), false);
        loadingDialog.show();

        String url = "http://api.example/user/cloudnotify/info.html";

        Map<String, String> params = new HashMap<>();
        params.put("token", CommUtil.getPreference(this, "token"));

        Map<String,String> urlHttp = new HashMap<>();
        urlHttp.put("url", url);
        // The tag 2 pairs this request with case 2 of responseHandler.
        new HttpTask(responseHandler, 2).execute(urlHttp, params);
    }

    /**
     * 初始化碎片
     */
    public void initFragment(Bundle savedInstanceState) {
        // On a fresh start the SMS fragment is put into the container. After recreation the
        // fragment manager already holds the restored fragment, so only currentFragment is looked
        // up.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if ( smsFragment == null ) {
                // Needs calendarView and currentDate, so setupCalendar must run first; onCreate
                // keeps that order.
                smsFragment = new YunNotifyFragment(YunNotifyActivity.this, deviceId, currentDate,calendarView);
            }
            currentFragment = smsFragment;
            transaction.replace(R.id.yun_notify_fragment_content, smsFragment).commit();
        } else {
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.yun_notify_fragment_content);
        }
    }

    /**
     * 请求处理句柄（2：云通知配置，4：日历有记录标记）
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // The dialog is dismissed and set to null, so the next request creates a new
                    // one.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                    Object obj = msg.obj;
                    // A null reply is ignored without any message in this case.
                    if (null != obj) {
                        Gson gson = new Gson();
                        GsonResultBean<UserCloudNotify> result = gson.fromJson(obj.toString(), new TypeToken<GsonResultBean<UserCloudNotify>>() {
                        }.getType());

                        if (null != result) {
                            // Status "0" stores the config and posts it on EventBus; "-2" shows a
                            // not-purchased message; any other status shows the server's error
                            // text.
                            if ("0".equals(result.getStatus())) {
                                //查询云通知配置成功
                                cloudNotify = result.getData();
                                EventBus.getDefault().post(cloudNotify);
                            } else if ("-2".equals(result.getStatus())){
                                ToastUtil.show(YunNotifyActivity.this, "尚未购买此增值服务");
                            } else {
                                ToastUtil.show(YunNotifyActivity.this, result.getError());
                            }

                        } else {
                            ToastUtil.show(YunNotifyActivity.this, getString(R.string.system_error_please_connect_system_managers));
                        }
                    }
                    break;
                case 4:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                    // A new array for every reply keeps the stored msg and call arrays unchanged.
                    // If the reply fails or is empty, the calendar is refreshed with this all-zero
                    // array and neither stored array changes.
                    tempDayFlags = new byte[32];
                    obj = msg.obj;
                    if (null != obj) {
                        Gson gson = new Gson();
                        try {
                            GsonResultBean<List<WhichDayOfMonth>> flagsResult = gson.fromJson(obj.toString(), new TypeToken<GsonResultBean<List<WhichDayOfMonth>>>() {
                            }.getType());

                            if (null != flagsResult && "0".equals(flagsResult.getStatus())) {
                                List<WhichDayOfMonth> flags = flagsResult.getData();
                                if (null != flags && flags.size() > 0) {
                                    // Tracks the highest index seen; for days "3", "17" and "9" it
                                    // ends at 16.
                                    int last_day_of_has_logs = -1;
                                    for (WhichDayOfMonth flag : flags) {
                                        // Server days are 1-based strings, so "15" sets index 14.
                                        // A non-numeric day or a day above 32 throws; the catch
                                        // below then leaves the flags partly filled.
                                        int d = Integer.valueOf(flag.getDay()) - 1;
                                        if (d > last_day_of_has_logs) {
                                            last_day_of_has_logs = d;
                                        }
                                        tempDayFlags[d] = Byte.valueOf("1");
                                    }
                                    Log.i("AAANNMMKL", "last_day_of_has_logs = " + last_day_of_has_logs);

                                    if (last_day_of_has_logs >= 0) {
                                        // Moves the shared currentDate to midnight of the last day
                                        // with records (index 16 gives day 17), then the active
                                        // tab's fragment loads that day.
                                        currentDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), last_day_of_has_logs + 1, 0, 0, 0);
                                        if (currentTab == 0) {//短信
                                            if (null != smsFragment) {
                                                smsFragment.queryLogsByDate(DateUtil.formatCalendar(currentDate));
                                            }
                                        } else {//电话
                                            if (null != callFragment) {
                                                callFragment.loadLogs(DateUtil.formatCalendar(currentDate));
                                            }
                                        }
                                    }

                                    // The result is stored under the type of the most recent
                                    // request, not the tab that is shown now.
                                    if ("0".equals(dayFlagType)) {
                                        msgDayFlags = tempDayFlags;
                                    } else {
                                        callDayFlags = tempDayFlags;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Parse and index failures are only printed; the calendar is still
                            // refreshed below.
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.show(YunNotifyActivity.this, getString(R.string.system_error_please_connect_system_managers));
                    }

                    // Runs for every case 4 reply, including failures, using either day 1 or the
                    // moved currentDate.
                    calendarView.refresh(currentDate, tempDayFlags);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 显示选择日期弹框
     */
    public void showSelectDayPopup() {
        // The mask darkens the screen behind the popup; the dismiss listener hides it again.
        maskLayout.setVisibility(View.VISIBLE);
        selectDayPopup.setBackgroundDrawable(new BitmapDrawable());
        selectDayPopup.setFocusable(true);
        selectDayPopup.setAnimationStyle(R.style.PopupAnimation);
        // Placed at the bottom right, lifted by the navigation bar height so it sits above that
        // bar.
        selectDayPopup.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0, DateUtil.getNavigationBarHeight(this));// 设置PopupWindow显示在底部靠右位置
        selectDayPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                maskLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 切换显示的碎片
     * @param from 当前显示的碎片
     * @param to 要显示的碎片
     */
    public void switchFragment(Fragment from, Fragment to) {
        // Does nothing when the target is already shown. The old fragment is hidden, not removed,
        // so its state survives and switching back only shows it again.
        if (this.currentFragment != to) {
            this.currentFragment = to;
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // The first switch adds the target to the same container; later switches only show it.
            if (!to.isAdded()) {    // 先判断是否被add过
                transaction.hide(from).add(R.id.yun_notify_fragment_content, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }

    }

    @Override
    public void onDaySelected(View view, String date) {
        // Keeps everything before the last hyphen of the calendar's date string, so that string
        // must contain a hyphen; with none, substring(0, -1) throws.
        String selectedDay = date.substring(0, date.lastIndexOf("-"));
        Log.i("aaaa", "onDaySelectListener --- date = " + date);
        // The popup is closed and the mask hidden here directly, before the query starts.
        selectDayPopup.dismiss();
        maskLayout.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(selectedDay)) {
            if (currentTab == 0) {
                // Creates the fragment on demand if its tab was never opened, so the query always
                // has a target.
                if (smsFragment == null) {
                    smsFragment = new YunNotifyFragment(this, deviceId, currentDate, calendarView);
                }
                smsFragment.queryLogsByDate(selectedDay);
            } else {
                if (callFragment == null) {
                    callFragment = new CloudNotifyFragment(this, deviceId, currentDate, calendarView);
                }
                callFragment.loadLogs(selectedDay);
            }
        }
    }

    /**
     * Bound with -1 for the previous month and 1 for the next; any value other than -1 steps
     * forward.
     */
    class MonthStepListener implements View.OnClickListener {
        private int dayOffset = 1;
        public MonthStepListener(int dayOffset) {
            this.dayOffset = dayOffset;
        }
        @Override
        public void onClick(View v) {
            String strMonth;
            if (dayOffset == -1) {
                // From January this makes month 0; the Calendar built from DateUtil.parseDate is
                // then read back, and its year and month overwrite the fields.
                month = month - 1;
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(DateUtil.parseDate(year + "-" + month + "-01"));
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
                int mhandle = calendar.get(Calendar.MONTH) + 1;
                if (mhandle == 0) {
                    monthText.setText("-12");
                    yearText.setText(String.valueOf(calendar.get(Calendar.YEAR) - 1));
                } else if (mhandle < 10) {
                    monthText.setText("-0" + mhandle);
                    yearText.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                } else {
                    monthText.setText("-" + String.valueOf(mhandle));
                    yearText.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                }
                currentDate = calendar;
                // This local month shadows the field and only builds the zero-padded yyyy-MM
                // string for the request.
                int month = currentDate.get(Calendar.MONTH)+1;
                if (month < 10) {
                    strMonth = "0" + month;
                } else {
                    strMonth = String.valueOf(month);
                }
                String selectMonth = String.valueOf(currentDate.get(Calendar.YEAR)) + "-"
                        + strMonth;
                // The new month's length sets the monthEnd of the flags request.
                int currentMaxDay = currentDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (currentTab == 0) {
                    requestDayFlags(selectMonth, "0", currentMaxDay);
                } else {
                    requestDayFlags(selectMonth, "1", currentMaxDay);
                }
            } else {
                month = month + 1;
                Date m = new Date();
                // Both sides count months as year*12+month. Date.getYear is years since 1900 and
                // getMonth is zero-based, so the right side is the current month in the same
                // units. Stepping forward from the current month gives a value one higher, so the
                // step is undone and a message is shown.
                if (year * 12 + month > (m.getYear() + 1900) * 12 + m.getMonth() + 1) {
                    month = month - 1;
                    ToastUtil.show(YunNotifyActivity.this, getString(R.string.recode_list_serch_befor));
                    return;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(DateUtil.parseDate(year + "-" + month + "-01"));
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
                int mhandle = calendar.get(Calendar.MONTH) + 1;
                if (mhandle == 0) {
                    monthText.setText("-12");
                    yearText.setText(String.valueOf(calendar.get(Calendar.YEAR) - 1));
                } else if (mhandle < 10) {
                    monthText.setText("-0" + mhandle);
                    yearText.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                } else {
                    monthText.setText("-" + String.valueOf(mhandle));
                    yearText.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                }
                currentDate = calendar;
                int month = currentDate.get(Calendar.MONTH)+1;
                if (month < 10) {
                    strMonth = "0" + month;
                } else {
                    strMonth = String.valueOf(month);
                }
                String selectMonth = String.valueOf(currentDate.get(Calendar.YEAR)) + "-"
                        + strMonth;
                int currentMaxDay = currentDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (currentTab == 0) {
                    requestDayFlags(selectMonth, "0", currentMaxDay);
                } else {
                    requestDayFlags(selectMonth, "1", currentMaxDay);
                }
            }
        }
    }

    /**
     * 添加日历，是显示日历效果的主函数
     */
    private void init() {
        // The calendar starts with tempDayFlags, reports day taps to onDaySelected, and lives
        // inside the popup container, so it is only visible in the popup.
        calendarView = new MyCalendar(this);
        calendarView.setFlag(tempDayFlags);
        calendarView.setOnDaySelectListener(this);
        calendarContainer.addView(calendarView);
    }

    @Override
    public void onClick(View v) {
        // Saves the current tab's date before any switch. This stores the reference, not a copy,
        // so in-place set() calls on the same currentDate object, as in the flags handler, change
        // the saved date too.
        if (currentTab == 1) {
            callDate = currentDate;
        } else if (currentTab == 0) {
            msgDate = currentDate;
        }
        switch (v.getId()) {
            case R.id.ll_video://视频
                // Acts only when coming from the SMS tab; tapping the active tab changes nothing
                // beyond the saved date.
                if (currentTab == 0) {
                    currentTab = 1;
                    videoButton.setImageResource(R.mipmap.yun_notify_phone_select);
                    videoLabel.setTextColor(getResources().getColor(R.color.color_red_theme_us));
                    photoButton.setImageResource(R.mipmap.yun_notify_messge_no_select);
                    photoLabel.setTextColor(getResources().getColor(R.color.color_theme_black));

                    // First visit: reset to day 1 of the current month and show callDayFlags
                    // before the call fragment exists.
                    if (callFragment == null) {
                        Calendar date = Calendar.getInstance();
                        date.setTime(new Date());
                        date.set(Calendar.DAY_OF_MONTH, 1);
                        currentDate = date;
                        callDate = date;
                        updateMonthLabel(date);
                        calendarView.refresh(currentDate, callDayFlags);
                        callFragment = new CloudNotifyFragment(this, deviceId, currentDate, calendarView);

                        // Flags are fetched only once the config has loaded. The config is posted
                        // again after 500 ms, so the post comes after the switchFragment call
                        // below has committed its transaction.
                        if (null != cloudNotify) {
                            year = currentDate.get(Calendar.YEAR);
                            month = currentDate.get(Calendar.MONTH) + 1;
                            String selectMonth;
                            if (month == 0) {
                                selectMonth = String.valueOf(year - 1) + "-" + "12";
                            } else if (month < 10) {
                                selectMonth = String.valueOf(year) + "-0" + month;
                            } else {
                                selectMonth = String.valueOf(year) + "-" + month;
                            }
                            int currentMaxDay = currentDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                            requestDayFlags(selectMonth, "1", currentMaxDay);
                            responseHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(cloudNotify);
                                }
                            },500);
                        }
                    } else {
                        // Later visits fetch nothing and only restore the saved call date and
                        // flags.
                        if (cloudNotify != null) {
                            EventBus.getDefault().post(cloudNotify);
                        }
                        updateMonthLabel(callDate);
                        calendarView.refresh(callDate, callDayFlags);
                    }

                    // currentFragment is still the SMS fragment here; switchFragment hides it and
                    // makes the call fragment current.
                    switchFragment(currentFragment, callFragment);
                }
                break;
            case R.id.ll_photo://图片
                if (currentTab == 1) {
                    currentTab = 0;
                    photoButton.setImageResource(R.mipmap.yun_notify_message_select);
                    photoLabel.setTextColor(getResources().getColor(R.color.color_red_theme_us));
                    videoButton.setImageResource(R.mipmap.yun_notify_phone_no_select);
                    videoLabel.setTextColor(getResources().getColor(R.color.color_theme_black));

                    // First visit to the SMS tab when no SMS fragment exists, as after recreation;
                    // this mirrors the call branch with type "0".
                    if (smsFragment == null) {//fragment即碎片中condition不存在则初始化
                        Calendar date = Calendar.getInstance();
                        date.setTime(new Date());
                        date.set(Calendar.DAY_OF_MONTH, 1);
                        year = date.get(Calendar.YEAR);
                        month = date.get(Calendar.MONTH) + 1;
                        if (month == 0) {
                            monthText.setText("-12");
                            yearText.setText(String.valueOf(year - 1));
                        } else if (month < 10) {
                            monthText.setText("-0" + month);
                            yearText.setText(String.valueOf(year));
                        } else {
                            monthText.setText("-" + String.valueOf(month));
                            yearText.setText(String.valueOf(year));
                        }
                        currentDate = date;
                        msgDate = date;
                        updateMonthLabel(date);
                        calendarView.refresh(currentDate, msgDayFlags);
                        smsFragment = new YunNotifyFragment(this, deviceId, currentDate, calendarView);

                        if (null != cloudNotify) {
                            year = currentDate.get(Calendar.YEAR);
                            month = currentDate.get(Calendar.MONTH) + 1;
                            String selectMonth;
                            if (month == 0) {
                                selectMonth = String.valueOf(year - 1) + "-" + "12";
                            } else if (month < 10) {
                                selectMonth = String.valueOf(year) + "-0" + month;
                            } else {
                                selectMonth = String.valueOf(year) + "-" + month;
                            }
                            int currentMaxDay = currentDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                            requestDayFlags(selectMonth, "0", currentMaxDay);
                            // Same delayed re-post as the call branch.
                            responseHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(cloudNotify);
                                }
                            },500);
                        }
                    } else {
                        if (cloudNotify != null) {
                            EventBus.getDefault().post(cloudNotify);
                        }
                        // Restores the SMS month saved when the user left this tab.
                        updateMonthLabel(msgDate);
                        calendarView.refresh(msgDate, msgDayFlags);
                    }

                    switchFragment(currentFragment, smsFragment);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yun_notify);

        // The device id from the "_did" extra goes to every fragment this activity creates.
        deviceId = getIntent().getStringExtra("_did");//初始化_did即设备标识

        initViews();
        // The order matters: setupCalendar creates calendarView and currentDate, which
        // initFragment and the flags request below both read.
        String monthDate = setupCalendar();//初始化日历

        requestCloudNotify();//初始化云通知卡片

        initFragment(savedInstanceState);

        // The first flags request is for SMS ("0"), matching currentTab's initial value of 0.
        requestDayFlags(monthDate, "0",currentDate.getActualMaximum(Calendar.DAY_OF_MONTH));//初始化request
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_yun, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_ok://云通知配置
                // The day popup is offered only after the config has loaded; otherwise this
                // returns at once with a not-purchased message.
                if (null == cloudNotify) {
                    ToastUtil.show(this, "尚未购买此增值服务");
                    return true;
                }
                showSelectDayPopup();
                break;
            case R.id.action_help://查看帮助
                showHelp();
                break;
            default:
                break;
        }

        // Handled items other than the early return still pass through to super, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }
}
