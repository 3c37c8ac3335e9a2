package com.nordetia.android.ike.full;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of suggested words, drawn in a row. When they are wider than the strip, it scrolls
 * by its own width with scrollNext and scrollPrev.
 */
public class CandidateView extends View {

	/**
	 * Padding on each side of a word; it also pads the strip's height in onMeasure.
	 */
	private static final int X_GAP = 10;

	private final List<CharSequence> mSuggestions = new ArrayList<CharSequence>();
	private final Paint mPaint;

	public CandidateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18F, getResources().getDisplayMetrics()));
		setHorizontalScrollBarEnabled(false);
	}

	/**
	 * Shows the given words from the start of the strip.
	 */
	public void setSuggestions(List<CharSequence> suggestions) {
		// Copied into our own list, so later changes to the caller's list don't affect what is
		// drawn. Null clears the strip.
		mSuggestions.clear();
		if(suggestions != null) {
			mSuggestions.addAll(suggestions);
		}
		// A new list always starts at the first page.
		scrollTo(0, 0);
		requestLayout();
		invalidate();
	}

	private int wordWidth(CharSequence word) {
		// Text width plus a gap on both sides. For example, text 60 px wide takes 80 px.
		return (int)mPaint.measureText(word, 0, word.length()) + X_GAP * 2;
	}

	@Override
	public int computeHorizontalScrollRange() {
		int width = 0;
		for(CharSequence word : mSuggestions) {
			width += wordWidth(word);
		}
		return width;
	}

	public void scrollNext() {
		// The last page stops at the end of the words instead of a full width further. With range
		// 500 and width 200, repeated calls go 0, 200, 300.
		final int maxScroll = Math.max(0, computeHorizontalScrollRange() - getWidth());
		scrollToX(Math.min(getScrollX() + getWidth(), maxScroll));
	}

	public void scrollPrev() {
		// Clamped at 0. With width 200, repeated calls go 300, 100, 0.
		scrollToX(Math.max(0, getScrollX() - getWidth()));
	}

	private void scrollToX(int x) {
		scrollTo(x, 0);
		// The container shows the scroll buttons again on each layout request.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
		final int height = fm.bottom - fm.top + X_GAP;
		// Asks for the full width of all words; the parent's spec may cut it to the strip's width.
		setMeasuredDimension(resolveSize(computeHorizontalScrollRange(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Baseline that centres the text vertically; ascent is negative, so it adds to the height.
		final float y = (getHeight() - mPaint.ascent() - mPaint.descent()) / 2;
		int x = 0;
		for(CharSequence word : mSuggestions) {
			// Drawn at the left gap, in the same steps as wordWidth, so
			// computeHorizontalScrollRange matches what is drawn.
			canvas.drawText(word, 0, word.length(), x + X_GAP, y, mPaint);
			x += wordWidth(word);
		}
	}
}
