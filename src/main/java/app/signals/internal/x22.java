/*
 * Gives each thread its own SecureRandom, created the first time that thread asks.
 */
package app.signals.internal;

import java.security.SecureRandom;

public final class x22 extends ThreadLocal {

  @Override
  public final Object initialValue() {
    SecureRandom secureRandom = new SecureRandom();

    // Drawing one long makes the generator seed itself when the instance is created.
    secureRandom.nextLong();
    return secureRandom;
  }
}
