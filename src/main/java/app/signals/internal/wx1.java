/*
 * Builder for xx1 messages that starts from the instance returned by xx1.y().
 */
package app.signals.internal;

public final class wx1 extends y42<xx1, wx1> implements g62 {
  public wx1() {
    super(xx1.y());
  }
}
