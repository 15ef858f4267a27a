// Stand-in for the ad SDK's banner view: it can stand in a layout, and no ad ever loads into it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
  public AdView(Context context) {
    super(context);
  }

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setAdListener(AdListener listener) {
  }

  public void loadAd(AdRequest request) {
  }

  public void pause() {
  }

  public void resume() {
  }

  public void destroy() {
  }
}
