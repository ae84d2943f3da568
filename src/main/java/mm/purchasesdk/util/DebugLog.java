/*
 * Writes to the Android log at a priority picked from a number, where any level other than 0 or 1
 * becomes error. When a throwable is given, its stack trace is appended under the message.
 */
package mm.purchasesdk.util;

import android.util.Log;

/** Level 0 debug, 1 warning, 2 error. */
public class DebugLog {
    public static void log(int level, String tag, String msg) {
        log(level, tag, msg, null);
    }

    public static void log(int level, String tag, String msg, Throwable t) {
        Log.println(level == 0 ? Log.DEBUG : level == 1 ? Log.WARN : Log.ERROR, tag,
                t == null ? msg : msg + "\n" + Log.getStackTraceString(t));
    }
}
