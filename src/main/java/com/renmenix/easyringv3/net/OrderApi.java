/*
 * Builds the JSON texts for the order server from static fields of ZhifuActivity and
 * OrderTiJiaoActivity and posts each text as a single "data" form field through HttpTask, so those
 * fields must be filled before buildPayOrderData or buildOrderJson runs. The build methods return
 * null when there is nothing usable to send. requestServiceInfo instead posts token and serid as
 * separate fields. The token comes from InputValidator.getPref under "token", and is "" when none
 * is stored.
 */
package com.renmenix.easyringv3.net;

import android.content.Context;
import android.os.Handler;

import com.renmenix.easyringv3.OrderTiJiaoActivity;
import com.renmenix.easyringv3.ZhifuActivity;
import com.renmenix.easyringv3.bean.ShopCarBean;
import com.renmenix.easyringv3.util.InputValidator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Order-server calls of the payment screens and the cloud screens. Replies come back through
 * HttpTask as handler.obtainMessage(what, body).
 * checkPay: POST /order/checkpay.html data={"productOrderIds":"id,id","serviceOrderIds":"id,id"}
 * -> {"status":"0"} when every listed order is paid.
 * submitOrder: POST /cloudservice/submit.html data={"token","pkgname","lang","size",
 * "data":[{"orderid","did","serid","servicetype","vilidetime","count","serviceno"}]}
 * -> {"status","count","data":[{"notifyid"|"storageid","did","type"}]}.
 * requestServiceInfo: POST /service/info.html {token, serid} -> GsonResultBean<List<MoreServiceDetailBean>>.
 */
public class OrderApi {
    private static final String ORDER_HOST = "http://shop.example";

    /** The order ids of the payment in progress (ZhifuActivity.productOrderIds / serviceOrderIds). */
    public static String buildPayOrderData() {
        JSONObject root = new JSONObject();
        try {
            // joinIds drops trailing commas, so "12,15," is sent as "12,15"; a null field becomes
            // "".
            root.put("productOrderIds", joinIds(ZhifuActivity.productOrderIds));
            root.put("serviceOrderIds", joinIds(ZhifuActivity.serviceOrderIds));
        } catch (JSONException e) {
            return null;
        }
        return root.toString();
    }

    public static void checkPay(String json, Handler handler, int what) {
        post("/order/checkpay.html", json, handler, what);
    }

    /**
     * The purchased services of the paid order: the service items of OrderTiJiaoActivity.selectedGoods
     * in order, each with the service order id at the same position of ZhifuActivity.serviceOrderIds.
     * Null when there is nothing to submit.
     */
    public static String buildOrderJson(Context context, String pkg, String lang) {
        List<ShopCarBean> goods = OrderTiJiaoActivity.selectedGoods;
        String ids = joinIds(ZhifuActivity.serviceOrderIds);
        // No selected goods or no service order ids means there is no service order to submit.
        if (goods == null || ids.length() == 0) {
            return null;
        }
        String[] orderIds = ids.split(",");
        JSONArray items = new JSONArray();
        try {
            for (ShopCarBean bean : goods) {
                // Only rows of type "1" are services; other rows take no order id.
                if (!"1".equals(bean.getType())) {
                    continue;
                }
                // More service rows than order ids gives null instead of reusing an id: with
                // "12,15" and three service rows, the third row stops the build.
                if (items.length() >= orderIds.length) {
                    return null;
                }
                String type = submitType(bean.getServerType());
                // Codes a and b (SMS and voice, by submitType) carry message counts; the storage
                // codes carry a duration.
                boolean notify = "a".equals(type) || "b".equals(type);
                // pronum is the quantity bought; a missing or non-numeric pronum counts as 1.
                int number = toInt(bean.getPronum(), 1);
                JSONObject item = new JSONObject();
                // items.length() before put is this row's place among the services, so the first
                // service gets orderIds[0] and the second orderIds[1].
                item.put("orderid", orderIds[items.length()]);
                item.put("did", bean.getDid());
                item.put("serid", String.valueOf(bean.getSerid()));
                item.put("servicetype", type);
                // Storage packages multiply the duration by the quantity: vilidetime "30" with
                // pronum "2" gives "60", and a non-numeric vilidetime gives "0"; SMS and voice
                // keep vilidetime as it came.
                item.put("vilidetime", notify ? bean.getVilidetime() : String.valueOf(toInt(bean.getVilidetime(), 0) * number));
                // SMS and voice multiply the count instead: mesg "100" with pronum "3" gives
                // "300"; storage packages send mesg unchanged.
                item.put("count", notify ? String.valueOf(toInt(bean.getMesg(), 0) * number) : bean.getMesg());
                item.put("serviceno", bean.getServiceno());
                items.put(item);
            }
            if (items.length() == 0) {
                return null;
            }
            JSONObject root = new JSONObject();
            root.put("token", InputValidator.getPref(context, "token", ""));
            root.put("pkgname", pkg);
            root.put("lang", lang);
            // size always equals the number of entries in data.
            root.put("size", items.length());
            root.put("data", items);
            return root.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public static void submitOrder(String json, Handler handler, int what) {
        post("/cloudservice/submit.html", json, handler, what);
    }

    /** The packages of a service (renewal choices). */
    public static void requestServiceInfo(Context context, String serviceNo, Handler handler, int what) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("token", InputValidator.getPref(context, "token", ""));
        body.put("serid", serviceNo);
        Map<String, String> urlMap = new HashMap<String, String>();
        urlMap.put("url", ORDER_HOST + "/service/info.html");
        // Unlike post, the fields go out as separate form fields and are not wrapped in "data".
        new HttpTask(handler, what).execute(urlMap, body);
    }

    private static void post(String path, String json, Handler handler, int what) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("data", json);
        Map<String, String> urlMap = new HashMap<String, String>();
        urlMap.put("url", ORDER_HOST + path);
        new HttpTask(handler, what).execute(urlMap, body);
    }

    /** Package type code (0 SMS, 1 voice, 2 picture storage, 3 video storage) to the submit code. */
    private static String submitType(String code) {
        if ("0".equals(code)) {
            return "a";
        } else if ("1".equals(code)) {
            return "b";
        } else if ("2".equals(code)) {
            return "0";
        } else if ("3".equals(code)) {
            return "1";
        }
        // Any other code, null included, is passed through unchanged.
        return code;
    }

    /** "12,15," -> "12,15"; null -> "". */
    private static String joinIds(CharSequence ids) {
        // Trimming first stops trailing spaces from hiding the commas; the loop removes any number
        // of them, so "12,," gives "12".
        String s = ids == null ? "" : ids.toString().trim();
        while (s.endsWith(",")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    private static int toInt(String s, int dflt) {
        try {
            // A null s throws NullPointerException, a RuntimeException, so it yields dflt just
            // like "", "2.5" or a number out of int range.
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }
}
