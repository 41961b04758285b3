/*
 * Builds styled text by appending pieces, each with its own spans; append returns this so calls
 * can be chained.
 */
package com.chinamobile.yunnan.widget;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * 可链式拼接的 SpannableStringBuilder, 每段文字带自己的 span
 */
public class Spanny extends SpannableStringBuilder {

	public Spanny(CharSequence text, Object... spans) {
		append(text, spans);
	}

	public Spanny append(CharSequence text, Object... spans) {
		int start = length();
		super.append(text);
		for (Object span : spans) {
			// The range covers only the newly appended text, and EXCLUSIVE_EXCLUSIVE keeps later
			// appends from extending it. Passing a span object that is already attached moves it
			// rather than adding a second copy.
			setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return this;
	}
}
