package com.quavotro.lib.location;

import android.location.LocationProvider;

/**
 * Snapshot of one position. Each new instance replaces the static current.
 */
public class LocationData {
    public static LocationData current;

    private String provider;
    private int fixState = LocationProvider.OUT_OF_SERVICE;
    private double latitude;
    private double longitude;
    private double altitude;
    private long time;
    private int satellites;
    /**
     * Defaults to 0 when the no-argument constructor is used, so isUsable then needs only a fix.
     */
    private int minSatellites;
    private int heading;
    private int mode;

    public LocationData() {
        current = this;
    }

    public LocationData(int minSatellites) {
        current = this;
        this.minSatellites = minSatellites;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public int getFixState() {
        return fixState;
    }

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

    public int getSatellites() {
        return satellites;
    }

    public void setSatellites(int satellites) {
        this.satellites = satellites;
    }

    public int getHeading() {
        return heading;
    }

    public void setHeading(int heading) {
        this.heading = heading;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Needs both a fix and at least minSatellites satellites. For example, with a minimum of 4, 3
     * satellites with a fix is not usable.
     */
    public boolean isUsable() {
        return fixState == LocationProvider.AVAILABLE && satellites >= minSatellites;
    }

    public boolean hasFix() {
        return fixState == LocationProvider.AVAILABLE;
    }

    /**
     * Six decimals with a dot, even in locales that use a comma decimal separator.
     */
    public String getLatitudeText() {
        return String.format("%.6f", latitude).replace(",", ".");
    }

    public String getLongitudeText() {
        return String.format("%.6f", longitude).replace(",", ".");
    }
}
