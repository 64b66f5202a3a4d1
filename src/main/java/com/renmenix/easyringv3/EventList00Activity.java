/*
 * Shows a device's recorded events as a list, asks the device for the events in a chosen time
 * span, and lets the user play, download or delete the clip behind each row. Requests go out
 * through the shared DeviceConnectionManager as CameraCommand objects. Replies and connection
 * changes come back on its callbacks, which wrap them in Messages for dataHandler; download
 * callbacks reach downloadHandler the same way, so every list change runs on the main thread. The
 * static events list is the shared state: replies fill it page by page, it is sorted newest first
 * when the end flag arrives, and the static getters read it by index. When the screen is opened
 * from a push notification, a synthetic event built from the intent's time and camera index is
 * pinned at the top, and the device connection is started here.
 */
package com.renmenix.easyringv3;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.DateRangeDialog;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.adapter.RecordListAdapter;
import com.renmenix.easyringv3.adapter.SensorPopAdapter2;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.database.DatabaseHelper;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.IntBytePair;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;
import com.ixrelor.ipcam.lib.intface.RecordListener;
import com.jaeger.library.StatusBarUtil;
import com.tutk.IOTC.AVIOCTRLDEFs.SAvEvent2;
import com.tutk.IOTC.AVIOCTRLDEFs.SIoctrlDownloadFileReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SIoctrlStopDownloadFileReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlListEventReq;
import com.tutk.IOTC.AVIOCTRLDEFs.STimeDay;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves both as the connection callback target (ActionListener, RecordListener) and as the
 * adapter's row-action listener. initView and onResume register this instance on the manager, so
 * connectionManager must already be set by onCreate before either of them runs.
 */
public class EventList00Activity extends AppCompatActivity implements ActionListener, View.OnClickListener, RecordListAdapter.RecordActionListener, RecordListener {
    /**
     * Byte size that the device reports for the current download, stored when reply 33069 arrives.
     */
    public long fileTotalSize;
    /**
     * Static, so it is shared by every instance and outlives the activity. exitActivity empties
     * it, and a push launch inserts the synthetic event at index 0 before any reply arrives.
     * RecordListAdapter is built on this same list object, so changes appear after
     * notifyDataSetChanged.
     */
    public static ArrayList<SAvEvent2> events = new ArrayList<>();
    /**
     * Passed as the event-type byte for custom-range requests; nothing in this class changes it
     * from 0.
     */
    private static int defaultType = 0;
    /**
     * Index into events of the event being downloaded, or -1 when none. It is static, so it
     * outlives this instance, and onResume resets it to -1 when no download is running.
     */
    public static int downloadingPosition = -1;

    /**
     * Device record found for deviceId in onCreate. Its online field is the state that
     * checkDeviceOnline reads; dataHandler updates the record that HostFragment.findHost returns
     * for each message's did.
     */
    private HostDevBean hostDev;

    /**
     * Singleton from DeviceConnectionManager.getInstance(); when it is null, onCreate stops early
     * and nothing below is set up.
     */
    private DeviceConnectionManager connectionManager;

    private Toolbar toolbar;

    private TextView titleView;

    private ListView eventListView;

    private RecordListAdapter eventAdapter;
    /**
     * Taken from the "did" extra on a push launch and from "_did" otherwise. dataHandler compares
     * it with each message's did, so only replies for this device dismiss the loading dialog with
     * a toast.
     */
    private String deviceId;
    /**
     * True from onDownload until a completion or a confirmed stop. While it is true, exitActivity,
     * onPlay and onItemClick2 all refuse and show a toast.
     */
    private Boolean isDownloading = false;
    private RelativeLayout rootLayout;
    private View offsetView;
    private SensorPopAdapter2 popupAdapter;
    private MenuItem menuItem;
    /**
     * Null whenever no loading dialog is showing; every dismissal here also clears the reference,
     * which lets requestEventList tell whether one is already up.
     */
    private CountdownLoadingDialog loadingDialog;
    private PopupWindow popupWindow;
    private View popupView;
    private ListView popupListView;
    /**
     * Last fixed span in days, 1 by default. It is only changed for fixed spans, so it always
     * holds 1, 3, 7, 30 or 365 and can be used to restore the menu title.
     */
    private int days = 1;
    /**
     * Start and stop strings of the last confirmed custom range, kept in the same "yyyy-MM-dd
     * HH:mm" form that the dialog returns.
     */
    private String startTime;
    private String stopTime;
    /**
     * Chooses push mode: the pinned synthetic event, row actions shown in the adapter, a
     * connection started here, and a process exit when the screen closes.
     */
    private boolean isPush = false;
    /**
     * Push time in whole seconds; a reply event matches it when its STimeDay millis divided by
     * 1000 are equal.
     */
    private long pushTime;
    private int camIndex = -1;
    /**
     * Built from a blank buffer and filled in onCreate from the push intent's time, type and
     * camera index; its devname is set once the camera list is known.
     */
    private SAvEvent2 pushEvent = new SAvEvent2(new byte[20]);

