/*
 * Stand-in for the SlidingMenu library's SlidingActivityHelper (not served by any repository
 * here), written from ui/BaseSlidingActivity's calls. It creates the SlidingMenu in onCreate and,
 * once a content view is registered and onPostCreate has run, moves the activity's content frame
 * (or, with the sliding action bar, the whole window content below the decor) into the menu's
 * above part, putting the menu in its place. Later setContentView calls swap views inside that
 * frame, so the content can be changed any number of times.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivityHelper {

	private static final String KEY_MENU_SHOWING = "SlidingActivityHelper.menuShowing";

	private final Activity activity;
	private SlidingMenu slidingMenu;
	private View viewAbove;
	private View viewBehind;
	private boolean slidingActionBarEnabled;
	private boolean postCreated;

	public SlidingActivityHelper(Activity activity) {
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		slidingMenu = new SlidingMenu(activity);
	}

	public void onPostCreate(Bundle savedInstanceState) {
		postCreated = true;
		attach();
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean(KEY_MENU_SHOWING))
				slidingMenu.showMenu();
			else
				slidingMenu.showContent();
		}
	}

	/** Places the menu in the window, with the content frame above the behind view. */
	private void attach() {
		if (!postCreated || viewAbove == null || slidingMenu.getParent() != null)
			return;
		View above = (View) viewAbove.getParent();
		if (slidingActionBarEnabled)
			above = ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
		if (above == null || !(above.getParent() instanceof ViewGroup))
			return;
		ViewGroup outer = (ViewGroup) above.getParent();
		int index = outer.indexOfChild(above);
		LayoutParams params = above.getLayoutParams();
		outer.removeView(above);
		slidingMenu.setContent(above);
		outer.addView(slidingMenu, index, params);
	}

	public View findViewById(int id) {
		return slidingMenu != null ? slidingMenu.findViewById(id) : null;
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(KEY_MENU_SHOWING, slidingMenu.isMenuShowing());
	}

	public void registerAboveContentView(View v, LayoutParams params) {
		viewAbove = v;
		attach();
	}

	public void setBehindContentView(View view, LayoutParams layoutParams) {
		viewBehind = view;
		slidingMenu.setMenu(viewBehind, layoutParams);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	public void showContent() {
		slidingMenu.showContent();
	}

	public void showMenu() {
		slidingMenu.showMenu();
	}

	public void showSecondaryMenu() {
		// This stand-in has only the left menu; there is no secondary menu to show.
	}

	/** Whether the action bar slides with the content; it takes effect when the menu is attached. */
	public void setSlidingActionBarEnabled(boolean b) {
		slidingActionBarEnabled = b;
	}

	/** BACK closes an open menu; every other key is left to the activity. */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
			showContent();
			return true;
		}
		return false;
	}
}
