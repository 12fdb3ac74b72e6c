/*
 * Keeps, in one static field, the SurfaceHolder of the view the engine's system player draws into.
 */
package com.youku.jni;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The system-player side of the player engine: the surface the engine's system player draws
 * into, set when the engine switches to it.
 */
public class SystemPlayer {
    private static SurfaceHolder sSurfaceHolder;

    public static synchronized void Uim_Set_Player_Surface(SurfaceView view) {
        // A null view clears the holder instead of failing on getHolder.
        sSurfaceHolder = view == null ? null : view.getHolder();
    }
}
