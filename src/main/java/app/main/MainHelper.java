/*
 * Static helpers for the main screen of a VPN client: they place banner and interstitial ads,
 * route menu choices to the import, payload, proxy and update screens, and fetch profile updates.
 * checkForUpdate reads a version string from a remote URL on the shared background executor and
 * compares it with the stored "version" preference on the UI thread. If they differ and the user
 * confirms, it downloads an AES-decrypted zip and adds each entry as a selected profile through
 * ProfileImporter. It then records the new version and starts the profile update service. The
 * static handlers, runnables and progress dialog are shared state, so a new interstitial request
 * or update check cancels the one still pending.
 */
package app.main;

import android.Manifest.permission;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import b.c.b.a.a.AdRequest;
import b.c.b.a.a.AdSize;
import b.c.b.a.a.AdView;
import b.c.b.a.a.InterstitialAd;
import b.c.b.a.e.a.kb2;
import b.c.b.a.e.a.lb2;

import b.c.b.a.b.l.d;

import app.core.Secrets;
import app.core.data.ProfileImporter;
import app.core.data.model.Profile;

import com.mikore.pandavpn.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.openvpn.openvpn.OpenVPNAddProxy;
import net.openvpn.openvpn.OpenVPNApplication;
import net.openvpn.openvpn.OpenVPNPayload;
import net.openvpn.openvpn.OpenVPNService;
import net.openvpn.openvpn.ovpnapi;
import net.openvpn.openvpn.repository.database.AppDatabase;

public class MainHelper {
	/**
	 * Set when the update download starts and dismissed on success or failure; it stays null until
	 * the first update in this process.
	 */
	public static ProgressDialog updateProgressDialog;
	/**
	 * Both handlers use the looper of the thread that first loads this class; the delayed ad
	 * retries and update checks are posted to them.
	 */
	public static Handler mainHandler = new Handler();
	public static Handler updateHandler = new Handler();
	/**
	 * A single shared interstitial, created lazily by loadInterstitialAd and reused for every
	 * later request.
	 */
	public static InterstitialAd interstitialAd = null;
	/**
	 * Holds the pending retry of showInterstitialAd, so a new call can cancel it instead of
	 * stacking retries.
	 */
	public static Runnable interstitialRunnable = null;
	/**
	 * Holds the pending delayed update check; each call to checkForUpdate cancels and replaces it,
	 * so only the latest one runs.
	 */
	public static Runnable updateCheckTask;
	/**
	 * Pool sized to the processor count; it runs the network and file work of update checks off
	 * the UI thread.
	 */
	public static final ExecutorService backgroundExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

	public static void addBannerAd(Context context, ViewGroup parentContent) {
		// Returns quietly when the layout has no container for the ad, such as when the view id is
		// missing.
		if (parentContent == null) return;
		AdView mAdView = new AdView(context);
		// One of three unit IDs is picked at random for each banner by shuffling the list and
		// taking the first entry.
		var list = Arrays.asList("YOUR_BANNER_AD_UNIT_ID_1",
			"YOUR_BANNER_AD_UNIT_ID_2",
			"YOUR_BANNER_AD_UNIT_ID_3");
		Collections.shuffle(list);
		mAdView.setAdUnitId(list.get(0));
		mAdView.setAdSize(AdSize.f);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		parentContent.addView(mAdView);
	}

	public static void openAdDebugMenu(Activity context) {
		kb2.a().a(context, null, null);
	}

	/**
	 * Shows the interstitial once it has loaded, then starts loading the next one; otherwise it
	 * makes sure loading has begun and checks again every 1500 ms until the ad is ready.
	 */
	public static void showInterstitialAd(Context context) {
		if (interstitialRunnable != null) {
			mainHandler.removeCallbacks(interstitialRunnable);
		}
		boolean loaded = false;
		if (interstitialAd != null) {
			// Ask the underlying ad manager whether the interstitial has finished loading
			lb2 internalAd = interstitialAd.a_5;
			try {
				if (internalAd.e != null) {
					loaded = internalAd.e.T();
				}
			} catch (RemoteException e) {
				d.e("#008 Must be called on the main UI thread.", e);
			}
		}
		// For example, on the first call interstitialAd is null, so loaded stays false, loading
		// starts, and a retry is posted 1500 ms later.
		if (loaded) {
			interstitialAd.a();
			// Preloads the next ad right after showing this one, so a later call can find it
			// ready.
			loadInterstitialAd(context);
		} else {
			// When an ad already exists but is still loading, no new request is made; the retry
			// only checks again.
			if (interstitialAd == null) {
				loadInterstitialAd(context);
			}
			interstitialRunnable = () -> showInterstitialAd(context);
			mainHandler.postDelayed(interstitialRunnable, 1500);
		}
	}

