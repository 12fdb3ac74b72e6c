/*
 * Renders 360-degree video by drawing the video's external texture on the inside of a sphere, with
 * the eye at the sphere's centre. Sensor callbacks write a head matrix under a lock. drawFrame
 * copies that matrix, adds the accumulated yaw and pitch offsets as a model rotation, and then
 * draws one full view, two side-by-side halves, or two eye views from the distortion helper. init
 * has to run on the rendering thread before drawFrame, and deinit after it, because the EGL
 * context is made current on that thread and every GL call depends on it.
 */
package com.youku.player.vr;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.Viewport;
import com.youku.player.base.logger.LG;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * 全景视频渲染：视频纹理贴在球面内侧，视角由陀螺仪（头部跟踪）加上遥控/触摸的偏移决定。
 * 双目时左右分屏，开启畸变时由 DistortionRendererHelper 给出两眼的视图、视口和投影。
 * init、drawFrame、deinit 都在 VideoTexture 的渲染线程里调用，EGL 上下文属于该线程。
 */
@TargetApi(17)
public class SphereRenderer implements SensorEventListener {
	private static final String TAG = "SphereRenderer";
	/**
	 * The sphere's radius of 10 lies between the near plane at 0.1 and the far plane at 100, so
	 * the whole sphere stays inside the view volume.
	 */
	private static final float Z_NEAR = 0.1f;
	private static final float Z_FAR = 100.0f;
	private static final float FOV_Y = 90.0f;
	private static final float RADIUS = 10.0f;
	/**
	 * 50 by 50 gives 51 × 51 = 2601 vertices, far below the largest value a short index can hold,
	 * and 50 × 50 × 6 = 15000 indices.
	 */
	private static final int ROWS = 50;
	private static final int COLS = 50;

	/**
	 * The vertex shader applies the SurfaceTexture's texture matrix to each coordinate, and the
	 * fragment shader samples an external OES texture.
	 */
	private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n"
			+ "uniform mat4 uTexMatrix;\n"
			+ "attribute vec4 aPosition;\n"
			+ "attribute vec4 aTexCoord;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "  gl_Position = uMVPMatrix * aPosition;\n"
			+ "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
			+ "}\n";
	private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
			+ "precision mediump float;\n"
			+ "uniform samplerExternalOES sTexture;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
			+ "}\n";

	private final Context mContext;
	private final SensorManager mSensorManager;
	/**
	 * The sensor thread writes this and the render thread reads it, and every access locks on this
	 * array itself.
	 */
	private final float[] mHeadView = new float[16];
	private final float[] mRotation = new float[16];
	private boolean mTracking;

	/**
	 * Volatile because these are set from other threads while drawFrame reads them on the render
	 * thread.
	 */
	private volatile float mYaw;
	private volatile float mPitch;
	private volatile boolean mBinocular;
	private volatile boolean mDistortionEnabled;
	private volatile int mWidth;
	private volatile int mHeight;
	private DistortionRendererHelper mDistortionHelper;

	private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
	private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
	private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;
	private int mProgram;
	private int mTextureId;
	private int mPositionHandle;
	private int mTexCoordHandle;
	private int mMVPHandle;
	private int mTexMatrixHandle;
	private FloatBuffer mVertices;
	private FloatBuffer mTexCoords;
	private ShortBuffer mIndices;
	private int mIndexCount;

	/**
	 * Scratch matrices used only on the render thread; mHead holds the snapshot of mHeadView taken
	 * at the start of each frame.
	 */
	private final float[] mHead = new float[16];
	private final float[] mModel = new float[16];
	private final float[] mProjection = new float[16];
	private final float[] mTemp = new float[16];
	private final float[] mMVP = new float[16];

	public SphereRenderer(Context context) {
		mContext = context;
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Stays identity until the first sensor event, so the view looks straight ahead when
		// tracking is off.
		Matrix.setIdentityM(mHeadView, 0);
		buildSphere();
	}

