/*
 * Custom view that draws progress from 0 to 100 in three parts: a bar in the reached colour up to
 * the value, the text "n%" right after it, and a bar in the unreached colour for the rest.
 * setProgress clamps the value and redraws. The height comes from the text size, and all sizes are
 * dp values converted with the screen density.
 */
package com.talnetec.zytec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.talnetec.zytec.R;

/**
 * A thin horizontal progress bar (0 to 100) showing the reached part, the value as "n%" and the
 * part still to go.
 */
public class NumberProgressBar extends View {

	private static final int MAX = 100;

	private int progress;

	private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** height of the bar */
	private final float barHeight;

	/** space on each side of the text */
	private final float textOffset;

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		int reachedColor = context.getResources().getColor(R.color.npb_reached);
		reachedPaint.setColor(reachedColor);
		unreachedPaint.setColor(context.getResources().getColor(R.color.npb_unreached));
		textPaint.setColor(reachedColor);
		textPaint.setTextSize(dp(10));
		barHeight = dp(2);
		textOffset = dp(3);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/** Sets the progress, kept within 0 to 100. */
	public void setProgress(int progress) {
		// Out-of-range values are clamped, so 150 shows as 100 and -5 as 0.
		this.progress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Tall enough for the text plus vertical padding; the bar itself is thinner and centred.
		int height = (int) Math.ceil(textPaint.descent() - textPaint.ascent())
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = progress + "%";
		float textWidth = textPaint.measureText(text);
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getHeight() / 2f;
		float barTop = centerY - barHeight / 2;
		float barBottom = centerY + barHeight / 2;

		// The text, with its two offsets, moves along the width that is left after reserving room
		// for it. With 200 px between paddings, text 30 px wide and an offset of 6, that width is
		// 158, so 50% starts the text 79 px in.
		float textStart = left + (right - left - textWidth - 2 * textOffset) * progress / MAX;
		if (progress > 0) {
			canvas.drawRect(left, barTop, textStart, barBottom, reachedPaint);
		}
		// Subtracting half of descent plus ascent, where ascent is negative, centres the glyphs on
		// the bar's centre line.
		canvas.drawText(text, textStart + textOffset,
				centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		float unreachedStart = textStart + textWidth + 2 * textOffset;
		// At 100% in the example above, unreachedStart is 158 + 30 + 12 = 200 px in, equal to
		// right, so no second bar is drawn.
		if (unreachedStart < right) {
			canvas.drawRect(unreachedStart, barTop, right, barBottom, unreachedPaint);
		}
	}
}
