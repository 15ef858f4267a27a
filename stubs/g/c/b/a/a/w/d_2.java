// Stand-in for the ad SDK's context holder that app/signals/internal builds: no ad service runs here.
package g.c.b.a.a.w;

import android.content.Context;

public final class d_2 {
  public d_2(Context context, Object clock) {
  }
}
