package com.rentatec.navigator_select.hmi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.rentatec.navigator_select.util.fragments.NaviMapFragment;
import com.rentatec.nk.iface.NK_IImage;
import com.rentatec.nk.iface.NK_ImageFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The view the kernel draws the map into; it reports its size to the map fragment and shows the
 * kernel's last main image.
 */
public class MapView extends View {

	private final NaviMapFragment fragment;
	private Bitmap image;

	public MapView(Context context, NaviMapFragment fragment) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fragment.onMapSizeChanged(w, h);
	}

	/** Shows the kernel's image (little-endian RGB565 or ARGB8888 pixels); null keeps the last one. */
	public void setImage(NK_IImage kernelImage) {
		if (kernelImage == null || kernelImage.getFormat() == null) {
			return;
		}
		int width = kernelImage.getSize().getX();
		int height = kernelImage.getSize().getY();
		ByteBuffer data = kernelImage.getData().duplicate();
		data.order(ByteOrder.LITTLE_ENDIAN).rewind();
		int[] pixels = new int[width * height];
		if (kernelImage.getFormat() == NK_ImageFormat.FORMAT_RGB565) {
			for (int i = 0; i < pixels.length; i++) {
				int c = data.getShort() & 0xFFFF;
				int r = c >> 11 & 0x1F, g = c >> 5 & 0x3F, b = c & 0x1F;
				pixels[i] = 0xFF000000 | (r << 3 | r >> 2) << 16 | (g << 2 | g >> 4) << 8 | (b << 3 | b >> 2);
			}
		} else {
			data.asIntBuffer().get(pixels);
		}
		image = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		invalidate();
	}

	public Bitmap getImage() {
		return image;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (image != null) {
			canvas.drawBitmap(image, 0, 0, null);
		}
	}
}
