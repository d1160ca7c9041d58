/*
 * Base activity that gives subclasses a sliding menu by handing that work to a
 * SlidingActivityHelper. Lifecycle calls (create, post-create, saving state) and key-up events go
 * first to the normal activity path and are then forwarded to the helper, or the other way round
 * for keys. Every setContentView overload ends in the three-argument form, which shows the view
 * and also registers it with the helper as the content above the menu. The behind (menu) view and
 * the menu controls live only in the helper.
 */
package com.quavotro.rallycomputer.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;

/**
 * Base activity with a sliding menu.
 */
public abstract class BaseSlidingActivity extends BaseRallyActivity implements SlidingActivityBase {

    /**
     * Null until onCreate runs, so every method that uses the helper needs onCreate to have been
     * called first.
     */
    private SlidingActivityHelper slidingHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built right after super.onCreate, so a subclass that calls setContentView in its own
        // onCreate, after calling super, finds the helper ready.
        slidingHelper = new SlidingActivityHelper(this);
        slidingHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the base post-create step, so the helper acts on a content view that is
        // already in place.
        slidingHelper.onPostCreate(savedInstanceState);
    }

    @Override
    public View findViewById(int id) {
        // The activity's own hierarchy is searched first, and a match there wins.
        View v = super.findViewById(id);
        if (v != null)
            return v;
        // Used only when the activity has no such id, so views the helper holds can still be found
        // by id.
        return slidingHelper.findViewById(id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written into the same bundle that is later passed back to the helper's onCreate.
        slidingHelper.onSaveInstanceState(outState);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#setContentView(int)
     */
    @Override
    public void setContentView(int id) {
        // Inflated with no parent, then sized by the one-view overload below.
        setContentView(getLayoutInflater().inflate(id, null));
    }

    /* (non-Javadoc)
     * @see android.app.Activity#setContentView(android.view.View)
     */
    @Override
    public void setContentView(View v) {
        // With no params given, the view fills the screen in both directions.
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /* (non-Javadoc)
     * @see android.app.Activity#setContentView(android.view.View, android.view.ViewGroup.LayoutParams)
     */
    @Override
    public void setContentView(View v, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(v, params);
        // All content-view overloads end here, so the helper is always told about the current
        // above view.
        slidingHelper.registerAboveContentView(v, params);
    }

    /* (non-Javadoc)
     * @see com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase#setBehindContentView(int)
     */
    @Override
    public void setBehindContentView(int id) {
        setBehindContentView(getLayoutInflater().inflate(id, null));
    }

    /* (non-Javadoc)
     * @see com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase#setBehindContentView(android.view.View)
     */
    @Override
    public void setBehindContentView(View v) {
        setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /* (non-Javadoc)
     * @see com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase#setBehindContentView(android.view.View, android.view.ViewGroup.LayoutParams)
     */
    @Override
    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        // The behind view is never given to the activity itself; only the helper places it.
        slidingHelper.setBehindContentView(v, params);
    }

    /* (non-Javadoc)
     * @see com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase#getSlidingMenu()
     */
    @Override
    public SlidingMenu getSlidingMenu() {
        return slidingHelper.getSlidingMenu();
    }

    /* (non-Javadoc)
     * @see com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase#toggle()
     */
    @Override
    public void toggle() {
        slidingHelper.toggle();
    }

    /* (non-Javadoc)
     * @see com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase#showContent()
     */
    @Override
    public void showContent() {
        slidingHelper.showContent();
    }

    /* (non-Javadoc)
     * @see com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase#showMenu()
     */
    @Override
    public void showMenu() {
        slidingHelper.showMenu();
    }

    /* (non-Javadoc)
     * @see com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase#showSecondaryMenu()
     */
    @Override
    public void showSecondaryMenu() {
        slidingHelper.showSecondaryMenu();
    }

    /* (non-Javadoc)
     * @see com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase#setSlidingActionBarEnabled(boolean)
     */
    @Override
    public void setSlidingActionBarEnabled(boolean enabled) {
        slidingHelper.setSlidingActionBarEnabled(enabled);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The helper gets the key first; when it reports the key as handled, the activity's own
        // key-up handling is skipped.
        boolean handled = slidingHelper.onKeyUp(keyCode, event);
        if (handled) {
            return handled;
        }
        return super.onKeyUp(keyCode, event);
    }

}
