// Stand-in for the ad SDK's helper class that app/signals/internal calls: no ad service runs here.
package g.c.b.a.a.u;

public final class a {
  public static byte[] I0(byte[] prefix, byte[] data) {
    byte[] joined = new byte[prefix.length + data.length];
    System.arraycopy(prefix, 0, joined, 0, prefix.length);
    System.arraycopy(data, 0, joined, prefix.length, data.length);
    return joined;
  }

  public static void S2(String message) {
  }

  public static Object a2(int code, Object message, Object cause) {
    return code;
  }

  public static Object a0(Exception e) {
    return e;
  }
}