	public synchronized void startHeadTracking() {
		if (mTracking || mSensorManager == null) {
			return;
		}
		// The game rotation vector, which does not use the magnetometer, is preferred, and the
		// plain rotation vector is the fallback.
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
		if (sensor == null) {
			sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		}
		if (sensor == null) {
			LG.d(TAG, "startHeadTracking no rotation sensor.");
			return;
		}
		// mTracking takes the registration result, so after a failed registration a later call can
		// try again and stopHeadTracking does nothing.
		mTracking = mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public synchronized void stopHeadTracking() {
		if (mTracking) {
			mSensorManager.unregisterListener(this);
			mTracking = false;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		SensorManager.getRotationMatrixFromVector(mRotation, event.values);
		synchronized (mHeadView) {
			// 横屏：设备 y 轴朝上，再转 90 度使视线水平
			SensorManager.remapCoordinateSystem(mRotation, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, mHeadView);
			Matrix.rotateM(mHeadView, 0, 90.0f, 1.0f, 0.0f, 0.0f);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void setBinocular(boolean isBinocular) {
		mBinocular = isBinocular;
	}

	public boolean isBinocular() {
		return mBinocular;
	}

	public void setDistortionEnabled(boolean distortionEnabled) {
		mDistortionEnabled = distortionEnabled;
	}

	public void setSurfaceSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/**
	 * 偏移为增量（度），累加到当前视角上。
	 */
	public void setYawPitchOffset(float yaw, float pitch) {
		// Offsets add up without a limit; two calls with a yaw of 10 leave a yaw of 20 degrees,
		// which drawFrame applies as the model rotation.
		mYaw += yaw;
		mPitch += pitch;
	}

	/**
	 * Zero until init has generated the texture on the render thread.
	 */
	public int getTextureId() {
		return mTextureId;
	}

	public void init(Surface surface) {
		mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		EGL14.eglInitialize(mEglDisplay, version, 0, version, 1);
		int[] configAttribs = { EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE };
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		// Only the first matching config is taken, and it is used for both the context and the
		// window surface, so the two stay compatible.
		EGL14.eglChooseConfig(mEglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0);
		int[] contextAttribs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
		mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
		mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, configs[0], surface, new int[] { EGL14.EGL_NONE }, 0);
		// Making the context current is what lets every later GL call on this thread work,
		// including those in drawFrame.
		EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
		// A size set through setSurfaceSize before init is kept; only a missing size is read from
		// the window surface.
		if (mWidth == 0 || mHeight == 0) {
			int[] size = new int[1];
			EGL14.eglQuerySurface(mEglDisplay, mEglSurface, EGL14.EGL_WIDTH, size, 0);
			mWidth = size[0];
			EGL14.eglQuerySurface(mEglDisplay, mEglSurface, EGL14.EGL_HEIGHT, size, 0);
			mHeight = size[0];
		}

		mProgram = createProgram();
		mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
		mTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
		mMVPHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
		mTexMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uTexMatrix");

		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		mTextureId = textures[0];
		// External OES textures allow only clamp-to-edge wrapping and no mipmaps, so linear
		// filtering and clamped edges are used.
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		LG.d(TAG, "init width : " + mWidth + " ,height : " + mHeight + " ,textureId : " + mTextureId);
	}

	public void deinit() {
		// Returns early if init never ran or deinit already ran, so a repeated call does nothing.
		if (mEglDisplay == EGL14.EGL_NO_DISPLAY) {
			return;
		}
		// The GL objects are deleted while the context is still current, before it is released and
		// destroyed.
		GLES20.glDeleteTextures(1, new int[] { mTextureId }, 0);
		GLES20.glDeleteProgram(mProgram);
		EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
		EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
		EGL14.eglDestroyContext(mEglDisplay, mEglContext);
		EGL14.eglTerminate(mEglDisplay);
		// Resetting the handles makes drawFrame skip all work until init runs again.
		mEglDisplay = EGL14.EGL_NO_DISPLAY;
		mEglContext = EGL14.EGL_NO_CONTEXT;
		mEglSurface = EGL14.EGL_NO_SURFACE;
	}

	/**
	 * @param textureTransform SurfaceTexture 给出的纹理变换矩阵
	 */
	public void drawFrame(float[] textureTransform) {
		if (mEglSurface == EGL14.EGL_NO_SURFACE) {
			return;
		}
		// A copy taken under the lock gives the frame one consistent head pose even if the sensor
		// updates during the draw.
		synchronized (mHeadView) {
			System.arraycopy(mHeadView, 0, mHead, 0, 16);
		}
		Matrix.setIdentityM(mModel, 0);
		// rotateM multiplies on the right, so the model is pitch × yaw: a vertex is turned by yaw
		// about y first, then by pitch about x.
		Matrix.rotateM(mModel, 0, mPitch, 1.0f, 0.0f, 0.0f);
		Matrix.rotateM(mModel, 0, mYaw, 0.0f, 1.0f, 0.0f);

		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		// Distortion is used only in binocular mode; without binocular the flag is ignored.
		if (mBinocular && mDistortionEnabled) {
			if (mDistortionHelper == null) {
				mDistortionHelper = new DistortionRendererHelper(mContext, false);
			}
			// The head pose goes to the helper before the eye views are read; each eye then
			// supplies its own viewport, view and projection.
			mDistortionHelper.beforeDrawFrame(mHead);
			drawEye(mDistortionHelper.getLeftEye(), textureTransform);
			drawEye(mDistortionHelper.getRightEye(), textureTransform);
			mDistortionHelper.afterDrawFrame();
		} else if (mBinocular) {
			// Each half has its own aspect ratio; with a width of 1921 the left view is 960 wide
			// and the right one 961, so no column is left out.
			int half = mWidth / 2;
			Matrix.perspectiveM(mProjection, 0, FOV_Y, (float) half / mHeight, Z_NEAR, Z_FAR);
			draw(0, 0, half, mHeight, mHead, mProjection, textureTransform);
			draw(half, 0, mWidth - half, mHeight, mHead, mProjection, textureTransform);
		} else {
			Matrix.perspectiveM(mProjection, 0, FOV_Y, (float) mWidth / mHeight, Z_NEAR, Z_FAR);
			draw(0, 0, mWidth, mHeight, mHead, mProjection, textureTransform);
		}
		EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
	}

	private void drawEye(Eye eye, float[] textureTransform) {
		Viewport vp = eye.getViewport();
		// The eye's view matrix takes the place of the plain head pose, and its perspective uses
		// the same near and far planes as the other modes.
		draw(vp.x, vp.y, vp.width, vp.height, eye.getEyeView(), eye.getPerspective(Z_NEAR, Z_FAR), textureTransform);
	}

	private void draw(int x, int y, int width, int height, float[] view, float[] projection, float[] textureTransform) {
		GLES20.glViewport(x, y, width, height);
		// MVP = projection × view × model, so the yaw and pitch offsets turn the sphere before the
		// head pose is applied.
		Matrix.multiplyMM(mTemp, 0, view, 0, mModel, 0);
		Matrix.multiplyMM(mMVP, 0, projection, 0, mTemp, 0);

		GLES20.glUseProgram(mProgram);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
		GLES20.glUniformMatrix4fv(mMVPHandle, 1, false, mMVP, 0);
		GLES20.glUniformMatrix4fv(mTexMatrixHandle, 1, false, textureTransform, 0);
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, mVertices);
		GLES20.glEnableVertexAttribArray(mTexCoordHandle);
		GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTexCoords);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndexCount, GLES20.GL_UNSIGNED_SHORT, mIndices);
		GLES20.glDisableVertexAttribArray(mPositionHandle);
		GLES20.glDisableVertexAttribArray(mTexCoordHandle);
	}

