/*
 * Provider that builds a new qa0 pairing the x00 from its provider with the ht1 in en.a, and
 * throws NullPointerException if en.a is null.
 */
package app.signals.internal;

import java.util.Objects;
import java.util.concurrent.Executor;

public final class wz implements u92 {

  public final aa2<x00> a;

  @Override
  public final Object a() {
    x00 signalsProvider = this.a.a();
    ht1 executorService = en.a;

    Objects.requireNonNull(executorService,
        "Cannot return null from a non-@Nullable @Provides method");

    return new qa0<>(signalsProvider, executorService);
  }

  public wz(kz module, aa2<x00> aa2, aa2<Executor> aa22) {
    a = aa2;
  }
}
