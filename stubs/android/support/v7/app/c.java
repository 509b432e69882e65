// Stand-in for the support library's AppCompatActivity, under the shrunk name the code uses: an
// h whose g() is the framework's action bar.
package android.support.v7.app;

import android.support.v4.app.h;

public class c extends h {

	// getSupportActionBar
	public a g() {
		// Never null here, even when getActionBar() is null; AppCompat's getSupportActionBar
		// returns null when there is no bar.
		return new a(getActionBar());
	}
}
