// Stand-in for the Amazon ad service's targeting options.
package com.amazon.device.ads;

public class AdTargetingOptions {}
