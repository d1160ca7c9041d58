/*
 * GPS status screen: seven rows with localized titles are shown in a CustomListView, and a
 * GpsUpdateTask is started in onCreate. refreshValues reads LocationData.current and writes one
 * value into each row's summary, in the same order as the titles added in onCreate, because
 * setSummaries matches them by position. running is set true just before the task starts and set
 * false in onDestroy.
 */
package com.quavotro.rallycomputer.ui;

import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.quavotro.lib.location.LocationData;
import com.quavotro.rallycomputer.R;
import com.quavotro.rallycomputer.localization.RallyUtil;

import java.util.ArrayList;

//---------------------------------------------------------------------------------------------------------
//	SettingsGpsActivity.java
//
//	Displays content for GPS Settings Screen.
//
//---------------------------------------------------------------------------------------------------------
public class SettingsGpsActivity extends SherlockActivity {

	AsyncTask<Void, Void, Void> locationTask;
	
	boolean running;
	
	private CustomListView listView;
	private ArrayList<ListItem> items = new ArrayList<ListItem>();

	static final Object lock = new Object();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setTitle("GPS");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.view_customlistview);
		
		listView = (CustomListView) findViewById(R.id.customListView);
		
		items.add(new ListItem(0, RallyUtil.getText(68)));
		items.add(new ListItem(0, RallyUtil.getText(62)));
		items.add(new ListItem(0, RallyUtil.getText(61)));
		items.add(new ListItem(0, RallyUtil.getText(59)));
		items.add(new ListItem(0, RallyUtil.getText(60)));
		items.add(new ListItem(0, RallyUtil.getText(57)));
		items.add(new ListItem(0, RallyUtil.getText(58)));

		// set copies these items into the view's own list, so later changes to items here do not
		// reach the view.
		listView.set(items);
		
		startLocationTask();
		
	}

	//-----------------------------------------------------------------------------------------------------
	//	Starts the background task that refreshes the GPS status, if not started yet.
	//

	private void startLocationTask() {

		// locationTask is never reset to null in this class, so the task starts at most once per
		// activity instance.
		if (locationTask == null) {
			
			running = true;
			
			locationTask = new GpsUpdateTask(this);
			
			// From Honeycomb on, execute runs tasks one at a time on a shared serial executor. The
			// thread-pool executor is chosen there so this task does not queue behind other
			// AsyncTasks, or block them. On older versions, execute already runs tasks in
			// parallel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				
				locationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						(Void[])null);
				
			} else {
				
				locationTask.execute((Void[])null);
				
			}
			
		}
		
	}

	//-----------------------------------------------------------------------------------------------------
	//	Refresh status values from location service.
	//

	final void refreshValues() {

		// gotFix requires a current location that has a fix. Only then are the satellites used,
		// accuracy, time and coordinates shown; otherwise those rows show "?".
		boolean gotFix = LocationData.current != null && LocationData.current.hasFix();

		// The order matches the row titles: the status name for the fix state, the satellites visible
		// while the provider is available or temporarily unavailable, then satellites used, accuracy,
		// time, longitude and latitude.
		String[] values = {
				String.valueOf(RallyUtil.getProviderStatusName(LocationData.current.getFixState())),
				String.valueOf((LocationData.current.getFixState() == LocationProvider.AVAILABLE
						|| LocationData.current.getFixState() == LocationProvider.TEMPORARILY_UNAVAILABLE)
						? LocationData.current.getSatellitesVisible() : "?"),
				gotFix ? String.valueOf(LocationData.current.getSatellitesUsed()) : "?",
				gotFix ? (LocationData.current.getAccuracy() + " m") : "?",
				gotFix ? RallyUtil.formatDateTime(LocationData.current.getTime(), true) : "?",
				gotFix ? LocationData.current.getLongitudeText() : "?",
				gotFix ? LocationData.current.getLatitudeText() : "?"};

		// Each value becomes the summary of the row at the same index.
		listView.setSummaries(values);

	}

	// Clears the running flag of the location task.
	private void stopLocationTask() {

		// Only clears running, and only when a task exists and is not already cancelled.
		if (locationTask != null && !locationTask.isCancelled()) {

			running = false;

		}

	}
	
	//-----------------------------------------------------------------------------------------------------
	//	Callback for user pressing item in options menu.
	//
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		
			// Application icon in action bar - finish this activity.
			case android.R.id.home:
				finish();
				break;
		
		}
		
		return super.onOptionsItemSelected(item);
		
	}

	//-----------------------------------------------------------------------------------------------------
	//	Handler that is fired on this activity destroy.
	//
	
	@Override
	protected void onDestroy() {
		
		// The running flag is cleared before super.onDestroy tears down the activity.
		stopLocationTask();		
		super.onDestroy();
		
	}
	
}
