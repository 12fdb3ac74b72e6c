/*
 * Shows a pause advertisement as a bitmap, with a row of key-hint tips pinned at the top right
 * over an overlay background. The row holds a close tip and an optional detail tip. init builds
 * all children once. Callers may then supply a fixed image size through setPauseAdvertParams or a
 * container size through setContainerViewWH, before setPauseAdvertImage picks a size, resizes both
 * the image and this view, and shows the bitmap. The image view's tag string "true" or "false"
 * records whether a bitmap is set, and getPauseAdvertImageViewHasBitmap reads it back, while
 * closePauseAdvert hides everything and clears the bitmap.
 */
package com.youku.player.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.ViewUtils;
import com.youku.player.entity.PauseAdvertShowParams;
import com.youku.player.statis.advert.AdvertManager;

public class PauseAdvertView extends RelativeLayout {

	private static final String TAG = "PauseAdvertView";
	private ImageView mPauseAdvertImageView;
	private Context mContext;
	private PauseAdvertShowParams mPauseAdvertShowParams;
	/**
	 * Zero means unset; when both are set through setPauseAdvertParams they take priority over the
	 * container and reported sizes in setPauseAdvertImage.
	 */
	private int mImageViewWidth = 0;
	private int mImageViewHeight = 0;
	/**
	 * Container size from setContainerViewWH; zero in either dimension makes setPauseAdvertImage
	 * fall back to the size reported by AdvertManager.
	 */
	private int containerViewWidth = 0;
	private int containerViewHeight = 0;

	public interface PauseAdvertListener {
		public void onVisibilityChanged(boolean show);
	}

	public PauseAdvertView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PauseAdvertView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PauseAdvertView(Context context) {
		super(context);
		init(context);
	}

	public static final String PAUSE_AD_SHOW = "show";
	public static final String PAUSE_AD_HIDE = "hide";
	/**
	 * Tip text paired with an icon; the backup variant is chosen instead whenever
	 * setDrawableBounds reports a zero bound for the tip.
	 */
	public static final String PAUSE_CLOSE_TIPS = "键关闭广告";
	public static final String PAUSE_CLOSE_TIPS_BACKUP = "下键关闭广告";
	public static final String PAUSE_DETAIL_TIPS_BACKUP = "上键查看详情";
	public static final String PAUSE_DETAIL_TIPS = "键查看详情";
	private TextView pauseAdvertDetailTextView;
	private TextView pauseAdvertCloseTextView;
	private static String AD_SEE_DETAIL_NAME = "youku_player_sdk_ad_up.png";
	private static String AD_CLOSE_NAME = "youku_player_sdk_ad_close.png";

