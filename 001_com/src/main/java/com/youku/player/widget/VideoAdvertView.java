/*
 * A horizontal, semi-transparent overlay bar for a playing advert, holding a close or skip hint,
 * optional detail and VIP hints, and a countdown. init builds the single-line text views and
 * leaves the bar hidden; callers then drive it through showAdCloseText with a CLOSE_AD_STATE
 * value, showAdCountDownText with remaining seconds, and the detail and VIP visibility setters.
 * Each countdown view's tag remembers the lowest second seen, so the shown time never goes back up
 * until resetTextView clears it. Icons are loaded lazily from assets and cached in public fields;
 * uninit and close drop that state.
 */
package com.youku.player.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.ViewUtils;
import com.youku.player.statis.advert.AdvertManager;

public class VideoAdvertView extends LinearLayout {

    private static final String TAG = "VideoAdvertView";

    /**
     * Set in init and nulled by uninit and close; the icon loaders use getContext() instead, so
     * nulling this does not stop icon loading.
     */
    private Context context;

    // resource name
    private static String AD_CLOSE_NAME = "youku_player_sdk_ad_close.png";
    /**
     * Asset file names read by the lazy icon getters; a missing file gives a null icon and the
     * backup texts below.
     */
    private static String AD_SEE_DETAIL_NAME = "youku_player_sdk_ad_detail.png";
    private static String AD_VIP_NAME = "youku_player_sdk_ad_vip.png";

    private static String AD_SMALL_TIPS_TEXT = "全屏可关闭广告";
    private static String AD_NORMALL_TIPS_TEXT = "广告";

    private static String AD_SMALL_TIPS_VIP_TEXT = "会员免广告";
    /**
     * Shown next to the VIP icon; the backup text is used instead when no icon could be loaded.
     */
    private static String AD_NORMAL_TIPS_VIP_TEXT = "键会员免广告";
    private static String AD_NORMAL_TIPS_VIP_TEXT_BACKUP = "右键会员免广告";

    // 广告详情提示
    private static String AD_SEE_DETAIL = "键查看详情";
    /**
     * The backup is chosen when the detail icon is missing, so the hint still names the key.
     */
    private static String AD_SEE_DETAIL_BACKUP = "OK键查看详情";


    private TextView skipCloseTextView;

    private TextView skipCountDownTextView;

    private TextView advertDetailTextView;

    private TextView advertVipTextView;

    /**
     * States for showAdCloseText; any other value leaves the close text empty but still visible.
     */
    public static final int CLOSE_AD_STATE_SMALL = 0;// 选中之后的小状态

    public static final int CLOSE_AD_STATE_COUNTING = 1;// 倒计时

    public static final int CLOSE_AD_STATE_END = 2;// 倒计时结束，可关闭

    /**
     * Lazily filled by getAdCloseBitmap; it stays null, and loading is retried, while the asset
     * cannot be decoded.
     */
    public Drawable closeAdvertDrawable; // 关闭广告按钮图片

    public Drawable advertDetailDrawable;

    public Drawable advertVipDrawable;

    /**
     * addView installs these objects as the children's params, replacing those set in init, so the
     * width helpers later write into them.
     */
    private LinearLayout.LayoutParams mAdvertCloseLP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

    private LinearLayout.LayoutParams mAdvertCountDownLP = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    private LinearLayout.LayoutParams mAdvertDetailLP = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    private LinearLayout.LayoutParams mAdvertVIPLP = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    public VideoAdvertView(Context context) {
        super(context);
        init(context);
    }

    public VideoAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoAdvertView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        // 0xB2 alpha is about 70 percent opaque black behind the texts.
        setBackgroundColor(AdvertViewHelper.OVERLAY_BACKGROUND_COLOR);
        setOrientation(LinearLayout.HORIZONTAL);

