/*
 * Interface giving a du1, two classes, a set of classes, and a du1 typed to a requested class that
 * may fail with a security exception.
 */
package app.signals.internal;

import java.security.GeneralSecurityException;
import java.util.Set;

public interface wu1 {
  du1<?> a();

  Class<?> b();

  <P> du1<P> c(Class<P> primitiveClass) throws GeneralSecurityException;

  Class<?> d();

  Set<Class<?>> h();
}
