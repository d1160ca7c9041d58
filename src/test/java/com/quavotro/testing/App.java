package com.quavotro.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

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

	/**
	 * Taps My routes in the main screen's sliding menu and starts the routes screen it asked for,
	 * then waits for its local list to load (500 ms after the start). The list's rows are static
	 * in the app, so until then it shows the rows of a screen opened earlier in this process.
	 */
	public static com.quavotro.rallycomputer.ui.RoutesActivity openMyRoutes(MainActivity main) {
		((android.widget.ListView) main.findViewById(R.id.lvSlidingMenu)).performItemClick(null, 2, 2);
		com.quavotro.rallycomputer.ui.RoutesActivity routes = Robolectric.buildActivity(com.quavotro.rallycomputer.ui.RoutesActivity.class,
				waitForStart(main, com.quavotro.rallycomputer.ui.RoutesActivity.class)).setup().get();
		android.widget.ListView list = (android.widget.ListView) routes.findViewById(R.id.customListView);
		java.util.List<Object> earlier = new java.util.ArrayList<Object>();
		for (int i = 0; i < list.getCount(); i++) earlier.add(list.getItemAtPosition(i));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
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
