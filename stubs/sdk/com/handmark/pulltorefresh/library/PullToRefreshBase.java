// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): a vertical layout with a
// header above a scrolling view. Pulling down past the header height while the view is at its top,
// or setRefreshing(), shows "refreshing" and calls the listener; onRefreshComplete() hides it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A pull starts only if the refreshable view cannot scroll up at ACTION_DOWN; otherwise downY is
 * NaN, every later distance comparison is false, and touches pass through. Once intercepted, moves
 * show the pull or release text, a release past pullDistance calls setRefreshing, and any other
 * ending hides the header. While refreshing or DISABLED, touches go to the child.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	private final TextView header;
	private final T refreshableView;
	private final int touchSlop, pullDistance;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> refreshListener;
	private boolean refreshing;
	private CharSequence lastUpdated;
	private float downY = Float.NaN;

	private final ILoadingLayout loadingLayout = new ILoadingLayout() {
		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdated = label;
			if (header.getVisibility() == VISIBLE) {
				showHeader(refreshing ? "正在刷新…" : "下拉刷新");
			}
		}
	};

	protected PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = (int) (64 * density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
		header.setVisibility(GONE);
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context);
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context);

	/** Children given in the layout go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) refreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return loadingLayout;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
	}

	public final void setRefreshing() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		showHeader("正在刷新…");
		if (refreshListener != null) {
			refreshListener.onRefresh(this);
		}
	}

	public final void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	private void showHeader(String state) {
		header.setText(lastUpdated == null ? state : state + "\n最后更新：" + lastUpdated);
		header.setVisibility(VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = refreshableView.canScrollVertically(-1) ? Float.NaN : event.getY();
		}
		return event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - downY > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || refreshing || Float.isNaN(downY)) {
			return false;
		}
		boolean pulled = event.getY() - downY > pullDistance;
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			showHeader(pulled ? "松开刷新" : "下拉刷新");
		} else if (action == MotionEvent.ACTION_UP && pulled) {
			setRefreshing();
		} else if (action != MotionEvent.ACTION_DOWN) {
			header.setVisibility(GONE);
		}
		return true;
	}

	public enum Mode {
		DISABLED, PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}
}
