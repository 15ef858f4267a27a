/*
 * Converts a binder object into a creator interface: null stays null, an implementation found in
 * the same process by queryLocalInterface is returned directly, and any other binder is wrapped in
 * a new rl. One shared instance is kept in a.
 */
package app.signals.internal;

import android.os.IBinder;
import android.os.IInterface;

public final class ws2 implements vm {
  public static final vm a = new ws2();

  // Turns a binder into the signal generator creator interface, local or remote.
  @Override
  public final Object a(Object object) {
    int ignored = sl.f;
    tl creator;
    if (object == null) {
      creator = null;
    } else {
      IInterface localInterface = ((IBinder) object).queryLocalInterface(
          "com.google.android.gms.ads.internal.signals.ISignalGeneratorCreator");
      creator = localInterface instanceof tl ? (tl) localInterface : new rl((IBinder) object);
    }
    return creator;
  }
}
