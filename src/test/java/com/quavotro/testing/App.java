package com.quavotro.testing;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.a.a.a.a.d;
import com.quavotro.lib.location.LocationData;
import com.quavotro.lib.location.LocationService;
import com.quavotro.rallycomputer.R;
import com.quavotro.rallycomputer.TripTracker;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.rallycomputer.server.ApiRequest;
import com.quavotro.rallycomputer.server.ServerConnection;
import com.quavotro.rallycomputer.ui.FirstRunActivity;
import com.quavotro.rallycomputer.ui.MainActivity;
import com.quavotro.rallycomputer.ui.RoutesActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.RallyServer;

/** Drives the app as a user does, for the tests. */
public final class App {
	public static RallyServer server;

	private App() {
	}

	/**
	 * A new process: the static state that Android would lose with the process goes. Called
	 * before each test, since Robolectric keeps one class loader for a test class.
	 */
	public static void reset() {
		RallyUtil.preferences = null;
		ServerConnection.reset();
		ApiRequest.encryptionKey = null;
		MainActivity.instance = null;
		TripTracker.instance = null;
		LocationData.current = null;
		LocationService.instance = null;
		d.testPurchases.clear();
		d.testUnavailable = false;
	}

	/** Each test as a new process: the static state reset before, the server replacement stopped after. */
	public static class Process extends ExternalResource {
		@Override
		protected void before() {
			reset();
		}

		@Override
		protected void after() {
			if (server != null) server.stop();
			server = null;
		}
	}

	/** Starts the server replacement on a free loopback port and points the app at it. */
	public static RallyServer startServer() throws Exception {
		server = RallyServer.start(0);
		RallyUtil.websiteUrl = server.getBaseUrl();
		return server;
	}

	/** Runs the main looper until the condition holds; false after ten seconds. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Creates, starts and resumes the manifest's launcher activity. */
	public static ActivityController<MainActivity> launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(MainActivity.class, launcher).setup();
	}

	/** Opens the first-run screen that the main screen asked for. */
	public static ActivityController<FirstRunActivity> firstRun(Activity main) {
		Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(FirstRunActivity.class, intent).setup();
	}

	/** Presses the first-run screen's Start and hands its result back to the main screen. */
	public static void pressStart(Activity main, final FirstRunActivity first) {
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		((Button) first.findViewById(R.id.btnFirstRunPositive)).performClick();
		waitFor(first::isFinishing);
		shadowOf(main).receiveResult(request.intent, shadowOf(first).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The first run with the unlock paid (set in the billing stand-in by test code alone), the
	 * server replacement answering: the main screen, past the licence check.
	 */
	public static MainActivity startPaid() throws Exception {
		startServer();
		d.testPurchases.put("rallycomputer.unlock", "");
		ActivityController<MainActivity> main = launch();
		pressStart(main.get(), firstRun(main.get()).get());
		return main.get();
	}

	/** Creates and starts the LocationService that the activity asked for, as Android would. */
	public static ServiceController<LocationService> startLocationService(Activity activity) {
		return Robolectric.buildService(LocationService.class, shadowOf(activity).getNextStartedService())
				.create().startCommand(0, 1);
	}

	/**
	 * The GPS receiver reports a position, again each time the location loop is woken for its next
	 * poll, until the condition holds; false after ten seconds.
	 */
	public static boolean fix(double lat, double lon, float accuracy, BooleanSupplier until) throws Exception {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Field field = LocationService.class.getDeclaredField("lock");
		field.setAccessible(true);
		Object lock = field.get(null);
		return waitFor(() -> {
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(lat);
			location.setLongitude(lon);
			location.setAccuracy(accuracy);
			location.setTime(System.currentTimeMillis());
			shadowOf(manager).simulateLocation(location);
			synchronized (lock) {
				lock.notifyAll();
			}
			return until.getAsBoolean();
		});
	}

	/**
	 * A new process after the first run (Android kills it without onDestroy): the static state
	 * goes, the stored preferences and the purchases stay; the launcher activity again.
	 */
	public static MainActivity restart() {
		Map<String, String> paid = new HashMap<String, String>(d.testPurchases);
		reset();
		d.testPurchases.putAll(paid);
		return launch().get();
	}

	/** The latest alert dialog that is showing, other than a progress dialog; else null. */
	public static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing() ? null : dialog;
	}

	/**
	 * An unpaid first run checked by the licence server: Start, the terms (read from the server
	 * and accepted once loaded, as the WebView reports it), a Google account on the device chosen,
	 * the trial check. Returns the dialog with the answer, or null.
	 */
	public static AlertDialog checkLicence(FirstRunActivity first, String account) throws Exception {
		shadowOf(AccountManager.get(first)).addAccount(new Account(account, "com.google"));
		first.findViewById(R.id.btnFirstRunPositive).performClick();
		if (!waitFor(() -> dialog() != null)) return null;
		AlertDialog terms = dialog();
		WebView page = terms.findViewById(R.id.wvTerms);
		String url = shadowOf(page).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			if (in.read() < 0) return null;
		}
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		if (!waitFor(() -> dialog() != null && dialog() != terms)) return null;
		AlertDialog chooser = dialog();
		chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> dialog() != null && dialog() != chooser || ShadowToast.getLatestToast() != null);
		return dialog();
	}

	/** Taps a row of the main screen's sliding menu; returns the activity it starts, or null. */
	public static Intent menuRow(MainActivity main, int row) {
		while (shadowOf(main).getNextStartedActivity() != null) continue;
		((ListView) main.findViewById(R.id.lvSlidingMenu)).performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Taps My routes in the main screen's sliding menu and starts the routes screen it asked for,
	 * then waits for its local list to load (500 ms after the start). The list's rows are static
	 * in the app, so until then it shows the rows of a screen opened earlier in this process.
	 */
	public static RoutesActivity openMyRoutes(MainActivity main) {
		((ListView) main.findViewById(R.id.lvSlidingMenu)).performItemClick(null, 2, 2);
		RoutesActivity routes = Robolectric.buildActivity(RoutesActivity.class,
				waitForStart(main, RoutesActivity.class)).setup().get();
		ListView list = (ListView) routes.findViewById(R.id.customListView);
		List<Object> earlier = new ArrayList<Object>();
		for (int i = 0; i < list.getCount(); i++) earlier.add(list.getItemAtPosition(i));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor(() -> list.getCount() == 0 || !earlier.contains(list.getItemAtPosition(0)));
		return routes;
	}

	/**
	 * Waits for the app to start the given activity and returns its intent (null after ten
	 * seconds). Started activities are recorded for the whole app, so intents for others, such as
	 * the first run's, are passed over.
	 */
	public static Intent waitForStart(Activity from, Class<? extends Activity> activity) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) found[0] = next;
			}
			return found[0] != null;
		});
		return found[0];
	}
}
