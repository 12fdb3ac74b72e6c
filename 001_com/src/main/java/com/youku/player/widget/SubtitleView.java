/*
 * Draws the current subtitle near the bottom of the view, with a 2 px black outline and a colour
 * and size taken from PlayerSettings. doPlayerShowSubtitleAction stores new text in a static field
 * shared by all instances and requests a redraw. onDraw recomputes the font size from the view
 * height and splits the text on newlines, centring each line. Any line wider than the view is
 * broken into two halves near a space, with their font shrunk when a half still overflows.
 */
package com.youku.player.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.youku.player.base.logger.LG;
import com.youku.player.setting.PlayerSettings;

import java.util.concurrent.atomic.AtomicBoolean;

public class SubtitleView extends View {

	private static final String TAG = "SubtitleView";
	private int fontsize = 0;
	Paint paint = new Paint();

	/**
	 * Static, so every SubtitleView shares one string; each constructor resets it to null.
	 */
	public static String titleStr;

	public String getTitleStr() {
		return titleStr;
	}

	private AtomicBoolean firstInvalid = new AtomicBoolean();

	public SubtitleView(Context context) {
		super(context);
		titleStr = null;
	}

	public SubtitleView(Context context, AttributeSet attr) {
		super(context, attr);
		paint.setTextSize(fontsize);
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		titleStr = null;
	}

	// 字幕字体大小
	public static final int FONT_SIZE_INDEX_MAX = 0;
	public static final int FONT_SIZE_INDEX_NORMAL = 1;
	public static final int FONT_SIZE_INDEX_MIN = 2;
	// 字幕颜色
	public static final int FONT_COLOR_WHITE = Color.WHITE;
	public static final int FONT_COLOR_YELLOW = 0xFFE7ED41;
	public static final int FONT_COLOR_CYAN = 0xFF00E4FD;

	/**
	 * Null and unchanged text are ignored, so clearing the subtitle takes an empty string, which
	 * onDraw then skips.
	 */
	public void doPlayerShowSubtitleAction(String subtitle) {
		if (subtitle != null && !subtitle.equals(titleStr)) {
			titleStr = subtitle;
			invalidate();
		}
	}

