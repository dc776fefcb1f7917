// Stand-in for the Amazon ad service's ad handle.
package com.amazon.device.ads;

public interface Ad {}
