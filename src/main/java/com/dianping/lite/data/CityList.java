/*
 * Carries two City arrays, a full list and a hot list, between an archive stream read by decode
 * and an Android Parcel written by writeToParcel and rebuilt by CREATOR. Each field is keyed by an
 * integer tag shared by both paths, and the City elements are read through City's own
 * ARCHIVE_CREATOR or CREATOR. Both constructors start with empty arrays, so a list missing from
 * the input has length 0 rather than being null.
 */
package com.dianping.lite.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveCreator;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class CityList extends BasicModel {
    public static final ArchiveCreator<CityList> ARCHIVE_CREATOR = new ArchiveCreator<CityList>() {
        @Override
        public CityList[] createArray(int size) {
            return new CityList[size];
        }

        @Override
        public CityList createInstance(int id) {
            // Id 25227 yields a present list; any other id yields a placeholder whose isPresent is
            // false.
            return id == 25227 ? new CityList() : new CityList(false);
        }
    };

    /** The name the requests read. */
    public static final ArchiveCreator<CityList> DECODER = ARCHIVE_CREATOR;
    public static final Parcelable.Creator<CityList> CREATOR = new Parcelable.Creator<CityList>() {
        @Override
        public CityList[] newArray(int size) {
            return new CityList[size];
        }

        @Override
        public CityList createFromParcel(Parcel source) {
            CityList out = new CityList();
            // Fields come as tag/value pairs until the -1 terminator.
            for (int i = source.readInt(); i != -1; i = source.readInt()) {
                switch (i) {
                    case 2633:
                        out.isPresent = 1 == source.readInt();
                        break;
                    case 5540:
                        // createTypedArray pairs with writeTypedArray in writeToParcel and
                        // rebuilds each element through City.CREATOR.
                        out.cities = source.createTypedArray(City.CREATOR);
                        break;
                    case 47843:
                        out.hotCities = source.createTypedArray(City.CREATOR);
                        break;
                }
            }
            return out;
        }
    };
    @SerializedName("hotCities")
    public City[] hotCities;
    @SerializedName("cities")
    public City[] cities;

    @Override
    public void decode(ArchiveReader reader) throws ArchiveException {
        // Unknown member ids are skipped.
        for (int i = reader.nextMemberId(); i > 0; i = reader.nextMemberId()) {
            // A cities or hotCities member replaces the whole array with what readArray returns;
            // if the member is absent, the empty default stays.
            switch (i) {
                case 2633:
                    this.isPresent = reader.readBoolean();
                    break;
                case 5540:
                    this.cities = reader.readArray(City.ARCHIVE_CREATOR);
                    break;
                case 47843:
                    this.hotCities = reader.readArray(City.ARCHIVE_CREATOR);
                    break;
                default:
                    reader.skipAny();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(47843);
        // Each array must follow its tag, 47843 for hotCities and 5540 for cities, and the -1
        // below ends the run that createFromParcel loops over.
        dest.writeTypedArray(this.hotCities, flag);
        dest.writeInt(5540);
        dest.writeTypedArray(this.cities, flag);
        dest.writeInt(-1);
    }

    /**
     * Zero-length arrays mean a list that was never decoded still has length 0.
     */
    public CityList() {
        this.isPresent = true;
        this.hotCities = new City[0];
        this.cities = new City[0];
    }

    public CityList(boolean isPlaceHolder) {
        this.isPresent = isPlaceHolder;
        this.hotCities = new City[0];
        this.cities = new City[0];
    }
}
