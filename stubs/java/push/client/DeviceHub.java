// Stand-in for the push/alarm subscription client SDK (the client library that fronts the alarm
// push server). No network: the "server side" subscription list for each channel id is kept in
// this client's own preference file, and the per-device alarm-server info in the app's "comm"
// preferences, where the app reads it.
package push.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHub {
    private static final String TAG = "DeviceHub";
    /** Preference file of the stand-in's subscription record (plays the push server's store). */
    private static final String STORE = "devicehub";
    /** The app's one preference file (shared decision). */
    private static final String COMM = "comm";
    /** Address the alarm push server is reached at in this set-up. */
    private static final String PUSH_SERVER_HOST = "127.0.0.1";

    /** Push channel / client token the subscriptions belong to. */
    public static String channelId;

    private static DeviceHub instance;

    /** The client's copy of the subscription list, refreshed by {@link #checkSubscribe()}. */
    public JSONArray subscriptions = new JSONArray();

    private Context context;
    /** Subscriptions held by the "server", by channel id → (did → entry); loaded lazily. */
    private final java.util.Map<String, java.util.LinkedHashMap<String, JSONObject>> server =
            new java.util.HashMap<>();

    public static synchronized DeviceHub getInstance() {
        if (instance == null) {
            instance = new DeviceHub();
        }
        return instance;
    }

    /** Keeps the application context for the preference stores. */
    public synchronized void attach(Context ctx) {
        if (ctx != null) {
            Context app = ctx.getApplicationContext();
            context = app != null ? app : ctx;
        }
    }

    /** Takes the channel id from the stored push token when none is set yet. */
    public synchronized void start() {
        if ((channelId == null || channelId.length() == 0) && context != null) {
            String token = context.getSharedPreferences(COMM, Context.MODE_PRIVATE).getString("gcm_token", "");
            if (token != null && token.length() > 0) {
                channelId = token;
            }
        }
        Log.i(TAG, "start channel=" + channelId);
    }

    /**
     * Fetches the subscription list of the current channel into {@link #subscriptions}.
     * Returns 1 on success, -1 without a channel id.
     */
    public synchronized int checkSubscribe() {
        String ch = channelId;
        if (ch == null || ch.length() == 0) {
            return -1;
        }
        JSONArray list = new JSONArray();
        for (JSONObject entry : record(ch).values()) {
            list.put(copy(entry));
        }
        subscriptions = list;
        return 1;
    }

    /**
     * Subscribes (on) or unsubscribes (off) a device for the current channel. Returns 1 on success,
     * -1 without a channel id or device id. A new subscription is also appended to the local
     * {@link #subscriptions} copy; an unsubscribed entry leaves the local copy to the caller (the
     * host list prunes it by index) until the next {@link #checkSubscribe()}.
     */
    public synchronized int enableSubscribe(boolean on, String did, String appTag, int port) {
        String ch = channelId;
        if (ch == null || ch.length() == 0 || did == null || did.length() == 0) {
            return -1;
        }
        java.util.LinkedHashMap<String, JSONObject> rec = record(ch);
        if (on) {
            JSONObject entry = new JSONObject();
            try {
                // "did" must be the first key: callers read the did at a fixed offset of toString().
                entry.put("did", did);
                entry.put("tag", appTag == null ? "" : appTag);
                entry.put("port", port);
                entry.put("lang", java.util.Locale.getDefault().toLanguageTag());
                entry.put("time", System.currentTimeMillis() / 1000);
            } catch (JSONException e) {
                return -1;
            }
            boolean known = rec.containsKey(did);
            rec.put(did, entry);
            if (!known && indexOf(subscriptions, did) < 0) {
                subscriptions.put(copy(entry));
            }
        } else {
            rec.remove(did);
        }
        save(ch, rec);
        Log.i(TAG, "enableSubscribe " + on + " did=" + did + " tag=" + appTag + " port=" + port);
        return 1;
    }

    /**
     * Asks for the alarm-server info of a device and stores it in the app preferences as
     * {@code <did>serverinfo} (String) and {@code <did>serverinfotime} (int, epoch seconds).
     */
    public synchronized void requestServerInfo(String did) {
        if (did == null || context == null) {
            return;
        }
        int port = 0;
        String ch = channelId;
        if (ch != null && ch.length() > 0) {
            JSONObject entry = record(ch).get(did);
            if (entry != null) {
                port = entry.optInt("port", 0);
            }
        }
        JSONObject info = new JSONObject();
        try {
            info.put("did", did);
            info.put("server", PUSH_SERVER_HOST);
            info.put("port", port);
        } catch (JSONException e) {
            return;
        }
        context.getSharedPreferences(COMM, Context.MODE_PRIVATE).edit()
                .putString(did + "serverinfo", info.toString())
                .putInt(did + "serverinfotime", (int) (System.currentTimeMillis() / 1000))
                .apply();
    }

    /** Hands cached server info to the device; there is no device-side alarm client here. */
    public void uploadServerInfo(String did, String info) {
        Log.i(TAG, "uploadServerInfo did=" + did + " info=" + info);
    }

    private java.util.LinkedHashMap<String, JSONObject> record(String ch) {
        java.util.LinkedHashMap<String, JSONObject> rec = server.get(ch);
        if (rec == null) {
            rec = new java.util.LinkedHashMap<>();
            if (context != null) {
                String text = store().getString("subs_" + ch, "");
                if (text != null && text.length() > 0) {
                    try {
                        JSONArray arr = new JSONArray(text);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.getJSONObject(i);
                            rec.put(o.getString("did"), o);
                        }
                    } catch (JSONException e) {
                        Log.w(TAG, "bad subscription record", e);
                    }
                }
            }
            server.put(ch, rec);
        }
        return rec;
    }

    private void save(String ch, java.util.LinkedHashMap<String, JSONObject> rec) {
        if (context == null) {
            return;
        }
        JSONArray arr = new JSONArray();
        for (JSONObject o : rec.values()) {
            arr.put(o);
        }
        store().edit().putString("subs_" + ch, arr.toString()).apply();
    }

    private SharedPreferences store() {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    private static int indexOf(JSONArray arr, String did) {
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o != null && did.equals(o.optString("did"))) {
                return i;
            }
        }
        return -1;
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            return o;
        }
    }
}
