/*
 * Mutable holder pairing a Context and an e9 with an mv that is fixed at construction.
 */
package app.signals.internal;

import android.content.Context;

public final class wu {

  public Context a;
  public e9 b;
  public final mv c;

  public wu(mv config) {
    this.c = config;
  }
}
