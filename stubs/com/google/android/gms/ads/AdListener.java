// Stand-in for the ad SDK's AdListener: its callbacks, which no ad service calls here.
package com.google.android.gms.ads;

public abstract class AdListener {
  public void onAdLoaded() {
  }

  public void onAdClosed() {
  }
}
