// Stand-in for the Amazon ad service's loaded-ad properties; no ad loads here.
package com.amazon.device.ads;

public class AdProperties {
    public String getAdType() { return "BANNER"; }
}
