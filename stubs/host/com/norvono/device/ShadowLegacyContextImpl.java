package com.norvono.device;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Device stand-in: an implicit service intent, such as AliPayActivity's bind to the Alipay plugin,
 * is allowed as on a device running an app whose target is below 21, which only warns.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowLegacyContextImpl extends ShadowContextImpl {
    @Implementation
    protected void validateServiceIntent(Intent service) {
    }
}
