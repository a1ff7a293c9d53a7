/*
 * Shows one EditText whose text is kept in the settings preferences under the activity's local
 * class name: restored on create, saved on pause, so typed text survives leaving the screen.
 */
package net.openvpn.openvpn;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

public class OpenVPNPayload extends Activity {
	public EditText text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		text = new EditText(this);
		// Nothing saved yet gives an empty field; OpenVPNApplication.onCreate must have set
		// settings first.
		text.setText(OpenVPNApplication.settings.preferences.getString(getLocalClassName(), ""));
		setContentView(text);
	}

	@Override
	protected void onPause() {
		super.onPause();
		OpenVPNApplication.settings.putString(getLocalClassName(), text.getText().toString());
	}
}
