package com.quavotro.rallycomputer.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavotro.rallycomputer.R;
import com.quavotro.rallycomputer.kml.Kml;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.testing.App;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** My routes lists the saved routes; a row's menu renames, removes and sends one. */
@RunWith(RobolectricTestRunner.class)
public class LocalRoutesTest {
	@Rule
	public final App.Process process = new App.Process();

	private static final String OLD = "route_20240501_100000.kml", NEW = "route_20240502_100000.kml";
	private MainActivity main;
	private RoutesActivity routes;
	private ListView list;

	@Before
	public void start() throws Exception {
		main = App.startPaid();
		// Saved as the trip meter saves them: storage is not mounted here, so in private files.
		save(OLD, "Alpha", "2024-05-01 10:00:00");
		save(NEW, "Beta", "2024-05-02 10:00:00");
		routes = App.openMyRoutes(main);
		list = (ListView) routes.findViewById(R.id.customListView);
		assertTrue(App.waitFor(() -> list.getCount() == 2));
	}

	@Test
	public void listRenameRemoveAndSend() throws Exception {
		assertEquals("Beta 2024-05-02 10:00:00", row(0));
		assertEquals("Alpha 2024-05-01 10:00:00", row(1));

		choose(0, 1);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("Gamma");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(() -> row(0).startsWith("Gamma "));
		assertEquals("Gamma", read(NEW).getRouteName());

		choose(0, 3);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RallyUtil.getText(51), shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(() -> list.getCount() == 1);
		assertArrayEquals(new String[] { OLD }, main.fileList());

		// Not signed in, sending asks to sign in first; signed in, the route reaches the server.
		choose(0, 2);
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RallyUtil.getText(166), shadowOf(login).getTitle());
		App.server.addUser("driver", "secret12", "driver@example.com");
		shadowOf(AccountManager.get(main)).addAccount(new Account("driver@example.com", "com.google"));
		((EditText) login.findViewById(R.id.etAuthName)).setText("driver");
		((EditText) login.findViewById(R.id.etAuthPassword)).setText("secret12");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(App.waitFor(RallyUtil::isLoggedIn));
		choose(0, 2);
		assertTrue(App.waitFor(() -> RallyUtil.getText(150).equals(ShadowToast.getTextOfLatestToast())));
		// The server keeps it: the same file again is refused as already there.
		choose(0, 2);
		assertTrue(App.waitFor(() -> RallyUtil.getText(142).equals(ShadowToast.getTextOfLatestToast())));
		// The Server tab lists it with the date and time that this tab shows.
		routes.routesPager.setCurrentItem(1);
		ListView server = ServerTabTest.rows(routes);
		assertTrue(App.waitFor(() -> server.getCount() == 1));
		assertEquals("2024-05-01 10:00:00", ((ListItem) server.getItemAtPosition(0)).summary);
	}

	@Test
	public void removalAnsweredNoKeepsTheRoute() throws Exception {
		choose(1, 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle(() -> true);
		assertEquals(2, list.getCount());
		assertEquals(2, main.fileList().length);
	}

	private void save(String file, String name, String time) throws Exception {
		long ms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		try (OutputStream out = main.openFileOutput(file, 0)) {
			out.write(("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Placemark id=\"0\"><name>" + name
					+ "</name></Placemark><time>" + ms + "</time></Document></kml>").getBytes("UTF-8"));
		}
	}

	private Kml read(String file) throws Exception {
		Kml kml = new Kml();
		kml.read(main, file);
		return kml;
	}

	private String row(int i) {
		View view = list.getAdapter().getView(i, null, list);
		return ((TextView) view.findViewById(R.id.tvCustomRowTitle)).getText() + " "
				+ ((TextView) view.findViewById(R.id.tvCustomRowSummary)).getText();
	}

	/** Taps a row, then an entry of its menu: 0 map, 1 rename, 2 send, 3 remove. */
	private void choose(int row, int option) {
		list.performItemClick(null, row, row);
		((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, option, option);
		settle(() -> true);
	}

	/** The routes screen runs its tasks 500 ms after they are asked for, through a background task. */
	private void settle(BooleanSupplier condition) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(App.waitFor(() -> routes.pendingActions.isEmpty() && condition.getAsBoolean()));
	}
}
