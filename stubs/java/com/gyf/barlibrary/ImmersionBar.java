// Stand-in for ImmersionBar (not served by any registry here): the status bar styling the screens call; it styles nothing.
package com.gyf.barlibrary;

import android.app.Activity;

public class ImmersionBar {

	public static ImmersionBar with(Activity activity) {
		return new ImmersionBar();
	}

	public void init() {
	}

	public void destroy() {
	}
}
