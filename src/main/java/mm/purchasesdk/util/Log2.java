/*
 * Thin wrappers over android.util.Log at info, warn, debug and error priority. Tag, message and,
 * where given, a throwable pass straight through with no filtering by level.
 */
package mm.purchasesdk.util;

import android.util.Log;

public class Log2 {
    public static void info(String tag, String msg) { Log.i(tag, msg); }
    public static void warn(String tag, String msg) { Log.w(tag, msg); }
    public static void debug(String tag, String msg) { Log.d(tag, msg); }
    public static void debug(String tag, String msg, Throwable t) { Log.d(tag, msg, t); }
    public static void error(String tag, String msg) { Log.e(tag, msg); }
    public static void error(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
}
