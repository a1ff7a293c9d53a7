// Stand-in for shrunk AndroidX ContextCompat.
package a.i.e;

import android.content.Context;

public class ContextCompat {
	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
