/*
 * Wraps an editor's input connection for a TextView, adding emoji handling. When the emoji manager
 * exists and its load state is 1, the constructor writes into the editor's extras. It stores the
 * emoji metadata version and a replaceAll flag of false, for the input method to read. Each delete
 * method first offers the request to ToolbarBinding's helper on the view's editable text. Only
 * when that returns false does it pass the request to the wrapped connection.
 */
package unnamed;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import java.nio.ByteBuffer;

public final class EmojiInputConnection extends InputConnectionWrapper {

    public final TextView textView;

    public EmojiInputConnection(EditorInfo editorInfo, InputConnection inputConnection, TextView textView) {
        // false makes the wrapped connection fixed, so it cannot be replaced later.
        super(inputConnection, false);
        this.textView = textView;
        if (EmojiManager.instance != null) {
            EmojiManager manager = EmojiManager.get();
            // Any other load state, or a null editorInfo, leaves the extras untouched.
            if (manager.getLoadState() != 1 || editorInfo == null) {
                return;
            }
            if (editorInfo.extras == null) {
                editorInfo.extras = new Bundle();
            }
            EmojiHelper helper = manager.helper;
            helper.getClass();
            BaseBundle extras = editorInfo.extras;
            FlatBufferTable metadataList = (EmojiMetadataList) helper.metadataRepo.metadataList;
            // Field 4 of the metadata table holds the version; 0 when absent
            int versionOffset = metadataList.offset(4);
            extras.putInt("android.support.text.emoji.emojiCompat_metadataVersion",
                    versionOffset != 0 ? ((ByteBuffer) metadataList.buffer).getInt(versionOffset + metadataList.position) : 0);
            editorInfo.extras.putBoolean("android.support.text.emoji.emojiCompat_replaceAll", false);
        }
    }

    @Override
    public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // false counts the lengths in chars; the code-point method below passes true.
        return ToolbarBinding.handleDeleteSurroundingText(this, this.textView.getEditableText(), beforeLength, afterLength, false) || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public final boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        return ToolbarBinding.handleDeleteSurroundingText(this, this.textView.getEditableText(), beforeLength, afterLength, true) || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }
}
