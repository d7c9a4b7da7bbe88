/*
 * Builds a styled text in one pass over the pattern: the fluent setters only change the state that
 * format reads, so they must be called before format to take effect.
 */
package com.fenvemex.skybo.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Colours a text: the parts between the two separator characters (default "{}") take the inner
 * colour, the rest the outer colour; the separators are dropped.
 */
public class ColorPhrase {
	private final CharSequence pattern;
	private String separator = "{}";
	private int innerColor = 0xFFE6454A;
	private int outerColor = 0xFF666666;

	private ColorPhrase(CharSequence pattern) {
		this.pattern = pattern;
	}

	public static ColorPhrase from(CharSequence pattern) {
		return new ColorPhrase(pattern);
	}

	public ColorPhrase withSeparator(String separator) {
		this.separator = separator;
		return this;
	}

	public ColorPhrase innerColor(int color) {
		innerColor = color;
		return this;
	}

	public ColorPhrase outerColor(int color) {
		outerColor = color;
		return this;
	}

	public CharSequence format() {
		// open is the separator's first character and close its last, so a one-character separator
		// such as "|" both opens and closes a coloured part.
		char open = separator.charAt(0), close = separator.charAt(separator.length() - 1);
		SpannableStringBuilder sb = new SpannableStringBuilder();
		boolean inner = false;
		int start = 0;
		// The loop runs one step past the end so that the last segment is flushed; for "a{b}c" it
		// appends "a" in the outer colour, "b" in the inner colour and "c" in the outer colour,
		// giving "abc".
		for (int i = 0; i <= pattern.length(); i++) {
			char c = i < pattern.length() ? pattern.charAt(i) : 0;
			if (i == pattern.length() || (!inner && c == open) || (inner && c == close)) {
				int from = sb.length();
				sb.append(pattern, start, i);
				// An empty segment, as from "{}" or a leading separator, adds no span.
				if (sb.length() > from) {
					sb.setSpan(new ForegroundColorSpan(inner ? innerColor : outerColor), from, sb.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				inner = !inner;
				start = i + 1;
			}
		}
		return sb;
	}
}
