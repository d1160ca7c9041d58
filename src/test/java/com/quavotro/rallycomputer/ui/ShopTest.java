/*
 * Drives ShopActivity under Robolectric in two ways: opened from the first run's licence answer
 * with nothing bought, and opened from the main screen's menu after the unlock was put in
 * d.testPurchases. Each test captures the Intent that the starting activity recorded and builds
 * the shop from it with open(). Rows are then read through row() and text(), which inflate a fresh
 * row view from the list's adapter on each call. The unpaid test sets d.testUnavailable between
 * steps and idles the main looper after clicks, so posted work is done before views are checked.
 * It keeps the opened intent both to build a second shop and to hand the shop's result back to the
 * first run.
 */
package com.quavotro.rallycomputer.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.a.a.d;
import com.quavotro.rallycomputer.R;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.testing.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The shop, unpaid from the trial refusal's Buy, and paid from the menu's Shop row. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/**
	 * Resets the app's static state before each test and stops any local server after it, so
	 * purchases and screens from one test don't leak into the next.
	 */
	@Rule
	public final App.Process process = new App.Process();

	@Test
	public void shopFromTheRefusalListsBuysAndRetries() throws Exception {
		App.startServer();
		MainActivity main = App.launch().get();
		FirstRunActivity first = App.firstRun(main).get();
		App.checkLicence(first, "driver@example.com").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// getNextStartedActivityForResult takes the request off the first run's record. The intent
		// is kept because it later builds a second shop and carries the shop's result back.
		Intent opened = shadowOf(first).getNextStartedActivityForResult().intent;
		ShopActivity shop = open(opened);

		ListView list = (ListView) shop.findViewById(R.id.clvShopItems);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(3, list.getAdapter().getCount());
		// Row 0's price has no period suffix, while rows 1 and 2 end with "/" and a period text.
		// For example, the row 1 button must read a digit, ".99", that suffix, a newline, then the
		// buy text.
		String[] periods = {"", "/" + RallyUtil.getText(174), "/" + RallyUtil.getText(175)};
		for (int i = 0; i < 3; i++) {
			// The title and description are each expected to equal the product id, matched row by
			// row with the order of getSubscriptionProducts().
			String sku = RallyUtil.getSubscriptionProducts().get(i).getProductId();
			assertEquals(sku, text(row(shop, i), R.id.tvShopItemTitle));
			assertEquals(sku, text(row(shop, i), R.id.tvShopItemDescription));
			assertTrue(text(row(shop, i), R.id.btnShopItemBuy).matches("\\d\\.99" + periods[i] + "\n" + RallyUtil.getText(101)));
		}
		// The stand-in's purchase flow ends unpaid: no dialog, the row still offers Buy.
		row(shop, 0).findViewById(R.id.btnShopItemBuy).performClick();
		// App.dialog() is null when no alert dialog is showing, so this checks that no purchase
		// answer appeared.
		assertNull(App.dialog());
		// row() inflates a new view from the adapter, so this reads the row state after the click,
		// not the view that was clicked.
		assertEquals(View.VISIBLE, row(shop, 0).findViewById(R.id.btnShopItemBuy).getVisibility());

		// Billing gone: the info dialog and the retry view; Retry loads the list again.
		d.testUnavailable = true;
		row(shop, 0).findViewById(R.id.btnShopItemBuy).performClick();
		assertEquals(RallyUtil.getText(122), shadowOf(App.dialog()).getMessage().toString());
		// The message shows at once, but the retry panel appears only after the looper runs the
		// work posted by the click.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, shop.findViewById(R.id.rlShopRetry).getVisibility());
		assertEquals(RallyUtil.getText(46), text(shop.getWindow().getDecorView(), R.id.tvShopError));
		assertEquals(View.VISIBLE, shop.findViewById(R.id.btnShopRetry).getVisibility());
		d.testUnavailable = false;
		shop.findViewById(R.id.btnShopRetry).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, shop.findViewById(R.id.rlShopRetry).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());

		// The shop opened while billing is unavailable: no Retry, the help link instead.
		d.testUnavailable = true;
		// A second ShopActivity built from the same intent while d.testUnavailable is still set.
		// It shows the error text in the retry panel and hides the Retry button.
		ShopActivity none = open(opened);
		assertEquals(View.VISIBLE, none.findViewById(R.id.rlShopRetry).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.btnShopRetry).getVisibility());
		assertEquals(RallyUtil.getText(122), text(none.getWindow().getDecorView(), R.id.tvShopError));
		// The dialog's negative button opens the shop help page on the local server, which
		// startServer made the app's websiteUrl.
		App.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent help = shadowOf(none).getNextStartedActivity();
		assertEquals(RallyUtil.websiteUrl + "help_shop.php?lng=" + RallyUtil.languageId, help.getDataString());

		// Paid in the flow (set by the test): the row shows it, and the first run ends unlocked.
		d.testUnavailable = false;
		d.testPurchases.put("rallycomputer.unlock", "");
		// Clicks in the first shop, not in the one opened after it.
		row(shop, 0).findViewById(R.id.btnShopItemBuy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, row(shop, 0).findViewById(R.id.btnShopItemPurchased).getVisibility());
		shop.finish();
		// Robolectric doesn't deliver results by itself, so the shop's result code is passed to
		// the first run by hand; the first run then finishes with RESULT_OK.
		shadowOf(first).receiveResult(opened, shadowOf(shop).getResultCode(), null);
		assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
		assertTrue(first.isFinishing());
	}

	@Test
	public void paidItemShowsPurchasedWithDetailsAndHelpMail() throws Exception {
		MainActivity main = App.startPaid();
		// startPaid leaves the main screen past the first run with the unlock bought; menu row 4
		// is expected to start the shop.
		Intent opened = App.menuRow(main, 4);
		assertEquals(ShopActivity.class.getName(), opened.getComponent().getClassName());
		ShopActivity shop = open(opened);

		View row = row(shop, 0);
		assertEquals(View.GONE, row.findViewById(R.id.btnShopItemBuy).getVisibility());
		assertEquals(RallyUtil.getText(125), text(row, R.id.btnShopItemPurchased));
		row.findViewById(R.id.btnShopItemPurchased).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog details = App.dialog();
		// The order id comes from the shop's own billing items, so the check holds whatever id the
		// purchase carries.
		String orderId = shop.billing.getItems().get(0).getOrderId();
		assertTrue(shadowOf(details).getMessage().toString().contains(orderId));
		details.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The mail intent sits inside the started intent under EXTRA_INTENT, the way a chooser
		// intent carries its target.
		Intent mail = shadowOf(shop).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {RallyUtil.supportEmail}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(RallyUtil.getText(89), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Leaving the shop tells the caller the app is unlocked.
		shop.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
	}

	private static ShopActivity open(Intent intent) {
		// setup() runs create, start, resume and visible. The 200 ms of idle looper time let
		// delayed work posted during setup run before callers check the list.
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return shop;
	}

	private static View row(ShopActivity shop, int position) {
		ListView list = (ListView) shop.findViewById(R.id.clvShopItems);
		// No convertView is passed, so each call builds a new row from the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
