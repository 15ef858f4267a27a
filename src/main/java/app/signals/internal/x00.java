/*
 * Passes the j field of each jl2 given to X on to the held lk's a.
 */
package app.signals.internal;

public final class x00 implements kl2 {
  @Override
  public final void X(jl2 jl2) {
    this.f.a(jl2.j);
  }

  public x00(lk lk) {
    this.f = lk;
  }

  public final lk f;

}
