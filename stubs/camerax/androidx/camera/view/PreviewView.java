// Stand-in for CameraX's PreviewView (androidx.camera is served by no registry): a FrameLayout that
// shows the stand-in camera's image (filled and centred, as ImageCapture crops it) and reports
// its view port once it has a size.
package androidx.camera.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Rational;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.camera.core.Preview;
import androidx.camera.core.ViewPort;

public final class PreviewView extends FrameLayout {
    private final ImageView frameView;

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Null until the view is laid out with a size. */
    public ViewPort getViewPort() {
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        return new ViewPort(new Rational(getWidth(), getHeight()));
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return frameSource -> post(() -> frameView.setImageBitmap(BitmapFactory.decodeFile(frameSource.getPath())));
    }
}
