package app.signals.internal;

import java.security.GeneralSecurityException;

public final class ww1 implements cu1 {

  public final ou1<cu1> a_4;

  // Prepends the primary key's prefix to the primary primitive's output.
  @Override
  public final byte[] a(byte[] data, byte[] associatedData) throws GeneralSecurityException {
    return g.c.b.a.a.u.a.I0(a_4.b.a(), ((cu1) a_4.b.a).a(data, associatedData));
  }

  public ww1(ou1<cu1> keysetHolder) {
    this.a_4 = keysetHolder;
  }
}
