/*
 * Closes streams and recycles bitmaps while ignoring nulls.
 */
package com.youku.player.base.utils;

import android.graphics.Bitmap;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtil {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // A failed close is only printed, never thrown to the caller.
                e.printStackTrace();
            }
        }
    }

    public static void close(Bitmap bitmap) {
        // Recycling twice is avoided by checking isRecycled first.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
