/*
 * Holds a callable's receiver, owner class, name and signature; compute returns the object itself,
 * and getOwner wraps the owner class as a package or class container depending on isTopLevel.
 */
package unnamed;

import java.io.Serializable;

public abstract class CallableReference implements KCallable, Serializable {
    public final Object receiver;
    /**
     * Transient, so it is skipped by serialization and is null after deserialization.
     */
    public transient KCallable reflected;
    public final Class owner;
    public final String name;
    public final String signature;
    public final boolean isTopLevel;

    public CallableReference(Object receiver, Class owner, String name, String signature, boolean isTopLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.isTopLevel = isTopLevel;
    }

    public KCallable compute() {
        return this;
    }

    public final KDeclarationContainer getOwner() {
        if (isTopLevel) {
            return new PackageRef(owner);
        }
        return ClassRef.create(owner);
    }
}
