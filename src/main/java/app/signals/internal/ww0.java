/*
 * Forwards each bs2 passed to r to the held adapter's c.H0, and also keeps an xw0 reference.
 */
package app.signals.internal;

public final class ww0 extends pe {

  public final xw0 g;
  public final pv0<df, jx0> f;

  @Override
  public final void r(bs2 bs2) {
    this.f.c.H0(bs2);
  }

  public ww0(xw0 source, pv0 adapter) {
    super();
    g = source;
    f = adapter;
  }
}
