/*
 * SQLite helper for profiles.db, version 1, with one profile table keyed by name. It also owns the
 * single-thread executor on which the importer, MainActivity and OpenVPNService do database work,
 * so that work runs in submission order.
 */
package net.openvpn.openvpn.repository.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppDatabase extends SQLiteOpenHelper {
	/**
	 * One thread: a task queued after another runs only once it finishes.
	 */
	public static final ExecutorService executor = Executors.newSingleThreadExecutor();

	public AppDatabase(Context context) {
		super(context, "profiles.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// name as primary key makes INSERT OR REPLACE overwrite a profile of the same name.
		db.execSQL("CREATE TABLE profile (name TEXT PRIMARY KEY, data BLOB, selected INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