	/**
	 * Builds the image view, then each tip sized to fit its icon plus text, then a horizontal row
	 * holding both tips, which is added after the image so it is drawn above it.
	 */
	private void init(Context context) {
		mContext = context;
		setBackgroundColor(AdvertViewHelper.OVERLAY_BACKGROUND_COLOR);
		// Starts as WRAP_CONTENT; setPauseAdvertImage later casts the image's params to
		// RelativeLayout.LayoutParams and overwrites width and height, which holds because the
		// image is added with these params at the end of init.
		RelativeLayout.LayoutParams imageLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPauseAdvertImageView = new ImageView(mContext);
		mPauseAdvertImageView.setScaleType(ImageView.ScaleType.FIT_XY);

		pauseAdvertCloseTextView = new TextView(context);
		pauseAdvertCloseTextView.setLayoutParams(AdvertViewHelper
				.obtainLayoutParams(pauseAdvertCloseTextView));
		pauseAdvertCloseTextView.setTextColor(AdvertViewHelper.HIGHLIGHT_TEXT_COLOR);
		pauseAdvertCloseTextView.setPadding(AdvertViewHelper.TEXT_PADDING_START, AdvertViewHelper.TEXT_PADDING_TOP,
				AdvertViewHelper.TEXT_PADDING_END, AdvertViewHelper.TEXT_PADDING_BOTTOM);
		pauseAdvertCloseTextView.setTextSize(15);
		pauseAdvertCloseTextView.setSingleLine();
		pauseAdvertCloseTextView.setTag(null);
		// The returned bound decides the text: zero selects the backup string, and the same bound,
		// the drawable padding and the measured text length are summed into the tip's fixed width.
		int drawableBound = AdvertViewHelper.setDrawableBounds(
				pauseAdvertCloseTextView, getPauseAdvertCloseDrawable());
		int drawablePadding = AdvertViewHelper
				.getDrawablePadding(pauseAdvertCloseTextView);
		int textLength = AdvertViewHelper.fitTextWidth(
				pauseAdvertCloseTextView,
				drawableBound == 0 ? PAUSE_CLOSE_TIPS_BACKUP : PAUSE_CLOSE_TIPS);
		AdvertViewHelper.setFixedWidth(pauseAdvertCloseTextView, drawableBound
				+ drawablePadding + textLength);
		ViewUtils.setCompoundDrawablePadding(pauseAdvertCloseTextView, AdvertViewHelper.DRAWABLE_PADDING);
		// The getter returns the cached drawable here, so the icon attached is the same one whose
		// bound was measured above.
		ViewUtils.setCompoundDrawables(pauseAdvertCloseTextView,
				getPauseAdvertCloseDrawable(), null, null, null);
		ViewUtils.setViewText(pauseAdvertCloseTextView,
				drawableBound == 0 ? PAUSE_CLOSE_TIPS_BACKUP : PAUSE_CLOSE_TIPS);

		pauseAdvertDetailTextView = new TextView(context);
		pauseAdvertDetailTextView.setLayoutParams(AdvertViewHelper
				.obtainLayoutParams(pauseAdvertDetailTextView));
		pauseAdvertDetailTextView.setTextColor(AdvertViewHelper.HIGHLIGHT_TEXT_COLOR);
		pauseAdvertDetailTextView.setPadding(AdvertViewHelper.TEXT_PADDING_START, AdvertViewHelper.TEXT_PADDING_TOP,
				8, AdvertViewHelper.TEXT_PADDING_BOTTOM);
		pauseAdvertDetailTextView.setTextSize(15);
		pauseAdvertDetailTextView.setSingleLine();
		pauseAdvertDetailTextView.setTag(null);
		// The detail tip starts hidden; showPauseAdvertDetail reveals it only when
		// isAdvertVipSwitchOn is true and AdvertManager allows the detail tip.
		pauseAdvertDetailTextView.setVisibility(View.GONE);
		drawableBound = AdvertViewHelper.setDrawableBounds(
				pauseAdvertDetailTextView, getPauseAdvertDetailDrawable());
		drawablePadding = AdvertViewHelper
				.getDrawablePadding(pauseAdvertDetailTextView);
		textLength = AdvertViewHelper
				.fitTextWidth(
						pauseAdvertDetailTextView,
						drawableBound == 0 ? PAUSE_DETAIL_TIPS_BACKUP
								: PAUSE_DETAIL_TIPS);
		AdvertViewHelper.setFixedWidth(pauseAdvertDetailTextView,
				drawableBound + drawablePadding + textLength);
		ViewUtils.setCompoundDrawablePadding(pauseAdvertDetailTextView, AdvertViewHelper.DRAWABLE_PADDING);
		ViewUtils.setCompoundDrawables(pauseAdvertDetailTextView,
				getPauseAdvertDetailDrawable(), null, null, null);
		ViewUtils.setViewText(pauseAdvertDetailTextView,
				drawableBound == 0 ? PAUSE_DETAIL_TIPS_BACKUP
						: PAUSE_DETAIL_TIPS);

		LinearLayout contentLL = new LinearLayout(mContext);
		contentLL.setBackgroundColor(AdvertViewHelper.OVERLAY_BACKGROUND_COLOR);
		contentLL.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams tipLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Pins the tip row 7 px in from the top-right corner of this view.
		tipLP.rightMargin = 7;
		tipLP.topMargin = 7;
		tipLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tipLP.addRule(RelativeLayout.ALIGN_RIGHT,
				mPauseAdvertImageView.getId());
		// Each tip keeps its own params, with the fixed width set above.
		ViewUtils.addView(contentLL, pauseAdvertCloseTextView, pauseAdvertCloseTextView.getLayoutParams());
		ViewUtils
				.addView(contentLL, pauseAdvertDetailTextView, pauseAdvertDetailTextView.getLayoutParams());

		addView(mPauseAdvertImageView, imageLP);
		addView(contentLL, tipLP);
	}

