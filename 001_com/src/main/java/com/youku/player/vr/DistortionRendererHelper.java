/*
 * Builds a Cardboard head-mounted display model from the device's default display and from either
 * the library's default viewer parameters or the hard-coded constants below. Each frame, it
 * derives each eye's view matrix and field of view and hands them to a DistortionRenderer. Callers
 * invoke beforeDrawFrame with the head rotation, draw both eyes via getLeftEye/getRightEye, then
 * call afterDrawFrame. Field of view is pushed to the renderer only while mProjectionChanged is
 * set; the constructor sets it and getFrameParams clears it, so only the first frame does that
 * work.
 */
package com.youku.player.vr;

import android.content.Context;
import android.opengl.Matrix;
import android.view.WindowManager;

import com.google.vrtoolkit.cardboard.CardboardDeviceParams;
import com.google.vrtoolkit.cardboard.Distortion;
import com.google.vrtoolkit.cardboard.DistortionRenderer;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.FieldOfView;
import com.google.vrtoolkit.cardboard.HeadMountedDisplay;
import com.google.vrtoolkit.cardboard.ScreenParams;

/** Helper class for cardboard distortion. */
public class DistortionRendererHelper {
    private HeadMountedDisplay mHmd;
    private final Eye mLeftEye;
    private final Eye mRightEye;

    private DistortionRenderer mDistortionRenderer;
    private boolean mProjectionChanged;
    private final float[] mLeftEyeTranslate;
    private final float[] mRightEyeTranslate;

    /**
     * When false, createCardboardDeviceParams overwrites the library defaults with the constants
     * below; it is read only while the constructor builds mHmd.
     */
    private boolean mUseCardboardDefaultParameters;

    // Device parameters of the Huawei cardboard viewer
    private static final String DEFAULT_VENDOR = "Huawei";
    private static final String DEFAULT_MODEL = "Cardboard Honor";
    private static final float DEFAULT_INTER_LENS_DISTANCE = 0.062f;
    private static final float DEFAULT_VERTICAL_DISTANCE_TO_LENS_CENTER = 0.041f;
    private static final float DEFAULT_SCREEN_TO_LENS_DISTANCE = 0.048f;
    private static final float DEFAULT_LEFT_FOV = 60.0f;
    private static final float DEFAULT_RIGHT_FOV = 60.0f;
    private static final float DEFAULT_TOP_FOV = 60.0f;
    private static final float DEFAULT_BOTTOM_FOV = 60.0f;
    private static final float[] DEFAULT_DISTORTION_COEFFICIENTS = {0.300f, 0.150f};

    /**
     * Initializes a new instance of the DistortionRendererHelper class.
     *
     * @param useCardboardDefaultParams 设备具体参数有CardboardDeviceParams设置
     */

    public DistortionRendererHelper(Context context, boolean useCardboardDefaultParams) {
        // Must be assigned before createHeadMountedDisplay runs, because
        // createCardboardDeviceParams reads it.
        mUseCardboardDefaultParameters = useCardboardDefaultParams;
        mHmd = createHeadMountedDisplay(context);

        mLeftEye = new Eye(Eye.Type.LEFT);
        mRightEye = new Eye(Eye.Type.RIGHT);
        // Needs mHmd already built, since updateFieldOfView reads its screen and viewer
        // parameters.
        updateFieldOfView(mLeftEye.getFov(), mRightEye.getFov());

        mDistortionRenderer = new DistortionRenderer();
        mDistortionRenderer.setRestoreGLStateEnabled(true);
        mDistortionRenderer.setChromaticAberrationCorrectionEnabled(false);
        mDistortionRenderer.setVignetteEnabled(true);

        mLeftEyeTranslate = new float[16];
        mRightEyeTranslate = new float[16];

        // Forces the first getFrameParams call to push the field of view into the distortion
        // renderer and mark both eyes' projections as changed.
        mProjectionChanged = true;
    }

    private HeadMountedDisplay createHeadMountedDisplay(Context context) {
        return new HeadMountedDisplay(createScreenParams(context), createCardboardDeviceParams());
    }

