/*
 * Drives the routes screen's server tab under Robolectric against the test server that App
 * provides. openServerTab walks from the paid main screen through the sliding menu into
 * RoutesActivity and waits for the status reply's key. Small static helpers then tap rows, fill
 * and press the latest dialog, and rebuild the options menu to read item visibility, idling the
 * main looper after an action so posted work is done before the next check. One test runs the
 * account flows from register to remembered sign-in; the other seeds users and routes on the
 * server and checks paging, download, public and private, sharing and delete.
 */
package com.quavotro.rallycomputer.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavotro.rallycomputer.R;
import com.quavotro.rallycomputer.kml.Kml;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.testing.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.simpleframework.xml.core.Persister;

/** The server account and the server routes, from the routes screen's second tab. */
@RunWith(RobolectricTestRunner.class)
public class ServerTabTest {
	@Rule
	public final App.Process process = new App.Process();

	RoutesActivity routes;

	@Before
	public void reset() {
		// Two device accounts are added before each test so the register dialog's account spinner
		// has entries; the register flow selects the first with setSelection(0).
		for (String email : new String[] { "ann@example.com", "bob@example.com" })
			shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
	}

	/** The main screen's sliding menu, My routes, then the second tab. */
	static RoutesActivity openServerTab() throws Exception {
		MainActivity main = App.startPaid();
		tap((ListView) main.findViewById(R.id.lvSlidingMenu), 2);
		// Intents started before the routes screen are skipped; if none names RoutesActivity,
		// getNextStartedActivity returns null and the loop ends in a NullPointerException.
		Intent intent;
		do intent = shadowOf(main).getNextStartedActivity();
		while (!RoutesActivity.class.getName().equals(intent.getComponent().getClassName()));
		// Built from the captured intent so RoutesActivity sees the extras the main screen gave
		// it; setup runs create, start and resume.
		RoutesActivity routes = Robolectric.buildActivity(RoutesActivity.class, intent).setup().get();
		// Page index 1 is the server tab whose list rows() reads.
		routes.routesPager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// the status reply brings the server key that account requests carry
		assertTrue(App.waitFor(() -> !TextUtils.isEmpty(RallyUtil.responseKey)));
		return routes;
	}

