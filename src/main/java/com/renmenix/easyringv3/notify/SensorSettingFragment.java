/*
 * Edits one sensor under a host device: its name and, when mode is 13, a list of timers capped at
 * five. Commands go out through the shared DeviceConnectionManager as CameraCommand objects.
 * Replies come back through the ActionListener callbacks, which wrap each one in a Message whose
 * what is a status or first int and whose data holds the did and reply bytes. The Handler then
 * updates the host's online state, the static timingList and the static loading dialog. Callbacks
 * are attached only between onResume and onPause, and the timer list is emptied in onDestroy.
 */
package com.renmenix.easyringv3.notify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renmenix.easyringv3.AddDingShiActivity;
import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.SensorListActivity;
import com.renmenix.easyringv3.adapter.AlarmSettingAdapter;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.InputDialog;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.bean.SensorBaseBean;
import com.renmenix.easyringv3.callback.ItemActionListener;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.util.ToastUtil;
import com.renmenix.easyringv3.util.ToastUtil.PasswordEncoder;
import com.renmenix.easyringv3.util.ToastUtil.SensorNameEncoder;
import com.renmenix.easyringv3.util.ToastUtil.TimingDeleteEncoder;
import com.renmenix.easyringv3.util.ToastUtil.TimingEncoder;
import com.renmenix.easyringv3.util.ToastUtil.TimingEntry;
import com.renmenix.easyringv3.util.ToastUtil.TimingNameEncoder;
import com.renmenix.easyringv3.util.ToastUtil.TimingQueryEncoder;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.IntBytePair;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Needed because of the constructor with arguments. Only that constructor sets context, did, mode,
 * sensorDid and weekNames. The empty one, used when the system builds the fragment again, leaves
 * weekNames null, and onCreate takes the others from the hosting screen.
 */
@SuppressLint("ValidFragment")
public class SensorSettingFragment extends Fragment implements ActionListener, ItemActionListener{
	
	private Context context;

	private DeviceConnectionManager ipcamClient = null;
	
	private String did;
	private int mode;
	private String sensorDid;
	private SensorBaseBean sensor;

	/**
	 * Static, so one dialog is shared by every instance; each reply case dismisses it and sets it
	 * to null, and case 0 only creates one when it is null, so dialogs do not stack.
	 */
	private static CountdownLoadingDialog loadingDialog;
	
	private EditText nameEdit;

	//部分控件
	private ImageButton addButton;					// 添加时间的按钮
	private AlarmSettingAdapter timingAdapter;
	private ListView timingListView;
	private TextView line1View;
	private TextView line2View;
	private LinearLayout titleLayout;
	private LinearLayout addLayout;

	/**
	 * Seven day labels, Monday first, read by position in formatWeekDays; only the four-argument
	 * constructor fills them.
	 */
	private String[] weekNames;

	/**
	 * Static and handed to AlarmSettingAdapter, so the list shows whatever the handler puts here;
	 * it is cleared on each 1579 reply and in onDestroy.
	 */
	public static List<TimingEntry> timingList = new ArrayList<TimingEntry>();
	/**
	 * Remembers the entry whose delete was confirmed, so the 1583 reply knows which one to drop
	 * from timingList.
	 */
	private TimingEntry selectedEntry;

	/**
	 * Sets enable to the character '1' or '0' and sends the whole entry. For an entry with
	 * weekdays, time holds seconds since midnight and is turned into today's date at that hour and
	 * minute as epoch seconds, only for the send. Example: 30600 gives hour 8 and minute 30,
	 * parsed as today 8:30:00; leftover seconds are dropped.
	 */
	@Override
	public void setItemEnabled(final TimingEntry timeEntry, boolean toStatus) {
		if (toStatus){
			timeEntry.enable = '1';
		}else{
			timeEntry.enable = '0';
		}

		int originDate = timeEntry.time;
		int todaySeconds = 0;

		String weekStr = formatWeekDays(timeEntry.weekDays);
		// formatWeekDays returns an empty string only when no weekday is set, so an entry without
		// weekdays keeps its stored time as is.
		if(!weekStr.trim().equals(""))
		{
			int hour = originDate / 3600;
			int minute = (originDate % 3600) / 60;
			// The Calendar's time zone does not change getTimeInMillis, which is the same instant
			// as the parsed Date.
			Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
			Date date = DateUtil.parseDateTime(DateUtil.currentDate() + " " + hour + ":" + minute + ":00");
			instance.setTime(date);
			todaySeconds = (int) (instance.getTimeInMillis() / 1000);
			timeEntry.time = todaySeconds;
		}

		// The converted time is sent, then the seconds-since-midnight value is put back so the
		// list keeps showing the daily time.
		sendTimingSetting(sensor.getSzDevID(), timeEntry);
		
		// 发送后恢复原先值
		timeEntry.time = originDate;
	}

