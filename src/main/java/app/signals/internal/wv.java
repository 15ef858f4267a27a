/*
 * Empty class with only a no-argument constructor and no state.
 */
package app.signals.internal;

public final class wv {
  public wv() {
  }
}
