/*
 * Covers both answers on the first-run screen that the launcher opens: Start with the unlock
 * bought and the local server up, and the negative button. Each test launches MainActivity and
 * builds FirstRunActivity from the intent that MainActivity asked for. It then checks the result
 * passed back, whether the main screen stays open, and whether a service was started.
 */
package com.quavotro.rallycomputer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.a.a.a.a.d;
import com.quavotro.lib.location.LocationService;
import com.quavotro.rallycomputer.R;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.testing.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher, the first run, and the main screen or the exit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public final App.Process process = new App.Process();

	@Test
	public void startLeadsToTheTripMeterAndTheLocationService() throws Exception {
		// The server is started and the unlock is put in d.testPurchases before launch, so the
		// first run can end on the main screen.
		App.startServer();
		d.testPurchases.put("rallycomputer.unlock", "");
		MainActivity main = App.launch().get();
		FirstRunActivity first = App.firstRun(main).get();
		assertEquals(RallyUtil.getText(45), ((TextView) first.findViewById(R.id.tvFirstRun)).getText().toString());
		assertEquals(RallyUtil.getText(44), ((Button) first.findViewById(R.id.btnFirstRunPositive)).getText().toString());
		assertEquals(RallyUtil.getText(12), ((Button) first.findViewById(R.id.btnFirstRunNegative)).getText().toString());

		// pressStart clicks Start, waits for the first run to finish and delivers its result code
		// to main.
		App.pressStart(main, first);
		assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
		assertFalse(main.isFinishing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutLoadingTitle).getVisibility());
		// The LocationService start is only recorded, not run; getNextStartedService returns that
		// recorded intent.
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
		// The next start goes straight to the main screen.
		assertFalse(RallyUtil.firstRun);
	}

	@Test
	public void exitEndsTheApp() {
		MainActivity main = App.launch().get();
		FirstRunActivity first = App.firstRun(main).get();
		first.findViewById(R.id.btnFirstRunNegative).performClick();
		// waitFor gives up after ten seconds and returns false; the assertion that follows then
		// fails instead of the test hanging.
		App.waitFor(() -> main.isFinishing());
		assertTrue(main.isFinishing());
		assertTrue(first.isFinishing());
		// Null means that exiting started no LocationService.
		assertNull(shadowOf(main).getNextStartedService());
	}
}
