/*
 * Binder interface with one call, m1, that delivers an ns2 result.
 */
package app.signals.internal;

import android.os.IInterface;

public interface x0 extends IInterface {
  void m1(ns2 result);
}
