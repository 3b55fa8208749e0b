/*
 * Describes one destination by name, tag, type, two city ids, a title and extra text, and carries
 * it between an archive stream read by decode and an Android Parcel written by writeToParcel and
 * rebuilt by CREATOR. Each field has one integer tag that decode, writeToParcel and
 * createFromParcel all use, and the value type per tag must agree: int fields go through
 * readInt/writeInt and string fields through readString/writeString. ARCHIVE_CREATOR sets the
 * starting isPresent before decode fills the fields. Fields missing from the input keep the
 * constructor defaults of 0 and empty strings. DestinationIndex stores arrays of this type.
 */
package com.dianping.lite.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveCreator;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class Destination extends BasicModel {
    public static final ArchiveCreator<Destination> ARCHIVE_CREATOR = new ArchiveCreator<Destination>() {
        @Override
        public Destination[] createArray(int size) {
            return new Destination[size];
        }

        @Override
        public Destination createInstance(int id) {
            // Id 5670 gives a present instance; every other id gives a placeholder whose isPresent
            // is false.
            return id == 5670 ? new Destination() : new Destination(false);
        }
    };
    public static final Parcelable.Creator<Destination> CREATOR = new Parcelable.Creator<Destination>() {
        @Override
        public Destination[] newArray(int size) {
            return new Destination[size];
        }

        @Override
        public Destination createFromParcel(Parcel source) {
            Destination out = new Destination();
            // Fields come as tag/value pairs until the -1 terminator.
            for (int i = source.readInt(); i != -1; i = source.readInt()) {
                switch (i) {
                    case 2633:
                        out.isPresent = 1 == source.readInt();
                        break;
                    case 5183:
                        out.extraInfo = source.readString();
                        break;
                    case 6112:
                        // gatCityId, cityId and type are plain ints in the parcel; reading one of
                        // these tags with a string method would shift every later read.
                        out.gatCityId = source.readInt();
                        break;
                    case 22827:
                        out.cityId = source.readInt();
                        break;
                    case 31238:
                        out.gatTitle = source.readString();
                        break;
                    case 31416:
                        out.name = source.readString();
                        break;
                    case 36620:
                        out.type = source.readInt();
                        break;
                    case 49051:
                        out.tag = source.readString();
                        break;
                }
            }
            return out;
        }
    };
    @SerializedName("extraInfo")
    public String extraInfo;
    @SerializedName("gatTitle")
    public String gatTitle;
    @SerializedName("gatCityId")
    public int gatCityId;
    @SerializedName("type")
    public int type;
    @SerializedName("name")
    public String name;
    /**
     * The JSON key is lowercase cityid, unlike the field name cityId; renaming the field leaves
     * the key unchanged, but editing this annotation changes it.
     */
    @SerializedName("cityid")
    public int cityId;
    @SerializedName("tag")
    public String tag;

    @Override
    public void decode(ArchiveReader reader) throws ArchiveException {
        // Unknown member ids are skipped.
        for (int i = reader.nextMemberId(); i > 0; i = reader.nextMemberId()) {
            // Ints and strings come through typed reader calls. An unknown id goes to skipAny, so
            // the next nextMemberId call starts at a member boundary.
            switch (i) {
                case 2633:
                    this.isPresent = reader.readBoolean();
                    break;
                case 5183:
                    this.extraInfo = reader.readString();
                    break;
                case 6112:
                    this.gatCityId = reader.readInt();
                    break;
                case 22827:
                    this.cityId = reader.readInt();
                    break;
                case 31238:
                    this.gatTitle = reader.readString();
                    break;
                case 31416:
                    this.name = reader.readString();
                    break;
                case 36620:
                    this.type = reader.readInt();
                    break;
                case 49051:
                    this.tag = reader.readString();
                    break;
                default:
                    reader.skipAny();
            }
        }
    }

    /**
     * Writes tag/value pairs, then -1. For example, cityId 0 goes out as 22827 followed by 0, and
     * case 22827 in createFromParcel reads that 0 back into cityId.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(5183);
        dest.writeString(this.extraInfo);
        dest.writeInt(31238);
        dest.writeString(this.gatTitle);
        dest.writeInt(6112);
        dest.writeInt(this.gatCityId);
        dest.writeInt(36620);
        dest.writeInt(this.type);
        dest.writeInt(31416);
        dest.writeString(this.name);
        dest.writeInt(22827);
        dest.writeInt(this.cityId);
        dest.writeInt(49051);
        dest.writeString(this.tag);
        dest.writeInt(-1);
    }

    /**
     * Present instance with every int at 0 and every string empty.
     */
    public Destination() {
        this.isPresent = true;
        this.extraInfo = "";
        this.gatTitle = "";
        this.gatCityId = 0;
        this.type = 0;
        this.name = "";
        this.cityId = 0;
        this.tag = "";
    }

    /**
     * Uses the same defaults as the no-argument constructor, but isPresent comes from the
     * argument; ARCHIVE_CREATOR passes false.
     */
    public Destination(boolean isPlaceHolder) {
        this.isPresent = isPlaceHolder;
        this.extraInfo = "";
        this.gatTitle = "";
        this.gatCityId = 0;
        this.type = 0;
        this.name = "";
        this.cityId = 0;
        this.tag = "";
    }
}
