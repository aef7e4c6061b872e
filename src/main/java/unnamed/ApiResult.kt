/*
 * Models the result of a server call or file job as either a success carrying a value or a failure
 * carrying an ApiError, and turns an error into display text. errorMessage picks the text by
 * subclass: a network error gets the "Network error: " prefix, a wrapped exception falls back to
 * "Empty response" when there is none, and HTTP and unauthorized errors fall back when the message
 * is null or blank. For example, an HttpError with a blank message and status 404 gives "HTTP
 * 404". Other errors give their message, or their simple class name when it is null.
 */
@file:JvmName("ApiErrors")

package unnamed

import java.io.IOException

/**
 * The outcome of a server call or a local file job. Kotlin and Java use the same two classes:
 * [ApiSuccess] with its [ApiSuccess.value] and [ApiFailure] with its [ApiFailure.error].
 */
sealed class ApiResult<out T>

/**
 * Covariant in T, so an ApiSuccess<String> can be passed where an ApiResult<Any> is expected.
 */
class ApiSuccess<out T>(@JvmField val value: T) : ApiResult<T>()

/**
 * Being an ApiResult<Nothing>, a single failure fits any ApiResult<T> with no type argument.
 */
class ApiFailure(@JvmField val error: ApiError) : ApiResult<Nothing>()

/** What went wrong; callers test the subclass and show [errorMessage]. */
sealed class ApiError(@JvmField val message: String?)

/** A plain message from the app itself. */
class ErrorInfo(message: String) : ApiError(message)

/** Any unsuccessful HTTP status other than 401 and 409; 403 means admin rights are needed. */
class HttpError(message: String?, @JvmField val statusCode: Int) : ApiError(message)

/** HTTP 401: the token is missing, invalid or expired. */
class UnauthorizedError(message: String?) : ApiError(message)

/** HTTP 409: the file is protected and the session has no privilege. */
class ConflictError(message: String?) : ApiError(message)

/** The privilege password was refused. */
class PasswordInvalidError(message: String?) : ApiError(message)

/** A share link past its expiry (HTTP 410). */
class LinkExpired(message: String?) : ApiError(message)

/** A share link that was revoked (HTTP 403 on a share). */
class LinkRevoked(message: String?) : ApiError(message)

/** The server could not be reached. */
class NetworkError(@JvmField val exception: IOException) : ApiError(exception.message)

/** An unexpected exception, or a successful response without a body (null). */
class ExceptionWrapper(@JvmField val exception: Exception?) : ApiError(exception?.message)

/** The text shown for an error. */
fun errorMessage(error: ApiError): String = when (error) {
    is NetworkError -> "Network error: " + messageOf(error.exception)
    is ExceptionWrapper -> error.exception?.let { messageOf(it) } ?: "Empty response"
    is HttpError -> error.message?.takeIf { it.isNotBlank() } ?: ("HTTP " + error.statusCode)
    is UnauthorizedError -> error.message?.takeIf { it.isNotBlank() } ?: "Unauthorized"
    else -> error.message ?: error.javaClass.simpleName
}

/** The text of a throwable, its class name when it has no message. */
fun messageOf(throwable: Throwable): String = throwable.message ?: throwable.javaClass.simpleName
