/*
 * Foreground service that, when started with the KAO.UPDATE_PROFILE action, loads the selected
 * profiles from the database on the shared executor and publishes them in profiles. The list is
 * built locally and swapped in with one volatile write, so readers see either the old list or the
 * whole new one.
 */
package net.openvpn.openvpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.core.data.model.Profile;

import java.util.ArrayList;

import net.openvpn.openvpn.repository.database.AppDatabase;

public class OpenVPNService extends Service {
	public volatile ArrayList<Profile> profiles = new ArrayList<>();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Creating a channel that already exists changes nothing, so repeated starts are harmless.
		getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("vpn", "VPN", NotificationManager.IMPORTANCE_LOW));
		// Promotes the service to the foreground with notification id 1 on each start, before any
		// database work.
		startForeground(1, new Notification.Builder(this, "vpn").setSmallIcon(android.R.drawable.ic_dialog_info).build());
		if ("KAO.UPDATE_PROFILE".equals(intent.getAction())) {
			AppDatabase.executor.execute(() -> {
				var selected = new ArrayList<Profile>();
				// selected is stored as 1 or 0, so only rows imported as selected match; ordering
				// by name makes "a" come before "b".
				try (var database = new AppDatabase(this); var cursor = database.getReadableDatabase().rawQuery("SELECT name, data FROM profile WHERE selected ORDER BY name", null)) {
					while (cursor.moveToNext()) {
						var profile = new Profile(cursor.getString(0), cursor.getBlob(1));
						profile.selected = true;
						selected.add(profile);
					}
				}
				profiles = selected;
			});
		}
		// The system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
