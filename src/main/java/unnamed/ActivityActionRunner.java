package unnamed;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.provider.DocumentsContract;
import android.view.Window;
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
		switch (this.kind) {
		case 0: {
			int initialValue = MainActivity.INITIAL_VALUE;
			this.activity.startTaskRecognitionIfOnline();
			break;
		}
		case 1: {
			int initialValue = MainActivity.INITIAL_VALUE;
			this.activity.getViewModel().refresh();
			break;
		}
		case 2: {
			int initialValue = MainActivity.INITIAL_VALUE;
			// Kind 2 opens the document picker for any openable type. The initial Download folder
			// URI is added only on API 26 and above, where that extra exists.
			Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
			intent.addCategory("android.intent.category.OPENABLE");
			intent.setType("*/*");
			if (Build.VERSION.SDK_INT >= 26) {
				intent.putExtra("android.provider.extra.INITIAL_URI",
						DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download"));
			}
			ActivityResultLauncher activityResultLauncher = this.activity.filePickerLauncher;
			// The launcher must be registered first; otherwise the uninitialized-property error is
			// raised.
			if (activityResultLauncher != null) {
				activityResultLauncher.launch(intent);
				break;
			}
			kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("pickFileLauncher");
			throw null;
		}
		case 3: {
			int initialValue = MainActivity.INITIAL_VALUE;
			// A null offline value throws when unboxed. When offline, a toast shows for 3000ms
			// instead of the upload launch.
			if ((Boolean) this.activity.getViewModel().refreshRequired.getValue()) {
				Toasts.show(
						this.activity,
						R.string.toast_qr_upload_offline,
						new Object[0],
						3000L);
			}
			else {
				FileSearchViewModel viewModel = this.activity.getViewModel();
				List list = CollectionsKt.listOf("files:upload");
				MainActivityActionHandler mainActivityActionHandler = new MainActivityActionHandler(this.activity, (byte) 2);
				BuildersKt.launch(
						ViewModelKt.getViewModelScope(viewModel),
						viewModel.dispatcher,
						CoroutineStart.DEFAULT,
						new UploadLinkCoroutine(mainActivityActionHandler, viewModel, list, null, (byte) 7));
			}
			break;
		}
		// Every kind outside 0 to 3 shows the paste-link dialog, prefilled from the clipboard.
		default: {
			int initialValue = MainActivity.INITIAL_VALUE;
			final MainActivity activity = this.activity;
			ClipboardManager clipboardManager = activity.getSystemService(ClipboardManager.class);
			ClipData primaryClip = clipboardManager.getPrimaryClip();
			// An empty clip counts as none, so the field starts as "" when there is no clip, no
			// first item or no text.
			if (primaryClip == null || primaryClip.getItemCount() <= 0) {
				primaryClip = null;
			}
			String str = "";
			if (primaryClip != null) {
				ClipData.Item itemAt = primaryClip.getItemAt(0);
				if (itemAt != null) {
					CharSequence coerceToText = itemAt.coerceToText(activity);
					if (coerceToText != null) {
						str = coerceToText.toString();
					}
					else {
						str = "";
					}
				}
			}
			// Bound to MainActivity.handlePastedLink(String) and handed to the open-link button
			// together with the dialog and the edit text.
			ShareFileContinuation mainActivityActionHandler2 = new ShareFileContinuation(1, activity, MainActivity.class, "handlePastedLink", "handlePastedLink(Ljava/lang/String;)V", 0, (byte) 2);
			Dialog dialog = new Dialog(activity);
			EditText appCompatEditText = new EditText(activity);
			appCompatEditText.setHint(activity.getString(R.string.hint_paste_link));
			// 131089 = TYPE_CLASS_TEXT (1) | TYPE_TEXT_VARIATION_URI (16) |
			// TYPE_TEXT_FLAG_MULTI_LINE (131072).
			appCompatEditText.setInputType(131089);
			appCompatEditText.setSingleLine(false);
			appCompatEditText.setMinLines(3);
			appCompatEditText.setMaxLines(5);
			appCompatEditText.setHorizontallyScrolling(false);
			appCompatEditText.setBreakStrategy(1);
			// 8388659 is Gravity.START | Gravity.TOP.
			appCompatEditText.setGravity(8388659);
			appCompatEditText.setText(str);
			LinearLayout linearLayout = new LinearLayout(activity);
			linearLayout.setOrientation(1);
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setColor(activity.getColor(R.color.background));
			gradientDrawable.setCornerRadius(GeneralUtils.dpToPx(activity, 12));
			linearLayout.setBackground(gradientDrawable);
			linearLayout.setPadding(
					GeneralUtils.dpToPx(activity, 24),
					GeneralUtils.dpToPx(activity, 24),
					GeneralUtils.dpToPx(activity, 24),
					GeneralUtils.dpToPx(activity, 24));
			TextView appCompatTextView = new TextView(activity);
			appCompatTextView.setText(activity.getString(R.string.title_paste_link));
			appCompatTextView.setTextColor(activity.getColor(R.color.text_primary));
			appCompatTextView.setTextSize(18.0f);
			appCompatTextView.setTypeface(Typeface.DEFAULT_BOLD);
			linearLayout.addView(appCompatTextView, new LinearLayout.LayoutParams(-1, -2));

			TextView appCompatTextView2 = new TextView(activity);
			appCompatTextView2.setText(activity.getString(R.string.msg_paste_link));
			appCompatTextView2.setTextColor(activity.getColor(R.color.text_secondary));
			appCompatTextView2.setTextSize(14.0f);
			appCompatTextView2.setLineSpacing(0.0f, 1.08f);
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
			layoutParams2.topMargin = GeneralUtils.dpToPx(activity, 16);
			linearLayout.addView(appCompatTextView2, layoutParams2);

			TextView appCompatTextView3 = new TextView(activity);
			appCompatTextView3.setText(activity.getString(R.string.label_link));
			appCompatTextView3.setTextColor(activity.getColor(R.color.text_secondary));
			appCompatTextView3.setTextSize(14.0f);
			appCompatTextView3.setTypeface(Typeface.DEFAULT_BOLD);
			LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
			layoutParams3.topMargin = GeneralUtils.dpToPx(activity, 16);
			linearLayout.addView(appCompatTextView3, layoutParams3);

			LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-1, -2);
			layoutParams5.topMargin = GeneralUtils.dpToPx(activity, 8);
			linearLayout.addView(appCompatEditText, layoutParams5);
			LinearLayout linearLayout2 = new LinearLayout(activity);
			// 8388613 is Gravity.END, so the buttons sit at the end of the row.
			linearLayout2.setGravity(8388613);
			linearLayout2.setOrientation(0);
			linearLayout2.addView(
					CommonHelpers.createButton(
							activity,
							R.string.action_cancel,
							R.color.surface,
							R.color.text_primary,
							new DocumentVisitor(dialog, (byte) 6)),
					new LinearLayout.LayoutParams(-2, GeneralUtils.dpToPx(activity, 48)));
			com.google.android.material.button.MaterialButton createButton = CommonHelpers.createButton(
					activity,
					R.string.action_open_link,
					R.color.app_primary_color,
					R.color.on_primary,
					new DeferredAction(dialog, mainActivityActionHandler2, appCompatEditText, (byte) 4));
			LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(-2, GeneralUtils.dpToPx(activity, 48));
			layoutParams6.setMarginStart(GeneralUtils.dpToPx(activity, 8));
			linearLayout2.addView(createButton, layoutParams6);
			LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-1, -2);
			layoutParams7.topMargin = GeneralUtils.dpToPx(activity, 16);
			linearLayout.addView(linearLayout2, layoutParams7);
			dialog.setContentView(linearLayout);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			// The window is styled only after show().
			Window window = dialog.getWindow();
			if (window != null) {
				// A transparent window background lets the rounded GradientDrawable corners show.
				window.setBackgroundDrawable(new ColorDrawable(0));
				// 16 is SOFT_INPUT_ADJUST_RESIZE, so the dialog resizes when the keyboard opens.
				window.setSoftInputMode(16);
				// Width is min(440dp, screen width minus 40dp). On a 720px screen at density 2
				// that is min(880, 640) = 640px.
				window.setLayout(
						Math.min(
								GeneralUtils.dpToPx(activity, 440),
								activity.getResources().getDisplayMetrics().widthPixels - GeneralUtils.dpToPx(activity, 40)),
						-2);
			}
			break;
		}
		}
		return Unit.INSTANCE;
	}
}
