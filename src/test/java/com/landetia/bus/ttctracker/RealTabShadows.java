package com.landetia.bus.ttctracker;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Empty shadows in place of Robolectric's fakes of the tab classes, so that the real TabActivity,
 * TabHost and LocalActivityManager run HomeActivity's tabs (registered in robolectric.properties).
 */
public class RealTabShadows {
    @Implements(ActivityGroup.class)
    public static class ActivityGroupShadow extends ShadowActivity {}

    @Implements(TabActivity.class)
    public static class TabActivityShadow extends ActivityGroupShadow {}

    @Implements(TabHost.class)
    public static class TabHostShadow extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow {}

    // at SDK 35 a tab's launch asks this with a null context
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", minSdk = 34, isInAndroidSdk = false)
    public static class SdkSandboxShadow {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
