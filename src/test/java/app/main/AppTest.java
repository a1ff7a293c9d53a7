/*
 * Robolectric tests that drive MainActivity through its menu: import, the payload and proxy
 * screens, updates from a local UpdateServer, ads, URL opening and elevation colours. await polls
 * conditions while running the main looper, and loaded runs the service the app started and reads
 * the names it loaded.
 */
package app.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.*;
import app.core.data.*;
import app.core.data.model.Profile;
import com.mikore.pandavpn.R;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import material.elevation.ElevationOverlayProvider;
import net.openvpn.openvpn.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * JUnit builds a new instance per test, so each test gets a fresh activity.
	 */
	Activity activity = Robolectric.setupActivity(MainActivity.class);
	ShadowActivity shadow = shadowOf(activity);
	ShadowApplication application = shadowOf(activity.getApplication());

	void await(Callable<Boolean> done) throws Exception {
		// Up to 500 rounds of 10 ms of looper time plus 10 ms of real sleep; the sleep lets
		// executor and HTTP threads progress.
		for (int i = 0; i < 500 && !done.call(); i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		// A condition still false after the last round fails the test.
		assertTrue(done.call());
	}

	Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	String message() {
		return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
	}

	Callable<Boolean> toast(int id) {
		return () -> activity.getString(id).equals(ShadowToast.getTextOfLatestToast());
	}

	List<String> loaded() throws Exception {
		// Waits until the app has started a service, then checks that it is the profile update
		// request.
		await(() -> application.peekNextStartedService() != null);
		var intent = application.getNextStartedService();
		assertEquals("KAO.UPDATE_PROFILE", intent.getAction());
		var service = Robolectric.buildService(OpenVPNService.class, intent).create().startCommand(0, 1).get();
		// The queued task runs after the load task begun by startCommand on the same single
		// thread, so profiles is already assigned when get returns.
		return net.openvpn.openvpn.repository.database.AppDatabase.executor.submit(() -> service.profiles.stream().map(profile -> profile.name).toList()).get();
	}

	@Test
	public void startShowsMenu() {
		assertEquals(5, shadow.getOptionsMenu().size());
	}

	@Test
	public void infoShowsBannerAndClose() {
		shadow.clickMenuItem(R.id.menu_info);
		var banner = (TextView) ((ViewGroup) dialog().findViewById(R.id.more_view)).getChildAt(0);
		// The ad stub sets its text to the unit id when loaded, so this shows which of the three
		// ids the banner got.
		assertTrue(banner.getText().toString().matches("YOUR_BANNER_AD_UNIT_ID_[123]"));
		assertEquals("\u0e1b\u0e34\u0e14", ((Button) dialog().findViewById(android.R.id.button1)).getText());
	}

	@Test
	public void importAsksPermissionThenStoresPickedProfile() throws Exception {
		// A profile that is not selected is stored first; the final check proves only selected
		// rows load.
		new ProfileImporter(activity).addProfiles(new Profile[]{new Profile("unselected", new byte[0])});
		shadow.clickMenuItem(R.id.import_profile);
		// Without the permission, the click requests it with code 2 and what it starts is not the
		// document picker.
		assertEquals(2, shadow.getLastRequestedPermission().requestCode);
		assertNotEquals(Intent.ACTION_OPEN_DOCUMENT, shadow.getNextStartedActivityForResult().intent.getAction());
		application.grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		shadow.clickMenuItem(R.id.import_profile);
		var picker = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
		// The picked file's last path segment is "home.ovpn", so the profile becomes "home".
		var file = Files.writeString(activity.getCacheDir().toPath().resolve("home.ovpn"), "client");
		shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file.toFile())));
		assertEquals(List.of("home"), loaded());
	}

	@Test
	public void payloadAndProxyKeepWhatIsTyped() {
		// Each menu id is paired with the screen class it must start.
		Map.of(R.id.add_payload, OpenVPNPayload.class, R.id.add_proxy, OpenVPNAddProxy.class).forEach((id, type) -> {
			shadow.clickMenuItem(id);
			var intent = shadow.getNextStartedActivity();
			assertEquals(type.getName(), intent.getComponent().getClassName());
			var screen = Robolectric.buildActivity(type, intent).setup();
			screen.get().text.setText("typed " + id);
			// Pausing saves the text; a new instance of the same class must show it again.
			screen.pause().stop().destroy();
			assertEquals("typed " + id, Robolectric.buildActivity(type, intent).setup().get().text.getText().toString());
		});
	}

	@Test
	public void updateDownloadsProfilesOnceAndReportsErrors() throws Exception {
		// A server with Secrets.key, whose zip holds a.ovpn and b.ovpn, reporting version 2.0.
		var server = serve("2.0", app.core.Secrets.key);
		shadow.clickMenuItem(R.id.update_server);
		await(() -> dialog() != null && message().contains("2.0"));
		((Button) dialog().findViewById(android.R.id.button1)).performClick();
		await(toast(R.string.update_progress_success));
		assertEquals(List.of("a", "b"), loaded());

		// The server still reports 2.0, so a second check says the app is already up to date.
		MainHelper.checkForUpdate(activity, 0, false);
		await(toast(R.string.update_already_latest));

		// With the server stopped the version request fails and the can't-check toast appears.
		server.stop(0);
		MainHelper.checkForUpdate(activity, 0, false);
		await(toast(R.string.update_cant_check));

		// /version is plain text, so 3.0 is still read, but the zip is encrypted with a different
		// key and the download fails.
		serve("3.0", "another key 1234".getBytes());
		MainHelper.checkForUpdate(activity, 0, false);
		await(() -> message().contains("3.0"));
		((Button) dialog().findViewById(android.R.id.button1)).performClick();
		await(toast(R.string.update_progress_failed));
	}

	com.sun.net.httpserver.HttpServer serve(String version, byte[] key) throws Exception {
		var folder = Files.createTempDirectory("profiles");
		Files.writeString(folder.resolve("a.ovpn"), "remote a");
		Files.writeString(folder.resolve("b.ovpn"), "remote b");
		// Port 0 lets the system pick a free port, which is written to the server preference so
		// ovpnapi's URLs point here.
		var server = update.UpdateServer.start(0, version, folder.toFile(), key);
		OpenVPNApplication.settings.putString("server", "http://localhost:" + server.getAddress().getPort() + "/");
		return server;
	}

	@Test
	public void adsShowInterstitialAndDebugMenu() {
		MainHelper.showInterstitialAd(activity);
		var ad = MainHelper.interstitialAd.a_5.e;
		// While the stub ad reports not loaded, 1.5 s of looper time must keep the same ad and
		// show no dialog.
		ad.loaded = false;
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertSame(ad, MainHelper.interstitialAd.a_5.e);
		assertNull(dialog());
		// Once loaded, the interstitial stub shows a dialog with its unit id.
		ad.loaded = true;
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals("YOUR_INTERSTITIAL_AD_UNIT_ID", message());
		MainHelper.openAdDebugMenu(activity);
		assertEquals("Ad debug menu", shadowOf((AlertDialog) dialog()).getTitle());
	}

	@Test
	public void urlAndElevation() {
		// The URL must be the data of the started activity's intent.
		MainHelper.openUrl(activity, "https://example.org/");
		assertEquals("https://example.org/", shadow.getNextStartedActivity().getDataString());
		var provider = new ElevationOverlayProvider(activity);
		// With the activity's theme the overlay is enabled, opaque black over an opaque white
		// surface.
		assertTrue(provider.elevationOverlayEnabled);
		assertEquals(0xFF000000, provider.elevationOverlayColor);
		assertEquals(0xFFFFFFFF, provider.surfaceColor);
	}
}
