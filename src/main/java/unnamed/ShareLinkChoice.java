/*
 * Drives the "share a link" flow through nested action sheets, with every step a new
 * ShareLinkChoice. Kind 3 asks for a lifetime and passes 1, 7 or 30 days into a kind 0 choice.
 * Kind 0 offers a QR code or a text, each keeping those days. Kinds 1 and 2 then ask the activity
 * to update the file with that lifetime.
 */
package unnamed;

import com.valrirel.MainActivity;
import com.valrirel.R;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The choices of a file row's "share a link", chosen by kind. 3: how long the link stays valid.
 * 0: those days were chosen; how to hand the link on. 1: a share link of that lifetime as a QR
 * code. 2: the same as a text to send.
 */
public final class ShareLinkChoice implements Function0<Unit> {
   public final MainActivity activity;
   public final FileItem file;
   public final Integer days;
   public final byte kind;

   public ShareLinkChoice(MainActivity activity, FileItem file, Integer days, byte kind) {
      this.activity = activity;
      this.file = file;
      this.days = days;
      this.kind = kind;
   }

   @Override
   public Unit invoke() {
      MainActivity activity = this.activity;
      FileItem file = this.file;
      switch (this.kind) {
      case 3:
         // The lifetimes are fixed day counts: a day, a week and a month give 1, 7 and 30.
         LinkDialogs.showActionSheet(activity, activity.getString(R.string.share_expiry_title), Arrays.asList(
               new ActionItem(activity.getString(R.string.share_expiry_day), null, new ShareLinkChoice(activity, file, 1, (byte) 0)),
               new ActionItem(activity.getString(R.string.share_expiry_week), null, new ShareLinkChoice(activity, file, 7, (byte) 0)),
               new ActionItem(activity.getString(R.string.share_expiry_month), null, new ShareLinkChoice(activity, file, 30, (byte) 0))), null);
         break;
      case 0:
         // The file's name titles the sheet, and the days chosen earlier travel on unchanged.
         LinkDialogs.showActionSheet(activity, file.name, Arrays.asList(
               new ActionItem(activity.getString(R.string.share_link_qr), R.drawable.ic_qr_code, new ShareLinkChoice(activity, file, this.days, (byte) 1)),
               new ActionItem(activity.getString(R.string.share_send_link), R.drawable.ic_link, new ShareLinkChoice(activity, file, this.days, (byte) 2))), null);
         break;
      // Kinds 1 and 2, and any other value, end here, and this same kind is handed to
      // ProfileActionCallback.
      default:
         // ProfileActionCallback kind 1 shows the link as a QR code, kind 2 sends it as text.
         activity.updateFileWithRevision(file, this.days, new ProfileActionCallback(activity, file, this.kind));
      }
      return Unit.INSTANCE;
   }
}
