/*
 * Holds one ad's identifier, label, feedback and URL strings and moves them between three forms:
 * an archive stream read by decode, an Android Parcel written by writeToParcel and read back by
 * CREATOR, and a JSON string built by appendJson. The parcel and the archive identify each field
 * by the same integer tag, so decode, writeToParcel and createFromParcel must agree on every tag
 * and on its value type. ARCHIVE_CREATOR decides whether a new instance starts present or as a
 * placeholder before decode fills it. Both constructors set every string to empty, so a field
 * missing from the input keeps that default.
 */
package com.dianping.lite.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveCreator;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class AdInfo extends BasicModel {
    /**
     * Factory the archive reader uses to allocate instances and arrays before it calls decode on
     * them.
     */
    public static final ArchiveCreator<AdInfo> ARCHIVE_CREATOR = new ArchiveCreator<AdInfo>() {
        @Override
        public AdInfo[] createArray(int size) {
            return new AdInfo[size];
        }

        @Override
        public AdInfo createInstance(int id) {
            // Only id 15031 gives a present instance; any other id gives one built with false, so
            // isPresent stays false unless a 2633 member later sets it.
            return id == 15031 ? new AdInfo() : new AdInfo(false);
        }
    };
    public static final Parcelable.Creator<AdInfo> CREATOR = new Parcelable.Creator<AdInfo>() {
        @Override
        public AdInfo[] newArray(int size) {
            return new AdInfo[size];
        }

        @Override
        public AdInfo createFromParcel(Parcel source) {
            // Starts from the no-argument constructor, so for any tag the parcel omits, isPresent
            // is true and the string is empty.
            AdInfo out = new AdInfo();
            // Fields come as tag/value pairs until the -1 terminator.
            for (int i = source.readInt(); i != -1; i = source.readInt()) {
                switch (i) {
                    case 2633:
                        // The boolean travels as an int: 1 reads as true and any other value as
                        // false, so a written 0 reads back as false.
                        out.isPresent = 1 == source.readInt();
                        break;
                    case 3233:
                        out.adId = source.readString();
                        break;
                    case 10410:
                        out.cpmFeedback = source.readString();
                        break;
                    case 18343:
                        out.gaLabel = source.readString();
                        break;
                    case 31017:
                        out.activitySource = source.readString();
                        break;
                    case 38246:
                        out.adViewUrl = source.readString();
                        break;
                    case 40637:
                        out.bizId = source.readString();
                        break;
                    case 40808:
                        out.adClickUrl = source.readString();
                        break;
                    case 41031:
                        out.activityId = source.readString();
                        break;
                    case 49393:
                        out.buId = source.readString();
                        break;
                }
            }
            return out;
        }
    };
    /**
     * These serialized names are the JSON keys Gson uses, and they match the keys appendJson
     * writes.
     */
    @SerializedName("activityId")
    public String activityId;
    @SerializedName("activitySource")
    public String activitySource;
    @SerializedName("buId")
    public String buId;
    @SerializedName("adId")
    public String adId;
    @SerializedName("bizId")
    public String bizId;
    @SerializedName("gaLabel")
    public String gaLabel;
    @SerializedName("cpmFeedback")
    public String cpmFeedback;
    @SerializedName("adClickUrl")
    public String adClickUrl;
    @SerializedName("adViewUrl")
    public String adViewUrl;

    @Override
    public void decode(ArchiveReader reader) throws ArchiveException {
        // Unknown member ids are skipped.
        for (int i = reader.nextMemberId(); i > 0; i = reader.nextMemberId()) {
            // Members may arrive in any order, and each case overwrites only its own field, so a
            // member absent from the stream leaves the constructor default in place.
            switch (i) {
                case 2633:
                    this.isPresent = reader.readBoolean();
                    break;
                case 3233:
                    this.adId = reader.readString();
                    break;
                case 10410:
                    this.cpmFeedback = reader.readString();
                    break;
                case 18343:
                    this.gaLabel = reader.readString();
                    break;
                case 31017:
                    this.activitySource = reader.readString();
                    break;
                case 38246:
                    this.adViewUrl = reader.readString();
                    break;
                case 40637:
                    this.bizId = reader.readString();
                    break;
                case 40808:
                    this.adClickUrl = reader.readString();
                    break;
                case 41031:
                    this.activityId = reader.readString();
                    break;
                case 49393:
                    this.buId = reader.readString();
                    break;
                default:
                    reader.skipAny();
            }
        }
    }

    /**
     * Writes each field as a tag followed by its value, then -1. The write order differs from the
     * case order in createFromParcel, which works because reading is driven by the tag. A new
     * field needs a tag here, a matching case there, and the same value type on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(2633);
        // Written as 1 or 0 to match the 1 == readInt test in createFromParcel.
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(41031);
        dest.writeString(this.activityId);
        dest.writeInt(31017);
        dest.writeString(this.activitySource);
        dest.writeInt(49393);
        dest.writeString(this.buId);
        dest.writeInt(3233);
        dest.writeString(this.adId);
        dest.writeInt(40637);
        dest.writeString(this.bizId);
        dest.writeInt(18343);
        dest.writeString(this.gaLabel);
        dest.writeInt(10410);
        dest.writeString(this.cpmFeedback);
        dest.writeInt(40808);
        dest.writeString(this.adClickUrl);
        dest.writeInt(38246);
        dest.writeString(this.adViewUrl);
        // Terminator that ends the read loop in createFromParcel; without it that loop would keep
        // reading ints past this object.
        dest.writeInt(-1);
    }

    @Override
    public void appendJson(StringBuilder buf) {
        // Each field is appended through JsonUtils.appendField. Only the final call, for
        // adViewUrl, passes true as its last argument and the rest pass false; keep that pattern
        // if fields are added or reordered.
        buf.append("{");
        com.dianping.util.JsonUtils.appendField(buf, "activityId", this.activityId, 0, false);
        com.dianping.util.JsonUtils.appendField(buf, "activitySource", this.activitySource, 0, false);
        com.dianping.util.JsonUtils.appendField(buf, "buId", this.buId, 0, false);
        com.dianping.util.JsonUtils.appendField(buf, "adId", this.adId, 0, false);
        com.dianping.util.JsonUtils.appendField(buf, "bizId", this.bizId, 0, false);
        com.dianping.util.JsonUtils.appendField(buf, "gaLabel", this.gaLabel, 0, false);
        com.dianping.util.JsonUtils.appendField(buf, "cpmFeedback", this.cpmFeedback, 0, false);
        com.dianping.util.JsonUtils.appendField(buf, "adClickUrl", this.adClickUrl, 0, false);
        com.dianping.util.JsonUtils.appendField(buf, "adViewUrl", this.adViewUrl, 0, true);
        buf.append("}");
    }

    @Override
    public String toJson() {
        // Delegates to appendJson with a fresh buffer, so both entry points produce the same text.
        StringBuilder buf = new StringBuilder();
        this.appendJson(buf);
        return buf.toString();
    }

    /**
     * Default state for a present ad: isPresent is true and every string is empty rather than
     * null.
     */
    public AdInfo() {
        this.isPresent = true;
        this.activityId = "";
        this.activitySource = "";
        this.buId = "";
        this.adId = "";
        this.bizId = "";
        this.gaLabel = "";
        this.cpmFeedback = "";
        this.adClickUrl = "";
        this.adViewUrl = "";
    }

    /**
     * isPresent takes the argument as given, so AdInfo(false) is the placeholder ARCHIVE_CREATOR
     * builds for a non-matching id, and AdInfo(true) matches the no-argument constructor.
     */
    public AdInfo(boolean isPlaceHolder) {
        this.isPresent = isPlaceHolder;
        this.activityId = "";
        this.activitySource = "";
        this.buId = "";
        this.adId = "";
        this.bizId = "";
        this.gaLabel = "";
        this.cpmFeedback = "";
        this.adClickUrl = "";
        this.adViewUrl = "";
    }
}
