/*
 * Only the first line of the asset is read, trimmed, so any further lines are ignored.
 */
package mm.purchasesdk.channel;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Reads the app's channel id from the asset mmiap/channel.txt that ships with the app. */
public class ChannelReader {
    public static final String CHANNEL_FILE = "mmiap/channel.txt";

    /** @return the channel id, or null when the file is missing or blank. */
    public static String read(Context context) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CHANNEL_FILE), "utf-8"));
            String line = reader.readLine();
            reader.close();
            return line == null || line.trim().length() == 0 ? null : line.trim();
        } catch (Exception e) {
            return null;
        }
    }
}
