/*
 * Stores profiles in the profile table of AppDatabase with one INSERT OR REPLACE per profile, so a
 * name already stored is overwritten, and closes the helper after the batch.
 */
package app.core.data;

import android.content.Context;

import app.core.data.model.Profile;

import net.openvpn.openvpn.repository.database.AppDatabase;

public class ProfileImporter {
	private final AppDatabase database;
	private boolean busy;

	public ProfileImporter(Context context) {
		database = new AppDatabase(context);
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public void addProfiles(Profile[] profiles) {
		for (var profile : profiles) {
			// Values bind in column order name, data, selected; the boolean is stored as 1 or 0,
			// which the service's WHERE selected filter reads.
			database.getWritableDatabase().execSQL("INSERT OR REPLACE INTO profile VALUES (?, ?, ?)", new Object[]{profile.name, profile.data, profile.selected});
		}
		database.close();
	}
}
