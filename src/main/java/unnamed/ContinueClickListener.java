/*
 * Each button gets its own listener, and the constructor used decides which fields are set. The
 * first constructor fills nameInput and file for kind 2; the second fills photoUri and displayName
 * for the recognition path. onClick takes the view model from the screen, and every kind other
 * than 2 takes the recognition branch. Kind 2 either hands a same-named cloud task to
 * DeferredAction or calls processTaskFile directly. The recognition branch stores the chosen
 * points file id and launches ShareFileTask in the view model's scope.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.ViewModelKt;

import com.valrirel.R;
import com.valrirel.TaskRecognitionActivity;
import com.valrirel.api.FileType;

import java.util.Iterator;
import java.util.Locale;

import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * The task screen's continue buttons, by kind. 2: upload the previewed task under the name typed
 * in nameInput; a cloud task of that name is first compared in the diff screen. 3: start the
 * recognition of the photo at photoUri with the points file chosen in the list.
 */
public final class ContinueClickListener implements View.OnClickListener {
    public final byte kind;
    public final TaskRecognitionActivity activity;
    public final EditText nameInput;
    public final SelectedFile file;
    public final Uri photoUri;
    public final String displayName;

    public ContinueClickListener(EditText nameInput, TaskRecognitionActivity activity, SelectedFile file, byte kind) {
        this.kind = kind;
        this.activity = activity;
        this.nameInput = nameInput;
        this.file = file;
        this.photoUri = null;
        this.displayName = null;
    }

    public ContinueClickListener(TaskRecognitionActivity activity, Uri photoUri, String displayName, byte kind) {
        this.kind = kind;
        this.activity = activity;
        this.nameInput = null;
        this.file = null;
        this.photoUri = photoUri;
        this.displayName = displayName;
    }

    @Override
    public void onClick(View view) {
        TaskRecognitionActivity screen = this.activity;
        FileSearchViewModel viewModel = screen.getViewModel();
        switch (this.kind) {
            case 2: {
                // Kotlin's trim returns a CharSequence, hence the second toString.
                String name = StringsKt.trim(this.nameInput.getText().toString()).toString();
                // A blank name ignores the click without any message.
                if (StringsKt.isBlank(name)) {
                    return;
                }
                // The cloud takes a task only under a task file extension.
                String lowerName = name.toLowerCase(Locale.ROOT);
                // The test ignores case. For example, "Route.XCTSK" is kept as it is, while
                // "Route" becomes "Route.tsk".
                if (!lowerName.endsWith(".tsk") && !lowerName.endsWith(".xctsk")) {
                    name = name + ".tsk";
                }
                // Only cloud tasks count. A match needs the TASK type, a non-null remoteId and the
                // same name ignoring case, so a local-only file of that name is not compared.
                Iterator files = viewModel.getRepository().currentFiles().iterator();
                while (files.hasNext()) {
                    FileItem existing = (FileItem) files.next();
                    if (existing.fileType == FileType.TASK && existing.remoteId != null && existing.name.equalsIgnoreCase(name)) {
                        // The first match wins, and the diff path takes over, so processTaskFile
                        // is not called from here.
                        new DeferredAction(screen, existing, this.file, (byte) 7).invoke();
                        return;
                    }
                }
                // false here because no cloud task of this name exists to be replaced.
                screen.processTaskFile(this.file, name, false, null);
                return;
            }
            default: {
                // The chosen points file is remembered, so the list offers it first next time.
                String cupFileId = screen.pendingCupFileId;
                // The preference and savedCupFileId receive the same id, so the screen's in-memory
                // copy matches what the next launch reads.
                screen.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("task_recognition_cup_file_id", cupFileId).apply();
                screen.savedCupFileId = cupFileId;
                screen.showMessage(screen.getString(R.string.msg_task_recognition_starting));
                // The task takes the photo's name without its extension.
                String taskName = StringsKt.substringBeforeLast(this.displayName, '.', this.displayName);
                ShareFileTask task = new ShareFileTask(viewModel, this.photoUri, taskName, cupFileId, new TaskRecognitionCallback(screen, (byte) 1));
                // viewModelScope ties the work to the view model rather than to the screen's
                // views. The result goes to TaskRecognitionCallback with kind 1.
                BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT, task);
                return;
            }
        }
    }
}
