package com.renmenix.easyringv3;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import androidx.fragment.app.FragmentTransaction;

import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.notify.YunPhotoFragment;
import com.renmenix.easyringv3.notify.YunPhotoFragment2;
import com.renmenix.easyringv3.ui.MyCalendar;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;

import java.util.Calendar;

/**
 * Cloud storage of one device (extra "_did"): tab 0 the cloud snapshots (YunPhotoFragment2,
 * service pref "<did>_s0"), tab 1 the cloud videos (YunPhotoFragment, "<did>_s1"). The menu opens
 * a month calendar (popwindow_select_day) whose arrows load the days with files of a month and
 * whose days load the files of that day in the current tab; it opens only when the tab's service
 * was bought.
 */
public class YunStorageActivity extends AppCompatActivity implements View.OnClickListener, MyCalendar.DaySelectListener {

    /** Month shown by the calendar; both storage fragments redraw the calendar with it. */
    public static Calendar calendarIndex;

    private int currentTab = 0;//0 snapshots, 1 videos
    private String deviceId;

    private ImageButton photoButton;
    private ImageButton videoButton;
    private TextView photoLabel;
    private TextView videoLabel;
    private LinearLayout maskLayout;

    private PopupWindow selectDayPopup;
    private TextView monthText;
    private TextView yearText;
    private MyCalendar calendarView;

    private YunPhotoFragment2 photoFragment;
    private YunPhotoFragment videoFragment;
    private Fragment currentFragment;

