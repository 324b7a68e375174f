// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): a ListView under a pull
// header. The last-item listener hears each time the list's last item comes into view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private OnLastItemVisibleListener lastItemListener;
	private boolean lastItemVisible;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		// onScrollChanged follows every scroll and layout of the list, also when another component
		// (the floating action button) holds the list's OnScrollListener.
		return new ListView(context) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				boolean visible = getCount() > 0 && getLastVisiblePosition() == getCount() - 1;
				if (visible && !lastItemVisible && lastItemListener != null) {
					lastItemListener.onLastItemVisible();
				}
				lastItemVisible = visible;
			}
		};
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		lastItemListener = listener;
	}
}
