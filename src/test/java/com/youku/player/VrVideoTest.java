/*
 * Tests VR playback and the trackers that turn the view. The first test plays v1002 as VR with a
 * set device model. It drags and presses remote keys, then reads the sphere renderer's yaw and
 * pitch by reflection, and after release checks that the render thread ends. The other tests drive
 * RemoteControlTracker, TouchTracker and DistortionRendererHelper directly with synthetic input.
 * The perPx factor, computed before each test, turns pixel moves into the degrees the expected
 * values use.
 */
package com.youku.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.vrtoolkit.cardboard.Eye;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.vr.DistortionRendererHelper;
import com.youku.player.vr.RemoteControlTracker;
import com.youku.player.vr.TouchTracker;
import com.youku.player.widget.SystemVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A VR video plays through the sphere renderer; touch drags and remote keys turn the view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VrVideoTest {

    private YoukuVideoPlayer player;
    /** Degrees per pixel of touch or key drift: the trackers' factor per dp over the density. */
    private float perPx;

    @Before
    public void setUp() {
        // Worked example: at density 2 each pixel gives half of
        // TouchTracker.DEFAULT_DEGREES_PER_DPI_FACTOR degrees; at density 1 it gives the whole
        // factor.
        perPx = TouchTracker.DEFAULT_DEGREES_PER_DPI_FACTOR / RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
    }

    @After
    public void tearDown() {
        PlayerTestSupport.release(player);
    }

    @Test
    public void vrVideoTurnsWithTouchAndKeys() throws Exception {
        // Set before init and play, so any code that reads Build.MODEL while choosing the player
        // sees this value.
        ShadowBuild.setModel("NATIVE-ENGINE-BOX");   // the server names the engine; VR takes the system player
        PlayerTestSupport.init();
        player = PlayerTestSupport.player(PlayerTestSupport.activity());
        player.setIsVrVideo(true);
        player.setDataSource(new PlayItemBuilder("v1002"));
        player.play();
        // Waits until the advert has finished and real playback is past 7000 ms, so the surface
        // checked below is the video's own.
        assertTrue(PlayerTestSupport.idleUntil(() -> !player.isAdvertInPlayback() && player.getCurrentPosition() > 7000, 20_000));
        View view = player.getSurfaceView();
        assertTrue(player.isVrVideo() && view instanceof SystemVideoView);
        // Exactly one VideoTexture.run thread must be alive while the VR video plays.
        assertEquals(1, renderThreads());
        // A fresh VR playback starts with no remote-key offset.
        assertTrue(player.isVrReseted());

        // A drag of 100 px right and 50 px down, in two moves, turns the sphere by as many degrees.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // Moves of (50, 20) and then (50, 30) pixels from (100, 100).
        touch(view, MotionEvent.ACTION_MOVE, 150, 120);
        touch(view, MotionEvent.ACTION_MOVE, 200, 150);
        touch(view, MotionEvent.ACTION_UP, 200, 150);
        // Right gives positive yaw and down gives positive pitch; the 1e-4 tolerance absorbs float
        // rounding from the sum of two moves.
        assertArrayEquals(new float[] {100 * perPx, 50 * perPx}, yawPitch(view), 1e-4f);

        // Remote keys (104 right, 101 up) turn it by degrees; reset turns it back to where the drag left it.
        player.driftVrVideoOrientation(104, 30);
        player.driftVrVideoOrientation(101, 10);
        // Worked: key 104 adds 30 degrees of yaw and key 101 takes 10 degrees off pitch, on top of
        // the drag's 100·perPx and 50·perPx.
        assertArrayEquals(new float[] {100 * perPx + 30, 50 * perPx - 10}, yawPitch(view), 1e-4f);
        assertFalse(player.isVrReseted());
        player.resetVrVideoPositioin();
        assertTrue(player.isVrReseted());
        assertArrayEquals(new float[] {100 * perPx, 50 * perPx}, yawPitch(view), 1e-4f);

        // Release stops the texture's render thread.
        player.release();
        // Cleared so that tearDown does not release the same player a second time.
        player = null;
        // The render thread ends after release returns, so the count is polled for up to 3 s.
        assertTrue(PlayerTestSupport.idleUntil(() -> renderThreads() == 0, 3000));
    }

    /** Keys: 101 to 104 move by the drift (px, 50 unless set) or by degrees; reset sends back the sum. */
    @Test
    public void remoteKeysTurnByDriftOrDegrees() {
        final List<String> turns = new ArrayList<String>();
        RemoteControlTracker keys = new RemoteControlTracker(RuntimeEnvironment.getApplication(),
                (x, y) -> turns.add(Math.round(x * 100) / 100f + "," + Math.round(y * 100) / 100f));
        assertTrue(keys.isReseted());
        keys.startKeyEvent(104);
        // One step: the stored undo cancels the last offset, so it answers reset, as the code says.
        assertTrue(keys.isReseted());
        // Sets a drift of -20 px for key 101, giving a pitch of -d; key 102 then moves by the same
        // 20 px (+d), so the drift stays set for later keys.
        keys.startKeyEvent(101, -20);
        keys.startKeyEvent(102);
        // rotate turns by whole degrees instead of a drift: key 103 gives -15 degrees of yaw.
        keys.rotate(103, 15);
        // A key other than 101 to 104 still reports a turn, of (0, 0).
        keys.startKeyEvent(7);
        assertFalse(keys.isReseted());
        keys.reset();
        assertTrue(keys.isReseted());
        float r = Math.round(50 * perPx * 100) / 100f, d = Math.round(20 * perPx * 100) / 100f;
        // Worked reset: yaw so far is r - 15 and pitch is -d + d = 0, so reset sends the negative
        // sum, (15 - r, 0).
        assertEquals(Arrays.asList(r + ",0.0", "0.0," + -d, "0.0," + d, "-15.0,0.0", "0.0,0.0", (15 - r) + ",0.0"), turns);
    }

    /** Touch: moves send degrees from the last point; a tap within the slop is a click; speed 0 lets the parent scroll. */
    @Test
    public void touchesTurnOrClick() {
        Activity activity = PlayerTestSupport.activity();
        FrameLayout parent = new FrameLayout(activity);
        View view = new View(activity);
        parent.addView(view);
        final List<String> calls = new ArrayList<String>();
        TouchTracker tracker = new TouchTracker(activity, new TouchTracker.TouchEventListener() {
            @Override
            public void onTouch(float yaw, float pitch) {
                // Dividing by perPx and rounding turns the degrees back into whole pixels, so the
                // expected list reads in pixel moves.
                calls.add(Math.round(yaw / perPx) + "," + Math.round(pitch / perPx));
            }

            @Override
            public void onClick() {
                calls.add("click");
            }
        });
        view.setOnTouchListener(tracker);
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 12, 11);
        touch(view, MotionEvent.ACTION_UP, 12, 11);
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 60, 0);
        touch(view, MotionEvent.ACTION_MOVE, 40, 5);
        touch(view, MotionEvent.ACTION_UP, 40, 5);
        // Trace: (10,10) to (12,11) sends 2,1 and the up stays within the slop, so a click
        // follows. (10,10) to (60,0) sends 50,-10 and (60,0) to (40,5) sends -20,5; that up comes
        // after a long move, so no click.
        assertEquals(Arrays.asList("2,1", "click", "50,-10", "-20,5"), calls);
        tracker.setTouchSpeed(0, 0);
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        // After speed 0 a move is not handled, so dispatchTouchEvent returns false.
        assertFalse(touch(view, MotionEvent.ACTION_MOVE, 60, 10));
    }

    /** Cardboard geometry: eyes half the lens distance apart, fields of view from the lens and capped, mirrored, half screens. */
    @Test
    public void distortionGivesEachEyeItsView() {
        float[] head = new float[16];
        Matrix.setIdentityM(head, 0);
        DistortionRendererHelper viewer = new DistortionRendererHelper(RuntimeEnvironment.getApplication(), false);
        // An identity head pose, so the eye views hold only each eye's own offset.
        viewer.beforeDrawFrame(head);
        Eye left = viewer.getLeftEye();
        Eye right = viewer.getRightEye();
        // Element 12 of android.opengl.Matrix's column-major 4x4 is the x translation: left +0.031
        // m and right -0.031 m, half of 0.062 m.
        assertEquals(0.031f, left.getEyeView()[12], 1e-6f);
        assertEquals(-0.031f, right.getEyeView()[12], 1e-6f);
        // inner edge: atan(distort(0.031 / 0.048)) with k = 0.3, 0.15
        assertEquals(36.63f, left.getFov().getRight(), 0.01f);
        // The eyes mirror each other: the left eye's inner (right) edge equals the right eye's
        // inner (left) edge, and the same holds for the outer edges.
        assertEquals(left.getFov().getRight(), right.getFov().getLeft(), 0f);
        assertEquals(left.getFov().getLeft(), right.getFov().getRight(), 0f);
        // The right eye's viewport starts where the left one ends, so each eye gets one half of
        // the screen, side by side.
        assertEquals(left.getViewport().width, right.getViewport().x);
        DistortionRendererHelper cardboard = new DistortionRendererHelper(RuntimeEnvironment.getApplication(), true);
        cardboard.beforeDrawFrame(head);
        // With true the helper uses CardboardDeviceParams, whose 0.060 m inter-lens distance gives
        // 0.030 m per eye.
        assertEquals(0.030f, cardboard.getLeftEye().getEyeView()[12], 1e-6f);
        assertEquals(40f, cardboard.getLeftEye().getFov().getRight(), 0f);   // 42.1 degrees, capped at 40
    }

    private static boolean touch(View view, int action, float x, float y) {
        // Down time and event time are both the current uptime; the event is recycled after
        // dispatch, and the handled flag is returned.
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(e);
        e.recycle();
        return handled;
    }

    /** The sphere renderer's yaw and pitch (degrees) behind the VR surface view. */
    private static float[] yawPitch(View view) throws Exception {
        // Reads private fields by name from the view's VideoTexture and its renderer, so renaming
        // either field breaks this lookup.
        Object renderer = field(field(view, "mVideoTexture"), "mRender");
        return new float[] {(Float) field(renderer, "mYaw"), (Float) field(renderer, "mPitch")};
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static int renderThreads() {
        int n = 0;
        // A snapshot of all threads now; each thread counts once (break) if any frame in its stack
        // is VideoTexture.run.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().equals("com.youku.player.vr.VideoTexture") && e.getMethodName().equals("run")) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }
}
