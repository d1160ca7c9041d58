/*
 * Keeps settings, trial, account and screen state in static fields, with helpers around them.
 * initialize must run first: it binds the default SharedPreferences that every getPref and setPref
 * helper uses, loads or generates the key pair, then reads trial times, login, language and sensor
 * settings into the fields. Secure preferences are stored RSA-encrypted (cipher 1) or
 * AES-encrypted under the account key (cipher 2), so the keys have to be loaded before any of
 * those values are read. The remaining helpers cover text, time, files, intents, toasts and
 * validation, and localized strings are looked up by numeric key for the current languageId.
 */
package com.quavotro.rallycomputer.localization;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quavotro.lib.crypto.CryptoUtil;
import com.quavotro.lib.purchase.Subscription;
import com.quavotro.lib.sensor.OrientationSensor;
import com.quavotro.rallycomputer.kml.Kml;
import com.quavotro.rallycomputer.ui.DialogController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class RallyUtil {

	/**
	 * Index -1 means no selection; resetSelection restores it.
	 */
	public static int selectedIndex = -1;
	public static int cachedCount = -1;
	/**
	 * Milliseconds left in the trial, set by initialize as trialEndTime minus the adjusted current
	 * time, or -1 after the clock is found to have gone back. isTrialExpired treats any value of
	 * zero or less as expired.
	 */
	public static long remainingTime = -1;

	public static boolean debugMode;

	public static int orientationMode;
	public static int orientationModeDefault;

	public static int screenDpi;

	public static int doubleTapDelay;
	public static int longPressDelay;

	public static int cloudPointCount;
	public static int maxChartPoints;
	public static int screenWidth;
	public static int screenHeight;
	public static int screenInfo;

	// Set by MainActivity.measureDisplay: the shorter and longer screen side in pixels, and the
	// text sizes scaled to the shorter side (fontSizePxN in pixels, textSizeN the same in dp).
	public static int screenShort;
	public static int screenLong;
	public static int fontSizePx2, fontSizePx3, fontSizePx4, fontSizePx5, fontSizePx6, fontSizePx8,
			fontSizePx10, fontSizePx12, fontSizePx12Extra, fontSizePx13, fontSizePx14, fontSizePx16,
			fontSizePx17, fontSizePx18;
	public static int textSize2, textSize3, textSize4, textSize5, textSize6, textSize8, textSize10,
			textSize12, textSize12Extra, textSize13, textSize14, textSize16, textSize17, textSize18;

	public static String appVersionName;
	public static int appVersionCode;
	public static String packageName;

	public static int defaultZoom;
	public static int lineWidth;
	public static int lineColor;
	public static int titleTextSize;
	public static int bodyTextSize;
	public static int pointRadius;

	public static Kml kmlDocument;

	public static String userToken;
	public static String userName;

	public static String loginName;
	/**
	 * Stored AES-encrypted under "kec" and decoded by initialize; empty when absent or when
	 * decryption fails.
	 */
	public static String clientKey = "";

	public static int gridColumnCount;

	public static boolean fullVersion;
	public static boolean notificationsEnabled;
	public static boolean firstRun = true;

	/**
	 * Default SharedPreferences, bound once by initialize; every getPref and setPref helper reads
	 * this field, so none may run before initialize.
	 */
	public static SharedPreferences preferences;

	/**
	 * Key strings loaded or generated by loadSecretKeys: privateKey and publicKey are stored as
	 * plain preferences, while accountKey is stored RSA-encrypted and is itself the AES key for
	 * cipher 2 values.
	 */
	public static String publicKey;
	public static String privateKey;
	public static String accountKey;
	public static String pushKey;
	public static String responseKey;

	/**
	 * Trial times in milliseconds, on the same time-zone-shifted scale that toLocalTime returns.
	 */
	public static long trialEndTime;
	public static long lastCheckTime;
	public static long trialStartTime;

	public static String loginPassword;
	public static String supportEmail = "support@app.example";

	public static int languageId;
	public static boolean soundEnabled;

	public static int pitchOffset;
	public static int rollOffset;

	/**
	 * These starting values match the fallbacks initialize uses when the matching preference is
	 * missing.
	 */
	public static int sensorSmoothing = 5;

	public static int recordMinDistance = 10;
	public static int recordMaxDistance = 50;

	public static int pitchLimit = 30;

	public static int rollLimit = 30;

	public static int gpsMinAccuracy = 40;

	public static int soundVolume = 70;

	public static String websiteUrl = "http://app.example/";

	/**
	 * A username is 3 to 50 letters, digits, dots, hyphens or underscores. A password is 6 to 12
	 * characters from letters, digits and !@#$%, with at least one digit and one letter; for
	 * example "abc123" matches and "abcdef" does not.
	 */
	private static final Pattern usernamePattern = Pattern.compile("^[a-zA-Z0-9\\.\\-\\_]{3,50}$");
	private static final Pattern passwordPattern = Pattern.compile("^(?=.*\\d)(?=.*[A-Za-z])[0-9A-Za-z!@#$%]{6,12}$");

	public static boolean rememberLogin;
	public static boolean syncEnabled;
	public static boolean purchaseChecked;
	public static int trackCount;
	public static int lapCount;
	public static int speedLimit;
	public static int wayPointCount;
	public static int maxWaypoints;
	public static int markerSize;
	public static int zoomLevel;
	public static String userId;
	public static int routeWidth;
	public static int textSize;
	public static int offsetX;
	public static int offsetY;
	public static int timeoutSeconds;
	public static int retryCount;
	public static int pageSize;
	public static int bufferSize;
	public static int pointLimit;

	/**
	 * Loads persisted state into the static fields. Order matters: preferences must be bound
	 * before any getter, and loadSecretKeys must run before the cipher 2 read of clientKey.
	 * Calling it again, as resetPreferences does, rereads every value.
	 */
	public static void initialize(Context context) {

		// When the package info cannot be read, the version fields keep their previous values.
		Object[] appVersionInfo = getAppVersionInfo(context);
		if (appVersionInfo != null) {
			appVersionName = (String) appVersionInfo[0];
			appVersionCode = (Integer) appVersionInfo[1];
		}

		packageName = context.getPackageName();

		// Binds preferences only once; later calls reuse the same instance.
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}

		firstRun = getPrefBoolean("kfr", true);

		loadSecretKeys();

		// All stored trial times use this shifted clock, so the comparisons below stay on one
		// scale.
		long currentTime = toLocalTime(System.currentTimeMillis());

		trialStartTime = getPrefLong("ktultofs", 0);
		trialEndTime = getPrefLong("ktutofle", 0);
		lastCheckTime = getPrefLong("ktulsa", currentTime);

		// A current time earlier than the last saved check or the trial start means the clock was
		// set back. The trial end is then cleared and stored as 0, so remainingTrialTime yields 0
		// and isTrialExpired is true.
		if (currentTime < lastCheckTime || currentTime < trialStartTime) {
			trialEndTime = 0;
			remainingTime = -1;
			setPrefLong("ktutofle", 0);
		} else {
			// For example, trialEndTime 1,000,000 and currentTime 400,000 give 600,000 ms left.
			remainingTime = trialEndTime - currentTime;
		}

		userToken = getPrefString("utof", "");
		userName = getPrefString("uton", "");

		supportEmail = getPrefString("kes", supportEmail);
		clientKey = RallyUtil.getSecurePref("kec", "", 2);

		// The language is stored as a string, and "-1", also the default, means follow the device
		// locale: "pl" selects 1 and any other language 0. A value that does not parse is logged
		// and languageId keeps whatever it held.
		String language = getPrefString("ksl", String.valueOf(-1));
		try {
			languageId = Integer.parseInt(language);
			if (languageId == -1) {
				String defaultLanguageCode = Locale.getDefault().getLanguage();
				if (defaultLanguageCode != null && defaultLanguageCode.equals("pl")) {
					languageId = 1;
				} else {
					languageId = 0;
				}
			}
		} catch (Exception e) {
			Log.e("Util", "langId error", e);
		}

		soundEnabled = RallyUtil.getPrefBoolean("ksiesa", true);

		// A non-numeric value is logged and orientationMode keeps its previous value.
		String orientationModeParam = getPrefString("ksio", "0");
		try {
			orientationMode = Integer.parseInt(orientationModeParam);
		} catch (Exception e) {
			Log.e("Util", "orientationMode error", e);
		}

		// Written to OrientationSensor's static defaults; saveDefaultAxes updates both these
		// fields and the same preferences.
		OrientationSensor.defaultAxisX = getPrefInt("kopa", 131);
		OrientationSensor.defaultAxisY = getPrefInt("kora", 1);

		sensorSmoothing = getPrefInt("ksis", 5);

		pitchOffset = getPrefInt("kps", 0);
		rollOffset = getPrefInt("kos", 180);

		recordMaxDistance = getPrefInt("ksrma", 50);
		recordMinDistance = getPrefInt("ksrmdmv", 10);

		pitchLimit = getPrefInt("ksmp", 30);
		rollLimit = getPrefInt("ksmr", 30);

		gpsMinAccuracy = getPrefInt("ksgma", 40);

		soundVolume = getPrefInt("kssv", 70);

		fullVersion = getPrefBoolean("kfu", false);

		// Saved last, so the next start can detect a clock set back before this moment.
		lastCheckTime = currentTime;
		setPrefLong("ktulsa", currentTime);
	}

	public static void resetSelection() {
		selectedIndex = -1;
	}

	/**
	 * Removes the listed setting keys and commits, then reinitializes so every removed setting
	 * that initialize reads falls back to its default. Login, trial and key preferences are not in
	 * the list and stay.
	 */
	public static void resetPreferences(Context context) {
		preferences.edit().remove("kopa")
				.remove("kora")
				.remove("ksb")
				.remove("ksiesa")
				.remove("ksis")
				.remove("ksgma")
				.remove("ksl")
				.remove("ksmi")
				.remove("ksmp")
				.remove("ksmr")
				.remove("ksio")
				.remove("ksrma")
				.remove("kssv")
				.commit();

		initialize(context);

	}

	/**
	 * Seconds left until trialEndTime on the shifted clock, never negative: secondsBetween gives
	 * (end - now) / 1000, and any negative result becomes 0.
	 */
	public static long remainingTrialTime() {

		long currentTimeSec = toLocalTime(System.currentTimeMillis());

		long secondsLeft = secondsBetween(trialEndTime, currentTimeSec);

		if (secondsLeft >= 0) {
			return secondsLeft;
		}

		return 0;
	}

	public static void saveDefaultAxes(int axisX, int axisY) {
		OrientationSensor.defaultAxisX = axisX;
		OrientationSensor.defaultAxisY = axisY;
		RallyUtil.setPrefInt("kopa", axisX);
		RallyUtil.setPrefInt("kora", axisY);
	}

	public static void saveSensorSettings(int pitch, int roll) {
		pitchOffset = pitch;
		rollOffset = roll;
		setPrefInt("kps", pitchOffset);
		setPrefInt("kos", rollOffset);
	}

	/**
	 * Reads the stored keys in dependency order: privateKey before the RSA-encrypted accountKey,
	 * and accountKey before the AES-encrypted push and response keys. If any of the three main
	 * keys is missing, a new set is generated and stored; if generation returns null, the fields
	 * keep what was read.
	 */
	private static void loadSecretKeys() {
		// load stored key pair
		privateKey = getPrefString("kprl", null);
		publicKey = getPrefString("kpul", null);

		accountKey = getSecurePref("kal", null, 1);
		pushKey = getSecurePref("kpush", null, 2);
		responseKey = getSecurePref("krpuse", null, 2);

		if (TextUtils.isEmpty(privateKey) || TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(accountKey)) {
			// generate account encryption keys
			String[] keys = CryptoUtil.generateKeyPairStrings(1024);

			if (keys != null) {
				privateKey = keys[0];
				publicKey = keys[1];
				accountKey = keys[2];
				setPrefString("kprl", privateKey);
				setPrefString("kpul", publicKey);
				// accountKey goes through setSecurePref with cipher 1, so it is encrypted with the
				// public key stored just above.
				setSecurePref("kal", accountKey, 1);
			}
		}
	}

	public static boolean isLoggedIn() {
		return !TextUtils.isEmpty(userToken);
	}

	public static void resetTrial() {
		trialEndTime = 0;
		setPrefLong("ktutofle", trialEndTime);
	}

	/**
	 * Values below 1000 give whole metres, 1001 to 9999 one decimal kilometre with a dot
	 * separator, and anything else whole kilometres truncated: 850 gives "850 m", 2300 gives "2.3
	 * km", 1000 gives "1 km" and 12800 gives "12 km".
	 */
	public static String formatDistance(int distance) {
		StringBuffer distanceText = new StringBuffer();
		if (distance < 1000) {
			distanceText.append(distance).append(" m");
		} else if (distance > 1000 && distance < 10000) {
			distanceText.append(String.format("%.1f", distance / 1000.0).replace(",", ".")).append(" km");
		} else {
			distanceText.append((int) (distance / 1000.0)).append(" km");
		}
		return distanceText.toString();
	}

	/**
	 * Cuts text longer than limit to limit characters and appends "..", so the result can be up to
	 * limit + 2 long; a null text becomes "null" through append.
	 */
	public static String truncateText(String text, int limit) {
		StringBuffer textBuffer = new StringBuffer();
		textBuffer.append(text);
		if (textBuffer.length() > limit) {
			textBuffer.setLength(limit);
			textBuffer.append("..");
		}
		return textBuffer.toString();
	}

	/**
	 * Returns false when either string is null or empty, even if both are empty.
	 */
	public static boolean isSameNonEmpty(String text1, String text2) {
		if (TextUtils.isEmpty(text1) || TextUtils.isEmpty(text2)) {
			return false;
		}
		return text1.equals(text2);
	}

	public static String getText(int key) {
		return getLocalizedText(key, languageId);
	}

	/**
	 * Looks up the table by text key, then by language id; an id outside the row throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static synchronized String getLocalizedText(int key, int languageId) {
		return Translations.translations[key][languageId];
	}

	public static boolean getPrefBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public static void setPrefBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public static String getPrefString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	/**
	 * Reads a stored string and decrypts it: cipher 1 with RSA under privateKey, cipher 2 with AES
	 * under accountKey, and any other cipher not at all. An empty value is returned as is, a
	 * missing key leaves the stored text unchanged, and a failed decryption returns an empty
	 * string.
	 */
	public static String getSecurePref(String key, String defValue, int cipher) {
		String value = getPrefString(key, defValue);
		if (!TextUtils.isEmpty(value)) {
			switch (cipher) {
				case 1:
					try {
						if (!TextUtils.isEmpty(privateKey)) {
							value = CryptoUtil.rsaDecrypt(privateKey, value);
						}
					} catch (Exception e) {
						value = "";
					}
					break;
				case 2:
					try {
						if (!TextUtils.isEmpty(accountKey)) {
							value = CryptoUtil.aesDecrypt(accountKey, value);
						}
					} catch (Exception e) {
						value = "";
					}
					break;
				default:
					break;
			}
		}
		return value;
	}

	public static void setPrefString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * Mirror of getSecurePref: cipher 1 encrypts with publicKey and cipher 2 with accountKey.
	 * Empty or null values, unknown ciphers and missing keys store the value as given.
	 */
	public static void setSecurePref(String key, String value, int cipher) {
		if (!TextUtils.isEmpty(value)) {
			switch (cipher) {
				case 1:
					try {
						if (!TextUtils.isEmpty(publicKey)) {
							value = CryptoUtil.encryptRsa(publicKey, value);
						}
					} catch (Exception e) {
						// value is stored unchanged
					}
					break;
				case 2:
					try {
						if (!TextUtils.isEmpty(accountKey)) {
							value = CryptoUtil.encryptAes(accountKey, value);
						}
					} catch (Exception e) {
						// value is stored unchanged
					}
					break;

				default:
					break;
			}
		}
		setPrefString(key, value);
	}

	public static void setPrefInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();

	}

	public static int getPrefInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public static void setPrefLong(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	public static long getPrefLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	public static void removePref(String key) {
		preferences.edit().remove(key).commit();
	}

	/**
	 * Also true for -1, the value left after the clock is found to have been set back.
	 */
	public static boolean isTrialExpired() {
		return remainingTime <= 0;
	}

	/**
	 * Integer division truncates: 172,799 seconds is 1 day.
	 */
	public static long toDays(long seconds) {
		return seconds / 3600 / 24;
	}

	public static long toHours(long seconds) {
		return seconds / 3600;
	}

	public static long toMinutes(long seconds) {
		return seconds / 60;
	}

	/**
	 * Exactly 0 seconds gets its own text (key 47); any other value goes to formatElapsed.
	 */
	public static String formatTimeLeft(long totalSecs, boolean isShort) {
		if (totalSecs == 0) {
			return getText(47);
		} else {
			return formatElapsed(totalSecs, isShort);
		}
	}

	/**
	 * Picks one unit by size: under 3600 seconds gives minutes, under 86,400 hours, else days,
	 * each truncated. The short form is "<number> <unit>"; the long form fills text 42 with the
	 * unit and appends the number. For example, 5400 seconds gives 1 with the hour text and 90,000
	 * gives 1 with the day text.
	 */
	public static String formatElapsed(long totalSecs, boolean isShort) {
		String format = getText(42);

		String timeToLeft = "";
		if (totalSecs < 3600) {
			if (isShort) {
				timeToLeft = " " + getText(180);
				timeToLeft = toMinutes(totalSecs) + timeToLeft;
			} else {
				timeToLeft = String.format(format, getText(180));
				timeToLeft += toMinutes(totalSecs);
			}
		} else if (totalSecs < 3600 * 24) {
			if (isShort) {
				timeToLeft = " " + getText(179);
				timeToLeft = toHours(totalSecs) + timeToLeft;
			} else {
				timeToLeft = String.format(format, getText(179));
				timeToLeft += toHours(totalSecs);
			}
		} else {
			if (isShort) {
				timeToLeft = " " + getText(178);
				timeToLeft = toDays(totalSecs) + timeToLeft;
			} else {
				timeToLeft = String.format(format, getText(178));
				timeToLeft += toDays(totalSecs);
			}
		}

		return timeToLeft;
	}

	/**
	 * The result is in seconds, positive when time1 is later, and truncated toward zero.
	 */
	public static long secondsBetween(long time1, long time2) {
		return (time1 - time2) / 1000;
	}

	/**
	 * Any exception from the location service, or a missing manager, reports GPS as off.
	 */
	public static boolean isGpsEnabled(Context context) {
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (manager != null) {
				boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				return gpsEnabled;
			}
		} catch (Throwable e) {
		}
		return false;
	}

	public static void openStoreListing(Context context, String packageName) {
		openUrl(context, "market://details?id=" + packageName);
	}

	/**
	 * Opens the URL with ACTION_VIEW in a new task kept out of history; if nothing can handle it
	 * or any other error is thrown, a toast with text 76 is shown.
	 */
	public static void openUrl(Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
							Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
							Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Throwable e) {
			RallyUtil.showToast(context, getText(76));
		}
	}

	/**
	 * Looks up the text by key and shows it as a long toast, while showToast uses the short
	 * duration.
	 */
	public static void showToastRes(Context context, int key) {
		showToastWithDuration(context, getText(key), true);
	}

	public static void showToast(Context context, String message) {
		showToastWithDuration(context, message, false);
	}

	public static void showToastWithDuration(Context context, String message, boolean isLong) {
		Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * Subtracts the default time zone's offset at that instant, daylight saving included, from the
	 * epoch milliseconds; with an offset of +2 hours, 10:00 UTC becomes 08:00 UTC.
	 */
	public static long toLocalTime(long millis) {
		long offset = Calendar.getInstance().getTimeZone().getOffset(millis);
		return (millis - offset);
	}

	public static long addMonths(long timeInMillis, int months) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);
		cal.add(Calendar.MONTH, months);

		return cal.getTimeInMillis();
	}

	/**
	 * Splits to - from into whole days, hours, minutes and seconds, each taken from the remainder
	 * of the larger unit, and prints only the non-zero parts, each followed by a space. For
	 * example, 3,725,000 ms gives "1 h 2 min 5 s ", with " g " instead of " h " when languageId is
	 * 1; zero or negative spans give an empty string.
	 */
	public static String formatInterval(long from, long to) {
		long diff = to - from;

		long SECOND = 1000;
		long MINUTE = 60 * 1000;
		long HOUR = 60 * MINUTE;
		long DAY = 24 * HOUR;

		long days = diff / DAY;
		diff = diff % DAY;

		long hours = diff / HOUR;
		diff = diff % HOUR;

		long mins = diff / MINUTE;
		diff = diff % MINUTE;

		long secs = diff / SECOND;

		StringBuffer sb = new StringBuffer();
		if (days > 0) {
			sb.append(days).append(" d ");
		}
		if (hours > 0) {
			sb.append(hours);
			sb.append(languageId == 1 ? " g " : " h ");
		}
		if (mins > 0) {
			sb.append(mins).append(" min ");
		}
		if (secs > 0) {
			sb.append(secs).append(" s ");
		}

		return sb.toString();
	}

	/**
	 * Formats in the default locale and time zone, with a new formatter built on each call.
	 */
	public static String formatDateTime(long time, boolean includeSeconds) {
		SimpleDateFormat format;
		if (includeSeconds) {
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		} else {
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}
		return format.format(new Date(time));
	}

	/**
	 * Returns {versionName, versionCode} with the code boxed as Integer, or null when the package
	 * info cannot be read.
	 */
	public static Object[] getAppVersionInfo(Context context) {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return new Object[] { pInfo.versionName, pInfo.versionCode };
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * The screen fields hold whatever was stored earlier, so they read 0 before they are measured.
	 */
	public static String getDeviceInfo() {
		StringBuffer info = new StringBuffer();
		info.append(android.os.Build.MODEL).append(";").append(android.os.Build.PRODUCT);
		info.append(";sys:").append(android.os.Build.VERSION.RELEASE)
				.append(";sdk:").append(android.os.Build.VERSION.SDK_INT)
				.append(";scr:").append(screenWidth).append("x").append(screenHeight).append("px,")
				.append(screenDpi).append("dpi");
		return info.toString();
	}

	public static View inflateLayout(Context context, int layoutId) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(layoutId, null);
	}

	/**
	 * Maps maxValue to an input length: 100 to 999 gives 3, 1000 to 9999 gives 4, 10,000 to 99,999
	 * gives 5, and anything else, including values under 100, gives 6.
	 */
	public static void setMaxLength(EditText editText, int maxValue) {
		int maxLength = 6;

		if (maxValue >= 100 && maxValue < 1000) {
			maxLength = 3;
		} else if (maxValue >= 1000 && maxValue < 10000) {
			maxLength = 4;
		} else if (maxValue >= 10000 && maxValue < 100000) {
			maxLength = 5;
		}
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	/**
	 * A non-null result from document.write counts as success and returns true, with a toast only
	 * when isToastMsg is set. A null result or any exception shows a titled message (texts 76 and
	 * 55, with the exception text appended) and returns false.
	 */
	public static boolean saveKml(DialogController dialogController, Kml document, boolean isToastMsg) {
		try {
			if (document.write(dialogController.getActivity()) != null) {
				if (isToastMsg) {
					RallyUtil.showToast(dialogController.getActivity(), getText(77));
				}
				return true;
			}
			dialogController.showTitledMessage(getText(76), getText(55));
		} catch (Exception e) {
			dialogController.showTitledMessage(getText(76), getText(55) + ": " + e.toString());
		}
		return false;
	}

	/**
	 * A path starting with "/" is opened directly; any other name is opened from the app's private
	 * files, the same rule deleteFileAt uses.
	 */
	public static FileInputStream openFileForRead(Context context, String filePath) throws FileNotFoundException {
		if (filePath.startsWith("/")) {
			return new FileInputStream(filePath);
		}
		return context.openFileInput(filePath);
	}

	public static void deleteFileAt(Context context, String filePath) {
		if (filePath.startsWith("/")) {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		} else {
			context.deleteFile(filePath);
		}
	}

	/**
	 * Bubble sorts array by value, ascending or, with desc, descending, and repeats each swap in
	 * array1 so entries stay paired by index. Lists that are null or shorter than 2 are left
	 * untouched, and lists of different sizes throw.
	 */
	public static void sortParallelLists(ArrayList<Long> array, ArrayList array1, boolean desc) {
		if (array == null || array.size() < 2) {
			return;
		}

		if (array1 == null || array1.size() < 2) {
			return;
		}

		if (array.size() != array1.size()) {
			throw new IllegalArgumentException("array.size() != array1.size()");
		}

		boolean swapped = false;

		// Each pass walks pairs from the end to the front; for size 3 it compares indexes 1 and 2,
		// then 0 and 1. Passes repeat until one makes no swap.
		do {
			int count = array.size() - 1;
			swapped = false;
			do {
				--count;
				boolean shouldSwap;
				// positive order
				if (!desc) {
					shouldSwap = array.get(count) > array.get(count + 1);
				} else {
					shouldSwap = array.get(count) < array.get(count + 1);
				}
				if (shouldSwap) {
					long temp = array.get(count + 1);
					array.set(count + 1, array.get(count));
					array.set(count, temp);

					// swap positions in array1
					Object tmp = array1.get(count + 1);
					array1.set(count + 1, array1.get(count));
					array1.set(count, tmp);

					swapped = true;
				}
			} while (count != 0);
		} while (swapped);
	}

	/**
	 * Scales by densityDpi / 160 and truncates: 10 dp at 480 dpi gives 30 px.
	 */
	public static int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().densityDpi;
		int pixels = (int) (dp * (scale / 160));
		return pixels;
	}

	/**
	 * Inverse of dpToPx, also truncated: 31 px at 480 dpi gives 10 dp.
	 */
	public static int pxToDp(Context context, float px) {
		final float scale = context.getResources().getDisplayMetrics().densityDpi;
		int dp = (int) (px / (scale / 160));
		return dp;
	}

	/**
	 * Uses integer arithmetic: value * percent is divided by 100 and truncated before the casts,
	 * so 720 and 5 give 36, while 30 and 3 give 0.
	 */
	public static int percentOf(int value, int percent) {
		return (int) (float) (value * percent / 100);
	}

	// A font size in pixels: size percent of the shorter screen side.
	public static int calcFontSize(int size, int screenShort) {
		return percentOf(screenShort, size);
	}

	/**
	 * Decodes the resource to a bitmap scaled to the default 160 dpi density and returns {width,
	 * height}.
	 */
	public static int[] getImageSize(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		return new int[] { bitmap.getWidth(), bitmap.getHeight() };
	}

	/**
	 * Any existing file at newName is deleted first; returns false when oldName does not exist or
	 * the rename fails.
	 */
	public static boolean renameFile(String oldName, String newName) {
		File oldFile = new File(oldName);
		boolean isRenamed = false;
		if (oldFile.exists()) {
			File newFile = new File(newName);
			if (newFile.exists()) {
				newFile.delete();
			}
			isRenamed = oldFile.renameTo(newFile);
		}
		return isRenamed;
	}

	public static boolean fileExists(String path) {
		File fileToCheck = new File(path);
		return fileToCheck.exists();
	}

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * With external storage mounted, name is a full path whose missing parent folders are created;
	 * otherwise the same name goes to the app's private file store. The stream is closed even if
	 * the write throws.
	 */
	public static void writeFile(Context context, String name, byte[] data) throws IOException {
		FileOutputStream saveFile;
		if (isExternalStorageMounted()) {
			File f = new File(name);
			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
			saveFile = new FileOutputStream(f);
		} else {
			saveFile = context.openFileOutput(name, Context.MODE_PRIVATE);
		}
		try {
			saveFile.write(data);
			saveFile.flush();
		} finally {
			saveFile.close();
		}
	}

	/**
	 * Null or empty input never matches.
	 */
	private static boolean matchesPattern(Pattern p, String query) {
		return p != null && !TextUtils.isEmpty(query) && p.matcher(query).matches();
	}

	public static boolean isValidUsername(String username) {
		return matchesPattern(usernamePattern, username);
	}

	public static boolean isValidPassword(String password) {
		return matchesPattern(passwordPattern, password);
	}

	/**
	 * Compares case-sensitively; false when either side is null.
	 */
	public static boolean isLoginPassword(String password) {
		return loginPassword != null && password != null && loginPassword.equals(password);
	}

	public static boolean isValidEmail(CharSequence email) {
		if (TextUtils.isEmpty(email)) {
			return false;
		}
		return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Runs EmailSender on the activity's UI thread, so this may be called from any thread.
	 */
	public static void sendEmailOnUiThread(Activity activity, String[] emailTo, String subject, String message, String attachment) {
		activity.runOnUiThread(new EmailSender(emailTo, subject, message, attachment, activity));
	}

	/**
	 * Matches the email exactly, case included, against the names of the device's Google accounts;
	 * an empty email or no accounts gives false.
	 */
	public static boolean hasGoogleAccount(Context context, String email) {
		ArrayList<String> accounts = getGoogleAccounts(context);

		if (TextUtils.isEmpty(email) || accounts.isEmpty()) {
			return false;
		}

		for (String account : accounts) {
			if (account.equals(email)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects the names of accounts of type "com.google", and returns an empty list when there
	 * are none.
	 */
	public static ArrayList<String> getGoogleAccounts(Context context) {
		ArrayList<String> accounts = new ArrayList<String>();
		Account[] deviceAccounts = AccountManager.get(context).getAccountsByType("com.google");
		if (deviceAccounts == null || deviceAccounts.length <= 0) {
			return accounts;
		}
		for (int i = 0; i < deviceAccounts.length; i++) {
			accounts.add(deviceAccounts[i].name);
		}
		return accounts;
	}

	/**
	 * Builds a new list on each call with three Subscription entries: one made from an id alone,
	 * and two from ids with the values 0 and 1.
	 */
	public static ArrayList<Subscription> getSubscriptionProducts() {
		ArrayList<Subscription> products = new ArrayList<Subscription>();
		products.add(new Subscription("rallycomputer.unlock"));
		products.add(new Subscription("rallycomputer.subs.month", 0));
		products.add(new Subscription("rallycomputer.subs.year", 1));
		return products;
	}

	/**
	 * Returns the bytes of the first entry in a zip archive, read one byte at a time, or null when
	 * there is no entry or anything fails; later entries are ignored.
	 */
	public static byte[] unzip(byte[] compressed) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(compressed);

			ZipInputStream zipObject = new ZipInputStream(bis);

			ZipEntry zipEntry = zipObject.getNextEntry();

			if (zipEntry == null) {
				zipObject.close();
				return null;
			}

			ByteArrayOutputStream bu = new ByteArrayOutputStream();
			int c;
			for (c = zipObject.read(); c != -1; c = zipObject.read()) {
				bu.write(c);
			}
			zipObject.closeEntry();

			bu.close();
			return bu.toByteArray();
		} catch (Exception e) {
			Log.e("Decompress", "unzip", e);
			return null;
		}
	}

	/**
	 * Keeps everything up to and including the last dot: ("track.kml", "gpx") gives "track.gpx",
	 * and a name with no dot is returned unchanged.
	 */
	public static String replaceExtension(String fileName, String newExtension) {
		int index = fileName.lastIndexOf(".");
		if (index != -1) {
			return fileName.substring(0, ++index) + newExtension;
		}
		return fileName;
	}

	/**
	 * Base64.DEFAULT wraps long output into lines and ends it with a newline, while urlSafeBase64
	 * uses NO_WRAP instead.
	 */
	public static String base64Encode(String in) {
		byte[] encoded = Base64.encode(in.getBytes(), Base64.DEFAULT);
		return new String(encoded);
	}

	public static String urlSafeBase64(String in) {
		String base64 = new String(Base64.encode(in.getBytes(), Base64.NO_WRAP));
		// Maps '+' to '-', '/' to '~' and '=' to '_'. NO_WRAP output has no line breaks.
		return base64.replaceAll("\\+", "\\-").replaceAll("\\/", "\\~").replaceAll("\\=", "\\_");
	}

	public static String getProviderStatusName(int status) {
		String name = getText(69);
		// Any status other than TEMPORARILY_UNAVAILABLE or AVAILABLE gets text 69.
		switch (status) {
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				name = getText(70);
				break;
			case LocationProvider.AVAILABLE:
				name = getText(71);
				break;
		}
		return name;
	}

}
