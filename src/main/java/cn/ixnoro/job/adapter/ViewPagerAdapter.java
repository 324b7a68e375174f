/*
 * Pages through a list of prebuilt views. instantiateItem attaches the view for a position to the
 * pager and returns that view as the page key, which isViewFromObject matches by identity.
 */
package cn.ixnoro.job.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
	private ArrayList<View> views= new ArrayList<View>();

	/**
	 * Appends only and does not notify, so views added after the pager has this adapter need a
	 * notifyDataSetChanged call.
	 */
	public void addViews(ArrayList<View> v) {
		views.addAll(v);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	@Override
	public void destroyItem(ViewGroup container, int i, Object obj) {
		((ViewPager) container).removeView(views.get(i));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int i) {
		((ViewPager) container).addView(views.get(i), 0);
		// Returning the view itself makes it the page key; destroyItem later removes the view by
		// position from the list rather than through that key.
		return views.get(i);
	}
}
