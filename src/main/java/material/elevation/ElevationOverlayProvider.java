package material.elevation;

import android.content.Context;

import b.c.b.a.b.l.d;
import b.c.b.b.b_2;

/** Theme values used to draw elevation overlays. */
public class ElevationOverlayProvider {

  public final boolean elevationOverlayEnabled;
  public final int elevationOverlayColor;
  public final int surfaceColor;
  public final float displayDensity;

  public ElevationOverlayProvider(Context context) {

    elevationOverlayEnabled = d.a(
        context,
        b_2.elevationOverlayEnabled,
        false);

    elevationOverlayColor = d.a(
        context,
        b_2.elevationOverlayColor,
        0);
    surfaceColor = d.a(context, b_2.colorSurface, 0);

    displayDensity = context.getResources().getDisplayMetrics().density;
  }
}