    /**
     * Back key and toolbar navigation both end up here, so a running download blocks leaving the
     * screen in both ways.
     */
    private void exitActivity() {
        if (this.isDownloading) {
            ToastUtil.showToast(this, getString(R.string.recode_stop_downloading));
            return;
        }
        // Emptied before finishing, so the next open starts with an empty list and the static
        // getters return their defaults.
        events.clear();
        finish();
        // Runs only for a push launch while MainActivity.activeFlag is 0. The teardown is posted
        // 500 ms later on dataHandler's main-thread looper. It releases every connection,
        // uninitializes the manager and ends the whole process.
        if (this.isPush && MainActivity.activeFlag == 0) {
            Handler handler = this.dataHandler;
            Runnable dgRunnable = new Runnable() {
                @Override
                public void run() {
                    EventList00Activity.this.connectionManager.releaseAll();
                    EventList00Activity.this.connectionManager.uninitialize();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            };
            handler.postDelayed(dgRunnable, 500L);
        }
    }

    /**
     * Returns the raw file path bytes of event i. An empty list, an index past the end or a null
     * element each give a new 4-byte zero array. For example, with 3 events, i = 3 returns new
     * byte[4]. Only the upper bound is checked before events.get.
     */
    public static byte[] getEventFilePath(int i) {
        if (events != null && events.size() > 0) {
            if (i > events.size() - 1) {
                return new byte[4];
            }
            SAvEvent2 SAvEvent2 = events.get(i);
            if (SAvEvent2 != null) {
                return SAvEvent2.filepath;
            }
        }
        return new byte[4];
    }

    /**
     * Same lookup as getEventFilePath, but the defaults (empty list, index past the end, null
     * element) are -1 in place of a camera index.
     */
    public static int getEventCamIndex(int i) {
        if (events != null && events.size() > 0) {
            if (i > events.size() - 1) {
                return -1;
            }
            SAvEvent2 SAvEvent2 = events.get(i);
            if (SAvEvent2 != null) {
                return SAvEvent2.camindex;
            }
        }
        return -1;
    }

    /**
     * Same lookup, returning the event's utctime bytes; every miss gives null, so callers must
     * check before building an STimeDay.
     */
    public static byte[] getEventUtcTime(int i) {
        if (events != null && events.size() > 0) {
            if (i > events.size() - 1) {
                return null;
            }
            SAvEvent2 SAvEvent2 = events.get(i);
            if (SAvEvent2 != null) {
                return SAvEvent2.utctime;
            }
        }
        return null;
    }

    /**
     * Gives 0 for both an empty list and a null list, otherwise the list size.
     */
    public static int getEventCount() {
        if (events == null || events.size() <= 0) {
            return 0;
        }
        return events.size();
    }

    /**
     * The toolbar title is blanked so that only tv_title shows text. The navigation click calls
     * exitActivity, which applies the same download check as the back key.
     */
    private void initToolbar() {
        this.toolbar = findViewById(R.id.toolbar);
        this.titleView = findViewById(R.id.tv_title);
        this.toolbar.setTitle("");
        setSupportActionBar(this.toolbar);
        this.titleView = findViewById(R.id.tv_title);
        this.titleView.setText(R.string.host_event);
        this.toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventList00Activity.this.exitActivity();
            }
        });
    }

    /**
     * The adapter wraps the static events list and shows row actions only in push mode.
     * Registering the event callback for deviceId routes download reports for this device to the
     * RecordListener methods below.
     */
    private void initView() {
        this.rootLayout = findViewById(R.id.event_list_activity);
        this.eventListView = findViewById(R.id.ls_event);
        this.eventAdapter = new RecordListAdapter(this, events, this.hostDev.name);
        this.eventAdapter.setListener(this);
        this.eventAdapter.setShowActions(this.isPush);
        this.eventListView.setAdapter(this.eventAdapter);
        this.connectionManager.setEventCallback(this.deviceId, this);
    }

    /**
     * Inflates the span-picker layout once; showPopupMenu wraps this same view in a new
     * PopupWindow on each menu click.
     */
    private void initPopup() {
        this.popupView = View.inflate(this, R.layout.popwindowlayout, null);
        this.popupListView = this.popupView.findViewById(R.id.lv_popwin_list);
        initPopupList();
    }

    /**
     * Each entry joins a label and a day count with a comma. The click handler parses the row tag
     * as an int and compares it with these counts, with 1825 opening the custom range dialog.
     */
    public void initPopupList() {
        this.popupItems.add(getString(R.string.event_list00_one_day) + ",1");
        this.popupItems.add(getString(R.string.event_list00_three_day) + ",3");
        this.popupItems.add(getString(R.string.event_list00_one_week) + ",7");
        this.popupItems.add(getString(R.string.event_list00_one_month) + ",30");
        this.popupItems.add(getString(R.string.event_list00_one_year) + ",365");
        this.popupItems.add(getString(R.string.event_list00_all) + ",1825");
        this.popupAdapter = new SensorPopAdapter2(this, this.popupItems, 1);
        this.popupListView.setAdapter(this.popupAdapter);
    }

    /**
     * initPopupList appends to this list without clearing it, so calling it again would add every
     * span a second time.
     */
    private List<String> popupItems = new ArrayList<>();

    /**
     * Creates a new wrap-content (-2) PopupWindow each time. The background drawable together with
     * outside-touchable lets a touch outside the popup dismiss it. The popup is anchored top-right
     * just under the toolbar.
     */
    private void showPopupMenu(final MenuItem menuItem) {
        this.popupWindow = new PopupWindow(this.popupView, -2, -2);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Looks up the platform status bar height. When the resource is missing, the offset stays
        // 0 and the popup sits at toolbar height. For example, a 72 px status bar and a 168 px
        // toolbar give a y offset of 240.
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int top = 0;
        if (identifier > 0) {
            top = getResources().getDimensionPixelSize(identifier);
        }
        this.popupWindow.showAtLocation(this.rootLayout, Gravity.TOP | Gravity.RIGHT, 0, top + this.toolbar.getHeight());
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams attributes = EventList00Activity.this.getWindow().getAttributes();
                attributes.alpha = 1.0f;
                EventList00Activity.this.getWindow().setAttributes(attributes);
            }
        });
        // Dims the whole window to half opacity while the popup shows; the dismiss listener set
        // just above restores it to 1.0.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = 0.5f;
        getWindow().setAttributes(attributes);
        // The listener is replaced each time the popup opens; it captures the menuItem passed to
        // this call.
        this.popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                TextView textView = view.findViewById(R.id.tv_sensor_name);
                // The menu title takes the chosen row's text before the choice is acted on;
                // cancelling the custom dialog puts the old title back.
                menuItem.setTitle(textView.getText().toString());
                int tag = Integer.parseInt(textView.getTag().toString());
                // The value 1825 opens a date-time range dialog in place of a fixed span. It is
                // bounded by a fixed earliest time and the current minute, and it starts at now
                // minus the last fixed span. For example, with days = 7 it starts seven days
                // before now.
                if (tag == 1825) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    String format = simpleDateFormat.format(new Date());
                    Calendar instance = Calendar.getInstance();
                    instance.add(Calendar.DAY_OF_YEAR, -EventList00Activity.this.days);
                    final DateRangeDialog dateRangeDialog = new DateRangeDialog(EventList00Activity.this, new DateRangeDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm(String start, String stop) {
                            EventList00Activity.this.startTime = start;
                            EventList00Activity.this.stopTime = stop;
                            // The confirmed strings go straight to requestEventListInRange, which
                            // parses them with the same pattern used to format the dialog bounds.
                            EventList00Activity.this.requestEventListInRange(start, stop, EventList00Activity.defaultType);
                        }
                    }, new DateRangeDialog.OnCancelListener() {
                        @Override
                        public void onCancel() {
                            // Restore the title of the previously selected range
                            int i = EventList00Activity.this.days;
                            if (i == 1) {
                                EventList00Activity.this.menuItem.setTitle(R.string.event_list00_one_day);
                            } else if (i == 3) {
                                EventList00Activity.this.menuItem.setTitle(R.string.event_list00_three_day);
                            } else if (i == 7) {
                                EventList00Activity.this.menuItem.setTitle(R.string.event_list00_one_week);
                            } else if (i == 30) {
                                EventList00Activity.this.menuItem.setTitle(R.string.event_list00_one_month);
                            } else if (i == 365) {
                                EventList00Activity.this.menuItem.setTitle(R.string.event_list00_one_year);
                            }
                        }
                    }, "1970-01-01 00:01", format);
                    dateRangeDialog.setShowTime(true);
                    dateRangeDialog.setLoop(true);
                    dateRangeDialog.show(simpleDateFormat.format(instance.getTime()));
                } else {
                    // Only fixed spans update days, so a later custom-dialog cancel can restore
                    // this span's title.
                    EventList00Activity.this.days = tag;
                    EventList00Activity.this.requestEventList(tag);
                }
                // Closes the popup in both branches; the range dialog is a separate window and
                // stays open.
                if (EventList00Activity.this.popupWindow != null) {
                    EventList00Activity.this.popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Runs only when checkDeviceOnline passes. It empties events, including a pinned push event,
     * which the end-of-list handling adds back. It asks for events from now minus spanDays to now
     * with type 0. For example, spanDays = 3 covers the 72 hours up to the current time. Replies
     * arrive in dataHandler as what 793.
     */
    public void requestEventList(int spanDays) {
        if (checkDeviceOnline(this, this.hostDev)) {
            // An existing dialog, such as the one onCreate shows while connecting, is reused
            // rather than stacked.
            if (this.loadingDialog == null) {
                this.loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_loading), false, 30);
                this.loadingDialog.show();
            }
            if (events.size() > 0) {
                events.clear();
            }
            Calendar from = Calendar.getInstance();
            from.add(Calendar.DAY_OF_YEAR, -spanDays);
            Calendar to = Calendar.getInstance();
            Log.i("aaaa", "startTime:" + from.toString() + "--stopTime:" + to.toString());
            CameraCommand cameraCommand = new CameraCommand(this.deviceId, 0, 792, SMsgAVIoctrlListEventReq.parseConent(this.hostDev.ch, from.getTimeInMillis(), to.getTimeInMillis(), (byte) 0, (byte) 0));
            this.connectionManager.sendCommand(cameraCommand);
        }
    }

    /**
     * Unlike requestEventList, this always creates a new loading dialog and passes the caller's
     * event type. If either string does not match "yyyy-MM-dd HH:mm", the ParseException is only
     * printed, and no request is sent after the list has been cleared and the dialog shown.
     */
    public void requestEventListInRange(String start, String stop, int eventType) {
        if (checkDeviceOnline(this, this.hostDev)) {
            this.loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_loading), false, 30);
            this.loadingDialog.show();
            events.clear();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            Calendar from = Calendar.getInstance();
            Calendar to = Calendar.getInstance();
            try {
                from.setTime(simpleDateFormat.parse(start));
                to.setTime(simpleDateFormat.parse(stop));
                Log.i("aaaa", "startTime:" + start + "--stopTime:" + stop);
                CameraCommand cameraCommand = new CameraCommand(this.deviceId, 0, 792, SMsgAVIoctrlListEventReq.parseConent(this.hostDev.ch, from.getTimeInMillis(), to.getTimeInMillis(), (byte) eventType, (byte) 0));
                this.connectionManager.sendCommand(cameraCommand);
            } catch (ParseException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Unless a download is running, the static downloadingPosition is reset. The listener and
     * event callback are registered again, and the list is redrawn so row state changes since the
     * last pause appear.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!this.isDownloading) {
            downloadingPosition = -1;
        }
        this.connectionManager.setListener(this);
        this.connectionManager.setEventCallback(this.deviceId, this);
        this.eventAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * The stop request carries RecodeDateActivity.selectedCamId and is sent only when the device
     * is online. The local state is reset in every case. setLogin with false and null pairs with
     * the setLogin(did, true, path) call made when reply 33069 arrives.
     */
    public void stopDownload() {
        if (checkDeviceOnline(this, this.hostDev)) {
            byte[] createBuff = SIoctrlStopDownloadFileReq.createBuff(RecodeDateActivity.selectedCamId);
            this.connectionManager.sendCommand(new CameraCommand(this.deviceId, 0, 33070, createBuff));
        }
        downloadingPosition = -1;
        this.isDownloading = false;
        this.connectionManager.setLogin(this.deviceId, false, null);
    }

    // Orders events newest first.
    public class TimeDescComparator implements Comparator {
        /**
         * Fields hold the last compared pair between calls; each compare overwrites all four.
         */
        SAvEvent2 avEvent0 = null;
        SAvEvent2 avEvent1 = null;
        STimeDay stime0 = null;
        STimeDay stime1 = null;

        @Override
        public int compare(Object lhs, Object rhs) {
            this.avEvent0 = (SAvEvent2) lhs;
            this.avEvent1 = (SAvEvent2) rhs;
            this.stime0 = new STimeDay(this.avEvent0.utctime);
            this.stime1 = new STimeDay(this.avEvent1.utctime);
            // Compares STimeDay millis built from each utctime. Equal times return 1, the same as
            // an older left-hand event.
            if (this.stime0.getTimeInMillis() > this.stime1.getTimeInMillis()) {
                return -1;
            }
            return 1;
        }
    }

    @Override
    public void onDownloadProgress(final int bytes) {
        Message obtainMessage = this.downloadHandler.obtainMessage();
        obtainMessage.what = 2;
        obtainMessage.arg1 = bytes;
        this.downloadHandler.sendMessage(obtainMessage);
    }

    /**
     * Packs the result code and path into a String array for downloadHandler's case 0.
     */
    @Override
    public void onDownloadComplete(int result, String path) {
        String[] resultAndPath = {String.valueOf(result), path};
        Message obtainMessage = Message.obtain();
        obtainMessage.what = 0;
        obtainMessage.obj = resultAndPath;
        this.downloadHandler.sendMessage(obtainMessage);
    }

    @Override
    public void onPlay(int al, String way) {
        if (this.isDownloading) {
            ToastUtil.showToast(this, getString(R.string.recode_downloading));
        } else {
            Intent intent = new Intent(this, VideoPalyActivity.class);
            intent.putExtra("_did", this.deviceId);
            intent.putExtra("postion", al);
            intent.putExtra("way", way);
            intent.putExtra("stimeday", new STimeDay(events.get(al).utctime).getTimeInMillis());
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick2(byte[] time, int position) {
        if (this.isDownloading) {
            ToastUtil.showToast(this, getString(R.string.recode_downloading));
        } else if (checkDeviceOnline(this, this.hostDev)) {
            Intent intent;
            SAvEvent2 avEvent = events.get(position);
            if (avEvent.event_file_download_path == null) {
                intent = new Intent(this, PlayRecordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("did", this.deviceId);
                bundle.putInt("index", position);
                bundle.putByteArray("time", time);
                bundle.putInt("camindex", avEvent.camindex);
                bundle.putByteArray("filepath", avEvent.filepath);
                intent.putExtras(bundle);
                startActivity(intent);
                return;
            }
            intent = new Intent(this, VideoPalyActivity.class);
            intent.putExtra("_did", this.deviceId);
            intent.putExtra("postion", position);
            intent.putExtra("way", "recode");
            intent.putExtra("stimeday", new STimeDay(events.get(position).utctime).getTimeInMillis());
            startActivity(intent);
        }
    }

    /**
     * Sets the row's downloaded byte count and redraws the whole list.
     */
    private void updateDownloadProgress(int position, int downloadedSize) {
        events.get(position).event_file_download_size = downloadedSize;
        this.eventAdapter.notifyDataSetChanged();
    }

    /**
     * Bound to the main thread's looper, because the activity is constructed there. what 0 is
     * completion, 1 is the stop confirmation and 2 is progress.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Marks the row complete (status 4, size equal to the full size). It saves the
                // local path under deviceId + "_" + event seconds; the 793 reply reads that key to
                // restore downloaded rows. For example, an event at 1234567890000 ms gives the key
                // deviceId_1234567890.
                case 0:
                    if (EventList00Activity.this.loadingDialog != null) {
                        EventList00Activity.this.loadingDialog.dismiss();
                        EventList00Activity.this.loadingDialog = null;
                    }
                    EventList00Activity.this.isDownloading = false;
                    // When downloadingPosition is already -1, for example after a confirmed stop,
                    // nothing is recorded and only the dialog and flag are reset.
                    if (EventList00Activity.downloadingPosition != -1) {
                        String[] strArr = (String[]) message.obj;
                        SAvEvent2 event = EventList00Activity.events.get(EventList00Activity.downloadingPosition);
                        event.download_status = 4;
                        event.event_file_download_size = event.event_file_all_size;
                        STimeDay stime = new STimeDay(event.utctime);
                        CommUtil.setStringPref(EventList00Activity.this, EventList00Activity.this.deviceId + "_" + (stime.getTimeInMillis() / 1000), event.event_file_download_path);
                        EventList00Activity.downloadingPosition = -1;
                        EventList00Activity.this.eventAdapter.notifyDataSetChanged();
                        break;
                    }
                    break;
                // Reached from both onDownloadStopped and onCancelDownload. Choosing cancel only
                // closes the dialog and leaves the download state as it is. Choosing OK clears the
                // row's sizes and path, then calls stopDownload.
                case 1:
                    Log.i("aaaa", "DOWN_STOP_CODE");
                    final MessageDialog dialog = new MessageDialog();
                    dialog.show(EventList00Activity.this, EventList00Activity.this.getText(R.string.dialog_hint).toString(), EventList00Activity.this.getString(R.string.recode_cancel_downloading), EventList00Activity.this.getText(R.string.cancel).toString(), EventList00Activity.this.getText(R.string.ok).toString(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            if (EventList00Activity.downloadingPosition != -1) {
                                SAvEvent2 event = EventList00Activity.events.get(EventList00Activity.downloadingPosition);
                                event.download_status = 0;
                                event.event_file_download_size = 0;
                                event.event_file_all_size = 0;
                                event.event_file_download_path = null;
                            }
                            EventList00Activity.this.stopDownload();
                            EventList00Activity.this.eventAdapter.notifyDataSetChanged();
                        }
                    });
                    break;
                // Adds each chunk to the row's running count. For example, 4096 bytes already
                // received plus arg1 = 1024 gives 5120. Chunks arriving after downloadingPosition
                // was reset are dropped.
                case 2:
                    if (EventList00Activity.downloadingPosition != -1) {
                        int size = EventList00Activity.events.get(EventList00Activity.downloadingPosition).event_file_download_size + message.arg1;
                        int allSize = EventList00Activity.events.get(EventList00Activity.downloadingPosition).event_file_all_size;
                        EventList00Activity.events.get(EventList00Activity.downloadingPosition).event_file_download_size = size;
                        EventList00Activity.this.updateDownloadProgress(EventList00Activity.downloadingPosition, size);
                        break;
                    }
                    break;
            }
            super.handleMessage(message);
        }
    };

    @Override
    public void onDownloadStopped(int reason) {
        this.downloadHandler.sendEmptyMessage(1);
    }

    @Override
    public void onCancelDownload(int position) {
        this.downloadHandler.sendEmptyMessage(1);
    }

    @Override
    public void onDownload(int i) {
        if (this.downloadingPosition != -1) {
            ToastUtil.showToast(this, getString(R.string.recode_downloading));
            return;
        }
        if (checkDeviceOnline(this, this.hostDev)) {
            this.isDownloading = true;
            this.downloadingPosition = i;
            SAvEvent2 avEvent2 = events.get(i);
            avEvent2.download_status = 1;
            this.eventAdapter.notifyDataSetChanged();
            byte[] reqByte = SIoctrlDownloadFileReq.createBuff(0, avEvent2.utctime, avEvent2.filepath);
            CameraCommand cameraCommand = new CameraCommand(this.deviceId, 0, 33068, reqByte);
            this.connectionManager.sendCommand(cameraCommand);
        }
    }

    @Override
    public void onDelete(final int position) {
        final MessageDialog dialog = new MessageDialog();
        dialog.show(this, getText(R.string.dialog_hint).toString(), getString(R.string.host_delete_video), getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                SAvEvent2 avEvent2 = EventList00Activity.events.get(position);
                File file = new File(avEvent2.event_file_download_path);
                if (file.exists()) {
                    file.delete();
                }
                STimeDay stime = new STimeDay(avEvent2.utctime);
                CommUtil.setStringPref(EventList00Activity.this, EventList00Activity.this.deviceId + "_" + (stime.getTimeInMillis() / 1000), "");
                avEvent2.download_status = 0;
                avEvent2.event_file_download_path = null;
                avEvent2.event_file_all_size = 0;
                avEvent2.event_file_download_size = 0;
                EventList00Activity.this.eventAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_only_text, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        this.menuItem = menuItem;
        if (menuItem.getItemId() != R.id.action_text) {
            return super.onOptionsItemSelected(menuItem);
        }
        showPopupMenu(menuItem);
        return true;
    }

    /**
     * Returns true only when online is 2. The values 1 and 3 and 0 each show their own toast and
     * return false; any other value, or a null record, returns false without a toast.
     */
    public boolean checkDeviceOnline(Context context, HostDevBean hostDevBean) {
        if (hostDevBean == null) {
            return false;
        }
        if (hostDevBean.online == 2) {
            return true;
        }
        if (hostDevBean.online == 1) {
            ToastUtil.showToast(context, context.getString(R.string.connstus_connecting));
            return false;
        } else if (hostDevBean.online == 3) {
            ToastUtil.showToast(context, context.getString(R.string.connstus_wrong_password));
            return false;
        } else if (hostDevBean.online != 0) {
            return false;
        } else {
            ToastUtil.showToast(context, context.getString(R.string.connstus_disconnect));
            return false;
        }
    }

    /**
     * what is a connection status from onStatusChanged (resp is null) or the first int of an alarm
     * payload from onAlarmChanged (resp holds its bytes). Messages whose did has no host record
     * are dropped before the switch.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message message_0) {
            super.handleMessage(message_0);
            Bundle bundle = message_0.getData();
            byte[] respBytes = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            HostDevBean device = HostFragment.findHost(EventList00Activity.this, did);
            if (device == null) {
                return;
            }
            SAvEvent2 avEvent1;
            switch (message_0.what) {
                // Marks the device offline. The disconnect toast and dialog dismissal apply only
                // to this screen's device while a load is waiting.
                case 0:
                    if (did.equals(EventList00Activity.this.deviceId) && EventList00Activity.this.loadingDialog != null) {
                        EventList00Activity.this.loadingDialog.dismiss();
                        EventList00Activity.this.loadingDialog = null;
                        ToastUtil.showToast(EventList00Activity.this, EventList00Activity.this.getString(R.string.connstus_disconnect));
                    }
                    device.online = 0;
                    break;
                case 1:
                    device.online = 1;
                    break;
                // A device of type 1 is answered with a login command 16 carrying the password
                // bytes, and it stays in state 1 until reply 16. Every other type goes straight to
                // state 2.
                case 2:
                    int type = EventList00Activity.this.connectionManager.getDeviceType(did);
                    if (type == 1) {
                        device.online = 1;
                        CameraCommand cameraCommand = new CameraCommand(did, 0, 16, ToastUtil.LoginReq.create(device.pw.getBytes()));
                        EventList00Activity.this.connectionManager.sendCommand(cameraCommand);
                        Log.i("aaaa", "event IOCTRL_DEV_LOGIN sent did:" + device.did);
                    } else {
                        if (did.equals(EventList00Activity.this.deviceId) && EventList00Activity.this.loadingDialog != null) {
                            EventList00Activity.this.loadingDialog.dismiss();
                            EventList00Activity.this.loadingDialog = null;
                            ToastUtil.showToast(EventList00Activity.this, EventList00Activity.this.getString(R.string.connstus_connected));
                        }
                        device.online = 2;
                    }
                    break;
                case 3:
                    device.online = 3;
                    ToastUtil.showToast(EventList00Activity.this, EventList00Activity.this.getString(R.string.connstus_wrong_password));
                    break;
                // A first int of 0 accepts the login and sets state 2; anything else sets state 3.
                // In push mode it then asks for the camera list (33110), and the loading dialog
                // stays up until reply 33111.
                case 16:
                    if (ByteUtils.readInt(respBytes, 0) == 0) {
                        device.online = 2;
                        if (EventList00Activity.this.isPush) {
                            CameraCommand cameracommand = new CameraCommand(EventList00Activity.this.hostDev.did, 0, 33110, ToastUtil.CamListReq.create(EventList00Activity.this.hostDev.ch));
                            EventList00Activity.this.connectionManager.sendCommand(cameracommand);
                        } else if (did.equals(EventList00Activity.this.deviceId) && EventList00Activity.this.loadingDialog != null) {
                            EventList00Activity.this.loadingDialog.dismiss();
                            EventList00Activity.this.loadingDialog = null;
                            ToastUtil.showToast(EventList00Activity.this, EventList00Activity.this.getString(R.string.connstus_connected));
                        }
                    } else {
                        device.online = 3;
                        if (did.equals(EventList00Activity.this.deviceId) && EventList00Activity.this.loadingDialog != null) {
                            EventList00Activity.this.loadingDialog.dismiss();
                            EventList00Activity.this.loadingDialog = null;
                            ToastUtil.showToast(EventList00Activity.this, EventList00Activity.this.getString(R.string.connstus_wrong_password));
                        }
                    }
                    break;
                // Page layout is a 16-byte header (total at 4, count at 8, a byte at 12, end flag
                // at 13) followed by count records of SAvEvent2.getTotalSize() bytes each. The
                // dialog closes on the first page. A reply shorter than 16 bytes is ignored.
                case 793:
                    if (EventList00Activity.this.loadingDialog != null) {
                        EventList00Activity.this.loadingDialog.dismiss();
                        EventList00Activity.this.loadingDialog = null;
                    }
                    if (respBytes == null || respBytes.length < 16) {
                        break;
                    }
                    ByteUtils.readInt(respBytes, 0);
                    int total = ByteUtils.readInt(respBytes, 4);
                    int count = ByteUtils.readInt(respBytes, 8);
                    byte totalticket = respBytes[12];
                    byte endflag = respBytes[13];
                    Log.i("aaaa", "total:" + total + "--count:" + count + "--endflg:" + endflag);
                    if (count > 0) {
                        byte[] eventBytes0 = new byte[SAvEvent2.getTotalSize()];
                        for (int i = 0; i < count; i++) {
                            // Stops at the first record that would run past the array. For
                            // example, with count 3 but a length of only 16 + 2 records, only two
                            // events are read.
                            if ((SAvEvent2.getTotalSize() * i) + 16 + SAvEvent2.getTotalSize() > respBytes.length) {
                                break;
                            }
                            System.arraycopy(respBytes, (SAvEvent2.getTotalSize() * i) + 16, eventBytes0, 0, SAvEvent2.getTotalSize());
                            SAvEvent2 event = new SAvEvent2(eventBytes0);
                            STimeDay day = new STimeDay(event.utctime);
                            // In push mode, the device's own copy of the pushed event, matched by
                            // whole seconds, is skipped, because pushEvent itself is pinned at
                            // index 0 after the last page.
                            if (EventList00Activity.this.isPush) {
                                Log.i("aaaa", "eventtime:" + (day.getTimeInMillis() / 1000) + "--time:" + EventList00Activity.this.pushTime);
                                if ((day.getTimeInMillis() / 1000) == EventList00Activity.this.pushTime) {
                                    Log.i("aaaa", "eventtime:" + (day.getTimeInMillis() / 1000) + "--time:" + EventList00Activity.this.pushTime);
                                    // The pushed event is already at the top of the list
                                    continue;
                                }
                            }
                            // Uses the same deviceId_seconds key that download completion writes
                            // and delete blanks; a null or empty value means the clip is not
                            // stored locally.
                            String path = CommUtil.getStringPref(EventList00Activity.this, EventList00Activity.this.deviceId + "_" + (day.getTimeInMillis() / 1000));
                            if (path == null || "".equals(path)) {
                                event.download_status = 0;
                            } else {
                                event.download_status = 4;
                                event.event_file_download_path = path;
                            }
                            // The name comes from the host's camera list by index; when nothing
                            // matches, devname keeps whatever the SAvEvent2 constructor gave it.
                            for (ToastUtil.CamInfo camInfo : EventList00Activity.this.hostDev.getstCamList()) {
                                if (camInfo.index == event.camindex) {
                                    event.devname = ToastUtil.bytesToName(camInfo.name);
                                    break;
                                }
                            }
                            EventList00Activity.events.add(event);
                        }
                    } else {
                        ToastUtil.showToast(EventList00Activity.this, EventList00Activity.this.getString(R.string.recode_no_recode_files));
                        EventList00Activity.this.eventAdapter.notifyDataSetChanged();
                    }
                    // The list is sorted and redrawn only on the page with end flag 1, so earlier
                    // pages build up without being shown. The push event is inserted after
                    // sorting, so it stays first whatever its time.
                    if (endflag == 1) {
                        if (EventList00Activity.this.loadingDialog != null) {
                            EventList00Activity.this.loadingDialog.dismiss();
                            EventList00Activity.this.loadingDialog = null;
                        }
                        Collections.sort(EventList00Activity.events, new TimeDescComparator());
                        if (EventList00Activity.this.isPush) {
                            for (ToastUtil.CamInfo camInfo2 : EventList00Activity.this.hostDev.getstCamList()) {
                                if (camInfo2.index == EventList00Activity.this.pushEvent.camindex) {
                                    EventList00Activity.this.pushEvent.devname = ToastUtil.bytesToName(camInfo2.name);
                                    break;
                                }
                            }
                            EventList00Activity.events.add(0, EventList00Activity.this.pushEvent);
                        }
                        EventList00Activity.this.eventAdapter.notifyDataSetChanged();
                    }
                    break;
                // A positive size starts the transfer. It records the size, builds the path as
                // getVideoPath(did) + event seconds + ".mp4" (1234567890 gives "…1234567890.mp4"),
                // and passes it to setLogin. Any other size only shows a failure toast. Both
                // branches assume downloadingPosition points at a row.
                case 33069:
                    int fileSize = ByteUtils.readInt(respBytes, 0);
                    if (fileSize > 0) {
                        EventList00Activity.events.get(EventList00Activity.downloadingPosition).event_file_all_size = fileSize;
                        Log.i("aaaa", "list.get(temp_postion).event_file_all_size = " + EventList00Activity.events.get(EventList00Activity.downloadingPosition).event_file_all_size);
                        EventList00Activity.this.fileTotalSize = (long) fileSize;
                        avEvent1 = EventList00Activity.events.get(EventList00Activity.downloadingPosition);
                        long timeInSeconds = new STimeDay(avEvent1.utctime).getTimeInMillis() / 1000L;
                        EventList00Activity.events.get(EventList00Activity.downloadingPosition).event_file_download_path = CommUtil.getVideoPath(EventList00Activity.this, did) + timeInSeconds + ".mp4";
                        EventList00Activity.this.connectionManager.setLogin(did, true, EventList00Activity.events.get(EventList00Activity.downloadingPosition).event_file_download_path);
                        EventList00Activity.this.eventAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(EventList00Activity.this, EventList00Activity.this.getString(R.string.downloading_failed));
                    }
                    break;
                // Answer to the stop request; stopDownload has already reset all local state.
                case 33071:
                    ByteUtils.readInt(respBytes, 0);
                    break;
                // Layout is an int count at offset 0, then CamInfo.getSize()-byte records from
                // offset 4; no record is parsed unless the reply is at least 52 bytes. The host's
                // list is emptied first, so a short reply leaves it empty.
                case 33111:
                    if (EventList00Activity.this.loadingDialog != null) {
                        EventList00Activity.this.loadingDialog.dismiss();
                        EventList00Activity.this.loadingDialog = null;
                    }
                    int camCount = ByteUtils.readInt(respBytes, 0);
                    device.clearstCamList();
                    if (camCount > 0 && respBytes.length >= 52) {
                        byte[] tempByte = new byte[ToastUtil.CamInfo.getSize()];
                        for (int i = 0; i < camCount; i++) {
                            if ((ToastUtil.CamInfo.getSize() * i) + 4 + ToastUtil.CamInfo.getSize() > respBytes.length) {
                                break;
                            }
                            System.arraycopy(respBytes, (ToastUtil.CamInfo.getSize() * i) + 4, tempByte, 0, ToastUtil.CamInfo.getSize());
                            ToastUtil.CamInfo camInfo_1 = new ToastUtil.CamInfo(tempByte);
                            Log.i("aaaa", "cam name = " + ToastUtil.bytesToString(camInfo_1.name));
                            device.addStCamera(camInfo_1);
                        }
                    }
                    // Names pushEvent after the camera list is refreshed, which covers a push
                    // launch where onCreate found no cameras yet.
                    if (EventList00Activity.this.hostDev.getstCamList().size() > 0) {
                        for (ToastUtil.CamInfo caminfo_3 : EventList00Activity.this.hostDev.getstCamList()) {
                            if (caminfo_3.index == EventList00Activity.this.pushEvent.camindex) {
                                EventList00Activity.this.pushEvent.devname = ToastUtil.bytesToName(caminfo_3.name);
                                break;
                            }
                        }
                    }
                    Log.i("aaaa", "adapter.notifyDataSetChanged list size:" + EventList00Activity.events.size());
                    EventList00Activity.this.eventAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onStatusChanged(ActionData dataPack) {
        if (dataPack != null) {
            String did = dataPack.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            Message message = dataHandler.obtainMessage();
            message.what = dataPack.status;
            message.setData(bundle);
            dataHandler.sendMessage(message);
        }
    }

    @Override
    public void onListReceived(ArrayList<LanDeviceInfo> list) {
    }

    @Override
    public void onActionReceived(ActionData actionData) {
    }

    @Override
    public void onEventReceived(ActionData actionData) {
    }

    @Override
    public void onAlarmChanged(ActionData dataPack) {
        byte[] sb = null;
        if (dataPack != null) {
            IntBytePair temp = dataPack.payload;
            sb = temp.bytes;
            int[] itSub = temp.ints;
            String did = dataPack.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", sb);
            Message message = dataHandler.obtainMessage();
            message.what = itSub[0];
            message.setData(bundle);
            dataHandler.sendMessage(message);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.event_list00_activity);
        // The screen is kept on while this activity is visible, which covers long list loads and
        // downloads.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.offsetView = findViewById(R.id.view_need_offset);
        StatusBarUtil.setTranslucentForImageView(this, 0, this.offsetView);
        // Returning here leaves the layout shown with no toolbar, adapter or host set up.
        this.connectionManager = DeviceConnectionManager.getInstance();
        if (this.connectionManager == null) {
            ToastUtil.showToast(this, getString(R.string.init_fail));
            return;
        }
        Intent intent = getIntent();
        // When the "os" preference is "8", extras are read as strings from the bundle; otherwise
        // booleans and ints are read first, with string fallbacks.
        if (InputValidator.getPrefString(this, "os", "").equals("8")) {
            intent = getIntent();
            Bundle b1 = getIntent().getExtras();
            this.isPush = b1.getString("pushflag", "").equals("true");
            if (this.isPush) {
                this.deviceId = b1.getString("did");
                this.camIndex = Integer.parseInt(b1.getString("dsIndex", "0"));
                // The int extra is read first, and a non-empty string extra with the same key
                // replaces it. For example, "1234567890" gives pushTime = 1234567890.
                this.pushTime = intent.getIntExtra("timescale", 0);
                String itemp = getIntent().getStringExtra("timescale");
                if (itemp != null && itemp.length() > 0) {
                    this.pushTime = Integer.parseInt(itemp);
                }
                // The type defaults to 5 on this path and to 1 on the other path when "mesg_type"
                // is missing.
                this.pushEvent.event = (byte) Integer.parseInt(b1.getString("mesg_type", "5"));
                Log.i("aaaa", "bundlepush:" + b1 + "\nDID:" + this.deviceId + "chn:" + this.camIndex + "ispush:" + this.isPush + "time:" + this.pushTime);
                // Seconds become millis in long arithmetic (1234567890 × 1000 = 1234567890000) and
                // then become local calendar fields. Month gets +1 because Calendar months start
                // at 0. The first 8 STimeDay bytes are copied into utctime.
                if (this.pushTime > 0) {
                    Calendar instance2 = Calendar.getInstance();
                    instance2.setTimeInMillis(this.pushTime * 1000);
                    byte[] parseContent2 = STimeDay.parseContent(instance2.get(Calendar.YEAR), instance2.get(Calendar.MONTH) + 1, instance2.get(Calendar.DAY_OF_MONTH), instance2.get(Calendar.DAY_OF_WEEK), instance2.get(Calendar.HOUR_OF_DAY), instance2.get(Calendar.MINUTE), instance2.get(Calendar.SECOND));
                    System.arraycopy(parseContent2, 0, this.pushEvent.utctime, 0, 8);
                }
                this.pushEvent.filepath = "FFFF".getBytes();
                this.pushEvent.camindex = this.camIndex;
                // Loads the saved devices from the database when the shared host list is empty, so
                // findHost below can resolve deviceId.
                if (HostFragment.hostDevices.size() == 0) {
                    HostFragment.hostDevices = DatabaseHelper.getInstance(getApplicationContext()).queryDevices(0);
                }
                // Pinned before any reply arrives, so the list shows the pushed event at once.
                events.add(0, this.pushEvent);
            } else if (intent != null) {
                this.deviceId = intent.getStringExtra("_did");
            }
        } else {
            // Accepts the flag either as a boolean extra or as the string "true".
            this.isPush = getIntent().getBooleanExtra("pushflag", false);
            String pushflag = getIntent().getStringExtra("pushflag");
            if (pushflag != null && "true".equals(pushflag) && !this.isPush) {
                this.isPush = true;
            }
            if (this.isPush) {
                this.deviceId = getIntent().getStringExtra("did");
                this.pushTime = intent.getIntExtra("timescale", 0);
                String itemp = getIntent().getStringExtra("timescale");
                if (itemp != null && itemp.length() > 0) {
                    this.pushTime = Integer.parseInt(itemp);
                }
                String mesgtype = getIntent().getStringExtra("mesg_type");
                int type;
                if (mesgtype != null && mesgtype.length() > 0) {
                    type = Integer.parseInt(mesgtype);
                } else {
                    type = 1;
                }
                this.pushEvent.event = (byte) type;
                this.pushEvent.filepath = "FFFF".getBytes();
                // Camera index from the int extra, replaced by a non-empty string extra of the
                // same key.
                this.camIndex = intent.getIntExtra("dsIndex", 0);
                String chntemp = intent.getStringExtra("dsIndex");
                if (chntemp != null && chntemp.length() > 0) {
                    this.camIndex = Integer.parseInt(chntemp);
                }
                Log.i("aaaa", "time:" + this.pushTime + "-type:" + type + "--chn:" + this.camIndex);
                this.pushEvent.camindex = this.camIndex;
                this.pushEvent.download_status = 0;
                if (this.pushTime > 0) {
                    Calendar instance2 = Calendar.getInstance();
                    instance2.setTimeInMillis(this.pushTime * 1000);
                    byte[] parseContent2 = STimeDay.parseContent(instance2.get(Calendar.YEAR), instance2.get(Calendar.MONTH) + 1, instance2.get(Calendar.DAY_OF_MONTH), instance2.get(Calendar.DAY_OF_WEEK), instance2.get(Calendar.HOUR_OF_DAY), instance2.get(Calendar.MINUTE), instance2.get(Calendar.SECOND));
                    System.arraycopy(parseContent2, 0, this.pushEvent.utctime, 0, 8);
                }
                if (HostFragment.hostDevices.size() == 0) {
                    HostFragment.hostDevices = DatabaseHelper.getInstance(getApplicationContext()).queryDevices(0);
                }
                events.add(0, this.pushEvent);
            } else if (intent != null) {
                this.deviceId = intent.getStringExtra("_did");
            }
        }
        // Without a matching host record, the screen is replaced by SplashScreenActivity.
        this.hostDev = HostFragment.findHost(this, this.deviceId);
        if (this.hostDev == null) {
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
            return;
        }
        // In push mode a connection is created and started with the stored password only when none
        // exists yet for this did; the listener is registered either way.
        if (this.isPush) {
            DeviceConnectionManager.getInstance().setContext(getApplicationContext());
            DeviceConnectionManager.getInstance().adjustBufferSize(getApplicationContext(), CommUtil.getBufferSize(this));
            if (this.connectionManager.findConnection(this.hostDev.did) == null) {
                this.connectionManager.getOrCreateConnection(this.hostDev.did);
                this.connectionManager.setBufferSize(this.hostDev.did, 126);
                this.connectionManager.startWithPassword(this.hostDev.did, this.hostDev.pw);
            }
            this.connectionManager.setListener(this);
        } else {
            int type = this.hostDev.online;
        }
        // Names the pinned event from cameras already known; if the list is still empty, reply
        // 33111 fills the name later.
        if (this.isPush) {
            for (ToastUtil.CamInfo oneCam : this.hostDev.getstCamList()) {
                if (oneCam.index == this.camIndex) {
                    this.pushEvent.devname = ToastUtil.bytesToName(oneCam.name);
                    break;
                }
            }
        }
        // initView needs hostDev and connectionManager from above, and initPopup must run before
        // the first menu click.
        initToolbar();
        initView();
        initPopup();
        // Shows a 30-second countdown while the device is not yet online; the status and login
        // handlers dismiss it.
        if (this.hostDev.online != 2) {
            this.loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_loading), false, 30);
            this.loadingDialog.show();
        }
        // In push mode nothing is requested here; only the pinned event shows until a span is
        // picked from the menu.
        if (!this.isPush) {
            requestEventList(this.days);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
