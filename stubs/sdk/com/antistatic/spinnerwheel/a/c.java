// Stand-in for android-spinnerwheel (com.antistatic.spinnerwheel): the array adapter of a wheel,
// one item per array element, shown as its text at the set text size (sp).
package com.antistatic.spinnerwheel.a;

import android.content.Context;

public class c<T> {

	private final T[] items;
	private int textSize = 24;

	public c(Context context, T[] items) {
		this.items = items;
	}

	/** Sets the text size in sp. */
	public void a(int size) {
		textSize = size;
	}

	public int getTextSize() {
		return textSize;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		return String.valueOf(items[index]);
	}
}
