/*
 * Callback tied to a y11 owner, and both methods hold the owner's lock. zza clears owner.l. a
 * calls b() on any previous value, stores the new dz in l, and then calls its a().
 */
package app.signals.internal;

public final class x11 implements h31 {
  public final y11 a;

  @Override
  public final void zza() {
    y11 owner = this.a;
    synchronized (owner) {
      owner.l = null;
    }
  }

  @Override
  public final void a(Object obj) {
    dz session = (dz) obj;

    y11 owner = this.a;
    synchronized (owner) {
      c10 c10 = owner.l;
      if (c10 != null) {
        c10.b();
      }
      owner.l = session;
      session.a();
    }
  }

  public x11(y11 y11) {
    this.a = y11;
  }
}