	/**
	 * Same path as setItemEnabled, but it flips switchState between the ints 1 and 0 instead of
	 * the enable character.
	 */
	@Override
	public void setItemChecked(final TimingEntry timeEntry, boolean toStatus) {
		if (toStatus){
			timeEntry.switchState = 1;
		}else{
			timeEntry.switchState = 0;
		}

		int originDate = timeEntry.time;
		int todaySeconds = 0;

		String weekStr = formatWeekDays(timeEntry.weekDays);
		if(!weekStr.trim().equals(""))
		{
			int hour = originDate / 3600;
			int minute = (originDate % 3600) / 60;
			Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
			Date date = DateUtil.parseDateTime(DateUtil.currentDate() + " " + hour + ":" + minute + ":00");
			instance.setTime(date);
			todaySeconds = (int) (instance.getTimeInMillis() / 1000);
			timeEntry.time = todaySeconds;
		}

		sendTimingSetting(sensor.getSzDevID(), timeEntry);

		// 发送后恢复原先值
		timeEntry.time = originDate;
	}

	// 删除某一项定时
	@Override
	public void onItemAdded(TimingEntry item) {
		// Asks for confirmation, then sends a delete for item.timerId and keeps item in
		// selectedEntry for the 1583 reply. Cancel only closes the dialog.
		final MessageDialog dlg = new MessageDialog();
		dlg.show(getActivity(), getText(R.string.dialog_hint).toString(),
				getActivity().getString(R.string.host_delete_dev),
				getText(R.string.cancel).toString(), getText(R.string.ok).toString(),
				
				new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						dlg.dismiss();
					}
		        },
		        new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dlg.dismiss();
						
