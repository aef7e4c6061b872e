/*
 * Runs one of six blocking jobs as a coroutine body, chosen by kind: an authMe call, a login call,
 * downloading a shared file into an ApiResult, reading a named text file from a document tree,
 * copying a content uri into an upload file, and saving a downloaded response body into an upload
 * file. The target, text and param slots carry each kind's inputs. invoke builds a fresh instance
 * through create, which copies the slots for the same kind over the new continuation, then calls
 * invokeSuspend with Unit. invokeSuspend does the work synchronously and returns its result
 * without suspending.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.valrirel.LoginActivity;
import com.valrirel.UploadLinkActivity;
import com.valrirel.api.ApiService;
import com.valrirel.api.LoginRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import okhttp3.ResponseBody;
import retrofit2.Response;

public final class FileTransferCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Fixed per instance; create and invokeSuspend both switch on it, and any value outside 0 to 4
     * takes the kind 5 branch.
     */
    public final byte kind;
    public final Object target;
    public final String text;
    /**
     * Not final, because create stores its value argument here for kind 0 after construction.
     */
    public Object param;

    /**
     * Kind 3 holds the syncer in param, the tree uri in target and the file name in text.
     */
    public FileTransferCoroutine(FileSyncer fileSyncer, Uri uri, String path, Continuation completion) {
        super(2, completion);
        this.kind = 3;
        this.param = fileSyncer;
        this.target = uri;
        this.text = path;
    }

    /**
     * Kind 0 holds in text the argument passed to authMe; param stays unset until create fills it.
     */
    public FileTransferCoroutine(LoginActivity activity, String token, Continuation completion) {
        super(2, completion);
        this.kind = 0;
        this.target = activity;
        this.text = token;
    }

    /**
     * Kind 1 holds the username in text and the password in param, and sends them together as a
     * LoginRequest.
     */
    public FileTransferCoroutine(LoginActivity activity, String username, String password, Continuation completion) {
        super(2, completion);
        this.kind = 1;
        this.target = activity;
        this.text = username;
        this.param = password;
    }

    /**
     * Slots are filled as holder to param, name to text and source to target. Kinds 2, 4 and 5
     * rely on this mapping in create and invokeSuspend.
     */
    public FileTransferCoroutine(Object holder, String name, Object source, Continuation completion, byte kind) {
        super(2, completion);
        this.kind = kind;
        this.param = holder;
        this.text = name;
        this.target = source;
    }

    /**
     * Rebuilds an instance of the same kind over the given continuation with the same slots; the
     * casts fix each kind's slot types, so kind 2 needs a String target and kind 5 an ApiSuccess
     * target, or a ClassCastException is thrown.
     */
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (kind) {
            case 0: {
                final FileTransferCoroutine coroutine = new FileTransferCoroutine((LoginActivity) target, text, continuation);
                coroutine.param = value;
                return coroutine;
            }

            case 1:
                return new FileTransferCoroutine((LoginActivity) target, text, (String) param, continuation);

            case 2:
                return new FileTransferCoroutine((RemoteApiClient) param, text, (String) target, continuation, (byte) 2);

            case 3:
                return new FileTransferCoroutine((FileSyncer) param, (Uri) target, text, continuation);

            case 4:
                return new FileTransferCoroutine((UploadLinkActivity) param, text,
                    (Uri) target, continuation, (byte) 4);

            default:
                return new FileTransferCoroutine((UploadLinkActivity) param, text,
                    (ApiSuccess) target, continuation, (byte) 5);
        }
    }

    /**
     * All branches do the same thing, so the work always runs on a new instance from create and
     * never on this one.
     */
    @Override
    public final Object invoke(Object coroutineScope, Object completion) {
        Continuation continuation = (Continuation) completion;
        switch (kind) {
            case 0: {
                return ((FileTransferCoroutine)this.create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            }

            case 1:
                return ((FileTransferCoroutine)this.create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);

            case 2:
                return ((FileTransferCoroutine)this.create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);

            case 3:
                return ((FileTransferCoroutine)this.create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);

            case 4:
                return ((FileTransferCoroutine)this.create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);

            default:
                return ((FileTransferCoroutine)this.create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            // Each branch first calls throwOnFailure, so a failed resume result is rethrown before
            // any work starts.
            switch (kind) {
                case 0: {
                    // authMe request; null when it fails
                    ResultKt.throwOnFailure(result);
                    LoginActivity activity = (LoginActivity) this.target;
                    Object response;
                    try {
                        // Any throwable from the call, not only I/O errors, becomes a
                        // Result failure and so yields null.
                        response = ((ApiService) activity.apiServiceLazy.getValue()).authMe(this.text).execute();
                    } catch (Throwable e) {
                        response = ResultKt.createFailure(e);
                    }
                    // execute returns a Response for error statuses too, so an error reply comes
                    // back as a Response and not as null.
                    return !(response instanceof Result.Failure) ? response : null;
                }

                case 1: {
                    ResultKt.throwOnFailure(result);
                    LoginActivity activity = (LoginActivity) this.target;
                    // There is no catch here: a failure from login escapes through sneakyThrow,
                    // and a reply with an error status is returned as its Response.
                    return ((ApiService) activity.apiServiceLazy.getValue())
                        .login(new LoginRequest(this.text, (String) this.param))
                        .execute();
                }

                case 2: {
                    RemoteApiClient client = (RemoteApiClient) this.param;
                    ResultKt.throwOnFailure(result);
                    ApiResult outcome;
                    try {
                        // text and target are passed, in that order, as the two arguments of
                        // downloadSharedFile.
                        final Response response = client.api.downloadSharedFile(this.text, (String) this.target).execute();
                        final okhttp3.Response raw = response.raw();
                        // Success needs both a successful status and a non-null body. A successful
                        // status with a null body is reported as an HttpError.
                        if (raw.isSuccessful() && response.body() != null) {
                            outcome = new ApiSuccess(response);
                        } else {
                            final int code = raw.code();
                            final ResponseBody errorBody = response.errorBody();

                            String message = null;

                            if (errorBody != null) {
                                // Reading the error body can throw IOException, which is then
                                // reported as a NetworkError; without an error body, message stays
                                // null.
                                message = errorBody.string();
                            }

                            final String error = RemoteApiClient.errorMessage(message, raw.message());
                            // Status 401 becomes UnauthorizedError, and every other failing
                            // status keeps its code in an HttpError.
                            outcome = code == 401 ? new ApiFailure(new UnauthorizedError(error)) :
                                new ApiFailure(new HttpError(error, code));
                        }
                    } catch (IOException e) {
                        // This is caught before the general Exception handler, so transport errors
                        // are reported as NetworkError. Errors are not caught here and escape
                        // through sneakyThrow.
                        outcome = new ApiFailure(new NetworkError(e));
                    } catch (Exception e) {
                        outcome = new ApiFailure(new ExceptionWrapper(e));
                    }
                    return outcome;
                }

                case 3: {
                    // read a text file found under the given document tree
                    ResultKt.throwOnFailure(result);
                    Context context = ((FileSyncer) this.param).context;
                    Uri uri = (Uri) this.target;
                    // fromTreeUri runs before the lookup, on the same context and tree uri.
                    SafDocument.fromTreeUri(context, uri);
                    // Looks the name in text up under the tree; a miss returns an ApiFailure with
                    // "File not found: " and the name.
                    SafDocument entry = DocumentsMapper.findFile(context, uri, this.text);
                    ApiResult outcome;
                    if (entry == null) {
                        outcome = new ApiFailure(new ErrorInfo("File not found: ".concat(this.text)));
                    } else {
                        try {
                            final InputStream input = context.getContentResolver().openInputStream(entry.uri);
                            if (input == null) {
                                // A null stream returns at once with a "Cannot read: " failure
                                // instead of going through outcome.
                                return new ApiFailure(new ErrorInfo("Cannot read: ".concat(this.text)));
                            }

                            String content;
                            try {
                                // Decodes the whole stream as UTF-8 through an 8192-char buffer.
                                final BufferedReader reader = new BufferedReader(new InputStreamReader(input, Charsets.UTF_8), 8192);
                                try {
                                    content = TextStreamsKt.readText(reader);
                                } catch (Throwable readError) {
                                    // closeFinally closes the reader and attaches any close
                                    // failure as suppressed to readError before it is rethrown;
                                    // the outer catch does the same for the input stream.
                                    CloseableKt.closeFinally(reader, readError);
                                    throw readError;
                                }
                                reader.close();
                            } catch (Throwable streamError) {
                                CloseableKt.closeFinally(input, streamError);
                                throw streamError;
                            }

                            input.close();
                            return new ApiSuccess(content);
                        } catch (Exception e) {
                            // Any Exception from opening, reading or closing becomes "Read failed:
                            // " plus its message, while an Error is rethrown.
                            outcome = new ApiFailure(new ErrorInfo("Read failed: " + e.getMessage()));
                        }
                    }
                    return outcome;
                }

                case 4: {
                    // copy the picked content into the upload file; null on failure
                    ResultKt.throwOnFailure(result);

                    final UploadLinkActivity activity = (UploadLinkActivity) this.param;

                    try {
                        // createUploadFile runs before the uri is opened, so it runs even when no
                        // stream is obtained and null is returned.
                        final File file = activity.createUploadFile(this.text);
                        final InputStream input = activity.getContentResolver().openInputStream((Uri) this.target);
                        if (input == null) {
                            return null;
                        }

                        try {
                            final FileOutputStream output = new FileOutputStream(file);
                            try {
                                // Copies in 8192-byte chunks; on failure closeFinally closes the
                                // output and then the input, attaching close errors as suppressed.
                                ByteStreamsKt.copyTo(input, output, 8192);
                            } catch (Throwable copyError) {
                                CloseableKt.closeFinally(output, copyError);
                                throw copyError;
                            }
                            output.close();
                        } catch (Throwable streamError) {
                            CloseableKt.closeFinally(input, streamError);
                            throw streamError;
                        }

                        input.close();
                        return file;
                    } catch (Exception e) {
                        // Any Exception from creating, opening, copying or closing becomes null,
                        // while an Error is rethrown.
                        return null;
                    }
                }

                default: {
                    // save the downloaded body into the upload file; null on failure
                    ResultKt.throwOnFailure(result);

                    final UploadLinkActivity activity = (UploadLinkActivity) this.param;
                    // This cast is outside the try, so a target of another type escapes as
                    // ClassCastException, whereas a value that is not a ResponseBody is cast
                    // inside the try and yields null.
                    final ApiSuccess success = (ApiSuccess) this.target;

                    try {
                        final File file = activity.createUploadFile(this.text);
                        // target must be an ApiSuccess whose value is a ResponseBody.
                        final InputStream input = ((ResponseBody) success.value).byteStream();

                        try {
                            final FileOutputStream output = new FileOutputStream(file);
                            try {
                                ByteStreamsKt.copyTo(input, output, 8192);
                            } catch (Throwable copyError) {
                                CloseableKt.closeFinally(output, copyError);
                                throw copyError;
                            }
                            output.close();
                        } catch (Throwable streamError) {
                            CloseableKt.closeFinally(input, streamError);
                            throw streamError;
                        }

                        input.close();
                        return file;
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
        } catch (Throwable thrown) {
            // Rethrows checked exceptions unwrapped, since invokeSuspend declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so nothing is wrapped or checked; it never returns
        // normally, and the RuntimeException return type only lets callers write throw in front of
        // the call.
        throw (T) thrown;
    }
}
