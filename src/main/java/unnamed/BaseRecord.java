/*
 * Abstract base type that extends Entity and adds no members of its own.
 */
package unnamed;

public abstract class BaseRecord extends Entity {
}
