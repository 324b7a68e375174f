// Stand-in for a PopupMenu compatibility library (com.b.a.d): a popup menu anchored to a view,
// handing on to android.widget.PopupMenu.
package com.b.a;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

public class d {

	private final PopupMenu popup;

	private d(Context context, View anchor) {
		popup = new PopupMenu(context, anchor);
	}

	/** A popup menu anchored to anchor. */
	public static d a(Context context, View anchor) {
		return new d(context, anchor);
	}

	/** Adds the items of a menu resource. */
	public void a(int menuRes) {
		popup.inflate(menuRes);
	}

	public void a(final a listener) {
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return listener.a(item);
			}
		});
	}

	/** Shows the menu. */
	public void c() {
		popup.show();
	}

	public interface a {
		boolean a(MenuItem item);
	}
}
