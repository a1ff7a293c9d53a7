// Stand-in for a shrunk library helper: log, toast (type is only style).
package b.c.b.a.b.l;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class d {
	public static void e(String message, Throwable e) {
		Log.e("Ads", message, e);
	}

	public static Toast a(Context context, CharSequence text, int duration, int type) {
		return Toast.makeText(context, text, duration);
	}
}
