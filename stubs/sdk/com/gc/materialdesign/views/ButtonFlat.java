// Stand-in for the MaterialDesignLibrary (com.gc.materialdesign) ButtonFlat: a label-only button,
// blue text with no fill unless the layout gives them.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class ButtonFlat extends Button {

	public ButtonFlat(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!has(attrs, "background")) {
			setBackgroundColor(Color.TRANSPARENT);
		}
		if (!has(attrs, "textColor")) {
			setTextColor(0xFF1E88E5);
		}
	}
}
