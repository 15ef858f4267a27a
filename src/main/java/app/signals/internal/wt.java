/*
 * Holds one shared xt instance, created when this class initializes.
 */
package app.signals.internal;

public final class wt {
  public static final xt a = new xt();
}
