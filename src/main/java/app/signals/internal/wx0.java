/*
 * Forwards each bs2 passed to r to the held adapter's c.H0.
 */
package app.signals.internal;

public final class wx0 extends se {

  public final pv0<df, jx0> f;


  @Override
  public final void r(bs2 bs2) {
    this.f.c.H0(bs2);
  }

  public wx0(pv0 adapter) {
    this.f = adapter;
  }
}
