/*
 * Value object that pairs a result code with the Surface it concerns; equality and hashing use
 * both.
 */
package unnamed;

import android.view.Surface;

public final class SurfaceResult {
    public final byte resultCode;
    public final Surface surface;

    public SurfaceResult(int resultCode, Surface surface) {
        // The code is narrowed to a byte, so only values in -128..127 survive unchanged, and
        // equals compares the narrowed value.
        this.resultCode = (byte) resultCode;
        // A null surface is rejected here, so equals and hashCode can call surface methods without
        // checks.
        if (surface == null) {
            Preconditions.nullValue("Null surface");
            throw null;
        }
        this.surface = surface;
    }

    public final boolean equals(Object obj) {
        if (obj != this) {
            if (obj instanceof SurfaceResult) {
                SurfaceResult surfaceResult = (SurfaceResult) obj;
                if (this.resultCode == surfaceResult.resultCode && this.surface.equals(surfaceResult.surface)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.surface.hashCode() ^ ((this.resultCode ^ 1000003) * 1000003);
    }

    public final String toString() {
        return "Result{resultCode=" + ((int) this.resultCode) + ", surface=" + this.surface + "}";
    }
}
