/*
 * Adds no members to CallAdapterFactory and exposes one shared instance.
 */
package unnamed;

public final class EmptyContext extends CallAdapterFactory {
   public static final EmptyContext INSTANCE = new EmptyContext();
}
