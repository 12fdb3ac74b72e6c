/*
 * Converts single-pointer drags on a view into per-move yaw/pitch deltas in degrees, and converts
 * taps into onClick. It claims the gesture from parent views while handling it. Each delta is
 * measured from the previous move event and scaled by degrees per pixel.
 */
package com.youku.player.vr;

import android.content.Context;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class TouchTracker implements View.OnTouchListener {
	public static final float DEFAULT_DEGREES_PER_DPI_FACTOR = 0.15333334f;

	private PointF mOffsetDegrees=new PointF();

	private PointF mPxToDegreesFactor=new PointF();

	private PointF mLastTouchPointPx=new PointF();
	private PointF mStartTouchPointPx=new PointF();

	private final float mDipToPx;

	private final float mScrollSlopPx;

	private final TouchEventListener mTouchEventListener;

	private boolean mIsYawing;
	
	public interface TouchEventListener{
		void onTouch(float xyawDegrees,float yPitchDegrees);
		void onClick();
	}
	
	public TouchTracker(Context context, TouchEventListener listener) {
		mTouchEventListener=listener;
		mDipToPx=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.getResources().getDisplayMetrics());
		mScrollSlopPx = ViewConfiguration.get(context).getScaledTouchSlop();
		setTouchSpeed(DEFAULT_DEGREES_PER_DPI_FACTOR, DEFAULT_DEGREES_PER_DPI_FACTOR);
	}

	
	public void setTouchSpeed(float factorX,float factorY) {
		// Setting both factors to 0 turns rotation off, and ACTION_MOVE then hands the gesture
		// back to the parent.
		mPxToDegreesFactor.set(factorX / mDipToPx, factorY / mDipToPx);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) 
	{
		switch (event.getAction()) 
		{
			case MotionEvent.ACTION_DOWN:
				mStartTouchPointPx.set(event.getX(), event.getY());
				mLastTouchPointPx.set(event.getX(), event.getY());

				// Keeps parent scrolling containers from intercepting the drag.
				view.getParent().requestDisallowInterceptTouchEvent(true);
				
				mIsYawing = false;

				return true;

			case MotionEvent.ACTION_MOVE:
				// mIsYawing latches once horizontal travel from the down point exceeds the touch
				// slop; until then, the disabled check repeats on every move.
				if(!mIsYawing)
				{
					// touch rotation disabled: let the parent handle the event
					if(mPxToDegreesFactor.x==0&&mPxToDegreesFactor.y==0)
					{
						view.getParent().requestDisallowInterceptTouchEvent(false);
						return false;
					}
					
					float dx=Math.abs(event.getX() - mStartTouchPointPx.x);
					if(dx>mScrollSlopPx)
					{
						mIsYawing=true;
					}
				}

				// Offsets are sent even before the slop is exceeded; e.g. 10 px to the right at
				// density 2 gives about 0.77 degrees of yaw.
				mOffsetDegrees.x = mPxToDegreesFactor.x * (event.getX() - mLastTouchPointPx.x);
				mOffsetDegrees.y = mPxToDegreesFactor.y * (event.getY() - mLastTouchPointPx.y);


				if(mTouchEventListener!=null)
					mTouchEventListener.onTouch(mOffsetDegrees.x, mOffsetDegrees.y);

				mLastTouchPointPx.set(event.getX(), event.getY());

				return true;
				
			case MotionEvent.ACTION_UP:
				// Counts as a tap when both axes moved less than the slop from the down point,
				// whether or not yawing started.
				if(Math.abs(event.getX()-mStartTouchPointPx.x)<mScrollSlopPx&&Math.abs(event.getY()-mStartTouchPointPx.y)<mScrollSlopPx)
				{
					if(mTouchEventListener!=null)
						mTouchEventListener.onClick();
				}
				view.getParent().requestDisallowInterceptTouchEvent(false);
				return true;
		// Other actions, including ACTION_CANCEL, return false without calling
		// requestDisallowInterceptTouchEvent.
		default:
			return false;
		}
	}

}
