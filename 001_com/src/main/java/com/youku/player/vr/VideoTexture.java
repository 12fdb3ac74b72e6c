/*
 * Runs a dedicated thread that sets up SphereRenderer on the given Surface, then creates a
 * SurfaceTexture on the renderer's texture so video frames can be decoded into it. It draws in a
 * loop until stopped. onFrameAvailable only raises a flag; the loop checks it under the object's
 * lock and, when set, updates the texture and its transform before drawing. The remaining methods
 * forward settings to the renderer or toggle the paused and running flags that the loop polls.
 */
package com.youku.player.vr;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.youku.player.base.logger.LG;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@TargetApi(11)
public class VideoTexture implements SurfaceTexture.OnFrameAvailableListener,Runnable
{
	private static final String TAG = "VideoTexture";
	// Set from other threads and read by the render loop.
	private volatile boolean mIsPaused;
	private volatile boolean mIsRunning;
	/**
	 * Guarded by synchronized(this): set by the frame callback, then read and cleared by the
	 * render thread.
	 */
	private boolean mIsFrameAvailable;
	private Surface mSurface;
	private float []mVideoTextureTransform;
	private SurfaceTexture mSurfaceTexture;
	private SphereRenderer mRender;
	/**
	 * Counted down once init has created the SurfaceTexture, letting getSurfaceTexture return it.
	 */
	private CountDownLatch mInitEvent=new CountDownLatch(1);

	public VideoTexture(Surface surface,Context context)
	{
		mSurface = surface;
		mIsRunning = true;
		mIsPaused = false;
		mVideoTextureTransform=new float[16];
		mIsFrameAvailable=false;
		mRender =new SphereRenderer(context);
		mRender.startHeadTracking();
		// init, every draw, and deinit all run on this thread, not on the caller's.
		new Thread(this).start();
	}

	public SurfaceTexture getSurfaceTexture() throws InterruptedException
	{
		// Waits at most 2 s; if init has not finished by then, mSurfaceTexture is still null and
		// null is returned.
		mInitEvent.await(2000, TimeUnit.MILLISECONDS);
		return mSurfaceTexture;
	}
	public  void start()
	{
		mIsPaused = false;
		mRender.startHeadTracking();
	}
	public  void stop()
	{
		// The loop exits after its current pass, then deinit runs on the render thread; the thread
		// ends, so start cannot resume drawing.
		mIsRunning = false;
		mRender.stopHeadTracking();
	}
	public  void pause()
	{
		mIsPaused = true;
		mRender.stopHeadTracking();
	}
	public void setBinocular(boolean isBinocular)
	{
		mRender.setBinocular(isBinocular);
	}
	public boolean isBinocular()
	{
		return mRender.isBinocular();
	}
	public  void setSurfaceSize(int width,int height)
	{
		mRender.setSurfaceSize(width, height);
	}
	
	public void setDistortionEnabled(boolean distortionEnabled) {
		mRender.setDistortionEnabled(distortionEnabled);
	}
	
    public void setYawPitchOffset(float yaw, float pitch) {
    	LG.d(TAG, "setYawPitchOffset yaw : " + yaw + " ,pitch : " + pitch);
        mRender.setYawPitchOffset(yaw, pitch);
    }
	
	private void init()
	{
		mRender.init(mSurface);
		mSurfaceTexture = new SurfaceTexture(mRender.getTextureId());
		mSurfaceTexture.setOnFrameAvailableListener(this);
		mInitEvent.countDown();

	}
	
	@TargetApi(14)
	private void deinit()
	{
		mRender.deinit();
		mSurfaceTexture.release();
		mSurfaceTexture.setOnFrameAvailableListener(null);
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) 
	{
		synchronized (this) 
		{
			mIsFrameAvailable=true;
		}
	}

	@Override
	public void run() 
	{
		init();
		while(mIsRunning)
		{
			if(!mIsPaused)
			{
				synchronized (this) 
				{
					if(mIsFrameAvailable)
					{
						// Latches the newest frame into the texture, then reads the matching
						// texture-coordinate transform for drawFrame.
						mSurfaceTexture.updateTexImage();
						mSurfaceTexture.getTransformMatrix(mVideoTextureTransform);
						mIsFrameAvailable=false;
					}
				}
				// Draws on every pass even without a new frame, reusing the last transform; while
				// paused, the loop keeps polling without drawing.
				mRender.drawFrame(mVideoTextureTransform);
			}
		}
		deinit();
	}
	@Override
	protected void finalize() throws Throwable 
	{
		super.finalize();
	}

}
