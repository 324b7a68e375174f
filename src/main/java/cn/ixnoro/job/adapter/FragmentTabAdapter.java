/*
 * Supplies pager pages as fragments created from class names, with one tab title per position. The
 * two arrays are matched by index and the page count comes from the class-name array, so the
 * titles array needs at least as many entries.
 */
package cn.ixnoro.job.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class FragmentTabAdapter extends FragmentPagerAdapter {

	private String[] tabNames;
	private String[] classNames;
	private Context context;

	public FragmentTabAdapter(FragmentManager fm, Context context,
			String[] frags, String[] titles) {
		super(fm);
		this.context = context;
		classNames = frags;
		tabNames = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabNames[position];
	}

	@Override
	public Fragment getItem(int position) {
		// Builds a new fragment from its class name each time the pager base asks for this
		// position.
		return Fragment.instantiate(context, classNames[position]);
	}

	@Override
	public int getCount() {
		return classNames.length;
	}

}
