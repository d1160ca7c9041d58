/*
 * Accepts the two-field dialog only when the first field is not empty, passing both fields' text
 * to the callback as a String array and then dismissing; otherwise it selects the first field and
 * shows a toast.
 */
package com.quavotro.rallycomputer.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

class TwoFieldClickListener implements View.OnClickListener {
	private final Callback callback;
	final TwoFieldDialogShowListener outer;
	
	private final EditText firstField, secondField;
	
	TwoFieldClickListener(TwoFieldDialogShowListener outer,
			EditText firstField, EditText secondField,
			Callback callback) {
		this.outer = outer;
		this.firstField = firstField;
		this.secondField = secondField;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		// The encoded text only decides emptiness; the callback receives the unencoded text, and
		// the second field may be empty.
		String text = TextUtils.htmlEncode(firstField.getText().toString());
		TextUtils.htmlEncode(secondField.getText().toString());
		if (!TextUtils.isEmpty(text)) {
			if (callback != null) {
				callback.onResult(true, new String[] { firstField.getText().toString(),
						secondField.getText().toString() });
			}
			outer.outer.dialog.dismiss();
		} else {
			firstField.selectAll();
			firstField.requestFocus();
			Toast.makeText(outer.outer.activity, DialogController.getText(56), Toast.LENGTH_LONG).show();
		}
	}
}
