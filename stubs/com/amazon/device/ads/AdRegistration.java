// Stand-in for the Amazon ad service's registration: the service is not reached here, so the key is only kept.
package com.amazon.device.ads;

public final class AdRegistration {
    static String appKey;

    private AdRegistration() {}

    public static void setAppKey(String key) { appKey = key; }

    public static void enableLogging(boolean enable) {}
}
