// Stand-in for the support library's ActionBar, under the shrunk name the code uses: it hands on
// to the framework's android.app.ActionBar.
package android.support.v7.app;

import android.app.ActionBar;

public class a {

	private final ActionBar actionBar;

	a(ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	// setHomeButtonEnabled
	public void b(boolean enabled) {
		actionBar.setHomeButtonEnabled(enabled);
	}

	// setDisplayHomeAsUpEnabled
	public void a(boolean enabled) {
		actionBar.setDisplayHomeAsUpEnabled(enabled);
	}
}
