// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): the pull header's text.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);
}
