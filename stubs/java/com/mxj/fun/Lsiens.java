/*
 * sentMeas ignores its context.
 */
package com.mxj.fun;

import android.content.Context;

/** Stand-in for an unknown outside SDK that Bugs calls at start: it does nothing. */
public class Lsiens {
    public static void sentMeas(Context context) {
    }
}
