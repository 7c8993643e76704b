// Stand-in for the log catcher that a phone IDE builds into its debug apps. The real one reads the
// app's logcat and sends it to the IDE named by its second argument; here there is no IDE, so it does nothing.
package adrt;

import android.content.Context;

public class ADRTLogCatReader {

	public static void onContext(Context context, String ideId) {
	}
}
