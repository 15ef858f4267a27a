/*
 * Loader that stores the ad couple and bundle in the shared h40, builds a component from a.t()
 * with it and x80, and returns that component's rj0 future.
 */
package app.signals.internal;

import android.os.Bundle;

public final class wy0 extends ry0<rj0> {
  public final ht a;
  public final h40 b;
  public final x80 c;

  @Override
  public final gt1<rj0> c(rg1 adCouple, Bundle bundle) {
    iv iv = a.t();

    h40 h40 = this.b;
    // The held h40 is changed in place, so each call overwrites b and c from the previous call.
    h40.b = adCouple;
    h40.c = bundle;

    iv.b = new i40(h40);

    iv.a_4 = this.c;

    g20<rj0> future6 = iv.c().d();

    return future6.c(future6.b());
  }

  public wy0(ht ht, h40 h40, x80 x80) {
    this.a = ht;
    this.b = h40;
    this.c = x80;
  }
}
