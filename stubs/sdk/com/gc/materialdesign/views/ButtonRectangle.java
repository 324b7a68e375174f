// Stand-in for the MaterialDesignLibrary (com.gc.materialdesign) ButtonRectangle: a filled button,
// white label on the layout's background colour (blue when the layout gives none).
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class ButtonRectangle extends Button {

	public ButtonRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!has(attrs, "background")) {
			setBackgroundColor(0xFF1E88E5);
		}
		if (!has(attrs, "textColor")) {
			setTextColor(Color.WHITE);
		}
	}
}
