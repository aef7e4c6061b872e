/*
 * Runs one of five MainActivity UI actions chosen by kind, and is packaged as a Kotlin Function0
 * so it can be passed wherever a no-argument callback is expected. Kinds 0 and 1 hand off to the
 * activity and its view model. Kind 2 opens the system document picker through the activity's
 * registered launcher. Kind 3 starts an upload-link coroutine unless the view model reports that a
 * refresh is required. Every other kind builds and shows a paste-link dialog in code, which
 * reaches the activity's handlePastedLink through a ShareFileContinuation.
 */
package unnamed;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.provider.DocumentsContract;
import android.text.InputType;
import android.text.Layout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrirel.MainActivity;
import com.valrirel.R;

import java.util.List;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModelKt;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * kind selects the action; invoke() always returns Unit.INSTANCE.
 */
public final class ActivityActionRunner implements Function0<Unit> {
	public final byte kind;
	public final MainActivity activity;

	public ActivityActionRunner(MainActivity activity, byte kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final Unit invoke() {
		// Kinds 0 to 3 have their own cases, and any other byte, negatives included, falls through
		// to the paste-link dialog.
		switch (this.kind) {
		case 0: {
			this.activity.startTaskRecognitionIfOnline();
			break;
		}
		case 1: {
			this.activity.getViewModel().refresh();
			break;
		}
		case 2: {
			// Asks the system picker for any openable document of any MIME type, so the chosen URI
			// can be opened as a stream.
			Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
			intent.addCategory("android.intent.category.OPENABLE");
			intent.setType("*/*");
			// The initial-folder extra exists only from API 26; older versions open the picker at
			// its own default location. The URI is the Download folder on primary external
			// storage.
			if (Build.VERSION.SDK_INT >= 26) {
				intent.putExtra("android.provider.extra.INITIAL_URI",
						DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download"));
			}
			ActivityResultLauncher launcher = this.activity.filePickerLauncher;
			// The launcher must be registered first; otherwise the uninitialized-property error is
			// raised.
			if (launcher != null) {
				launcher.launch(intent);
				break;
			}
			kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("filePickerLauncher");
			throw null;
		}
		case 3: {
			// While a refresh is pending, the upload is refused and a 3000 ms offline toast is
			// shown instead; no coroutine starts.
			if (this.activity.getViewModel().refreshRequired.getValue()) {
				Toasts.show(
						this.activity,
						R.string.toast_qr_upload_offline,
						new Object[0],
						3000L);
			}
			else {
				FileSearchViewModel viewModel = this.activity.getViewModel();
				// UploadLinkCoroutine receives the view model, this one-element scope list and a
				// kind-2 MainActivityActionHandler. It runs in the view model's scope on the view
				// model's dispatcher, so it is cancelled when the view model is cleared.
				List scopes = CollectionsKt.listOf("files:upload");
				MainActivityActionHandler callback = new MainActivityActionHandler(this.activity, (byte) 2);
				BuildersKt.launch(
						ViewModelKt.getViewModelScope(viewModel),
						viewModel.dispatcher,
						CoroutineStart.DEFAULT,
						new UploadLinkCoroutine(callback, viewModel, scopes, null, (byte) 7));
			}
			break;
		}
		default: {
			// Builds the whole dialog in code: a rounded vertical panel holding a title, a
			// message, a label, the link field and an end-aligned Cancel/Open row.
			final MainActivity activity = this.activity;
			ClipboardManager clipboardManager = activity.getSystemService(ClipboardManager.class);
			ClipData primaryClip = clipboardManager.getPrimaryClip();
			// A missing clip, or one with no items, leaves the field empty. Otherwise only the
			// first item is used, coerced to text so that URI or intent items still give a string.
			if (primaryClip == null || primaryClip.getItemCount() <= 0) {
				primaryClip = null;
			}
			String clipText = "";
			if (primaryClip != null) {
				ClipData.Item item = primaryClip.getItemAt(0);
				if (item != null) {
					CharSequence text = item.coerceToText(activity);
					if (text != null) {
						clipText = text.toString();
					}
					else {
						clipText = "";
					}
				}
			}
			// Reference to the activity's handlePastedLink(String); it goes to the Open button's
			// DeferredAction together with the dialog and the input field.
			ShareFileContinuation openLink = new ShareFileContinuation(1, activity, MainActivity.class, "handlePastedLink", "handlePastedLink(Ljava/lang/String;)V", 0, (byte) 2);
			Dialog dialog = new Dialog(activity);
			EditText linkInput = new EditText(activity);
			linkInput.setHint(activity.getString(R.string.hint_paste_link));
			// URI keyboard with multi-line entry, 3 to 5 visible lines and wrapping instead of
			// horizontal scrolling, so a long link breaks across lines.
			linkInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			linkInput.setSingleLine(false);
			linkInput.setMinLines(3);
			linkInput.setMaxLines(5);
			linkInput.setHorizontallyScrolling(false);
			linkInput.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY);
			linkInput.setGravity(Gravity.START | Gravity.TOP);
			linkInput.setText(clipText);
			LinearLayout linearLayout = new LinearLayout(activity);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setColor(activity.getColor(R.color.background));
			gradientDrawable.setCornerRadius(GeneralUtils.dpToPx(activity, 12));
			linearLayout.setBackground(gradientDrawable);
			linearLayout.setPadding(
					GeneralUtils.dpToPx(activity, 24),
					GeneralUtils.dpToPx(activity, 24),
					GeneralUtils.dpToPx(activity, 24),
					GeneralUtils.dpToPx(activity, 24));
			TextView title = new TextView(activity);
			title.setText(activity.getString(R.string.title_paste_link));
			title.setTextColor(activity.getColor(R.color.text_primary));
			title.setTextSize(18.0f);
			title.setTypeface(Typeface.DEFAULT_BOLD);
			linearLayout.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			TextView message = new TextView(activity);
			message.setText(activity.getString(R.string.msg_paste_link));
			message.setTextColor(activity.getColor(R.color.text_secondary));
			message.setTextSize(14.0f);
			message.setLineSpacing(0.0f, 1.08f);
			LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			messageParams.topMargin = GeneralUtils.dpToPx(activity, 16);
			linearLayout.addView(message, messageParams);

			TextView label = new TextView(activity);
			label.setText(activity.getString(R.string.label_link));
			label.setTextColor(activity.getColor(R.color.text_secondary));
			label.setTextSize(14.0f);
			label.setTypeface(Typeface.DEFAULT_BOLD);
			LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			labelParams.topMargin = GeneralUtils.dpToPx(activity, 16);
			linearLayout.addView(label, labelParams);

			LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			inputParams.topMargin = GeneralUtils.dpToPx(activity, 8);
			linearLayout.addView(linkInput, inputParams);
			LinearLayout buttonRow = new LinearLayout(activity);
			buttonRow.setGravity(Gravity.END);
			buttonRow.setOrientation(LinearLayout.HORIZONTAL);
			// Cancel gets a DocumentVisitor holding the dialog. Both buttons are 48 dp tall and as
			// wide as their text.
			buttonRow.addView(
					CommonHelpers.createButton(
							activity,
							R.string.action_cancel,
							R.color.surface,
							R.color.text_primary,
							new DocumentVisitor(dialog, (byte) 6)),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, GeneralUtils.dpToPx(activity, 48)));
			com.google.android.material.button.MaterialButton openButton = CommonHelpers.createButton(
					activity,
					R.string.action_open_link,
					R.color.app_primary_color,
					R.color.on_primary,
					new DeferredAction(dialog, openLink, linkInput, (byte) 4));
			LinearLayout.LayoutParams openParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, GeneralUtils.dpToPx(activity, 48));
			openParams.setMarginStart(GeneralUtils.dpToPx(activity, 8));
			buttonRow.addView(openButton, openParams);
			LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			buttonRowParams.topMargin = GeneralUtils.dpToPx(activity, 16);
			linearLayout.addView(buttonRow, buttonRowParams);
			dialog.setContentView(linearLayout);
			// A tap outside the panel also dismisses the dialog.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			// Window settings are applied after show(). If getWindow() returns null, the default
			// size and background remain.
			Window window = dialog.getWindow();
			if (window != null) {
				// The transparent window background lets the panel's 12 dp rounded corners show.
				// ADJUST_RESIZE resizes the window when the keyboard opens.
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				// Width is the smaller of 440 dp and the screen width minus 40 dp. At density 2 on
				// a 720 px screen, that is min(880, 640) = 640 px.
				window.setLayout(
						Math.min(
								GeneralUtils.dpToPx(activity, 440),
								activity.getResources().getDisplayMetrics().widthPixels - GeneralUtils.dpToPx(activity, 40)),
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			break;
		}
		}
		return Unit.INSTANCE;
	}
}
