package com.quavotro.rallycomputer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.a.a.a.a.d;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.testing.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The licence check of a first run, the server's refusal, an expired trial at start. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
	@Rule
	public final App.Process process = new App.Process();

	@Test
	public void refusedTrialShowsTheShopPromptWhoseExitEndsTheApp() throws Exception {
		App.startServer();
		MainActivity main = App.launch().get();
		FirstRunActivity first = App.firstRun(main).get();
		AlertDialog prompt = App.checkLicence(first, "driver@example.com");

		assertEquals(RallyUtil.getText(47), shadowOf(prompt).getMessage().toString());
		// The chosen account is the client key; the refusal (701) ends the trial now.
		assertEquals("driver@example.com", RallyUtil.clientKey);
		assertTrue(RallyUtil.trialEndTime > 0);
		assertTrue(RallyUtil.isTrialExpired());
		assertTrue(RallyUtil.firstRun);
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		App.waitFor(main::isFinishing);
		assertTrue(main.isFinishing());
		assertTrue(first.isFinishing());
	}

	@Test
	public void trialOffIsToldAndTheFirstRunStays() throws Exception {
		App.startServer().setTrialRefusal(700);
		MainActivity main = App.launch().get();
		FirstRunActivity first = App.firstRun(main).get();
		assertNull(App.checkLicence(first, "driver@example.com"));
		assertEquals(RallyUtil.getText(92), ShadowToast.getTextOfLatestToast());
		assertFalse(first.isFinishing());
		assertEquals(0, RallyUtil.trialEndTime);
	}

	@Test
	public void expiredTrialShowsTheShopPromptAtStart() throws Exception {
		// A paid first run; the purchase carries the client key as the app's purchase flow writes it.
		App.startServer();
		d.testPurchases.put("rallycomputer.unlock", "driver@example.com;1");
		ActivityController<MainActivity> paid = App.launch();
		App.pressStart(paid.get(), App.firstRun(paid.get()).get());

		// Next start the purchase is gone: the server refuses the trial.
		App.reset();
		exitFromPromptAtStart();
		assertTrue(RallyUtil.trialEndTime > 0);
		// With no server, then with no network, the stored trial decides.
		App.server.stop();
		App.reset();
		exitFromPromptAtStart();
		App.reset();
		ConnectivityManager cm = (ConnectivityManager) paid.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		exitFromPromptAtStart();
	}

	private static void exitFromPromptAtStart() {
		MainActivity main = App.launch().get();
		assertTrue(App.waitFor(() -> App.dialog() != null));
		assertEquals(RallyUtil.getText(47), shadowOf(App.dialog()).getMessage().toString());
		App.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(main.isFinishing());
	}
}
