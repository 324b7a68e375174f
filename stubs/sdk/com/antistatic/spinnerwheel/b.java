// Stand-in for android-spinnerwheel (com.antistatic.spinnerwheel): listener of current item changes.
package com.antistatic.spinnerwheel;

public interface b {

	void a(AbstractWheel wheel, int oldValue, int newValue);
}
