/*
 * Opens a JPEG's EXIF data and changes attributes in memory through chained setters. Nothing is
 * written back to the same file until save() is called. copyExifFrom takes the camera, capture and
 * GPS attributes listed in COPIED from another file, so a resized or rotated copy can keep them.
 */
package com.dianping.imagemanager.utils;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Sets EXIF attributes of a JPEG file, in a chain, and writes them with save().
 */
public class ExifWriter {
    /** The attributes a copy takes from the original photo. */
    private static final String[] COPIED = {
            ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_SOFTWARE, ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_ISO_SPEED_RATINGS,
            ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP};

    private final ExifInterface exif;

    public ExifWriter(String path) throws IOException {
        exif = new ExifInterface(path);
    }

    public ExifWriter copyExifFrom(String path) throws IOException {
        ExifInterface source = new ExifInterface(path);
        // Tags missing from the source are skipped, so the target keeps its own values for them.
        for (String tag : COPIED) {
            String value = source.getAttribute(tag);
            if (value != null) {
                exif.setAttribute(tag, value);
            }
        }
        return this;
    }

    public ExifWriter setWidth(int width) {
        return setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(width));
    }

    public ExifWriter setHeight(int height) {
        // EXIF calls the height attribute image length.
        return setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(height));
    }

    public ExifWriter setOrientation(int orientation) {
        // The number is stored as given under the EXIF orientation tag, which holds an orientation
        // code rather than degrees.
        return setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
    }

    public ExifWriter setAttribute(String tag, String value) {
        exif.setAttribute(tag, value);
        return this;
    }

    public void save() throws IOException {
        // Writes every pending change to the file opened in the constructor.
        exif.saveAttributes();
    }
}