			    		sendTimingDelete(sensor.getSzDevID(), item.timerId);
			    		selectedEntry = item;
					}
		        });
	}

	@Override
	public void onItemRemoved(TimingEntry item) {

		//这个是修改时间
		Intent intent = new Intent(getActivity(),AddDingShiActivity.class);
		// The entry goes to AddDingShiActivity as the "plugTime" extra, along with the sensor and
		// host ids, and is changed there.
		intent.putExtra("plugTime", item);
		intent.putExtra("sensor_did", sensorDid);
		intent.putExtra("did", did);

		startActivity(intent);
	}

	public SensorSettingFragment() {
	}
	
	public SensorSettingFragment(Context context, String deviceId, int mode,String sensor_did) {
		this.context = context;
		this.did = deviceId;
		this.mode = mode;
		this.sensorDid = sensor_did;

		// The order must match the weekday byte positions read by formatWeekDays.
		weekNames = new String[]{
				context.getString(R.string.mon),
				context.getString(R.string.tru),
				context.getString(R.string.wen),
				context.getString(R.string.thr),
				context.getString(R.string.fir),
				context.getString(R.string.sat),
				context.getString(R.string.sun)
		};
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// A null sensorDid marks the empty constructor; the "_did", "sensor_type" and "sensor_did"
		// extras of the hosting activity fill the values instead.
		if (sensorDid == null) {
			Bundle extras = getActivity().getIntent().getExtras();
			context = getActivity();
			did = extras.getString("_did");
			mode = extras.getInt("sensor_type");
			sensorDid = extras.getString("sensor_did");
		}
        ipcamClient = DeviceConnectionManager.getInstance();
		// Stops before the sensor lookup and the timer query when there is no connection manager.
		if(ipcamClient == null){
			ToastUtil.showToast(getActivity(), getString(R.string.init_fail));
			return ;
		}

		// Every command below takes the sensor's id from this bean through getSzDevID.
		sensor = SensorListActivity.findSensorByDid(sensorDid);

		// 进入定时界面时设置软键盘模式
		getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// The timer query is sent only for mode 13 with a host in state 2; otherwise
		// checkDeviceOnline has already shown its own toast or dialog.
		if(mode == 13 && checkDeviceOnline(context, HostFragment.findHost(getContext(), did))) {//mode 13 插座
        	byte[] commandData = TimingQueryEncoder.encode(sensor.getSzDevID());
        	CameraCommand cameraCmd = new CameraCommand(did, 0, 1578, commandData);
        	ipcamClient.sendCommand(cameraCmd);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View layout = inflater.inflate(R.layout.sensor_setting_sos_fragment, container,
                false);

		// The stored name goes through ToastUtil.decodeName before display; the cursor is then put
		// at its end.
		String sensor_name = ToastUtil.decodeName(sensor.getSzDevName());

		// 名字
		nameEdit = (EditText) layout.findViewById(R.id.et_sensor_name);
		nameEdit.setText(sensor_name);
    	nameEdit.setSelection(sensor_name.length());

		addButton = (ImageButton) layout.findViewById(R.id.ibtn_add_dingshi);
		timingListView = (ListView) layout.findViewById(R.id.lv_chatou);
		line1View = (TextView) layout.findViewById(R.id.tv_line1);
		line2View = (TextView) layout.findViewById(R.id.tv_line2);
		titleLayout = (LinearLayout) layout.findViewById(R.id.ll_chazuo_title);
		addLayout = (LinearLayout) layout.findViewById(R.id.ll_add_dingshi);

		// Only mode 13 shows the timer list, its titles and the add button; any other mode hides
		// all six views.
		if (mode == 13) {
			//显示定时控件
			addButton.setVisibility(View.VISIBLE);
			timingListView.setVisibility(View.VISIBLE);
			line1View.setVisibility(View.VISIBLE);
			line2View.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
			addLayout.setVisibility(View.VISIBLE);

			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Example: with five timers listed, a tap only shows the limit toast and opens
					// nothing.
					if (timingList != null && timingList.size() >= 5) {
						ToastUtil.showToast(getActivity(), getActivity().getString(R.string.sensor_socket_timing_five));
						return;
					}

					// 跳转到添加定时页面
					Intent intent = new Intent(getActivity(), AddDingShiActivity.class);
					intent.putExtra("sensor_did", sensorDid);
					intent.putExtra("did", did);
					getActivity().startActivity(intent);
				}
			});

			timingAdapter = new AlarmSettingAdapter(getActivity(),timingList);
			timingAdapter.setListener(this);
			timingListView.setAdapter(timingAdapter);
		} else {
			//隐藏定时控件
			addButton.setVisibility(View.GONE);
			timingListView.setVisibility(View.GONE);
			line1View.setVisibility(View.GONE);
			line2View.setVisibility(View.GONE);
			titleLayout.setVisibility(View.GONE);
			addLayout.setVisibility(View.GONE);
		}

	    return layout;
	}

	/**
	 * Turns the weekday bytes into a CSV with ByteUtils and adds weekNames[i] plus a space for
	 * each field equal to 1 or 49, the character '1'. If all fields are set, it returns the
	 * every-day string; if none are, it returns "". Example: fields 1,0,1,0,0,0,0 give the first
	 * and third names.
	 */
	public String formatWeekDays(byte[] a) {
		StringBuffer buffer = new StringBuffer();
		String csv = ByteUtils.bytesToCsv(a);
		String[] split = csv.split(",");
		boolean everyDay = true;
		for (int i = 0; i < split.length; i++) {
			if (split[i].equals("1") || split[i].equals("49")) {
				buffer.append(weekNames[i]+" ");
			}else {
				everyDay = false;
			}
		}

		if (everyDay) {
			return getActivity().getString(R.string.every_day);
		}

		return buffer.toString();
	}

	public void sendTimingSetting(byte[] devid, TimingEntry entry) {

		String waiting = getActivity().getString(R.string.dialog_setting);
		// The dialog is kept in the static field, so the 1581 reply case can dismiss it.
		loadingDialog = new CountdownLoadingDialog(getActivity(), waiting, false);
		loadingDialog.show();

		byte[] commandData = TimingEncoder.encode(devid, entry);
		// The command goes to the host did; the sensor id travels inside the encoded payload.
		CameraCommand cameraCmd = new CameraCommand(did, 0, 1580, commandData);
		ipcamClient.sendCommand(cameraCmd);
	}

	public void sendTimingDelete(byte[] devid, int timerId) {
		// Nothing is sent unless the host is in state 2.
		if(checkDeviceOnline(context, HostFragment.findHost(getContext(), did))) {
			byte[] commandData = TimingDeleteEncoder.encode(sensor.getSzDevID(), timerId);
			CameraCommand cameraCmd = new CameraCommand(did, 0, 1582, commandData);
			ipcamClient.sendCommand(cameraCmd);
		}
	}

	/**
	 * The Handler is built with no arguments, so it runs messages on the looper of the thread that
	 * created the fragment. This moves callback results onto that thread before views, toasts and
	 * dialogs are touched.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			byte[] resp = bundle.getByteArray("resp");
			String did = bundle.getString("did");

			HostDevBean host = HostFragment.findHost(getContext(), did);
			// Replies for a did that HostFragment.findHost cannot match are dropped.
			if(host==null){
				return ;
			}

			switch (msg.what) {
				// Connection lost: the host goes to state 0, and a waiting dialog appears only for
				// this fragment's host when none is showing.
				case 0:
					if (did.equals(SensorSettingFragment.this.did) && loadingDialog == null) {
						loadingDialog = new CountdownLoadingDialog(getActivity(), getString(R.string.dev_is_connectiong), true, 0);
						loadingDialog.show();
					}
					host.online = 0;
					break;
				case 1:
					host.online = 1;
					break;
				// For type "00" the connection is ready at once. For "A1" the state stays
				// connecting until the password command 16 is answered.
				case 2:
	            	//认证成功 type = 00 主机
	            	//认证成功 type = A1 IPC
					if("00".equals(host.dev_type)){
						if(did.equals(SensorSettingFragment.this.did) && loadingDialog!=null) {
							loadingDialog.dismiss();
							loadingDialog = null;

							ToastUtil.showToast(getActivity(), getString(R.string.connstus_connected));
						}
						host.online = 2;
					}else if("A1".equals(host.dev_type)){   //IPC需要校验密码
						host.online = 1;
						CameraCommand command = new CameraCommand(did,0,16,
								PasswordEncoder.encode(host.pw.getBytes()));
						ipcamClient.sendCommand(command);
					}
	            	break;
	            case 16:
					// A first int of 0 in the reply means the password was accepted (state 2); any
					// other value sets state 3.
					if(ByteUtils.readInt(resp,0)==0){
						host.online = 2;

						if(did.equals(SensorSettingFragment.this.did) && loadingDialog!=null) {
							loadingDialog.dismiss();
							loadingDialog = null;

							ToastUtil.showToast(getActivity(), getString(R.string.connstus_connected));
						}
					}else{
						host.online = 3;

						if(did.equals(SensorSettingFragment.this.did) && loadingDialog!=null)
						{
							loadingDialog.dismiss();
							loadingDialog = null;

							ToastUtil.showToast(getActivity(), getString(R.string.connstus_wrong_password));
						}
					}
	            	
	            	break;
	            case 3://wrong password
	            	host.online = 3;
	            	ToastUtil.showToast(getActivity(), getString(R.string.connstus_wrong_password));
	            	break;
	            case 1078:
	            case 1088:
					// Name-save result: on 0 the screen closes one second later through this same
					// handler, so the success toast is seen first.
					if(loadingDialog!=null){
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					
    				int result0 = ByteUtils.readInt(resp, 0);
    				if (result0 == 0) {
    	    			ToastUtil.showToast(getActivity(), getActivity().getString(R.string.host_setting_success));    	    		
    	    			
    					// 延时1秒退出
    					handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								getActivity().finish();
							}
						}, 1000);
    				}
    				else {
    					ToastUtil.showToast(getActivity(), getActivity().getString(R.string.host_setting_fail));
    				}
					break;
				case 1579: {

					//先把之前的给清了
					if(loadingDialog!=null){
						loadingDialog.dismiss();
						loadingDialog = null;
					}

					// The list is rebuilt from scratch on every such reply, so old entries never
					// mix with new ones.
					timingList.clear();
					int count = ByteUtils.readInt(resp, 0);
					if(count <= 0){
						timingAdapter.notifyDataSetChanged();
						ToastUtil.showToast(getActivity(), getActivity().getString(R.string.sensor_socket_no_timeing));
					}

					if (count > 0) {
						// The count is cut down to the entries the bytes can hold. Example: for an
						// entry size s, a reply of 4 + 2s bytes allows 2 entries, so a count of 5
						// becomes 2.
						int available = Math.max(0, resp.length - 4) / TimingEntry.size();
						if (count > available) {
							count = available;
						}
						byte[] D = new byte[TimingEntry.size()];
						for (int i = 0; i < count; i++) {
							// Entry i starts at byte 4 + i × size, after the leading count int.
							System.arraycopy(resp, 4 + i * TimingEntry.size(), D, 0, TimingEntry.size());
							TimingEntry timeEntry = new TimingEntry(D);
							timingList.add(timeEntry);
						}
						timingAdapter.notifyDataSetChanged();
					}
				} break;
				// On a result of 0, the entry saved in onItemAdded is removed locally, so the list
				// updates without a new query.
				case 1583: {
					if(loadingDialog!=null){
						loadingDialog.dismiss();
						loadingDialog = null;
					}

					int result1 = ByteUtils.readInt(resp, 0);
					if (result1 == 0) {
		    			ToastUtil.showToast(getActivity(), getActivity().getString(R.string.host_delete_success));

						timingList.remove(selectedEntry);
						timingAdapter.notifyDataSetChanged();
		    		}
		    		else {
		    			ToastUtil.showToast(getActivity(), getActivity().getString(R.string.host_delete_fail));
		    		}
				} break;
				// Result of a timer change sent by sendTimingSetting; only a toast follows, and
				// the list is left as it is.
				case 1581: {
					if(loadingDialog!=null){
						loadingDialog.dismiss();
						loadingDialog = null;
					}

					int result1 = ByteUtils.readInt(resp, 0);
					if (result1 == 0) {
						ToastUtil.showToast(getActivity(), getActivity().getString(R.string.host_setting_success));
					}
					else {
						ToastUtil.showToast(getActivity(), getActivity().getString(R.string.host_setting_fail));
					}
				} break;
			}
        }
        
    };

	@Override
	public void onStatusChanged(ActionData actionData) {

		if(actionData==null){
			return ;
		}

		// Status callbacks carry no reply bytes, so "resp" is put in as null, and the status
		// becomes msg.what.
		String did = actionData.did;

		Bundle bundle = new Bundle();
		bundle.putString("did", did);

		byte[] param = null;
		bundle.putByteArray("resp", param);



		Message msg = handler.obtainMessage();
		msg.what = actionData.status;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Returns true only in state 2. State 1 shows a toast. State 3 asks for a new password. State
	 * 0 offers a reconnect. Each of these returns false, so the caller must wait for a later
	 * status message before retrying.
	 */
	public boolean checkDeviceOnline(Context context, HostDevBean dev) {
		// 判断是否连接
		if (dev.online == 2) {
			// 已连接
			return true;
		} else if (dev.online == 1) {
			// 正在连接
			ToastUtil.showToast(context, context.getString(R.string.connstus_connecting));
			return false;
		} else if (dev.online == 3) {
			// 密码错误
			final InputDialog inputDialog = new InputDialog();
			inputDialog.showInputDialog(context,
					getString(R.string.host_input_correct_pwd),
					getString(R.string.cancel),
					getString(R.string.ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							inputDialog.dismiss();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							inputDialog.dismiss();
							// The host is marked as connecting before the retry, so further checks
							// show the connecting toast instead of reopening this dialog.
							dev.online = 1;
							dev.pw = inputDialog.getInputText();
							if ("A1".equals(dev.dev_type)) {
								CameraCommand command = new CameraCommand(dev.did, 0,
										16,
										PasswordEncoder.encode(dev.pw.getBytes()));
								ipcamClient.sendCommand(command);
							} else if ("00".equals(dev.dev_type)) {
								// A "00" host is reconnected with the new password rather than
								// sent command 16.
								ipcamClient.disconnect(dev.did);
								ipcamClient.startWithPassword(dev.did, dev.pw);
							}
						}
					});
			return false;
		} else if (dev.online == 0) {
			// 未连接
			final MessageDialog dlg = new MessageDialog();
			dlg.show(context, context.getText(R.string.dialog_hint).toString(),
					context.getString(R.string.check_host_state_tip),
					context.getText(R.string.cancel).toString(), context
							.getText(R.string.ok).toString(),
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dlg.dismiss();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dlg.dismiss();
							// 尝试重新连接
							ipcamClient.disconnect(dev.did);
							ipcamClient.getOrCreateConnection(dev.did);
							ipcamClient.startWithPassword(dev.did, dev.pw);
						}
					});
		}
		return false;
	}

	/**
	 * Sends the edited name only when the host is in state 2 and the field is not empty. Mode 13
	 * uses command 1077 and mode 14 uses 1081; other modes show the loading dialog but send no
	 * command.
	 */
	public void saveSensorName(int mode) {
		
		if(checkDeviceOnline(context, HostFragment.findHost(getContext(), did))){
			String new_name = nameEdit.getText().toString();
			if (TextUtils.isEmpty(new_name)) {
				ToastUtil.showToast(getActivity(), getActivity().getString(R.string.sensor_door_name_input));
				return;
			}

			String txt = getActivity().getString(R.string.dialog_setting);
			loadingDialog = new CountdownLoadingDialog(getActivity(), txt, false);
			loadingDialog.show();

			switch (mode) {
				case 13:
					// The name is sent as the raw bytes from String.getBytes in the platform's
					// default charset.
					byte[] commandData = TimingNameEncoder.encode(sensor.getSzDevID(), new_name.getBytes());
					CameraCommand cameraCmd = new CameraCommand(did, 0, 1077, commandData);
					ipcamClient.sendCommand(cameraCmd);
					break;
				case 14:
					byte[] commandData1 = SensorNameEncoder.encode(sensor.getSzDevID(), new_name.getBytes());
					CameraCommand cameraCmd1 = new CameraCommand(did, 0, 1081, commandData1);
					ipcamClient.sendCommand(cameraCmd1);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onActionReceived(ActionData actionData) {
	}
	
	@Override
	public void onListReceived(ArrayList<LanDeviceInfo> arrayList) {
	}

	@Override
	public void onEventReceived(ActionData actionData) {
		
	}
	
	@Override
	public void onDestroy() {
		// Clears the static list so the next instance does not start with these timers.
		super.onDestroy();
		
		timingList.clear();
	}

	@Override
	public void onAlarmChanged(ActionData actionData) {

		if(actionData==null){
			return ;
		}

		// The first int of the payload becomes msg.what, and its bytes become the "resp" data that
		// the reply cases parse.
		IntBytePair intBytePair = actionData.payload;
		byte[] b0 = intBytePair.bytes;
		int[] ints = intBytePair.ints;

		String did = actionData.did;

		Bundle bundle = new Bundle();
		bundle.putString("did", did);
		bundle.putByteArray("resp", b0);

		Message msg = handler.obtainMessage();
		msg.what = ints[0];
		msg.setData(bundle);
		handler.sendMessage(msg);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Callbacks reach this fragment only while it is resumed; onPause sets the listener back
		// to null.
		this.ipcamClient.setListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		//解除监听
		this.ipcamClient.setListener(null);
	}
}
