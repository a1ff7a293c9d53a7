/*
 * Builds the version and profile URLs by appending a path to the server base stored in
 * preferences, so that base must end in a slash.
 */
package net.openvpn.openvpn;

public class ovpnapi {
	static String server() {
		return OpenVPNApplication.settings.preferences.getString("server", "http://localhost:8080/");
	}

	public static String getVersionUrl() {
		return server() + "version";
	}

	public static String getProfileUrl() {
		return server() + "profiles";
	}
}