    private ScreenParams createScreenParams(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return new ScreenParams(windowManager.getDefaultDisplay());
    }

    private CardboardDeviceParams createCardboardDeviceParams() 
    {
    	CardboardDeviceParams cardboardDeviceParams = new CardboardDeviceParams();
    	// 设置设备具体参数，不设置则使用CardboardDeviceParams的预定义的参数值- begin////////////
    	if (!mUseCardboardDefaultParameters) {
	        cardboardDeviceParams.setVendor(DEFAULT_VENDOR);
	        cardboardDeviceParams.setModel(DEFAULT_MODEL);

	        cardboardDeviceParams.setInterLensDistance(DEFAULT_INTER_LENS_DISTANCE);
	        cardboardDeviceParams.setVerticalDistanceToLensCenter(DEFAULT_VERTICAL_DISTANCE_TO_LENS_CENTER);
	        cardboardDeviceParams.setScreenToLensDistance(DEFAULT_SCREEN_TO_LENS_DISTANCE);
	
	        cardboardDeviceParams.getDistortion().setCoefficients(DEFAULT_DISTORTION_COEFFICIENTS);
	        // Arguments are passed as left, right, bottom, top; all four are 60 degrees, so the
	        // order does not change the result. Only the left eye's maximum is set, because
	        // updateFieldOfView mirrors the left eye into the right.
	        cardboardDeviceParams.getLeftEyeMaxFov().setAngles(DEFAULT_LEFT_FOV, DEFAULT_RIGHT_FOV, DEFAULT_BOTTOM_FOV, DEFAULT_TOP_FOV);
    	}
    	// 设置设备具体参数，不设置则使用CardboardDeviceParams的预定义的参数值- end////////////
    	
    	return cardboardDeviceParams;
    }

    /** @return Helper's {@link Eye} object for the left eye. */
    public Eye getLeftEye() {
        return mLeftEye;
    }

    /** @return Helper's {@link Eye} object for the right eye. */
    public Eye getRightEye() {
        return mRightEye;
    }

    /**
     * Gets frame parameters. which are to be used internally by the helper to preprocess before
     * actually drawing the frame.
     *
     * @param headView 当前头部旋转矩阵
     * @param leftEye Helper's {@link Eye} object for the left eye.
     * @param rightEye Helper's {@link Eye} object for the right eye.
     */

    private void getFrameParams(float[] headView, Eye leftEye, Eye rightEye) {
        CardboardDeviceParams cdp = mHmd.getCardboardDeviceParams();
        // Half the lens spacing, e.g. 0.062 m gives a 0.031 m shift per eye.
        float halfInterpupillaryDistance = cdp.getInterLensDistance() * 0.5f;

        Matrix.setIdentityM(mLeftEyeTranslate, 0);
        Matrix.setIdentityM(mRightEyeTranslate, 0);
        // With multiplyMM computing lhs times rhs, each eye view is translation times headView, so
        // the sideways offset is applied after the head rotation. The left eye shifts +0.031 along
        // x and the right eye shifts -0.031.
        Matrix.translateM(mLeftEyeTranslate, 0, +halfInterpupillaryDistance, 0.0f, 0.0f);
        Matrix.translateM(mRightEyeTranslate, 0, -halfInterpupillaryDistance, 0.0f, 0.0f);
        Matrix.multiplyMM(leftEye.getEyeView(), 0, mLeftEyeTranslate, 0, headView, 0);
        Matrix.multiplyMM(rightEye.getEyeView(), 0, mRightEyeTranslate, 0, headView, 0);

        if (mProjectionChanged) {
            updateFieldOfView(leftEye.getFov(), rightEye.getFov());
            mDistortionRenderer.onFovChanged(mHmd, leftEye.getFov(), rightEye.getFov(),
                            getVirtualEyeToScreenDistance());
            leftEye.setProjectionChanged();
            rightEye.setProjectionChanged();
            mProjectionChanged = false;
        }

        // Viewports are copied into the Eye objects only when the renderer reports that they
        // changed.
        if (mDistortionRenderer.haveViewportsChanged()) {
            mDistortionRenderer.updateViewports(leftEye.getViewport(), rightEye.getViewport());
        }
    }

