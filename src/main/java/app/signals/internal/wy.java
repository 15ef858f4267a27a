/*
 * Shows a single interstitial and tracks whether it is visible. c chooses a context and refuses to
 * show when flag d3.n0 is on and g.c.b.a.a.w.b.g1.g returns true for that context; it then logs a
 * policy warning and reports an error through en2. Otherwise c asks the qc0 handler to show and
 * records success in n. b runs the base cleanup and then destroys the ad content.
 */
package app.signals.internal;

import android.app.Activity;
import android.content.Context;

public final class wy extends c10 {
  /**
   * True once the handler has shown the ad, and it stops a second show.
   */
  public boolean n = false;
  public final nr i;
  public final Context k;
  public final int j;
  public final hy l;
  public final qc0 m;

  public wy(
      b10 b10,
      Context appContext,
      nr adContent,
      int requestId,
      hy adOptions,
      qc0 showHandler) {
    super(b10);
    this.i = adContent;
    this.k = appContext;
    this.j = requestId;
    this.l = adOptions;
    this.m = showHandler;
  }

  @Override
  public final void b() {
    // Base cleanup runs first, and the content may be null.
    super.b();
    nr adContent = this.i;
    if (adContent != null) {
      adContent.destroy();
    }
  }

  public final void c(Activity activity, en2 en2, boolean isSheetVisible) {
    Context _activity = activity;
    // Falls back to the context passed at construction when no Activity is given.
    if (_activity == null) {
      _activity = this.k;
    }

    v2<Boolean> paramValue = d3.n0;

    if (it2.j.f.a(paramValue).booleanValue()
        && g.c.b.a.a.w.b.g1.g(_activity)) {

      g.c.b.a.a.u.a.S2(
          "Interstitials that show when your app is in the background are a violation of"
              + " AdMob policies and may lead to blocked ad serving. To learn more, visit "
              + " https://googlemobileadssdk.page.link/admob-interstitial-policies");

      // Reports error code 11 and returns, so nothing is shown.
      en2.U(g.c.b.a.a.u.a.a2(11, null, null));

      paramValue = d3.o0;

      // A second flag, d3.o0, also triggers the yn1 call with the application context.
      if (it2.j.f.a(paramValue).booleanValue()) {
        new yn1(_activity.getApplicationContext(), g.c.b.a.a.w.u.B.q.a())
            .a(a_4.b.b.b);
      }

      return;
    }

    // This only logs, and the show below is skipped in the same case.
    if (n) {
      g.c.b.a.a.u.a.S2("App open interstitial ad is already visible.");
    }

    if (!n) {
      try {
        m.a(isSheetVisible, _activity);
      } catch (pc0 e) {
        en2.U(g.c.b.a.a.u.a.a0(e));
        return;
      }

      this.n = true;
    }
  }
}
