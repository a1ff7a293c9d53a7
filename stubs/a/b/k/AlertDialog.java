// Stand-in for shrunk AppCompat AlertDialog: hands on to the platform's.
package a.b.k;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog {
	public static class Builder {
		public final Builder a_5 = this;
		public CharSequence h, i;
		public DialogInterface.OnClickListener j;
		public View u;
		public int t;
		public boolean v;
		private final android.app.AlertDialog.Builder builder;

		public Builder(Context context, int theme) {
			builder = new android.app.AlertDialog.Builder(context, theme);
		}

		public Builder a(int title) {
			builder.setTitle(title);
			return this;
		}

		public Builder b(int text, DialogInterface.OnClickListener listener) {
			i = builder.getContext().getText(text);
			j = listener;
			return this;
		}

		public android.app.AlertDialog b() {
			return builder.setView(u).setMessage(h).setPositiveButton(i, j).show();
		}
	}
}