    /**
     * Method to be called before render starts for a frame. This updates each eye
     * objects and distortion mesh renderer for the new frame
     *
     * @param currentHeadView
     *            Argument provides the current pose of the user's head matrix.
     */
    public void beforeDrawFrame(float[] currentHeadView) {
        // Eye matrices and field of view must be current before the distortion renderer prepares
        // its frame.
        getFrameParams(currentHeadView, mLeftEye, mRightEye);
        mDistortionRenderer.beforeDrawFrame();
    }

    /** Method to be called after render ends for a frame. */
    public void afterDrawFrame() {
        mDistortionRenderer.afterDrawFrame();
    }

    /**
     * For each screen edge, converts the distance from the lens center into an angle through the
     * viewer's distortion, then caps it at the viewer's maximum field of view.
     */
    private void updateFieldOfView(FieldOfView leftEyeFov, FieldOfView rightEyeFov) {
        CardboardDeviceParams cdp = mHmd.getCardboardDeviceParams();
        ScreenParams screen = mHmd.getScreenParams();
        Distortion distortion = cdp.getDistortion();

        float eyeToScreenDistance = getVirtualEyeToScreenDistance();
        // Example: a 0.110 m wide screen with 0.062 m lens spacing gives (0.110 - 0.062) / 2 =
        // 0.024 m from the lens center to the outer edge, and 0.031 m to the screen middle.
        float outerDistance = (screen.getWidthMeters() - cdp.getInterLensDistance()) / 2;
        float innerDistance = cdp.getInterLensDistance() / 2;
        // Bottom is the lens height above the screen's bottom, less the border; top is the screen
        // height plus the border, less that lens height.
        float bottomDistance = cdp.getVerticalDistanceToLensCenter() - screen.getBorderSizeMeters();
        float topDistance =
                        (screen.getHeightMeters() + screen.getBorderSizeMeters())
                                        - cdp.getVerticalDistanceToLensCenter();

        // The distance over the screen-to-lens distance is a tangent, e.g. 0.024 / 0.048 = 0.5. It
        // is passed through distort, and atan turns the result back into degrees.
        float outerAngle =
                        (float) Math.toDegrees(Math.atan(distortion.distort(outerDistance / eyeToScreenDistance)));
        float innerAngle =
                        (float) Math.toDegrees(Math.atan(distortion.distort(innerDistance / eyeToScreenDistance)));
        float bottomAngle =
                        (float) Math.toDegrees(Math.atan(distortion.distort(bottomDistance / eyeToScreenDistance)));
        float topAngle =
                        (float) Math.toDegrees(Math.atan(distortion.distort(topDistance / eyeToScreenDistance)));

        // Each edge is capped by the viewer maximum; with the constants above, every cap is 60
        // degrees.
        leftEyeFov.setLeft(Math.min(outerAngle, cdp.getLeftEyeMaxFov().getLeft()));
        leftEyeFov.setRight(Math.min(innerAngle, cdp.getLeftEyeMaxFov().getRight()));
        leftEyeFov.setBottom(Math.min(bottomAngle, cdp.getLeftEyeMaxFov().getBottom()));
        leftEyeFov.setTop(Math.min(topAngle, cdp.getLeftEyeMaxFov().getTop()));

        // The right eye mirrors the left horizontally, so its left (inner) edge takes the left
        // eye's right edge, and vice versa.
        rightEyeFov.setLeft(leftEyeFov.getRight());
        rightEyeFov.setRight(leftEyeFov.getLeft());
        rightEyeFov.setBottom(leftEyeFov.getBottom());
        rightEyeFov.setTop(leftEyeFov.getTop());
    }

    /**
     * The lens-to-screen distance is used directly as the eye-to-screen distance in all
     * field-of-view math.
     */
    private float getVirtualEyeToScreenDistance() {
        return mHmd.getCardboardDeviceParams().getScreenToLensDistance();
    }
}
