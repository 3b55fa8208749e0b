/*
 * Groups three Destination lists, a City hot list, a title, an id and a tag, and moves them
 * between an archive stream read by decode and an Android Parcel written by writeToParcel and
 * rebuilt by CREATOR. Nested elements go through the ARCHIVE_CREATOR or CREATOR of Destination or
 * City. Every field is keyed by an integer tag shared by decode, writeToParcel and
 * createFromParcel. Arrays default to length 0 and strings to empty, so any field absent from the
 * input keeps those values.
 */
package com.dianping.lite.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveCreator;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class DestinationIndex extends BasicModel {
    public static final ArchiveCreator<DestinationIndex> ARCHIVE_CREATOR = new ArchiveCreator<DestinationIndex>() {
        @Override
        public DestinationIndex[] createArray(int size) {
            return new DestinationIndex[size];
        }

        @Override
        public DestinationIndex createInstance(int id) {
            // Id 4850 yields a present index; any other id yields a placeholder whose isPresent is
            // false.
            return id == 4850 ? new DestinationIndex() : new DestinationIndex(false);
        }
    };
    public static final Parcelable.Creator<DestinationIndex> CREATOR = new Parcelable.Creator<DestinationIndex>() {
        @Override
        public DestinationIndex[] newArray(int size) {
            return new DestinationIndex[size];
        }

        @Override
        public DestinationIndex createFromParcel(Parcel source) {
            // Starting from new DestinationIndex() means an omitted array stays at length 0
            // instead of null.
            DestinationIndex out = new DestinationIndex();
            // Fields come as tag/value pairs until the -1 terminator.
            for (int i = source.readInt(); i != -1; i = source.readInt()) {
                switch (i) {
                    case 2633:
                        out.isPresent = 1 == source.readInt();
                        break;
                    case 8296:
                        // hotDestinations, gatDestinations and countries are all Destination
                        // arrays under different tags, so swapping two tags would put lists in the
                        // wrong fields with no error raised.
                        out.hotDestinations = source.createTypedArray(Destination.CREATOR);
                        break;
                    case 9420:
                        out.title = source.readString();
                        break;
                    case 11618:
                        out.gatDestinations = source.createTypedArray(Destination.CREATOR);
                        break;
                    case 34107:
                        out.itemId = source.readInt();
                        break;
                    case 47843:
                        // hotCities uses the same tag, 47843, as CityList.hotCities and is built
                        // with City.CREATOR.
                        out.hotCities = source.createTypedArray(City.CREATOR);
                        break;
                    case 49051:
                        out.tag = source.readString();
                        break;
                    case 51755:
                        out.countries = source.createTypedArray(Destination.CREATOR);
                        break;
                }
            }
            return out;
        }
    };
    @SerializedName("gatDestinations")
    public Destination[] gatDestinations;
    @SerializedName("hotDestinations")
    public Destination[] hotDestinations;
    @SerializedName("hotCities")
    public City[] hotCities;
    @SerializedName("title")
    public String title;
    /**
     * The JSON key is id while the field is itemId; the archive and the parcel use tag 34107 for
     * it.
     */
    @SerializedName("id")
    public int itemId;
    @SerializedName("tag")
    public String tag;
    @SerializedName("countries")
    public Destination[] countries;

    @Override
    public void decode(ArchiveReader reader) throws ArchiveException {
        // Unknown member ids are skipped.
        for (int i = reader.nextMemberId(); i > 0; i = reader.nextMemberId()) {
            // Each array member replaces its whole field with the result of readArray, which
            // decodes every element through the ARCHIVE_CREATOR of Destination or City. A repeated
            // member id overwrites the earlier value.
            switch (i) {
                case 2633:
                    this.isPresent = reader.readBoolean();
                    break;
                case 8296:
                    this.hotDestinations = reader.readArray(Destination.ARCHIVE_CREATOR);
                    break;
                case 9420:
                    this.title = reader.readString();
                    break;
                case 11618:
                    this.gatDestinations = reader.readArray(Destination.ARCHIVE_CREATOR);
                    break;
                case 34107:
                    this.itemId = reader.readInt();
                    break;
                case 47843:
                    this.hotCities = reader.readArray(City.ARCHIVE_CREATOR);
                    break;
                case 49051:
                    this.tag = reader.readString();
                    break;
                case 51755:
                    this.countries = reader.readArray(Destination.ARCHIVE_CREATOR);
                    break;
                default:
                    reader.skipAny();
            }
        }
    }

    /**
     * writeTypedArray has each element write itself through its own writeToParcel, so every
     * Destination or City adds its own tag/value run ending in -1. Those runs sit inside this
     * object's run, which ends at the final -1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(11618);
        dest.writeTypedArray(this.gatDestinations, flag);
        dest.writeInt(8296);
        dest.writeTypedArray(this.hotDestinations, flag);
        dest.writeInt(47843);
        dest.writeTypedArray(this.hotCities, flag);
        dest.writeInt(9420);
        dest.writeString(this.title);
        dest.writeInt(34107);
        dest.writeInt(this.itemId);
        dest.writeInt(49051);
        dest.writeString(this.tag);
        dest.writeInt(51755);
        dest.writeTypedArray(this.countries, flag);
        dest.writeInt(-1);
    }

    /**
     * Present index with empty arrays and strings and itemId 0.
     */
    public DestinationIndex() {
        this.isPresent = true;
        this.gatDestinations = new Destination[0];
        this.hotDestinations = new Destination[0];
        this.hotCities = new City[0];
        this.title = "";
        this.itemId = 0;
        this.tag = "";
        this.countries = new Destination[0];
    }

    /**
     * Gives the placeholder form when passed false, as ARCHIVE_CREATOR does; the other defaults
     * match the no-argument constructor.
     */
    public DestinationIndex(boolean isPlaceHolder) {
        this.isPresent = isPlaceHolder;
        this.gatDestinations = new Destination[0];
        this.hotDestinations = new Destination[0];
        this.hotCities = new City[0];
        this.title = "";
        this.itemId = 0;
        this.tag = "";
        this.countries = new Destination[0];
    }
}
