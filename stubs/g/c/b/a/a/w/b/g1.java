// Stand-in for the ad SDK's app-state helper that app/signals/internal calls: no ad service runs here.
package g.c.b.a.a.w.b;

import android.content.Context;

public final class g1 {
  public static boolean g(Context context) {
    return false;
  }
}
