/*
 * Wraps a raw pixel buffer as an NK_IImage, inferring the pixel format from how many bytes it
 * holds for the given width and height. The object id is fixed at 0 and discard does nothing.
 */
package com.rentatec.nk.server;

import com.rentatec.nk.iface.NK_IImage;
import com.rentatec.nk.iface.NK_ImageFormat;
import com.rentatec.nk.iface.NK_ScreenCoordinates;
import com.rentatec.nk.impl.InterfaceId;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Image implements NK_IImage {

	private ByteBuffer buffer;
	private byte[] data;
	private NK_ScreenCoordinates size;
	private NK_ImageFormat format;
	
	private Image(int w, int h, byte[] data) {
		// Two bytes per pixel gives RGB565 and four gives ARGB8888; with w=2 and h=3, 12 bytes is
		// RGB565 and 24 is ARGB8888. Any other length leaves format, buffer and size null.
		if (data.length == w * 2 * h) {
			format = NK_ImageFormat.FORMAT_RGB565;
		} else if (data.length == w * 4 * h) {
			format = NK_ImageFormat.FORMAT_ARGB8888;
		}
		if (format != null) {
			this.data = data;
			buffer = ByteBuffer.wrap(this.data);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			size = new NK_ScreenCoordinates(w,  h);
		}
	}
	
	private Image(int w, int h, ByteBuffer b) {
		// Capacity, not remaining bytes, is compared, and the caller's own buffer has its byte
		// order switched to little-endian.
		if (b.capacity() == w * 2 * h) {
			format = NK_ImageFormat.FORMAT_RGB565;
		} else if (b.capacity() == w * 4 * h) {
			format = NK_ImageFormat.FORMAT_ARGB8888;
		}
		if (format != null) {
			buffer = b;
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			size = new NK_ScreenCoordinates(w,  h);
		}
	}
	
	@Override
	public int getClassId() {
		return InterfaceId.IF_IMAGE.ordinal();
	}

	@Override
	public int getObjectId() {
		return 0;
	}

	@Override
	public void discard() {
	}
	
	@Override
	public ByteBuffer getData() {
		return buffer;
	}

	@Override
	public NK_ScreenCoordinates getSize() {
		return size;
	}

	@Override
	public NK_ImageFormat getFormat() {
		return format;
	}
}