        /**
         * skipCloseTextView.
         */
        skipCloseTextView = new TextView(context);
        skipCloseTextView.setLayoutParams(AdvertViewHelper.obtainLayoutParams(skipCloseTextView));
        skipCloseTextView.setTextColor(AdvertViewHelper.HIGHLIGHT_TEXT_COLOR);
        // The right padding is 8 rather than TEXT_PADDING_END, leaving a narrower gap before the
        // next view than the countdown's.
        skipCloseTextView.setPadding(AdvertViewHelper.TEXT_PADDING_START,
                AdvertViewHelper.TEXT_PADDING_TOP, 8, AdvertViewHelper.TEXT_PADDING_BOTTOM);
        skipCloseTextView.setTextSize(15.0f);
        skipCloseTextView.setSingleLine();
        // 用来做判断的。。。
        skipCloseTextView.setTag(null);

        /**
         * advertDetailTextView.
         */
        advertDetailTextView = new TextView(context);
        advertDetailTextView.setLayoutParams(AdvertViewHelper.obtainLayoutParams(advertDetailTextView));
        advertDetailTextView.setTextColor(AdvertViewHelper.HIGHLIGHT_TEXT_COLOR);
        advertDetailTextView.setPadding(AdvertViewHelper.TEXT_PADDING_START,
                AdvertViewHelper.TEXT_PADDING_TOP, 8, AdvertViewHelper.TEXT_PADDING_BOTTOM);
        advertDetailTextView.setTextSize(15.0f);
        advertDetailTextView.setSingleLine();
        // 用来做判断的。。。
        advertDetailTextView.setTag(null);
        // Hidden until setAdvertDetailVisibility(View.VISIBLE) fills and shows it.
        advertDetailTextView.setVisibility(View.GONE);

        /**
         * advertVipTextView.
         */
        advertVipTextView = new TextView(context);
        advertVipTextView.setLayoutParams(AdvertViewHelper.obtainLayoutParams(advertVipTextView));
        advertVipTextView.setTextColor(AdvertViewHelper.HIGHLIGHT_TEXT_COLOR);
        advertVipTextView.setPadding(AdvertViewHelper.TEXT_PADDING_START,
                AdvertViewHelper.TEXT_PADDING_TOP, 8, AdvertViewHelper.TEXT_PADDING_BOTTOM);
        advertVipTextView.setTextSize(15.0f);
        advertVipTextView.setSingleLine();
        // 用来做判断的。。。
        advertVipTextView.setTag(null);
        advertVipTextView.setVisibility(View.GONE);

        skipCountDownTextView = new TextView(context);
        skipCountDownTextView.setLayoutParams(AdvertViewHelper.obtainLayoutParams(skipCountDownTextView));
        skipCountDownTextView.setTextColor(AdvertViewHelper.WHITE_COLOR);
        skipCountDownTextView.setPadding(AdvertViewHelper.TEXT_PADDING_START,
                AdvertViewHelper.TEXT_PADDING_TOP, AdvertViewHelper.TEXT_PADDING_END, AdvertViewHelper.TEXT_PADDING_BOTTOM);
        skipCountDownTextView.setTextSize(15.0f);
        skipCountDownTextView.setSingleLine();
        // 用来做判断的。。。
        skipCountDownTextView.setTag(null);

        addView(skipCloseTextView, mAdvertCloseLP);

        // With the switch off these views never join the layout, and their setters return at once,
        // so they stay out of sight.
        if (AdvertViewHelper.isAdvertVipSwitchOn()) {

            addView(advertDetailTextView, mAdvertDetailLP);

            addView(advertVipTextView, mAdvertVIPLP);
        }

        // Added last so the countdown sits at the right end of the bar.
        addView(skipCountDownTextView, mAdvertCountDownLP);


        // The whole bar starts hidden; only the child views are shown by the methods below.
        setVisibility(View.GONE);

