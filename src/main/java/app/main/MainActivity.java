/*
 * Inflates the options menu, passes every chosen item id to MainHelper, and imports the file
 * picked for request code 2. The import reads the document on the database executor, stores it as
 * a selected profile, then starts the profile update service.
 */
package app.main;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import app.core.data.ProfileImporter;
import app.core.data.model.Profile;

import com.mikore.pandavpn.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.openvpn.openvpn.repository.database.AppDatabase;

public class MainActivity extends Activity {
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MainHelper.showInfoDialog(this, item.getItemId());
		// Both helpers get every item id; returning true marks the selection as handled.
		MainHelper.handleMenuItem(this, item.getItemId());
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or any other request code returns here, before data is read.
		if (requestCode != 2 || resultCode != RESULT_OK) return;
		var uri = data.getData();
		// Reading and inserting in one task on the single database thread puts the insert ahead of
		// the service's later query on that thread.
		AppDatabase.executor.execute(() -> {
			try (var inputStream = getContentResolver().openInputStream(uri)) {
				var outputStream = new ByteArrayOutputStream();
				MainHelper.copyStream(inputStream, outputStream);
				var filename = uri.getLastPathSegment();
				// For the last segment "home.ovpn" this keeps "home": text after the last '/',
				// with any character followed by "ovpn", in any case, removed.
				var profile = new Profile(filename.substring(filename.lastIndexOf('/') + 1).replaceAll(".(?i)ovpn", ""), outputStream.toByteArray());
				profile.selected = true;
				new ProfileImporter(this).addProfiles(new Profile[]{profile});
				MainHelper.startProfileUpdateService(this);
			} catch (IOException e) {
				// On a read failure nothing is stored and the service is not started.
				Log.e("MainActivity", "Can't import " + uri, e);
			}
		});
	}
}
