/*
 * Mutable holder for a crop mode, an aspect ratio and a target width and height.
 */
package unnamed;

import android.util.Rational;

public final class CropRatioSpec {
	public int mode;
	public Rational aspectRatio;
	public int targetWidth;
	public int targetHeight;
}
