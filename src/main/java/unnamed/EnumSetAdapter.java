/*
 * Serves two roles. As an object factory it builds an empty EnumSet for a declared type. As a
 * result adapter it enqueues a call and hands back a future, with kind selecting the callback's
 * byte.
 */
package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumSet;

public final class EnumSetAdapter implements ObjectFactory, ResultAdapter {
    public final byte kind;
    public final Type type;

    @Override
    public Object newInstance() {
        Type type = this.type;
        if (!(type instanceof ParameterizedType)) {
            throw new JsonIoError("Invalid EnumSet type: " + type.toString());
        }
        // For EnumSet<E> the argument must be a concrete Class, and an empty set of it is
        // returned; a raw type, a wildcard or a type-variable argument throws.
        Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
        if (!(elementType instanceof Class)) {
            throw new JsonIoError("Invalid EnumSet type: " + type.toString());
        }
        return EnumSet.noneOf((Class) elementType);
    }

    @Override
    public Type getType() {
        return this.type;
    }

    @Override
    public Object read(RemoteCall call) {
        // Returns the future right after enqueueing; kind 0 builds the callback with byte 0, and
        // any other kind with byte 1.
        switch (this.kind) {
            case 0:
                CallFuture future = new CallFuture(call);
                call.enqueue(new FutureCallback(future, (byte) 0));
                return future;
            default:
                CallFuture future2 = new CallFuture(call);
                call.enqueue(new FutureCallback(future2, (byte) 1));
                return future2;
        }
    }

    public EnumSetAdapter(Type type, byte kind) {
        this.kind = kind;
        this.type = type;
    }
}
