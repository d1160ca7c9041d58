/*
 * Holds one location sample with its fix state, accuracy and satellite counts, plus helpers that
 * test the fix and format coordinates. Both constructors store the new object in the static
 * current, so current always refers to the most recently created instance.
 */
package com.quavotro.lib.location;

import android.location.LocationProvider;

public class LocationData {
    public static LocationData current;

    private String provider;
    /**
     * Starting out of service means hasFix and isInaccurate both return false until setFixState is
     * given LocationProvider.AVAILABLE.
     */
    private int fixState = LocationProvider.OUT_OF_SERVICE;
    private double latitude;
    private double longitude;
    private double altitude;
    private long time;
    private int accuracy;
    /**
     * Defaults to 0 when the no-argument constructor is used, so isInaccurate then needs only a fix.
     */
    private int minAccuracy;
    private int satellitesUsed;
    private int satellitesVisible;

    public LocationData() {
        current = this;
    }

    public LocationData(int minAccuracy) {
        current = this;
        this.minAccuracy = minAccuracy;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public int getFixState() {
        return fixState;
    }

    /**
     * Takes LocationProvider status constants; only AVAILABLE counts as a fix, and the other
     * values all read as no fix.
     */
    public void setFixState(int status) {
        this.fixState = status;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int getSatellitesUsed() {
        return satellitesUsed;
    }

    public void setSatellitesUsed(int satellitesUsed) {
        this.satellitesUsed = satellitesUsed;
    }

    public int getSatellitesVisible() {
        return satellitesVisible;
    }

    public void setSatellitesVisible(int satellitesVisible) {
        this.satellitesVisible = satellitesVisible;
    }

    /**
     * Needs both a fix and an accuracy radius of minAccuracy metres or more. For example, with a
     * minimum of 40, a fix accurate to 25 m is not inaccurate.
     */
    public boolean isInaccurate() {
        return fixState == LocationProvider.AVAILABLE && accuracy >= minAccuracy;
    }

    public boolean hasFix() {
        return fixState == LocationProvider.AVAILABLE;
    }

    public String getLatitudeText() {
        // String.format uses the default locale, which may use a decimal comma, so 45.5 formatted
        // as "45,500000" becomes "45.500000"; six decimals are always kept.
        return String.format("%.6f", latitude).replace(",", ".");
    }

    public String getLongitudeText() {
        return String.format("%.6f", longitude).replace(",", ".");
    }
}
