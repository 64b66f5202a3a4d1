/*
 * Runs a checkout screen where the user picks one of three pay options, and the confirm button
 * starts a chain of HTTP requests whose replies come back as messages on mainHandler, each case
 * choosing the next request. For the TYPE_WX option it fetches signed prepay fields, then either
 * launches the WeChat SDK at once (an order already exists) or first inserts order rows built from
 * OrderTiJiaoActivity.selectedGoods and launches it from the insert reply. The TYPE_ZHI_FU_BAO
 * option fetches a param string, and TYPE_PAYPAL first fetches an order number and then inserts
 * rows. State shared between steps lives in fields: the prepay fields, orderNo/orderId/hasOrder
 * set in onCreate, payType set by clicks, and the static id buffers filled from insert replies.
 * Verification replies are retried after one second, bounded by retryCount.
 */
package com.renmenix.easyringv3;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.bean.OrderInsertBean;
import com.renmenix.easyringv3.bean.ShopCarBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.net.OrderApi;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.pay.PayResult;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhifuActivity extends AppCompatActivity implements View.OnClickListener{
	
	/**
	 * These are the what codes handed to HttpTask and OrderApi, so each reply reaches the matching
	 * case in mainHandler; 9 and 10 exist both as static constants and as the instance fields used
	 * for case labels.
	 */
	private static final int DOORBELL_COMMAND_GET = 0;
	
	/**
	 * Every order-insert reply uses this code whatever payType is, so the WECHAT_ORDER_INSERT case
	 * must branch on payType itself.
	 */
	private static final int WECHAT_ORDER_INSERT = 1;
	private static final int ORDER_GET = 3;
	
	/**
	 * Has the same value as paymentCheckCode, so a verification request re-sent with this code
	 * comes back into the paymentCheckCode case.
	 */
	private static final int WECHAT_PAYMENT_CHECK = 9;
	
	private static final int ALI_PAYMENT_CHECK = 4;
	
	private static final int PAYPAL_ORDER_NO_CODE = 10;
	/**
	 * Final fields set from constant expressions are constant variables in Java, which is why they
	 * can serve as switch labels in mainHandler.
	 */
	private final int paymentCheckCode = 9;
	private final int orderNoCode = 10;
	
	/**
	 * Values for payType; its starting value -1 matches none of them, so the confirm button only
	 * shows a toast until an option is clicked.
	 */
	private static final int TYPE_WX = 0;
	private static final int TYPE_ZHI_FU_BAO = 1;
	private static final int TYPE_PAYPAL = 2;

	/**
	 * Filled from the DOORBELL_COMMAND_GET reply and kept in fields because, when no order exists
	 * yet, the PayReq is only built later in the WECHAT_ORDER_INSERT case, so that reply must
	 * arrive first.
	 */
	private String appId;
	private String partnerId;
	private String prepayId;
	private String packageValue;
	private String timeStamp;
	private String nonceStr;
	private String sign;
	
	/**
	 * Sent as paymentid in the delayed verification requests and cleared once a check ends,
	 * whether it succeeded or gave up.
	 */
	private String paymentId = null;
	/**
	 * Null means no order yet: onCreate turns the "0" extra into null, requestOrderNo only asks
	 * the server when it is null, and the orderNoCode case stores the number it gets.
	 */
	private String orderNo = null;
	private String orderId = null;
	/**
	 * True only when onCreate received a real order number; the pay requests then send orderNo
	 * with a time suffix, and the replies reuse orderId instead of inserting new rows.
	 */
	private boolean hasOrder = false;
	
	private int payType = -1;
	
	/**
	 * The single checked option; changeBg unchecks it before checking another box, which makes the
	 * three boxes behave as one choice.
	 */
	public CheckBox selectedCheckBox;
	private IWXAPI wxApi;
	private ImageButton wxPayButton;  
	private CheckBox wxCheckBox;
	private CheckBox aliCheckBox;
	private CheckBox paypalCheckBox;
	
	private RelativeLayout wxLayout;
	private RelativeLayout aliLayout;
	private RelativeLayout paypalLayout;
	
	private TextView titleView;
	private TextView totalPriceView;
	private Button sureButton;
	/**
	 * Read from the "total_price" extra with 0.0 as default, shown in the title line and sent as
	 * "pe" through String.valueOf, so 10 becomes "10.0".
	 */
	public double totalPrice;
	/**
	 * Static, so they outlive one activity instance; onCreate resets both, paying an existing
	 * order replaces one of them with orderId, and every inserted row appends its id followed by a
	 * comma.
	 */
	public static StringBuffer productOrderIds;
	public static StringBuffer serviceOrderIds;
	
	/**
	 * Only one dialog is held at a time; each reply case dismisses it and nulls the field so the
	 * next request can create a fresh one.
	 */
	private CountdownLoadingDialog loadingDialog;
	
	/**
	 * "0" routes an existing orderId into productOrderIds and "1" into serviceOrderIds; it is also
	 * sent as extracommonp, and onCreate replaces this default with the intent extra.
	 */
	private String extraCommonParam = "0";
	/**
	 * Set from the "product" extra; payByWechat builds it from the selected goods only when it is
	 * still null and then keeps that value.
	 */
	private String productName = null;
	
	/**
	 * Holds the "param" string from the ORDER_GET reply and is cleared as soon as an
	 * ALI_PAYMENT_CHECK message is handled.
	 */
	private String aliParam = null;

	/**
	 * Handles ALI_PAYMENT_CHECK messages whose obj is a raw result string parsed by PayResult;
	 * status "9000" hands the decision to the server through OrderApi.checkPay, and any other
	 * status only shows a toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler payResultHandler = new Handler() {

		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALI_PAYMENT_CHECK:
				aliParam = null;
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((String) msg.obj);

				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResultInfo();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				Log.i("order_test", "resultInfo = " + resultInfo + "---resultStatus = " + resultStatus);
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					String checkOrderJson = OrderApi.buildPayOrderData();
					Log.i("order_test", "checkOrderJson = " + checkOrderJson);
					// The verdict arrives on mainHandler as what 7, whose case retries on "-4" and
					// submits the follow-up order data on "0".
					OrderApi.checkPay(checkOrderJson, mainHandler, 7);
					
				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(ZhifuActivity.this, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(ZhifuActivity.this, "支付失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Shared by two retry loops with different limits: the paymentCheckCode case retries at counts
	 * 1, 2 and 3 and gives up at 4 (count > 3), while case 7 retries at 1 and 2 and gives up at 3
	 * (count < 3 fails).
	 */
	int retryCount = 0;
	
	/**
	 * Receives every HttpTask and OrderApi reply; each case parses the JSON text in msg.obj,
	 * treats status "0" as success and maps the negative codes it knows to toasts, ignoring any
	 * others.
	 */
	private Handler mainHandler = new Handler() {  
        public void handleMessage(Message msg) {  
        	
        	Object object = null;
        	String obj = null;
			switch (msg.what) {    
			case DOORBELL_COMMAND_GET:
				
				object = msg.obj;
				obj = null;
				if (object != null) {
					obj = object.toString();
					Log.i("yest_pay", "obj = " + obj);
					Gson gson = new Gson();
					TypeToken<GsonResultBean<Map<String,String>>> tokenOrder = new TypeToken<GsonResultBean<Map<String,String>>>(){};
					// The status "0" reply carries the signed WeChat prepay fields as a flat
					// string map under data.
					GsonResultBean<Map<String, String>> gsonResultBean = gson.fromJson(obj, tokenOrder.getType());
					
					String code = gsonResultBean.getStatus();
					if ("0".equals(code)) {
						
						Map<String, String> map = gsonResultBean.getData();
						appId = map.get("appid");
						partnerId = map.get("partnerid");
						prepayId = map.get("prepayid");
						packageValue = map.get("packageStr");
						nonceStr = map.get("noncestr");
						timeStamp = map.get("timestamp");
						sign = map.get("sign");
						// This local shadows the orderNo field: it is the number the server
						// assigned for building rows, and the field keeps its value.
						String orderNo = map.get("orderno");
						
						// With an existing order, orderId goes into the buffer chosen by
						// extraCommonParam and WeChat launches right away; otherwise rows are
						// inserted first and the launch waits for the insert reply.
						if (hasOrder) {
							if(extraCommonParam.equals("0")){
								productOrderIds = new StringBuffer(orderId);
							}else if(extraCommonParam.equals("1")){
								serviceOrderIds = new StringBuffer(orderId);
							}
							
							PayReq request = new PayReq();
							request.appId = appId;
							request.partnerId = partnerId;
							request.prepayId = prepayId;
							request.nonceStr = nonceStr;
							request.timeStamp = timeStamp;
							request.packageValue = packageValue;
							request.sign = sign;

							wxApi.sendReq(request);
						} else {
							// buildOrderJson returns null when no selected goods exist, and then
							// nothing is submitted and no payment starts.
							String orderJson = buildOrderJson(orderNo);
							if (orderJson != null) {
								submitOrderData(orderJson);
							}
						}
					} else {
						if ("-1".equals(code)) {
							ToastUtil.showToast(ZhifuActivity.this, getString(R.string.platform_error));
						} else if ("-2".equals(code)) {
							ToastUtil.showToast(ZhifuActivity.this, getString(R.string.tong_yi_xia_dan_resp_error));
						} else if ("-3".equals(code)) {
							ToastUtil.showToast(ZhifuActivity.this, getString(R.string.tong_yi_xia_dan_call_faild));
						}
					}
				} else {
					ToastUtil.showToast(ZhifuActivity.this, getString(R.string.sys_err));
				}
				break;
			case WECHAT_ORDER_INSERT:
				
				// Dismissed before parsing so the dialog closes on every outcome, including the
				// error toasts below.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				object = msg.obj;
				if (object != null) {
					obj = null;
					obj = object.toString();
					Log.i("order_test", "add order - " + obj);
					Gson gson1 = new Gson();
					TypeToken<GsonResultBean<List<OrderInsertBean>>> tokenOrderInsert = new TypeToken<GsonResultBean<List<OrderInsertBean>>>(){};
					GsonResultBean<List<OrderInsertBean>> orderInsertBean = gson1.fromJson(obj, tokenOrderInsert.getType());
					String code = orderInsertBean.getStatus();
					if ("0".equals(code)) {
						List<OrderInsertBean> list = orderInsertBean.getData();
						// Each inserted row goes to the product buffer when its ordertype is "0"
						// and to the service buffer otherwise; rows 11 (type 0), 12 (type 1) and
						// 13 (type 0) give "11,13," and "12,".
						for (OrderInsertBean bean : list) {
							if(bean.getOrdertype().equals("0")){
								String insertedId = bean.getOrderid();
								productOrderIds.append(insertedId + ",");
							}else{
								String insertedId = bean.getOrderid();
								serviceOrderIds.append(insertedId + ",");
							}
							
						}
						
						// Only TYPE_WX starts a payment here, using the prepay fields saved in the
						// DOORBELL_COMMAND_GET case; the other types only log.
						if (payType == TYPE_WX) {
							Log.i("order_test", "ORDER_INSERT resp ---> index = " + payType + "-------wx");
							PayReq request = new PayReq();
							request.appId = appId;
							request.partnerId = partnerId;
							request.prepayId = prepayId;
							request.nonceStr = nonceStr;
							request.timeStamp = timeStamp;
							request.packageValue = packageValue;
							request.sign = sign;

							wxApi.sendReq(request);
						} else if (payType == TYPE_ZHI_FU_BAO) {
							Log.i("order_test", "ORDER_INSERT resp ---> index = " + payType + "-------ali == " + aliParam);
							final String aliOrderInfo = aliParam;
						} else if (payType == TYPE_PAYPAL) {
							Log.i("order_test", "ORDER_INSERT resp ---> index = " + payType + "-------paypal == " + aliParam);
						} else {
							ToastUtil.showToast(ZhifuActivity.this, "支付方式错误");
						}
					} else {
						// Insert failures are reported by code; statuses other than these four
						// show nothing.
						if ("-1".equals(code)) {
							ToastUtil.showToast(ZhifuActivity.this, getString(R.string.platform_error));
						} else if ("-2".equals(code)) {
							ToastUtil.showToast(ZhifuActivity.this, getString(R.string.device_password_invalid));
						} else if ("-3".equals(code)) {
							ToastUtil.showToast(ZhifuActivity.this, getString(R.string.the_token_overdue_invalid));
						} else if ("-4".equals(code)) {
							ToastUtil.showToast(ZhifuActivity.this, getString(R.string.not_login));
						}
					}
				} else {
					ToastUtil.showToast(ZhifuActivity.this, getString(R.string.sys_err));
				}
				break;
			// Reply to payByAlipay: the "param" value is stored in aliParam, an existing order
			// only has its orderId recorded when a param came back, and otherwise rows are
			// inserted with the server's orderno.
			case ORDER_GET:
				
				obj = null;
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				object = msg.obj;
				if (object != null) {
					obj = object.toString();
					Gson gsonFile = new Gson();
					TypeToken<GsonResultBean<Map<String, String>>> token = new TypeToken<GsonResultBean<Map<String, String>>>(){};
					GsonResultBean<Map<String, String>> gsonResultBean = gsonFile.fromJson(obj, token.getType());
					String code = gsonResultBean.getStatus();
					if ("0".equals(code)) {
						Map<String, String> data = gsonResultBean.getData();
						aliParam = data.get("param");
						Log.i("order_test", "param = " + aliParam);
						String orderNo = data.get("orderno");
						
						if (hasOrder) {
							
							if (aliParam != null) {
								
								if(extraCommonParam.equals("0")){
									productOrderIds = new StringBuffer(orderId);
								}else if(extraCommonParam.equals("1")){
									serviceOrderIds = new StringBuffer(orderId);
								}
								
							}
							
						} else {
							String orderJson = buildOrderJson(orderNo);
							if (orderJson != null) {
								submitOrderData(orderJson);
							}
						}
					} else {
						// Failure codes other than "-1" and "-2" are dropped without a toast.
						if ("-1".equals(code)) {
							ToastUtil.showToast(ZhifuActivity.this, getString(R.string.platform_error));
						} else if ("-2".equals(code)) {
							ToastUtil.showToast(ZhifuActivity.this, getString(R.string.get_ali_sign_url_fail));
						}
					}
				} else {
					ToastUtil.showToast(ZhifuActivity.this, getString(R.string.sys_err));
				}
				
				break;
			// Verification reply: "0" clears paymentId and orderNo and starts MainActivity with
			// selectedPosition 1, "-6" or an empty reply schedules a re-check, and any other code
			// is only logged.
			case paymentCheckCode:
				
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				
				object = msg.obj;
				obj = null;
				if (object != null) {
					obj = object.toString();
					Log.i("order_test", obj);
					Gson gson = new Gson();
					TypeToken<GsonResultBean<Map<String, String>>> token = new TypeToken<GsonResultBean<Map<String, String>>>(){};
					GsonResultBean<Map<String, String>> gsonResultBean = gson.fromJson(obj, token.getType());
					String code = gsonResultBean.getStatus();
					if ("0".equals(code)) {
						ToastUtil.showToast(ZhifuActivity.this, "交易成功");
						
						paymentId = null;
						orderNo = null;
						
						MainActivity.selectedPosition = 1;
						Intent toHome = new Intent(ZhifuActivity.this, MainActivity.class);
						startActivity(toHome);
						finish();
					} else if ("-6".equals(code)) {
						
						// Retries happen while retryCount is 1, 2 or 3; the fourth failure shows a
						// toast and opens MainActivity.
						retryCount++;
						if(retryCount > 3){
							ToastUtil.showToast(ZhifuActivity.this, "系统错误，请联系客服！");
							paymentId = null;
							orderNo = null;
							
							MainActivity.selectedPosition = 1;
							Intent toHome = new Intent(ZhifuActivity.this, MainActivity.class);
							startActivity(toHome);
						}else{
							loadingDialog = new CountdownLoadingDialog(ZhifuActivity.this, getString(R.string.dialog_checking), false);
							loadingDialog.show();
							// Posting to mainHandler itself runs the re-check on the main thread
							// after 1000 ms, and its reply code WECHAT_PAYMENT_CHECK (9) comes
							// back into this same case.
							mainHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									Map<String, String> bodyMap = new HashMap<String, String>();
									
									bodyMap.put("token", InputValidator.getPref(ZhifuActivity.this,"token",""));
									bodyMap.put("paymentid", paymentId);
									
									Map<String, String> urlMap = new HashMap<String, String>();
									urlMap.put("url", "http://shop.example/paypal/verification.html");
									HttpTask verifyTask = new HttpTask(mainHandler, WECHAT_PAYMENT_CHECK);
									verifyTask.execute(urlMap, bodyMap);
								}
							}, 1000);
							
						}
					} else {
						Log.i("order_test", "error code is " + code);
					}
				} else {
					
					Log.i("order_test", "object9 is null");
					
					// A missing reply goes through the same retry count and limit as a "-6"
					// status.
					retryCount++;
					if(retryCount > 3){
						ToastUtil.showToast(ZhifuActivity.this, "系统错误，请联系客服！");
						paymentId = null;
						orderNo = null;
						
						MainActivity.selectedPosition = 1;
						Intent toHome = new Intent(ZhifuActivity.this, MainActivity.class);
						startActivity(toHome);
					}else{
						loadingDialog = new CountdownLoadingDialog(ZhifuActivity.this, getString(R.string.dialog_checking), false);
						loadingDialog.show();
						mainHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								Map<String, String> bodyMap = new HashMap<String, String>();
								
								bodyMap.put("token", InputValidator.getPref(ZhifuActivity.this,"token",""));
								bodyMap.put("paymentid", paymentId);
								
								Map<String, String> urlMap = new HashMap<String, String>();
								urlMap.put("url", "http://shop.example/paypal/verification.html");
								HttpTask verifyTask = new HttpTask(mainHandler, WECHAT_PAYMENT_CHECK);
								verifyTask.execute(urlMap, bodyMap);
							}
						}, 1000);
						
					}
				}
				
				break;
				
			// Reply to requestOrderNo: storing the number in the field makes later requestOrderNo
			// calls skip the request, and rows are then inserted under that number; failure
			// statuses are ignored once the dialog closes.
			case orderNoCode:
				
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				
				object = msg.obj;
				obj = null;
				if (object != null) {
					obj = object.toString();
					Log.i("order_test", obj);
					Gson gson = new Gson();
					TypeToken<GsonResultBean<String>> token = new TypeToken<GsonResultBean<String>>(){};
					GsonResultBean<String> gsonResultBean = gson.fromJson(obj, token.getType());
					String code = gsonResultBean.getStatus();
					if ("0".equals(code)) {
						orderNo = gsonResultBean.getData();
						Log.i("order_test", orderNo);
						if (orderNo != null) {
							String orderJson = buildOrderJson(orderNo);
							if (orderJson != null) {
								submitOrderData(orderJson);
							}
						}
						
					}
				}
				
				break;
			// Reply to the OrderApi.submitOrder call made in case 7; entries are only read when
			// status is "0", count is all digits and count equals the length of the data array.
			case 6:
				
				object = msg.obj;
				obj = object.toString();
				JSONObject notifyRoot = null;
				JSONArray notifyArray = null;
				JSONObject notifyJson = null;
				
				try {
					notifyRoot = new JSONObject(obj);
					String code = (String) notifyRoot.get("status");
					String storageId = null;
					if (code.equals("0")) {
						
						String cnt2 = (String) notifyRoot.get("count");
						if (CommUtil.isAllDigits(cnt2)) {
							final int count = Integer.parseInt(cnt2);
							String notifyId = null;
							String deviceId = null;
							String mId = null;
							notifyArray = notifyRoot.getJSONArray("data");
						
							if (notifyArray != null) {
								if (notifyArray.length() == count) {
									for (int i = 0; i < notifyArray.length(); i++) {
										notifyJson = (JSONObject)notifyArray.getJSONObject(i);
										
										// The test is on the whole reply text, not on the entry,
										// so once any entry mentions notifyid every entry is read
										// for it; a missing key makes get throw JSONException,
										// which ends the loop in the catch below.
										if(obj.toString().contains("notifyid")){
											notifyId = (String) notifyJson.get("notifyid");
											deviceId = (String) notifyJson.get("did");
											String type = (String) notifyJson.get("type");
											// Stored under the device id plus "_n" plus type, so
											// did "D1" with type "2" is saved as key "D1_n2"; the
											// "_m" value of the same device is then passed to
											// HostFragment.sendCommand.
											InputValidator.savePref(ZhifuActivity.this, deviceId + "_n" + type, notifyId);
											mId = InputValidator.getPref(ZhifuActivity.this, deviceId + "_m", "");
											HostFragment.sendCommand(mId, deviceId);
										}
										
										if(obj.toString().contains("storageid")){
											storageId = (String) notifyJson.get("storageid");
											deviceId = (String) notifyJson.get("did");
											String type = (String) notifyJson.get("type");
											
											// Same scheme with "_s", so did "D1" and type "2"
											// store the storageid under "D1_s2".
											InputValidator.savePref(ZhifuActivity.this, deviceId + "_s" + type, storageId);
											mId = InputValidator.getPref(ZhifuActivity.this, deviceId + "_m", "");
											HostFragment.sendCommand(mId, deviceId);
										}
									}
								}
							}
						}
					} 
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
				
			// Reply to OrderApi.checkPay: "0" builds order data from the package name and language
			// code, submits it with reply code 6, shows a toast and finishes; "-4" asks again
			// after 1000 ms until retryCount reaches 3.
			case 7:

				Object orderObj = msg.obj;

				try {
					JSONObject json = new JSONObject(orderObj.toString());

					String success = (String) json.get("status");
					
					if (success.equals("0")) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						
						String checkOrderJson = OrderApi.buildOrderJson(
								ZhifuActivity.this, getPackageName(),
								DateUtil.getLanguageCode(ZhifuActivity.this));

						if (checkOrderJson != null) {
							OrderApi.submitOrder(checkOrderJson, mainHandler, 6);
						}
						
						ToastUtil.showToast(ZhifuActivity.this, "交易成功");
						finish();
					} else if (success.equals("-4")) {
					
						retryCount++;
						if (retryCount < 3) {
							mainHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
									String checkOrderJson = OrderApi.buildPayOrderData();
									OrderApi.checkPay(checkOrderJson, mainHandler, 7);
								}
							}, 1000);

						} else {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								loadingDialog = null;
							}
							
							ToastUtil.showToast(ZhifuActivity.this, "系统错误，请联系客服！");
							
							MainActivity.selectedPosition = 1;
							
							Intent toHome = new Intent(ZhifuActivity.this, MainActivity.class);
							startActivity(toHome);
							finish();
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			} 
			super.handleMessage(msg);  
        }

	};
	
	/**
	 * Both the option rows and their check boxes use this activity as listener, so onClick can map
	 * a row id and a box id to the same option.
	 */
	private void initViews(){
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleView = (TextView) findViewById(R.id.tv_title);

		titleView.setText("支付中心");
		toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		wxPayButton = (ImageButton) findViewById(R.id.ibtn_wx_pay);
		wxPayButton.setOnClickListener(this);
		
		
		totalPriceView = (TextView) findViewById(R.id.tv_taotal_price1);
		
		// Depends on onCreate reading totalPrice before calling initViews; the double is shown
		// unformatted, so 12.5 shows as "12.5".
		totalPriceView.setText("合计：￥" + totalPrice);
		
		wxCheckBox = (CheckBox) findViewById(R.id.cb_wx);
		aliCheckBox = (CheckBox) findViewById(R.id.cb_zhi_fu_bao);
		paypalCheckBox = (CheckBox) findViewById(R.id.cb_paypal);
		paypalLayout = (RelativeLayout) findViewById(R.id.rl_paypal_pay);
		aliLayout = (RelativeLayout) findViewById(R.id.rl_zhifubao_pay);
		wxLayout = (RelativeLayout) findViewById(R.id.rl_wx_pay);
		
		paypalLayout.setOnClickListener(this);
		aliLayout.setOnClickListener(this);
		wxLayout.setOnClickListener(this);
		wxCheckBox.setOnClickListener(this);
		aliCheckBox.setOnClickListener(this);
		paypalCheckBox.setOnClickListener(this);
		
		sureButton = (Button) findViewById(R.id.btn_sure_pay);
		sureButton.setOnClickListener(this);
		
	}
	
	/**
	 * Only requests a number when none is known; with an existing order, confirming this option
	 * sends nothing.
	 */
	private void requestOrderNo(){
		
		if (orderNo == null) {
			loadingDialog = new CountdownLoadingDialog(ZhifuActivity.this, "Loading...", false);
			loadingDialog.show();
			
			Map<String, String> body = new HashMap<String, String>();
			body.put("token",InputValidator.getPref(ZhifuActivity.this,"token",""));
			
			Map<String, String> urlMap = new HashMap<String, String>();
			urlMap.put("url", "http://shop.example/order/getorderno.html");
			HttpTask signTask = new HttpTask(mainHandler, PAYPAL_ORDER_NO_CODE);
			signTask.execute(urlMap, body);
		}
	}
	
	/**
	 * Reply goes to ORDER_GET; an existing orderNo "A100" is sent as "A100_" followed by the
	 * current epoch milliseconds, and an empty orderno is sent when no order exists.
	 */
	private void payByAlipay() {
		loadingDialog = new CountdownLoadingDialog(this, "Loading...", false);
		loadingDialog.show();

		Map<String, String> bodyAli = new HashMap<String, String>();
		bodyAli.put("token", InputValidator.getPref(this, "token", ""));
		
		bodyAli.put("name", buildOrderName());
		bodyAli.put("pe", String.valueOf(totalPrice));
		if (hasOrder) {
			bodyAli.put("orderno", orderNo + "_" + new Date().getTime());
		} else {
			bodyAli.put("orderno", "");
		}

		bodyAli.put("extracommonp", extraCommonParam);

		Map<String, String> urlMap = new HashMap<String, String>();
		urlMap.put("url", "http://shop.example/order/alipay.html");
		HttpTask signTask = new HttpTask(mainHandler, ORDER_GET);
		signTask.execute(urlMap, bodyAli);
	}

	/**
	 * Builds one JSON row per selected good: type "0" rows carry the address id, pid and cnt, type
	 * "1" rows carry did, serid, sermesgid and pronum as cnt, and any other type adds an empty
	 * object. allprice is price times count, so price 20 with cnt "3" gives 60. The result is
	 * {"size":n,"data":[...]}, and null is returned when the list is empty or a JSONException
	 * occurs.
	 */
	public String buildOrderJson(String orderNo){
		
		JSONObject root = new JSONObject();
		JSONArray goodsOrderArray = new JSONArray();
		JSONObject orderJson = null;
		String orderJsonData = null;
		
		
		try {
			for (ShopCarBean bean : OrderTiJiaoActivity.selectedGoods) {
				
				orderJson = new JSONObject();
				if (bean.getType().equals("0")) {
					orderJson.put("reid", OrderTiJiaoActivity.selectedAddressId);						//用户接收地址ID
					orderJson.put("pid", bean.getPid());
					orderJson.put("orderno", orderNo);
					orderJson.put("cnt", bean.getCnt());
					orderJson.put("bsay", "买家留言");
					orderJson.put("allprice", bean.getPrice() * Integer.valueOf(bean.getCnt()));
					orderJson.put("ordertype", "0");
				} else if (bean.getType().equals("1")) {
					orderJson.put("did", bean.getDid());  
					orderJson.put("serid", bean.getSerid());
					orderJson.put("sermesgid", bean.getMesgid());
					orderJson.put("orderno", orderNo);
					orderJson.put("cnt", bean.getPronum());
					orderJson.put("allprice", bean.getPrice() * Integer.valueOf(bean.getPronum()));
					orderJson.put("ordertype", "1");
				}
				goodsOrderArray.put(orderJson);
			}
			
			if(goodsOrderArray.length() > 0){
				root.put("size", goodsOrderArray.length());
				root.put("data", goodsOrderArray);
				orderJsonData = root.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return orderJsonData;
	}
	
	/**
	 * Joins the display names of the selected goods with commas and no trailing comma: a product
	 * "A" and a service "S" give "A,S". Type "0" uses getName, type "1" uses getSername, other
	 * types add the literal text "null", and an empty list gives "".
	 */
	public String buildOrderName(){
		
		int goodsCountNum = OrderTiJiaoActivity.selectedGoods.size();
		
		StringBuffer buffer = new StringBuffer();
		for (int i = 0 ; i < goodsCountNum; i++) {
			
			ShopCarBean shopcar = OrderTiJiaoActivity.selectedGoods.get(i);
			String tempname = null;
			if (shopcar.getType().equals("0")) {
				tempname = shopcar.getName();
			}else if(shopcar.getType().equals("1")){
				tempname = shopcar.getSername();
			}else{
				tempname = "null";
			}
			
			if (i == goodsCountNum - 1) {
				buffer.append(tempname);
			}else{
				buffer.append(tempname + ",");
			}
			
		}
		
		return buffer.toString();
	}
	
	/**
	 * Reply goes to DOORBELL_COMMAND_GET; the body has the same orderno rule as payByAlipay, but
	 * the name is cached in productName.
	 */
	public void payByWechat() {
		
		loadingDialog = new CountdownLoadingDialog(this, "Loading...", false);
		loadingDialog.show();
		
		
		if(productName == null){
			productName = buildOrderName();
		}
		Map<String, String> body = new HashMap<String, String>();
		body.put("token", InputValidator.getPref(this, "token", ""));
		body.put("name", productName);
		body.put("pe", String.valueOf(totalPrice));
		if (hasOrder) {
			body.put("orderno", orderNo + "_" + new Date().getTime());
		}else{
			body.put("orderno","");
		}
		body.put("extracommonp", extraCommonParam);
		
		Map<String, String> urlMap = new HashMap<String, String>();
		urlMap.put("url", "http://shop.example/order/pay.html");
		HttpTask payTask = new HttpTask(mainHandler, DOORBELL_COMMAND_GET);
		payTask.execute(urlMap, body);
	}
	
	/**
	 * Shared by all three options; the reply always comes back as WECHAT_ORDER_INSERT, where the
	 * payment step is chosen by payType.
	 */
	public void submitOrderData(String orderJson){
		Map<String, String> body = new HashMap<String, String>();
		body.put("token", InputValidator.getPref(this, "token", ""));
		body.put("data", orderJson);
		
		Map<String, String> urlMap = new HashMap<String, String>();
		urlMap.put("url", "http://shop.example/order/add.html");
		HttpTask orderInsertTask = new HttpTask(mainHandler, WECHAT_ORDER_INSERT);
		orderInsertTask.execute(urlMap, body);
	}
	
	/**
	 * Ensures exactly one option box is checked: clicking the already checked box unchecks it and
	 * checks it again, so it stays selected even though CheckBox toggles itself on click.
	 */
	public void changeBg(View v) {

		CheckBox tempCheckBox = (CheckBox) v;
		if (selectedCheckBox != null) {
			selectedCheckBox.setChecked(false);
		}
		tempCheckBox.setChecked(true);
		selectedCheckBox = tempCheckBox;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_zhifubao_pay:
		case R.id.cb_zhi_fu_bao:
			payType = TYPE_ZHI_FU_BAO;
			changeBg(aliCheckBox);
			break;
		case R.id.rl_wx_pay:
		case R.id.cb_wx:
			payType = TYPE_WX;
			changeBg(wxCheckBox);
			break;
		case R.id.cb_paypal:
		case R.id.rl_paypal_pay:
			payType = TYPE_PAYPAL;
			changeBg(paypalCheckBox);
			break;
		case R.id.btn_sure_pay:
			// The confirm button only starts the request chain for the option stored in payType;
			// the replies drive every later step.
			if(payType == TYPE_WX){
				payByWechat();
			} else if (payType == TYPE_ZHI_FU_BAO){
				payByAlipay();
			} else if (payType == TYPE_PAYPAL) {
				requestOrderNo();
			} else {
				ToastUtil.showToast(this, "请选择支付方式");
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// totalPrice must be read before initViews, which shows it; the id buffers are reset so
		// ids from an earlier checkout do not carry over.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		
		Intent intent = getIntent();
		totalPrice = intent.getDoubleExtra("total_price", 0.00);
		wxApi = WXAPIFactory.createWXAPI(ZhifuActivity.this, "YOUR_WECHAT_APP_ID");
		initViews();
		
		productOrderIds = new StringBuffer();
		serviceOrderIds = new StringBuffer();
		
		productName = intent.getStringExtra("product");
		extraCommonParam = intent.getStringExtra("extracommonp");
		orderNo = "0".equals(intent.getStringExtra("order_no")) ? null : intent.getStringExtra("order_no"); // "0": no order yet
		if (orderNo != null) {
			// orderId is only read when a real order number came in, which keeps hasOrder and
			// orderId in step.
			orderId = intent.getStringExtra("order_id");
			hasOrder = true;
		}
		Log.i("order_test", "extracommonp = " + extraCommonParam + "----order_no = " + orderNo + "---order_id = " + orderId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
