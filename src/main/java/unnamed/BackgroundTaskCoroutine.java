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
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.LinkedHashSet;
import java.util.Set;

import retrofit2.Call;

// Body shared by several suspend lambdas; taskType selects the one that runs.
public final class BackgroundTaskCoroutine extends e81 implements h60 {

   /**
    * p, g and n each switch on this value. A new kind needs a matching branch in all three, or it
    * falls into the URI-reading default.
    */
   public final byte taskType;
   public Object receiver;
   public final Object argument;

   public BackgroundTaskCoroutine(Object receiver, Object argument, no completion, byte type) {
      super(2, completion);
      this.taskType = type;
      this.receiver = receiver;
      this.argument = argument;
   }

   public BackgroundTaskCoroutine(Object argument, no completion, byte type) {
      super(2, completion);
      this.taskType = type;
      this.argument = argument;
   }

   /**
    * Kind 0 has no explicit type argument. The receiver is filled in later by n.
    */
   public BackgroundTaskCoroutine(no completion, FileCallback callback) {
      super(2, completion);
      this.taskType = 0;
      this.argument = callback;
   }

   @Override
   public final Object p(Object result) {
      try {
         ze1 unit = ze1.a;
         switch (this.taskType) {
            case 0: {
               ec.R(result);
               ConnectionScope scope = (ConnectionScope) this.receiver;
               DbConnection db = ((ConnectionHolder) scope).getConnection();
               return ((FileCallback) this.argument).handle(db);
            }
            case 1: {
               ec.R(result);
               fp viewScope = (fp) this.receiver;
               lf0 owner = (lf0) this.argument;
               sf0 lifecycle = owner.H;
               // The owner is passed to lifecycle.a only when the state compares at or above
               // INITIALIZED. Otherwise f(null) is called on the job held in the scope's context,
               // if one is present.
               if (lifecycle.c.compareTo(if0.INITIALIZED) >= 0) {
                  lifecycle.a(owner);
               } else {
                  td0 job = (td0) viewScope.k().y(xw.V);
                  if (job != null) {
                     job.f(null);
                  }
               }
               return unit;
            }
            case 2: {
               fp scope = (fp) this.receiver;
               ec.R(result);
               MainActivity activity = (MainActivity) this.argument;
               // Nine independent launches, kinds 0 to 8. None is awaited, so unit returns right
               // away.
               xb.w(scope, null, new MainActivityTasks(activity, null, (byte) 0), 3);
               xb.w(scope, null, new MainActivityTasks(activity, null, (byte) 1), 3);
               xb.w(scope, null, new MainActivityTasks(activity, null, (byte) 2), 3);
               xb.w(scope, null, new MainActivityTasks(activity, null, (byte) 3), 3);
               xb.w(scope, null, new MainActivityTasks(activity, null, (byte) 4), 3);
               xb.w(scope, null, new MainActivityTasks(activity, null, (byte) 5), 3);
               xb.w(scope, null, new MainActivityTasks(activity, null, (byte) 6), 3);
               xb.w(scope, null, new MainActivityTasks(activity, null, (byte) 7), 3);
               xb.w(scope, null, new MainActivityTasks(activity, null, (byte) 8), 3);
               return unit;
            }
            case 3: {
               ec.R(result);
               ApiResult outcome;
               try {
                  ty0 response = ((Call) ((r50) this.receiver).a()).execute();
                  uy0 raw = response.a;
                  if (raw.n()) {
                     Object body = response.b;
                     // A successful status with a null body still counts as a failure.
                     outcome = body != null ? new ApiSuccess(body) : new ApiFailure(new ExceptionWrapper(null));
                  } else {
                     int errorCode = raw.K;
                     wy0 errorBody = response.c;
                     String errorText = errorBody != null ? errorBody.y() : null;
                     String statusMessage = raw.J;
                     String message = RequestRunner.errorMessage(errorText, statusMessage);
                     // 401 maps to UnauthorizedError and 409 to ConflictError. Any other
                     // unsuccessful code becomes HttpError carrying the code, for example 500.
                     outcome = errorCode != 401 ? (errorCode != 409 ? new ApiFailure(new HttpError(message, errorCode)) : new ApiFailure(new ConflictError(message))) : new ApiFailure(new UnauthorizedError(message));
                  }
               } catch (IOException e) {
                  // Must precede the Exception catch, because IOException is also an Exception.
                  outcome = new ApiFailure(new NetworkError(e));
               } catch (Exception e) {
                  outcome = new ApiFailure(new ExceptionWrapper(e));
               }
               return outcome;
            }
            case 4: {
               ec.R(result);
               Context context = (ShareLinkActivity) this.receiver;
               ExportRequest request = (ExportRequest) this.argument;
               File sourceFile = request.file;
               String requestedName = request.fileName;
               Serializable outcome;
               // From API 29, output goes through the MediaStore Downloads collection. Older
               // releases write directly into the public Downloads directory.
               if (Build.VERSION.SDK_INT >= 29) {
                  ContentResolver resolver = context.getContentResolver();
                  Uri downloadsUri = PlatformCompat.getDownloadsUri();
                  Uri queryUri = PlatformCompat.getDownloadsUri();
                  Set<String> takenNames = new LinkedHashSet<>();
                  // A failed query leaves takenNames empty. The requested name is then used unless
                  // uniqueName changes it.
                  try {
                     Cursor cursor = context.getContentResolver().query(queryUri, new String[]{"_display_name"}, null, null, null);
                     if (cursor != null) {
                        try {
                           int nameIndex = cursor.getColumnIndexOrThrow("_display_name");
                           while (cursor.moveToNext()) {
                              String name = cursor.getString(nameIndex);
                              if (name != null) {
                                 takenNames.add(name);
                              }
                           }
                        } catch (Throwable t) {
                           ke1.g(cursor, t);
                           throw t;
                        }
                        cursor.close();
                     }
                  } catch (Throwable ignored) {
                     // the existing names only help to pick a free one
                  }

                  String finalName = TransactionHelper.uniqueName(requestedName, new SetPredicate(takenNames, (byte) 3));
                  // On success the outcome is the final name. Every failure replaces it with zy0.
                  // Either way it is wrapped in az0.
                  outcome = finalName;
                  ContentValues values = new ContentValues();
                  values.put("_display_name", finalName);
                  values.put("mime_type", "application/octet-stream");
                  // is_pending=1 keeps the entry hidden until the copy ends. It is set back to 0
                  // only after both streams close.
                  values.put("is_pending", Integer.valueOf(1));
                  Uri targetUri = resolver.insert(downloadsUri, values);
                  if (targetUri == null) {
                     outcome = new zy0(new IOException("Failed to create Downloads entry"));
                  } else {
                     try {
                        OutputStream os = resolver.openOutputStream(targetUri);
                        if (os == null) {
                           throw new IOException("Cannot open output stream for Downloads entry");
                        }
                        try {
                           FileInputStream ins = new FileInputStream(sourceFile);
                           try {
                              ec.i(ins, os);
                           } catch (Throwable t) {
                              ke1.g(ins, t);
                              throw t;
                           }
                           ins.close();
                        } catch (Throwable t) {
                           ke1.g(os, t);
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
                        outcome = new zy0(e);
                     }
                  }
               } else {
                  File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                  // The directory is created only if missing. Failing to create it ends the task
                  // without copying.
                  if (!downloadsDir.exists() && !downloadsDir.mkdirs()) {
                     outcome = new zy0(new IOException("Cannot access Downloads directory"));
                  } else {
                     String finalName = TransactionHelper.uniqueName(requestedName, new DirectoryPredicate(downloadsDir, (byte) 0));
                     File target = new File(downloadsDir, finalName);
                     try {
                        FileInputStream ins = new FileInputStream(sourceFile);
                        try {
                           FileOutputStream out = new FileOutputStream(target);
                           try {
                              ec.i(ins, out);
                           } catch (Throwable t) {
                              ke1.g(out, t);
                              throw t;
                           }
                           out.close();
                        } catch (Throwable t) {
                           ke1.g(ins, t);
                           throw t;
                        }
                        ins.close();
                        outcome = finalName;
                     } catch (Exception e) {
                        try {
                           target.delete();
                        } catch (Throwable ignored) {
                           // cleanup of the partial file is best effort
                        }
                        outcome = new zy0(e);
                     }
                  }
               }
               return new az0(outcome);
            }
            case 5: {
               fp scope = (fp) this.receiver;
               ec.R(result);
               TaskRecognitionActivity activity = (TaskRecognitionActivity) this.argument;
               xb.w(scope, null, new TaskRecognitionTasks(activity, null, (byte) 0), 3);
               xb.w(scope, null, new TaskRecognitionTasks(activity, null, (byte) 1), 3);
               xb.w(scope, null, new TaskRecognitionTasks(activity, null, (byte) 2), 3);
               return unit;
            }
            default: {
               // Reads the whole URI as text using charset lj.a. A null stream and any Exception
               // both become ApiFailure rather than a throw.
               Uri uri = (Uri) this.argument;
               ec.R(result);
               try {
                  InputStream input = ((FileSyncer) this.receiver).context.getContentResolver().openInputStream(uri);
                  if (input == null) {
                     return new ApiFailure(new ErrorInfo("Cannot read: " + uri));
                  }
                  String content;
                  try {
                     Charset charset = lj.a;
                     BufferedReader reader = new BufferedReader(new InputStreamReader(input, charset), 8192);
                     try {
                        content = TransactionHelper.readAll(reader);
                     } catch (Throwable t) {
                        ke1.g(reader, t);
                        throw t;
                     }
                     reader.close();
                  } catch (Throwable t) {
                     ke1.g(input, t);
                     throw t;
                  }
                  input.close();
                  return new ApiSuccess(content);
               } catch (Exception e) {
                  return new ApiFailure(new ErrorInfo(xc.m("Read failed: ", e.getMessage())));
               }
            }
         }
      } catch (Throwable thrown) {
         // rethrow never returns. The throw keyword only satisfies the compiler.
         throw rethrow(thrown);
      }
   }

   @Override
   public final Object g(Object p1, Object p2) {
      ze1 unit = ze1.a;
      switch (this.taskType) {
         case 0:
            return ((BackgroundTaskCoroutine) this.n((no) p2, (ConnectionScope) p1)).p(unit);
         case 1:
            ((BackgroundTaskCoroutine) this.n((no) p2, (fp) p1)).p(unit);
            return unit;
         case 2:
            ((BackgroundTaskCoroutine) this.n((no) p2, (fp) p1)).p(unit);
            return unit;
         case 3:
            return ((BackgroundTaskCoroutine) this.n((no) p2, (fp) p1)).p(unit);
         case 4:
            return ((BackgroundTaskCoroutine) this.n((no) p2, (fp) p1)).p(unit);
         case 5:
            ((BackgroundTaskCoroutine) this.n((no) p2, (fp) p1)).p(unit);
            return unit;
         default:
            return ((BackgroundTaskCoroutine) this.n((no) p2, (fp) p1)).p(unit);
      }
   }

   @Override
   public final no n(no completion, Object value) {
      switch (this.taskType) {
         case 0: {
            BackgroundTaskCoroutine task = new BackgroundTaskCoroutine(completion, (FileCallback) this.argument);
            task.receiver = value;
            return task;
         }
         case 1: {
            BackgroundTaskCoroutine task = new BackgroundTaskCoroutine((lf0) this.argument, completion, (byte) 1);
            task.receiver = value;
            return task;
         }
         case 2: {
            BackgroundTaskCoroutine task = new BackgroundTaskCoroutine((MainActivity) this.argument, completion, (byte) 2);
            task.receiver = value;
            return task;
         }
         case 3:
            return new BackgroundTaskCoroutine((r50) this.receiver, (RequestRunner) this.argument, completion, (byte) 3);
         case 4:
            return new BackgroundTaskCoroutine((ShareLinkActivity) this.receiver, (ExportRequest) this.argument, completion, (byte) 4);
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
    * T is erased, so checked Throwables pass through without wrapping or a throws clause.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