	/**
	 * Creates the shared interstitial on first use, and issues a fresh load request on every call,
	 * including for an existing instance.
	 */
	public static void loadInterstitialAd(Context context) {
		if (interstitialAd == null) {
			interstitialAd = new InterstitialAd(context);
			interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		}
		AdRequest request = new AdRequest.Builder().build();
		interstitialAd.loadAd(request);
	}

	/**
	 * The custom action asks OpenVPNService to refresh its profiles; startServiceCompat starts it
	 * as a foreground service on Android O and later.
	 */
	public static void startProfileUpdateService(Context context) {
		startServiceCompat(context, new Intent(context, OpenVPNService.class)
			.setAction("KAO.UPDATE_PROFILE"));
	}

	/**
	 * Reacts only to the info menu id; any other id does nothing.
	 */
	public static void showInfoDialog(Context context, int id) {
		if (id == R.id.menu_info) {
			var info_layout = LayoutInflater.from(context).inflate(R.layout.info_layout, null);
			// The banner goes into the dialog's more_view container; addBannerAd skips it if that
			// view is absent.
			addBannerAd(context, info_layout.findViewById(R.id.more_view));
			var builder = new AlertDialog.Builder(context, R.style.AppTheme_Dialog_Alert);
			builder.setView(info_layout);
			builder.setPositiveButton("\u0e1b\u0e34\u0e14", null);
			builder.show();
		}
	}

	/**
	 * Dispatches options-menu ids; unknown ids are ignored.
	 */
	public static void handleMenuItem(Activity activity, int itemId) {
		if (itemId == R.id.import_profile) {
			if (ContextCompat.checkSelfPermission(activity, permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				// Suggests the external storage root as the picker's starting folder; the picked
				// document comes back to the activity with request code 2.
				Uri uri = Uri.fromFile(Environment.getExternalStorageDirectory());
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
					.addCategory(Intent.CATEGORY_OPENABLE)
					.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri)
					.putExtra("android.content.extra.SHOW_ADVANCED", true)
					.setType("*/*");
				activity.startActivityForResult(intent, 2);
			}

			ActivityCompat.requestPermissions(activity, new String[]{permission.READ_EXTERNAL_STORAGE}, 2);
		} else if (itemId == R.id.add_payload) {
			activity.startActivity(new Intent(activity, OpenVPNPayload.class));
		} else if (itemId == R.id.add_proxy) {
			activity.startActivity(new Intent(activity, OpenVPNAddProxy.class));
		} else if (itemId == R.id.update_server) {
			// A manual check: a 500 ms delay with silent off, so the "already latest" and "can't
			// check" toasts are shown.
			checkForUpdate(activity, 500, false);
		}
	}

