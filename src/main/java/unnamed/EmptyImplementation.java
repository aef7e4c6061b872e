/*
 * Adds nothing to ContextElement and inherits all its behaviour unchanged.
 */
package unnamed;

public final class EmptyImplementation extends ContextElement {
}
