/*
 * Shows one device's cloud-stored photos by day, along with its storage service status, a push
 * switch, photo deletion and a recharge entry. Every request goes through HttpTask with
 * messageHandler and a code that matches a case in the handler's switch. onCreateView calls
 * loadServiceInfo, which asks for service info (2) and for the days of the current month that have
 * photos (4). Case 2 then asks for pricing details (5), and case 4 marks the calendar and loads
 * the last marked day's photos (1). The four-argument constructor must run first, because it sets
 * deviceId, calendarPicker and dayFlags.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renmenix.easyringv3.BigImageReviewActivity;
import com.renmenix.easyringv3.OrderTiJiaoActivity;
import com.renmenix.easyringv3.R;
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
import com.renmenix.easyringv3.callback.PhotoListener;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.net.OrderApi;
import com.renmenix.easyringv3.ui.MyCalendar;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;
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

@SuppressLint({ "ValidFragment", "HandlerLeak" })
public class YunPhotoFragment2 extends Fragment implements OnCheckedChangeListener,
OnClickListener , PhotoListener{
	private Context appContext;
	private ListView photoListView;
	private YunPhotoAdapter photoAdapter;
	private List<YunPhotoBean> photoList;
	private Calendar calendar;
	private MyCalendar calendarPicker;
	private String deviceId;
	private TextView dayText;
	private TextView recordCountText;
	private TextView expireTimeText;
	private TextView lastMessageText;
	private TextView useMessageText;
	private TextView serviceStateText;
	private SwitchButton picSwitch;
	// Keeps a programmatic setChecked from sending a switch request: false means the next
	// onCheckedChanged call only re-arms the flag.
	private boolean picSwitchReady;
	// One flag per day of the month, where index day-1 is set to 1 when that day has photos; it is
	// static and is passed to calendarPicker.markDays.
	public static byte[] dayFlags;
	// Shared by the day-list, delete and detail paths, so whichever response among cases 4, 5 and
	// 6 arrives first dismisses it and sets it to null.
	private CountdownLoadingDialog loadingDialog;
	private TextView chargeButton;
	// Static, filled by case 5 and read by the recharge button, which offers nothing while the
	// list is empty.
	public static List<MoreServiceDetailBean> serviceDetails = new ArrayList<MoreServiceDetailBean>();

	public YunPhotoFragment2(){

	}	

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Created here, before onCreateView hands the same list to the adapter; the handler later
		// clears and refills it in place.
		photoList =new ArrayList<YunPhotoBean>();	
	}

	@SuppressWarnings("deprecation")
	public YunPhotoFragment2(Context appContext, String deviceId , Calendar calendar , MyCalendar calendarPicker){
		// These values feed the loaders below: deviceId goes into every request and calendarPicker
		// receives the day flags.
		this.appContext = appContext;
		this.deviceId = deviceId;
		this.calendar = calendar;
		this.calendarPicker = calendarPicker;
		//初始化每天图片标志数组
		dayFlags = new byte[32];
	}

	@SuppressLint("HandlerLeak")
	@Override 
	public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle bundle){
		View view = inflater.inflate(R.layout.fragment_yun_photo,container, false);

		dayText = (TextView) view.findViewById(R.id.tv_day);
		recordCountText = (TextView) view.findViewById(R.id.tv_recode_number);
		photoListView = (ListView) view.findViewById(R.id.lv_yun);
		expireTimeText = (TextView)view.findViewById(R.id.tv_daoqi_time);
		lastMessageText = (TextView) view.findViewById(R.id.tv_last_mssage);
		useMessageText = (TextView) view.findViewById(R.id.tv_use_message);
		chargeButton = (TextView) view.findViewById(R.id.tv_charge);
		chargeButton.setOnClickListener(this);
		serviceStateText = (TextView) view.findViewById(R.id.tv_service_state);
		picSwitch = (SwitchButton) view.findViewById(R.id.st_pic_switch);
		picSwitch.setOnCheckedChangeListener(this);
		// Runs before photoAdapter is assigned a few lines down, and the handler calls
		// photoAdapter.notifyDataSetChanged on every message.
		loadServiceInfo("0");				

		photoAdapter = new YunPhotoAdapter(getActivity(), photoList);
		photoAdapter.setDeleteListener(YunPhotoFragment2.this);
		photoListView.setAdapter(photoAdapter);
		photoListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//查看图片
				String key = photoList.get(position).getKey();
				// Passes only the storage key of the tapped item.
				Intent intent = new Intent(getActivity(), BigImageReviewActivity.class);
				intent.putExtra("key", key);
				// Started from the host activity with request code 5, so the result goes to the
				// activity's onActivityResult, not to this fragment's.
				getActivity().startActivityForResult(intent, 5);
			}
		});
		
		return view;
	}

	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler(){

		public void handleMessage(Message message){
			// Responses can arrive after the fragment has been detached, and every case below
			// needs getActivity for strings and toasts.
			if(getActivity()==null){
				return;
			}
			switch(message.what){
			case 1:
				// Clearing before parsing means a failed or malformed response leaves the list
				// empty rather than showing the previous day's photos.
				photoList.clear();
				if(message.obj!=null){//file
					try {
						JSONObject jsonObject = new JSONObject(message.obj.toString());
						String status = (String) jsonObject.get("status");
						// Status -2 means no files: the count shows zero and the method returns
						// before the shared notify at the end.
						if(status.equals("-2")){//没有数据
							recordCountText.setText(getActivity().getString(R.string.yun_notify_gong)+" "+photoList.size()+" "+getActivity().getString(R.string.service_number));
							ToastUtil.show(getActivity(), getActivity().getString(R.string.recode_no_recode_files));
							photoAdapter.notifyDataSetChanged();
							return;
						}
						String count = (String) jsonObject.get("count");

						if(CommUtil.isNumeric(count)){
							int countInt = Integer.parseInt(count);
							if(status.equals("0")){//查询成功
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								// The array is used only when its length equals the server's
								// count; on a mismatch the list stays empty and the count shows 0.
								if(jsonArray!=null&&jsonArray.length()==countInt){
									for (int i = 0; i < jsonArray.length(); i++) {
										final JSONObject object = jsonArray.getJSONObject(i);
										if(object!=null){
											try {
												String timeString =  (String) object.get("time");
												String size = (String) object.get("size");
												String key = (String) object.get("key");
												YunPhotoBean bean = new YunPhotoBean(timeString, size, key);
												photoList.add(bean);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}
									}
								}
							}else{
								ToastUtil.show(getActivity(), getActivity().getString(R.string.sys_err));
							}	
						}			
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				recordCountText.setText(getActivity().getString(R.string.yun_notify_gong)+" "+photoList.size()+" "+getActivity().getString(R.string.service_number));
				break;
				//查询服务信息
			case 2:
				if(message.obj!=null){
					try {
						JSONObject jsonObject = new JSONObject(message.obj.toString());
						String status = (String) jsonObject.get("status");
						if(status.equals("0")){//信息查询成功
							String state = (String) jsonObject.get("state");
							String buyTime = (String) jsonObject.get("buytime");
							String endTime = (String) jsonObject.get("endtime");
							String isPush = (String) jsonObject.get("ispush");
							String serviceNo = (String) jsonObject.get("serviceno");							
							//显示服务项目状态							
							if(state.equals("0")){//正常
								serviceStateText.setText(R.string.service_normal);								
							}else if(state.equals("1")){//过期
								serviceStateText.setText(R.string.service_guoqi);
							}else if(state.equals("2")){
								serviceStateText.setText(R.string.service_gq);
							}								
							//服务期限,购买时间、服务期限					
							long buy_m = Long.parseLong(buyTime);
							long end_m = Long.parseLong(endTime);					
							// Integer division to 30-day months truncates before rounding, so 90
							// days gives 3 and 45 days gives 1.
							String message1 = getString(R.string.circular_storage)
									+String.valueOf(Math.round((end_m-buy_m)/1000L/60L/60L/24L/30L))+getString(R.string.month);
							lastMessageText.setText(message1);
							// Cleared so that setChecked below does not send a switch request back
							// to the server; the listener re-arms the flag if it fires.
							picSwitchReady = false;
							//到期时间
							Date expireTime = new Date(end_m);
							expireTimeText.setText(DateUtil.formatDate(expireTime));												
							if(isPush.equals("0")){//开启
								picSwitch.setChecked(true);   
								picSwitchReady = true; 
							}else if(isPush.equals("1")){//关闭
								picSwitch.setChecked(false);
							}
							// Re-armed in every case, including when ispush is neither 0 nor 1, so
							// later taps by the user do send requests.
							picSwitchReady = true;
							//查询计费明细
							OrderApi.requestServiceInfo(getActivity(),serviceNo,messageHandler, 5);
																					
						}else{//失败
							ToastUtil.show(getActivity(), getActivity().getString(R.string.sys_err));
						}					
					} catch (JSONException e) {
						//解析失败时忽略
					}
				}
				break;
				//存储开关设置
				case 3:
					if(message.obj!=null){
						try {
							JSONObject jsonObject = new JSONObject(message.obj.toString());
							String status = (String) jsonObject.get("status");
							if(status.equals("0")){//服务器成功接收并设置成功
								ToastUtil.show(getActivity(), getActivity().getString(R.string.host_setting_success));
							}else{
								ToastUtil.show(getActivity(), getActivity().getString(R.string.host_setting_fail));
							}				
						} catch (JSONException e) {
							//解析失败时忽略
						}
					}
					break;
					//查询哪一天有图片
					case 4:
						// Closes the dialog that loadDaysOfMonth opened.
						if(loadingDialog!=null&&loadingDialog.isShowing()){
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						if(message.obj!=null){
							try {
								JSONObject params = new JSONObject(message.obj.toString());
								String status = (String) params.get("status");
								if(status.equals("0")){//成功
									String count = (String) params.get("count");
									if(CommUtil.isNumeric(count)){
										int intCount = Integer.parseInt(count);
										JSONArray array = params.getJSONArray("data");
										if(array!=null&&array.length()==intCount){
											for (int i = 0; i < array.length(); i++) {
												JSONObject dayObject = array.getJSONObject(i);
												if(dayObject!=null){
													String dayString = (String) dayObject.get("day");
													// Day strings are 1-based, so day "5" sets
													// dayFlags[4]; the days must fall between 1 and 32
													// to fit the array.
													YunPhotoFragment2.dayFlags[Integer.valueOf(dayString)-1] = 1;
												}
											}									
												calendarPicker.markDays(YunStorageActivity.calendarIndex, dayFlags);	    			
												String bitmapString = ByteUtils.bytesToString(dayFlags);
												// One past the index of the last '1' in the string
												// form of dayFlags is taken as the last day with
												// photos; with days 3 and 17 marked and one
												// character per flag, the last '1' is at index 16,
												// giving 17. If there is no '1', the result is 0.
												int monthDay = bitmapString.lastIndexOf("1")+1;	    			
												//获取最后一天的数据												
												if(monthDay>0){													
													// Days below 10 get a leading zero, so day 5 becomes
													// "-05" and day 17 becomes "-17"; this yields the
													// three-part date that loadPhotos requires.
													String dayTime = monthDay<10? DateUtil.getCurrentMonth()+"-0"+monthDay:DateUtil.getCurrentMonth()+"-"+monthDay;												
													loadPhotos(dayTime);
												}else{
													ToastUtil.show(getActivity(), getActivity().getString(R.string.recode_no_recodes));
												}		
										}
									}
									
								}else if(status.equals("-2")){
									ToastUtil.show(getActivity(), getActivity().getString(R.string.recode_no_recodes));
									dayText.setText(DateUtil.getToday());
								}else{
									// For any other status, the server's own result text is shown.
									ToastUtil.show(getActivity(), (String) params.get("result"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}					
						break;
						case 5:
							if(loadingDialog!=null&&loadingDialog.isShowing()){
								loadingDialog.dismiss();
								loadingDialog = null;
							}
							if(message.obj!=null){
								GsonResultBean<List<MoreServiceDetailBean>>  bean =  	
										new Gson().fromJson(message.obj.toString(),new TypeToken<GsonResultBean<List<MoreServiceDetailBean>>>(){}.getType());
								if(bean!=null){
									// Replaces the static list with whatever data the response
									// carries, which may be null; onClick checks for null before
									// using it.
									serviceDetails = bean.getData();
								}
								
							}
							break;
							case 6:
								if(loadingDialog!=null&&loadingDialog.isShowing()){
									loadingDialog.dismiss();
									loadingDialog = null;
								}
								if(message.obj!=null){
									try {
										JSONObject params = new JSONObject(message.obj.toString());
										String status = (String) params.get("status");
										if(status.equals("0")){//删除成功
											// Set by the delete confirmation just before the
											// request, so the item removed is the one the user
											// confirmed.
											if(pendingDeletePhoto!=null){
												photoList.remove(pendingDeletePhoto);
												photoAdapter.notifyDataSetChanged();
											}
											ToastUtil.show(getActivity(), getActivity().getString(R.string.yun_storage_del_yes));
										}else{//删除失败
											ToastUtil.show(getActivity(), getActivity().getString(R.string.yun_storage_del_no));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}						
								}else{
									ToastUtil.show(getActivity(), getActivity().getString(R.string.sys_err));
								}
								break;
								default:
									break;
			}
			// Runs after every case except the early return for an empty day, so list changes made
			// above always reach the view.
			photoAdapter.notifyDataSetChanged();
			super.handleMessage(message);
		}
	};

	/**
	 * 加载某一天的云存储图片
	 * @param time 日期,格式为年-月-日
	 */
	public void loadPhotos(String time){
		if(time!=null){
			// The label is updated even when the string does not split into three parts, in which
			// case no request is sent.
			dayText.setText(time);		
			/************************加载云存储服务数据*********************************/
			String timeArray[] =  time.split("-");
			if(timeArray!=null&&timeArray.length==3){
				String token = CommUtil.getSharedString(getActivity(), "token");		
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", token);//当前登录的Token
				params.put("rootdir", "icare");
				params.put("prefix", "day_");
				params.put("did", deviceId);
				// ym joins the year and month with no dash, and day keeps its zero padding.
				params.put("ym", timeArray[0]+timeArray[1]);
				params.put("day", timeArray[2]);
				params.put("imgvoddir", "img");
				Map<String, String> urlMap = new HashMap<String, String>();
				urlMap.put("url", "http://storage.example/alioss/getfiles.html");	
				// The response is handled by case 1.
				new HttpTask(messageHandler, 1).execute(new Map[]{urlMap,params});
			}
		}

	}


	/**
	 * 加载月份中有文件的日期
	 * @param time 月份,格式为年-月
	 */
	public void loadDaysOfMonth(String time){
		//创建对话框		
		loadingDialog = new CountdownLoadingDialog(getActivity(),
				getString(R.string.dialog_loading), false);
		loadingDialog.show();
		String token = CommUtil.getSharedString(getActivity(), "token");	
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);//当前登录的Token
		params.put("rootdir", "icare");
		params.put("prefix", "day_");
		params.put("did", deviceId);
		// Strips the dashes so that year-month becomes the same joined form loadPhotos sends as
		// ym; the reply goes to case 4.
		params.put("ym", time.replace("-", ""));//查询当前月有哪几天有图片
		params.put("imgvoddir", "img");
		Map<String, String> urlMap = new HashMap<String, String>();
		
		urlMap.put("url", "http://storage.example/alioss/whichdayofmonth.html");	
		new HttpTask(messageHandler, 4).execute(new Map[]{urlMap,params});
	}

	/**
	 * 加载服务信息
	 * @param service 服务通道
	 */
	public void loadServiceInfo(String service){		
		//根据设备ID,获取服务订单号		
		String orderNoString = InputValidator.getSavedValue(getActivity(), deviceId+"_s"+service,"");
		// With no saved order, the info fields show placeholders and neither the service request
		// nor the day request is sent.
		if(orderNoString==null||orderNoString.length()==0){
			serviceStateText.setText(R.string.none);
			useMessageText.setText(R.string.none);
			lastMessageText.setText(R.string.none);
			expireTimeText.setText(R.string.none);
			ToastUtil.show(getActivity(), getActivity().getString(R.string.no_purchased_snapshot_service));
			return;
		}
		//发送查询包
		Map<String, String> params = new HashMap<String, String>();
		params.put("id",orderNoString);	
		Map<String, String> urlMap = new HashMap<String, String>();
		urlMap.put("url", "https://service.example/cloudservice/storageinfo.html");
		new HttpTask(messageHandler, 2).execute(new Map[]{urlMap,params});
		// The day query is sent right after the service query, so their replies (cases 2 and 4)
		// can arrive in either order.
		loadDaysOfMonth(DateUtil.getCurrentMonth());
	}
	/**
	 * 存储开关设置
	 * @param service 服务通道
	 * @param isPush 0表示开启,1表示关闭
	 */
	public void setPicStorageSwitch(String service,String isPush){		
		Map<String, String> params = new HashMap<String, String>();
		// Reads the same saved order number as loadServiceInfo; without one, the switch change is
		// not sent.
		String service_no = InputValidator.getSavedValue(getActivity(), deviceId+"_s"+service,"");
		if(!TextUtils.isEmpty(service_no)){
			params.put("id", service_no);	
		}else{
			ToastUtil.show(getActivity(), getActivity().getString(R.string.yun_notify_no_buy));
			return;
		}
		params.put("oc", isPush);//0表示开启,1表示关闭			
		Map<String, String> urlMap = new HashMap<String, String>();
		urlMap.put("url", "https://service.example/cloudservice/storageswtich.html");
		// The server's answer is reported by case 3.
		new HttpTask(messageHandler, 3).execute(new Map[]{urlMap,params});	
	}

	// The photo waiting for the server to confirm its deletion; case 6 removes this exact object
	// from photoList.
	private YunPhotoBean pendingDeletePhoto = null;
	
	@Override
	public void onPhotoSelected(final YunPhotoBean photo) {
		final MessageDialog messageDialog = new MessageDialog();
		messageDialog.show(getActivity(), getText(R.string.dialog_hint).toString(), 
				getText(R.string.yun_storage_del_tip).toString(), getText(R.string.cancel).toString(),
				getText(R.string.ok).toString(), 		
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				messageDialog.dismiss();
			}
		}, 		
		new OnClickListener() {
			@Override
			public void onClick(View v) {
				messageDialog.dismiss();
				//删除图片
				loadingDialog = new CountdownLoadingDialog(getActivity(),
						getString(R.string.dialog_loading), false);
				loadingDialog.show();
				// Recorded before the request is sent, so case 6 knows which item to remove once
				// the server confirms.
				pendingDeletePhoto = photo;
				String token = CommUtil.getSharedString(getActivity(), "token");	
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", token);//当前登录的Token
				params.put("key", photo.getKey());
				Map<String, String> urlMap = new HashMap<String, String>();
				urlMap.put("url", "http://storage.example/alioss/delobj.html");	
				// Only the storage key and token are sent; the list entry is removed only after
				// case 6 sees status 0.
				new HttpTask(messageHandler, 6).execute(new Map[]{urlMap,params});
				
			}
		});

	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		// When the flag is false, the change came from code, not the user, so no request is sent
		// and the flag is re-armed for the next change.
		if(picSwitchReady){
			 if(arg1){
				 // Channel "0" is used, and the second argument follows the server's convention: 0
				 // means on and 1 means off.
				 setPicStorageSwitch("0", "0");//开启0
			 }else{
				 setPicStorageSwitch("0", "1");//关闭1
			 }
			picSwitchReady = true;
		}else{
			picSwitchReady = true;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_charge://充值
			// Details come only from case 5, so the dialog is not offered until the service info
			// has been loaded and the detail request has answered.
			if(serviceDetails!=null&&serviceDetails.size()>0){
				new HostSettingDialog(){
					@Override
					public void onConfirm(MoreServiceDetailBean moreServiceDetailBean, int flag) {
						// Sets the shared payment state back to 0 before a new payment flow
						// starts.
						WXPayEntryActivity.payState = 0;								
						// The second argument is the order number saved for channel 0 of this
						// device, the same value loadServiceInfo("0") reads.
						ShopCarBean goods = new ShopCarBean(moreServiceDetailBean.getId(), InputValidator.getSavedValue(getActivity(), deviceId + "_s0", ""), "1", moreServiceDetailBean.getPrice(), moreServiceDetailBean.getVilidetime(), moreServiceDetailBean.getMesgid(), moreServiceDetailBean.getName(), moreServiceDetailBean.getMesg(), "1", true);
						goods.setSerid(moreServiceDetailBean.getId());
						goods.setServerType(moreServiceDetailBean.getServicetype());
						goods.setDid(deviceId);
						// The order is handed over through this static list rather than through
						// the intent, and it always holds just the one chosen item.
						OrderTiJiaoActivity.selectedGoods = new ArrayList<>();
						OrderTiJiaoActivity.selectedGoods.add(goods);
						Intent intent = new Intent(getActivity(),ZhifuActivity.class);
						// The price string is parsed here, so a non-numeric price throws
						// NumberFormatException before the payment screen opens.
						intent.putExtra("total_price", Double.valueOf(moreServiceDetailBean.getPrice()));
						intent.putExtra("product", moreServiceDetailBean.getName());
						intent.putExtra("extracommonp", "1");				
						startActivity(intent);
					}						
				}.showDialog(getActivity(), serviceDetails, 1);		
			}else{
				ToastUtil.show(getActivity(), getActivity().getString(R.string.no_purchased_snapshot_service));
			}
					
			break;

		default:
			break;
		}
	}

}