	public void setContainerViewWH(int width, int height) {
		LG.d(TAG, "setContainerViewWH width : " + width + " ,height : " + height);
		this.containerViewWidth = width;
		this.containerViewHeight = height;
	}

	/**
	 * Has effect only when isAdvertVipSwitchOn is true: the close tip is then shown, and the
	 * detail tip is shown or set GONE according to AdvertManager.isShowDetailPauseAdvert.
	 */
	public void showPauseAdvertDetail() {
		if (AdvertViewHelper.isAdvertVipSwitchOn()) {
			LG.d(TAG, "showPauseAdvertDetail");
			int visible = (AdvertManager.getInstance().isShowDetailPauseAdvert()) ? View.VISIBLE
					: View.GONE;
			ViewUtils.setViewVisibility(pauseAdvertDetailTextView, visible);
			ViewUtils.setViewVisibility(pauseAdvertCloseTextView,
					View.VISIBLE);
		}
	}

	/**
	 * Applies one visibility to both tips, under the same switch as showPauseAdvertDetail, so with
	 * the switch off neither method changes the tips.
	 */
	public void setDetailWithViPVisibility(int visiblity) {
		if (AdvertViewHelper.isAdvertVipSwitchOn()) {
			ViewUtils.setViewVisibility(pauseAdvertDetailTextView, visiblity);
			ViewUtils.setViewVisibility(pauseAdvertCloseTextView,
					visiblity);
		}
	}

