/*
 * Drives the ad commands through start.run and checks the views, dialogs and callback lines they
 * produce for network 1 and network 2.
 */
package com.norvono.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;

import com.norvono.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdInterfaceTest extends AppTest {
    @Test
    public void bannerShowsAtItsMarginsUntilHidden() throws Exception {
        // Shows network 1's banner; the asserts below show that the 10 and the 20 become its left
        // and top margins.
        start.run("showad", "1", "10", "0", "20", "0");
        View banner = start.find("Youmi ad YOUR_YOUMI_APP_ID");
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        // Shows network 2's banner with its own margins, then hides only network 1's, so network
        // 2's stays on screen.
        start.run("showad", "2", "0", "5", "0", "7", "hidead", "1");
        assertFalse(shows("Youmi ad YOUR_YOUMI_APP_ID"));
        assertTrue(shows("Waps ad"));
        start.run("hidead", "2");
        assertFalse(shows("Waps ad"));
    }

    @Test
    public void adWallOpensTheWallOfItsNetwork() throws Exception {
        start.run("adwall", "1");
        assertEquals("Youmi offer wall", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        start.run("adwall", "2");
        assertEquals("Waps offer wall", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        // Network 0 opens a third dialog carrying network 2's wall title, so it falls back to
        // network 2.
        start.run("adwall", "0");
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertEquals("Waps offer wall", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void awardedPointsAreReportedForEachNetwork() throws Exception {
        start.run("points", "1");
        String[] before = System.getProperty("bugs.callbacks").split("\n");
        // The regex keeps the last number inside the parentheses, which is that network's current
        // point total.
        int youmi = Integer.parseInt(before[0].replaceAll(".*, (\\d+)\\)", "$1"));
        int waps = Integer.parseInt(before[1].replaceAll(".*, (\\d+)\\)", "$1"));
        // Clearing the log makes the exact comparison below see only the lines from the award and
        // the second query.
        System.setProperty("bugs.callbacks", "");
        start.run("award", "5", "points", "1");
        // Awarding 5 raises both totals by 5, and the networks still report in the order 1 then 2.
        assertEquals("nativeNotifyAdWallPointsUpdated(1, " + (youmi + 5) + ")\nnativeNotifyAdWallPointsUpdated(2, "
                + (waps + 5) + ")\n", System.getProperty("bugs.callbacks"));
    }
}
