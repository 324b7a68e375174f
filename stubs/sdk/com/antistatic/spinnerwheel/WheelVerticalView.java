// Stand-in for android-spinnerwheel (com.antistatic.spinnerwheel): the vertical wheel view.
package com.antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

public class WheelVerticalView extends AbstractWheel {

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
