package cn.ixnoro.job.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * The library tab strip, plus a small red dot beside the title of chosen tabs (new messages,
 * new records, missing profile parts).
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

	private final Set<Integer> dotTabs = new HashSet<Integer>();
	private final GradientDrawable dot = new GradientDrawable();

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		int size = Math.round(6 * getResources().getDisplayMetrics().density);
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.RED);
		dot.setSize(size, size);
	}

	/**
	 * Shows or hides the dot on tab number tab. The choice is kept, so it also holds for tabs made
	 * later by setViewPager or notifyDataSetChanged.
	 */
	public void showTabDot(int tab, boolean show) {
		if (show) {
			dotTabs.add(tab);
		} else {
			dotTabs.remove(tab);
		}
		updateDot(tab);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		for (int tab : dotTabs) {
			updateDot(tab);
		}
	}

	/**
	 * The strip's only child is the row of tab views, one per page.
	 */
	private void updateDot(int tab) {
		LinearLayout tabs = (LinearLayout) getChildAt(0);
		View view = tabs.getChildAt(tab);
		if (view instanceof TextView) {
			((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null, null,
					dotTabs.contains(tab) ? dot : null, null);
		}
	}
}
