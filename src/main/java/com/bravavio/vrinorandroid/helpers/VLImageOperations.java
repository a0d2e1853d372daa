package com.bravavio.vrinorandroid.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class VLImageOperations {

	/** blurRenderScript
	 *
	 * Blurs the bitmap (a box blur over rows, then columns) and lays the colour over it
	 *
	 * @return	a new bitmap, blurred and tinted
	 */
	public static Bitmap blurRenderScript(Bitmap image, int radius, int color) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width * height];
		image.getPixels(pixels, 0, width, 0, 0, width, height);

		int[] rows = new int[pixels.length];
		boxBlur(pixels, rows, width, height, 1, width, radius);
		boxBlur(rows, pixels, height, width, width, 1, radius);

		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		new Canvas(result).drawColor(color);
		return result;
	}

	// averages each pixel with its neighbours up to radius along one direction (step), for each line (lineStep)
	private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, count = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
					int p = in[start + k * step];
					a += p >>> 24;
					r += (p >> 16) & 0xFF;
					g += (p >> 8) & 0xFF;
					b += p & 0xFF;
					count++;
				}
				out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
			}
		}
	}
}
