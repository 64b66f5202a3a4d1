/*
 * Sends the push token, OS flag, package name, device id, language and a JSON list of host devices
 * to the push server. It then stores the ids the server returns in preferences through
 * InputValidator. run and onSyncStep count calls and sync on every second one, but only after
 * startSync has set a context. The HttpTask reply arrives in responseHandler under code 1, which
 * saves one mapping id per device. Code 2 handles a reply that lists notify and storage ids.
 */
package com.renmenix.easyringv3.gcm;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.InputValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****
 * 同步推送token与设备列表，并保存服务端返回的mapping id
 *
 */
public class PushSyncManager implements Runnable{
    /**
     * Set only by startSync. onSyncStep does nothing while it is null, and responseHandler writes
     * preferences through it.
     */
    private Context context;
    private static PushSyncManager instance;

    /**
     * Created lazily on first call, with no context until startSync runs.
     */
    public static PushSyncManager getInstance(){
        if(instance==null){
            instance=new PushSyncManager();
        }
        return instance;
    }

    /**
     * Holds the last device JSON sent. deviceCount is reset and filled by buildDevicesJson.
     */
    private String devicesJson="";
    private int deviceCount=0;
    private PushSyncManager(){

    }
    /**
     * A Handler built without a Looper binds to the thread that creates the instance, so
     * getInstance must first be called on a thread with a Looper.
     */
    private Handler responseHandler=new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what){
                // Expects a reply such as
                // {"status":"0","count":"2","data":[{"<did>":"<mapping>"},...]}. count is cast to
                // String, so a numeric count throws ClassCastException, and the catch below
                // swallows it.
                case 1:{
                    if(msg.obj!=null){
                        try {
                            Log.i("aaaa", "mapping id json = " + msg.obj.toString());
                            JSONObject json = new JSONObject(msg.obj.toString());
                            if (json.has("status")) {
                                String status = json.getString("status");
                                if(json.has("count")){
                                    String temp = (String)json.get("count");
                                    if(status != null && CommUtil.isAllDigits(temp)){
                                        String deviceCount = temp;
                                        int count = Integer.parseInt(deviceCount);
                                        if ("0".equals(status)) {
                                            JSONArray array = json.getJSONArray("data");
                                            if(array!=null&&(array.length()==count)){  //只有数组的维度和成批的设备维度一致时，才使可以存储所有设备的mapping id。
                                                StringBuffer sb=new StringBuffer();
                                                List<Map<String, String>> mappingIds=new ArrayList<>();
                                                for (int i = 0; i < array.length(); i++) {
                                                    JSONObject object = array.getJSONObject(i);
                                                    if(object!=null) {
                                                        // Only the first key of each entry is read, and it
                                                        // is taken as the device id.
                                                        String did=object.keys().next();
                                                        // sb collects the saved ids as "id1,id2,". Checking
                                                        // against it skips a device whose id is already in
                                                        // that string.
                                                        if(did!=null&&!sb.toString().contains(did)){
                                                            Map<String, String> map = new HashMap<String, String>();
                                                            String mapping=(String)object.get(did);
                                                            map.put("did",did);
                                                            map.put("mapping_id", mapping);
                                                            // Each mapping is saved under the device id plus
                                                            // "_m", for example "ABC_m". "mapping_ok" becomes
                                                            // "ok" as soon as one mapping is stored.
                                                            InputValidator.putString(context,did+"_m",mapping);
                                                            InputValidator.putString(context,"mapping_ok","ok");
                                                            mappingIds.add(map);
                                                            sb.append(did);
                                                            sb.append(",");
                                                        }
                                                    }
                                                }
                                                sb.setLength(0);
                                            }

                                        }else{
                                            Log.i("aaaa","state:"+status);
                                        }
                                    }

                                }else{
                                    // A reply without "count" marks mapping as done only while
                                    // HostFragment.hostDevices is empty.
                                    if(HostFragment.hostDevices.size()==0){
                                        InputValidator.putString(context,"mapping_ok","ok");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        Log.i("HJHJHJ","resJson = null");
                    }
                }
                    break;
                // Same status and count checks as code 1, but count is read without a has check,
                // so a missing count throws JSONException, which is caught below.
                case 2:
                {
                    if(msg.obj!=null){
                        String resJson = msg.obj.toString();
                        if(resJson!=null&&!"null".equals(resJson)&&!"".equals(resJson)){
                            try {
                                Log.i("serviceno", "sync service id json = " + msg.obj.toString());
                                JSONObject json = new JSONObject(msg.obj.toString());
                                if (json.has("status")) {
                                    String status = json.getString("status");
                                    String temp = (String)json.get("count");
                                    if(status != null && CommUtil.isAllDigits(temp)){
                                        String deviceCount = temp;
                                        int count = Integer.parseInt(deviceCount);
                                        if ("0".equals(status)) {
                                            JSONArray array = json.getJSONArray("data");
                                            if(array!=null&&(array.length()==count)){
                                                for (int i = 0; i < array.length(); i++) {
                                                    JSONObject object = array.getJSONObject(i);
                                                    if(object!=null) {
                                                        String type=object.getString("type");
                                                        // Types "a" and "b" store "notifyid" under did +
                                                        // "_n" + type, for example "ABC_na". Every other
                                                        // type stores "storageid" under did + "_s" + type.
                                                        if(type.equals("a")||type.equals("b")){
                                                            String notify_id=(String)object.get("notifyid");
                                                            String did  = (String)object.get("did");
                                                            Log.i("serviceno","if--"+did+"_n"+type+"--"+notify_id);
                                                            InputValidator.putString(context,did+"_n"+type,notify_id);
                                                        }else{
                                                            String storage_id=(String)object.get("storageid");
                                                            String did  = (String)object.get("did");
                                                            Log.i("serviceno","else--"+did+"_s"+type+"--"+storage_id);
                                                            InputValidator.putString(context,did+"_s"+type,storage_id);
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Case 2 has no break of its own and ends at the break here.
                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };

    /**
     * An empty device id sends nothing. Otherwise the six values go as form fields, and HttpTask
     * is given code 1 so the reply lands in that handler branch.
     */
    private void syncDevices(String token,String os,String package_name,String devicesJson,String deviceId,String lang){
        if(deviceId.length()==0){
            return;
        }
        Map<String, String> param=new HashMap<>();
        param.put("token", token);
        param.put("os", os);
        param.put("pkgname", package_name);
        param.put("dids", devicesJson);
        param.put("imei", deviceId);
        param.put("lang", lang);

        Map<String, String> config=new HashMap<String, String>();
        config.put("url", "https://push.vendor.example/icp/sync.html");
        HttpTask task=new HttpTask(responseHandler, 1);
        task.execute(config,param);

        Log.i("aaaa", "syns dids:"+devicesJson+"\nos:"+os);
    }

    /**
     * Builds {"data":[{"did":...,"devtype":...}],"size":n} from HostFragment.hostDevices, so two
     * devices give size 2 and an empty list gives size 0. Returns an empty string if a
     * JSONException occurs.
     */
    public String buildDevicesJson(){
        deviceCount = 0;
        JSONObject wholse=new JSONObject();
        String devices_json="";
        try {
            JSONArray array=new JSONArray();
            List<HostDevBean> devs = HostFragment.hostDevices;
            for(HostDevBean bean:devs){
                JSONObject object=new JSONObject();
                object.put("did",bean.did);
                object.put("devtype",bean.dev_type);
                array.put(object);
            }
            deviceCount = array.length();
            wholse.put("data", array);
            wholse.put("size", deviceCount);
            devices_json=wholse.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return devices_json;
    }

    /**
     * 每调用两次执行一次同步
     */
    public static Integer pendingCount = 0;
    /**
     * Calls made while context is null are not counted. A first counted call raises pendingCount
     * to 1. The second raises it to 2, resets it to 0 and starts a sync.
     */
    public synchronized void onSyncStep(){
        if(context==null){
            return;
        }
        pendingCount++;
        Log.i("aaaa",pendingCount+"--flg");
        if(pendingCount==2){
            pendingCount=0;
            startSync(context);
        }
    }
    /**
     * Can also be called directly to sync at once. The context stored here is the one
     * responseHandler and onSyncStep use afterwards.
     */
    public void startSync(Context context){
        this.context=context;
        String token=InputValidator.getString(context,"gcm_token",""); // 取默认推送号
        String os=InputValidator.getString(context,"os","");
        // Both values come from onNewToken; until a token has arrived, every sync attempt stops
        // here and marks issynspush "yes" so the token callback syncs again.
        if(TextUtils.isEmpty(token)|| TextUtils.isEmpty(os) ){
            Log.i("aaaa", "token is null or os is null");
            InputValidator.putString(context,"issynspush","yes");
            return;
        }
        // Clears the retry flag before sending, so only a failed token check leaves it set to
        // "yes".
        InputValidator.putString(context,"issynspush","");
        devicesJson=buildDevicesJson();  // 获取设备列表
        syncDevices(token,os,context.getPackageName(),devicesJson, CommUtil.getDeviceId2(context), DateUtil.getLanguageCode(context));
    }
    /**
     * Lets the manager be posted as a Runnable. Each run counts as one step toward the two-call
     * sync.
     */
    @Override
    public void run() {
        onSyncStep();
    }
}
