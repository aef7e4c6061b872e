/*
 * MarkerType implementation with no members of its own.
 */
package unnamed;

public final class NoOpMarker implements MarkerType {
}
