/*
 * Callback that passes its stored bs2 to O on the given target, which must be a z40.
 */
package app.signals.internal;

public final class x40 implements u80 {
  @Override
  public final void a(Object targetPage) {
    final bs2 builder = this.a;
    ((z40) targetPage).O(builder);
  }

  public x40(bs2 builderSink) {
    this.a = builderSink;
  }

  public final bs2 a;
}
