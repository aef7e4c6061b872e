/*
 * Fetches the ExtraCroppingQuirk entry from the CameraQuirks registry once, at construction, and
 * holds it.
 */
package unnamed;

import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk;

public final class ExtraCroppingQuirkHolder {
    public final ExtraCroppingQuirk extraCroppingQuirk;

    public ExtraCroppingQuirkHolder(byte kind) {
        this.extraCroppingQuirk = (ExtraCroppingQuirk) CameraQuirks.registry.get(ExtraCroppingQuirk.class);
    }
}
