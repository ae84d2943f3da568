/*
 * One shared instance, with its own banner color.
 */
package net.youmi.android;

import ads.standin.AdNetwork;

/** Stand-in for the Youmi (有米) ad SDK: see AdNetwork. */
public class Youmi extends AdNetwork {
    private static final Youmi instance = new Youmi();

    private Youmi() {
        super("Youmi", 0xffc62828);
    }

    public static Youmi getInstance() {
        return instance;
    }
}
