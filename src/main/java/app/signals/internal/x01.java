/*
 * View callback. On e it starts a load through the owner's i11 with the stored request and
 * response, stores an h11 around the resulting future in the e11 holder under its lock, and passes
 * the future's h() to the ad view. a and d do nothing.
 */
package app.signals.internal;

import android.view.View;

public final class x01 implements g.c.b.a.a.w.h_2 {

  public final y01 e;
  public final in a;
  public final mg1 b;
  public final bg1 c;
  public final e11 d;

  @Override
  public final void e(View view) {
    in adView = this.a;
    final i11 i11 = this.e.d;
    final mg1 adCouple = this.b;
    final bg1 response = this.c;

    final e11 holder = this.d;

    final g11 callback = new g11(f11.a);
    final nb0 future2 = i11.a.c(new r10(adCouple, response, null), callback);

    h11 h11 = new h11(future2);

    // The write is synchronized on holder, so code that locks holder sees the new h11.
    synchronized (holder) {
      holder.a = h11;
    }

    adView.a(future2.h());
  }

  @Override
  public final void a() {
  }

  @Override
  public final void d() {
  }

  public x01(y01 owner, in adView, mg1 request, bg1 response, e11 holder) {
    this.a = adView;
    this.b = request;
    this.c = response;

    this.e = owner;
    this.d = holder;
  }
}
