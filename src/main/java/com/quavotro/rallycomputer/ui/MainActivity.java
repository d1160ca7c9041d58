/*
 * Runs the app's main screen, which swaps its content between a tripmeter view and an inclinometer
 * view placed behind a left sliding menu. onCreate first measures the display into the static
 * sizes in RallyUtil and builds the tripmeter and the menu. It then sends a first run to a setup
 * flow, asks to verify purchases when offline in the full version, or else checks billing and
 * starts the location service. Location broadcasts reach a registered receiver, and refreshStatus
 * counts consecutive good or bad fixes before applyPanelState switches panels. The inclinometer
 * path creates an OrientationSensor with an InclinometerSensorListener callback, and
 * updateInclinometer turns rawPitch and rawRoll into readouts, rotated car images, warning colours
 * and a beeper.
 */
package com.quavotro.rallycomputer.ui;

import static android.hardware.SensorManager.AXIS_MINUS_X;
import static android.hardware.SensorManager.AXIS_MINUS_Y;
import static android.hardware.SensorManager.AXIS_MINUS_Z;
import static android.hardware.SensorManager.AXIS_X;
import static android.hardware.SensorManager.AXIS_Y;
import static android.hardware.SensorManager.AXIS_Z;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.quavotro.lib.location.LocationData;
import com.quavotro.lib.location.LocationService;
import com.quavotro.lib.net.NetworkClient;
import com.quavotro.lib.sensor.OrientationSensor;
import com.quavotro.rallycomputer.BeepPlayer;
import com.quavotro.rallycomputer.R;
import com.quavotro.rallycomputer.TripTracker;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.rallycomputer.server.ServerConnection;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class MainActivity extends BaseSlidingActivity {

	/**
	 * Request codes matched in onActivityResult; results for any other code are ignored there. The
	 * settings branch compares its result code against the literal 1979, which equals this
	 * constant's value but is not written with it.
	 */
	private static final int ACTIVITY_ACTIVATION = 1979;
	private static final int ACTIVITY_SETTINGS = 1980;

	/**
	 * Tripmeter widgets are static and package-visible so listener classes in this package can
	 * reach them. They are assigned only when showTripmeter first inflates the view and stay null
	 * before that.
	 */
	static TextView loadingInfo;
	private static TextView loadingTitle1;
	private static TextView bottomLeftTitle;
	private static TextView bottomRightTitle;
	static TextView bottomLeftContent;
	static TextView bottomRightContent;
	static TextView bottomLeftButton;
	static TextView bottomRightButton;
	static TextView startText;

	/**
	 * Inclinometer widgets, assigned on the first showInclinometer. setTextSafe and rotateImage
	 * skip null views, but updateWarningColors uses pitchLayout and rollLayout directly, so it
	 * must not run before that inflation.
	 */
	private static LinearLayout pitchLayout;
	private static LinearLayout rollLayout;
	static TextView pitchLabel;
	static TextView rollLabel;
	private static TextView pitchDegrees;
	private static TextView rollDegrees;
	private static ImageView inclinometerIcon;
	private static ImageView pitchCar;
	private static ImageView rollCar;
	private static ImageView inclinometerReset;

	static Spinner axisModeSpinner;
	static Spinner axisXSpinner;
	static Spinner axisYSpinner;

	/**
	 * Pivot for both car images, used as both x and y: half the drawable's first reported
	 * dimension, converted with dpToPx.
	 */
	private static int carOffset;

	/**
	 * Set in onCreate before anything else reads it; refreshViews posts its work through this
	 * reference.
	 */
	public static MainActivity instance;

	private static RelativeLayout topRightLayout;
	private static LinearLayout bottomLayout;
	private static RelativeLayout loadingTitleLayout;
	private static RelativeLayout loadingInfoLayout;
	static LinearLayout bottomLeftButtonLayout;
	static LinearLayout bottomRightButtonLayout;
	static LinearLayout startLayout;
	static TextView topLeft;
	static TextView topRight;
	private static TextView loadingTitle;

	/**
	 * Set and cleared by the service start and finish broadcasts, and also cleared when
	 * requestExit really exits.
	 */
	boolean active;

	private PowerManager.WakeLock wakeLock;

	/**
	 * Hysteresis counters for refreshStatus. Each counts consecutive refreshes toward a panel
	 * switch and is reset to 0 when a switch happens.
	 */
	int lossCount;
	int fixCount;

	private CustomListView menuList;

	/**
	 * Refreshed in onCreate and startLocationService; applyPanelState shows a fixed GPS-off layout
	 * whenever this is false.
	 */
	boolean gpsEnabled;
	boolean locationEnabled;
	int warmupTicks;
	int warmupTicksMax;
	boolean promptShown;
	boolean captureSensorValues;
	int pendingSelections;

	private BroadcastReceiver locationReceiver;
	

	private android.view.View slidingMenuView;
	SlidingMenu slidingMenu;
	private android.view.View tripmeterView;
	boolean showingStatus = true;

	private android.view.View inclinometerView;
	RelativeLayout calibrationLayout;
	private Button calibrationCancel;
	private Button calibrationOk;
	/**
	 * Latest sensor angles before the calibration offsets are subtracted; showConfirmDialog
	 * snapshots them.
	 */
	int rawPitch;
	int rawRoll;
	boolean inCalibration;

	/**
	 * Snapshots taken by startCalibration before the calibration UI can change the remap, the
	 * offsets or the mode.
	 */
	private int savedAxisX;
	private int savedAxisY;

	int savedPitchOffset;
	int savedRollOffset;
	int savedMode;
	int savedDefaultAxisX;
	int savedDefaultAxisY;

	/**
	 * Raised by every applyRemap call, including one with an unknown index that changes nothing.
	 */
	boolean settingsDirty;

	// modules
	OrientationSensor orientationSensor;
	private BeepPlayer beeper;

	private ArrayList<ListItem> menuItems = new ArrayList<ListItem>();

	int menuSelection = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hideTitleBar(); // Hide title bar
		dialogs = new DialogController(this);

		// Hide ActionBar.
		final ActionBar actionBar = super.getSupportActionBar();
		if (actionBar != null)
			actionBar.hide();

		// Must be assigned before RallyUtil.initialize, which receives this same static reference.
		instance = this;

		// Assign custom exception handler
		Thread.setDefaultUncaughtExceptionHandler(new LocationExceptionHandler(this));


		RallyUtil.initialize(instance);
		gpsEnabled = RallyUtil.isGpsEnabled(this);

		if (LocationData.current == null)
			new LocationData(RallyUtil.gpsMinAccuracy);

		// Must run before showTripmeter and setupSlidingMenu, which read RallyUtil.screenShort and
		// the text sizes it computes. setupSlidingMenu calls showTripmeter again, but that second
		// call only resets the content view and toggles the menu.
		measureDisplay();
		showTripmeter();
		setupSlidingMenu();
		refreshViews();

		// Update screen lock flag.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The screen is kept on unless this stored preference is false; onResume reads it again.
		boolean isScreenOn = prefs.getBoolean("ksb", true);
		setScreenLock(isScreenOn); // Default is SCREEN_ON.

		if (RallyUtil.firstRun)
			dialogs.redirectToFirstRun();
		else {
			// Offline in the full version, the location service is not started here. Starting it
			// is left to the purchase-verification flow.
			if (!NetworkClient.isNetworkAvailable(this) && RallyUtil.fullVersion)
				dialogs.verifyPurchases();
			else {
				checkBilling(false);
				startLocationService();
			}
		}
	}

	@Override
	public void onError(int errorCode, String detail) {
		super.onError(errorCode, detail);

		// Only error code 2 shows the info dialog, and never during a first run.
		if (errorCode == 2 && !RallyUtil.firstRun)
			dialogs.showInfoDialog();
	}

	final void registerLocationReceiver() {
		// The null check keeps this idempotent, so calling it again cannot register a second
		// receiver. unregisterLocationReceiver clears the field, which allows a fresh registration
		// later.
		if (locationReceiver == null) {
			locationReceiver = new LocationBroadcastReceiver(this);

			IntentFilter filter = new IntentFilter();
			filter.addAction("action.lib.location.status");
			filter.addAction("action.lib.location.disabled");
			filter.addAction("action.lib.location.enabled");
			filter.addAction("action.lib.location.timeout");
			filter.addAction("action.lib.location.update");
			filter.addAction("action.lib.location.service_finished");
			filter.addAction("action.lib.location.service_started");
			registerReceiver(locationReceiver, filter);
		}
	}

	final void unregisterLocationReceiver() {
		if (locationReceiver != null) {
			unregisterReceiver(locationReceiver);
			locationReceiver = null;
		}
	}

	/**
	 * Launches the service only when no instance exists, but always makes sure the receiver is
	 * registered so that an already running service's broadcasts are heard.
	 */
	private void startLocationService() {
		// check GPS
		gpsEnabled = RallyUtil.isGpsEnabled(this);

		registerLocationReceiver();	//Register location receiver.
		if (LocationService.instance == null)
			LocationService.launch(this, NetworkClient.isNetworkAvailable(this));	//Launch location service.
	}

	// The location loop's start and end broadcasts set whether the service is active.
	final void onServiceStarted() {
		active = true;
	}

	final void onServiceFinished() {
		active = false;
	}

	@Override
	public void onError(int responseCode, Object detail) {
		super.onError(responseCode, detail);

		// The shop prompt appears only for an expired trial, and never in debug mode.
		if (!RallyUtil.debugMode && RallyUtil.isTrialExpired())
			dialogs.showShopPrompt();
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ACTIVITY_ACTIVATION:
			// Return from activation activity.
			switch (resultCode) {
			case Activity.RESULT_OK:
				// Activation success.
				checkBilling(false);
				startLocationService();
				break;
			case Activity.RESULT_CANCELED:
			// Any result other than OK from activation, including a cancel, exits without
			// confirmation.
			default:
				// Activation canceled.
				requestExit(false);
				break;
			}
			break;
		case ACTIVITY_SETTINGS:
			// Return from settings activity.
			if (resultCode == 1979) {
				// Exit the application.
				requestExit(false);
			}
			break;
		}
	}

	private void updateBehindOffset(Context context, int width, int height) {
		// Screens whose short side is under 320 leave half the width visible, and others leave
		// three fifths. A 480-wide phone gives 480 * 3 / 5 = 288. A 240-wide one gives 240 / 2 =
		// 120. The width is passed in fresh on each measureDisplay, so rotation changes the
		// offset.
		int behindOffset = RallyUtil.screenShort < 320 ? width / 2 : width * 3 / 5;
		getSlidingMenu().setBehindOffset(behindOffset);
	}

	final void loadMenuItems() {
		// Clearing first lets a reload, for example after a language change, rebuild the nine
		// entries without duplicating them.
		menuItems.clear();
		menuItems.add(new ListItem(R.drawable.ic_menu_tripmeter, getLocalizedString(93)));
		menuItems.add(new ListItem(R.drawable.ic_menu_inclinometer, getLocalizedString(94)));
		menuItems.add(new ListItem(R.drawable.ic_menu_routes, getLocalizedString(8)));
		menuItems.add(new ListItem(R.drawable.ic_menu_settings, getLocalizedString(9)));
		menuItems.add(new ListItem(R.drawable.ic_menu_shop, getLocalizedString(89)));
		menuItems.add(new ListItem(R.drawable.ic_menu_rank, getLocalizedString(83)));
		menuItems.add(new ListItem(R.drawable.ic_menu_help, getLocalizedString(10)));
		menuItems.add(new ListItem(R.drawable.ic_menu_info, getLocalizedString(11)));
		menuItems.add(new ListItem(R.drawable.ic_menu_close, getLocalizedString(12)));

		menuList.set(menuItems);
	}

	private void setupSlidingMenu() {
		// Runs its body only once per activity; later calls do nothing.
		if (slidingMenu == null) {
			slidingMenu = getSlidingMenu();
			slidingMenu.setMode(SlidingMenu.LEFT);
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			slidingMenu.setTouchmodeMarginThreshold(100);
			slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
			slidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			slidingMenuView = inflater.inflate(R.layout.view_slidingmenu, null);
			menuList = (CustomListView) slidingMenuView.findViewById(R.id.lvSlidingMenu);
			// Screens with a short side of at least 700 use the larger size-5 title text, and
			// smaller screens use size 6.
			if (RallyUtil.screenShort >= 700)  menuList.setTextSizeTitle(RallyUtil.textSize5);
			else menuList.setTextSizeTitle(RallyUtil.textSize6);

			loadMenuItems();
			menuList.setOnItemClickListener(new MainMenuItemListener(this));

			setBehindContentView(slidingMenuView);
			showTripmeter(); // Set content view.
		}
	}

	final void refreshStatus() {
		// Assumes LocationData.current is non-null whenever the tripmeter view exists.
		if (tripmeterView != null) {
			boolean autoResizesPanels = true;
			// The status panel switches to the tripmeter only after 5 consecutive refreshes with a
			// fix that is accurate enough. It switches back only after 5 refreshes without that state.
			// This hysteresis keeps the panels from flickering on a borderline signal.
			if (LocationData.current.hasFix() && !LocationData.current.isInaccurate()) {
				// Counts only while the status panels are up. Once the tripmeter shows, a steady
				// good fix adds nothing here.
				if (LocationData.current.hasFix() && showingStatus) {
					fixCount++;

					// Only if we have a position for a while we
					// switch to the tripmeter view.
					if (fixCount >= 5) {
						fixCount = 0;
						lossCount = 0;
						showingStatus = false;

						// Without a running trip, the status layout is kept (true).
						// applyPanelState still reveals the start button, because there is now a
						// fix and no TripTracker.
						if (TripTracker.instance == null) {
							applyPanelState(true, autoResizesPanels);
						}
						else {
							applyPanelState(false, autoResizesPanels);
						}
					}
				}
			}
			else if (!showingStatus) {
				// Example: status hidden, then five refreshes without a good fix. lossCount goes 1
				// through 5, and the fifth resets both counters and brings the status panels back.
				lossCount++;
				// Only if a position was lost a while ago
				// the status text starts being displayed.
				if (lossCount >= 5) {
					lossCount = 0;

					fixCount = 0;
					showingStatus = true;

					applyPanelState(true, autoResizesPanels);
				}
			}

			// Only if we are still or again in position status
			// mode do we need to update the status text.
			if (showingStatus) {
				// No fix yields the "no fix" text plus the visible satellite count. A fix yields
				// accuracy in metres and the used/visible satellite counts.
				StringBuffer txt = new StringBuffer();
				if (!LocationData.current.hasFix()) {
					txt.append(getLocalizedString(6));
					txt.append(" (sat:").append(LocationData.current.getSatellitesVisible()).append(")");
				}
				else {
					txt.append(getLocalizedString(7));

					txt.append(" (").append(getLocalizedString(34));
					// These fields are appended in the order accuracy, "m", then satellites used over
					// visible. The labels must be kept in step with the LocationData getters if
					// either changes.
					txt.append(LocationData.current.getAccuracy()).append("m");
					txt.append(",sat:").append(LocationData.current.getSatellitesUsed()).append("/").append(LocationData.current.getSatellitesVisible()).append(")");
				}
				loadingInfo.setText(txt.toString());
				loadingInfo.invalidate();
			}	
			else {
				// In tripmeter mode, each refresh writes the total and trip distances as plain
				// String.valueOf text into the two bottom titles.
				if (TripTracker.instance != null) {
					bottomLeftTitle.setText(String.valueOf(TripTracker.instance.getDistanceTotal()));
					bottomRightTitle.setText(String.valueOf(TripTracker.instance.getTripDistance()));
				}
			}
		}
	}

	private void measureDisplay() {
		Display display = getWindowManager().getDefaultDisplay();
		// Read screen resolution.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);

			RallyUtil.screenWidth = size.x;
			RallyUtil.screenHeight = size.y;
		}
		else {
			RallyUtil.screenWidth = display.getWidth();
			RallyUtil.screenHeight = display.getHeight();
		}

		// Read screen density.
		DisplayMetrics metrics = new DisplayMetrics();
		if (metrics != null) {
			display.getMetrics(metrics);
			RallyUtil.screenDpi = metrics.densityDpi;
		}

		// Calculate font sizes.
		RallyUtil.screenShort = Math.min(RallyUtil.screenWidth, RallyUtil.screenHeight);
		RallyUtil.screenLong = Math.max(RallyUtil.screenWidth, RallyUtil.screenHeight);
		RallyUtil.fontSizePx18 = RallyUtil.calcFontSize(18, RallyUtil.screenShort);
		RallyUtil.fontSizePx17 = RallyUtil.calcFontSize(17, RallyUtil.screenShort);
		RallyUtil.fontSizePx16 = RallyUtil.calcFontSize(16, RallyUtil.screenShort);
		RallyUtil.fontSizePx14 = RallyUtil.calcFontSize(14, RallyUtil.screenShort);
		RallyUtil.fontSizePx13 = RallyUtil.calcFontSize(13, RallyUtil.screenShort);
		RallyUtil.fontSizePx12 = RallyUtil.calcFontSize(12, RallyUtil.screenShort);
		RallyUtil.fontSizePx12Extra = RallyUtil.calcFontSize(12, RallyUtil.screenShort);
		RallyUtil.fontSizePx10 = RallyUtil.calcFontSize(10, RallyUtil.screenShort);
		RallyUtil.fontSizePx8 = RallyUtil.calcFontSize(8, RallyUtil.screenShort);
		RallyUtil.fontSizePx6 = RallyUtil.calcFontSize(6, RallyUtil.screenShort);
		RallyUtil.fontSizePx5 = RallyUtil.calcFontSize(5, RallyUtil.screenShort);
		RallyUtil.fontSizePx4 = RallyUtil.calcFontSize(4, RallyUtil.screenShort);
		RallyUtil.fontSizePx3 = RallyUtil.calcFontSize(3, RallyUtil.screenShort);
		RallyUtil.fontSizePx2 = RallyUtil.calcFontSize(2, RallyUtil.screenShort);

		// Calculate title font sizes.
		RallyUtil.textSize18 = RallyUtil.pxToDp(this, RallyUtil.fontSizePx18);
		RallyUtil.textSize17 = RallyUtil.pxToDp(this, RallyUtil.fontSizePx17);
		RallyUtil.textSize16 = RallyUtil.pxToDp(this, RallyUtil.fontSizePx16);
		RallyUtil.textSize14 = RallyUtil.pxToDp(this, RallyUtil.fontSizePx14);
		RallyUtil.textSize13 = RallyUtil.pxToDp(this, RallyUtil.fontSizePx13);
		RallyUtil.textSize12 = RallyUtil.pxToDp(this, RallyUtil.fontSizePx12);
		RallyUtil.textSize12Extra = RallyUtil.pxToDp(this, RallyUtil.fontSizePx12Extra);
		RallyUtil.textSize10 = RallyUtil.pxToDp(this, RallyUtil.fontSizePx10);
		RallyUtil.textSize8 = RallyUtil.pxToDp(this, RallyUtil.fontSizePx8);
		RallyUtil.textSize6 = RallyUtil.pxToDp(this, RallyUtil.fontSizePx6);
		RallyUtil.textSize5 = RallyUtil.pxToDp(this, RallyUtil.fontSizePx5);
		RallyUtil.textSize4 = RallyUtil.pxToDp(this, RallyUtil.fontSizePx4);
		RallyUtil.textSize3 = RallyUtil.pxToDp(this, RallyUtil.fontSizePx3);
		RallyUtil.textSize2 = RallyUtil.pxToDp(this, RallyUtil.fontSizePx2);

		updateBehindOffset(this, RallyUtil.screenWidth, RallyUtil.screenHeight);
	}

	/**
	 * Rotate the given image around the given pivot point.
	 */
	private static void rotateImage(ImageView image, int angle, int pivotX, int pivotY) {
		if (image != null) {
			// A new matrix on every call makes each rotation absolute instead of adding to the
			// previous one. The MATRIX scale type is required for setImageMatrix to take effect.
			Matrix matrix = new Matrix();
			image.setScaleType(ImageView.ScaleType.MATRIX);
			matrix.postRotate(angle, pivotX, pivotY);
			image.setImageMatrix(matrix);
			image.postInvalidate();
		}
	}

	private static void setTextSafe(TextView textView, String text) {
		// Null views are skipped, so readings that arrive before the inclinometer view exists
		// leave no trace.
		if (textView != null) {
			textView.setText(text);
			textView.postInvalidate();
		}
	}

	private static int foldAngle(int rawAngle) {
		// Taking the absolute value before the modulo keeps the range 0..359, because Java's %
		// keeps the sign: -100 % 360 is -100.
		int absAngle = Math.abs(rawAngle) % 360;

		// Folds any angle into its tilt from level, 0..90, for the numeric readout, using its
		// absolute value. For example -100 gives 80, 200 gives 20, 300 gives 60 and 360 gives 0.
		// The sign and quadrant are lost here, so the car images are rotated with the unfolded
		// angle instead.
		if (absAngle >= 90 && absAngle < 180) return 180 - absAngle;
		else if (absAngle >= 180 && absAngle < 270) return absAngle -= 180;
		else if (absAngle >= 270 && absAngle < 360) return 360 - absAngle;
		else return absAngle;
	}

	final void updateInclinometer() {
		// Calculate pitch and roll angles.
		int pitch = rawPitch - RallyUtil.pitchOffset;
		int roll = rawRoll - RallyUtil.rollOffset;

		int pitchDegrees = foldAngle(pitch);
		int rollDegrees = foldAngle(roll);

		setTextSafe(MainActivity.pitchDegrees, String.valueOf(pitchDegrees));
		setTextSafe(MainActivity.rollDegrees, String.valueOf(rollDegrees));

		rotateImage(pitchCar, pitch, carOffset, carOffset);
		rotateImage(rollCar, roll, carOffset, carOffset);

		updateWarningColors(pitchDegrees, rollDegrees);
	}

	/**
	 * Show inclinometer mode.
	 */
	public void showInclinometer(boolean autoCalibrate) {
		// If the sensors check fails, nothing is built and only a titled message is shown.
		if (OrientationSensor.checkSensors(instance)) {
			// Create orientation sensor and load settings.
			if (orientationSensor == null) {
				orientationSensor = new OrientationSensor(instance);
				orientationSensor.applyRemapPreset(RallyUtil.orientationMode);	// Apply previous settings.
				orientationSensor.setSmoothing(RallyUtil.sensorSmoothing);
				orientationSensor.setCallback(new InclinometerSensorListener(this));
			}

			// Create view and register callbacks.
			if (inclinometerView == null) {
				inclinometerView = RallyUtil.inflateLayout(instance, R.layout.view_inclinometer);

				pitchLayout = (LinearLayout) inclinometerView.findViewById(R.id.llPitch);
				rollLayout = (LinearLayout) inclinometerView.findViewById(R.id.llRoll);
				inclinometerIcon = (ImageView) inclinometerView.findViewById(R.id.ivSlidingMenuInclinometer);
				inclinometerIcon.setOnClickListener(new InclinometerMenuClickListener(this));
				pitchLabel = (TextView) inclinometerView.findViewById(R.id.tvInclinomenterPitch);
				pitchLabel.setText(getLocalizedString(97).toUpperCase());
				pitchLabel.setTextSize(RallyUtil.textSize8);
				rollLabel = (TextView) inclinometerView.findViewById(R.id.tvInclinomenterRoll);
				rollLabel.setText(getLocalizedString(98).toUpperCase());
				rollLabel.setTextSize(RallyUtil.textSize8);
				pitchDegrees = (TextView) inclinometerView.findViewById(R.id.tvInclinometerPitchDegrees);
				pitchDegrees.setTextSize(RallyUtil.textSize8);
				((TextView) inclinometerView.findViewById(R.id.tvPitchDegrees)).setTextSize(RallyUtil.textSize8);
				rollDegrees = (TextView) inclinometerView.findViewById(R.id.tvInclinometerRollDegrees);
				rollDegrees.setTextSize(RallyUtil.textSize8);
				((TextView) inclinometerView.findViewById(R.id.tvRollDegrees)).setTextSize(RallyUtil.textSize8);
				pitchCar = (ImageView) inclinometerView.findViewById(R.id.ivInclinometerPitchCar);
				rollCar = (ImageView) inclinometerView.findViewById(R.id.ivInclinometerRollCar);
				// First element of getImageSize halved, then passed through dpToPx before use as a
				// rotation pivot.
				carOffset = RallyUtil.getImageSize(instance, R.drawable.pitch_car)[0]/2;
				carOffset = RallyUtil.dpToPx(instance, carOffset);
				inclinometerReset = (ImageView) inclinometerView.findViewById(R.id.ivInclinometerReset);
				inclinometerReset.setOnClickListener(new InclinometerResetClickListener(this));
				calibrationLayout = (RelativeLayout) inclinometerView.findViewById(R.id.rlInclinometerCalibration);
				calibrationCancel = (Button) inclinometerView.findViewById(R.id.btnInclinometerCalibrationCancel);
				calibrationCancel.setOnClickListener(new CalibrationCancelClickListener(this));
				calibrationOk = (Button) inclinometerView.findViewById(R.id.btnInclinometerCalibrationOK);
				calibrationOk.setOnClickListener(new CalibrationOkClickListener(this));

				// Spirit level reset event.
				inclinometerReset.setOnLongClickListener(new InclinometerResetLongClickListener(this));

				// Three mode labels. Their positions are the values of RallyUtil.orientationMode,
				// since the spinner is selected with that value directly.
				ArrayList<String> values = new ArrayList<String>();

				values.add(getLocalizedString(114));
				values.add(getLocalizedString(115));
				values.add(getLocalizedString(116));

				// Create mode spinner.
				axisModeSpinner = (Spinner) inclinometerView.findViewById(R.id.spinnerAxisMode);
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(instance, android.R.layout.simple_spinner_dropdown_item, values);
				axisModeSpinner.setAdapter(arrayAdapter);
				axisModeSpinner.setSelection(RallyUtil.orientationMode);
				axisModeSpinner.setOnItemSelectedListener(new AxisModeSelectedListener(this));

				// Six axis labels, ordered to match toSpinnerIndex and the cases 0..5 in
				// applyRemap.
				values = new ArrayList<String>();
				values.add("AxisX");
				values.add("AxisY");
				values.add("AxisZ");
				values.add("AxisMinusX");
				values.add("AxisMinusY");
				values.add("AxisMinusZ");

				// Create axis X spinner.
				axisXSpinner = (Spinner) inclinometerView.findViewById(R.id.spinnerAxisX);
				arrayAdapter = new ArrayAdapter<String>(instance, android.R.layout.simple_spinner_dropdown_item, values);
				axisXSpinner.setAdapter(arrayAdapter);
				// Initial selections come from the sensor that exists when the view is first
				// inflated. On later visits only startCalibration re-syncs them.
				axisXSpinner.setSelection(toSpinnerIndex(orientationSensor.getRemapX()));
				axisXSpinner.setOnItemSelectedListener(new AxisXSelectedListener(this));

				// Create axis Y spinner, sharing the axis X adapter.
				axisYSpinner = (Spinner) inclinometerView.findViewById(R.id.spinnerAxisY);
				axisYSpinner.setAdapter(arrayAdapter);
				axisYSpinner.setSelection(toSpinnerIndex(orientationSensor.getRemapY()));
				axisYSpinner.setOnItemSelectedListener(new AxisYSelectedListener(this));
			}

			// Show view and toggle menu.
			setContentView(inclinometerView);
			// Flips the sliding menu's open state after the content is swapped, the same step
			// showTripmeter takes.
			toggle();

			if (orientationSensor != null) orientationSensor.register();

			// Calibration relies on the spinners created above. The beeper is created only on a
			// normal show, and updateWarningColors tolerates its absence.
			if (autoCalibrate) {
				startCalibration();
				dialogs.showMessage(getLocalizedString(123));
			}
			else {
				if (beeper == null) beeper = new BeepPlayer(instance, RallyUtil.soundVolume);
			}
		}
		else
			dialogs.showTitledMessage(getLocalizedString(28), getLocalizedString(95));
	}

	/**
	 * Inverse of toSpinnerIndex: an index of 0..5 becomes the matching SensorManager axis for X or
	 * Y. Any other index changes nothing but still marks settings dirty. Requires a non-null
	 * orientationSensor.
	 */
	void applyRemap(boolean isAxisX, int selectedIndex) {
		switch (selectedIndex) {
		case 0:
			// Axis X
			if (isAxisX)
				orientationSensor.setRemapX(AXIS_X);
			else
				orientationSensor.setRemapY(AXIS_X);
			break;
		case 1:
			// Axis Y
			if (isAxisX)
				orientationSensor.setRemapX(AXIS_Y);
			else
				orientationSensor.setRemapY(AXIS_Y);
			break;
		case 2:
			// Axis Z
			if (isAxisX)
				orientationSensor.setRemapX(AXIS_Z);
			else
				orientationSensor.setRemapY(AXIS_Z);
			break;
		case 3:
			// Axis -X
			if (isAxisX)
				orientationSensor.setRemapX(AXIS_MINUS_X);
			else
				orientationSensor.setRemapY(AXIS_MINUS_X);
			break;
		case 4:
			// Axis -Y
			if (isAxisX)
				orientationSensor.setRemapX(AXIS_MINUS_Y);
			else
				orientationSensor.setRemapY(AXIS_MINUS_Y);
			break;
		case 5:
			// Axis -Z
			if (isAxisX)
				orientationSensor.setRemapX(AXIS_MINUS_Z);
			else
				orientationSensor.setRemapY(AXIS_MINUS_Z);
			break;
		default:
			break;
		}
		// Set dirty flag.
		settingsDirty = true;
	}

	/**
	 * Requires the sensor and all three spinners to exist. Setting inCalibration suppresses the
	 * beeper in updateWarningColors, and an already playing beep is paused here.
	 */
	final void startCalibration() {
		inCalibration = true;

		// Save current settings to decide whether to make changes.
		savedAxisX = orientationSensor.getRemapX();
		savedAxisY = orientationSensor.getRemapY();
		savedDefaultAxisX = OrientationSensor.defaultAxisX;
		savedDefaultAxisY = OrientationSensor.defaultAxisY;
		savedPitchOffset = RallyUtil.pitchOffset;
		savedRollOffset = RallyUtil.rollOffset;
		savedMode = RallyUtil.orientationMode;

		axisXSpinner.setSelection(toSpinnerIndex(savedAxisX));
		axisYSpinner.setSelection(toSpinnerIndex(savedAxisY));
		axisModeSpinner.setSelection(savedMode);

		calibrationLayout.setVisibility(View.VISIBLE);
		calibrationLayout.postInvalidate();
		if (beeper != null && beeper.isPlaying()) beeper.pause();
		calibrationLayout.setEnabled(false);
	}

	/**
	 * Pitch turns red or yellow while roll turns red or black. The beeper starts once when either
	 * limit is reached and pauses once both are back under, except during calibration or with
	 * sound off.
	 */
	private void updateWarningColors(int pitchDegrees, int rollDegrees) {
		// Compared with folded degrees, so the limits act on 0..90 values. A limit above 90 can
		// therefore never turn the panel red or start the alarm.
		boolean pitchExceeded = Math.abs(pitchDegrees) >= RallyUtil.pitchLimit;
		boolean rollExceeded = Math.abs(rollDegrees) >= RallyUtil.rollLimit;
		pitchLayout.setBackgroundResource(pitchExceeded? R.color.red : R.color.yellow);
		pitchLayout.postInvalidate();
		rollLayout.setBackgroundResource(rollExceeded? R.color.red : R.color.black);
		rollLayout.postInvalidate();
		if (!inCalibration && RallyUtil.soundEnabled && beeper != null) {
			if (pitchExceeded || rollExceeded) {
				if (!beeper.isPlaying()) beeper.start();
			}
			else {
				if (beeper.isPlaying()) beeper.pause();
			}
		}
	}
	
	/**
	 * Maps an axis constant to its spinner position in the label order above, and returns -1 for
	 * any value outside these six.
	 */
	static int toSpinnerIndex(int axis) {
		switch (axis) {
		case AXIS_X:
			return 0;
		case AXIS_Y:
			return 1;
		case AXIS_Z:
			return 2;
		case AXIS_MINUS_X:
			return 3;
		case AXIS_MINUS_Y:
			return 4;
		case AXIS_MINUS_Z:
			return 5;
		default:
			return -1;
		}
	}

	final void showTripmeter() {		
		// The sensor is unregistered and dropped instead of paused, so no readings arrive while
		// the tripmeter shows. The beeper is only paused and kept for reuse.
		if (orientationSensor != null) {
			// Unregister sensor, if any.
			orientationSensor.unregister();
			orientationSensor = null;
		}
		
		if (beeper != null) {
			beeper.pause();
		}
		
		if (tripmeterView == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			tripmeterView = inflater.inflate(R.layout.view_tripmeter,null);

			ImageView slidingMenuTripmeter = (ImageView) tripmeterView.findViewById(R.id.ivSlidingMenuTripmeter);
			slidingMenuTripmeter.setOnClickListener(new TripmeterMenuClickListener(this));

			loadingTitleLayout = (RelativeLayout) tripmeterView.findViewById(R.id.layoutLoadingTitle);
			loadingInfoLayout = (RelativeLayout) tripmeterView.findViewById(R.id.layoutLoadingInfo);

			loadingTitle1 = (TextView) tripmeterView.findViewById(R.id.tvLoadingTitle1);
			loadingTitle1.setTextSize(RallyUtil.textSize12Extra);
			loadingTitle = (TextView) tripmeterView.findViewById(R.id.tvLoadingTitle);
			loadingTitle.setTextSize(RallyUtil.textSize13);
			RelativeLayout.LayoutParams loadingTitleLayoutParams = (RelativeLayout.LayoutParams) loadingTitleLayout.getLayoutParams();
			// The top margin is twice the size-6 text value, and is halved on short sides under
			// 320. For example, 10 becomes 20, then 10 on a small screen.
			int topMargin = RallyUtil.textSize6 << 1;

			loadingInfo = (TextView) tripmeterView.findViewById(R.id.tvLoadingInfo);
			loadingInfo.setTextSize(RallyUtil.textSize6);
			loadingInfo.setText(getLocalizedString(6));
			RelativeLayout.LayoutParams loadingInfoLayoutParams = (RelativeLayout.LayoutParams) loadingInfoLayout.getLayoutParams();

			// if small screen, margin half
			if (RallyUtil.screenShort < 320) {
				topMargin /= 2;
			}

			// alter margins at runtime.
			loadingTitleLayoutParams.topMargin = topMargin;
			loadingInfoLayoutParams.topMargin = topMargin;

			topRightLayout = (RelativeLayout) tripmeterView.findViewById(R.id.layoutPanelTopRight);
			bottomLayout = (LinearLayout) tripmeterView.findViewById(R.id.layoutPanelBottom);
			bottomLeftTitle = (TextView) tripmeterView.findViewById(R.id.tvPanelBottomLeftTitle);
			bottomLeftTitle.setTextSize(RallyUtil.textSize18);
			bottomLeftContent = (TextView) tripmeterView.findViewById(R.id.tvPanelBottomLeftContent);
			bottomLeftContent.setTextSize(RallyUtil.textSize8);
			bottomRightTitle = (TextView) tripmeterView.findViewById(R.id.tvPanelBottomRightTitle);
			bottomRightTitle.setTextSize(RallyUtil.textSize18);
			bottomRightContent = (TextView) tripmeterView.findViewById(R.id.tvPanelBottomRightContent);
			bottomRightContent.setTextSize(RallyUtil.textSize8);
			topLeft = (TextView) tripmeterView.findViewById(R.id.tvPanelTopLeft);
			topLeft.setTextSize(RallyUtil.textSize8);

			bottomLeftButton = (TextView) tripmeterView.findViewById(R.id.tvPanelBottomLeftButton);
			bottomLeftButton.setTextSize(RallyUtil.textSize14);
			topRight = (TextView) tripmeterView.findViewById(R.id.tvPanelTopRight);
			topRight.setTextSize(RallyUtil.textSize8);
			bottomRightButton = (TextView) tripmeterView.findViewById(R.id.tvPanelBottomRightButton);
			bottomRightButton.setTextSize(RallyUtil.textSize14);

			bottomLeftButtonLayout = (LinearLayout) tripmeterView.findViewById(R.id.layoutPanelBottomLeftButton);
			bottomLeftButtonLayout.setOnTouchListener(new BottomLeftButtonTouchListener(this));

			startText = (TextView) tripmeterView.findViewById(R.id.tvStart);
			startText.setTextSize(RallyUtil.textSize10);

			bottomRightButtonLayout = (LinearLayout) tripmeterView.findViewById(R.id.layoutPanelBottomRightButton);
			bottomRightButtonLayout.setOnTouchListener(new BottomRightButtonTouchListener(this));

			startLayout = (LinearLayout) tripmeterView.findViewById(R.id.layoutStart);
			startLayout.setOnTouchListener(new StartButtonTouchListener(this));

			// Show status panels if location service is not launched.
			if (LocationService.instance == null)
				applyPanelState(true, true);
			else {
				// The status panels stay up while there is no fix, or while the fix is
				// inaccurate. This matches the condition refreshStatus uses to leave status mode.
				applyPanelState(!LocationData.current.hasFix() || LocationData.current.isInaccurate(), true);
			}
		}					

		// Inflation happens only once, but every call swaps the content and toggles the menu.
		setContentView(tripmeterView);
		toggle();
	}

	/*
	 * @param showTopStatus False = show tripmeter status.
	 */
	void applyPanelState(boolean showTopStatus, boolean autoResize) {
		//generic parameters
		int showStatus = autoResize? View.VISIBLE : View.GONE;
		int hideStatus = autoResize? View.GONE : View.VISIBLE;

		if (gpsEnabled) {
			loadingTitleLayout.setVisibility(showTopStatus ? showStatus : hideStatus);
			loadingInfoLayout.setVisibility(showTopStatus ? showStatus : hideStatus);
			topLeft.setVisibility(showTopStatus ? hideStatus : showStatus);
			topRightLayout.setVisibility(showTopStatus ? hideStatus : showStatus);
			bottomLayout.setVisibility(showTopStatus? hideStatus : showStatus);
			// Show/hide start button by GPS fix status and current activity. 
			startLayout.setVisibility((LocationData.current.hasFix() && (TripTracker.instance == null || (!showTopStatus && autoResize)))
					? View.VISIBLE : View.GONE);
			loadingInfo.setVisibility(startLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			startText.setText("START");
		}
		else {
			// Show top status and start button if GPS is disabled.
			loadingTitleLayout.setVisibility(View.VISIBLE);
			loadingInfoLayout.setVisibility(View.VISIBLE);
			topLeft.setVisibility(View.GONE);
			topRightLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			loadingInfo.setVisibility(View.GONE);

			startText.setText(getLocalizedString(192) + " GPS");
			startLayout.setVisibility(View.VISIBLE);
		}

		tripmeterView.postInvalidate(); 
	}

	final void resetPanelValues() {
		// Clears only the displayed text; the TripTracker distances are not touched.
		bottomLeftTitle.setText("0");
		bottomLeftTitle.invalidate();
		bottomRightTitle.setText("0");
		bottomRightTitle.invalidate();
	}

	final void showResetOptions() {
		dialogs.showButtonDialog(getLocalizedString(27), getLocalizedString(33), new String[] {
				getLocalizedString(29), 
				getLocalizedString(30), 
				getLocalizedString(31)
		},
		new ResetOptionsCallback(this));
	}

	final void resetTrip() {
		// Requires TripTracker.instance to be non-null. A zero trip distance is left alone, so no
		// extra placemark is added.
		if (TripTracker.instance.getTripDistance() > 0) {
			bottomRightTitle.setText("0");
			bottomRightTitle.invalidate();
			TripTracker.instance.resetTripDistance();
			TripTracker.instance.addLocationPlacemark();
		}
	}

	final void showConfirmDialog() {
		// The angles are captured when the dialog opens, so the positive button applies these
		// values and not later readings.
		int pitch = this.rawPitch;
		int roll = this.rawRoll;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getLocalizedString(27));
		builder.setMessage(getLocalizedString(99));

		builder.setPositiveButton(getLocalizedString(29), new ResetCalibrationClickListener(this, pitch, roll));

		builder.setNegativeButton(getLocalizedString(30), null);
		builder.show();
	}

	final void showLocationSettings() {
		// Posted with runOnUiThread so it can be called from threads other than the UI thread.
		runOnUiThread(new LocationSettingsPrompt(this));
	}

	public void requestExit(boolean withConfirmation) {
		// While a trip runs, exit is replaced by the reset options dialog. The confirmation path
		// posts a prompt, and only the direct path tears down and finishes.
		if (TripTracker.instance != null) {
			showResetOptions();
		}
		else {
			if (withConfirmation) {
				runOnUiThread(new ConfirmPromptRunnable(this));
			}
			else {
				ServerConnection.reset();
				
				if (LocationService.instance != null) {
					// The loop is stopped before stopService is called on the service.
					LocationService.instance.stopLoop();
					stopService(new Intent(this, LocationService.class));
				}
				active = false;
				
				RallyUtil.resetSelection();
				
				finish();
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Update screen lock flag.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isScreenOn = prefs.getBoolean("ksb", true);
		setScreenLock(isScreenOn); // Default is SCREEN_ON.

		// Presetting both counters to 4 makes the next qualifying refresh in refreshStatus the
		// fifth, so a running trip switches panels after one refresh instead of five.
		if (TripTracker.instance != null) {
			// Show status panel.
			lossCount = 4;
			fixCount = 4;
			showingStatus = true;
		}
		
		super.onResume();

		if (orientationSensor != null) orientationSensor.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The sensor is paused rather than stopped, so onResume can resume it.
		if (orientationSensor != null) orientationSensor.pause();
		if (beeper != null) beeper.pause();
		// The screen is kept on only while this screen shows; onResume takes the lock again.
		setScreenLock(false);
	}

	@Override
	protected void onDestroy() {
		try {
			setScreenLock(false);
			unregisterLocationReceiver();
			if (orientationSensor != null) orientationSensor.stop();
			if (beeper != null) beeper.stop();
			// Cleared so that the next onCreate in a live process would build a new LocationData.
			LocationData.current = null;
			super.onDestroy();
		}
		catch (Throwable e) {
			// Ignored, the process exits below.
		}
		finally {
			// Runs even if cleanup throws, ending the whole process, including any other static
			// state.
			System.exit(0);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the shared sizes and the menu offset are recomputed. Views already inflated keep
		// the text sizes set at inflation.
		measureDisplay();
	}

	//================== INPUT =====================================

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);		
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean actionHandled = false;

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			slidingMenu.toggle();
			// MENU toggles the sliding menu and still passes the event to the superclass.
			actionHandled = super.onKeyUp(keyCode, event);
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// BACK first closes an open menu, otherwise asks to exit with confirmation. It skips
			// super.onKeyUp and returns false.
			if (slidingMenu.isMenuShowing())
				slidingMenu.showContent();
			else
				requestExit(true);
		}
		else {
			actionHandled = super.onKeyUp(keyCode, event);
		}
		return actionHandled;
	}

	public void refreshViews() {
		// Posts to the static instance's UI thread, and does nothing before onCreate has set it.
		if (instance != null) {
			instance.runOnUiThread(new RefreshViewsRunnable(this));
		}
	}

	public void setScreenLock(boolean isScreenOn) {
		if (isScreenOn) {
			// The FULL_WAKE_LOCK is created lazily and acquired only if not already held. Because
			// wake locks count references by default, this stops repeated calls from stacking
			// acquisitions.
			if (wakeLock == null) {
				PowerManager manager = (PowerManager) getSystemService(POWER_SERVICE);
				wakeLock = manager.newWakeLock(
						PowerManager.FULL_WAKE_LOCK, getPackageName() + ".screen_lock");
			}

			if (!wakeLock.isHeld()) wakeLock.acquire();
		}
		else {
			if (wakeLock != null) {
				// Releasing sets the field to null, so the next request creates a new lock.
				wakeLock.release();
				wakeLock = null;
			}
		}
	}
}
