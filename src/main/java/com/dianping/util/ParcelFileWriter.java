package com.dianping.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ParcelFileWriter {

    /**
     * Writes the array as a typed list (a count, then each item), the form
     * ParcelUtils.unmarshallList reads.
     */
    public static void write(File file, Parcelable[] items) throws IOException {
        Parcel parcel = Parcel.obtain();
        FileOutputStream out = null;
        try {
            parcel.writeTypedArray(items, 0);
            out = new FileOutputStream(file);
            out.write(parcel.marshall());
        } finally {
            parcel.recycle();
            if (out != null) {
                out.close();
            }
        }
    }
}
