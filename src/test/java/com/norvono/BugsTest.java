/*
 * Checks which database files a launch installs in the app's data folder, that an external copy
 * replaces only bugs.db, and that backing out of the pay-choice list reaches the native side.
 */
package com.norvono;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class BugsTest extends AppTest {
    private static final String DATA = "/data/data/com.norvono.chongchongey/";

    @Test
    public void launchInstallsTheDataFiles() throws Exception {
        for (String name : new String[] {"bugs.db", "userdata_ext.db", "userdata_pvp.db", "gamelog.db", "bugs_ext.db"}) {
            // ISO-8859-1 maps each byte to one char, so the SQLite header is compared on the raw
            // bytes.
            assertTrue(name, new String(Files.readAllBytes(new File(DATA + name).toPath()), "ISO-8859-1").startsWith("SQLite format 3"));
        }
    }

    @Test
    public void bugsDbComesFromZqhbWhenPresentAndTheOthersStay() throws Exception {
        File zqhb = new File(Environment.getExternalStorageDirectory(), "Zqhb/bugs.db");
        zqhb.getParentFile().mkdirs();
        // Deliberately not a database: the byte-for-byte match below shows the file is copied as
        // it is.
        Files.write(zqhb.toPath(), "zqhb copy".getBytes());
        Files.write(new File(DATA + "userdata_ext.db").toPath(), "saved game".getBytes());

        // A second launch on top of the one in startGame, so both the external copy and the saved
        // game already exist when it runs.
        start.launch();

        assertArrayEquals("zqhb copy".getBytes(), Files.readAllBytes(new File(DATA + "bugs.db").toPath()));
        assertArrayEquals("saved game".getBytes(), Files.readAllBytes(new File(DATA + "userdata_ext.db").toPath()));
        zqhb.delete();
    }

    @Test
    public void backOnThePayChoiceListReachesTheNativeSide() throws Exception {
        start.run("set", "bugs.payChannel", "7", "pay", "2", "press", "BtnBack");
        // Channel 7 opens the list; backing out reports channel 0 with result -2 for pay id 2.
        assertEquals("onPayResult(0, 2, -2)\n", callbacks());
    }
}
