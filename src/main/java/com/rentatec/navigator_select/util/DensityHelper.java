package com.rentatec.navigator_select.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.rentatec.nk.iface.NK_IImage;
import com.rentatec.nk.iface.NK_ImageFormat;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * Sizes of the app's images on this screen's density.
 */
public class DensityHelper {

	/** Height in pixels of a drawable resource as this screen shows it. */
	public static int getDrawableHeight(int resId, Resources res) {
		return res.getDrawable(resId).getIntrinsicHeight();
	}

	/** A kernel image as a drawable in its own size; config null keeps the image's pixel format. */
	public static Drawable imageToDrawable(NK_IImage image, Bitmap.Config config, Resources res) {
		return imageToDrawable(image, config, res, 1f, 1f);
	}

	/** A kernel image as a drawable, its width and height multiplied by the scales. */
	public static Drawable imageToDrawable(NK_IImage image, Bitmap.Config config, Resources res, float scaleX, float scaleY) {
		if (image == null || image.getSize() == null || image.getData() == null) {
			return null;
		}
		int width = image.getSize().getX();
		int height = image.getSize().getY();
		ByteBuffer data = image.getData().duplicate();
		data.rewind();
		Bitmap bitmap;
		if (image.getFormat() == NK_ImageFormat.FORMAT_RGB565) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			bitmap.copyPixelsFromBuffer(data);
		} else {
			// 32 bits a pixel, alpha and colours as in an Android colour int
			IntBuffer pixels = data.asIntBuffer();
			int[] colors = new int[width * height];
			pixels.get(colors, 0, Math.min(colors.length, pixels.remaining()));
			bitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
		}
		if (config != null && config != bitmap.getConfig()) {
			bitmap = bitmap.copy(config, false);
		}
		if (scaleX != 1f || scaleY != 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scaleX)), Math.max(1, Math.round(height * scaleY)), true);
		}
		return new BitmapDrawable(res, bitmap);
	}
}
