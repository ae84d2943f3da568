/*
 * On every content change it reads only the newest inbox message and forwards its code when the
 * pattern matches, so older messages are never looked at.
 */
package mm.purchasesdk.sms;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Watches the SMS inbox; the code of a new message that carries an authorisation code goes to the handler (what 0). */
public class SmsObserver extends ContentObserver {
    /**
     * Takes the first run of 4 to 8 digits after the marker word, skipping any non-digits in
     * between, for example "授权码：123456" gives 123456.
     */
    private static final Pattern CODE = Pattern.compile("授权码\\D*(\\d{4,8})");
    private final Handler handler;
    private final Activity activity;

    public SmsObserver(Handler handler, Activity activity) {
        super(handler);
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[] {"body"}, null, null, "date desc");
        // A null cursor means no result, so the change is ignored.
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            Matcher matcher = CODE.matcher(cursor.getString(0));
            if (matcher.find()) {
                // The same handler was given to ContentObserver, so onChange runs on its thread
                // and the code goes back to that handler.
                handler.obtainMessage(0, matcher.group(1)).sendToTarget();
            }
        }
        cursor.close();
    }
}
