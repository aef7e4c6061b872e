package unnamed

import com.valrirel.api.TaskJob
import com.valrirel.api.TaskPointWarning
import java.io.File

/**
 * A task file made for the task screen, in the cache: the draft of a recognition [job], or a task
 * from a link or QR code (no job). [suggestedName] is the name offered for the upload; the
 * warnings are the server's, for the task and per point.
 */
class SelectedFile(
    @JvmField val job: TaskJob?,
    @JvmField val file: File,
    @JvmField val suggestedName: String,
    @JvmField val warnings: List<String>,
    @JvmField val pointWarnings: List<TaskPointWarning>,
)
