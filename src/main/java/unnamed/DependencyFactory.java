/*
 * Builds objects from a Koin scope, including an OkHttp client, a Retrofit service, a Room
 * database with its DAOs and classes built from them, and also supplies small two-argument
 * functions that fold coroutine contexts. One class serves as many factories: the kind byte given
 * at construction picks a branch of invoke. Factory branches read the Scope from the first
 * argument, resolve what the object needs with locator.get and call its constructor. Dependents
 * are resolved through the same scope, so the HTTP client feeds Retrofit, Retrofit feeds
 * ApiService, and the database supplies the DAOs. Kinds 21 onward ignore any scope and act on
 * plain values or coroutine contexts.
 */
package unnamed;

import android.content.Context;

import com.valrirel.api.ApiService;
import com.valrirel.api.ClientUserAgent;
import com.valrirel.api.UserAgentInterceptor;
import com.valrirel.data.db.FilesDatabase;

import androidx.room.Room;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.coroutines.CombinedContext;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.ThreadContextElement;
import okhttp3.OkHttpClient;
import org.koin.core.scope.Scope;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

// Creates the app's dependencies; kind selects which one is built.
public final class DependencyFactory implements Function2<Object, Object, Object> {
   /**
    * Set once at construction and never changed; 0 to 28 select a named branch of invoke, and any
    * other value reaches the default fold that counts ThreadContextElement entries.
    */
   public final byte kind;

   public DependencyFactory(byte kind) {
      this.kind = kind;
   }

