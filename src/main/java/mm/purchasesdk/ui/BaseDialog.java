/*
 * Every dialog built on it recomputes ImageLoader's shared screen sizes from its context when
 * constructed.
 */
package mm.purchasesdk.ui;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context, int theme) {
        super(context, theme);
        ImageLoader.measure(context);
    }
}
