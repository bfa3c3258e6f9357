/*
 * Stand-in for Google Mobile Ads' listener (com.google.android.gms.ads): no ad ever loads, so
 * onAdLoaded is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
