package com.google.vrtoolkit.cardboard;

/**
 * Stand-in for the Cardboard VR toolkit's HeadMountedDisplay: the phone's screen and the viewer
 * it sits in.
 */
public class HeadMountedDisplay {
	private final ScreenParams screenParams;
	private final CardboardDeviceParams cardboardDeviceParams;

	public HeadMountedDisplay(ScreenParams screenParams, CardboardDeviceParams cardboardDeviceParams) {
		this.screenParams = screenParams;
		this.cardboardDeviceParams = cardboardDeviceParams;
	}

	public ScreenParams getScreenParams() {
		return screenParams;
	}

	public CardboardDeviceParams getCardboardDeviceParams() {
		return cardboardDeviceParams;
	}
}
