/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which is not served
 * by any repository here. Written from the app's calls (ui/BaseSlidingActivity, ui/MainActivity):
 * a frame that holds the menu (behind) view and the content (above) view. Showing the menu makes
 * the behind view visible and shifts the content to the right, leaving behindOffset pixels of it in
 * view; showing the content moves it back and hides the menu. With TOUCHMODE_MARGIN a swipe to the
 * right that starts within the margin threshold opens the menu, and a tap on the shifted content
 * closes it. Only the left menu exists in this stand-in.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** The menu lies to the left of the content. */
	public static final int LEFT = 0;

	/** Touches on the content open the menu only when they start within the margin threshold. */
	public static final int TOUCHMODE_MARGIN = 0;

	private final FrameLayout behind;
	private final View shadow;
	private View content;

	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int marginThreshold;
	private int shadowWidth;
	private int behindOffset;
	private boolean menuShowing;

	private final int touchSlop;
	private float downX;
	private boolean tracking;
	private boolean closeOnUp;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		behind = new FrameLayout(context);
		addView(behind, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		shadow = new View(context);
		addView(shadow, new FrameLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
		applyState();
	}

	/** Puts the menu view in the behind frame, replacing any previous one. */
	public void setMenu(View view, ViewGroup.LayoutParams params) {
		behind.removeAllViews();
		behind.addView(view, params);
	}

	/** Puts the content view above the menu, replacing any previous one. */
	public void setContent(View view) {
		if (content != null) {
			content.setTranslationX(0);
			removeView(content);
		}
		content = view;
		addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		applyState();
	}

	public void setMode(int mode) {
		// Only LEFT is laid out by this stand-in.
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setTouchmodeMarginThreshold(int threshold) {
		marginThreshold = threshold;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		shadow.getLayoutParams().width = shadowWidth;
		shadow.requestLayout();
		applyState();
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	/** The part of the content, in pixels, that stays in view while the menu shows. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		((FrameLayout.LayoutParams) behind.getLayoutParams()).rightMargin = offset;
		behind.requestLayout();
		applyState();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		menuShowing = true;
		applyState();
	}

	public void showContent() {
		menuShowing = false;
		applyState();
	}

	public void toggle() {
		if (menuShowing)
			showContent();
		else
			showMenu();
	}

	/** How far the content is moved to the right while the menu shows. */
	private int contentShift() {
		return menuShowing ? Math.max(0, getWidth() - behindOffset) : 0;
	}

	private void applyState() {
		int shift = contentShift();
		behind.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
		if (content != null)
			content.setTranslationX(shift);
		shadow.setTranslationX(shift - shadowWidth);
		shadow.setVisibility(menuShowing && shadowWidth > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The shift depends on the width, which is known only after layout.
		applyState();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			tracking = false;
			closeOnUp = false;
			if (menuShowing) {
				// A touch on the shifted content closes the menu; touches on the menu go through.
				closeOnUp = ev.getX() >= contentShift();
				return closeOnUp;
			}
			tracking = touchModeAbove == TOUCHMODE_MARGIN && ev.getX() < marginThreshold;
			return false;
		case MotionEvent.ACTION_MOVE:
			return swipeOpens(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return tracking || closeOnUp;
		case MotionEvent.ACTION_MOVE:
			swipeOpens(ev);
			return true;
		case MotionEvent.ACTION_UP:
			if (closeOnUp) {
				closeOnUp = false;
				showContent();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			closeOnUp = false;
			return true;
		default:
			return true;
		}
	}

	private boolean swipeOpens(MotionEvent ev) {
		if (tracking && ev.getX() - downX > touchSlop) {
			tracking = false;
			showMenu();
			return true;
		}
		return false;
	}
}
