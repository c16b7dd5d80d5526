package com.rentatec.nk.iface;

/** A point (or a size) on the screen, in pixels. */
public class NK_ScreenCoordinates {
	public NK_ScreenCoordinates(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() { return x; }

	public int getY() { return y; }

	private int x;
	private int y;
}
