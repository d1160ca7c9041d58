/*
 * Builds an email send intent from the recipients, subject, HTML body and optional attachment
 * given at construction, and opens a system chooser for it when run. RallyUtil.sendEmailOnUiThread
 * posts it to the UI thread. If no app can handle the intent, a localized toast is shown instead
 * of the chooser.
 */
package com.quavotro.rallycomputer.localization;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import java.io.File;

class EmailSender implements Runnable {

	private final String[] emails;
	private final String subject;
	private final String body;
	private final String attachmentPath;
	private final Activity activity;

	EmailSender(String[] emails, String subject, String body, String attachmentPath, Activity activity) {
		this.emails = emails;
		this.subject = subject;
		this.body = body;
		this.attachmentPath = attachmentPath;
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, emails);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));

		if (!TextUtils.isEmpty(attachmentPath)) {
			Uri uri = null;
			// Only a path starting with "/" is turned into a file Uri; any other non-empty path
			// still adds the stream extra, but with a null value.
			if (attachmentPath.startsWith("/")) {
				uri = Uri.fromFile(new File(attachmentPath));
			}
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		try {
			activity.startActivity(Intent.createChooser(intent, RallyUtil.getText(16)));
		} catch (ActivityNotFoundException e) {
			RallyUtil.showToast(activity, RallyUtil.getText(50));
		}
	}
}
