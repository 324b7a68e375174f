// Stand-in for the MaterialDesignLibrary (com.gc.materialdesign) Switch: a platform switch whose
// listener hears only the user's toggles (a click or a drag), not setChecked from code.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class Switch extends android.widget.Switch {

	private OnCheckListener onCheckListener;
	private boolean byUser;

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOncheckListener(OnCheckListener listener) {
		onCheckListener = listener;
	}

	@Override
	public void setChecked(boolean checked) {
		boolean changed = checked != isChecked();
		super.setChecked(checked);
		if (changed && byUser && onCheckListener != null) {
			onCheckListener.onCheck(checked);
		}
	}

	@Override
	public boolean performClick() {
		byUser = true;
		try {
			return super.performClick();
		} finally {
			byUser = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		byUser = true;
		try {
			return super.onTouchEvent(event);
		} finally {
			byUser = false;
		}
	}

	public interface OnCheckListener {
		void onCheck(boolean checked);
	}
}
