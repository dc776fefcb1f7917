// Stand-in for the Google banner ad view: HomeActivity only declares a field of this type.
package com.google.android.gms.ads;

public class AdView {}
