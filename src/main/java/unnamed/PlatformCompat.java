/*
 * Static wrappers around Android platform calls. They enable TLS session tickets on a socket, get
 * the Downloads collection URI and set stable or system-window insets on a WindowInsets builder.
 */
package unnamed;

import android.graphics.Insets;
import android.net.Uri;
import android.net.ssl.SSLSockets;
import android.provider.MediaStore;
import android.view.WindowInsets;

import javax.net.ssl.SSLSocket;

public abstract class PlatformCompat {
    public static void enableSessionTickets(SSLSocket socket) {
        SSLSockets.setUseSessionTickets(socket, true);
    }

    public static Uri getDownloadsUri() {
        // "external_primary" is MediaStore's name for the primary shared storage volume.
        return MediaStore.Downloads.getContentUri("external_primary");
    }

    public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

    public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }
}
