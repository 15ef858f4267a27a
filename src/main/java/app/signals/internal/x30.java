/*
 * Provider that assembles a new w30 from four inputs: the n50 from its provider, the bg1 from the
 * second provider, the scheduled executor, and the ht1 held in en.a, which must be non-null.
 */
package app.signals.internal;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public final class x30 implements u92 {

  public final aa2<n50> a;
  public final aa2<bg1> b;
  public final aa2<ScheduledExecutorService> c;

  @Override
  public final Object a() {
    final n50 requestState = this.a.a();
    // The second provider must be an s10, or this cast throws ClassCastException.
    bg1 config = ((s10) this.b).b();
    final ScheduledExecutorService executorService = this.c.a();

    ht1 sink = en.a;
    Objects.requireNonNull(sink, "Cannot return null from a non-@Nullable @Provides method");

    return new w30(requestState, config, executorService, sink);
  }

  public x30(aa2<n50> aa2, aa2<bg1> aa22, aa2<ScheduledExecutorService> aa23,
      aa2<Executor> aa3) {
    a = aa2;
    b = aa22;

    c = aa23;
  }
}