	/**
	 * Schedules one update check after delay ms on updateHandler. The check itself runs on
	 * backgroundExecutor, and every UI step goes back through runOnUiThread. With silent set, only
	 * a found update produces UI; an up-to-date or unreachable result stays quiet.
	 */
	public static void checkForUpdate(Activity activity, int delay, boolean silent) {
		if (updateCheckTask != null) {
			updateHandler.removeCallbacks(updateCheckTask);
		}
		updateCheckTask = () -> backgroundExecutor.execute(() -> {
			try {
				var outputStream = new ByteArrayOutputStream();
				try (var inputStream = new URL(ovpnapi.getVersionUrl()).openStream()) {
					copyStream(inputStream, outputStream);
				}
				var new_version_name = new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
				var displayBuilder = new StringBuilder();
				// Keep only the leading letters, digits, dots and spaces
				for (var c : new_version_name.toCharArray()) {
					if (Character.isAlphabetic(c) || c == '.' || c == ' ' || Character.isDigit(c)) {
						displayBuilder.append(c);
					} else {
						break;
					}
				}
				var new_version = displayBuilder.toString();
				activity.runOnUiThread(() -> {
					// On a first run the default "0" differs from any other server version, so the
					// dialog keeps appearing until a download succeeds and stores the version.
					var old_version_name = OpenVPNApplication.settings.preferences.getString("version", "0");
					if (!old_version_name.equals(new_version)) {
						var editor = OpenVPNApplication.settings.preferences.edit();
						// The value is kept as new_version and copied to version only after the
						// whole download and import finish, so a failed update is offered again.
						editor.putString("new_version", new_version).apply();
						var update_alert = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Alert);
						update_alert.setTitle(R.string.update_found_title);
						update_alert.setMessage(String.format(getString(activity, R.string.update_found_format), new_version));
						update_alert.setPositiveButton(android.R.string.ok, (dialog, which) -> backgroundExecutor.execute(() -> {
								var importer = new ProfileImporter(activity);
								activity.runOnUiThread(() -> updateProgressDialog = ProgressDialog.show(activity,
									getString(activity, R.string.update_progress_title),
									getString(activity, R.string.update_progress_message), true, false)
								);
								try {
									var url = new URL(ovpnapi.getProfileUrl());
									// The decrypted archive is first written to the cache file
									// "tmp" and then reopened as a zip; each update overwrites
									// this file.
									var tmp_file = new File(activity.getCacheDir(), "tmp");
									var decipher = createAesCipher(Cipher.DECRYPT_MODE);
									// copyStream closes the file output itself, and
									// try-with-resources then closes it again.
									try (var inputStream = new CipherInputStream(url.openStream(), decipher); var file_outputStream = new FileOutputStream(tmp_file)) {
										copyStream(inputStream, file_outputStream);
									}
									var zip_inputStream = new ZipInputStream(new FileInputStream(tmp_file));
									try {
										// setBusy and each addProfiles are queued on
										// AppDatabase.executor rather than run on this thread.
										AppDatabase.executor.execute(() -> importer.setBusy(false));
										while (true) {
											var zipEntry = zip_inputStream.getNextEntry();
											if (zipEntry == null) {
												break;
											}
											if (zipEntry.isDirectory()) continue;
											var filename = zipEntry.getName();
											// For example, "servers/Asia.OVPN" is cut after the
											// last slash to "Asia.OVPN", and the case-insensitive
											// pattern removes ".OVPN", giving "Asia".
											var profile_name = filename.substring(filename.lastIndexOf('/') + 1).replaceAll(".(?i)ovpn", "");
											var profile_outputStream = new ByteArrayOutputStream();
											// Reading stops at the end of the current zip entry,
											// so each profile gets only its own bytes.
											copyStream(zip_inputStream, profile_outputStream);

											var profile = new Profile(profile_name, profile_outputStream.toByteArray());
											// Each imported profile is marked selected and passed
											// in its own one-element array.
											profile.selected = true;
											var profiles = new Profile[]{profile};
											AppDatabase.executor.execute(() -> importer.addProfiles(profiles));
										}
									} catch (Throwable e) {
										try {
											zip_inputStream.close();
										} catch (Throwable ex) {
											e.addSuppressed(ex);
										}
										throw e;
									}
									zip_inputStream.close();
									OpenVPNApplication.settings.putString("version", OpenVPNApplication.settings.preferences.getString("new_version", null));
									tmp_file.delete();
									// Once the profiles are queued, the service is asked to
									// refresh them.
									startProfileUpdateService(activity);
									activity.runOnUiThread(() -> {
										updateProgressDialog.dismiss();
										d.a(activity, getString(activity, R.string.update_progress_success), Toast.LENGTH_LONG, 1).show();
									});
								} catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | IOException e) {
									activity.runOnUiThread(() -> {
										if (updateProgressDialog != null) {
											updateProgressDialog.dismiss();
										}
										d.a(activity, getString(activity, R.string.update_progress_failed), Toast.LENGTH_LONG, 3).show();
									});
								}
							}));
						update_alert.show();
					} else if (!silent) {
						d.a(activity, getString(activity, R.string.update_already_latest), Toast.LENGTH_LONG, 4).show();
					}
				});
			} catch (IOException e) {
				activity.runOnUiThread(() -> {
					if (!silent) {
						d.a(activity, getString(activity, R.string.update_cant_check), Toast.LENGTH_LONG, 3).show();
					}
				});
			}
		});
		// Posting the check instead of running it directly lets a quick second call cancel this
		// one within the delay.
		updateHandler.postDelayed(updateCheckTask, delay);
	}

	public static Locale getCurrentLocale(Context context) {
		Configuration config = context.getResources().getConfiguration();
		// Android N introduced a locale list; older versions expose a single locale.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
	}

	public static void startServiceCompat(Context context, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O on, background callers must use startForegroundService, and the
			// service must then call startForeground promptly.
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}

	public static void openUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
	}

	/**
	 * Builds an AES/CBC/PKCS5Padding cipher for the given mode, using Secrets.key as both the key
	 * and the IV; the update download uses it to decrypt the profile archive.
	 */
	public static Cipher createAesCipher(int opmode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
		var cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(opmode, new SecretKeySpec(Secrets.key, "AES/CBC/PKCS5Padding"), new IvParameterSpec(Secrets.key));
		return cipher;
	}

	// Does nothing.
	public static void noop() {
	}

	/**
	 * Copies in 4096-byte chunks until end of stream, then closes the output but not the input, so
	 * the zip stream stays open for its next entry.
	 */
	public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
		byte[] buffer = new byte[4096];

		int readBytes;
		while ((readBytes = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, readBytes);
		}
		outputStream.close();
	}

	public static String getString(Context context, int id) {
		return context.getString(id);
	}
}
