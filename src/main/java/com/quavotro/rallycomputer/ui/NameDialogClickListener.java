package com.quavotro.rallycomputer.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

/**
 * A DialogInterface click always closes the dialog. So on empty input it opens the text input
 * again with the same title, message, initial text and callback.
 */
class NameDialogClickListener implements DialogInterface.OnClickListener {
	private final String title, message, initialText;
	private final Callback callback;
	final DialogController outer;
	
	private final EditText field;
	
	NameDialogClickListener(DialogController outer,
			EditText field, String title, String message, String initialText, Callback callback) {
		this.outer = outer;
		this.field = field;
		this.title = title;
		this.message = message;
		this.initialText = initialText;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String text = TextUtils.htmlEncode(field.getText().toString());
		if (!TextUtils.isEmpty(text)) {
			if (callback != null) {
				// The callback gets the HTML-encoded text, not the raw input.
				callback.onResult(true, text);
			}
		} else {
			Toast.makeText(outer.activity, DialogController.getText(35), Toast.LENGTH_LONG).show();
			outer.showTextInput(title, message, initialText, callback);
		}
	}
}
