/*
 * r ignores its context.
 */
package com.unity.zw;

import android.content.Context;

/** Stand-in for an unknown outside SDK that Bugs calls at start: it does nothing. */
public class f {
    public static void r(Context context) {
    }
}
