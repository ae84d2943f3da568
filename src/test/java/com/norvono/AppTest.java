/*
 * Base class for the app's Robolectric tests. Before each test it empties the app's data folder
 * and launches a fresh Start; after each test it stops Start's server. It also offers helpers to
 * look for shown text and to read the native callback log.
 */
package com.norvono;

import com.norvono.start.Start;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts the game as the start does: a device, the MM server stand-in, then Bugs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Start start;

    @Before
    public void startGame() throws Exception {
        // A fresh install: nothing in the app's data folder yet.
        File[] files = new File("/data/data/" + Start.PACKAGE).listFiles();
        // Only top-level files are removed: File.delete does not recurse, so a subfolder with
        // contents stays.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        start = new Start();
        start.launch();
    }

    @After
    public void stopServer() {
        start.server.stop();
    }

    /** Whether the open screen shows a view with this text. */
    protected boolean shows(String text) {
        try {
            return start.find(text).isShown();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The pay results that reached the native side (a Waps points timer may report at any time). */
    protected static String callbacks() {
        // Each removed line runs from the method name through its newline, so the remaining pay
        // results keep their order and line breaks.
        return System.getProperty("bugs.callbacks").replaceAll("nativeNotifyAdWallPointsUpdated.*\n", "");
    }
}
