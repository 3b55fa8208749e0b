package com.dianping.model;

/**
 * A position fix: latitude, longitude, accuracy in metres, time and provider.
 */
public class GPSCoordinate {
    public final double latitude;
    public final double longitude;
    public final int accuracy;
    public final long time;
    public final String provider;

    public GPSCoordinate(double latitude, double longitude, int accuracy, long time, String provider) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.time = time;
        this.provider = provider;
    }
}
