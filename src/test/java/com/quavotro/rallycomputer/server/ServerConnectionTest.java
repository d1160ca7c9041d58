/*
 * Robolectric tests press the first-run Start button and check what the status request leaves in
 * the static fields of ServerConnection, RallyUtil and ApiRequest. The request goes either to a
 * local RallyServer or to a port where nothing listens. Every test begins from the same static
 * values set in reset, and stopServer shuts down any server the test started. The request finishes
 * off the main thread, so the tests poll with waitFor, which drains the main looper between
 * checks, instead of asserting right after the click.
 */
package com.quavotro.rallycomputer.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.quavotro.rallycomputer.R;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.rallycomputer.ui.FirstRunActivity;
import com.quavotro.rallycomputer.ui.MainActivity;
import com.quavotro.testing.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import server.RallyServer;

/** The status request the first-run Start button sends, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ServerConnectionTest {
	private RallyServer server;

	@Before
	public void reset() {
		// These fields are static, so a value set by one test could otherwise carry into the next
		// test run in the same sandbox.
		ServerConnection.reset();
		RallyUtil.preferences = null;
		RallyUtil.responseKey = null;
		// This differs from the address the server sends, so the forced-update test can tell
		// whether the reply's address was stored.
		RallyUtil.supportEmail = "support@app.example";
		RallyUtil.fullVersion = false;
		ApiRequest.encryptionKey = null;
	}

	@After
	public void stopServer() {
		// JUnit builds a new instance for each test, so this is null in the test that never starts
		// a server.
		if (server != null) server.stop();
	}

	@Test
	public void startSetsSupportAddressAndServerKey() throws Exception {
		// Port 0 leaves the choice of port to the server, and getBaseUrl then gives the address to
		// point the app at.
		server = RallyServer.start(0);
		// This must be set before Start is pressed, because the request is built from websiteUrl.
		RallyUtil.websiteUrl = server.getBaseUrl();
		FirstRunActivity activity = Robolectric.buildActivity(FirstRunActivity.class).setup().get();
		// The server knows a newer version than the app's: the app says so.
		server.setLatestVersion(RallyUtil.appVersionCode + 1);
		pressStart(activity);

		// updateChecked is the signal that the reply has been handled, so the assertions after it
		// see the final state.
		waitFor(() -> ServerConnection.updateChecked);
		assertTrue(ShadowToast.showedToast(RallyUtil.getText(112)));
		assertEquals("support@localhost", RallyUtil.supportEmail);
		assertEquals(server.getPublicKey(), RallyUtil.responseKey);
		// The failed request in the third test leaves this at 0, so 2 shows that the reply was
		// processed.
		assertEquals(2, ServerConnection.loginState);
		// Both survive a restart: initialize reads them back from the preferences.
		RallyUtil.supportEmail = null;
		RallyUtil.responseKey = null;
		RallyUtil.initialize(activity);
		assertEquals("support@localhost", RallyUtil.supportEmail);
		assertEquals(server.getPublicKey(), RallyUtil.responseKey);
	}

	@Test
	public void forcedUpdateOpensTheUpdatePromptWhoseFinishEndsTheApp() throws Exception {
		server = RallyServer.start(0);
		server.setForceUpdate(true);
		RallyUtil.websiteUrl = server.getBaseUrl();
		MainActivity main = App.launch().get();
		FirstRunActivity first = pressStart(App.firstRun(main).get());

		// The request first shows a ProgressDialog, which is an AlertDialog, so the wait skips it
		// until the update prompt replaces it as the latest dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals(RallyUtil.getText(28), shadowOf(prompt).getTitle().toString());
		assertEquals(RallyUtil.getText(111), shadowOf(prompt).getMessage().toString());
		assertEquals(RallyUtil.getText(41), prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The forced update stops before the items, and the check may run again.
		assertFalse(ServerConnection.updateChecked);
		assertNotEquals("support@localhost", RallyUtil.supportEmail);
		assertTrue(RallyUtil.fullVersion);
		// Finish closes the app: the main screen and the first-run screen the prompt shows over.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(main.isFinishing());
		assertTrue(first.isFinishing());
	}

	@Test
	public void noServerListeningEndsInTheRequestError() throws Exception {
		int port;
		// Binding port 0 gets a free port, and try-with-resources closes the socket again, so the
		// URL below points at a port where nothing accepts connections.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		RallyUtil.websiteUrl = "http://127.0.0.1:" + port + "/";
		pressStart(Robolectric.buildActivity(FirstRunActivity.class).setup().get());

		// The toast is text 46 followed by the suffix " (0)".
		String error = RallyUtil.getText(46) + " (0)";
		waitFor(() -> ShadowToast.showedToast(error));
		// The progress dialog the request opened is closed.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		// The progress dialog is still the latest dialog because no other dialog was opened.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(0, ServerConnection.loginState);
		assertFalse(ServerConnection.updateChecked);
	}

	private static FirstRunActivity pressStart(FirstRunActivity activity) {
		activity.findViewById(R.id.btnFirstRunPositive).performClick();
		// Runs the work the click posted to the main thread, so any dialog or request start has
		// happened before the caller continues.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 10 s from now, with a check every 20 ms and the main looper idled before
		// each sleep.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Checks once more after the loop, so a timeout fails with this message and a condition
		// met in time passes.
		assertTrue("condition not reached in 10 s", condition.getAsBoolean());
	}
}
