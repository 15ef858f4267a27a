/*
 * Provider that takes a Context from the held provider, which must be a ph1, and wraps it in a new
 * vt0 on every call.
 */
package app.signals.internal;

import android.content.Context;

public final class wt0 implements u92 {
  public final aa2<Context> a;

  @Override
  public final Object a() {
    Context context = ((ph1) a).b();
    return new vt0(context);
  }

  public wt0(aa2<Context> contextProvider) {
    this.a = contextProvider;
  }
}
