/*
 * Declares one operation that maps data plus associated data to bytes and may fail with a security
 * exception.
 */
package app.signals.internal;

import java.security.GeneralSecurityException;

public interface wt1 {
  byte[] a(byte[] data, byte[] associatedData) throws GeneralSecurityException;
}
