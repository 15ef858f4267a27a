/*
 * Message with a string label and three ints set through static setters, plus a builder and a
 * default instance. y and B store an enum's number f and reject null or UNRECOGNIZED. A stores a
 * raw int, and x stores the label.
 */
package app.signals.internal;

import java.util.Objects;

public final class x02 extends
    b52<x02, w02> implements g62 {

  private static final x02 zzh = new x02();
  private int zze;
  private int zzf;
  private int zzg;
  private String zzb = "";

  static {
    b52.t(x02.class, zzh);
  }

  public static x02 w() {
    return zzh;
  }

  public static w02 v() {
    return (w02) zzh.o();
  }

  public static void A(x02 message, int value) {
    message.zzf = value;
  }

  public static void y(x02 message, l02 variant) {
    Objects.requireNonNull(variant);
    // UNRECOGNIZED has no number, so it throws IllegalArgumentException and leaves the field
    // unchanged.
    if (variant == l02.UNRECOGNIZED) {
      throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
    }
    message.zze = variant.f;
  }

  public static void B(x02 message, k12 mode) {
    Objects.requireNonNull(mode);
    if (mode == k12.UNRECOGNIZED) {
      throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
    }
    message.zzg = mode.f;
  }

  public static void x(x02 message, String label) {
    // getClass() throws NullPointerException for a null label before anything is assigned.
    label.getClass();
    message.zzb = label;
  }

  @Override
  public final Object u(int method, Object arg0, Object arg1) {
    // method - 1 of 0 gives byte 1, 2 gives schema info, 3 gives a new message, 4 gives a new w02
    // builder, and 5 gives the default; others return null.
    switch (method - 1) {
      case 0: {
        return (byte) 1;
      }
      case 1: {
        break;
      }
      case 2: {
        Object[] pairIndicesValues = { "", "", "", "" };
        return new p62(zzh, "", pairIndicesValues);
      }
      case 3: {
        return new x02();
      }
      case 4: {
        return new w02(null);
      }
      case 5: {
        return zzh;
      }
    }

    return null;
  }
}
