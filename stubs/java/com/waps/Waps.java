/*
 * One shared instance, with its own banner color.
 */
package com.waps;

import ads.standin.AdNetwork;

/** Stand-in for the Waps ad SDK: see AdNetwork. */
public class Waps extends AdNetwork {
    private static final Waps instance = new Waps();

    private Waps() {
        super("Waps", 0xff283593);
    }

    public static Waps getInstance() {
        return instance;
    }
}
