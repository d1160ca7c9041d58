/*
 * Makes the bottom-left button layout turn white while pressed and black again on release or
 * cancel, and opens the reset options only on release.
 */
package com.quavotro.rallycomputer.ui;

import android.view.MotionEvent;
import android.view.View;

import com.quavotro.rallycomputer.R;

class BottomLeftButtonTouchListener implements View.OnTouchListener {
	final MainActivity activity;

	BottomLeftButtonTouchListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				MainActivity.bottomLeftButtonLayout.setBackgroundResource(R.color.white);
				break;
			}

			case MotionEvent.ACTION_UP: {
				MainActivity.bottomLeftButtonLayout.setBackgroundResource(R.color.black);
				activity.showResetOptions();
				break;
			}

			case MotionEvent.ACTION_CANCEL: {
				MainActivity.bottomLeftButtonLayout.setBackgroundResource(R.color.black);
				break;
			}
		}

		// Returning true consumes the gesture, so the later ACTION_UP or ACTION_CANCEL reaches
		// this listener; other actions only repaint.
		MainActivity.bottomLeftButtonLayout.postInvalidate();
		return true;
	}
}
