/*
 * Provider that wraps the d60 from its provider in a new w10 on every call.
 */
package app.signals.internal;

public final class x10 implements u92 {
  public final aa2<d60> a;

  @Override
  public final Object a() {

    final d60 source = this.a.a();
    return new w10(source);
  }

  public x10(aa2<d60> aa2) {
    a = aa2;
  }
}