        // 提前生成图片
        getAdCloseBitmap();

    }

    /**
     * Clearing the tag lets a new advert start its countdown from a higher value.
     */
    private void resetTextView(TextView textView) {
        if (textView != null) {
            textView.setTag(null);
            textView.setText("");
        }
    }

    /**
     * After this the close and countdown references are null, so showAdCloseText returns early and
     * showAdCountDownText and hideAdCloseText do nothing; the views stay attached as children. The
     * detail and VIP views are not reset.
     */
    public void uninit() {
        LG.d(TAG, "uninit");
        try {
            resetTextView(skipCountDownTextView);
            skipCountDownTextView = null;
            resetTextView(skipCloseTextView);
            skipCloseTextView = null;
            closeAdvertDrawable = null;
            advertDetailDrawable = null;
            advertVipDrawable = null;
            context = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike uninit, the view references are kept so the bar can be reused; only texts, tags and
     * the close icon are cleared, and the icon reloads on demand.
     */
    public void close() {
        LG.d(TAG, "close");
        try {
            resetTextView(skipCountDownTextView);
            resetTextView(skipCloseTextView);
            closeAdvertDrawable = null;
            context = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideAdCloseText() {
        if (skipCloseTextView != null && skipCloseTextView.getVisibility() != View.GONE) {
            skipCloseTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 广告跳过按钮文案显示逻辑
     * 0 收起状态，显示提示文案
     * 1 倒计时时，显示剩余时间
     * 2 计时结束后，显示图标
     *
     * @param closeAdState
     * @param second
     * @param text
     */
    public void showAdCloseText(int closeAdState, int second, String text) {
        // Outside TrueView adverts the close text is just hidden. SMALL shows a fixed hint without
        // icon; COUNTING formats the remaining time into the caller's text; END shows the caller's
        // text with the close icon. Example for COUNTING: second 5 and text "skip in |" give "skip
        // in 05"; a text without "|" gets "05" put in front.
        LG.d(TAG, "showAdCloseText closeAdState : " + closeAdState
                + " ,second : " + second
                + " ,text : " + text);

        if (skipCloseTextView == null) {
            LG.d(TAG, "showAdCloseText skipCloseTextView is null.");
            return;
        }

        // Stays empty for an unknown state, which then shows an empty but visible view.
        String showText = "";

        if (AdvertManager.getInstance().isTrueViewAdvert()) {
            // 支持TrueView广告

            if (closeAdState == CLOSE_AD_STATE_SMALL) {

                showText = AD_SMALL_TIPS_TEXT;
                // 强制设置fontWidth，防止布局跳动
                AdvertViewHelper.fitTextWidth(skipCloseTextView, showText);
                skipCloseTextView.setCompoundDrawables(null, null, null, null);
                LG.d(TAG, "showAdCloseText"
                        + " CLOSE_AD_STATE_SMALL"
                        + " showText " + showText
                );

            } else if (closeAdState == CLOSE_AD_STATE_COUNTING) {

                // 检查传入的秒
                int checkSecond = adCountDownCheck(skipCloseTextView, second);
                // 把 秒 转化成显示的
                String showSecond = getDisplayTimeFromSeconds(checkSecond, false);
                // 文案中的 | 替换为时间
                if (!TextUtils.isEmpty(text) && text.contains("|")) {
                    showText = text.replace("|", showSecond);
                } else {
                    // 计算出来的时间，拼接上传入的文案
                    showText = showSecond + text;
                }
                // 强制设置fontWidth，防止布局跳动
                AdvertViewHelper.fitTextWidth(skipCloseTextView, showText);
                skipCloseTextView.setCompoundDrawables(null, null, null, null);
                LG.d(TAG, "showAdCloseText"
                                + " CLOSE_AD_STATE_COUNTING"
                                + " showText : " + showText
                );

            } else if (closeAdState == CLOSE_AD_STATE_END) {

                // 传入text
                showText = text;
                // 强制设置drawable，防止布局跳动
                int drawableBound = AdvertViewHelper.setDrawableBounds(skipCloseTextView, getAdCloseBitmap());
                // The gap that is applied further down. The width that fitTextWidth sets next is
                // then overridden by icon size + gap + textLength, and textLength already includes
                // horizontal padding.
                int drawablePadding = AdvertViewHelper.DRAWABLE_PADDING;
                // 强制设置fontWidth，防止布局跳动
                int textLength = AdvertViewHelper.fitTextWidth(skipCloseTextView, text);
                // 强制设置fontWidth，防止布局跳动
                AdvertViewHelper.setFixedWidth(skipCloseTextView, drawableBound + drawablePadding + textLength);
                skipCloseTextView.setCompoundDrawablePadding(AdvertViewHelper.DRAWABLE_PADDING);
                // Passing the icon, or null when missing, replaces any icon left from an earlier
                // state.
                skipCloseTextView.setCompoundDrawables(getAdCloseBitmap(), null, null, null);
                LG.d(TAG, "showAdCloseText"
                                + " CLOSE_AD_STATE_END"
                                + " showText : " + showText
                                + " ,drawableBound : " + drawableBound
                                + " ,drawablePadding : " + drawablePadding
                                + " ,textLength: " + textLength
                );
            }

            skipCloseTextView.setText(showText);
            skipCloseTextView.setVisibility(View.VISIBLE);
        } else {
            // 不支持TrueView广告
            ViewUtils.setViewVisibility(skipCloseTextView, View.GONE);
        }
    }

    /**
     * Any visibility other than VISIBLE only hides the view and keeps its old content. When shown,
     * the width is built the same way as the END close state, and the backup text is used whenever
     * the icon bound is 0.
     */
    public void setAdvertDetailVisibility(int visibility) {
        if (!AdvertViewHelper.isAdvertVipSwitchOn()) {
            return;
        }

        if (visibility == View.VISIBLE) {

            // 强制设置drawable，防止布局跳动
            int drawableBound = AdvertViewHelper.setDrawableBounds(advertDetailTextView, getAdvertDetailBitmap());
            // The width uses the view's current drawable padding, read before DRAWABLE_PADDING is
            // applied a few lines below.
            int drawablePadding = AdvertViewHelper.getDrawablePadding(advertDetailTextView);
            int textLength = AdvertViewHelper.fitTextWidth(advertDetailTextView, drawableBound == 0 ? AD_SEE_DETAIL_BACKUP : AD_SEE_DETAIL);
            // 强制设置fontWidth，防止布局跳动
            AdvertViewHelper.setFixedWidth(advertDetailTextView, drawableBound + drawablePadding + textLength);
            // 强制设置drawable，防止布局跳动
            ViewUtils.setCompoundDrawablePadding(advertDetailTextView, AdvertViewHelper.DRAWABLE_PADDING);
            // 强制设置drawable，防止布局跳动，bitmap为null时也强制设置，不然之前设置的影响不容小觑
            ViewUtils.setCompoundDrawables(advertDetailTextView, getAdvertDetailBitmap(), null, null, null);
            ViewUtils.setViewText(advertDetailTextView, drawableBound == 0 ? AD_SEE_DETAIL_BACKUP : AD_SEE_DETAIL);
        }

        ViewUtils.setViewVisibility(advertDetailTextView, visibility);
    }

    /**
     * 广告会员标志文案显示逻辑
     * true:
     * 收起状态，只显示会员免广告
     * false:
     * 展开状态，显示图标和键会员免广告，无图标时显示右键会员免广告
     *
     * @param adCloseState
     * @param visibility
     */
    public void setAdvertVipVisibility(boolean adCloseState, int visibility) {
        if (!AdvertViewHelper.isAdvertVipSwitchOn()) {
            return;
        }

        if (visibility != View.VISIBLE) {
            ViewUtils.setViewVisibility(advertVipTextView, visibility);
        } else {

            String vipTips = adCloseState ? AD_SMALL_TIPS_VIP_TEXT : AD_NORMAL_TIPS_VIP_TEXT;

            if (adCloseState) {
                // 收起状态，只显示会员免广告的文字
                // 强制设置fontWidth，防止布局跳动
                AdvertViewHelper.fitTextWidth(advertVipTextView, vipTips);
                ViewUtils.setCompoundDrawables(advertVipTextView, null, null, null, null);
                ViewUtils.setViewText(advertVipTextView, vipTips);
            } else {
                //强制设置drawable，防止布局跳动
                int drawableBound = AdvertViewHelper.setDrawableBounds(advertVipTextView, getAdvertVipBitmap());
                int drawablePadding = AdvertViewHelper.getDrawablePadding(advertVipTextView);
                // The backup text is measured, and shown, only when no icon could be sized.
                int textLength = AdvertViewHelper.fitTextWidth(advertVipTextView, drawableBound == 0 ? AD_NORMAL_TIPS_VIP_TEXT_BACKUP : vipTips);
                // 强制设置fontWidth，防止布局跳动
                AdvertViewHelper.setFixedWidth(advertVipTextView, drawableBound + drawablePadding + textLength);
                // 强制设置drawable，防止布局跳动
                ViewUtils.setCompoundDrawablePadding(advertVipTextView, AdvertViewHelper.DRAWABLE_PADDING);
                // 强制设置drawable，防止布局跳动，bitmap为null时也强制设置，不然之前设置的影响不容小觑
                ViewUtils.setCompoundDrawables(advertVipTextView, getAdvertVipBitmap(), null, null, null);
                ViewUtils.setViewText(advertVipTextView, drawableBound == 0 ? AD_NORMAL_TIPS_VIP_TEXT_BACKUP : vipTips);
            }
            ViewUtils.setViewVisibility(advertVipTextView, visibility);
        }
    }

    /**
     * 显示多少秒倒计时广告播放，类似于 15 秒
     *
     * @param second
     */
    public void showAdCountDownText(int second) {
        if (skipCountDownTextView != null) {
            // 检查传入的秒
            int checkSecond = adCountDownCheck(skipCountDownTextView, second);
            // 把 秒 转化成显示的
            String showSecond = getDisplayTimeFromSeconds(checkSecond, true);
            // 如果不是TrueView广告，显示广告两个字
            if (!AdvertManager.getInstance().isTrueViewAdvert()) {
                showSecond = AD_NORMALL_TIPS_TEXT + showSecond;
            }
            // 强制设置fontWidth，防止布局跳动
            AdvertViewHelper.fitTextWidth(skipCountDownTextView, showSecond);

            LG.d(TAG, "showAdCountDownText"
                    + " second : " + second
                    + " ,checkSecond : " + checkSecond
                    + " ,showSecond : " + showSecond);

            skipCountDownTextView.setText(showSecond);
            skipCountDownTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始秒很大，后续逐渐变小
     * 检查传入的秒
     *
     * @param view
     * @param newSecond
     * @return
     */
    private int adCountDownCheck(View view, int newSecond) {
        if (view == null) {
            LG.d(TAG, "adCountDownCheck default 0. ");
            return 0;
        }

        if (view.getTag() == null) {
            // tag null, set tag to second
            view.setTag(newSecond);
            return newSecond < 0 ? 0 : newSecond;
        } else {
            // NOT null
            int oldSecond = (Integer) view.getTag();

            if (newSecond <= oldSecond) {
                // 传入的秒比原先的秒少，设置tag to second
                view.setTag(newSecond);
                return newSecond < 0 ? 0 : newSecond;
            } else {
                // 传入的秒比原先的秒多，使用原先的，替代传入的
                return oldSecond < 0 ? 0 : oldSecond;
            }
        }
    }

    /**
     * 获取广告 开始的时候
     * 显示多少秒倒计时广告，类似于 15 秒
     *
     * @param totalSeconds
     * @return 返回显示的字符串
     */
    public static String getDisplayTimeFromSeconds(int totalSeconds, boolean isCountDownAd) {
        // Hours are checked first, so the up-to-120 branch applies only under one hour. Examples:
        // 3725 gives 1 h 2 min 5 s, shown as "1时02分05秒" or, without unit, "1时02分05"; 120 gives
        // "120秒" because %02d does not truncate; 121 gives "02分01秒". The flag picks the form with
        // or without the trailing seconds unit.
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            if (isCountDownAd) {
                return String.format(AD_COUNT_DOWN_TIME_FORMAT_HOUR, hours, minutes, seconds);
            }
            return String.format(AD_CLOSE_TIME_FORMAT_MORE_HOUR, hours, minutes, seconds);
        } else if (totalSeconds <= 120) {
            if (isCountDownAd) {
                return String.format(AD_COUNT_DOWN_TIME_FORMAT_LESS_120, totalSeconds);
            }
            return String.format(AD_CLOSE_TIME_FORMAT_LESS_120, totalSeconds);
        } else {
            if (isCountDownAd) {
                return String.format(AD_COUNT_DOWN_TIME_FORMAT_MORE_120, minutes, seconds);
            }
            return String.format(AD_CLOSE_TIME_FORMAT_MORE_120, minutes, seconds);
        }
    }

    /**
     * 关闭广告按钮图片
     *
     * @return
     */
    public Drawable getAdCloseBitmap() {
        // Decodes the asset once and caches the drawable; any exception is printed and the cached
        // value, possibly null, is returned.
        try {
            if (closeAdvertDrawable == null) {
                Bitmap bitmap = AdvertViewHelper.loadAssetBitmap(getContext(), AD_CLOSE_NAME);
                closeAdvertDrawable = bitmap != null ? new BitmapDrawable(bitmap) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return closeAdvertDrawable;
    }

    /**
     * 广告会员图标
     *
     * @return
     */
    public Drawable getAdvertVipBitmap() {
        // Same lazy load and caching as getAdCloseBitmap, for the VIP icon.
        try {
            if (advertVipDrawable == null) {
                Bitmap bitmap = AdvertViewHelper.loadAssetBitmap(getContext(), AD_VIP_NAME);
                advertVipDrawable = bitmap != null ? new BitmapDrawable(bitmap) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return advertVipDrawable;
    }

    /**
     * 广告详情图标
     *
     * @return
     */
    public Drawable getAdvertDetailBitmap() {
        // Same lazy load and caching, for the detail icon.
        try {
            if (advertDetailDrawable == null) {
                Bitmap bitmap = AdvertViewHelper.loadAssetBitmap(getContext(), AD_SEE_DETAIL_NAME);
                advertDetailDrawable = bitmap != null ? new BitmapDrawable(bitmap) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return advertDetailDrawable;
    }


    // for advert

    /** 显示多少秒跳过广告。 **/
    public static final String AD_COUNT_DOWN_TIME_FORMAT_LESS_120 = "%02d秒";

    /** 显示 分钟 跳过广告，分与秒。 **/
    public static final String AD_COUNT_DOWN_TIME_FORMAT_MORE_120 = "%02d分%02d秒";

    /** 显示多少秒跳过广告。 **/
    public static final String AD_CLOSE_TIME_FORMAT_LESS_120 = "%02d";

    /** 显示 分钟 跳过广告，分与秒。 **/
    public static final String AD_CLOSE_TIME_FORMAT_MORE_120 = "%02d分%02d";

    /** 显示 多少 小时 跳过广告，小时，分与秒。 **/
    public static final String AD_COUNT_DOWN_TIME_FORMAT_HOUR = "%d时%02d分%02d秒";

    /**
     * Hour form without a trailing seconds unit, used for close text; the count-down hour form
     * above adds the unit.
     */
    public static final String AD_CLOSE_TIME_FORMAT_MORE_HOUR = "%d时%02d分%02d";
}
