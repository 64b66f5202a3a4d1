/*
 * Shows one device's cloud recordings and the state of its storage service. The path starts in
 * onCreateView: loadStorageInfo looks up a saved service number and, if there is one, sends a
 * storage-info request (code 2) and a month day-list request (code 4). The handler's switch codes
 * match the codes each HttpTask is given. Code 2 fills in the service fields and then asks for
 * renewal packages (code 6). Code 4 marks days on the calendar and loads the files of the latest
 * marked day (code 1) into the photos list behind the adapter. Row clicks play a file, the delete
 * callback sends code 7, the switch sends code 3, and the renew button hands the chosen package to
 * the payment screens.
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
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renmenix.easyringv3.OrderTiJiaoActivity;
import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.VideoPalyActivity;
import com.renmenix.easyringv3.YunStorageActivity;
import com.renmenix.easyringv3.ZhifuActivity;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.HostSettingDialog;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.adapter.YunPhotoAdapter;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.bean.MoreServiceDetailBean;
import com.renmenix.easyringv3.bean.ShopCarBean;
import com.renmenix.easyringv3.bean.YunPhotoBean;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;
import com.renmenix.easyringv3.callback.PhotoListener;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.net.OrderApi;
import com.renmenix.easyringv3.ui.MyCalendar;
import com.renmenix.easyringv3.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the four-argument constructor sets deviceId, calendar and calendarView. An instance made
 * with the no-argument constructor has them null, and dayMarks is not allocated by it.
 */
