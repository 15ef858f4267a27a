// Stand-in for the ad SDK's service registry that app/signals/internal reads: no ad service runs here.
package g.c.b.a.a.w;

public final class u {
  public static final u B = new u();
  public u q = this;

  public Object a() {
    return null;
  }
}
