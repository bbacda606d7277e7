package draderel.whac;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Immutable image over an android.graphics.Bitmap. Only NO_TRANSFORM and MIRROR are accepted
 * when cutting a region, as in Graphics.drawRegion; other values make it throw.
 */
public class Image {

	private Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Decodes PNG data; data that can't be decoded throws IllegalArgumentException.
	 */
	public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, imageOffset, imageLength);

		if(bitmap == null){
			throw new IllegalArgumentException("Image data can't be decoded");
		}

		return new Image(bitmap);
	}

	/**
	 * Cuts the width x height region at x, y out of image; MIRROR flips it horizontally.
	 */
	public static Image createImage(Image image, int x, int y, int width, int height, int transform) {
		if(transform == Graphics.NO_TRANSFORM){
			return new Image(Bitmap.createBitmap(image.bitmap, x, y, width, height));
		}
		else if(transform == Graphics.MIRROR){
			Matrix matrix = new Matrix();
			matrix.setScale(-1f, 1f);

			return new Image(Bitmap.createBitmap(image.bitmap, x, y, width, height, matrix, false));
		}

		throw new UnsupportedOperationException("Transform not supported: " + transform);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/**
	 * Same argument order as Bitmap.getPixels; the pixels come as non-premultiplied ARGB.
	 */
	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Replaces the bitmap by a copy in the given config; the old bitmap may be shared with another
	 * image, so it is not recycled.
	 */
	public void convertToBitmapConfig(Bitmap.Config config) {
		if(bitmap.getConfig() != config){
			bitmap = bitmap.copy(config, false);
		}
	}
}