   /**
    * For factory branches, first must be a Koin Scope and second is unused; for fold branches,
    * first is the accumulator and second the next value. A wrong argument type fails with
    * ClassCastException, which the catch below rethrows unchanged along with anything thrown by a
    * constructor or by locator.get.
    */
   @Override
   public final Object invoke(Object first, Object second) {
      try {
         switch (this.kind) {
            // Resolves seven collaborators plus the Android context; if any type has no definition
            // in the scope, locator.get throws and no FileSyncer is created.
            case 0: {
               Scope locator = (Scope) first;
               return new FileSyncer(AndroidContexts.androidContext(locator), (RemoteApiClient) locator.get(JvmClassMappingKt.getKotlinClass(RemoteApiClient.class), null, null), (CacheStore) locator.get(JvmClassMappingKt.getKotlinClass(CacheStore.class), null, null), (RemoteFileDao) locator.get(JvmClassMappingKt.getKotlinClass(RemoteFileDao.class), null, null), (TargetFileIndexDao) locator.get(JvmClassMappingKt.getKotlinClass(TargetFileIndexDao.class), null, null), (CacheEntryDao) locator.get(JvmClassMappingKt.getKotlinClass(CacheEntryDao.class), null, null), (TreeWriteLock) locator.get(JvmClassMappingKt.getKotlinClass(TreeWriteLock.class), null, null), (SyncStatusTracker) locator.get(JvmClassMappingKt.getKotlinClass(SyncStatusTracker.class), null, null));
            }
            // Needs both a FileSyncer, built by kind 0, and a SyncRepository, built by kind 20, so
            // both types must be resolvable in the same scope; the FilesDatabase is passed
            // together with four DAOs taken from it.
            case 1: {
               Scope locator = (Scope) first;
               return new TaskFileRepository(AndroidContexts.androidContext(locator), (SyncRepository) locator.get(JvmClassMappingKt.getKotlinClass(SyncRepository.class), null, null), (FileSyncer) locator.get(JvmClassMappingKt.getKotlinClass(FileSyncer.class), null, null), (RemoteApiClient) locator.get(JvmClassMappingKt.getKotlinClass(RemoteApiClient.class), null, null), (CacheStore) locator.get(JvmClassMappingKt.getKotlinClass(CacheStore.class), null, null), (TempFileCleaner) locator.get(JvmClassMappingKt.getKotlinClass(TempFileCleaner.class), null, null), (FilesDatabase) locator.get(JvmClassMappingKt.getKotlinClass(FilesDatabase.class), null, null), (RemoteFileDao) locator.get(JvmClassMappingKt.getKotlinClass(RemoteFileDao.class), null, null), (TargetFileIndexDao) locator.get(JvmClassMappingKt.getKotlinClass(TargetFileIndexDao.class), null, null), (CacheEntryDao) locator.get(JvmClassMappingKt.getKotlinClass(CacheEntryDao.class), null, null), (SyncMetaDao) locator.get(JvmClassMappingKt.getKotlinClass(SyncMetaDao.class), null, null));
            }
            case 2: {
               Scope locator = (Scope) first;
               Context context = AndroidContexts.androidContext(locator);
               return new NetworkState(context);
            }
            // The view model takes the repository from kind 1 and the NetworkState from kind 2.
            case 3: {
               Scope locator = (Scope) first;
               return new FileSearchViewModel((TaskFileRepository) locator.get(JvmClassMappingKt.getKotlinClass(TaskFileRepository.class), null, null), (NetworkState) locator.get(JvmClassMappingKt.getKotlinClass(NetworkState.class), null, null));
            }
            // Ignores both arguments; the user-agent string is built here, once per client, from
            // constant arguments.
            case 4: {
               RequestLogInterceptor requestInterceptor = new RequestLogInterceptor((byte) 4);
               String userAgent = ClientUserAgent.INSTANCE.current("1.4.1", 49, "com.valrirel");
               OkHttpClient.Builder builder = new OkHttpClient.Builder();
               UserAgentInterceptor userAgentInterceptor = new UserAgentInterceptor(userAgent);
               // In OkHttp, application interceptors run in list order, so the user-agent header
               // is set before RequestLogInterceptor sees the request.
               builder.addInterceptor(userAgentInterceptor);
               builder.addInterceptor(requestInterceptor);
               // five minutes
               builder.callTimeout(5, TimeUnit.MINUTES);
               // The call timeout above bounds the whole call, from connecting to reading the full
               // response body, so a transfer still running past the limit is cancelled.
               return builder.build();
            }
            // Takes the OkHttpClient from the scope instead of building one, so requests pass
            // through the interceptors and timeout of whatever client the scope holds. Responses
            // are decoded with a new default Gson.
            case 5: {
               Scope locator = (Scope) first;
               // The base URL is the one server setting; Retrofit rejects one that does not end
               // in "/".
               OkHttpClient client = (OkHttpClient) locator.get(JvmClassMappingKt.getKotlinClass(OkHttpClient.class), null, null);
               return new Retrofit.Builder().baseUrl(UrlConfig.baseUrl()).addConverterFactory(GsonConverterFactory.create(new Gson())).client(client).build();
            }
            case 6: {
               Scope locator = (Scope) first;
               Retrofit retrofit = (Retrofit) locator.get(JvmClassMappingKt.getKotlinClass(Retrofit.class), null, null);
               // Retrofit.create returns a dynamic proxy that turns each annotated ApiService
               // method into an HTTP call through this Retrofit instance.
               return retrofit.create(ApiService.class);
            }
            case 7: {
               Scope locator = (Scope) first;
               // Room.databaseBuilder opens nothing yet; the database file is created or opened on
               // first access.
               Context context = AndroidContexts.androidContext(locator);
               String databaseName = "xc-files.db";
               // Room picks write-ahead logging unless the device is low on RAM.
               return Room.databaseBuilder(context, FilesDatabase.class, databaseName).build();
            }
            // Kinds 8, 9, 11 and 12 do not build DAOs themselves; they ask the scope for the
            // FilesDatabase and take a DAO from it, so the DAOs work on whichever database
            // instance the scope returns.
            case 8: {
               Scope locator = (Scope) first;
               return ((FilesDatabase) locator.get(JvmClassMappingKt.getKotlinClass(FilesDatabase.class), null, null)).remoteFileDao();
            }
            case 9: {
               Scope locator = (Scope) first;
               return ((FilesDatabase) locator.get(JvmClassMappingKt.getKotlinClass(FilesDatabase.class), null, null)).targetFileIndexDao();
            }
            case 10: {
               Scope locator = (Scope) first;
               Context context = AndroidContexts.androidContext(locator);
               return new PreferencesHolder(context);
            }
            case 11: {
               Scope locator = (Scope) first;
               return ((FilesDatabase) locator.get(JvmClassMappingKt.getKotlinClass(FilesDatabase.class), null, null)).cacheEntryDao();
            }
            case 12: {
               Scope locator = (Scope) first;
               return ((FilesDatabase) locator.get(JvmClassMappingKt.getKotlinClass(FilesDatabase.class), null, null)).syncMetaDao();
            }
            case 13: {
               Scope locator = (Scope) first;
               ApiService service = (ApiService) locator.get(JvmClassMappingKt.getKotlinClass(ApiService.class), null, null);
               PreferencesHolder preferences = (PreferencesHolder) locator.get(JvmClassMappingKt.getKotlinClass(PreferencesHolder.class), null, null);
               // RemoteApiClient pairs the generated ApiService with the stored preferences.
               return new RemoteApiClient(service, preferences);
            }
            case 14: {
               Scope locator = (Scope) first;
               Context context = AndroidContexts.androidContext(locator);
               return new CacheStore(context);
            }
            case 15: {
               Scope locator = (Scope) first;
               Context context = AndroidContexts.androidContext(locator);
               return new DocumentTreeLister(context);
            }
            case 16: {
               Scope locator = (Scope) first;
               CacheStore cacheStore = (CacheStore) locator.get(JvmClassMappingKt.getKotlinClass(CacheStore.class), null, null);
               return new TempFileCleaner(cacheStore);
            }
            // Kinds 17, 18 and 19 need no dependencies and ignore both arguments; each call
            // returns a new instance.
            case 17:
               return new FileContentParser();
            case 18:
               return new TreeWriteLock();
            case 19:
               return new SyncStatusTracker();
            // Resolves ten objects in the order of SyncRepository's constructor parameters, after
            // the Android context; these include the same DAO types and lock that kind 0 gives
            // FileSyncer.
            case 20: {
               Scope locator = (Scope) first;
               Context context = AndroidContexts.androidContext(locator);
               RemoteApiClient apiClient = (RemoteApiClient) locator.get(JvmClassMappingKt.getKotlinClass(RemoteApiClient.class), null, null);
               DocumentTreeLister treeLister = (DocumentTreeLister) locator.get(JvmClassMappingKt.getKotlinClass(DocumentTreeLister.class), null, null);
               CacheStore cacheStore = (CacheStore) locator.get(JvmClassMappingKt.getKotlinClass(CacheStore.class), null, null);
               RemoteFileDao remoteFileDao = (RemoteFileDao) locator.get(JvmClassMappingKt.getKotlinClass(RemoteFileDao.class), null, null);
               TargetFileIndexDao fileIndexDao = (TargetFileIndexDao) locator.get(JvmClassMappingKt.getKotlinClass(TargetFileIndexDao.class), null, null);
               CacheEntryDao cacheEntryDao = (CacheEntryDao) locator.get(JvmClassMappingKt.getKotlinClass(CacheEntryDao.class), null, null);
               SyncMetaDao syncMetaDao = (SyncMetaDao) locator.get(JvmClassMappingKt.getKotlinClass(SyncMetaDao.class), null, null);
               FileContentParser contentParser = (FileContentParser) locator.get(JvmClassMappingKt.getKotlinClass(FileContentParser.class), null, null);
               TreeWriteLock treeLock = (TreeWriteLock) locator.get(JvmClassMappingKt.getKotlinClass(TreeWriteLock.class), null, null);
               SyncStatusTracker statusTracker = (SyncStatusTracker) locator.get(JvmClassMappingKt.getKotlinClass(SyncStatusTracker.class), null, null);
               return new SyncRepository(context, apiClient, treeLister, cacheStore, remoteFileDao, fileIndexDao, cacheEntryDao, syncMetaDao, contentParser, treeLock, statusTracker);
            }
            case 21: {
               // Acts as a two-argument function that ignores its inputs and returns Unit.
               return Unit.INSTANCE;
            }
            // Folds coroutine context elements into a comma-separated string: starting from "",
            // element A gives "A", then element B gives "A, B".
            case 22: {
               String accumulated = (String) first;
               CoroutineContext.Element element = (CoroutineContext.Element) second;
               if (accumulated.length() == 0) {
                  return element.toString();
               }

               StringBuilder joined = new StringBuilder();
               joined.append(accumulated);
               joined.append(", ");
               joined.append(element);
               return joined.toString();
            }
            // Merges element into the accumulated context so that element replaces any entry with
            // the same key. For an accumulator of Job and Dispatcher plus a Name element,
            // remaining keeps both, withoutInterceptor is Job, and the result is
            // CombinedContext(CombinedContext(Job, Name), Dispatcher).
            case 23: {
               CoroutineContext accumulated = (CoroutineContext) first;
               CoroutineContext.Element element = (CoroutineContext.Element) second;
               CoroutineContext remaining = accumulated.minusKey(element.getKey());
               CoroutineContext result = element;
               // If the accumulator held only an entry with element's key, remaining is empty and
               // element alone becomes the result.
               if (remaining != EmptyCoroutineContext.INSTANCE) {
                  // Any interceptor found is kept in the outermost CombinedContext, with the element and
                  // the rest nested inside it.
                  ContinuationInterceptor interceptor = (ContinuationInterceptor) remaining.get(ContinuationInterceptor.Key);
                  if (interceptor == null) {
                     result = new CombinedContext(remaining, element);
                  } else {
                     CoroutineContext withoutInterceptor = remaining.minusKey(ContinuationInterceptor.Key);
                     // When the interceptor was the only other entry, the result is element
                     // followed by the interceptor, which again stays outermost.
                     if (withoutInterceptor == EmptyCoroutineContext.INSTANCE) {
                        result = new CombinedContext(element, interceptor);
                     } else {
                        CombinedContext combined = new CombinedContext(withoutInterceptor, element);
                        result = new CombinedContext(combined, interceptor);
                     }
                  }
               }

               return result;
            }
            case 24: {
               // Returns first unchanged as a Boolean and ignores second; a null first throws
               // NullPointerException when unboxed.
               boolean value = ((Boolean) first).booleanValue();
               return value;
            }
            // Kinds 25 and 26 do the same thing: plus merges element into the context and replaces
            // any entry with the same key.
            case 25:
               return ((CoroutineContext) first).plus((CoroutineContext.Element) second);
            case 26:
               return ((CoroutineContext) first).plus((CoroutineContext.Element) second);
            case 27:
               // Intrinsics.areEqual is null-safe: true when both are null, otherwise the result
               // of first.equals(second).
               return Intrinsics.areEqual(first, second);
            case 28: {
               Integer count = (Integer) first;
               // Adds one to the running count; a null first throws NullPointerException when
               // unboxed.
               return count + 1;
            }
            default: {
               // Counts ThreadContextElement entries while keeping a lone one as itself. Starting
               // from 0, the first such element makes the result that element, and the second sees
               // a non-Integer accumulator, so value becomes 1 and the result becomes 2. A third
               // gives 3.
               CoroutineContext.Element element = (CoroutineContext.Element) second;
               Object result = first;
               // Only ThreadContextElement elements change the result; any other element passes the
               // accumulator through unchanged.
               if (element instanceof ThreadContextElement) {
                  Integer count;
                  if (first instanceof Integer) {
                     count = (Integer) first;
                  } else {
                     count = null;
                  }

                  int value;
                  if (count != null) {
                     value = count;
                  } else {
                     value = 1;
                  }

                  // Zero appears only before any ThreadContextElement has been seen, so the first
                  // one is returned as the element itself instead of a count.
                  if (value == 0) {
                     result = element;
                  } else {
                     result = value + 1;
                  }
               }

               return result;
            }
         }
      } catch (Throwable thrown) {
         // sneakyThrow never returns; throwing its result lets the compiler treat this path as
         // finished.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows any throwable, checked or not, without wrapping it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so this throws the original object, and the checked
      // exception is not wrapped or declared at the call site.
      throw (T) thrown;
   }
}
