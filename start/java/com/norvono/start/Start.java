package com.norvono.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.android.app.AlixPayService;
import com.alipay.android.app.IAlixPay;
import com.ccit.mmwlan.MMClientSDK_ForPad;
import com.norvono.ad.AdInterface;
import com.norvono.chongchongey.Bugs;
import com.norvono.payment.PayInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mm.purchasesdk.util.Config;
import mmserver.MmBillingServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the game under Robolectric as a device would: the app's data folder, the device's parts
 * (SIM, a mounted SD card, the Alipay plugin when asked), the MM server stand-in, then Bugs from the launcher. It
 * then makes the calls that the game's native side makes, given as commands, launching each
 * activity the app starts, handing results back, and printing activities and dialogs.
 */
public class Start {
    public static final String PACKAGE = "com.norvono.chongchongey";

    public final Application app = RuntimeEnvironment.getApplication();
    public final MmBillingServer server;
    /** The game's key pair (its private half signs Alipay orders) and Alipay's (its public half checks answers). */
    public final KeyPair gameKeys = MMClientSDK_ForPad.newKeys();
    public final KeyPair alipayKeys = MMClientSDK_ForPad.newKeys();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, Integer> requests = new HashMap<>();
    private final Map<Activity, Activity> requesters = new HashMap<>();
    private int dialogsShown = 0;

