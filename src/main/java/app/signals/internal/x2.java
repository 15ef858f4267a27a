/*
 * Empty class with no members beyond the implicit constructor.
 */
package app.signals.internal;

public final class x2 {
}
