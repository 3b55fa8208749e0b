/*
 * Holds a credit id and a title, fills them from an archive stream through decode, and moves them
 * to and from an Android Parcel. Both paths use the integer tags 14057 and 19829. The class
 * implements Parcelable and Archivable directly, has no isPresent flag, and its fields start null.
 */
package com.dianping.lite.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveCreator;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.archive.Archivable;
import com.google.gson.annotations.SerializedName;

public class Credit implements Parcelable, Archivable {
    public static final ArchiveCreator<Credit> ARCHIVE_CREATOR = new ArchiveCreator<Credit>() {
        @Override
        public Credit[] createArray(int size) {
            return new Credit[size];
        }

        @Override
        public Credit createInstance(int id) {
            // Only id 37700 produces an instance; for any other id, createInstance returns null.
            return id == 37700 ? new Credit() : null;
        }
    };
    public static final Parcelable.Creator<Credit> CREATOR = new Parcelable.Creator<Credit>() {
        @Override
        public Credit createFromParcel(Parcel source) {
            // Parsing lives in the private Parcel constructor below.
            return new Credit(source);
        }

        @Override
        public Credit[] newArray(int size) {
            return new Credit[size];
        }
    };
    @SerializedName("creditID")
    public String creditId;
    @SerializedName("title")
    public String title;

    @Override
    public void decode(ArchiveReader reader) throws ArchiveException {
        // Unknown member ids are skipped.
        for (int i = reader.nextMemberId(); i > 0; i = reader.nextMemberId()) {
            switch (i) {
                case 14057:
                    this.title = reader.readString();
                    break;
                case 19829:
                    this.creditId = reader.readString();
                    break;
                default:
                    reader.skipAny();
            }
        }
    }

    /**
     * Returning 0 reports that the parcel holds no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(14057);
        dest.writeString(this.title);
        dest.writeInt(19829);
        dest.writeString(this.creditId);
        // -1 closes the tag/value run that the Parcel constructor loops over.
        dest.writeInt(-1);
    }

    public Credit() {
    }

    /**
     * No defaults are assigned here, so a field whose tag does not appear in the parcel stays
     * null.
     */
    private Credit(final Parcel source) {
        // Fields come as tag/value pairs until the -1 terminator.
        for (int i = source.readInt(); i != -1; i = source.readInt()) {
            switch (i) {
                case 14057:
                    this.title = source.readString();
                    break;
                case 19829:
                    this.creditId = source.readString();
                    break;
            }
        }
    }
}