	/**
	 * 经纬网格球面，纹理按等距柱状投影展开；u = 0.5 在正前方（-z）。
	 */
	private void buildSphere() {
		// Rows run from theta 0 at the top (y = +RADIUS) to PI at the bottom, and columns run from
		// phi 0 to 2 PI. The first and last columns share positions but take u 0 and u 1, so the
		// texture does not run backwards across the seam.
		int count = (ROWS + 1) * (COLS + 1);
		float[] vertices = new float[count * 3];
		float[] texCoords = new float[count * 2];
		int v = 0, t = 0;
		for (int i = 0; i <= ROWS; i++) {
			double theta = Math.PI * i / ROWS;
			for (int j = 0; j <= COLS; j++) {
				double phi = 2 * Math.PI * j / COLS;
				// At phi = PI, the middle column, x is 0 and z is -RADIUS × sin(theta): the
				// forward direction, where u is 0.5.
				vertices[v++] = (float) (-RADIUS * Math.sin(theta) * Math.sin(phi));
				vertices[v++] = (float) (RADIUS * Math.cos(theta));
				vertices[v++] = (float) (RADIUS * Math.sin(theta) * Math.cos(phi));
				texCoords[t++] = (float) j / COLS;
				texCoords[t++] = 1.0f - (float) i / ROWS;
			}
		}
		short[] indices = new short[ROWS * COLS * 6];
		int k = 0;
		for (int i = 0; i < ROWS; i++) {
			for (int j = 0; j < COLS; j++) {
				// a is a vertex and b the vertex directly below it; for i = 0, j = 0 the quad
				// becomes the triangles (0, 51, 1) and (1, 51, 52).
				short a = (short) (i * (COLS + 1) + j);
				short b = (short) (a + COLS + 1);
				indices[k++] = a;
				indices[k++] = b;
				indices[k++] = (short) (a + 1);
				indices[k++] = (short) (a + 1);
				indices[k++] = b;
				indices[k++] = (short) (b + 1);
			}
		}
		mIndexCount = indices.length;
		// Direct buffers in native byte order let GL read the data from native memory; position(0)
		// rewinds each buffer after the put.
		mVertices = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mVertices.put(vertices).position(0);
		mTexCoords = ByteBuffer.allocateDirect(texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mTexCoords.put(texCoords).position(0);
		mIndices = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		mIndices.put(indices).position(0);
	}

	private int createProgram() {
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE) {
			LG.e(TAG, "link program failed : " + GLES20.glGetProgramInfoLog(program));
		}
		return program;
	}

	private int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		// A compile failure is only logged; the shader is still attached, and the failure then
		// shows up when the program is linked.
		if (status[0] == 0) {
			LG.e(TAG, "compile shader failed : " + GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}
}
