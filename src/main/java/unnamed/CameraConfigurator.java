/*
 * Fills a capture settings builder from a config source. Default capture settings from the source,
 * if present, supply the starting template type, camera callbacks and options. The source's own
 * template type, session capture callback and camera options are then applied on top. INSTANCE is
 * a shared instance with no fields.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.HashSet;

public class CameraConfigurator {
    public static final CameraConfigurator INSTANCE = new CameraConfigurator();

    public void configure(ConfigSource configSource, CaptureSettingsBuilder builder) {
        CaptureSettings defaultSettings = (CaptureSettings) configSource.retrieveOption(UseCaseOptions.DEFAULT_CAPTURE_CONFIG, null);
        OptionBundle options = OptionBundle.EMPTY;
        OptionKey sharedOption = CaptureSettings.SHARED_OPTION;
        new CaptureSettings(new ArrayList(new HashSet()), OptionBundle.snapshotOf(MutableOptionBundle.create()), -1, false, new ArrayList(new ArrayList()), false, new TimeSource(new ArrayMap(ArrayMapWrapper.createEmpty().entries)), null);
        int templateType = -1;
        // With no default settings, options start from OptionBundle.EMPTY and the template type
        // from -1.
        if (defaultSettings != null) {
            templateType = defaultSettings.templateType;
            builder.addCameraCallbacks(defaultSettings.cameraCallbacks);
            options = defaultSettings.options;
        }
        builder.options = MutableOptionBundle.copyOf(options);
        // The source's TEMPLATE_TYPE overrides the default's template; -1 remains only if neither
        // supplies one.
        builder.templateType = (Integer) configSource.retrieveOption(CameraOptions.TEMPLATE_TYPE, templateType);
        // When no session capture callback is configured, a NoOpCaptureCallback is wrapped
        // instead, so a callback holder is always added.
        builder.addCallback(new CaptureCallbackHolder((CameraCaptureSession.CaptureCallback) configSource.retrieveOption(CameraOptions.SESSION_CAPTURE_CALLBACK, new NoOpCaptureCallback())));
        builder.addOptions(CameraOptionsBuilder.from(configSource).build());
    }
}
