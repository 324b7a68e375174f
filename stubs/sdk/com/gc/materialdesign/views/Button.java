// Stand-in for the MaterialDesignLibrary (com.gc.materialdesign): base of its buttons. The label
// comes from the layout's android:text; a button that is not clickable takes no click.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public abstract class Button extends TextView {

	static final String ANDROID = "http://schemas.android.com/apk/res/android";

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(2 * pad, pad, 2 * pad, pad);
		setGravity(Gravity.CENTER);
		setClickable(true);
	}

	/** True when the layout gives the android: attribute name. */
	static boolean has(AttributeSet attrs, String name) {
		return attrs != null && attrs.getAttributeValue(ANDROID, name) != null;
	}

	@Override
	public boolean performClick() {
		return isClickable() && super.performClick();
	}
}
