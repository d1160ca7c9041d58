/*
 * One Robolectric test opens the About page from menu row 7 twice. The first time follows a paid
 * first run: the WebView's HTML must show the version, the purchase's account and a terms link,
 * and following that link must start an ACTION_VIEW intent. The second time follows App.reset,
 * which drops the purchase, and the page then shows the trial text with text 47 instead.
 */
package com.quavotro.rallycomputer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.a.a.a.a.d;
import com.quavotro.rallycomputer.R;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.testing.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The About page from the menu's About row. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	@Rule
	public final App.Process process = new App.Process();

	@Test
	public void aboutShowsVersionTrialKeyAndOpensLinks() throws Exception {
		// Paid, the purchase carrying the client key as the app's purchase flow writes it.
		App.startServer();
		// The purchase value is the account, a semicolon and a number, and the page shows only the
		// account, in bold.
		d.testPurchases.put("rallycomputer.unlock", "driver@example.com;1");
		ActivityController<MainActivity> paid = App.launch();
		App.pressStart(paid.get(), App.firstRun(paid.get()).get());
		// App.menuRow gives the intent that row 7 starts, and the About activity is built from
		// that intent.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, App.menuRow(paid.get(), 7)).setup().get();
		WebView view = (WebView) about.findViewById(R.id.wvAbout);
		// The page is loaded as HTML data with a base URL, so its text is read from the last
		// loadDataWithBaseURL call.
		String page = shadowOf(view).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains(RallyUtil.getText(23) + ": " + RallyUtil.appVersionName + "(" + RallyUtil.appVersionCode + ")"));
		assertTrue(page.contains(RallyUtil.getText(102) + ": <b>driver@example.com</b>"));
		// A paid app has no trial time.
		assertFalse(page.contains(RallyUtil.getText(25)));
		String terms = RallyUtil.websiteUrl + "terms.php?lng=" + RallyUtil.languageId;
		assertTrue(page.contains("<a href='" + terms + "'>"));
		// A true result means the WebView does not load the link itself; the activity starts a
		// viewer intent for it instead, which the next lines check.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, terms));
		Intent link = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(terms, link.getDataString());

		// Next start the purchase is gone: while the licence is checked, About shows the trial left.
		App.reset();
		// This launch skips the first run, so About is opened while the licence is still being
		// checked.
		MainActivity main = App.launch().get();
		about = Robolectric.buildActivity(AboutActivity.class, App.menuRow(main, 7)).setup().get();
		page = shadowOf((WebView) about.findViewById(R.id.wvAbout)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains(RallyUtil.getText(25) + " (" + RallyUtil.getText(47) + ")"));
	}
}
