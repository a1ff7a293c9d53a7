// Stand-in for the ads service (not rebuilt): a dialog showing its unit id.
package b.c.b.a.a;

import android.content.Context;

import b.c.b.a.e.a.lb2;

public class InterstitialAd {
	public final lb2 a_5 = new lb2();
	private final Context context;
	private String adUnitId;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		a_5.e = new lb2.Ad();
	}

	public void a() {
		new android.app.AlertDialog.Builder(context).setMessage(adUnitId).show();
	}
}
