/*
 * Message with two int fields and a default instance registered when the class loads; u dispatches
 * generic operations by a 1-based method number.
 */
package app.signals.internal;

public final class wy1 extends
    b52<wy1, vy1> implements g62 {

  private static final wy1 zzf = new wy1();
  private int zzb;
  private int zze;

  static {
    b52.t(wy1.class, zzf);
  }

  public static wy1 w(b42 bytes, o42 registry) {
    return b52.n(zzf, bytes, registry);
  }

  public static wy1 x() {
    return zzf;
  }

  public final int v() {
    return zzb;
  }

  @Override
  public final Object u(int method, Object arg0, Object arg1) {
    // method - 1 selects the result: 0 gives byte 1, 2 gives schema info, 3 gives a new message, 4
    // gives a new vy1 builder, and 5 gives the default; any other value returns null.
    switch (method - 1) {
      case 0: {
        return (byte) 1;
      }
      case 1: {

        break;
      }
      case 2: {
        Object[] pairIndicesValues = { "", "" };
        return new p62(zzf, "", pairIndicesValues);
      }
      case 3: {
        return new wy1();
      }
      case 4: {
        return new vy1();
      }
      case 5: {
        return zzf;
      }
    }
    return null;
  }
}
