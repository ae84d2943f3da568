/*
 * Supplies the network checks and the HTTP client that the purchase requests use.
 * isNetworkAvailable asks the ConnectivityManager for an active, connected network. isConfigValid
 * checks the app id and server setting held by Config. createClient returns null when offline;
 * otherwise it returns a pooled Apache client with 20-second connect and read timeouts.
 */
package mm.purchasesdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientFactory {
    /**
     * Milliseconds, applied to both the connect timeout and the socket read timeout.
     */
    private static final int TIMEOUT = 20000;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Having no active network at all gives null, which counts as unavailable.
        return info != null && info.isConnected();
    }

    /** The app id is all digits and the MM server setting is an http address. */
    public static boolean isConfigValid(Context context) {
        try {
            // A null app id throws inside the try and so yields false, as does a server setting
            // that is not a parseable URL.
            return Config.getAppId().matches("\\d+") && new URL(Config.getServer(context)).getProtocol().startsWith("http");
        } catch (Exception e) {
            return false;
        }
    }

    public static String getPhoneKey() { return Config.getAppKey(); }
    public static String getPadKey() { return Config.getAppKey(); }

    /** Null without a network, which the callers report as their own code. */
    public static HttpClient createClient(Context context) {
        if (!isNetworkAvailable(context)) {
            return null;
        }
        // The callers try up to three times without reading a failed answer's body, so each try
        // gets a connection of its own.
        PoolingClientConnectionManager connections = new PoolingClientConnectionManager();
        connections.setDefaultMaxPerRoute(3);
        DefaultHttpClient client = new DefaultHttpClient(connections);
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        return client;
    }
}
