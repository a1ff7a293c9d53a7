// Stand-in for shrunk Material attribute ids.
package b.c.b.b;

import com.mikore.pandavpn.R;

public class b_2 {
	public static final int elevationOverlayEnabled = R.attr.elevationOverlayEnabled;
	public static final int elevationOverlayColor = R.attr.elevationOverlayColor;
	public static final int colorSurface = R.attr.colorSurface;
}
