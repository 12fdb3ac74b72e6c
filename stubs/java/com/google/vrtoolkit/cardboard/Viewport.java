package com.google.vrtoolkit.cardboard;

/**
 * Stand-in for the Cardboard VR toolkit's Viewport: one eye's rectangle on the screen, in pixels.
 */
public class Viewport {
	public int x;
	public int y;
	public int width;
	public int height;

	public void setViewport(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
