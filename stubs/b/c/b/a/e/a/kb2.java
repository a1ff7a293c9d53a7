// Stand-in for the ads service's debug menu (not rebuilt).
package b.c.b.a.e.a;

import android.app.AlertDialog;
import android.content.Context;

public class kb2 {
	public static kb2 a() {
		return new kb2();
	}

	public void a(Context context, String adUnitId, String debugKey) {
		new AlertDialog.Builder(context).setTitle("Ad debug menu").show();
	}
}
