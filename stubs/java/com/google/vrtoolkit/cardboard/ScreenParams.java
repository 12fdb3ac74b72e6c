package com.google.vrtoolkit.cardboard;

import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Stand-in for the Cardboard VR toolkit's ScreenParams: the screen's size in pixels (held in
 * landscape, as in a viewer) and in meters, from the display's metrics, and the border between
 * the screen and the viewer's tray.
 */
public class ScreenParams {
	private static final float METERS_PER_INCH = 0.0254f;
	private static final float DEFAULT_BORDER_SIZE_METERS = 0.003f;

	private final int width;
	private final int height;
	private final float widthMeters;
	private final float heightMeters;
	private float borderSizeMeters = DEFAULT_BORDER_SIZE_METERS;

	public ScreenParams(Display display) {
		DisplayMetrics metrics = new DisplayMetrics();
		display.getRealMetrics(metrics);
		boolean landscape = metrics.widthPixels >= metrics.heightPixels;
		width = landscape ? metrics.widthPixels : metrics.heightPixels;
		height = landscape ? metrics.heightPixels : metrics.widthPixels;
		float xdpi = landscape ? metrics.xdpi : metrics.ydpi;
		float ydpi = landscape ? metrics.ydpi : metrics.xdpi;
		widthMeters = width / xdpi * METERS_PER_INCH;
		heightMeters = height / ydpi * METERS_PER_INCH;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public float getWidthMeters() {
		return widthMeters;
	}

	public float getHeightMeters() {
		return heightMeters;
	}

	public float getBorderSizeMeters() {
		return borderSizeMeters;
	}
}
