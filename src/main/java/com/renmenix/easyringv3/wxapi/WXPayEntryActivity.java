/*
 * Shows the outcome of a WeChat payment and completes the order once the server confirms it. The
 * SDK calls onResp with the client result, and on success the order is checked through OrderApi.
 * Its replies arrive on resultHandler as message 6. When the server confirms or the retries run
 * out, the order is submitted and its reply comes back as message 5. That reply's per-device IDs
 * are stored in preferences before a command goes to each device. The loading dialog and retry
 * count are shared between onResp and the handler.
 */
package com.renmenix.easyringv3.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renmenix.easyringv3.MainActivity;
import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.net.OrderApi;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;
    public static int payState = -1;

    /**
     * Created in onResp only when the payment succeeds, and dismissed by the handler when the
     * check confirms or gives up.
     */
    private CountdownLoadingDialog loadingDialog = null;
    int retryCount = 0; //支付结果查询重试次数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.handleIntent(getIntent(), this);

    }

    /**
     * When the activity is reused, the new intent is stored and passed to the SDK, so onResp runs
     * again for the new result.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onResp(BaseResp resp) {
        String result = "";

        switch (resp.errCode) {
            case 0:
                loadingDialog = new CountdownLoadingDialog(this, "正在跳转...", false);
                loadingDialog.show();
                // A client-side success is not taken as final: the server is asked about the order
                // and answers on resultHandler with what 6.
                String data = OrderApi.buildPayOrderData();
				OrderApi.checkPay(data, resultHandler, 6);
                break;
            case -1:
                result = "支付失败";
                ToastUtil.show(this, result);
                finish();
                break;
            case -2:
                result = "用户取消支付";
                ToastUtil.show(this, result);
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onReq(BaseReq req) {

    }

	public Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 6 carries the reply to checkPay and message 5 the reply to submitOrder; both
			// bodies are JSON text with a string "status".
			switch (msg.what) {
				case 6:
					Object object6 = msg.obj;
					Log.i("CHECK_FINISHEN_CODE",object6.toString());
					try {
						JSONObject data = new JSONObject(object6.toString());
						String status6 = (String) data.get("status");
						// Status "0" confirms payment. The dialog goes, the order is submitted and
						// the screen closes. The submit reply still reaches this handler as
						// message 5 after finish, because the handler runs on the main looper and
						// is not tied to the activity's life.
						if(status6.equals("0")) {
							if (loadingDialog!=null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								loadingDialog = null;
							}

							//丢入队列
							String json = OrderApi.buildOrderJson(WXPayEntryActivity.this,getPackageName(),
									DateUtil.getLanguageCode(WXPayEntryActivity.this));
							if(json!=null) OrderApi.submitOrder(json,resultHandler,5);

							String message = "交易成功";
							ToastUtil.show(WXPayEntryActivity.this, message);
							WXPayEntryActivity.this.finish();

						} else if(status6.equals("-4")){
								// The count rises before the test, so the first two "-4" replies
								// each schedule another check one second later and the third takes
								// the give-up branch: three checks in all.
								retryCount +=1;
								if(retryCount<3){
									resultHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											OrderApi.checkPay(OrderApi.buildPayOrderData(),resultHandler,6);
										}
									}, 1000);
								} else {
									// Once the retries run out, the order is still submitted and
									// success is shown. MainActivity is opened on position 1
									// rather than only closing this screen.
									if (loadingDialog!=null && loadingDialog.isShowing()) {
										loadingDialog.dismiss();
										loadingDialog = null;
									}
									//丢入队列
									String json = OrderApi.buildOrderJson(WXPayEntryActivity.this,getPackageName(),
											DateUtil.getLanguageCode(WXPayEntryActivity.this));
									if(json!=null) {
										Log.i("BUYSER", "json data= " + json);
										OrderApi.submitOrder(json, resultHandler, 5);
									}

									String message = "交易成功";
									ToastUtil.show(WXPayEntryActivity.this, message);

									MainActivity.selectedPosition=1;
								    Intent intent = new Intent(WXPayEntryActivity.this, MainActivity.class);
								    startActivity(intent);
									WXPayEntryActivity.this.finish();
								}

						}
					}catch(JSONException e){
						e.printStackTrace();
					}
					break;
				case 5:
					Object object5 = msg.obj;
					try {
						if(object5!=null) {
							Log.i("BUYSER", "object6.toString()==" + object5.toString());
							JSONObject result5 = new JSONObject(object5.toString());
							String status = (String) result5.get("status");
							if(status.equals("0")){
								String count = (String)result5.get("count");
								// The count must be all digits and equal the length of "data"; a
								// mismatch, for example count "2" with three entries, skips every
								// entry.
								if(CommUtil.isAllDigits(count)){
									int total = Integer.parseInt(count);
									JSONArray datas = result5.getJSONArray("data");
									if(datas!=null && datas.length()==total){
										for(int i=0;i<datas.length();i++){
											JSONObject data = datas.getJSONObject(i);
											// The choice between notify and storage IDs is made on
											// the whole reply text, not on the current entry. Each
											// ID is stored under did, a tag and type: did "A1"
											// with type "2" gives "A1_n2" or "A1_s2". A command is
											// then sent with that device's "_m" token. A missing
											// field throws JSONException and ends the loop.
											if(object5.toString().contains("notifyid")) {
												String notifyId = (String) data.get("notifyid");
												String did = (String) data.get("did");
												String type = (String) data.get("type");
												InputValidator.setStringPref(WXPayEntryActivity.this, did + "_n" + type, notifyId);
												String token = InputValidator.getStringPref(WXPayEntryActivity.this, did + "_m", "");
												HostFragment.sendCommand(token, did);
											} else if(object5.toString().contains("storageid")){
												String notifyId = (String) data.get("storageid");
												String did = (String) data.get("did");
												String type = (String) data.get("type");
												InputValidator.setStringPref(WXPayEntryActivity.this, did + "_s" + type, notifyId);
												String token = InputValidator.getStringPref(WXPayEntryActivity.this, did + "_m", "");
												HostFragment.sendCommand(token, did);
											}

										}
									}

								}
							}
						} else {
							Log.i("BUYSER", "object6.toString()== null");
						}
					} catch(JSONException e){
						e.printStackTrace();
					}
                    break;
			}
			super.handleMessage(msg);
		}
	};

}
