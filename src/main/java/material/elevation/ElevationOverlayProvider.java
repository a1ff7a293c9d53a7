/*
 * Reads the theme's elevation-overlay switch, overlay colour and surface colour, along with the
 * display density, once at construction, and exposes them as public final fields for drawing
 * elevation overlays.
 */
package material.elevation;

import android.content.Context;
import android.graphics.Color;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

/** Theme values used to draw elevation overlays. */
public class ElevationOverlayProvider {

  public final boolean elevationOverlayEnabled;
  public final int elevationOverlayColor;
  public final int surfaceColor;
  public final float displayDensity;

  public ElevationOverlayProvider(Context context) {

    // A theme without this attribute leaves overlays off.
    elevationOverlayEnabled = MaterialAttributes.resolveBoolean(
        context,
        R.attr.elevationOverlayEnabled,
        false);

    // Missing colours fall back to transparent.
    elevationOverlayColor = MaterialColors.getColor(
        context,
        R.attr.elevationOverlayColor,
        Color.TRANSPARENT);
    surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, Color.TRANSPARENT);

    // Pixels per dp, for example 2.0 on a 320 dpi screen.
    displayDensity = context.getResources().getDisplayMetrics().density;
  }
}
