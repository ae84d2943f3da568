/*
 * Holds the purchase flow's settings and progress in static fields with plain setters and getters,
 * so every caller reads the last value written. Init fills the app id and key, the context, the
 * device facts and the session. An order then fills the paycode, order and trade ids, left day,
 * order type and pay info, which the result dispatch later reads back into its maps. The server
 * address is never cached: it is read from SharedPreferences on each call, so a changed setting
 * applies to the next URL built.
 */
package mm.purchasesdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Shared purchase state: the app's MM id and key, the device and network facts, the session and
 * the current order. Static, so Purchase, TaskThread and the dialogs all see the same values.
 */
public class Config {
    /** 0 init, 1 query, 2 order, 3 unsubscribe: decides where a result code is routed. */
    public static int payMode = 0;
    /** Below 1 the dialogs use their small-screen sizes. */
    public static float screenScale = 1f;
    /** The request that a good phone authorisation posts: what 2 with arg1 0 authenticates. */
    public static int authResultWhat = 2;

    /** The app's setting that holds the MM server's address, in SharedPreferences "mmiap". */
    public static final String SERVER_SETTING = "server";
    /**
     * Used only when the "mmiap" preferences hold no server setting.
     */
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8765";

    private static String appId;
    private static String appKey;
    /**
     * Stored as given, often an activity. getAppContext derives the application context from it on
     * each call, and isPhone and getCopyrightUrl need it set first.
     */
    private static Context context;
    private static String deviceInfo;
    private static String deviceName;
    private static boolean networkAvailable;
    private static String channelId;
    private static String fingerprint;
    private static String imsi;
    private static String deviceId;
    /**
     * Null until init stores it; both isReady and Validator.verify treat null as not ready.
     */
    private static String sessionKey;
    private static String sessionId;
    /**
     * Each order overwrites these fields, and a result map is built from whatever they hold at
     * that moment. PurchaseInternalTest expects a blank left day and a null trade id to be left
     * out of the map.
     */
    private static String paycode;
    private static String orderId;
    private static String tradeId;
    private static String leftDay;
    private static String orderType;
    private static String payInfo;

    public static void setAppInfo(String id, String key) { appId = id; appKey = key; }
    public static String getAppId() { return appId; }
    public static String getAppKey() { return appKey; }
    public static void setContext(Context c) { context = c; }
    public static Context getContext() { return context; }
    /**
     * Returns null rather than throwing while no context has been set.
     */
    public static Context getAppContext() { return context == null ? null : context.getApplicationContext(); }
    public static void setDeviceInfo(String info) { deviceInfo = info; }
    public static String getDeviceInfo() { return deviceInfo; }
    public static void setDeviceName(String name) { deviceName = name; }
    public static String getDeviceName() { return deviceName; }
    public static void setNetworkAvailable(boolean available) { networkAvailable = available; }
    public static void setChannelId(String id) { channelId = id; }
    public static String getChannelId() { return channelId; }
    public static void setFingerprint(String value) { fingerprint = value; }
    public static String getFingerprint() { return fingerprint; }
    public static void setImsi(String value) { imsi = value; }
    public static String getImsi() { return imsi; }
    public static void setDeviceId(String value) { deviceId = value; }
    public static String getDeviceId() { return deviceId; }
    public static void setSessionKey(String key) { sessionKey = key; }
    public static String getSessionKey() { return sessionKey; }
    public static void setSessionId(String id) { sessionId = id; }
    public static String getSessionId() { return sessionId; }
    public static void setPaycode(String code) { paycode = code; }
    public static String getPaycode() { return paycode; }
    public static void setOrderId(String id) { orderId = id; }
    public static String getOrderId() { return orderId; }
    public static void setTradeId(String id) { tradeId = id; }
    public static String getTradeId() { return tradeId; }
    public static void setLeftDay(String day) { leftDay = day; }
    public static String getLeftDay() { return leftDay; }
    public static void setOrderType(String type) { orderType = type; }
    public static String getOrderType() { return orderType; }
    public static void setPayInfo(String info) { payInfo = info; }
    public static String getPayInfo() { return payInfo; }

    /** A phone has a ready SIM; a device without one is a pad. */
    public static boolean isPhone() {
        // The context is dereferenced directly, so calling this before setContext throws a
        // NullPointerException.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any other SIM state, such as absent, locked or unknown, counts as a pad.
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /** Ready once init has stored the session key. */
    public static boolean isReady() {
        return sessionKey != null;
    }

    public static boolean isAuthVerifyDisabled() {
        return false;
    }

    public static String getServer(Context c) {
        // The preferences file is private to the app, and the default applies only when the key is
        // absent.
        return c.getSharedPreferences("mmiap", Context.MODE_PRIVATE).getString(SERVER_SETTING, DEFAULT_SERVER);
    }

    /**
     * Each endpoint appends a fixed path to the current server setting. getCopyrightUrl uses the
     * stored context, so it needs setContext first.
     */
    public static String getQueryUrl(Context c) { return getServer(c) + "/query"; }
    public static String getAuthUrl(Context c) { return getServer(c) + "/auth"; }
    public static String getCopyrightUrl() { return getServer(context) + "/copyright"; }
}
