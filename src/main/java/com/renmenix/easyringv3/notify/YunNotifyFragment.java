/*
 * Runs the SMS cloud-notify screen: a day's log list, used and remaining message counts, service
 * state, a send switch and a charge button. A UserCloudNotify event fills the counters and switch,
 * attaches the switch listener, and requests service packages, which handler case 5 stores in the
 * static serviceDetails. queryLogsByDate sends a request answered in case 1, which replaces the
 * log list. Each switch toggle sends an update answered in case 3, which records the new state in
 * cloudNotify. The charge button filters serviceDetails into a dialog, whose confirmation fills
 * static order state and starts ZhifuActivity. queryLogsByDate needs the views from onViewCreated,
 * and the switch path needs cloudNotify from an event.
 */
package com.renmenix.easyringv3.notify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renmenix.easyringv3.OrderTiJiaoActivity;
import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.ZhifuActivity;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.HostSettingDialog;
import com.renmenix.easyringv3.adapter.SmsLogAdapter;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.bean.MoreServiceDetailBean;
import com.renmenix.easyringv3.bean.ShopCarBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.dto.SmsVmsLogs;
import com.renmenix.easyringv3.dto.UserCloudNotify;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.net.OrderApi;
import com.renmenix.easyringv3.ui.MyCalendar;
import com.renmenix.easyringv3.util.ToastUtil;
import com.renmenix.easyringv3.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ValidFragment")
public class YunNotifyFragment extends Fragment implements CompoundButton.OnCheckedChangeListener
        , View.OnClickListener {

    private Context context;
    private MyCalendar myCalendar;
    private Calendar calendar;
    /**
     * Static and so shared by every instance. Case 5 replaces it with each service-info response.
     */
    public static List<MoreServiceDetailBean> serviceDetails = new ArrayList<>();
    private CountdownLoadingDialog loadingDialog;

    private ListView listView;
    private TextView dayText;
    private TextView recordCountText;
    private TextView lastMessageText;
    private TextView useCountText;
    private TextView serviceStateText;
    private SwitchButton smsSwitch;

    private TextView chargeText;

    private SmsLogAdapter logAdapter;
    /**
     * Starts as the empty list from onCreate that logAdapter wraps. Case 1 clears it, then swaps
     * it for the server's list when the status is "0".
     */
    private List<SmsVmsLogs> smsLogs;

    /**
     * Only the UserCloudNotify event sets this. updateSmsSendState reads its id, and case 3 writes
     * the confirmed send state back into it.
     */
    private UserCloudNotify cloudNotify;

    /**
     * The constructor's date. The charge dialog stores it as the purchased item's did.
     */
    private String date;

    /**
     * Static, and each four-argument construction allocates a fresh 32-byte array.
     */
    public static byte[] buffer;

    /**
     * The framework rebuilds fragments through this no-argument form, and in that case context,
     * date, calendar and myCalendar stay null.
     */
    public YunNotifyFragment() {
        // Required empty public constructor
    }

    public YunNotifyFragment(Context context, String date, Calendar calendar, MyCalendar myCalendar) {
        this.context = context;
        this.date = date;
        this.calendar = calendar;
        this.myCalendar = myCalendar;
        calendar.getActualMaximum(Calendar.DATE);
        buffer = new byte[32];
    }


    /**
     * A linear scan that keeps services whose getVilidetime() equals validTime exactly. Entries
     * with a null validity never match, and an empty serviceDetails gives an empty list.
     */
    public List<MoreServiceDetailBean> getServicesByValidTime(String validTime) {
        List<MoreServiceDetailBean> tempList = new ArrayList<>();
        for (MoreServiceDetailBean service : serviceDetails) {
            if (validTime.equals(service.getVilidetime()))
                tempList.add(service);
        }
        return tempList;
    }

    /**
     * Must run after onViewCreated, with an attached activity. Only the first ten characters of
     * date, the year-month-day part, are sent, so a shorter string throws
     * StringIndexOutOfBoundsException before any request is made.
     */
    public void queryLogsByDate(String date) {
        Log.i("AAANNMMKL", "date = " + date);
        // Kept in a field so that handler case 1 can dismiss it when the response arrives.
        loadingDialog = new CountdownLoadingDialog(getActivity(), getActivity().getString(R.string.dialog_loading),false);
        loadingDialog.show();
        dayText.setText(date);
        Map<String, String> map = new HashMap<>();
        map.put("token", CommUtil.getStringPref(getActivity(), "token"));
        map.put("queryTime", date.substring(0, 10));//年月日
        map.put("msgType", "0");

        Map<String, String> map2 = new HashMap<>();
        map2.put("url", "https://server.example/smsvms/log/list.html");
        // The what value 1 sends the response to case 1. HttpTask receives the url map first and
        // the request parameters second.
        new HttpTask(handler, 1).execute(new Map[]{map2, map});
    }

    /**
     * Expects cloudNotify to be set already. The request body is a fresh UserCloudNotify with only
     * smsIsSend assigned, serialized to JSON under "bean".
     */
    public void updateSmsSendState(int sendState) {
        String token = CommUtil.getStringPref(getActivity(), "token");
        Map<String, String> updateMap = new HashMap<>();
        updateMap.put("token", token);
        updateMap.put("cloudNotifyId", String.valueOf(cloudNotify.getId()));

        UserCloudNotify newCloud = new UserCloudNotify();
        newCloud.setSmsIsSend(sendState);//0-开启;1-关闭

        Gson bGson = new Gson();
        updateMap.put("bean", bGson.toJson(newCloud));

        Map<String, String> updateUrlMap = new HashMap<>();
        updateUrlMap.put("url", "https://server.example/user/cloudnotify/update.html");
        // The what value 3 sends the reply to case 3, which updates cloudNotify only when the
        // status is "0".
        new HttpTask(handler, 3).execute(new Map[]{updateUrlMap, updateMap});
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the fragment. All three
     * cases therefore touch views on that thread, and each one first dismisses any loading dialog
     * still showing.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // The list is cleared before the detached-activity check, so old rows are
                    // dropped even when the response arrives after the fragment has left its
                    // activity.
                    smsLogs.clear();
                    if (getActivity() == null) {
                        break;
                    }
                    logAdapter.notifyDataSetChanged();
                    if (msg.obj != null) {
                        // This format parses the log timestamps in the response into Date fields.
                        Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();


                        GsonResultBean<List<SmsVmsLogs>> cloudTips = mGson.fromJson(msg.obj.toString(), new TypeToken<GsonResultBean<List<SmsVmsLogs>>>() {
                        }.getType());
                        if (cloudTips != null) {
                            if ("0".equals(cloudTips.getStatus())) {
                                // The field and the adapter now share the server's list, so the
                                // next clear() in this case empties that list.
                                smsLogs = cloudTips.getData();
                                logAdapter.setLogs(smsLogs);
                            } else if ("-2".equals(cloudTips.getStatus())) {
                                ToastUtil.show(getActivity(), getActivity().getString(R.string.recode_no_recode_files));
                            } else {
                                ToastUtil.show(getActivity(), cloudTips.getError());
                            }
                            // Runs for every parsed status. On any status other than "0" the list
                            // was already cleared, so the line reads a count of 0.
                            recordCountText.setText(getActivity().getString(R.string.yun_notify_gong) + " " + smsLogs.size() + "  " + getActivity().getString(R.string.service_number));
                        } else {
                            ToastUtil.show(getActivity(), getString(R.string.system_error_please_connect_system_managers));
                        }
                    }
                    break;
                case 3:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (getActivity() == null) {
                        break;
                    }
                    if (msg.obj != null) {
                        Gson gson = new Gson();
                        GsonResultBean<String> resultBean = gson.fromJson(msg.obj.toString(), new TypeToken<GsonResultBean<String>>() {
                        }.getType());
                        if (resultBean != null) {
                            if ("0".equals(resultBean.getStatus())) {
                                ToastUtil.show(getActivity(), getActivity().getString(R.string.host_setting_success));
                                // The state is taken from the switch as it stands, checked giving
                                // 0 and unchecked giving 1, matching what onCheckedChanged sent.
                                cloudNotify.setSmsIsSend(smsSwitch.isChecked() ? 0 : 1);
                            } else {
                                ToastUtil.show(getActivity(), resultBean.getError());
                            }
                        } else {
                            ToastUtil.show(getActivity(), getString(R.string.system_error_please_connect_system_managers));
                        }
                    }
                    break;
                // No detached-activity check here, because this case touches no views; it only
                // replaces the static serviceDetails.
                case 5:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (msg.obj != null) {
                        Gson mGson = new Gson();
                        GsonResultBean<List<MoreServiceDetailBean>> serviceDetailTips = mGson.fromJson(msg.obj.toString(),
                                new TypeToken<GsonResultBean<List<MoreServiceDetailBean>>>() {
                                }.getType());
                        if (serviceDetailTips != null) {
                            // Any non-null parsed response replaces the list, whatever its status.
                            serviceDetails = serviceDetailTips.getData();
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUserCloudNotifyInfo(UserCloudNotify event) {
        if (event != null) {
            cloudNotify = event;
            // Used equals total minus left: a total of 100 with 30 left shows "70条" here and "30条"
            // on the next line.
            useCountText.setText(String.valueOf(event.getSmsTotalCount() - event.getSmsLeftCount()) + "条");
            lastMessageText.setText(event.getSmsLeftCount() + "条");
            if (event.getSmsState() == 0) {//0-正常,1-过期
                serviceStateText.setText(R.string.service_normal);
            } else
                serviceStateText.setText(R.string.service_gq);

            if (event.getSmsIsSend() == 0) {//0-开启;1-关闭
                smsSwitch.setChecked(true);
            } else
                smsSwitch.setChecked(false);

            // The listener is attached only after setChecked, so the first event's programmatic
            // toggle sends no update. On later events the listener is already in place, and as on
            // a CompoundButton, a setChecked that changes the state triggers an update request.
            smsSwitch.setOnCheckedChangeListener(this);
            // renewal packages of the SMS service (shop service id 3), read by case 5
            OrderApi.requestServiceInfo(getActivity(), "3", handler, 5);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch state maps to smsIsSend: checked sends 0 and unchecked sends 1.
        if (isChecked) {
            updateSmsSendState(0);
        } else {
            updateSmsSendState(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_charge:
                // The dialog opens only when the static service list is non-null and non-empty;
                // otherwise a toast says no SMS service is available.
                if (serviceDetails != null && serviceDetails.size() > 0)
                    new HostSettingDialog() {
                        @Override
                        public void onConfirm(MoreServiceDetailBean service, int valid) {
                            // payState is static and is set before ZhifuActivity starts. A price
                            // that is not numeric text makes Double.valueOf throw.
                            WXPayEntryActivity.payState = 0;
                            ShopCarBean goods = new ShopCarBean(service.getId(), String.valueOf(service.getId()), "1", service.getPrice(), service.getVilidetime(), service.getMesgid(), service.getName(), service.getMesg(), "1", true);
                            goods.setSerid(service.getId());
                            goods.setServerType(service.getServicetype());
                            // The item's did is the date given to the constructor.
                            goods.setDid(date);
                            // The static list is replaced rather than appended to, so it holds
                            // only the chosen service.
                            OrderTiJiaoActivity.selectedGoods = new ArrayList<>();
                            OrderTiJiaoActivity.selectedGoods.add(goods);
                            Intent ii = new Intent(getActivity(), ZhifuActivity.class);
                            ii.putExtra("total_price", Double.valueOf(service.getPrice()));
                            ii.putExtra("product", service.getName());
                            ii.putExtra("extracommonp", "1");
                            startActivity(ii);
                        }
                    }.showDialog(getActivity(), getServicesByValidTime("a"), 1);
                else ToastUtil.show(getActivity(), getActivity().getString(R.string.no_purchased_sms_service));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists, so onViewCreated can hand the same list to
        // SmsLogAdapter. EventBus registration spans the fragment's whole life and is paired with
        // the unregister in onDestroy.
        smsLogs = new ArrayList<SmsVmsLogs>();
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_yun_notify_message, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dayText = (TextView) view.findViewById(R.id.tv_day);
        recordCountText = (TextView) view.findViewById(R.id.tv_recode_number);
        listView = (ListView) view.findViewById(R.id.lv_yun);

        lastMessageText = (TextView) view.findViewById(R.id.tv_last_mssage);
        useCountText = (TextView) view.findViewById(R.id.tv_use_message);
        serviceStateText = (TextView) view.findViewById(R.id.tv_service_state);
        chargeText = (TextView) view.findViewById(R.id.tv_charge);
        // Charge clicks are sent to onClick, which handles only tv_charge.
        chargeText.setOnClickListener(this);

        // No listener is attached here; getUserCloudNotifyInfo attaches it after setting the
        // initial state.
        smsSwitch = (SwitchButton) view.findViewById(R.id.st_sms_switch);

        // The adapter wraps the current smsLogs reference, which case 1 later swaps through
        // setLogs.
        logAdapter = new SmsLogAdapter(getActivity(), smsLogs);


        listView.setAdapter(logAdapter);
    }

}
