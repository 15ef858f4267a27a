/*
 * Provider that returns a new v21 on every call and takes no inputs.
 */
package app.signals.internal;

public final class x21 implements u92 {
  @Override
  public final Object a() {
    return new v21();
  }
}
