/*
 * One shared object per subclass keeps the app id and points balance in memory only; the key is
 * ignored, and showBanner first removes any earlier banner, so each instance has at most one
 * attached.
 */
package ads.standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for an ad network's SDK (the ad services are not rebuilt): it starts with the app's id
 * and key, shows a plain banner at the given margins in the activity's frame, opens a plain offer
 * wall, and holds a points balance that award adds to and query reports back.
 */
public class AdNetwork {
    public interface PointsListener {
        void onPointsUpdated(int points);
    }

    private final String name;
    private final int color;
    private String appId;
    private int points = 0;
    private TextView banner;

    protected AdNetwork(String name, int color) {
        this.name = name;
        this.color = color;
    }

    public void init(Context context, String appId, String appKey) {
        this.appId = appId;
    }

    public void showBanner(Activity activity, int left, int right, int top, int bottom) {
        hideBanner(activity);
        banner = new TextView(activity);
        banner.setText(name + " ad" + (appId == null ? "" : " " + appId));
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(color);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        params.setMargins(Math.max(left, 0), Math.max(top, 0), Math.max(right, 0), Math.max(bottom, 0));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner, params);
    }

    public void hideBanner(Activity activity) {
        if (banner != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
            banner = null;
        }
    }

    public void showOffers(Activity activity) {
        Dialog wall = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar);
        TextView text = new TextView(activity);
        text.setText(name + " offer wall\npoints: " + points);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(color);
        text.setTextColor(Color.WHITE);
        wall.setTitle(name + " offer wall");
        wall.setContentView(text);
        wall.show();
    }

    public void awardPoints(Context context, int amount) {
        points += amount;
    }

    public void queryPoints(Context context, PointsListener listener) {
        listener.onPointsUpdated(points);
    }
}
