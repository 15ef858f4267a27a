/*
 * Key factory over the e12 format: b parses bytes with the registry from o42.a(), a accepts any
 * format without checks, and c builds a c12 from a format.
 */
package app.signals.internal;

public final class wv1 extends fu1 {

  @Override
  public final Object c(f62 message) {
    final e12 keyFormat = (e12) message;
    y42 builder = c12.y();
    // Before each write into builder.g_3, h() runs if the flag h is set, and the flag is then
    // cleared.
    if (builder.h) {
      builder.h();
      builder.h = false;
    }
    c12.C((c12) builder.g_3, keyFormat);
    if (builder.h) {
      builder.h();
      builder.h = false;
    }
    c12.B((c12) builder.g_3);
    c12 key = (c12) builder.j();

    return key;
  }

  @Override
  public final void a(f62 message) {
    e12 keyFormat = (e12) message;
  }

  @Override
  public final f62 b(b42 bytes) {
    return e12.w(bytes, o42.a());
  }

  public wv1(yv1 manager, Class keyClass) {
    super(keyClass);
  }
}
