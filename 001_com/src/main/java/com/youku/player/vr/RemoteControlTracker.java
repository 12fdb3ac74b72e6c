/*
 * Turns remote direction codes (101 up, 102 down, 103 left, 104 right) into yaw/pitch deltas in
 * degrees passed to a KeyEventListener. It keeps a running negated total so that reset can send it
 * back and undo the accumulated rotation. startKeyEvent scales a pixel step through the dip-based
 * factor also used for touch, while rotate takes degrees directly.
 */
package com.youku.player.vr;

import android.content.Context;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.ViewConfiguration;

import com.youku.player.base.logger.LG;

public class RemoteControlTracker {

	private static final String TAG = "RemoteControlTracker";
	/**
	 * Degrees per dip; setTouchSpeed divides it by the pixel density to get degrees per pixel.
	 */
	public static final float DEFAULT_DEGREES_PER_DPI_FACTOR=0.15333334f;

	private PointF mOffsetDegrees=new PointF();

	private PointF mPxToDegreesFactor=new PointF();

	private PointF mLastTouchPointPx=new PointF();
	private PointF mStartTouchPointPx=new PointF();

	private final float mDipToPx;

	private final float mScrollSlopPx;

	private boolean mIsYawing;

	public interface KeyEventListener {
		void onKeyEvent(float xyawDegrees, float yPitchDegrees);
	}

	private KeyEventListener keyEventListener;
	
    /**
     * Sum of the negated offsets sent so far, wrapped with Java's %, which keeps the sign, so
     * values stay strictly between -360 and 360.
     */
    private float orignX = 0.0f;
    private float orignY = 0.0f;	
	
	private float mMoveStep = 50.0f;

	public RemoteControlTracker(Context context,
			KeyEventListener keyEventListener) {
		this.keyEventListener = keyEventListener;
		mDipToPx=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.getResources().getDisplayMetrics());
		mScrollSlopPx = ViewConfiguration.get(context).getScaledTouchSlop();
		setTouchSpeed(DEFAULT_DEGREES_PER_DPI_FACTOR, DEFAULT_DEGREES_PER_DPI_FACTOR);
	}
	public void setTouchSpeed(float factorX, float factorY) {
		mPxToDegreesFactor.set(factorX / mDipToPx, factorY / mDipToPx);
	}

	public void startKeyEvent(int keyCode) {
		startKeyEvent(keyCode, mMoveStep);
	}

	// Direction codes: 101 up, 102 down, 103 left, 104 right
	public void startKeyEvent(int keyCode, float move) {
		// Stores the absolute value of move, so the step below is never negative and later
		// one-argument calls reuse it.
		setVrVideoDrift(move);
		LG.d(TAG, "startKeyEvent keyCode :" + keyCode);
		float move_x = 0.0f;
		float move_y = 0.0f;
		// Any other code leaves both moves at 0, and the listener is still called with zero
		// offsets.
		if (keyCode == 103) {
			move_x = mMoveStep * -1f;
		} else if (keyCode == 104) {
			move_x = mMoveStep;
		} else if (keyCode == 101) {
			move_y = mMoveStep * -1f;
		} else if (keyCode == 102) {
			move_y = mMoveStep;
		}

		if (keyEventListener != null) {
			// Example: at density 2 the factor is 0.0767 degrees per pixel, so the default step of
			// 50 gives about 3.83 degrees.
			mOffsetDegrees.x = mPxToDegreesFactor.x * move_x;
			mOffsetDegrees.y = mPxToDegreesFactor.y * move_y;

			orignY += mOffsetDegrees.y * -1.0f;
			orignX += mOffsetDegrees.x * -1.0f;

			orignY = orignY % 360.0f;
			orignX = orignX % 360.0f;
			keyEventListener.onKeyEvent(mOffsetDegrees.x, mOffsetDegrees.y);
		}
	}
	
	public void rotate(int direction, float degree) {
		LG.d(TAG, "rotate direction :" + direction);
		float degreeX = 0.0f;
		float degreeY = 0.0f;
		if (direction == 103) {
			degreeX = degree * -1f;
		} else if (direction == 104) {
			degreeX = degree;
		} else if (direction == 101) {
			degreeY = degree * -1f;
		} else if (direction == 102) {
			degreeY = degree;
		}

		if (keyEventListener != null) {
			mOffsetDegrees.x = degreeX;
			mOffsetDegrees.y = degreeY;

			orignY += mOffsetDegrees.y * -1.0f;
			orignX += mOffsetDegrees.x * -1.0f;

			orignY = orignY % 360.0f;
			orignX = orignX % 360.0f;
			keyEventListener.onKeyEvent(mOffsetDegrees.x, mOffsetDegrees.y);
		}
	}

	/**
	 * Sends the accumulated undo offset and then clears it; without a listener, the totals are
	 * kept.
	 */
	public void reset() {
		if (keyEventListener != null) {
			keyEventListener.onKeyEvent(orignX, orignY);
			orignY = 0.0f;
			orignX = 0.0f;
		}
	}

	/**
	 * True when both totals are zero, or when the last offset exactly cancels them.
	 */
	public boolean isReseted() {
		if ((Math.abs(orignX + mOffsetDegrees.x) == 0f && Math
				.abs(orignY + mOffsetDegrees.y) == 0f)
				|| (orignX == 0f && orignY == 0f)) {
			return true;
		}
		return false;
	}
	
	public void setVrVideoDrift(float move) {
		this.mMoveStep = Math.abs(move);
	}	
}
