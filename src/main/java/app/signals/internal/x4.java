/*
 * Holds a boolean flag for collecting signals on a service, defaulting to true.
 */
package app.signals.internal;

public final class x4 {


  public static final c4<Boolean> a = c4.a(
      "gads:signals_collection_on_service:enabled", true);

}
