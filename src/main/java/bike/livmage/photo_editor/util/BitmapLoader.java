package bike.livmage.photo_editor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * State is kept in fields between steps, so an instance runs one load at a time.
 */
public class BitmapLoader {

	private Bitmap bitmap = null;
	private int targetWidth;
	private int targetHeight;
	private float rotation;
	private int maxSide;

	/**
	 * Loads and scales the bitmap to the max side length.
	 *
	 * @param filePath Path to file
	 * @param maxSideLen max side length
	 * @return Returns the sampled, scaled and rotated bitmap or null if the file was not found or
	 * is not an image.
	 */
	public Bitmap load(String filePath, int maxSideLen) {
		maxSide = maxSideLen;
		rotation = readRotation(filePath);
		// Rotation and target size must be set before decodeScaled reads them.
		computeTargetSize(filePath);
		bitmap = decodeScaled(filePath);
		return bitmap;
	}

	private float readRotation(String filePath) {
		try {
			int orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			// Example: 6 = 90 degrees
			if (orientation == 6) return 90f;
			if (orientation == 3) return 180f;
			if (orientation == 8) return 270f;

		} catch (IOException e) {
			e.printStackTrace();
		}
		// A missing tag, an unreadable file or any other orientation value means no rotation.
		return 0f;
	}

	private void computeTargetSize(String srcPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);

		// Example: 4000x3000 with maxSide 1000 gives ratio 1.333 and a target of 1000x750. Square
		// and portrait images take the else branch.
		float ratio = (float) opts.outWidth / (float) opts.outHeight;
		float w, h;
		if (ratio > 1) {
			w = maxSide;
			h = w / ratio;
		} else {
			h = maxSide;
			w = h * ratio;
		}

		// Fractions are truncated, e.g. 1000/1.5 = 666.67 becomes 666.
		targetWidth = (int) w;
		targetHeight = (int) h;
	}

	private Bitmap decodeScaled(String srcPath) {
		try {
			// Decode bounds
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			try (FileInputStream in = new FileInputStream(srcPath)) {
				BitmapFactory.decodeStream(in, null, opts);
			}

			// Compute scaling
			int currentWidth = opts.outWidth;
			int currentHeight = opts.outHeight;
			int sampleScale = 1;

			int desiredWidth = targetWidth;
			int desiredHeight = targetHeight;

			// Halves only while the result stays above the target width. Example: 4000 wide,
			// target 1000 gives sample 2 (2000 wide), so the matrix only ever shrinks.
			while (currentWidth / 2 > desiredWidth) {
				currentWidth /= 2;
				currentHeight /= 2;
				sampleScale *= 2;
			}

			// Decode with scaling
			opts.inJustDecodeBounds = false;
			opts.inDither = false;
			opts.inSampleSize = sampleScale;
			opts.inScaled = false;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

			Bitmap srcBitmap;
			try (FileInputStream in = new FileInputStream(srcPath)) {
				srcBitmap = BitmapFactory.decodeStream(in, null, opts);
			}
			if (srcBitmap == null) {
				return null;
			}

			// Matrix to scale
			Matrix matrix = new Matrix();

			float xScaling = (float) desiredWidth / currentWidth;
			float yScaling = (float) desiredHeight / currentHeight;
			matrix.postScale(xScaling, yScaling);
			// The rotation is applied after the scale, so for 90 and 270 the returned width and
			// height are swapped.
			matrix.postRotate(rotation);

			return Bitmap.createBitmap(srcBitmap, 0, 0,srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
		} catch (IOException e) {
		}
		// Also reached when the file is not found or can't be read.
		return null;
	}
}
