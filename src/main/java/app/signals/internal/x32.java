/*
 * Abstract b42 subtype that fixes s() at 0 and t() at true, and leaves the range comparison J to
 * subclasses.
 */
package app.signals.internal;

public abstract class x32 extends b42 {

  public abstract boolean J(b42 other, int offset, int length);

  @Override
  public final int s() {
    return 0;
  }

  @Override
  public final boolean t() {
    return true;
  }
}
