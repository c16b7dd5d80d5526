package com.rentatec.navigator_select.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.rentatec.nk.iface.NK_IImage;
import com.rentatec.nk.iface.NK_ImageFormat;
import com.rentatec.nk.iface.NK_ScreenCoordinates;

import java.nio.ByteBuffer;

/**
 * Sizes of the app's images on this screen's density, and the kernel's images as drawables.
 */
public class DensityHelper {

	/** Height in pixels of a drawable resource as this screen shows it. */
	public static int getDrawableHeight(int resId, Resources res) {
		return res.getDrawable(resId).getIntrinsicHeight();
	}

	/** A kernel image (its pixels) as a drawable; the fallback when there is no image. */
	public static Drawable imageToDrawable(NK_IImage image, Drawable fallback, Resources res) {
		return imageToDrawable(image, fallback, res, 1f, 1f);
	}

	/** A kernel image as a drawable, scaled by the factors. */
	public static Drawable imageToDrawable(NK_IImage image, Drawable fallback, Resources res, float scaleX, float scaleY) {
		ByteBuffer data = image == null ? null : image.getData();
		if (data == null || image.getFormat() == NK_ImageFormat.FORMAT_TEXTURE) {
			return fallback;
		}
		NK_ScreenCoordinates size = image.getSize();
		Bitmap bitmap = Bitmap.createBitmap(size.getX(), size.getY(),
				image.getFormat() == NK_ImageFormat.FORMAT_RGB565 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
		data.rewind();
		bitmap.copyPixelsFromBuffer(data);
		if (scaleX != 1f || scaleY != 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(size.getX() * scaleX)),
					Math.max(1, Math.round(size.getY() * scaleY)), true);
		}
		return new BitmapDrawable(res, bitmap);
	}
}
