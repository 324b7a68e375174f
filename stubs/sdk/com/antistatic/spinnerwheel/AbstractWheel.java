// Stand-in for android-spinnerwheel (com.antistatic.spinnerwheel): a wheel that shows the items of
// its adapter around the current one and keeps the current item. Dragging turns it item by item;
// each change of the current item, by code or by the user, is reported to the b listeners, and a
// drag's start and end to the d listeners.
package com.antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.antistatic.spinnerwheel.a.c;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library wheel, which lays out item views from its adapter and scrolls with fling and
 * settling animation, this stub draws each item's text itself and moves by whole items only while
 * the finger drags, with no fling.
 */
public abstract class AbstractWheel extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<b> changingListeners = new ArrayList<b>();
	private final List<d> scrollingListeners = new ArrayList<d>();
	private c<?> adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private float downY;
	private int downItem;
	private boolean scrolling;

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setViewAdapter(c<?> adapter) {
		this.adapter = adapter;
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, adapter.getTextSize(),
				getResources().getDisplayMetrics()));
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Out of range indexes wrap round on a cyclic wheel and are ignored on another. */
	public void setCurrentItem(int index) {
		int count = count();
		if (count == 0 || (!cyclic && (index < 0 || index >= count))) {
			return;
		}
		index = (index % count + count) % count;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			invalidate();
			for (b listener : changingListeners) {
				listener.a(this, old, index);
			}
		}
	}

	public void a(b listener) {
		changingListeners.add(listener);
	}

	public void a(d listener) {
		scrollingListeners.add(listener);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private float itemHeight() {
		return paint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		float width = 0;
		for (int i = 0; i < count(); i++) {
			width = Math.max(width, paint.measureText(adapter.getItemText(i).toString()));
		}
		width += paint.getTextSize() * 2 + getPaddingLeft() + getPaddingRight();
		float height = visibleItems * itemHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize((int) width, widthSpec), resolveSize((int) height, heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		float h = itemHeight();
		float centerY = getHeight() / 2f;
		paint.setColor(0xFFCCCCCC);
		canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, paint);
		canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, paint);
		float baseline = centerY - (paint.descent() + paint.ascent()) / 2;
		for (int i = -visibleItems / 2; i <= visibleItems / 2 && count > 0; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(i == 0 ? 0xFF222222 : 0xFF999999);
			canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, baseline + i * h, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (count() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			downItem = currentItem;
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			if (!scrolling && Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				scrolling = true;
				for (d listener : scrollingListeners) {
					listener.a(this);
				}
			}
			if (scrolling) {
				int index = downItem - Math.round(dy / itemHeight());
				setCurrentItem(cyclic ? index : Math.max(0, Math.min(count() - 1, index)));
			}
			break;
		// The d listeners hear the end as soon as the finger lifts, whereas the library waits
		// until its scroll animation settles.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				scrolling = false;
				for (d listener : scrollingListeners) {
					listener.b(this);
				}
			}
			break;
		}
		return true;
	}
}
