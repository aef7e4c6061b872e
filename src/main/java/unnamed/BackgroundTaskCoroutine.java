/*
 * Runs one of seven coroutine bodies, picked by taskType: passing a raw SQLite connection to a
 * callback, adding a lifecycle observer or cancelling the scope's job, launching the nine
 * MainActivity tasks or the three TaskRecognition tasks, running a Retrofit call and mapping the
 * reply to ApiSuccess or ApiFailure, copying a shared file into the public Downloads folder, or
 * reading a URI as UTF-8 text. Callers hold a template instance: invoke asks create for a fresh
 * instance of the same kind and then runs its invokeSuspend with Unit. create copies the per-kind
 * fields and, for kinds 0, 1, 2 and 5, stores the invoke value as the new receiver. Kinds 3, 4 and
 * 6 turn the failures they catch into return values, and anything that escapes their catches is
 * rethrown unchanged through rethrow.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.valrirel.MainActivity;
import com.valrirel.ShareLinkActivity;
import com.valrirel.TaskRecognitionActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashSet;
import java.util.Set;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleCoroutineScopeImpl;
import androidx.room.coroutines.RawConnectionAccessor;
import androidx.sqlite.SQLiteConnection;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

// Body shared by several suspend lambdas; taskType selects the one that runs.
public final class BackgroundTaskCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

   /**
    * invokeSuspend, invoke and create each switch on this value. A new kind needs a matching branch in all three, or it
    * falls into the URI-reading default.
    */
   public final byte taskType;
   /**
    * Input that create may set after construction: the scope or connection accessor for kinds 0,
    * 1, 2 and 5, and the call factory, activity or FileSyncer for kinds 3, 4 and 6. It is not
    * final for that reason.
    */
   public Object receiver;
   /**
    * Fixed input copied into each instance create makes. Depending on the kind it is the callback,
    * lifecycle scope, MainActivity, RemoteApiClient, PendingShare, TaskRecognitionActivity or Uri.
    */
   public final Object argument;

   /**
    * create uses this for kinds 3, 4 and 6, where both inputs come from the template and the
    * invoke value is not needed.
    */
   public BackgroundTaskCoroutine(Object receiver, Object argument, Continuation completion, byte type) {
      super(2, completion);
      this.taskType = type;
      this.receiver = receiver;
      this.argument = argument;
   }

   /**
    * Leaves receiver null. For kinds 1, 2 and 5, create assigns it right after construction.
    */
   public BackgroundTaskCoroutine(Object argument, Continuation completion, byte type) {
      super(2, completion);
      this.taskType = type;
      this.argument = argument;
   }

   /**
    * Kind 0 has no explicit type argument. The receiver is filled in later by create.
    */
   public BackgroundTaskCoroutine(Continuation completion, Function1 callback) {
      super(2, completion);
      this.taskType = 0;
      this.argument = callback;
   }

   /**
    * Every branch checks the resumed result first. invoke always passes Unit here, so
    * throwOnFailure throws only if a failed Result is fed in some other way.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      try {
         Unit unit = Unit.INSTANCE;
         switch (this.taskType) {
            case 0: {
               ResultKt.throwOnFailure(result);
               Object scope = this.receiver;
               // The callback's own return value becomes the coroutine's result, and invoke passes
               // it straight back for kind 0.
               SQLiteConnection db = ((RawConnectionAccessor) scope).getRawConnection();
               return ((Function1) this.argument).invoke(db);
            }
            case 1: {
               ResultKt.throwOnFailure(result);
               CoroutineScope viewScope = (CoroutineScope) this.receiver;
               LifecycleCoroutineScopeImpl owner = (LifecycleCoroutineScopeImpl) this.argument;
               Lifecycle lifecycle = owner.getLifecycle$lifecycle_common();
               // The owner is passed to lifecycle.addObserver only when the state compares at or
               // above INITIALIZED. Otherwise cancel(null) is called on the job held in the scope's
               // context, if one is present.
               if (lifecycle.getCurrentState().compareTo(Lifecycle.State.INITIALIZED) >= 0) {
                  lifecycle.addObserver(owner);
               } else {
                  Job job = (Job) viewScope.getCoroutineContext().get(Job.Key);
                  if (job != null) {
                     job.cancel(null);
                  }
               }
               return unit;
            }
            case 2: {
               CoroutineScope scope = (CoroutineScope) this.receiver;
               ResultKt.throwOnFailure(result);
               MainActivity activity = (MainActivity) this.argument;
               // Starts nine child jobs, MainActivityTasks kinds 0 to 8, in the given scope. This
               // body returns Unit without waiting for any of them, and they are cancelled
               // together with that scope.
               BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MainActivityTasks(activity, null, (byte) 0));
               BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MainActivityTasks(activity, null, (byte) 1));
               BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MainActivityTasks(activity, null, (byte) 2));
               BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MainActivityTasks(activity, null, (byte) 3));
               BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MainActivityTasks(activity, null, (byte) 4));
               BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MainActivityTasks(activity, null, (byte) 5));
               BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MainActivityTasks(activity, null, (byte) 6));
               BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MainActivityTasks(activity, null, (byte) 7));
               BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MainActivityTasks(activity, null, (byte) 8));
               return unit;
            }
            case 3: {
               ResultKt.throwOnFailure(result);
               ApiResult outcome;
               try {
                  // The receiver builds a new Call on each run. execute blocks the current thread
                  // until the reply arrives, so this kind would stall the main thread if it ran
                  // there.
                  Response response = ((Call) ((Function0) this.receiver).invoke()).execute();
                  okhttp3.Response raw = response.raw();
                  if (raw.isSuccessful()) {
                     Object body = response.body();
                     // A 2xx reply without a body, such as an empty 204, is reported as an
                     // ApiFailure whose ExceptionWrapper holds null.
                     outcome = body != null ? new ApiSuccess(body) : new ApiFailure(new ExceptionWrapper(null));
                  } else {
                     int errorCode = raw.code();
                     ResponseBody errorBody = response.errorBody();
                     // string() reads the error body to its end, so it can be read only once.
                     String errorText = errorBody != null ? errorBody.string() : null;
                     String statusMessage = raw.message();
                     String message = RemoteApiClient.errorMessage(errorText, statusMessage);
                     // Status codes map as follows: 401 to UnauthorizedError, 409 to
                     // ConflictError, and any other code, say 500, to HttpError(message, 500). The
                     // message comes from RemoteApiClient.errorMessage over the body text and the
                     // status message.
                     outcome = errorCode != 401 ? (errorCode != 409 ? new ApiFailure(new HttpError(message, errorCode)) : new ApiFailure(new ConflictError(message))) : new ApiFailure(new UnauthorizedError(message));
                  }
               } catch (IOException e) {
                  // IOException is caught before the general Exception, so timeouts and dropped
                  // connections come back as NetworkError rather than ExceptionWrapper.
                  outcome = new ApiFailure(new NetworkError(e));
               } catch (Exception e) {
                  outcome = new ApiFailure(new ExceptionWrapper(e));
               }
               return outcome;
            }
            case 4: {
               ResultKt.throwOnFailure(result);
               Context context = (ShareLinkActivity) this.receiver;
               PendingShare request = (PendingShare) this.argument;
               File sourceFile = request.file;
               String requestedName = request.fileName;
               Object outcome;
               // API 29 and newer write through the MediaStore Downloads collection. Older
               // releases copy straight into the public Downloads directory.
               if (Build.VERSION.SDK_INT >= 29) {
                  ContentResolver resolver = context.getContentResolver();
                  Uri downloadsUri = PlatformCompat.getDownloadsUri();
                  Uri queryUri = PlatformCompat.getDownloadsUri();
                  // Collects the display names already present in Downloads, so the new entry can
                  // get a name that does not clash.
                  Set<String> takenNames = new LinkedHashSet<>();
                  try {
                     Cursor cursor = context.getContentResolver().query(queryUri, new String[]{"_display_name"}, null, null, null);
                     if (cursor != null) {
                        try {
                           // If this or the loop throws, the cursor is closed and the outer catch
                           // keeps the names gathered so far.
                           int nameIndex = cursor.getColumnIndexOrThrow("_display_name");
                           while (cursor.moveToNext()) {
                              String name = cursor.getString(nameIndex);
                              if (name != null) {
                                 takenNames.add(name);
                              }
                           }
                        } catch (Throwable t) {
                           // closeFinally closes the resource and keeps the first Throwable as the
                           // one rethrown.
                           CloseableKt.closeFinally(cursor, t);
                           throw t;
                        }
                        cursor.close();
                     }
                  } catch (Throwable ignored) {
                     // the existing names only help to pick a free one
                  }

                  String finalName = FileNames.uniqueName(requestedName, new SetPredicate(takenNames, (byte) 3));
                  // On success the outcome is the final name. Every failure replaces it with a
                  // Result failure; the value returned is the unboxed kotlin.Result.
                  outcome = finalName;
                  ContentValues values = new ContentValues();
                  values.put("_display_name", finalName);
                  values.put("mime_type", "application/octet-stream");
                  // With is_pending set to 1, the entry stays hidden from other apps while bytes
                  // are copied. It is set back to 0 only after both streams have closed.
                  values.put("is_pending", Integer.valueOf(1));
                  Uri targetUri = resolver.insert(downloadsUri, values);
                  // insert returns null when the provider refuses the row. Nothing was created, so
                  // there is nothing to delete.
                  if (targetUri == null) {
                     outcome = ResultKt.createFailure(new IOException("Failed to create Downloads entry"));
                  } else {
                     try {
                        OutputStream os = resolver.openOutputStream(targetUri);
                        // A null stream is turned into an IOException, so the catch below deletes
                        // the empty entry.
                        if (os == null) {
                           throw new IOException("Cannot open output stream for Downloads entry");
                        }
                        try {
                           FileInputStream ins = new FileInputStream(sourceFile);
                           try {
                              // Copies with an 8192-byte buffer. The input stream is closed before
                              // the output stream.
                              ByteStreamsKt.copyTo(ins, os, 8192);
                           } catch (Throwable t) {
                              CloseableKt.closeFinally(ins, t);
                              throw t;
                           }
                           ins.close();
                        } catch (Throwable t) {
                           CloseableKt.closeFinally(os, t);
                           throw t;
                        }
                        os.close();
                        ContentValues published = new ContentValues();
                        published.put("is_pending", Integer.valueOf(0));
                        resolver.update(targetUri, published, null, null);
                     } catch (Exception e) {
                        try {
                           resolver.delete(targetUri, null, null);
                        } catch (Throwable ignored) {
                           // cleanup of the unfinished entry is best effort
                        }
                        outcome = ResultKt.createFailure(e);
                     }
                  }
               } else {
                  File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                  // mkdirs runs only when the folder is missing. If the folder cannot be created,
                  // no copy is attempted.
                  if (!downloadsDir.exists() && !downloadsDir.mkdirs()) {
                     outcome = ResultKt.createFailure(new IOException("Cannot access Downloads directory"));
                  } else {
                     String finalName = FileNames.uniqueName(requestedName, new DirectoryPredicate(downloadsDir, (byte) 0));
                     File target = new File(downloadsDir, finalName);
                     try {
                        FileInputStream ins = new FileInputStream(sourceFile);
                        try {
                           // The output file is opened inside the input's try, so a failure to
                           // create it still closes the input stream.
                           FileOutputStream out = new FileOutputStream(target);
                           try {
                              ByteStreamsKt.copyTo(ins, out, 8192);
                           } catch (Throwable t) {
                              CloseableKt.closeFinally(out, t);
                              throw t;
                           }
                           out.close();
                        } catch (Throwable t) {
                           CloseableKt.closeFinally(ins, t);
                           throw t;
                        }
                        ins.close();
                        outcome = finalName;
                     } catch (Exception e) {
                        try {
                           // Removes a partly written target. delete returns false, without
                           // throwing, when no file was created.
                           target.delete();
                        } catch (Throwable ignored) {
                           // cleanup of the partial file is best effort
                        }
                        outcome = ResultKt.createFailure(e);
                     }
                  }
               }
               // Both branches return the same shape, either the chosen file name or a
               // createFailure value, so the caller handles them alike.
               return outcome;
            }
            case 5: {
               CoroutineScope scope = (CoroutineScope) this.receiver;
               ResultKt.throwOnFailure(result);
               TaskRecognitionActivity activity = (TaskRecognitionActivity) this.argument;
               // Starts three TaskRecognitionTasks children, kinds 0 to 2, and returns Unit at
               // once, as kind 2 does.
               BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TaskRecognitionTasks(activity, null, (byte) 0));
               BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TaskRecognitionTasks(activity, null, (byte) 1));
               BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TaskRecognitionTasks(activity, null, (byte) 2));
               return unit;
            }
            default: {
               // Reads the whole URI as text using UTF-8. A null stream and any Exception
               // both become ApiFailure rather than a throw.
               Uri uri = (Uri) this.argument;
               ResultKt.throwOnFailure(result);
               try {
                  // The FileSyncer receiver supplies the Context whose ContentResolver opens the
                  // Uri.
                  InputStream input = ((FileSyncer) this.receiver).context.getContentResolver().openInputStream(uri);
                  if (input == null) {
                     return new ApiFailure(new ErrorInfo("Cannot read: " + uri));
                  }
                  String content;
                  try {
                     Charset charset = Charsets.UTF_8;
                     BufferedReader reader = new BufferedReader(new InputStreamReader(input, charset), 8192);
                     try {
                        // readText loads the whole stream into memory, so a large file becomes one
                        // large String.
                        content = TextStreamsKt.readText(reader);
                     } catch (Throwable t) {
                        CloseableKt.closeFinally(reader, t);
                        throw t;
                     }
                     reader.close();
                  } catch (Throwable t) {
                     CloseableKt.closeFinally(input, t);
                     throw t;
                  }
                  input.close();
                  return new ApiSuccess(content);
               } catch (Exception e) {
                  // The message embeds e.getMessage(), which prints as null for exceptions that
                  // carry no message.
                  return new ApiFailure(new ErrorInfo("Read failed: " + e.getMessage()));
               }
            }
         }
      } catch (Throwable thrown) {
         // rethrow lets any Throwable, checked ones included, leave invokeSuspend unchanged. The
         // throw keyword in front only marks that this path never returns normally.
         throw rethrow(thrown);
      }
   }

   /**
    * Runs a fresh copy made by create, with Unit as its resume value. Kinds 1, 2 and 5 discard the
    * body's result and return Unit. The others return what the body produced, such as the
    * ApiResult of kind 3 or the name or Result failure of kind 4.
    */
   @Override
   public final Object invoke(Object value, Object completion) {
      Unit unit = Unit.INSTANCE;
      switch (this.taskType) {
         case 0:
            return ((BackgroundTaskCoroutine) this.create(value, (Continuation) completion)).invokeSuspend(unit);
         case 1:
            ((BackgroundTaskCoroutine) this.create(value, (Continuation) completion)).invokeSuspend(unit);
            return unit;
         case 2:
            ((BackgroundTaskCoroutine) this.create(value, (Continuation) completion)).invokeSuspend(unit);
            return unit;
         case 3:
            return ((BackgroundTaskCoroutine) this.create(value, (Continuation) completion)).invokeSuspend(unit);
         case 4:
            return ((BackgroundTaskCoroutine) this.create(value, (Continuation) completion)).invokeSuspend(unit);
         case 5:
            ((BackgroundTaskCoroutine) this.create(value, (Continuation) completion)).invokeSuspend(unit);
            return unit;
         default:
            return ((BackgroundTaskCoroutine) this.create(value, (Continuation) completion)).invokeSuspend(unit);
      }
   }

   /**
    * Builds the instance that invoke runs. For kinds 0, 1, 2 and 5 the argument is copied and
    * value becomes the new receiver; kinds 3, 4 and 6 ignore value and copy both fields. The
    * default branch hard-codes 6, so a template with an unlisted taskType such as 9 yields a kind
    * 6 copy.
    */
   @Override
   public final Continuation create(Object value, Continuation completion) {
      switch (this.taskType) {
         case 0: {
            BackgroundTaskCoroutine task = new BackgroundTaskCoroutine(completion, (Function1) this.argument);
            task.receiver = value;
            return task;
         }
         case 1: {
            BackgroundTaskCoroutine task = new BackgroundTaskCoroutine((LifecycleCoroutineScopeImpl) this.argument, completion, (byte) 1);
            task.receiver = value;
            return task;
         }
         case 2: {
            BackgroundTaskCoroutine task = new BackgroundTaskCoroutine((MainActivity) this.argument, completion, (byte) 2);
            task.receiver = value;
            return task;
         }
         case 3:
            return new BackgroundTaskCoroutine((Function0) this.receiver, (RemoteApiClient) this.argument, completion, (byte) 3);
         case 4:
            return new BackgroundTaskCoroutine((ShareLinkActivity) this.receiver, (PendingShare) this.argument, completion, (byte) 4);
         case 5: {
            BackgroundTaskCoroutine task = new BackgroundTaskCoroutine((TaskRecognitionActivity) this.argument, completion, (byte) 5);
            task.receiver = value;
            return task;
         }
         default:
            return new BackgroundTaskCoroutine((FileSyncer) this.receiver, (Uri) this.argument, completion, (byte) 6);
      }
   }

   /**
    * Throws its argument under an unchecked generic type, so checked exceptions pass through
    * without wrapping. It never returns.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
