/*
 * Runs one-time setup of package, device, network, channel and the MM client SDK, validates app
 * credentials, and turns integer result codes into listener callbacks, UI handler messages or
 * dialogs. The init and initMMSdk pair guard themselves with static flags, so once they succeed,
 * later calls do nothing and return 0. The dispatch methods pick a branch from Config.payMode and
 * the result code, then either call the PurchaseListener directly, post a message to the ui
 * Handler, or open a dialog. Order details such as order id and trade id are read from Config, so
 * they must be stored there before a dispatch runs.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ccit.mmwlan.MMClientSDK_ForPad;
import com.ccit.mmwlan.phone.MMClientSDK_ForPhone;

import java.util.HashMap;

import mm.purchasesdk.auth.PhoneAuthDialog;
import mm.purchasesdk.channel.ChannelReader;
import mm.purchasesdk.state.StateManager;
import mm.purchasesdk.fingerprint.FingerprintCollector;
import mm.purchasesdk.util.AppUtil;
import mm.purchasesdk.util.Config;
import mm.purchasesdk.util.Device;
import mm.purchasesdk.util.HttpClientFactory;
import mm.purchasesdk.util.Log2;
import mm.purchasesdk.network.NetInfo;
import mm.purchasesdk.ui.PayDialogs;

public class PurchaseInternal {

    /**
     * Set only when initMMSdk returns 0; a failed init leaves it false, so the next call repeats
     * the whole setup.
     */
    private static boolean initialized = false;
    /**
     * Set by initMMSdk after a successful SDK init and identity read, so the SDK is initialized at
     * most once per process even if init is retried.
     */
    private static boolean sdkReady = false;

    /**
     * @return 0, init ok, non-zero means init failed.
     */
    public static int init(Context context) {
        int result = 0;
        // Once initialized, init skips all work and returns 0.
        if (!initialized) {
            AppUtil.setPackageName(context.getPackageName());
            Config.setDeviceInfo(Device.getInfo());
            Config.setNetworkAvailable(HttpClientFactory.isNetworkAvailable(context));

            // Without a channel id, neither fingerprinting nor SDK init runs and init returns 200;
            // a later call tries again.
            String channelId = ChannelReader.read(context);
            if (channelId != null) {
                Config.setChannelId(channelId);
                FingerprintCollector.collect();
                int ret = initMMSdk(context);
                if (ret == 0) {
                    initialized = true;
                } else {
                    // Passes on the 210 to 214 code from initMMSdk unchanged.
                    result = ret;
                }
            } else {
                result = 200;
            }
        }
        return result;
    }

    public static void refreshUi() {
        // Shows the auth dialog with the AuthManager held by TaskThread, which stays null until
        // checkAuth or checkAuthState on the task thread has created it.
        PayDialogs.getInstance().showAuth(TaskThread.getAuthManager());
    }

    /**
     * Mode 0 calls onResult directly. Modes 1 to 3 post result 100 to the ui Handler, with what
     * set to the mode and the listener as obj. Modes 1 and 2 also open the phone auth dialog on
     * result 6. Other results go to that mode's own listener callback, and a payMode outside 0 to
     * 3 gets no callback at all.
     */
    public static void dispatchResult(Handler ui, Handler authCallback, PurchaseListener listener, int result) {
        switch (Config.payMode) {
            case 0:
                // In mode 0, a non-phone device whose Config reports ready gets 100 whatever the
                // incoming result was.
                if (!Config.isPhone() && Config.isReady()) {
                    listener.onResult(100);
                    break;
                }
                listener.onResult(result);
                break;
            case 1:
                if (result == 100) {
                    Message msg = ui.obtainMessage();
                    msg.what = 1;
                    msg.obj = listener;
                    msg.sendToTarget();
                    break;
                }
                if (result == 6) {
                    showPayDialog(listener, ui, authCallback);
                    break;
                }
                listener.notifyCode(result, null);
                break;
            case 2:
                if (result == 100) {
                    Message msg = ui.obtainMessage();
                    msg.what = 2;
                    msg.obj = listener;
                    msg.arg1 = 0;
                    msg.sendToTarget();
                    break;
                }
                if (result == 6) {
                    showPayDialog(listener, ui, authCallback);
                    break;
                }
                listener.onResult(result, null);
                break;
            case 3:
                if (result == 100) {
                    Message msg = ui.obtainMessage();
                    msg.what = 3;
                    msg.obj = listener;
                    msg.sendToTarget();
                    break;
                }
                listener.onFinish(result);
                break;
        }
    }


    /**
     * For 101 the map always holds Paycode, while OrderId, LeftDay and TradeID are added only when
     * Config holds a non-blank value, so an order id of "  " is left out. Every other result is
     * reported with a null map.
     */
    public static void notifyResult(PurchaseListener listener, int result) {
        if (result == 101) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            String orderid = Config.getOrderId();
            String paycode = Config.getPaycode();
            hashMap.put("Paycode", paycode);
            if (orderid != null && orderid.trim().length() != 0) {
                hashMap.put("OrderId", orderid);
            }
            String left = Config.getLeftDay();
            if (left != null && left.trim().length() != 0) {
                hashMap.put("LeftDay", left);
            }
            String tradeId = Config.getTradeId();
            if (tradeId != null && tradeId.trim().length() != 0) {
                hashMap.put("TradeID", tradeId);
            }
            listener.notifyCode(result, hashMap);
        } else {
            listener.notifyCode(result, null);
        }

    }


    /**
     * A new PhoneAuthDialog is built on Config's context for each call, and the listener and both
     * handlers are handed to it.
     */
    private static void showPayDialog(PurchaseListener listener, Handler ui, Handler authCallback) {
        PhoneAuthDialog paydlg = new PhoneAuthDialog(Config.getContext(), listener, ui, authCallback);
        paydlg.show();
    }

    /**
     * Checks run in order and stop at the first failure: 112 when the app id or key is null or
     * blank or the device name is null, 110 when HttpClientFactory rejects the config, else 0
     * after refreshing the network flag. Config.setAppInfo is reached only with both values
     * non-blank.
     */
    public static int setupAppInfo(final Context context) {
        int result = 0;

        String appid = Config.getAppId();
        String appkey = Config.getAppKey();
        if (appid == null || appid.trim().length() == 0) {
            Log2.warn("PurchaseInternal", "appid is null");
            return 112;
        }
        if (appkey == null || appkey.trim().length() == 0) {
            Log2.warn("PurchaseInternal", "appkey is null");
            return 112;
        }

        String deviceName = NetInfo.getDeviceName(context);
        if (deviceName != null) {
            // The name is trimmed before storing; a name that is empty after trimming is still
            // accepted.
            Config.setDeviceName(deviceName.trim());
        } else {
            return 112;
        }


        Config.setAppInfo(appid, appkey);
        boolean isValid = HttpClientFactory.isConfigValid(context);
        if (!isValid) {
            result = 110;
        } else {
            Config.setNetworkAvailable(HttpClientFactory.isNetworkAvailable(context));
        }

        return result;
    }

    /**
     * Codes 101, 102 and 104 build a detail map from Config. Code 240 resets state and reopens the
     * order dialog, and 422 shows an error dialog. Any other code resets state, records the app id
     * through OrderRecorder and reports failure through onResult.
     */
    public static void dispatchOrderResult(Handler ui, Handler authCallback, PurchaseListener listener, int result) {
        if (102 == result || 104 == result || 101 == result) {
            // Only 102 resets and clears the state manager; 101 and 104 leave it as it is.
            if (102 == result) {
                StateManager.reset();
                StateManager.clear();
            }
            // Same keys as notifyResult plus OrderType, with each optional key added only when
            // non-blank.
            HashMap<String, String> hashMap = new HashMap<String, String>();
            String paycode = Config.getPaycode();
            hashMap.put("Paycode", paycode);
            String orderid = Config.getOrderId();
            if (orderid != null && orderid.trim().length() != 0) {
                hashMap.put("OrderId", orderid);
            }
            String left = Config.getLeftDay();
            if (left != null && left.trim().length() != 0) {
                hashMap.put("LeftDay", left);
            }
            String tradeId = Config.getTradeId();
            if (tradeId != null && tradeId.trim().length() != 0) {
                hashMap.put("TradeID", tradeId);
            }
            String otype = Config.getOrderType();
            if (otype != null && otype.trim().length() != 0) {
                hashMap.put("OrderType", otype);
            }
            if (102 == result || 101 == result) {
                listener.onResult(result, hashMap);
            } else if (104 == result) {
                listener.notifyCode(104);
                listener.notifyParams(hashMap);
                listener.onFinish();
            }
        } else if (240 == result) {
            StateManager.reset();
            StateManager.clear();
            PayDialogs.getInstance().showOrderDialog(ui, authCallback, listener, TaskThread.getAuthManager());
        } else if (result == 422) {
            PayDialogs.getInstance().showErrorDialog(result, Config.getPayInfo(), listener, ui, authCallback, null);
        } else {
            // The map is empty rather than null only while TaskThread.queryingOrder is set, which
            // ReqHandler does only when it routes an order result to handleOrderResult.
            HashMap<String, String> hashMap = TaskThread.isRunning() ? new HashMap<String, String>() : null;
            Log2.warn("PurchaseInternal", " order fail =" + result);
            StateManager.reset();
            OrderRecorder.record(Config.getContext(), Config.getAppId(), null);
            listener.onResult(result, hashMap);
        }
    }

    /**
     * Initializes the phone or pad MM client SDK with the matching key from HttpClientFactory. SDK
     * error codes 1 to 4 map to 210 to 213, and a thrown exception maps to 214. Any other code
     * falls through to the success path, which copies the IMSI and device id into Config.
     */
    private static int initMMSdk(final Context context) {
        if (!sdkReady) {
            try {
                int errcode = 0;
                if (Config.isPhone()) {
                    errcode = MMClientSDK_ForPhone.initialMMSDK(context, HttpClientFactory.getPhoneKey());
                } else {
                    errcode = MMClientSDK_ForPad.initialMMSDK(context, HttpClientFactory.getPadKey());
                }
                if (errcode == 1) {
                    return 210;
                } else if (errcode == 2) {
                    return 211;
                } else if (errcode == 3) {
                    return 212;
                } else if (errcode == 4) {
                    return 213;
                }
            } catch (Exception ex) {
                Log2.error("InitCASDK", "init mmclientsdk failure", ex);
                return 214;
            }

            // Identity is read only after a successful init; every failure returns before sdkReady
            // is set, so the next call retries.
            if (Config.isPhone()) {
                Config.setImsi(MMClientSDK_ForPhone.getIMSI());
                Config.setDeviceId(MMClientSDK_ForPhone.getDeviceID());
            } else {
                Config.setImsi(MMClientSDK_ForPad.getIMSI_PAD());
                Config.setDeviceId(MMClientSDK_ForPad.getDeviceID_PAD());
            }
            sdkReady = true;
        }
        return 0;
    }
}
