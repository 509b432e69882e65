// Stand-in for the support library's FragmentActivity, under the shrunk name the code uses: the
// framework's Activity.
package android.support.v4.app;

import android.app.Activity;

public class h extends Activity {
}
