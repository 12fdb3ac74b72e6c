/*
 * Static helpers for the advert overlay's text views: load icon bitmaps from assets, size square
 * compound drawables from the text height, and pin a TextView's layout width to its measured text
 * so the bar does not jump as content changes. The width helpers share obtainLayoutParams, which
 * reuses the view's LinearLayout params or creates wrap-content ones. A null view falls back to a
 * fixed default (0, 9 or 22).
 */
package com.youku.player.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.player.base.logger.LG;
import com.youku.player.setting.ReleaseConfig;

import java.io.IOException;
import java.io.InputStream;

/**
 * AdvertViewHelper
 *
 */
public class AdvertViewHelper {

    /**
     * These paddings go to TextView.setPadding, so they are raw pixels, not dp.
     */
    public static final int TEXT_PADDING_START = 15;

    public static final int TEXT_PADDING_END = 15;

    public static final int TEXT_PADDING_TOP = 8;

    public static final int TEXT_PADDING_BOTTOM = 8;

    // text 与 drawable 之间的间隙
    public static final int DRAWABLE_PADDING = 5;

    public static final int SMALL_PADDING = 7;

    public static final int OVERLAY_BACKGROUND_COLOR = 0xB2000000;

    // 优酷桔
    public static final int HIGHLIGHT_TEXT_COLOR = 0xFFFF5417;

    public static final int WHITE_COLOR = 0xFFFFFFFF;

    /**
     * 是否打开VIP 广告vip功能
     */
    public static boolean isAdvertVipSwitchOn() {
        // Release flag; VideoAdvertView adds and updates its detail and VIP hints only when it is
        // true.
        return ReleaseConfig.PLAYER_SDK_ADVERT_DETAIL_VIP_SWITCH;
    }

    /**
     * 通过Assets得到Bitmap
     *
     * @param context
     * @param imgFileName
     * @return
     */
    public static Bitmap loadAssetBitmap(Context context, String imgFileName) {
        // Stays null when the asset cannot be opened (the IOException is only printed) or cannot
        // be decoded; callers treat null as no icon.
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        InputStream is = null;
        try {

            is = am.open(imgFileName);
            image = BitmapFactory.decodeStream(is);
        } catch (IOException e) {

            e.printStackTrace();

        } finally {

            if (null != is) {
                try {
                    is.close();
                    is = null;
                } catch (IOException e) {
                }
            }
        }
        return image;
    }

    /**
     * 获取Drawable Padding.
     */
    public static int getDrawablePadding(TextView tv) {
        // A null view yields 9 rather than 0, so width sums still include a gap.
        return tv != null ? tv.getCompoundDrawablePadding() : 9;
    }


    /**
     * <p>强制设置Drawable bounds，保证对高度敏感的TextView不会发生抖动.
     *
     * @param drawable
     * @return drawable size
     */
    public static int setDrawableBounds(TextView tv, Drawable drawable) {
        // Returns 0 for a missing view or drawable; callers use 0 to choose their no-icon backup
        // text.
        if (tv == null || drawable == null) {
            LG.d("TAG", "setTextViewDrawableBound tv|drawable is null.");
            return 0;
        }
        // 取到文字的高度
        int drawableSize = getTextSizePx(tv) + tv.getPaddingTop() + tv.getPaddingBottom() - 14;
        drawable.setBounds(0, 0, drawableSize, drawableSize);
        return drawableSize;
    }

    /**
     * 得到文字的大小.
     */
    public static int getTextSizePx(TextView tv) {
        if (tv != null) {
            return (int) tv.getTextSize();
        }
        // Reached only for a null view, giving a 22 px fallback.
        return tv != null ? (int) tv.getTextSize() : 22;
    }

    /**
     * 强制设置fontWidth，防止布局跳动.
     */
    public static void setFixedWidth(TextView tv, int fontWidth) {
        if (tv != null) {
            // Writes the width into the view's current params and sets them back, so the new width
            // applies on the next layout.
            LinearLayout.LayoutParams lp = AdvertViewHelper.obtainLayoutParams(tv);
            lp.width = fontWidth;
            tv.setLayoutParams(lp);
        }
    }

    /**
     * 强制适应文字，防止布局跳动.
     */
    public static int fitTextWidth(TextView tv, String text) {
        if (tv != null) {
            LinearLayout.LayoutParams lp = AdvertViewHelper.obtainLayoutParams(tv);
            // Measured text plus horizontal padding: 60 px of text with 15 and 8 px padding gives
            // 83.
            lp.width = measureTextWidth(tv, text) + tv.getPaddingLeft() + tv.getPaddingRight();
            tv.setLayoutParams(lp);
            return lp.width;
        } else {
            return 0;
        }
    }

    /**
     * 返回文字的长度.
     */
    public static int measureTextWidth(TextView tv, String text) {
        if (tv != null) {
            return (int) tv.getPaint().measureText(text);
        }
        return 0;
    }

    /**
     * 防止出错，尽量使用。
     */
    public static LinearLayout.LayoutParams obtainLayoutParams(TextView tv) {
        LinearLayout.LayoutParams lp = null;
        if (tv != null) {
            // The cast requires a LinearLayout parent's params; a view without params gets new
            // wrap-content ones.
            lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        }
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        return lp;
    }
}
