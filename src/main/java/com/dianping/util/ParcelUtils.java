/*
 * Rebuilds a list from bytes made by Parcel.marshall, using a pooled Parcel that is recycled even
 * when reading throws.
 */
package com.dianping.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParcelUtils {

    /**
     * Reads a typed list as ParcelFileWriter writes it.
     */
    public static <T> List<T> unmarshallList(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data, so it is rewound before
            // reading.
            parcel.setDataPosition(0);
            return parcel.createTypedArrayList(creator);
        } finally {
            parcel.recycle();
        }
    }
}