	/**
	 * Counts one or two rows per line, matching the at-most-two split in onDraw.
	 */
	private int measureLineCount(Paint paint, String str, int w) {

		int strw = (int) paint.measureText(str);
		if (strw < w) {
			return 1;
		} else {
			return 2;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int height = getHeight();
		int width = getWidth();
		updateFoneSize();
		// A view height under 16 px gives fontsize 0, and nothing is drawn.
		if (fontsize == 0) {
			return;
		}
		paint.setTextSize(fontsize);

		int rowGap = 8;
		if (getTitleStr() != null && getTitleStr().length() > 0) {

			String lines[] = getTitleStr().split("\n");

			int rowCount = 0;
			for (String line : lines) {
				rowCount += measureLineCount(paint, line, width);
			}

			// Baseline of the first row, with 8 px between rows and 10 px at the bottom; height
			// 720 at the normal index gives fontsize 40, so two rows start at 720 - 96 - 10 = 614.
			int y = height - (fontsize + rowGap) * rowCount - 10;

			for (int i = 0; i < lines.length; i++) {

				// A line shrunk below must not leave the next one drawn small.
				paint.setTextSize(fontsize);
				int strw = (int) paint.measureText(lines[i]);

				if (strw > width) { // 大于一行

					int half = lines[i].length() / 2;

					// Looks for a space from half-5 up to half+4; "hello world foo" has half 7 and
					// splits at the space at index 5, giving "hello" and " world foo". A line
					// under 10 characters hits a negative index first and splits exactly at half.
					int index = half; // 寻找空字符分开
					for (int z = index - 5; z < index + 5
							&& z < lines[i].length(); z++) {
						if (z < 0) {
							index = half;
							break;
						}

						if (lines[i].charAt(z) == ' ') {
							index = z;
							break;
						}
					}

					String sub0 = lines[i].substring(0, index);
					String sub1 = lines[i].substring(index);

					int fontsize_org = fontsize;

					// Shrinks only when a half still measures wider than the view minus 5 px; the
					// reduced size applies to both halves of this line.
					if (isModifyFontSize(sub0, sub1)) {
						int modify_size = modifyFontSize(sub0, sub1,
								fontsize_org);
						fontsize_org = fontsize_org - modify_size;

					}

					int x = 5;
					paint.setTextSize(fontsize_org);
					onDraw(canvas, sub0, x, y, paint, Color.WHITE, Color.BLACK);

					y = y + fontsize_org + rowGap;
					// The second half is right-aligned with a 10 px margin, but never starts left
					// of x = 5.
					x = getSecondStartPos(width, sub1, paint);

					onDraw(canvas, sub1, x, y, paint, Color.WHITE, Color.BLACK);
					y = y + fontsize_org + rowGap;
					sub0 = null;
					sub1 = null;

				} else {

					int x = (width - strw) / 2;

					onDraw(canvas, lines[i], x, y, paint, Color.WHITE,
							Color.BLACK);
					y = y + fontsize + rowGap;
				}
			}
		}
	}

	private boolean isModifyFontSize(String firstHalf, String secondHalf) {

		int width_sub1 = (int) paint.measureText(firstHalf);
		int width_sub2 = (int) paint.measureText(secondHalf);

		int width = getWidth() - 5;
		int width_sub = Math.max(width_sub1, width_sub2);
		if (width_sub > width) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reduction is ceil(max(5, overflow) / longest half length + 3); an overflow of 95 px over a
	 * 30-character half gives ceil(6.17) = 7. Any exception gives 3.
	 */
	private int modifyFontSize(String firstHalf, String secondHalf, int size) {

		try {
			int width_sub1 = (int) paint.measureText(firstHalf);
			int width_sub2 = (int) paint.measureText(secondHalf);

			int width_sub = Math.max(width_sub1, width_sub2);

			int text_sub = Math.max(firstHalf.length(), secondHalf.length());

			LG.d(TAG, "width_sub1 : " + width_sub1 + " width_sub2 : "
					+ width_sub2 + " ,width_sub : " + width_sub
					+ " ,text_sub : " + text_sub);

			double diff_size = 3;
			int width = getWidth() - 5;
			int diff = width_sub - width;
			diff = Math.max(5, diff);
			try {
				diff_size = (float) diff / text_sub + 3;
			} catch (Exception e2) {
				diff_size = 3;
			}
			LG.d(TAG, "width : " + width + " diff_size : " + diff_size);

			return (int) Math.ceil(diff_size);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return 3;
	}

	private int getSecondStartPos(int width, String sub1, Paint paint) {

		int x = width - (int) Math.ceil(paint.measureText(sub1)) - 10;

		int start = Math.max(5, x);
		LG.d(TAG, "start : " + start + " x : " + x + " ,sub1 : "
				+ (int) Math.ceil(paint.measureText(sub1)));

		return start;
	}

	private void onDraw(Canvas canvas, String text, int start_x, int start_y,
			Paint paint, int textColor, int outlineColor) {

		DrawOneLineStr(canvas, text, start_x, start_y, paint,
				getFontColor(), Color.BLACK);
	}

	/**
	 * Draws the text four times, offset 2 px left, down, right and up, in the outline colour, then
	 * once on top in the text colour, leaving the paint set to the text colour.
	 */
	public void DrawOneLineStr(Canvas canv, String strSub, int x, int y,
			Paint paint, int textcolor, int linecolor) {
		int left = x;
		int delt = 2;
		paint.setColor(linecolor);
		canv.drawText(strSub, left - delt, y, paint);
		canv.drawText(strSub, left, y + delt, paint);
		canv.drawText(strSub, left + delt, y, paint);
		canv.drawText(strSub, left, y - delt, paint);
		paint.setColor(textcolor);
		canv.drawText(strSub, left, y, paint);

		// Runs once per view, after the first drawn row, posting four further redraws.
		if (!firstInvalid.get()) {
			firstInvalid.set(true);
			postInvalidateDelayed(0);
			postInvalidateDelayed(1);
			postInvalidateDelayed(2);
			postInvalidateDelayed(3);
		}

	}

	/**
	 * Index 0 divides the height by 16, 1 by 18, anything else by 20; a 720 px view gives 45, 40
	 * or 36.
	 */
	private void updateFoneSize() {
		int index = getFontSizeIndex();
		if (index == FONT_SIZE_INDEX_MAX) {
			fontsize = getHeight() / 16;
		} else if (index == FONT_SIZE_INDEX_NORMAL) {
			fontsize = getHeight() / 18;
		} else {
			fontsize = getHeight() / 20;
		}
	}

	/**
	 * 将要显示的时候 就计算 fonebegest
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {

		if (visibility == VISIBLE) {
			updateFoneSize();
		}

		super.onWindowVisibilityChanged(visibility);
	}

	public int getFontSizeIndex() {
		return PlayerSettings.getSubtitleSize(getContext());
	}

	public void setFontSizeIndex(int fontSizeIndex) {

	}

	/**
	 * Index 2 gives cyan, 1 yellow, and any other value white.
	 */
	public int getFontColor() {

		int colorIndex = PlayerSettings.getSubtitleColor(getContext());
		if (colorIndex == 2) {
			return FONT_COLOR_CYAN;
		}
		if (colorIndex == 1) {
			return FONT_COLOR_YELLOW;
		}

		return Color.WHITE;
	}

}