	/**
	 * Size is chosen in priority order: the explicit size from setPauseAdvertParams, else the
	 * container size scaled, else the size AdvertManager reports. The chosen size goes to both the
	 * image and this view. A null bitmap hides the tips and leaves the previous image and tag
	 * untouched.
	 */
	public void setPauseAdvertImage(Bitmap bitmap) {
		LG.d(TAG, "setPauseAdvertImage");
		if (bitmap == null || mPauseAdvertImageView == null) {
			LG.e(TAG, "bitmap is null");
			setDetailWithViPVisibility(View.GONE);
			return;
		}

		showPauseAdvertDetail();

		if (mImageViewWidth == 0 || mImageViewHeight == 0) {
			if (containerViewWidth == 0 || containerViewHeight == 0) {
				int responseWidth = AdvertManager.getInstance()
						.getPauseADWidth();
				int responseHeight = AdvertManager.getInstance()
						.getPauseADHeight();
				LG.d(TAG, "responseWidth : " + responseWidth
						+ " ,responseHeight : " + responseHeight);

				// Each dimension defaults on its own, so a reported width of 800 with height 0
				// gives 800x430.
				responseWidth = (responseWidth > 0) ? responseWidth : 600;
				responseHeight = (responseHeight > 0) ? responseHeight : 430;

				RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) mPauseAdvertImageView
						.getLayoutParams();
				lp.width = responseWidth;
				lp.height = responseHeight;
				mPauseAdvertImageView.setLayoutParams(lp);
				// 自适应
				setPauseAdvertViewParam(responseWidth, responseHeight);

			} else {
				// Scales the container as 600 of 1920 wide and 430 of 1080 high; a 1280x720
				// container gives 400 and 286 (286.67 truncated by the int cast).
				int lpW = (int) (containerViewWidth * 600f / 1920f);
				int lpH = (int) (containerViewHeight * 430f / 1080f);

				LG.d(TAG, "containerViewWidth : " + lpW + " ,containerViewWidth : "
						+ lpH);

				RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) mPauseAdvertImageView
						.getLayoutParams();
				lp.width = lpW;
				lp.height = lpH;
				mPauseAdvertImageView.setLayoutParams(lp);
				// 自适应
				setPauseAdvertViewParam(lpW, lpH);
			}

		} else {
			RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) mPauseAdvertImageView
					.getLayoutParams();
			lp.width = mImageViewWidth;
			lp.height = mImageViewHeight;
			mPauseAdvertImageView.setLayoutParams(lp);

			// 自适应
			setPauseAdvertViewParam(mImageViewWidth, mImageViewHeight);

			LG.d(TAG, "mImageViewWidth : " + mImageViewWidth
					+ " ,mImageViewHeight : " + mImageViewHeight);
		}

		// Marks the view as holding a bitmap for getPauseAdvertImageViewHasBitmap;
		// closePauseAdvert resets the mark to "false".
		mPauseAdvertImageView.setTag("true");
		mPauseAdvertImageView.setImageBitmap(bitmap);
	}

	/**
	 * Only stores values, which take effect at the next setPauseAdvertImage call; passing 0 for
	 * either size sends sizing back to the container or reported size.
	 */
	public void setPauseAdvertParams(PauseAdvertShowParams params, int width,
			int height) {
		this.mPauseAdvertShowParams = params;
		this.mImageViewWidth = width;
		this.mImageViewHeight = height;
	}

	/**
	 * Resizes this whole view to the image size; when it has no layout params yet, new ones of
	 * that size are created before being set.
	 */
	public void setPauseAdvertViewParam(int width, int height) {
		RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) this
				.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(width, height);
		}
		lp.width = width;
		lp.height = height;
		this.setLayoutParams(lp);
	}

	/**
	 * Hides the view and both tips, then clears the tag and bitmap so
	 * getPauseAdvertImageViewHasBitmap returns false until the next setPauseAdvertImage with a
	 * non-null bitmap.
	 */
	public void closePauseAdvert() {
		setVisibility(View.GONE);
		setDetailWithViPVisibility(View.GONE);
		if (mPauseAdvertImageView != null) {
			mPauseAdvertImageView.setTag("false");
			mPauseAdvertImageView.setImageBitmap(null);
		}
	}

	/**
	 * Compares the marker string ignoring case; a null or any other tag gives false.
	 */
	public boolean getPauseAdvertImageViewHasBitmap() {
		if (mPauseAdvertImageView != null) {
			String flag = (String) mPauseAdvertImageView.getTag();
			if ("true".equalsIgnoreCase(flag)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops the context and cached icons; a later icon lookup loads the asset again, since each
	 * getter reloads when its cache is null.
	 */
	public void release() {
		mContext = null;
		closeAdvertDrawable = null;
		advertDetailDrawable = null;
	}

	public Drawable closeAdvertDrawable = null;

	/**
	 * Loads the asset once and caches it. A missing or undecodable asset, or any exception, gives
	 * null, which gives the tip no icon.
	 */
	private Drawable getPauseAdvertCloseDrawable() {
		try {
			if (closeAdvertDrawable == null) {
				Bitmap bitmap = AdvertViewHelper.loadAssetBitmap(getContext(),
						AD_CLOSE_NAME);
				closeAdvertDrawable = bitmap != null ? new BitmapDrawable(bitmap) : null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return closeAdvertDrawable;
	}

	public Drawable advertDetailDrawable = null;

	/**
	 * Same load-once caching as getPauseAdvertCloseDrawable, for the detail tip's icon; failures
	 * likewise give null and leave the tip without an icon.
	 */
	private Drawable getPauseAdvertDetailDrawable() {
		try {
			if (advertDetailDrawable == null) {
				Bitmap bitmap = AdvertViewHelper.loadAssetBitmap(getContext(),
						AD_SEE_DETAIL_NAME);
				advertDetailDrawable = bitmap != null ? new BitmapDrawable(bitmap) : null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return advertDetailDrawable;
	}
}