	/**
	 * Idling after the click lets the row's handler show its dialog before a caller reads
	 * dialog().
	 */
	static void tap(ListView list, int row) {
		shadowOf(list).performItemClick(row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Signed out, the list holds three rows as the tests use them: 0 sign in, 1 reset by e-mail, 2
	 * register; signed in, it holds the user's routes.
	 */
	static ListView rows(RoutesActivity routes) {
		return (ListView) routes.serverPage.getView().findViewById(R.id.customListView);
	}

	/**
	 * Always the most recent dialog, so a caller that must tell two dialogs apart keeps its own
	 * reference, as the register test does with d.
	 */
	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void type(AlertDialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The options menu as the framework builds it after an invalidate. */
	static Menu menu(RoutesActivity routes) {
		// A fresh menu on each call, so item visibility reflects the activity's state at that
		// moment rather than an earlier build.
		Menu menu = new RoboMenu(routes);
		routes.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	static void pick(RoutesActivity routes, int item) {
		// findItem looks in a newly built menu; an id the menu lacks gives null.
		routes.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(routes).findItem(item));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String field(AlertDialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Waits for a message dialog with this text (from the reply) and closes it. */
	static void message(String text) {
		// String.valueOf turns a missing message into "null", so the wait keeps polling instead of
		// throwing.
		assertTrue(text, App.waitFor(() -> dialog().isShowing() && text.equals(String.valueOf(shadowOf(dialog()).getMessage()))));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
	}

	static void toast(String text) {
		assertTrue(text, App.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	static void signIn(RoutesActivity routes, String name, String password) {
		tap(rows(routes), 0);
		type(dialog(), R.id.etAuthName, name);
		type(dialog(), R.id.etAuthPassword, password);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Both the login flag and the two signed-in menu items must agree; the menu is built once per
	 * item.
	 */
	static boolean signedIn(RoutesActivity routes) {
		return RallyUtil.isLoggedIn() && menu(routes).findItem(R.id.item_logout).isVisible()
				&& menu(routes).findItem(R.id.item_change_password).isVisible();
	}

	@Test
	public void registerSignInChangePasswordAndLogOut() throws Exception {
		routes = openServerTab();
		ListView rows = rows(routes);
		// Signed out: the three account rows, and no log out item.
		assertEquals(3, rows.getAdapter().getCount());
		assertFalse(menu(routes).findItem(R.id.item_logout).isVisible());
		// register: a too short name and mismatched passwords get the code's own messages
		tap(rows, 2);
		AlertDialog d = dialog();
		type(d, R.id.etAuthName, "an");
		type(d, R.id.etAuthPassword, "abc123");
		type(d, R.id.etAuthPasswordRetype, "abc123");
		press(d, DialogInterface.BUTTON_POSITIVE);
		// A two-letter name is refused with a toast while the dialog stays open for the next
		// attempt.
		toast(RallyUtil.getText(56));
		type(d, R.id.etAuthName, "ann");
		type(d, R.id.etAuthPasswordRetype, "abc124");
		press(d, DialogInterface.BUTTON_POSITIVE);
		// Name now long enough, but the retyped password differs.
		toast(RallyUtil.getText(162));
		((Spinner) d.findViewById(R.id.spinnerAuthAccounts)).setSelection(0);
		type(d, R.id.etAuthPasswordRetype, "abc123");
		press(d, DialogInterface.BUTTON_POSITIVE);
		// With an account chosen and matching passwords, registration succeeds and the reply is
		// shown as two joined texts.
		message(RallyUtil.getText(148) + RallyUtil.getText(149));

		// a wrong password: the server's answer in the code's words, and the dialog again
		signIn(routes, "ann", "abc999");
		toast(RallyUtil.getText(130));
		// Comparing with d makes sure a newly shown sign-in dialog is the one being filled, not
		// the register dialog.
		assertTrue(App.waitFor(() -> dialog().isShowing() && dialog() != d));
		type(dialog(), R.id.etAuthPassword, "abc123");
		((CheckBox) dialog().findViewById(R.id.cbAuthRemember)).setChecked(true);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(App.waitFor(() -> signedIn(routes)));
		toast(RallyUtil.getText(137));
		// Signed in with no routes on the server, the account rows are gone and the list is empty.
		assertEquals(0, rows.getAdapter().getCount());

		pick(routes, R.id.item_change_password);
		AlertDialog change = dialog();
		// The change-password dialog shares the auth layout with the name field hidden.
		assertEquals(View.GONE, change.findViewById(R.id.etAuthName).getVisibility());
		type(change, R.id.etAuthPassword, "xyz789");
		type(change, R.id.etAuthPasswordRetype, "xyz789");
		press(change, DialogInterface.BUTTON_POSITIVE);
		message(RallyUtil.getText(197));

		pick(routes, R.id.item_logout);
		// Logging out brings back the three account rows.
		assertTrue(App.waitFor(() -> !RallyUtil.isLoggedIn() && rows.getAdapter().getCount() == 3));
		assertFalse(menu(routes).findItem(R.id.item_change_password).isVisible());
		// the register dialog offers the signed-in name, never the password
		tap(rows, 2);
		assertEquals("ann", field(dialog(), R.id.etAuthName));
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);

		// reset by e-mail: an unknown address, then the account's
		for (String email : new String[] { "eve@example.com", "ann@example.com" }) {
			// The reset dialog's view is a bare EditText for the address.
			tap(rows, 1);
			((EditText) shadowOf(dialog()).getView()).setText(email);
			press(dialog(), DialogInterface.BUTTON_POSITIVE);
			// Only the unknown address gets a toast; the known one ends in the message checked
			// after the loop.
			if (email.startsWith("eve")) toast(RallyUtil.getText(171));
		}
		message(RallyUtil.getText(149));

		// remembered: the next sign-in dialog has the name and the new password in their fields
		tap(rows, 0);
		AlertDialog again = dialog();
		assertEquals("ann", field(again, R.id.etAuthName));
		// The remembered password is the changed one, so a password change also updates what was
		// remembered.
		assertEquals("xyz789", field(again, R.id.etAuthPassword));
		assertTrue(((CheckBox) again.findViewById(R.id.cbAuthRemember)).isChecked());
		press(again, DialogInterface.BUTTON_POSITIVE);
		assertTrue(App.waitFor(() -> signedIn(routes)));
	}

	/** A route file as the app writes it. */
	static byte[] kml(String name) throws Exception {
		// The same byte array is uploaded and later compared with the downloaded file, so both
		// come from one call.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new Persister().write(new Kml(name), out);
		return out.toByteArray();
	}

	/** A server row's menu (download, public / private, share, delete); returns the menu list. */
	static ListView routeMenu(RoutesActivity routes, int row) {
		// The dialog's view is the action list the tests index as 0 download, 1 public or private,
		// 2 share, 3 delete.
		tap(rows(routes), row);
		return (ListView) shadowOf(dialog()).getView();
	}

	static String title(RoutesActivity routes, int row) {
		// Read from the activity's serverRoutes rather than from the row's view.
		return routes.serverRoutes.get(row).title;
	}

	@Test
	public void routesOfTheSignedInUser() throws Exception {
		// Downloads are written under Kml.getDir(), which needs mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		routes = openServerTab();
		App.server.addUser("ann", "abc123", "ann@example.com");
		App.server.addUser("bob", "abc123", "bob@example.com");
		byte[] hill = kml("Hill"), stage = kml("Stage");
		App.server.addRoute("bob", "Bob's stage", "bob.kml", stage);
		// The Hill route is uploaded as a zip with a single hill.kml entry, so download must
		// unpack it.
		ByteArrayOutputStream kmz = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(kmz)) {
			zip.putNextEntry(new ZipEntry("hill.kml"));
			zip.write(hill);
		}
		App.server.addRoute("ann", "Hill", "hill.kmz", kmz.toByteArray());
		// Added after Hill, so with the newest first, rows 0 to 10 hold Stage 11 down to Stage 1
		// and row 11 holds Hill: 12 routes in all.
		for (int i = 1; i <= 11; i++) App.server.addRoute("ann", "Stage " + i, "stage" + i + ".kml", stage);

		signIn(routes, "ann", "abc123");
		ListView rows = rows(routes);
		// The first page stops at 10 of the 12.
		assertTrue(App.waitFor(() -> rows.getAdapter().getCount() == 10));
		assertEquals("Stage 11", title(routes, 0));
		// the list's end loads the next page, and then says all routes are loaded
		rows.setSelection(9);
		// The second page adds the remaining 2, giving 12.
		assertTrue(App.waitFor(() -> rows.getAdapter().getCount() == 12));
		assertEquals("Hill", title(routes, 11));
		// Selecting the last row with nothing left to load shows the all-loaded message.
		rows.setSelection(11);
		message(RallyUtil.getText(139));

		// download: a kmz is stored unzipped as kml, a kml as it is; an existing file asks first
		tap(routeMenu(routes, 11), 0);
		message(RallyUtil.getText(138));
		File saved = new File(Kml.getDir() + "hill.kml");
		assertArrayEquals(hill, Files.readAllBytes(saved.toPath()));
		// Row 10 is Stage 1, saved under its own name stage1.kml.
		tap(routeMenu(routes, 10), 0);
		message(RallyUtil.getText(138));
		assertArrayEquals(stage, Files.readAllBytes(new File(Kml.getDir() + "stage1.kml").toPath()));
		// The file is overwritten with other bytes so the final comparison shows the second
		// download replaced it after the confirmation.
		Files.write(saved.toPath(), stage);
		tap(routeMenu(routes, 11), 0);
		assertEquals(RallyUtil.getText(110), shadowOf(dialog()).getMessage().toString());
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		message(RallyUtil.getText(138));
		assertArrayEquals(hill, Files.readAllBytes(saved.toPath()));

		// a private route is not shared; made public, its link goes out by e-mail
		ListView menu = routeMenu(routes, 0);
		// Sharing a private route is refused with a toast.
		tap(menu, 2);
		toast(RallyUtil.getText(189) + RallyUtil.getText(190));
		tap(menu, 1);
		assertEquals(RallyUtil.getText(170), shadowOf(dialog()).getMessage().toString());
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(App.waitFor(() -> routes.serverRoutes.get(0).iconId == R.drawable.ic_menu_public_route));
		tap(routeMenu(routes, 0), 2);
		// The share goes out as a chooser whose wrapped intent carries subject and text.
		Intent send = shadowOf(routes).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Stage 11", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		String link = text.substring(text.indexOf(RallyUtil.websiteUrl));
		// No whitespace after the site address means the link is the text's last part.
		assertTrue(link, link.matches("\\S+"));
		// The link is fetched and the page must name the route.
		try (InputStream page = new URL(link).openStream()) {
			assertTrue(new String(page.readAllBytes()).contains("Stage 11"));
		}
		tap(routeMenu(routes, 0), 1);
		assertEquals(RallyUtil.getText(169), shadowOf(dialog()).getMessage().toString());
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(App.waitFor(() -> routes.serverRoutes.get(0).iconId == R.drawable.ic_menu_private_route));

		tap(routeMenu(routes, 0), 3);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(App.waitFor(() -> "Stage 10".equals(title(routes, 0))));
		// One of the 12 routes deleted leaves a total count of 11.
		assertEquals(11, routes.routesTotalCount);

		// another user sees only his own routes
		pick(routes, R.id.item_logout);
		assertTrue(App.waitFor(() -> !RallyUtil.isLoggedIn()));
		signIn(routes, "bob", "abc123");
		// The second user owns one route, seeded before the first user's.
		assertTrue(App.waitFor(() -> signedIn(routes) && rows.getAdapter().getCount() == 1));
		assertEquals("Bob's stage", title(routes, 0));
	}
}
