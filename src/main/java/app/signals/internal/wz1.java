/*
 * Message holding a curve number, a format number and a byte string, with a default instance
 * registered when the class loads. A and y both return that default. v maps the stored curve int
 * to xz1 constants, and w maps the format int through yz1.b; both fall back to UNRECOGNIZED.
 */
package app.signals.internal;

public final class wz1 extends b52<wz1, vz1> implements g62 {
  private static final wz1 zzg = new wz1();
  private int zzb;
  private int zze;
  private b42 zzf = b42.g_3;

  static {
    b52.t(wz1.class, zzg);
  }

  public static wz1 A() {
    return zzg;
  }

  public static wz1 y() {
    return zzg;
  }

  public final b42 x() {
    return this.zzf;
  }

  public final xz1 v() {
    xz1 curve;
    // Example: 2 gives NIST_P256 and 5 gives CURVE25519, while 1, 6 or negative values hit default
    // and become UNRECOGNIZED.
    switch (this.zzb) {
      case 0:
        curve = xz1.UNKNOWN_CURVE;
        break;
      case 2:
        curve = xz1.NIST_P256;
        break;
      case 3:
        curve = xz1.NIST_P384;
        break;
      case 4:
        curve = xz1.NIST_P521;
        break;
      case 5:
        curve = xz1.CURVE25519;
        break;
      default:
        curve = null;
        break;
    }
    return curve == null ? xz1.UNRECOGNIZED : curve;
  }

  public final yz1 w() {
    yz1 format = yz1.b(zze);
    // When yz1.b returns null for an unknown number, the result is UNRECOGNIZED.
    return format == null ? yz1.UNRECOGNIZED : format;
  }

  @Override
  public final Object u(int method, Object arg0, Object arg1) {
    // method - 1 of 0 gives byte 1, 2 gives schema info, 3 gives a new message, 4 gives a new
    // builder, and 5 gives the default; others return null.
    switch (method - 1) {
      case 0:
        return (byte) 1;
      case 2:
        Object[] pairIndicesValues = new Object[]{"", "", ""};
        return new p62(zzg, "", pairIndicesValues);
      case 3:
        return new wz1();
      case 4:
        return new vz1();
      case 5:
        return zzg;
      default:
        break;
    }

    return null;
  }

}
