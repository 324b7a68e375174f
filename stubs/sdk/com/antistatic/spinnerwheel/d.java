// Stand-in for android-spinnerwheel (com.antistatic.spinnerwheel): listener of a wheel's scrolling,
// a when the user starts turning it, b when the user lets go.
package com.antistatic.spinnerwheel;

public interface d {

	void a(AbstractWheel wheel);

	void b(AbstractWheel wheel);
}
