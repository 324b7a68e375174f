package cn.ixnoro.job.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView whose fullScroll glides to the top or bottom over SCROLL_DURATION instead of the
 * platform's quick smooth scroll, so the appointment guide's timeline can be followed.
 */
public class SlowScrollView extends ScrollView {

	private static final int SCROLL_DURATION = 800;

	public SlowScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean fullScroll(int direction) {
		int target = 0;
		if (direction == View.FOCUS_DOWN && getChildCount() > 0) {
			View child = getChildAt(getChildCount() - 1);
			target = Math.max(0, child.getBottom() + getPaddingBottom() - getHeight());
		}
		if (target == getScrollY()) {
			return false;
		}
		ObjectAnimator.ofInt(this, "scrollY", target).setDuration(SCROLL_DURATION).start();
		return true;
	}
}
