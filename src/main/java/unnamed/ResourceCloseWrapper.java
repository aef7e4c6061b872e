/*
 * Cache of compiled SQL statements keyed by SQL text, passing 25 to SizedCache: resolve compiles a
 * missing statement on the owner's database, and closeResource closes the statement given as its
 * second argument.
 */
package unnamed;

public final class ResourceCloseWrapper extends SizedCache {

    public final DatabaseHandle owner;

    public ResourceCloseWrapper(DatabaseHandle dao) {
        super(25);
        this.owner = dao;
    }

    @Override
    public final Object resolve(Object key) {
        String sql = (String) key;
        return owner.database.compileStatement(sql);
    }

    @Override
    public final void closeResource(Object key, Object arg1, Object arg2) {
        try {
            String sql = (String) key;
            AutoCloseable arg1Typed = (DbStatement) arg1;
            DbStatement arg2Typed = (DbStatement) arg2;
            arg1Typed.close();
        } catch (Throwable thrown) {
            // Any checked exception from close escapes as is, without wrapping, because rethrow's
            // type parameter is erased.
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
