/*
 * Keeps a single package name in a static field; the last value set wins, and it is null until
 * set.
 */
package mm.purchasesdk.util;

public class AppUtil {
    private static String packageName;

    public static void setPackageName(String name) { packageName = name; }
    public static String getPackageName() { return packageName; }
}
