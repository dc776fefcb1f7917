// Stand-in for the Amazon banner ad view: no ad is ever served, so loading fails, the listener hears it and the view hides.
package com.amazon.device.ads;

import android.content.Context;
import android.view.View;

public class AdLayout extends View implements Ad {
    private DefaultAdListener listener;

    public AdLayout(Context context) { super(context); }

    public void setListener(DefaultAdListener adListener) { listener = adListener; }

    public boolean loadAd(AdTargetingOptions options) {
        setVisibility(GONE);
        if (listener != null) listener.onAdFailedToLoad(this, new AdError("NO_FILL", "No ad is served by this stand-in (app key " + AdRegistration.appKey + ")"));
        return false;
    }

    public void destroy() { listener = null; }
}
