/*
 * Ad loader for rj0. a accepts a response only when its r config and that config's a are both
 * non-null. b chains pz0 onto mu0.a(null) on executor e and registers the qk0 listener's a on the
 * resulting future.
 */
package app.signals.internal;

import android.content.Context;

import java.util.concurrent.Executor;

public final class wz0 implements mv0<rj0> {
  public final Context a;
  public final rg1 d;
  public final uj0 c;
  public final Executor e;
  public final ym f;
  public final mk0 b;
  public final p8 g_3;
  public final boolean h;

  public wz0(Context context, ym eventSink, rg1 request, Executor executor, uj0 dispatcher, mk0 store, p8 clock) {
    this.a = context;
    this.d = request;
    this.c = dispatcher;
    this.e = executor;
    this.f = eventSink;
    this.b = store;
    this.g_3 = clock;
    v2<Boolean> flag = d3.g5;
    // Flag d3.g5 is read once at construction, so later flag changes do not affect this instance.
    h = it2.j.f.a(flag).booleanValue();
  }

  @Override
  public final boolean a(mg1 request, bg1 response) {
    gg1 config = response.r;
    return config != null && config.a != null;
  }

  @Override
  public final gt1<rj0> b(mg1 request, bg1 response) {
    qk0 listener = new qk0();
    gt1 future = mu0.s(mu0.a(null), new pz0(this, response, request, listener), this.e);
    Runnable runnable = listener::a;
    ((yr1) future).b(runnable, this.e);
    return future;
  }
}
