// Stand-in for a shrunk library helper: log, toast (type is only style), theme attributes.
package b.c.b.a.b.l;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

public class d {
	public static void e(String message, Throwable e) {
		Log.e("Ads", message, e);
	}

	public static Toast a(Context context, CharSequence text, int duration, int type) {
		return Toast.makeText(context, text, duration);
	}

	public static boolean a(Context context, int attr, boolean fallback) {
		return a(context, attr, fallback ? 1 : 0) != 0;
	}

	public static int a(Context context, int attr, int fallback) {
		var value = new TypedValue();
		return context.getTheme().resolveAttribute(attr, value, true) ? value.data : fallback;
	}
}
