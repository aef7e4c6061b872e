/*
 * Runs the send screen's account and e-mail API calls as one suspend body chosen by kind. Each
 * branch calls RemoteApiClient through the view model's repository and passes the ApiResult,
 * success or failure alike, to the callback. The two extension functions at the end wrap the
 * token-authenticated recipient calls: on success they unwrap the list or drop the body, and on
 * failure they pass the ApiFailure through unchanged.
 */
package unnamed

import com.valrirel.api.EmailRecipient
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The e-mail jobs of the send screen, chosen by kind; each hands its result to [callback].
 * Kind 3: the saved recipients. Kind 4: deletes the saved recipient [argument]. Kind 5: sends the
 * file to the address with the consent given. Kind 2 (main screen): the account, whose
 * privilege_active says whether protected files may be replaced. Kind 1: the privilege asked for
 * with the account password [argument].
 */
class SubmitEmailCoroutine private constructor(
    private val callback: (ApiResult<*>) -> Unit,
    private val viewModel: FileSearchViewModel,
    private val argument: String?,
    private val email: String?,
    private val consent: Boolean,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {

    /**
     * For the kinds that take no argument (2 and 3). Argument and email stay null, and the
     * completion is not kept.
     */
    constructor(callback: (ApiResult<*>) -> Unit, viewModel: FileSearchViewModel, completion: Continuation<*>?, kind: Byte) :
        this(callback, viewModel, null, null, false, kind)

    /**
     * For kinds 1 and 4, which read argument. The string is stored as argument whichever kind it
     * serves.
     */
    constructor(callback: (ApiResult<*>) -> Unit, viewModel: FileSearchViewModel, recipientId: String, completion: Continuation<*>?, kind: Byte) :
        this(callback, viewModel, recipientId, null, false, kind)

    /** Kind 5: sends the file [fileId] to [email]; [consent] is the recipient's consent as ticked. */
    constructor(callback: (ApiResult<*>) -> Unit, viewModel: FileSearchViewModel, fileId: String, email: String, consent: Boolean) :
        this(callback, viewModel, fileId, email, consent, 5)

    /** Kind 6 (task screen): cancels the pending or running task job [jobId] on the server. */
    constructor(viewModel: FileSearchViewModel, jobId: String, callback: (ApiResult<*>) -> Unit, completion: Continuation<*>?) :
        this(callback, viewModel, jobId, null, false, 6)

    override suspend fun invoke(scope: CoroutineScope) {
        // Any kind outside 1, 2, 3, 4 and 6 falls to the delivery branch, which needs both
        // argument and email. Only the five-argument constructor sets both, so another kind built
        // with null values throws at the !!.
        when (kind.toInt()) {
            1 -> callback(viewModel.repository.api.grantPrivilege(argument!!))
            2 -> {
                val api = viewModel.repository.api
                // withToken supplies the stored token, and execute turns the authMe response into
                // the ApiResult handed to the callback.
                callback(api.withToken { token -> api.execute { api.api.authMe(token) } })
            }
            3 -> callback(viewModel.repository.api.emailRecipients())
            4 -> callback(viewModel.repository.api.deleteEmailRecipient(argument!!))
            6 -> callback(viewModel.repository.api.cancelTask(argument!!))
            else -> viewModel.requestEmailDelivery(argument!!, email!!, consent, callback)
        }
    }
}

/** The recipients the account has sent files to, as the server remembers them. */
internal suspend fun RemoteApiClient.emailRecipients(): ApiResult<List<EmailRecipient>> =
    withToken { token ->
        when (val response = execute { api.listEmailRecipients(token) }) {
            is ApiSuccess -> ApiSuccess(response.value.recipients)
            is ApiFailure -> response
        }
    }

/**
 * Success carries no data, so the response body is dropped and Unit returned; a failure keeps its
 * ApiFailure as it is.
 */
internal suspend fun RemoteApiClient.deleteEmailRecipient(id: String): ApiResult<Unit> =
    withToken { token ->
        when (val response = execute { api.deleteEmailRecipient(token, id) }) {
            is ApiSuccess -> ApiSuccess(Unit)
            is ApiFailure -> response
        }
    }
