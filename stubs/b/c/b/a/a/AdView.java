// Stand-in for the ads service (not rebuilt): shows its unit id once loaded.
package b.c.b.a.a;

import android.content.Context;
import android.widget.TextView;

public class AdView extends TextView {
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize size) {
	}

	public void loadAd(AdRequest request) {
		setText(adUnitId);
	}
}
