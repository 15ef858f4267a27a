// Stand-in for the ad SDK's view callback that app/signals/internal implements: no ad service runs here.
package g.c.b.a.a.w;

import android.view.View;

public interface h_2 {
  void e(View view);

  void a();

  void d();
}