    /** The device and the native side's settings, which the commands can change. */
    public Start() throws Exception {
        new File("/data/data/" + PACKAGE).mkdirs();
        System.setProperty("bugs.callbacks", "");
        System.setProperty("bugs.payChannel", "7");
        for (int id = 1; id <= 9; id++) {
            System.setProperty("bugs.price." + id, String.valueOf(id * 200));
            System.setProperty("bugs.marrows." + id, String.valueOf(id * 100));
            System.setProperty("bugs.mm.payCode." + id, "30000888888800" + id);
        }
        System.setProperty("bugs.mm.appId", "300008888888");
        System.setProperty("bugs.mm.appKey", "A1B2C3D4E5F60718");
        System.setProperty("bugs.alipay.partner", "2088000000000000");
        System.setProperty("bugs.alipay.seller", "seller@bugs.example");
        System.setProperty("bugs.alipay.notifyUrl", "http://localhost/alipay/notify");
        System.setProperty("bugs.alipay.pluginName", "alipay_plugin_20120428msp.apk");
        System.setProperty("bugs.alipay.private", Base64.encodeToString(gameKeys.getPrivate().getEncoded(), Base64.NO_WRAP));
        System.setProperty("bugs.alipay.public", Base64.encodeToString(alipayKeys.getPublic().getEncoded(), Base64.NO_WRAP));
        sim(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new MmBillingServer();
        for (int id = 1; id <= 9; id++) {
            server.addProduct(System.getProperty("bugs.mm.payCode." + id), (id * 100) + "金币", String.valueOf(id * 2));
        }
        app.getSharedPreferences("mmiap", Context.MODE_PRIVATE).edit().putString(Config.SERVER_SETTING, server.getUrl()).commit();
        AlixPayService.answerUnpaid();
    }

    /** A phone has a ready SIM with its IMSI; a pad has none. */
    public void sim(boolean present) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(present ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(tm).setSubscriberId(present ? "460001234567890" : null);
        shadowOf(tm).setLine1Number(present ? "13800138000" : null);
        shadowOf(tm).setDeviceId("860000000000001");
    }

    /** The Alipay plugin installed, its service bound to AliPayActivity's intent. */
    public void installAlipay() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.alipay.android.app";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(IAlixPay.class.getName()),
                new ComponentName(info.packageName, "com.alipay.android.app.MspService"), new AlixPayService());
    }

    public Bugs launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<Bugs> controller = Robolectric.buildActivity(Bugs.class, intent).setup();
        stack.add(controller);
        System.out.println("activity started: " + Bugs.class.getName());
        settle();
        return controller.get();
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /**
     * Runs the main looper until the app is quiet: no message due on it, no activity to start or
     * finish, and none of the app's threads at work (each looper thread idle, each other thread
     * out of the app's code). The threads are looked at first, as what they finish lands on the
     * main looper.
     */
    public void settle() {
        long deadline = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < deadline) {
            boolean busy = threadsBusy() | !shadowOf(Looper.getMainLooper()).isIdle() | startActivities() | finishActivities();
            shadowOf(Looper.getMainLooper()).idle();
            busy |= printDialogs();
            if (!busy) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A thread that the app started (it has the sandbox's class loader) and that is still at work. */
    private static boolean threadsBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            if (thread == Thread.currentThread() || thread.getContextClassLoader() != Start.class.getClassLoader()) {
                continue;
            }
            if (thread instanceof HandlerThread) {
                Looper looper = ((HandlerThread) thread).getLooper();
                if (looper != null && !shadowOf(looper).isIdle()) {
                    return true;
                }
                continue;
            }
            // A thread with no frame of its own yet (or any more) is starting (or ending).
            boolean started = false;
            for (StackTraceElement frame : entry.getValue()) {
                String name = frame.getClassName();
                if (name.startsWith("com.norvono.") || name.startsWith("mm.purchasesdk.")) {
                    return true;
                }
                started |= !name.equals(Thread.class.getName());
            }
            if (!started) {
                return true;
            }
        }
        return false;
    }

    private boolean startActivities() {
        ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
        if (started == null) {
            return false;
        }
        ComponentName component = started.intent.getComponent();
        System.out.println("activity started: " + (component != null ? component.getClassName() : started.intent));
        if (component != null && component.getPackageName().equals(PACKAGE)) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
                Activity requester = top();
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, started.intent);
                stack.add(controller);
                if (started.requestCode >= 0) {
                    requesters.put(controller.get(), requester);
                    requests.put(controller.get(), started.requestCode);
                }
                controller.setup();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    private boolean finishActivities() {
        boolean any = false;
        for (int i = stack.size() - 1; i > 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing()) {
                continue;
            }
            any = true;
            stack.remove(i).pause().stop().destroy();
            System.out.println("activity finished: " + activity.getClass().getName());
            Activity requester = requesters.remove(activity);
            Integer request = requests.remove(activity);
            if (requester != null) {
                ShadowActivity child = shadowOf(activity);
                shadowOf(requester).callOnActivityResult(request, child.getResultCode(), child.getResultIntent());
            }
        }
        return any;
    }

    private boolean printDialogs() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        boolean any = false;
        while (dialogsShown < shown.size()) {
            Dialog dialog = shown.get(dialogsShown++);
            ShadowDialog shadow = Shadow.extract(dialog);
            String text = shadow.getTitle() + (dialog instanceof AlertDialog ? " | " + ((ShadowAlertDialog) shadow).getMessage() : "");
            System.out.println("dialog shown: " + dialog.getClass().getSimpleName() + ": " + text);
            any = true;
        }
        return any;
    }

    /** The open screen: the latest dialog still showing, else the top activity. */
    public View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    /** A view of the open screen by number id, resource id name, text or description. */
    public View find(String token) {
        View root = screen();
        if (token.matches("\\d+")) {
            View view = root.findViewById(Integer.parseInt(token));
            if (view != null) {
                return view;
            }
        }
        int id = app.getResources().getIdentifier(token, "id", PACKAGE);
        if (id != 0 && root.findViewById(id) != null) {
            return root.findViewById(id);
        }
        View view = findText(root, token);
        if (view == null) {
            throw new IllegalArgumentException("no view " + token + " on the screen");
        }
        return view;
    }

    private static View findText(View view, String text) {
        if (view.isShown() && (text.equals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void press(String token) {
        find(token).performClick();
        settle();
    }

    /** Types into a field; $sms stands for the last SMS code the MM server sent to the phone typed before. */
    public void type(String token, String text) {
        if (text.equals("$sms")) {
            text = server.getSmsCode(((TextView) find("0")).getText().toString().trim());
        }
        ((TextView) find(token)).setText(text);
        settle();
    }

    public void savePng(String path) throws Exception {
        View view = screen();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen saved: " + path);
    }

    /** Runs the commands of the command line, in order. */
    public void run(String... args) throws Exception {
        for (int i = 0; i < args.length; i++) {
            String command = args[i];
            switch (command) {
                case "set": System.setProperty(args[++i], args[++i]); break;
                case "pad": sim(false); break;
                case "alipay": if (args[++i].equals("installed")) installAlipay(); break;
                case "pay": PayInterface.pay(Integer.parseInt(args[++i])); break;
                case "info": info(Integer.parseInt(args[++i])); break;
                case "adwall": AdInterface.showAdWall(Integer.parseInt(args[++i])); break;
                case "points": AdInterface.queryAdWallPoints(Integer.parseInt(args[++i])); break;
                case "award": AdInterface.awardAdWallPoints(Integer.parseInt(args[++i])); break;
                case "showad": AdInterface.showAd(Integer.parseInt(args[++i]), Integer.parseInt(args[++i]),
                        Integer.parseInt(args[++i]), Integer.parseInt(args[++i]), Integer.parseInt(args[++i])); break;
                case "hidead": AdInterface.hideAd(Integer.parseInt(args[++i])); break;
                case "type": type(args[++i], args[++i]); break;
                case "press": press(args[++i]); break;
                case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(args[++i]))); break;
                case "png": savePng(args[++i]); break;
                default: throw new IllegalArgumentException("unknown command " + command);
            }
            System.out.println("> " + command + " done");
            settle();
        }
    }

    private static void info(int payId) {
        System.out.println("telNum=" + PayInterface.getTelNum() + " imsi=" + PayInterface.getImsi() + " uniqueId="
                + PayInterface.getUniqueId() + " appVer=" + PayInterface.getAppVer() + " aId=" + PayInterface.getAId()
                + " price=" + PayInterface.getPrice(payId) + " marrows=" + PayInterface.getMarrows(payId));
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test
        public void play() throws Exception {
            Start start = new Start();
            start.launch();
            // The sandbox loads its own copy of this class: the command line comes through a property.
            String commands = System.getProperty("start.commands");
            start.run(commands.isEmpty() ? new String[0] : commands.split("\n"));
            start.server.stop();
        }
    }

    public static void main(String[] args) {
        System.setProperty("start.commands", String.join("\n", args));
        int failures = 0;
        for (Failure failure : JUnitCore.runClasses(Session.class).getFailures()) {
            System.err.println(failure.getTrace());
            failures++;
        }
        System.exit(failures == 0 ? 0 : 1);
    }
}
