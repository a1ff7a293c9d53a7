/*
 * Opens the private "settings" preferences at startup and publishes the instance statically, so
 * activities and ovpnapi reach them without a Context.
 */
package net.openvpn.openvpn;

import android.app.Application;
import android.content.SharedPreferences;

public class OpenVPNApplication extends Application {
	public static OpenVPNApplication settings;
	public SharedPreferences preferences;

	@Override
	public void onCreate() {
		super.onCreate();
		preferences = getSharedPreferences("settings", MODE_PRIVATE);
		settings = this;
	}

	public void putString(String key, String value) {
		// apply updates the in-memory values at once and writes to disk in the background.
		preferences.edit().putString(key, value).apply();
	}
}