@SuppressLint("ValidFragment")
public class YunPhotoFragment extends Fragment implements CompoundButton.OnCheckedChangeListener,View.OnClickListener,
		PhotoListener {

	private ListView listView;
	private TextView dayText;
	private TextView recordCountText;
	private YunPhotoAdapter adapter;
	/**
	 * Holds the same list instance the adapter shows. Handler cases change it in place and then
	 * notify the adapter, so it must never be replaced by a new list.
	 */
	private List<YunPhotoBean> photos;
	private String deviceId;
	private Calendar calendar;
	/**
	 * Receives the dayMarks array once a month day-list response (code 4) has been parsed.
	 */
	private MyCalendar calendarView;
	
	private TextView expireText;//到期日期；
	private TextView lastMessageText;//剩余消息量
	private TextView useMessageText;//已用消息量
	private TextView stateText;  //服务状态
	private SwitchButton picSwitch;
	
	/**
	 * Static, so every instance shares it, and each new instance replaces it with a fresh 32-byte
	 * array. Day d maps to index d-1 and is set to 1 when that day has files. Case 4 only ever
	 * sets marks and never clears them.
	 */
	public 	static byte[] dayMarks;
	/**
	 * Guards the switch listener: a request is sent only while this is true. Its initial value is
	 * false, so a toggle before storage info arrives sends nothing and just sets it to true.
	 */
	private boolean ignoreCheckChange;

	private CountdownLoadingDialog loadingDialog;
	
	private TextView chargeButton;//续费按钮
	
	/**
	 * Set only when a delete is confirmed, and read in case 7 to remove that row after the server
	 * reports success.
	 */
	private YunPhotoBean pendingDeletePhoto = null;
	
	/**
	 * Static list of renewal packages. Case 6 replaces it, and the renew button only opens the
	 * package dialog when the list is non-null and non-empty.
	 */
	public static List<MoreServiceDetailBean> serviceDetails = new ArrayList<MoreServiceDetailBean>();
	
	public YunPhotoFragment() {
	}
	
	/**
	 * The Context argument is not stored; only the device id and the two calendar objects are
	 * kept.
	 */
	public YunPhotoFragment(Context context, String deviceId, Calendar calendar, MyCalendar calendarView) {
		super();
		this.deviceId = deviceId;
		this.calendar = calendar;
		this.calendarView = calendarView;
		dayMarks = new byte[32];
	}

	/**
	 * Expects a day string with three dash-separated parts: year, month and day. The year and
	 * month are joined as "ym" and the day is sent on its own. The label is updated before the
	 * split is checked, so a malformed string is still shown even though no request is sent.
	 */
	public void loadDayFiles(String day) {
		if (day == null)
			return;

		dayText.setText(day);

		String[] dayArr = day.split("-");
		if (dayArr == null || dayArr.length != 3)
			return;

		String token = CommUtil.getStringPref(getActivity(),"token");

		Map<String, Object> urlmap = new HashMap<String, Object>();
		urlmap.put("url", "http://storage.example/alioss/getfiles.html");

		Map<String, Object> tokenmap = new HashMap<String, Object>();
		tokenmap.put("token", token);
		tokenmap.put("rootdir", "icare");
		tokenmap.put("prefix", "day_");
		tokenmap.put("did", deviceId);
		tokenmap.put("ym", dayArr[0]+dayArr[1]);
		tokenmap.put("day", dayArr[2]);
		tokenmap.put("imgvoddir", "vod");

		new HttpTask(messageHandler, 1).execute(urlmap, tokenmap);
	}

	/**
	 * Shows a loading dialog that stays up until a response for code 4, 6 or 7 dismisses it.
	 * Because loadStorageInfo triggers both code 4 and code 6, whichever response arrives first
	 * closes it. The dashes are stripped from yearMonth to form the "ym" parameter.
	 */
	public void loadDayOfMonth(String yearMonth) {

		loadingDialog = new CountdownLoadingDialog(getActivity(), getString(R.string.dialog_loading),false);
		loadingDialog.show();
		
		String token = CommUtil.getStringPref(getActivity(),"token");

		Map<String, Object> urlMap = new HashMap<String, Object>();
		urlMap.put("url", "http://storage.example/alioss/whichdayofmonth.html");

		Map<String, Object> tokenmap = new HashMap<String, Object>();
		tokenmap.put("token", token);
		tokenmap.put("rootdir", "icare");
		tokenmap.put("prefix", "day_");
		tokenmap.put("did", deviceId);
		tokenmap.put("ym", yearMonth.replace("-", ""));
		tokenmap.put("imgvoddir", "vod");

		new HttpTask(messageHandler, 4).execute(urlMap, tokenmap);
	}
	
	/**
	 * The service number is stored under deviceId + "_s" + id, so id "1" reads the key deviceId +
	 * "_s1", which is the same key the renew button uses. When no number is stored, all fields
	 * show "none" and the month day list is never requested.
	 */
	public void loadStorageInfo(String id) 
	{
		
		String serviceNo = "";
		if ((serviceNo = InputValidator.getValue(getActivity(),deviceId + "_s" + id, "")) == null
				|| serviceNo.length() == 0) {
			stateText.setText(R.string.none);
			useMessageText.setText(R.string.none);
			lastMessageText.setText(R.string.none);
			expireText.setText(R.string.none);
			ToastUtil.show(getActivity(), getActivity().getString(R.string.no_purchased_record_service));
			return;
		}
		Map<String, Object> tokenmap = new HashMap<String, Object>();
		tokenmap.put("id", serviceNo);

		Map<String, Object> urlMap = new HashMap<String, Object>();
		urlMap.put("url", "https://service.example/cloudservice/storageinfo.html");
		new HttpTask(messageHandler, 2).execute(urlMap, tokenmap);
		
		// Always uses the current year and month, not the month shown on the calendar.
		loadDayOfMonth(DateUtil.currentYearMonth());
	}
	
	/**
	 * onCheckedChanged passes oc "0" when the switch is turned on and "1" when it is turned off.
	 * This matches case 2, where ispush "0" means checked.
	 */
	public void setStorageSwitch(String id,String oc) 
	{
		Map<String, Object> tokenmap = new HashMap<String, Object>();
		String serviceNo = InputValidator.getValue(getActivity(),deviceId + "_s" + id, "");
		
		if (TextUtils.isEmpty(serviceNo)) 
		{
			ToastUtil.show(getActivity(), getActivity().getString(R.string.yun_notify_no_buy));
			return;
		}

		tokenmap.put("id", serviceNo);
		tokenmap.put("oc", oc);

		Map<String, Object> urlMap = new HashMap<String, Object>();
		urlMap.put("url", "https://service.example/cloudservice/storageswtich.html");
		new HttpTask(messageHandler, 3).execute(urlMap, tokenmap);
		
	}

	/**
	 * Returns early once the fragment is detached, because every case uses getActivity() for
	 * strings, toasts or intents. After the switch, the adapter is refreshed for every code. The
	 * one exception is the early return for status "-2" in case 1, which refreshes the adapter
	 * itself.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				// The list is cleared before parsing, so any failed or mismatched response leaves
				// it empty with a count of 0.
				photos.clear();
				if (msg.obj != null) {
					try {
						JSONObject root = new JSONObject(msg.obj.toString());

						String status = (String) root.get("status");
						
						if (status.equals("-2")) 
						{
							recordCountText.setText(getActivity().getString(R.string.yun_notify_gong)+" "+photos.size() + " " + getActivity().getString(R.string.service_number));
							ToastUtil.show(getActivity(), getActivity().getString(R.string.recode_no_recode_files));
							adapter.notifyDataSetChanged();
							return;
						}
						
						String countStr = (String) root.get("count");

						// The entries are kept only when count is all digits and equals the length
						// of the data array. On a mismatch, every entry is dropped without a
						// message.
						if (CommUtil.isAllDigits(countStr)) {
							int countInt = Integer.parseInt(countStr);
							if (status.equals("0")) {
								JSONArray arr = root.getJSONArray("data");
								if (arr != null && arr.length() == countInt) {

									for (int i = 0; i < arr.length(); i++) {
										JSONObject obj = arr.getJSONObject(i);
										if (obj != null) {
											try {
												String time = (String) obj.get("time");
												String size = (String) obj.get("size");

												String key = (String) obj.get("key");

												YunPhotoBean bean = new YunPhotoBean(time, size, key);
												photos.add(bean);
											} catch (Exception e) { // 出错就继续
												e.printStackTrace();
												continue;
											}
										}
									}
								}
							} else {
								ToastUtil.show(getActivity(), getActivity().getString(R.string.sys_err));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				recordCountText.setText(getActivity().getString(R.string.yun_notify_gong)+" "+photos.size() + " " + getActivity().getString(R.string.service_number));
				break;
				
				
			case 2:
				if (msg.obj != null) {
					try {
						JSONObject root = new JSONObject(msg.obj.toString());
						
						String status = (String) root.get("status");
						
						if (status.equals("0")) 
						{
							
							String state = (String) root.get("state");
							String buytime = (String) root.get("buytime");
							String endTime = (String) root.get("endtime");
							String ispush = (String) root.get("ispush");
							String serviceNo = (String) root.get("serviceno");
							
							// Service state "0" means normal, and "1" and "2" map to the two
							// expiry strings. Any other value leaves the previous text in place.
							if (state.equals("0")) {
								stateText.setText(R.string.service_normal);
							}else if (state.equals("1")) {
								stateText.setText(R.string.service_guoqi);
							}else if (state.equals("2")){
								stateText.setText(R.string.service_gq);
							}
							
							// Converts the gap between buytime and endtime, both in milliseconds,
							// into 30-day months using integer division. For example,
							// 31,104,000,000 ms is 360 days and gives 12, while 59 days gives 1.
							// Math.round does not change a long, so the value is truncated, not
							// rounded.
							long timeLast = (Long.parseLong(endTime) - Long.parseLong(buytime))/1000/60/60/24/30;
							
							lastMessageText.setText(getString(R.string.circular_storage) + String.valueOf(Math.round(timeLast))+getString(R.string.month));
							
							expireText.setText(DateUtil.formatDate(new Date(Long.parseLong(endTime))));
							
							// Setting the flag to false before setChecked means the listener call
							// caused by this server value sends no request back; the listener then
							// sets the flag to true again. After that, the flag is left true so
							// that later user toggles are sent, and renewal packages are requested
							// with code 6.
							ignoreCheckChange = false;
							
							if (ispush.equals("0")) 
							{
								picSwitch.setChecked(true);
								ignoreCheckChange = true;
							}else if (ispush.equals("1")) {
								picSwitch.setChecked(false);
							}
							ignoreCheckChange = true;
							
							//加载续费可选套餐信息
							OrderApi.requestServiceInfo(getActivity(), serviceNo, messageHandler, 6);
							
						}else {
							ToastUtil.show(getActivity(), getActivity().getString(R.string.sys_err));
						}
					} catch (JSONException e) {
						// a malformed response leaves the service info unchanged
					}
				}
				break;
				
			case 3:
				if (msg.obj != null) {
					try {
						JSONObject root = new JSONObject(msg.obj.toString());
						
						String status = (String) root.get("status");
						
						if (status.equals("0")) {
							ToastUtil.show(getActivity(), getActivity().getString(R.string.host_setting_success));
						}else {
							ToastUtil.show(getActivity(), getActivity().getString(R.string.host_setting_fail));
						}
					} catch (JSONException e) {
						// a malformed response shows no result
					}
				}
				break;

			case 4:
				// Closes the dialog opened by loadDayOfMonth.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				
				if (msg.obj != null) {
					try {
						JSONObject root = new JSONObject(msg.obj.toString());

						String status = (String) root.get("status");

						if (status.equals("0")) {

							String countStr = (String) root.get("count");

							if (CommUtil.isAllDigits(countStr)) {
								int countInt = Integer.parseInt(countStr);

								JSONArray arr = root.getJSONArray("data");
								if (arr != null && arr.length() == countInt) {
									
									for (int i = 0; i < arr.length(); i++) {
										JSONObject obj = arr.getJSONObject(i);
										if (obj != null) {
											String day = (String) obj.get("day");
											int index;
											try {
												// A day such as "07" gives index 6. Non-numeric days
												// are skipped, and the range check below drops
												// values outside 1 to 32.
												index = Integer.valueOf(day)-1;
											} catch (NumberFormatException e) {
												continue;
											}
											if (index >= 0 && index < dayMarks.length) {
												dayMarks[index] = 1;
											}
										}
									}

									calendarView.setDayMarks(
											YunStorageActivity.calendarIndex, dayMarks);
									
									// The position of the last "1" in the string form of dayMarks,
									// plus one, is taken as the day to load. A result of 0 means
									// no "1" was found, which is reported as no recordings.
									String byteString = ByteUtils.bytesToString(dayMarks);
									int day = byteString.lastIndexOf("1")+1;
									
									if (day > 0) {
										
										String realDay = "";
										
										// Pads single-digit days, so day 7 becomes current
										// year-month + "-07", giving the three-part form
										// loadDayFiles expects.
										if (day < 10) {
											realDay = DateUtil.currentYearMonth()+"-0"+day;
										}else {
											realDay = DateUtil.currentYearMonth()+"-"+day;
										}
										
										loadDayFiles(realDay);
									} 
									else {
										ToastUtil.show(getActivity(), getActivity().getString(R.string.recode_no_recodes));
									}
								}
							}
						}else if(status.equals("-2")) {
							ToastUtil.show(getActivity(), getActivity().getString(R.string.recode_no_recodes));
							dayText.setText(DateUtil.currentDate());
						}else {
							// For any status other than "0" or "-2", the server's own result text
							// is shown.
							String result = (String) root.get("result");
							ToastUtil.show(getActivity(), result);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 5:
				// Opens the player with the same extras as a row click, using msg.obj as the file
				// path.
				Intent intent = new Intent(getActivity(), VideoPalyActivity.class);
				intent.putExtra("path", msg.obj.toString());
				intent.putExtra("way", "ali");
				startActivity(intent);
				break;
				
			case 6:
				
				// Renewal packages can arrive while the month loading dialog is still up, so it is
				// closed here as well.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				
				if (msg.obj != null) {
					GsonResultBean<List<MoreServiceDetailBean>> resultBean = new Gson()
							.fromJson(msg.obj.toString(),
									new TypeToken<GsonResultBean<List<MoreServiceDetailBean>>>() {
									}.getType());
					
					if (resultBean != null) {
						
						// getData may be null, in which case the renew button shows the no-service
						// message instead of the dialog.
						serviceDetails = resultBean.getData();
					}
				}
				break;
				
			case 7:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				
				try {
					if (msg.obj != null) {
						JSONObject root = new JSONObject(msg.obj.toString());
						String status = (String) root.get("status");
						
						if (status.equals("0")) {
							
							// List.remove(Object) drops the first element equal to the remembered
							// photo. If it is already gone, the list is left unchanged.
							if (pendingDeletePhoto != null) {
								photos.remove(pendingDeletePhoto);
								adapter.notifyDataSetChanged();
							}
							
							ToastUtil.show(getActivity(), getActivity().getString(R.string.yun_storage_del_yes));
						}else {
							ToastUtil.show(getActivity(), getActivity().getString(R.string.yun_storage_del_no));
						}
					}else {
						ToastUtil.show(getActivity(), getActivity().getString(R.string.sys_err));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
			default:
				break;
			}
			// Runs after every case except the early return for status "-2", so the list view
			// always reflects photos.
			adapter.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onCreateView, which hands this list to the adapter and to the handler.
		photos = new ArrayList<YunPhotoBean>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_yun_photo, container,
				false);
		dayText = (TextView) view.findViewById(R.id.tv_day);
		recordCountText = (TextView) view.findViewById(R.id.tv_recode_number);
		listView = (ListView) view.findViewById(R.id.lv_yun);
		expireText = (TextView) view.findViewById(R.id.tv_daoqi_time);
		lastMessageText = (TextView) view.findViewById(R.id.tv_last_mssage);
		useMessageText = (TextView) view.findViewById(R.id.tv_use_message);
		
		//购买套餐可以续费
		chargeButton = (TextView) view.findViewById(R.id.tv_charge);
		chargeButton.setOnClickListener(this);
		
		stateText = (TextView) view.findViewById(R.id.tv_service_state);
		picSwitch = (SwitchButton) view.findViewById(R.id.st_pic_switch);
		picSwitch.setOnCheckedChangeListener(this);
		
		// The adapter is only assigned further down, but every handler case uses it, so responses
		// must be delivered after onCreateView returns.
		loadStorageInfo("1");
		
		dayText.setText(DateUtil.currentDate());
		
		adapter = new YunPhotoAdapter(getActivity(), photos);
		adapter.setDeleteListener(this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {

				// Indexes photos directly, relying on the adapter showing the same list in the
				// same order.
				String key = photos.get(position).getKey();

				Intent intent = new Intent(getActivity(),
						VideoPalyActivity.class);
				intent.putExtra("path", key);
				intent.putExtra("way", "ali");
				startActivity(intent);

			}
		});

		return view;
	}

	/**
	 * Asks for confirmation before deleting. Only the confirm button records the photo, shows the
	 * loading dialog and sends code 7. A second confirmed delete before the first reply overwrites
	 * pendingDeletePhoto.
	 */
	@Override
	public void onPhotoSelected(final YunPhotoBean photo) {
		
		final MessageDialog dialog = new MessageDialog();
		dialog.show(getActivity(),getText(R.string.dialog_hint).toString(), getText(R.string.yun_storage_del_tip).toString(), 
				getText(R.string.cancel).toString(), getText(R.string.ok).toString(), 
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				},
				new View.OnClickListener() {
					
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
						loadingDialog = new CountdownLoadingDialog(getActivity(), getString(R.string.dialog_loading), false);
						loadingDialog.show();
						
						pendingDeletePhoto = photo;
						
						String token =CommUtil.getStringPref(getActivity(),"token");
						
						Map<String, Object> tokenmap = new HashMap<String, Object>();
						tokenmap.put("token", token);
						tokenmap.put("key", photo.getKey());

						Map<String, Object> urlMap = new HashMap<String, Object>();
						urlMap.put("url", "http://storage.example/alioss/delobj.html");
						new HttpTask(messageHandler, 7).execute(urlMap, tokenmap);
					}
		});
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// When the flag is false (a server-driven setChecked or the first toggle), nothing is sent
		// and the flag is simply restored to true.
		if (ignoreCheckChange) {
			if (isChecked) 
			{
				setStorageSwitch("1","0");
			}else {
				setStorageSwitch("1","1");
			}
			ignoreCheckChange = true;
		}
		ignoreCheckChange = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_charge:  //续费云存储服务
			
			// Renewal needs the package list from case 6. Without it, the user is told that no
			// record service was purchased.
			if (serviceDetails != null && serviceDetails.size() > 0) {
				//选择服务套餐
				new HostSettingDialog() {
					
					@Override
					public void onConfirm(MoreServiceDetailBean selectBean,
							int position) {
						
						// Resets WXPayEntryActivity.payState to 0 before a new payment starts.
						WXPayEntryActivity.payState = 0;
						// The cart item carries the service number read from deviceId + "_s1", the
						// same key loadStorageInfo("1") checks, along with the chosen package's
						// id, price, validity and text.
						ShopCarBean goods = new ShopCarBean(selectBean.getId(), InputValidator.getValue(getActivity(), deviceId + "_s1", ""), "1", selectBean.getPrice(), selectBean.getVilidetime(), selectBean.getMesgid(), selectBean.getName(), selectBean.getMesg(), "1", true);
						goods.setSerid(selectBean.getId());
						goods.setServerType(selectBean.getServicetype());
						goods.setDid(deviceId);
						// Replaces the static cart with a single-item list that the order and
						// payment screens read.
						OrderTiJiaoActivity.selectedGoods = new ArrayList<>();
						OrderTiJiaoActivity.selectedGoods.add(goods);
						
						Intent intent = new Intent(getActivity(), ZhifuActivity.class);
						// The price string is parsed with Double.valueOf, so a non-numeric price
						// throws NumberFormatException here.
						intent.putExtra("total_price", Double.valueOf(selectBean.getPrice()));
						intent.putExtra("product", selectBean.getName());
						intent.putExtra("extracommonp", "1");
						startActivity(intent);
					}
				}.showDialog(getActivity(), serviceDetails, 1);
			}else {
				ToastUtil.show(getActivity(), getActivity().getString(R.string.no_purchased_record_service));
			}
			
			break;
			

		default:
			break;
		}
	}
}
