package unnamed;

// Parts of GeneralUtils that copy library internals (kotlinx.coroutines
// withContext and exception handling, OkHttp's TLS handshake, Material's theme colour lookup, Room's
// column lookup, CameraX's main executor). The app uses the real libraries; this copy stays out of the
// build (pom.xml excludes).
final class GeneralUtilsLibraryCopies {
    public static final Object withContext(CoroutineContext2 context, Object coroutineScope, Object obj, SuspendFunction2 block, Continuation continuation) {
        Object oldValue = AndroidContexts.enterContext(context, obj);
        try {
            ContinuationWrapper coroutine = new ContinuationWrapper(continuation, context);
            Debug.markCoroutine(2, block);
            return block.invoke(coroutineScope, coroutine);
        } finally {
            AndroidContexts.restoreContext(context, oldValue);

     * Requires index.indices sorted ascending and at least as long as index.values; it searches
     * for i + 1. A hit and an insertion point both come back non-negative, so the caller must
     * check the slot to tell them apart.
     */
    public static final int binarySearchIndex(Index index, int i) {
        int[] array = index.indices;
        int key = i + 1;
        int low = 0;
        int high = index.values.length - 1;
        int mid;
        while (true) {
            if (low > high) {
                // -low - 1 is always negative, so ~mid below turns it back into low.
                mid = -low - 1;
                break;
            }
            mid = (low + high) >>> 1;
            if (array[mid] < key) {
                low = mid + 1;
            } else if (array[mid] > key) {
                high = mid - 1;

    public static final void handleCoroutineException(CoroutineContext2 context, Throwable exception) {
        Throwable reason;
        try {
            ExceptionHandler handler = (ExceptionHandler) context.get(ContextKey2.EXCEPTION_HANDLER);
            if (handler != null) {
                handler.handleException(exception);

            // If the handler rethrew the very exception, it is passed on as is rather than
            // reported as both cause and suppressed.
            if (exception != e) {
                RuntimeException runtimeException = new RuntimeException("Exception while trying to handle coroutine exception", e);
                addSuppressed(runtimeException, exception);
                reason = runtimeException;
            } else {
                reason = exception;
            }
            ViewModelScopes.handleUncaught(context, reason);
            return;
        }
        ViewModelScopes.handleUncaught(context, exception);

    public static String formatKilometers(int meters) {
        return StringUtils.removeSuffix(StringUtils.trimEnd(String.format(Locale.US, "%.3f", meters / 1000.0), '0'), ".").concat("km");
    }

    public static TlsHandshake handshakeOf(SSLSession session) {
        List empty = EmptyCollections.LIST;
        String cipherSuite = session.getCipherSuite();
        if (cipherSuite == null) {
            Assertions.failIllegal("cipherSuite == null");
            return null;
        }
        // The NULL suites mean no cipher was negotiated, so no handshake is built.
        if (cipherSuite.equals("TLS_NULL_WITH_NULL_NULL") || cipherSuite.equals("SSL_NULL_WITH_NULL_NULL")) {
            Assertions.failUnexpected(ObjectUtils.prepend(cipherSuite, "cipherSuite == "));
            return null;
        }
        TlsCipher cipher = TlsCipher.REGISTRY.forName(cipherSuite);
        String protocol = session.getProtocol();
        if (protocol == null) {
            Assertions.failIllegal("tlsVersion == null");
            return null;
        }
        if ("NONE".equals(protocol)) {
            Assertions.failUnexpected("tlsVersion == NONE");
            return null;
        }
        TlsProtocol tlsVersion = TlsProtocols.forName(protocol);
        List peerList;
        try {
            Certificate[] peerCertificates = session.getPeerCertificates();
            if (peerCertificates != null) {
                // Copied before wrapping, so later changes to the session's array do not show in
                // the list.
                peerList = ImmutableLists.of(Arrays.copyOf(peerCertificates, peerCertificates.length));
            } else {
                peerList = empty;
            }
        } catch (SSLPeerUnverifiedException e) {
            // An unverified peer gives an empty list instead of failing.
            peerList = empty;
        }
        Certificate[] localCertificates = session.getLocalCertificates();
        return new TlsHandshake(tlsVersion, cipher,
                localCertificates != null ? ImmutableLists.of(Arrays.copyOf(localCertificates, localCertificates.length)) : empty,
                new CertificateListSupplier(peerList, (byte) 0));

    public static final int getColumnIndex(DbStatement statement, String name) {
        int index = CompatUtils.findColumnIndex(statement, name);
        if (index >= 0) {
            return index;
        }
        // Reached only on failure, to list every column name in the error message.
        int columnCount = statement.getColumnCount();
        List columnNames = new ArrayList(columnCount);
        for (int index2 = 0; index2 < columnCount; index2++) {
            columnNames.add(statement.getColumnName(index2));
        }
        Assertions.failFormatted("Column '", name, "' does not exist. Available columns: [", CollectionUtils.joinToString(columnNames, null, null, null, null, 63), ']');

        return ResourceManager.get().getDrawable(context, id);
    }

    public static ScheduledExecutorService getMainExecutor() {
        // Double-checked locking: volatile makes a Dispatcher published by one thread fully
        // visible to others. Only early callers take the lock, and one instance is built.
        if (mainExecutor != null) {
            return mainExecutor;
        }
        synchronized (GeneralUtils.class) {
            if (mainExecutor == null) {
                mainExecutor = new Dispatcher(new Handler(Looper.getMainLooper()));
            }
        }
        return mainExecutor;
}
