package com.dianping.lite.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveCreator;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFormat;
import com.dianping.archive.ArchiveReader;
import com.dianping.model.BasicModel;

/**
 * A city list answer: its version, the update type (1 some cities, 2 all of them) and the
 * cities.
 */
public class CityListData extends BasicModel {
    public static final int TYPE = ArchiveFormat.hash16("CityListData");
    private static final int VALID = ArchiveFormat.hash16("Valid");
    private static final int VERSION = ArchiveFormat.hash16("Version");
    private static final int UPDATE_TYPE = ArchiveFormat.hash16("UpdateType");
    private static final int CITIES = ArchiveFormat.hash16("Cities");

    public static final ArchiveCreator<CityListData> DECODER = new ArchiveCreator<CityListData>() {
        @Override
        public CityListData createInstance(int type) {
            CityListData data = new CityListData();
            data.isPresent = type == TYPE;
            return data;
        }

        @Override
        public CityListData[] createArray(int size) {
            return new CityListData[size];
        }
    };

    public boolean valid;
    public String version;
    public int updateType;
    public City[] cities;

    @Override
    public void decode(ArchiveReader reader) throws ArchiveException {
        for (int hash = reader.readMemberHash(); hash > 0; hash = reader.readMemberHash()) {
            if (hash == VALID) {
                valid = reader.readBoolean();
            } else if (hash == VERSION) {
                version = reader.readString();
            } else if (hash == UPDATE_TYPE) {
                updateType = reader.readInt();
            } else if (hash == CITIES) {
                cities = reader.readArray(City.ARCHIVE_CREATOR);
            } else {
                reader.skipAny();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(isPresent ? 1 : 0);
        out.writeInt(valid ? 1 : 0);
        out.writeString(version);
        out.writeInt(updateType);
        out.writeTypedArray(cities, flags);
    }

    public static final Parcelable.Creator<CityListData> CREATOR = new Parcelable.Creator<CityListData>() {
        @Override
        public CityListData createFromParcel(Parcel in) {
            CityListData data = new CityListData();
            data.isPresent = in.readInt() == 1;
            data.valid = in.readInt() == 1;
            data.version = in.readString();
            data.updateType = in.readInt();
            data.cities = in.createTypedArray(City.CREATOR);
            return data;
        }

        @Override
        public CityListData[] newArray(int size) {
            return new CityListData[size];
        }
    };
}