    private Calendar photoMonth;//month of the snapshot tab
    private Calendar videoMonth;//month of the video tab

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.a09_cloud_storage);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YunStorageActivity.this.finish();
            }
        });

        photoButton = (ImageButton) findViewById(R.id.ibtn_photo);
        videoButton = (ImageButton) findViewById(R.id.ibtn_video);
        photoLabel = (TextView) findViewById(R.id.tv_yun_photo);
        videoLabel = (TextView) findViewById(R.id.tv_yun_video);
        findViewById(R.id.ll_photo).setOnClickListener(this);
        findViewById(R.id.ll_video).setOnClickListener(this);
        maskLayout = (LinearLayout) findViewById(R.id.ll_mask);
        photoLabel.setTextColor(getResources().getColor(R.color.color_red_theme_us));
    }

    private static Calendar thisMonth() {
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        return month;
    }

    private void setupCalendar() {
        RelativeLayout popupLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.popwindow_select_day, null);
        selectDayPopup = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        monthText = (TextView) popupLayout.findViewById(R.id.tv_month);
        yearText = (TextView) popupLayout.findViewById(R.id.tv_year);
        popupLayout.findViewById(R.id.ibtn_last).setOnClickListener(new MonthStepListener(-1));
        popupLayout.findViewById(R.id.ibtn_next).setOnClickListener(new MonthStepListener(1));

        photoMonth = thisMonth();
        calendarIndex = photoMonth;
        updateMonthLabel();

        calendarView = new MyCalendar(this);
        calendarView.setOnDaySelectListener(this);
        calendarView.refresh(calendarIndex, null);
        ((LinearLayout) popupLayout.findViewById(R.id.ll_cal)).addView(calendarView);
    }

    private void updateMonthLabel() {
        int month = calendarIndex.get(Calendar.MONTH) + 1;
        yearText.setText(String.valueOf(calendarIndex.get(Calendar.YEAR)));
        monthText.setText(month < 10 ? "-0" + month : "-" + month);
    }

    /** The service number of the current tab, "" when none was bought. */
    private String serviceNo() {
        return InputValidator.getValue(this, deviceId + "_s" + (currentTab == 0 ? "0" : "1"), "");
    }

    public void showSelectDayPopup() {
        maskLayout.setVisibility(View.VISIBLE);
        selectDayPopup.setBackgroundDrawable(new BitmapDrawable());
        selectDayPopup.setFocusable(true);
        selectDayPopup.setAnimationStyle(R.style.PopupAnimation);
        selectDayPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0, DateUtil.getNavigationBarHeight(this));
        selectDayPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                maskLayout.setVisibility(View.GONE);
            }
        });
    }

    public void switchFragment(Fragment from, Fragment to) {
        if (currentFragment != to) {
            currentFragment = to;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.yun_storage_fragment_content, to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }
    }

    class MonthStepListener implements View.OnClickListener {
        private int step;

        MonthStepListener(int step) {
            this.step = step;
        }

        @Override
        public void onClick(View v) {
            Calendar month = (Calendar) calendarIndex.clone();
            month.add(Calendar.MONTH, step);
            Calendar today = Calendar.getInstance();
            if (month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH) > today.get(Calendar.YEAR) * 12 + today.get(Calendar.MONTH)) {
                ToastUtil.showToast(YunStorageActivity.this, getString(R.string.recode_list_serch_befor));
                return;
            }
            calendarIndex.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1);
            updateMonthLabel();
            String yearMonth = DateUtil.formatCalendar(calendarIndex).substring(0, 7);
            if (currentTab == 0) {
                YunPhotoFragment2.dayFlags = new byte[32];
                calendarView.refresh(calendarIndex, YunPhotoFragment2.dayFlags);
                photoFragment.loadDaysOfMonth(yearMonth);
            } else {
                YunPhotoFragment.dayMarks = new byte[32];
                calendarView.refresh(calendarIndex, YunPhotoFragment.dayMarks);
                videoFragment.loadDayOfMonth(yearMonth);
            }
        }
    }

    @Override
    public void onDaySelected(View view, String date) {
        String day = date.substring(0, date.lastIndexOf("-"));//yyyy-MM-dd
        selectDayPopup.dismiss();
        maskLayout.setVisibility(View.GONE);
        if (currentTab == 0) {
            photoFragment.loadPhotos(day);
        } else {
            videoFragment.loadDayFiles(day);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_video:
                if (currentTab == 0) {
                    currentTab = 1;
                    videoButton.setImageResource(R.mipmap.tab_ic_sp_selected);
                    videoLabel.setTextColor(getResources().getColor(R.color.color_red_theme_us));
                    photoButton.setImageResource(R.mipmap.tab_ic_tu_default);
                    photoLabel.setTextColor(getResources().getColor(R.color.color_theme_black));
                    if (videoFragment == null) {
                        videoMonth = thisMonth();
                        videoFragment = new YunPhotoFragment(this, deviceId, videoMonth, calendarView);
                    }
                    calendarIndex = videoMonth;
                    updateMonthLabel();
                    calendarView.refresh(calendarIndex, YunPhotoFragment.dayMarks);
                    switchFragment(currentFragment, videoFragment);
                }
                break;
            case R.id.ll_photo:
                if (currentTab == 1) {
                    currentTab = 0;
                    photoButton.setImageResource(R.mipmap.tab_ic_tu_selected);
                    photoLabel.setTextColor(getResources().getColor(R.color.color_red_theme_us));
                    videoButton.setImageResource(R.mipmap.tab_ic_sp_default);
                    videoLabel.setTextColor(getResources().getColor(R.color.color_theme_black));
                    calendarIndex = photoMonth;
                    updateMonthLabel();
                    calendarView.refresh(calendarIndex, YunPhotoFragment2.dayFlags);
                    switchFragment(currentFragment, photoFragment);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yun_storage);

        deviceId = getIntent().getStringExtra("_did");

        initViews();
        setupCalendar();

        photoFragment = new YunPhotoFragment2(this, deviceId, photoMonth, calendarView);
        currentFragment = photoFragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.yun_storage_fragment_content, photoFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_yun_storage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_ok) {
            if (serviceNo().length() == 0) {
                ToastUtil.showToast(this, getString(currentTab == 0 ? R.string.no_purchased_snapshot_service : R.string.no_purchased_record_service));
                return true;
            }
            showSelectDayPopup();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
