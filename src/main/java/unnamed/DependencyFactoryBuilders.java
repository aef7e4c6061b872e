/*
 * Builds one of the app's service objects, chosen by kind. Kind 4 is an HTTP client with a
 * user-agent interceptor, a logging interceptor and a call timeout; 5 is the API client with its
 * converter and call adapter lists; 6 is a dynamic proxy implementing ApiService; 7 is the files
 * database. Kinds 5 to 7 resolve their dependencies from the ServiceLocator passed as first, so
 * the HTTP client must be registered before the API client, and the API client before the service.
 * Kind 7 loads the database's generated implementation by name, attaches a connection manager,
 * pool and executors, and matches required specs and type converters to provided ones.
 */
package unnamed;

// DependencyFactory kinds 4 to 7 written on inlined copies of OkHttp's client
// builder, Retrofit's builder and proxy, and Room's database builder (library internals). The app
// builds these through the libraries' public builders (DependencyFactory kinds 4 to 7); this copy
// stays out of the build (pom.xml excludes, with the libraries named).
final class DependencyFactoryBuilders {
   final byte kind = 0;

   /**
    * first must be the ServiceLocator for kinds 5 to 7 and is not read by kind 4. Every call
    * builds new objects, because nothing is stored between calls.
    */
   final Object create(Object first, Object second) {
      try {
         switch (this.kind) {
            case 4: {
               // RequestLogInterceptor is created before the user agent but added after it, so
               // only the list order below decides which runs first.
               RequestLogInterceptor requestInterceptor = new RequestLogInterceptor((byte) 4);
               // The user agent is built from the app's version name, version code and package
               // name, once for each client.
               String userAgent = ClientUserAgent.INSTANCE.current("1.4.1", 49, "com.valrirel");
               // The builder is filled through its fields and then handed whole to the HttpClient
               // constructor, so every setting must be in place before that line.
               HttpClientBuilder builder = new HttpClientBuilder();
               UserAgentInterceptor userAgentInterceptor = new UserAgentInterceptor(userAgent);
               // In OkHttp, application interceptors run in list order, so the user-agent header
               // is set before RequestLogInterceptor sees the request.
               ArrayList interceptors = builder.interceptors;
               interceptors.add(userAgentInterceptor);
               interceptors.add(requestInterceptor);
               byte[] emptyBytes = HttpUtil.EMPTY_BYTES;
               // five minutes
               builder.callTimeoutMillis = 300000;
               // Each call returns a new client. Kind 5 does not build its own; it fetches the
               // registered one from the locator.
               return new HttpClient(builder);
            }
            case 5: {
               ServiceLocator locator = (ServiceLocator) first;
               // The platform's callback executor is read once here and bound into the executor
               // adapter added below.
               AppExecutors platform = AppExecutors.CURRENT;
               ArrayList converterFactories = new ArrayList();
               // callAdapterFactories stays empty, so the adapter list ends up as exactly the
               // built-in adapter followed by the executor-bound one.
               ArrayList callAdapterFactories = new ArrayList();
               RetrofitBuilder urlBuilder = new RetrofitBuilder();
               urlBuilder.parse(null, "https://cloud-files.example/");
               RetrofitConfig baseUrl = urlBuilder.build();
               // Only the last segment is read; the earlier segments of the path may be anything.
               ArrayList pathSegments = baseUrl.pathSegments;
               // The base URL must end in "/", which shows up as an empty last path segment. For
               // example, ".../api/" splits into ["api", ""] and passes, while ".../api" splits
               // into ["api"] and fails.
               if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
                  // The parsed URL goes to ArgumentErrors.fail with the message, and no converters
                  // or client are set up on this path.
                  ArgumentErrors.fail(baseUrl, "baseUrl must end in /: ");
                  return null;
               } else {
                  // One JsonCodec backs the only caller-side converter, which sits between the
                  // built-in and scalar converters.
                  JsonCodec codec = new JsonCodec();
                  converterFactories.add(new JsonConverter(codec));
                  // The client is looked up rather than built, so kind 4's HttpClient must already
                  // be registered in the locator.
                  HttpClient client = (HttpClient) locator.get(ClassRef.of(HttpClient.class), null, null);
                  Executor callbackExecutor = platform.callbackExecutor();
                  ArrayList adapters = new ArrayList(callAdapterFactories);
                  CallExecutorAdapter executorAdapter = new CallExecutorAdapter(callbackExecutor);
                  // Caller-supplied adapter factories go first, then the built-in one, then the
                  // one bound to the callback executor. In Retrofit's first-match lookup, the
                  // earlier ones take precedence.
                  adapters.addAll(Arrays.asList(new CallAdapterFactory[]{BuiltInCallAdapters.INSTANCE, executorAdapter}));
                  // The capacity is the supplied converters plus 2, for the built-in converter and
                  // the scalar one. With the single JSON converter here, that makes 3.
                  ArrayList converters = new ArrayList(converterFactories.size() + 2);
                  ConverterOptions builtInConverters = new ConverterOptions();
                  builtInConverters.enabled = true;
                  // The converter order is: built-in first, then the JSON converter, then the
                  // scalar factory last.
                  converters.add(builtInConverters);
                  converters.addAll(converterFactories);
                  converters.addAll(Collections.singletonList(ScalarConverterFactory.INSTANCE));
                  // ApiRetrofit receives read-only views, and the backing lists are not touched
                  // after this point, so its lookup order stays as built here.
                  List converterList = Collections.unmodifiableList(converters);
                  List adapterList = Collections.unmodifiableList(adapters);
                  return new ApiRetrofit(client, baseUrl, converterList, adapterList);
               }
            }
            case 6: {
               ServiceLocator locator = (ServiceLocator) first;
               // The API client is looked up, so kind 5 must be resolvable in the locator before
               // this branch runs.
               ApiRetrofit retrofit = (ApiRetrofit) locator.get(ClassRef.of(ApiRetrofit.class), null, null);
               // Proxy.newProxyInstance accepts only interfaces. This check also walks ApiService
               // and all of its superinterfaces breadth first, so that none of them declares type
               // parameters.
               if (ApiService.class.isInterface()) {
                  // Capacity 1 fits ApiService alone; the deque grows as superinterfaces are
                  // queued.
                  ArrayDeque<Class<?>> pending = new ArrayDeque<>(1);
                  pending.add(ApiService.class);
                  while (!pending.isEmpty()) {
                     // Taking from the front while adding at the back keeps the walk breadth
                     // first, starting with ApiService itself.
                     Class<?> candidate = pending.removeFirst();
                     // For example, an ApiService declared as ApiService<T> fails on the first
                     // pass, with a message naming only ApiService.
                     if (candidate.getTypeParameters().length > 0) {
                        StringBuilder message = new StringBuilder("Type parameters are unsupported on ");
                        message.append(candidate.getName());
                        // The extra text names ApiService only when the offending type is one of
                        // its superinterfaces.
                        if (candidate != ApiService.class) {
                           message.append(" which is an interface of ");
                           message.append(ApiService.class.getName());
                        }

                        String text = message.toString();
                        throw new IllegalArgumentException(text);
                     }

                     // The walk ends because interface hierarchies cannot be cyclic. An interface
                     // reached along two paths is simply checked twice.
                     Collections.addAll(pending, candidate.getInterfaces());
                  }

                  // Every ApiService call goes to ApiInvocationHandler, which holds the
                  // ApiRetrofit resolved above.
                  return (ApiService) Proxy.newProxyInstance(ApiService.class.getClassLoader(), new Class[]{ApiService.class}, new ApiInvocationHandler(retrofit));
               } else {
                  // The return null is reached only if fail returns instead of throwing.
                  Assertions.fail("API declarations must be interfaces.");
                  return null;
               }
            }
            case 7: {
               ServiceLocator locator = (ServiceLocator) first;
               // The Android context from the locator serves both the ActivityManager lookup and
               // the database config.
               Context context = AndroidContexts.androidContext(locator);
               String databaseName = "xc-files.db";
               if (StringUtils.isBlank(databaseName)) {
                  Assertions.fail("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
                  return null;
               } else {
                  ArrayList callbacks = new ArrayList();
                  ArrayList typeConverterList = new ArrayList();
                  RoomCallbacks roomCallbacks = new RoomCallbacks((byte) 1);
                  // destructiveFromVersions is checked against migrationVersions just below and
                  // then passed into the config unchanged.
                  Set destructiveFromVersions = new LinkedHashSet();
                  LinkedHashSet migrationVersions = new LinkedHashSet();
                  ArrayList autoMigrationSpecList = new ArrayList();
                  // The key wraps FilesDatabase.class; its javaClass is what the implementation
                  // lookup below resolves.
                  MigrationKey databaseKey = ClassRef.of(FilesDatabase.class);
                  MigrationSet executor = RoomDefaults.EXECUTOR;
                  // Nothing is ever added to migrationVersions, so this loop does not run here. It
                  // would reject a migration version that is also listed for destructive fallback.
                  if (!migrationVersions.isEmpty()) {
                     Iterator versions = migrationVersions.iterator();

                     while (versions.hasNext()) {
                        int version = ((Number) versions.next()).intValue();
                        // The int is boxed for contains, so the comparison is by value. For
                        // example, version 3 in both sets would stop creation here.
                        if (destructiveFromVersions.contains(version)) {
                           Assertions.failArgument(Strings.concat("Inconsistency detected. A Migration was supplied to addMigration() that has a start or end version equal to a start version supplied to fallbackToDestructiveMigrationFrom(). Start version is: ", version));
                           return null;
                        }
                     }
                  }

                  DurationCompanion helperFactory = new DurationCompanion((byte) 21);
                  // The instanceof test turns both a null result and an object of another type
                  // into a null activityManager.
                  Object activityService = context.getSystemService("activity");
                  ActivityManager activityManager;
                  if (activityService instanceof ActivityManager) {
                     activityManager = (ActivityManager) activityService;
                  } else {
                     activityManager = null;
                  }

                  JournalMode writeAheadLogging = JournalMode.WRITE_AHEAD_LOGGING;
                  JournalMode journalMode;
                  // WAL is used only when the ActivityManager service is available and the device
                  // is not low-RAM. A missing service is treated like a low-RAM device and gets
                  // TRUNCATE.
                  if (activityManager != null && !activityManager.isLowRamDevice()) {
                     journalMode = writeAheadLogging;
                  } else {
                     journalMode = JournalMode.TRUNCATE;
                  }

                  // The same executor is passed for both queries and transactions. The callback,
                  // type converter and auto migration spec lists all start empty.
                  RoomDatabaseConfig config = new RoomDatabaseConfig(context, databaseName, helperFactory, roomCallbacks, callbacks, false, journalMode, executor, executor, null, false, true, destructiveFromVersions, null, null, null, typeConverterList, autoMigrationSpecList, true, null, null);
                  // The runtime class supplies the package, the canonical name and the class
                  // loader used to find the implementation.
                  Class databaseClass = databaseKey.javaClass();
                  Package databasePackage = databaseClass.getPackage();
                  String packageName;
                  // A class in the default package yields a null package or name. An empty package
                  // name makes the implementation lookup below unqualified.
                  if (databasePackage == null || (packageName = databasePackage.getName()) == null) {
                     packageName = "";
                  }

                  // For a top-level com.a.Db, the canonical name is com.a.Db. Dropping the package
                  // and its dot leaves Db, which becomes Db_Impl.
                  String canonicalName = databaseClass.getCanonicalName();
                  // the generated implementation is named after the nested class path with an "_Impl" suffix
                  String implName = (packageName.length() != 0 ? canonicalName.substring(packageName.length() + 1) : canonicalName).replace('.', '_').concat("_Impl");

                  Object instance;
                  try {
                     // For example, a nested class com.a.Outer.Inner gives "Outer_Inner_Impl" and
                     // is loaded as com.a.Outer_Inner_Impl through the database class's own
                     // loader.
                     Class<?> implClass = Class.forName(packageName.length() == 0 ? implName : packageName + "." + implName, true, databaseClass.getClassLoader());
                     // The implementation must have a no-argument constructor. The catches below
                     // turn access, instantiation and lookup failures into RuntimeExceptions that
                     // name the database class.
                     instance = implClass.getDeclaredConstructor().newInstance();
                  } catch (IllegalAccessException e) {
                     throw new RuntimeException("Cannot access the constructor " + databaseClass.getCanonicalName(), e);
                  } catch (InstantiationException e) {
                     throw new RuntimeException("Failed to create an instance of " + databaseClass.getCanonicalName(), e);
                  } catch (ClassNotFoundException e) {
                     throw new RuntimeException("Cannot find implementation for " + databaseClass.getCanonicalName() + ". " + implName + " does not exist. Is Room annotation processor correctly configured?", e);
                  }

                  // The instance must extend DatabaseCore, whose fields the rest of this branch
                  // fills in one by one.
                  DatabaseCore database = (DatabaseCore) instance;
                  // fromBuilder is set before createOpenDelegate is called.
                  database.fromBuilder = true;
                  SqlDriver openDelegate;
                  try {
                     // A MissingDriverException here means there is no open delegate. The else
                     // branch then runs the callbacks and throws MissingDriverException itself.
                     openDelegate = database.createOpenDelegate();
                  } catch (MissingDriverException e) {
                     openDelegate = null;
                  }

                  // EmptyItems.INSTANCE replaces a null callbacks list on both paths, for the
                  // manager and for the callback loop.
                  List emptyCallbacks = EmptyItems.INSTANCE;
                  List configCallbacks = config.callbacks;
                  if (openDelegate != null) {
                     // The transaction function is built before the branches. The helper path and
                     // the pooled-driver path hand it to CoroutineSqlite; the two WalOpenHelper
                     // paths do not use it.
                     TransactionFunction transactionFunction = new TransactionFunction(2, database, TransactionHelper.class, "compatTransactionCoroutineExecute", "compatTransactionCoroutineExecute(Landroidx/room/RoomDatabase;Lkotlin/jvm/functions/Function1;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 1, (byte) 1);
                     // The manager gets the config and the open delegate first; the branches below
                     // add its open helper and connection pool.
                     ConnectionManager connectionManager = new ConnectionManager();
                     connectionManager.configuration = config;
                     connectionManager.openDelegate = openDelegate;
                     // A null callbacks list in the config is replaced by the shared empty list,
                     // so the manager is never given null callbacks.
                     connectionManager.callbacks = configCallbacks != null ? configCallbacks : emptyCallbacks;
                     String memoryName = ":memory:";
                     JournalMode mode = config.journalMode;
                     SqlDriverFactory driver = config.driver;
                     String name = config.name;
                     SupportOpenHelper openHelper;
                     // Without a driver, the framework open helper is used. With one, openHelper
                     // stays null and the pool is chosen from what the driver offers and whether
                     // there is a name.
                     if (driver == null) {
                        if (config.openHelperFactory == null) {
                           Assertions.fail("SQLiteManager was constructed with both null driver and open helper factory!");
                           // throw null marks the branch as ended. If fail ever returned, a
                           // NullPointerException would be thrown instead.
                           throw null;
                        }

                        // The delegate's version goes into the pool callback that the open helper
                        // is created with.
                        int version = openDelegate.version;
                        ConnectionPoolFactory poolCallback = new ConnectionPoolFactory(connectionManager, version);
                        Context configContext = config.context;
                        // The same helper is stored on the manager and wrapped by CommandFlow, so
                        // the pool and the manager work on one helper instance.
                        openHelper = new FrameworkOpenHelper(configContext, name, poolCallback);
                        connectionManager.openHelper = openHelper;
                        CommandFlow commandFlow = new CommandFlow(openHelper);
                        // A null database name means an in-memory database, and the pool is then
                        // named ":memory:".
                        String poolName = name != null ? name : memoryName;
                        connectionManager.connectionPool = new CoroutineSqlite(commandFlow, poolName, transactionFunction);
                     } else {
                        connectionManager.openHelper = null;
                        Object connectionPool;
                        // With its own pool, a driver gets CoroutineSqlite, as on the helper path.
                        // Without one, a null name gets the single-argument WalOpenHelper, and a
                        // file name gets the reader limit below.
                        if (driver.hasConnectionPool()) {
                           ConnectionProxy proxy = new ConnectionProxy(connectionManager, driver);
                           // A null name gives this pool the ":memory:" name, as on the helper
                           // path.
                           String poolName = name != null ? name : memoryName;
                           connectionPool = new CoroutineSqlite(proxy, poolName, transactionFunction);
                        } else if (name == null) {
                           ConnectionProxy proxy = new ConnectionProxy(connectionManager, driver);
                           // The null-name path skips the journal-mode checks entirely, so any
                           // mode is accepted here.
                           connectionPool = new WalOpenHelper(proxy);
                        } else {
                           ConnectionProxy proxy = new ConnectionProxy(connectionManager, driver);
                           // Ordinal 1 allows one reader and ordinal 2 allows four. Any other
                           // journal mode throws, so a driver without its own pool and with a file
                           // name needs one of these two modes.
                           int readerOrdinal = mode.ordinal();
                           int maxReaders;
                           if (readerOrdinal != 1) {
                              if (readerOrdinal != 2) {
                                 String message = "Can't get max number of reader for journal mode '" + mode + "'";
                                 throw new IllegalStateException(message);
                              }

                              maxReaders = 4;
                           } else {
                              maxReaders = 1;
                           }

                           int writerOrdinal = mode.ordinal();
                           // This only validates the mode; no writer count is stored.
                           if (writerOrdinal != 1 && writerOrdinal != 2) {
                              String message = "Can't get max number of writers for journal mode '" + mode + "'";
                              throw new IllegalStateException(message);
                           }

                           // Only this path passes the name and the reader count to WalOpenHelper.
                           connectionPool = new WalOpenHelper(proxy, name, maxReaders);
                        }

                        // Every path that reaches this line sets exactly one pool. The
                        // journal-mode exceptions above leave the manager without a pool.
                        connectionManager.connectionPool = connectionPool;
                        openHelper = null;
                     }

                     // The comparison is against the WAL constant read at the top, so a TRUNCATE
                     // config yields false.
                     boolean walEnabled = mode == writeAheadLogging;
                     // The WAL flag is applied only on the open-helper path. On the driver path,
                     // the journal mode reaches the pool through the connection proxy.
                     if (openHelper != null) {
                        openHelper.setWriteAheadLoggingEnabled(walEnabled);
                     }

                     database.connectionManager = connectionManager;
                     // createInvalidationTracker runs only after connectionManager is assigned, so
                     // the tracker is created on a database whose manager is complete.
                     database.invalidationTracker = database.createInvalidationTracker();
                     // This map receives the chosen instance for each required spec key and is
                     // what getAutoMigrations is called with below.
                     LinkedHashMap autoMigrationSpecs = new LinkedHashMap();
                     Set requiredSpecs = database.getRequiredAutoMigrationSpecs();
                     List providedSpecs = config.autoMigrationSpecs;
                     int specCount = providedSpecs.size();
                     // One flag per provided spec: the matching loop sets the flags, and the
                     // leftover check after it reads them.
                     boolean[] usedSpecs = new boolean[specCount];
                     // Each required spec is matched against the provided specs from last to
                     // first. The last instance that matches wins and is marked used. If none
                     // matches, creation fails.
                     for (MigrationKey specKey : (Set<MigrationKey>) requiredSpecs) {
                        // Example: with provided [A1, A2], both instances of key A, the scan
                        // starts at index 1, matches A2 and stores it. A1 stays unflagged and
                        // later fails the leftover check.
                        int index = providedSpecs.size() - 1;
                        findSpec: {
                           // An empty provided list skips the loop and falls straight through to
                           // index -1.
                           if (index >= 0) {
                              while (true) {
                                 int next = index - 1;
                                 if (specKey.isInstance(providedSpecs.get(index))) {
                                    usedSpecs[index] = true;
                                    break findSpec;
                                 }

                                 // The loop stops once index 0 has been tested, so it never reads
                                 // position -1.
                                 if (next < 0) {
                                    break;
                                 }

                                 index = next;
                              }
                           }

                           // Reached only when the scan ran past index 0 without a match, or when
                           // the list was empty; -1 means no match.
                           index = -1;
                        }

                        // After the labelled break, index still holds the matching position, so
                        // the stored instance is the one that matched.
                        if (index >= 0) {
                           autoMigrationSpecs.put(specKey, providedSpecs.get(index));
                           continue;
                        }

                        // The first required spec without a match ends creation; the specs after
                        // it are not looked at.
                        Assertions.failJoined(specKey.qualifiedName(), ") is missing in the database configuration.", "A required auto migration spec (");
                        return null;
                     }

                     // Every provided spec must have matched some required spec; any leftover one
                     // fails creation. With the empty list here, nothing is checked.
                     int specIndex = providedSpecs.size() - 1;
                     if (specIndex >= 0) {
                        while (true) {
                           int next = specIndex - 1;
                           // Example: provided [A, B] with only A required leaves the flags [true,
                           // false]. The scan starts at index 1 and stops on B.
                           if (specIndex >= specCount || !usedSpecs[specIndex]) {
                              Assertions.fail("Unexpected auto migration specs found. Annotate AutoMigrationSpec implementation with @ProvidedAutoMigrationSpec annotation or remove this spec from the builder.");
                              return null;
                           }

                           if (next < 0) {
                              break;
                           }

                           specIndex = next;
                        }
                     }

                     // Creation goes on only when getAutoMigrations returns nothing. Otherwise a
                     // throw ends it.
                     Iterator autoMigrations = database.getAutoMigrations(autoMigrationSpecs).iterator();
                     if (autoMigrations.hasNext()) {
                        throw Strings.nextAsThrowable(autoMigrations);
                     }

                     // The map pairs each owner class key with the list of converter keys it
                     // needs, and the loop below walks both levels.
                     LinkedHashMap requiredConverters = database.getRequiredTypeConverters();
                     List providedConverters = config.typeConverters;
                     // One flag per provided converter, set when any owner's need is matched to
                     // it.
                     boolean[] usedConverters = new boolean[providedConverters.size()];
                     // Converters use the same last-match rule and are keyed by converter class. A
                     // converter needed by two owners is stored once.
                     for (Map.Entry entry : (Set<Map.Entry>) requiredConverters.entrySet()) {
                        MigrationKey owner = (MigrationKey) entry.getKey();
                        for (MigrationKey converterKey : (List<MigrationKey>) entry.getValue()) {
                           // Example: with provided [c1, c2], both of key C, every owner needing C
                           // gets c2. c1 stays unflagged, so the leftover check rejects it.
                           int index = providedConverters.size() - 1;
                           findConverter: {
                              if (index >= 0) {
                                 while (true) {
                                    int next = index - 1;
                                    if (converterKey.isInstance(providedConverters.get(index))) {
                                       usedConverters[index] = true;
                                       break findConverter;
                                    }

                                    if (next < 0) {
                                       break;
                                    }

                                    index = next;
                                 }
                              }

                              index = -1;
                           }

                           // Any missing converter stops creation, naming both the converter and
                           // the class that needs it.
                           if (index < 0) {
                              String message = "A required type converter (" + converterKey.qualifiedName() + ") for " + owner.qualifiedName() + " is missing in the database configuration.";
                              throw new IllegalArgumentException(message);
                           }

                           // As with specs, index is left at the matching position, so this is the
                           // instance the scan flagged.
                           Object converter = providedConverters.get(index);
                           database.typeConverters.put(converterKey, converter);
                        }
                     }

                     // Every provided converter must have been claimed by some owner. An empty
                     // list skips the check.
                     int converterIndex = providedConverters.size() - 1;
                     if (converterIndex >= 0) {
                        while (true) {
                           int next = converterIndex - 1;
                           // Example: provided [X] with no owner requiring it leaves the flags
                           // [false], and X itself is named in the exception.
                           if (!usedConverters[converterIndex]) {
                              String message = "Unexpected type converter " + providedConverters.get(converterIndex) + ". Annotate TypeConverter class with @ProvidedTypeConverter annotation or remove this converter from the builder.";
                              throw new IllegalArgumentException(message);
                           }

                           if (next < 0) {
                              break;
                           }

                           converterIndex = next;
                        }
                     }

                     database.internalQueryExecutor = config.queryExecutor;
                     Executor transactionExecutor = config.transactionExecutor;
                     // Transactions run through a TransactionExecutor wrapper around the
                     // configured executor, not on that executor directly.
                     database.internalTransactionExecutor = new TransactionExecutor(transactionExecutor);
                     Executor queryExecutor = database.internalQueryExecutor;
                     // The ec.S calls followed by throw null end these branches. With the
                     // assignments just above, they are reached only if a configured executor is
                     // null.
                     if (queryExecutor == null) {
                        ec.S("internalQueryExecutor");
                        throw null;
                     }

                     // The database scope runs on the query executor with a fresh Job.
                     // transactionContext is built from that scope's context and a dispatcher on
                     // the transaction executor.
                     wo queryContext = (database.coroutineScope = Async.createScope(ContinuationUtil.plus(new ExecutorDispatcher(queryExecutor), Async.newJob()))).context;
                     TransactionExecutor transactionRunner = database.internalTransactionExecutor;
                     if (transactionRunner == null) {
                        ec.S("internalTransactionExecutor");
                        throw null;
                     }

                     database.transactionContext = queryContext.s(new ExecutorDispatcher(transactionRunner));
                     ConnectionManager supportManager = database.connectionManager;
                     if (supportManager == null) {
                        ec.S("connectionManager");
                        throw null;
                     }

                     // On the driver path, openHelper was set to null, so both searches below end
                     // with null there.
                     SupportOpenHelper supportHelper = (SupportOpenHelper) supportManager.openHelper;
                     // This follows the DelegatingDriver chain until it finds a SupportConnection.
                     // It stops with null at the first helper that neither matches nor delegates.
                     findSupport: {
                        if (supportHelper != null) {
                           while (true) {
                              if (supportHelper instanceof SupportConnection) {
                                 break findSupport;
                              }

                              if (!(supportHelper instanceof DelegatingDriver)) {
                                 break;
                              }

                              // Each step replaces the helper with its delegate, so a chain of
                              // wrappers is peeled one level per turn.
                              supportHelper = ((DelegatingDriver) supportHelper).getDelegate();
                           }
                        }

                        // Reached when the helper is null, or when the chain ends at a helper that
                        // is neither kind.
                        supportHelper = null;
                     }

                     SupportConnection supportConnection = (SupportConnection) supportHelper;
                     ConnectionManager sqliteManager = database.connectionManager;
                     if (sqliteManager == null) {
                        ec.S("connectionManager");
                        throw null;
                     }

                     // This is the same unwrapping, looking for a SqliteConnection instead.
                     SupportOpenHelper sqliteHelper = (SupportOpenHelper) sqliteManager.openHelper;
                     // Unlike the first search, this loop keeps its match in found instead of
                     // reusing the helper variable.
                     Object found = null;
                     if (sqliteHelper != null) {
                        while (true) {
                           if (sqliteHelper instanceof SqliteConnection) {
                              found = sqliteHelper;
                              break;
                           }

                           if (!(sqliteHelper instanceof DelegatingDriver)) {
                              break;
                           }

                           sqliteHelper = ((DelegatingDriver) sqliteHelper).getDelegate();
                        }
                     }

                     SqliteConnection sqliteConnection = (SqliteConnection) found;
                     // The cast means the loaded implementation must be a FilesDatabase as well as
                     // a DatabaseCore.
                     return (FilesDatabase) database;
                  } else {
                     // This branch runs only when no open delegate could be created. The
                     // configured callbacks are handed to StateHolder before the throw.
                     new FileTaskHandler(database);
                     new TransactionFunction(2, database, TransactionHelper.class, "compatTransactionCoroutineExecute", "compatTransactionCoroutineExecute(Landroidx/room/RoomDatabase;Lkotlin/jvm/functions/Function1;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 1, (byte) 0);
                     // Like the manager on the success path, this one carries the config and
                     // callbacks, but its delegate is a VersionInfo with version -1.
                     ConnectionManager fallbackManager = new ConnectionManager();
                     fallbackManager.configuration = config;
                     fallbackManager.openDelegate = new VersionInfo(-1, "", "");
                     fallbackManager.callbacks = configCallbacks == null ? emptyCallbacks : configCallbacks;
                     ProviderFlags providerFlags = new ProviderFlags(fallbackManager, (byte) 7);
                     CollectionUtils.forEachItem(configCallbacks != null ? configCallbacks : emptyCallbacks, new StateHolder(providerFlags));
                     // This throw leaves the inner try, so the outer catch rethrows it and create
                     // fails.
                     throw new MissingDriverException();
                  }
               }
            }
            default:
               return null;
         }
      } catch (Throwable thrown) {
         throw thrown;
      }
   }
}
