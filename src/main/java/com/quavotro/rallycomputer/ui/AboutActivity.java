package com.quavotro.rallycomputer.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.quavotro.rallycomputer.R;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.rallycomputer.localization.Translations;

//---------------------------------------------------------------------------------------------------------
//	AboutActivity.java
//
//	Displays content for About Screen.
//
//---------------------------------------------------------------------------------------------------------
public class AboutActivity extends SherlockActivity implements Translations {

	/**
	 * Created in onCreate and used in onDestroy to dismiss any dialogs it still shows, so
	 * onDestroy depends on onCreate having run.
	 */
	DialogController helper;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		helper = new DialogController(this);

		setTitle(getLocalizedString(11));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.view_about);

		webView = (WebView) findViewById(R.id.wvAbout);
		// Link clicks inside the page are handled by AboutWebViewClient instead of by the
		// WebView's default behaviour.
		webView.setWebViewClient(new AboutWebViewClient(this));

		StringBuffer sb = new StringBuffer();
		StringBuffer style;

		sb.append("<div align='center'>");

		// Title
		style = new StringBuffer();
		// The font-size style is added only when the value is positive and the screen is wider
		// than 320; otherwise style stays empty and the span gets no style. For example, a value of
		// 18 on a screen 480 wide gives style='font-size:18', while the same value on a screen 320
		// wide gives no style.
		if (RallyUtil.titleTextSize > 0 && RallyUtil.screenWidth > 320)
			style.append("style='font-size:").append(RallyUtil.titleTextSize).append("'");
		sb.append("<b><span ").append(style.toString()).append(">Rally Computer Mobile</span></b><br><br>");

		// Type, version, runtime left
		style = new StringBuffer();
		if (RallyUtil.bodyTextSize > 0 && RallyUtil.screenWidth > 320)
			style.append("style='font-size:").append(RallyUtil.bodyTextSize).append("'");

		// This span is opened here and closed only at the very end of the page, so every later
		// line uses the bodyTextSize font size.
		sb.append("<span ").append(style.toString()).append(">");
		// The version is shown as name followed by the code in brackets, so version name 1.2 with
		// code 12 gives "1.2(12)".
		sb.append(getLocalizedString(23)).append(": ")
				.append(RallyUtil.appVersionName).append("(")
				.append(RallyUtil.appVersionCode)
				.append(")");
		// The trial time left is omitted in debug mode; otherwise the remaining trial time is
		// formatted with formatTimeLeft(..., true).
		if (!RallyUtil.debugMode) {
			sb.append("<br/>");
			sb.append(getLocalizedString(25))
					.append(" (")
					.append(RallyUtil.formatTimeLeft(RallyUtil.remainingTrialTime(), true))
					.append(")");
			sb.append("<br/>");
		}

		// Client key
		sb.append("<br/>");
		sb.append(getLocalizedString(102))
				.append(": <b>").append(RallyUtil.clientKey).append("</b><br>");

		// Website
		sb.append("<br>");
		sb.append(getLocalizedString(184))
				.append(": <a href='").append(RallyUtil.websiteUrl).append("'>")
				.append(RallyUtil.websiteUrl).append("</a><br><br>");

		// Facebook
		sb.append("Facebook: ")
				.append("<a href='http://facebook.com/exampleapp'>http://facebook.com/exampleapp</a><br><br>");

		// Twitter
		sb.append("Twitter: ")
				.append("<a href='http://twitter.com/exampleapp'>@exampleapp</a><br><br>");

		// Copyright notice
		sb.append("\u00a9 2014 EXAMPLE COMPANY<br>").append(getLocalizedString(185));

		// Link to terms and conditions
		sb.append("<br><br>");
		sb.append(getLocalizedString(187));
		// The terms link is websiteUrl with "terms.php?lng=" and the language id appended by plain
		// concatenation, so websiteUrl must end with a slash for the path to join correctly.
		sb.append("<a href='")
				.append(RallyUtil.websiteUrl)
				.append("terms.php")
				.append("?lng=").append(RallyUtil.languageId).append("'>").append(getLocalizedString(119)).append("</a>");

		// Licenses
		sb.append("<br>");
		sb.append("<br>");
		sb.append("<br>");
		sb.append("<br>");
		sb.append(getLocalizedString(186)).append(":");
		sb.append("<br>");
		sb.append("<br>");
		sb.append("<a href='http://actionbarsherlock.com/'>ActionBarSherlock</a>");
		sb.append("<br>");
		sb.append("Copyright 2012 Alex Example");
		sb.append("<br>");
		sb.append("Licensed under the ").append("<a href='http://www.apache.org/licenses/LICENSE-2.0'>Apache License, Version 2.0</a>");
		sb.append("<br>");

		sb.append("<br>");
		sb.append("<a href='http://loopj.com/android-async-http/'>Asynchronous Http Client for Android</a>");
		sb.append("<br>");
		sb.append("Licensed under the ").append("<a href='http://www.apache.org/licenses/LICENSE-2.0'>Apache License, Version 2.0</a>");
		sb.append("<br>");

		sb.append("<br>");
		sb.append("<a href='http://code.google.com/p/osmdroid/'>osmdroid</a>");
		sb.append("<br>");
		sb.append("Licensed under the ").append("<a href='http://www.apache.org/licenses/LICENSE-2.0'>Apache License, Version 2.0</a>");
		sb.append("<br>");

		sb.append("<br>");
		sb.append("<a href='http://www.openstreetmap.org/'>OpenStreetMap</a>");
		sb.append("<br>");
		sb.append("\u00a9 <a href='http://www.openstreetmap.org/copyright'>OpenStreetMap</a> contributors");
		sb.append("<br>");
		sb.append("Licensed under the ").append("<a href='http://opendatacommons.org/licenses/odbl/'>Open Data Commons Open Database License</a>");
		sb.append("<br>");

		sb.append("<br>");
		sb.append("<a href='http://simple.sourceforge.net/'>Simple</a>");
		sb.append("<br>");
		sb.append("Copyright (C) 2006, Sam Example");
		sb.append("<br>");
		sb.append("Licensed under the ").append("<a href='http://www.apache.org/licenses/LICENSE-2.0'>Apache License, Version 2.0</a>");
		sb.append("<br>");

		sb.append("<br>");
		sb.append("<a href='http://github.com/jfeinstein10/SlidingMenu'>SlidingMenu</a>");
		sb.append("<br>");
		sb.append("Copyright 2012 Chris Example");
		sb.append("<br>");
		sb.append("Licensed under the ").append("<a href='http://www.apache.org/licenses/LICENSE-2.0'>Apache License, Version 2.0</a>");

		// Closes the span opened after the title and the centered div opened at the start.
		sb.append("<br>").append("<br>").append("</span>").append("</div>");

		webView.loadDataWithBaseURL("", sb.toString(), "text/html", "utf-8", "");
	}

	//-----------------------------------------------------------------------------------------------------
	//	Callback for user pressing item in options menu.
	//

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			// Application icon in action bar - finish this activity.
			case android.R.id.home:
				// After finish, control still falls through to super.onOptionsItemSelected, whose
				// result is returned.
				finish();
				break;

		}

		return super.onOptionsItemSelected(item);

	}

	//-----------------------------------------------------------------------------------------------------
	//	Callback called when we are finishing this activity. Close all helping dialogs if any.
	//

	@Override
	protected void onDestroy() {

		// Dialogs are dismissed before super.onDestroy so that none stay attached to the finishing
		// activity.
		helper.dismissDialogs();
		super.onDestroy();

	}

	/**
	 * A static shortcut that returns whatever text RallyUtil holds for the id in the current
	 * language.
	 */
	private static String getLocalizedString(int id) {

		return RallyUtil.getText(id);

	}
}
