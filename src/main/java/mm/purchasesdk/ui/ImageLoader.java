/*
 * Static layout values start at the large-screen sizes and are overwritten by measure, so they
 * reflect the screen of the last dialog built.
 */
package mm.purchasesdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.InputStream;

/** Bitmaps from the assets, and the sizes that the dialogs take from the screen. */
public class ImageLoader {
    public static boolean smallScreen = false;
    public static int tipTextSize = 16;
    public static int rowTopMargin = 10;
    public static int buttonTextSize = 18;

    /** @return the bitmap, or null when the asset is missing. */
    public static Bitmap loadBitmap(Context context, String path) {
        // Any failure to open the asset gives null, and decodeStream also returns null for data it
        // cannot decode.
        try {
            InputStream in = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /** A screen under 480 pixels high is small: the dialog scrolls and its text shrinks. */
    static void measure(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, a screen 800 pixels high keeps 16, 10 and 18, while one 320 high gets 13, 4
        // and 15.
        smallScreen = metrics.heightPixels < 480;
        tipTextSize = smallScreen ? 13 : 16;
        rowTopMargin = smallScreen ? 4 : 10;
        buttonTextSize = smallScreen ? 15 : 18;
    }
}
