/*
 * Provider that reads a Context and a dk from its two providers and builds a new d_2 from them on
 * every call, so no result is shared.
 */
package app.signals.internal;

import android.content.Context;

public final class x20 implements u92 {
  public final aa2<Context> a;
  public final aa2<dk> b;

  @Override
  public final Object a() {

    Context contexts = this.a.a();
    dk clocks = this.b.a();

    return new g.c.b.a.a.w.d_2(contexts, clocks);
  }

  public x20(w20 provider, aa2<Context> context, aa2<dk> clock) {
    this.a = context;
    this.b = clock;
  }
}
