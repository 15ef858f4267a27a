/*
 * Async function that builds a new y31 from its input string and wraps it with mu0.a; one shared
 * instance is kept in a.
 */
package app.signals.internal;

public final class x31 implements ms1 {
  @Override
  public final gt1 a(Object object) {
    return mu0.a(new y31((String) object));
  }

  public static final ms1 a = new x31();

}
