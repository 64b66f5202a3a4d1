/*
 * Shows one day's voice notification log together with used and remaining minutes, the service
 * state, a call switch and a recharge button. Account data arrives as a UserCloudNotify event on
 * the main thread; it fills the views, attaches the switch listener and asks for the service
 * packages. loadLogs, updateCallForwarding and the package request all answer through
 * messageHandler, which branches on the what code each request was given (1, 3 and 5). Views must
 * be bound in onViewCreated, and an event must have arrived, before the update path can run.
 */
package com.renmenix.easyringv3.notify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.renmenix.easyringv3.adapter.HostSettingDialog;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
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
public class CloudNotifyFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	/**
	 * Each request builds and shows a new dialog into this field, and the handler case that
	 * answers dismisses it and sets it to null.
	 */
	private CountdownLoadingDialog progressDialog;

	private TextView dayView, recordCountView, lastVideoView, useVideoView,serviceStateView;
	private SwitchButton smsSwitch;
	private SmsLogAdapter adapter;

	private ListView listView;
	/**
	 * Created in onCreate and handed to the adapter in onViewCreated; case 1 clears it and, on
	 * success, replaces it with the server list, which it then passes to the adapter through
	 * setLogs.
	 */
	private List<SmsVmsLogs> logs;

	private TextView chargeView;
	private Context context;
	private String label;
	/**
	 * Set only by the event handler; updateCallForwarding reads its id and case 3 rewrites its
	 * call flag, so both depend on an event having arrived.
	 */
	private UserCloudNotify cloudNotify;
	private Calendar calendar;

	private MyCalendar calendarPicker;

	/**
	 * The label is later stored on the purchased goods through setDid; the no-argument constructor
	 * below leaves every one of these fields null.
	 */
	public CloudNotifyFragment(Context context, String label, Calendar calendar, MyCalendar calendarPicker) {
		this.context = context;
		this.label = label;
		this.calendar = calendar;
		this.calendarPicker = calendarPicker;
		calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		buffer = new byte[32];
	}

	/**
	 * Static, so every instance shares it; case 5 replaces it with the server data and onClick
	 * checks it for null and empty before use.
	 */
	public static List<MoreServiceDetailBean> serviceList = new ArrayList<MoreServiceDetailBean>();
	
	public CloudNotifyFragment() {

	}


	/**
	 * Keeps only the packages whose getVilidetime exactly equals validtime, in list order; the
	 * result is empty when none match, and validtime must not be null because equals is called on
	 * it.
	 */
	public List<MoreServiceDetailBean> getServicesByValidTime(String validtime){
		List<MoreServiceDetailBean> serviveBeans = new ArrayList<MoreServiceDetailBean>();
		for(MoreServiceDetailBean bean:serviceList){
			if(validtime.equals(bean.getVilidetime())){
				serviveBeans.add(bean);
			}
		}
		return serviveBeans;
	}

	/**
	 * Only the first ten characters of day go into queryTime, so a shorter string makes substring
	 * throw, while the full string is shown in dayView; the answer arrives at case 1.
	 */
	public void loadLogs(String day) {
		progressDialog = new CountdownLoadingDialog(getActivity(), getActivity().getString(R.string.dialog_setting), false);
		progressDialog.show();
		dayView.setText(day);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", CommUtil.getStringPref(getActivity(), "token"));
		params.put("queryTime", day.substring(0,10));
		params.put("msgType", "1");
		Map<String, String> config = new HashMap<String, String>();
		config.put("url", "https://api.example/smsvms/log/list.html");
		new HttpTask(messageHandler, 1).execute(config, params);
	}

	/**
	 * The bean sent holds only the new call flag, and the id comes from the current cloudNotify;
	 * the local copy changes only when case 3 sees status "0".
	 */
	public void updateCallForwarding(int isCall) {
		progressDialog = new CountdownLoadingDialog(getActivity(), getActivity().getString(R.string.dialog_setting), false);
		progressDialog.show();
		
		String token = CommUtil.getStringPref(getActivity(), "token");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("cloudNotifyId", String.valueOf(this.cloudNotify.getId()));
		UserCloudNotify bean = new UserCloudNotify();
		bean.setVmsIsCall(isCall);
		params.put("bean", (new Gson()).toJson(bean));
		Map<String, String> config = new HashMap<String, String>();
		config.put("url", "https://api.example/user/cloudnotify/update.html");
		new HttpTask(messageHandler, 3).execute(config, params);
	}

	/**
	 * Used minutes are total minus left, so a total of 100 with 30 left shows 70 used and 30
	 * remaining. A state of 0 reads as normal and any other value as the second string. The
	 * listener is attached after setChecked, so the first event sends no update; on later events
	 * it is already attached, and a changed switch state then triggers a request.
	 */
	@Subscribe(threadMode= ThreadMode.MAIN)
	public void getUserCloudNotifyInfo(UserCloudNotify cloudNotify) {
		if (cloudNotify != null) {
			this.cloudNotify = cloudNotify;
			useVideoView.setText(String.valueOf(cloudNotify.getVmsTotalCount() - cloudNotify.getVmsLeftCount()) + "分钟");
			lastVideoView.setText(cloudNotify.getVmsLeftCount() + "分钟");
			if (cloudNotify.getVmsState() == 0) {
				serviceStateView.setText(R.string.service_normal);
			} else {
				serviceStateView.setText(R.string.service_gq);
			}
			if (cloudNotify.getVmsIsCall() == 0) {
				smsSwitch.setChecked(true);
			} else {
				smsSwitch.setChecked(false);
			}
			smsSwitch.setOnCheckedChangeListener(this);
			// renewal packages of the voice service (shop service id 4), read by case 5
			OrderApi.requestServiceInfo(getActivity(), "4", messageHandler, 5);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// switch on is sent as vmsIsCall 0, off as 1
		if (isChecked) {
			updateCallForwarding(0);
		} else {
			updateCallForwarding(1);
		}
	}

	/**
	 * Each case dismisses the pending dialog first; a null msg.obj skips parsing, so the views
	 * keep their current values.
	 */
	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// log list result
			case 1:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// The list is emptied before the activity check, so a response that arrives after
				// detaching still leaves the list empty.
				logs.clear();
				if (getActivity() == null) {
					break;
				}
				adapter.notifyDataSetChanged();
				if (msg.obj != null) {
					// The date format lets Gson parse the timestamp fields of each log entry from
					// this text form.
					Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					GsonResultBean<List<SmsVmsLogs>> resultBean = g.fromJson(
							msg.obj.toString(), new TypeToken<GsonResultBean<List<SmsVmsLogs>>>() {
							}.getType());
					if (resultBean != null) {
						if ("0".equals(resultBean.getStatus())) { 
							// For any status other than "0", logs stays as the cleared list, so
							// the count line below shows zero.
							logs = resultBean.getData();
							adapter.setLogs(logs);
						} else if("-2".equals(resultBean.getStatus())) {
							ToastUtil.show(getActivity(), getActivity().getString(R.string.recode_no_recode_files));
						} else {
							ToastUtil.show(getActivity(), resultBean.getError());
						}
						recordCountView.setText(getActivity().getString(R.string.yun_notify_gong)+" "+logs.size()+"  "+getActivity().getString(R.string.service_number));
					} else {
						ToastUtil.show(getActivity(), getString(R.string.system_error_please_connect_system_managers));
					}
				}
				break;
			// update result
			case 3:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (getActivity() == null) {
					break;
				}
				if (msg.obj != null) {
					Gson g = new Gson();
					GsonResultBean<String> resultBean = g.fromJson(msg.obj.toString(),
							new TypeToken<GsonResultBean<String>>() {
							}.getType());
					if (resultBean != null) {
						if ("0".equals(resultBean.getStatus())) {
								ToastUtil.show(getActivity(), getActivity().getString(R.string.host_setting_success));
							// The stored flag is taken from the switch, using the same mapping as
							// onCheckedChanged: checked is 0 and unchecked is 1.
							cloudNotify.setVmsIsCall((smsSwitch.isChecked() ? 0 : 1));
						} else {
							ToastUtil.show(getActivity(), resultBean.getError());
						}
					} else {
						ToastUtil.show(getActivity(), getString(R.string.system_error_please_connect_system_managers));
					}
				}
				break;
			// service list result
			case 5:
				// No activity check is needed here, because this case touches no views and only
				// replaces the shared package list.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (msg.obj != null) {
					Gson g = new Gson();
					GsonResultBean<List<MoreServiceDetailBean>> resultBean = g.fromJson(msg.obj.toString(), new TypeToken<GsonResultBean<List<MoreServiceDetailBean>>>() {
						}.getType());
					if (resultBean != null) {
						serviceList = resultBean.getData();
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_charge:
				// The dialog receives the filtered list, which can be empty even when serviceList
				// is not.
				if(serviceList!=null && serviceList.size()>0) {
					new HostSettingDialog() {
						@Override
						public void onConfirm(MoreServiceDetailBean bean, int position) {
							// On confirm, the chosen package becomes the only item in the static
							// selectedGoods, replacing any earlier selection. The payment state is
							// reset to 0, and the payment screen opens with the package price and
							// name.
							WXPayEntryActivity.payState = 0;
							ShopCarBean goods = new ShopCarBean(bean.getId(), String.valueOf(bean.getId()), "1", bean.getPrice(), bean.getVilidetime(), bean.getMesgid(), bean.getName(), bean.getMesg(), "1", true);
							goods.setSerid(bean.getId());
							goods.setServerType(bean.getServicetype());
							goods.setDid(label);
							OrderTiJiaoActivity.selectedGoods = new ArrayList<>();
							OrderTiJiaoActivity.selectedGoods.add(goods);
							Intent intent = new Intent(CloudNotifyFragment.this.getActivity(), ZhifuActivity.class);
							intent.putExtra("total_price", Double.valueOf(bean.getPrice()));
							intent.putExtra("product", bean.getName());
							intent.putExtra("extracommonp",  "1");
							CloudNotifyFragment.this.startActivity(intent);
						}
					}.showDialog(getActivity(), getServicesByValidTime("b"),1);
				}else{
					ToastUtil.show(getActivity(), getActivity().getString(R.string.no_purchased_voice_service));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * logs must exist here, before onViewCreated hands it to the adapter; the EventBus
	 * registration is paired with the unregister in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logs = new ArrayList<SmsVmsLogs>();
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_yun_notify_phone, container, false);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The switch gets no listener here; only the event handler attaches one, after setting the
	 * switch from the account data.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		dayView = (TextView) view.findViewById(R.id.tv_day);
		recordCountView = (TextView) view.findViewById(R.id.tv_recode_number);
		listView = (ListView) view.findViewById(R.id.lv_yun);
		lastVideoView = (TextView) view.findViewById(R.id.tv_last_video);
		useVideoView = (TextView) view.findViewById(R.id.tv_use_video);
		chargeView = (TextView) view.findViewById(R.id.tv_charge);
		chargeView.setOnClickListener(this);
		serviceStateView = (TextView) view.findViewById(R.id.tv_service_state);
		smsSwitch = (SwitchButton) view.findViewById(R.id.st_sms_switch);
		adapter = new SmsLogAdapter(getActivity(), logs);
		listView.setAdapter(adapter);

	}

	public static byte[] buffer;
	
}
