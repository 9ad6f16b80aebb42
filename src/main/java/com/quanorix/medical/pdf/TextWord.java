package com.quanorix.medical.pdf;

import android.graphics.RectF;

/**
 * One word of a page's text, with the box around it.
 */
public class TextWord extends RectF {
	public String w;

	public TextWord() {
		super();
		// The text starts empty rather than null, and the box starts as all zeros.
		w = new String();
	}
}
