/*
 * Model for a user's VIP icon and level. It decodes from the archive format through FACTORY and
 * decode, is filled by Gson through the serialized names, round-trips through a Parcel as tag and
 * value pairs ending in -1, and converts to a DPObject named UserVipIcon. decode and the Parcel
 * reader identify each field by the same integer tag.
 */
package com.dianping.lite.account.nativelogin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class VipIcon extends BasicModel {
    public static final DecodingFactory<VipIcon> FACTORY = new DecodingFactory<VipIcon>() {
        @Override
        public VipIcon createInstance(int i) {
            // createInstance gives a present instance only for one argument value; any other value
            // gives one with isPresent false.
            return i == 50895 ? new VipIcon() : new VipIcon(false);
        }

        @Override
        public VipIcon[] createArray(int i) {
            return new VipIcon[i];
        }
    };
    public static final Parcelable.Creator<VipIcon> CREATOR = new Parcelable.Creator<VipIcon>() {
        public VipIcon[] newVipIconArray(int i) {
            return new VipIcon[i];
        }

        public VipIcon readVipIcon(Parcel parcel) {
            // Starts from the present defaults, so a field missing from the parcel keeps an empty
            // icon or level 0.
            VipIcon vipIcon = new VipIcon();
            while (true) {
                int tag = parcel.readInt();
                if (tag == -1) {
                    return vipIcon;
                }
                // unknown tags are skipped without consuming a value
                switch (tag) {
                    case 2633:
                        // isPresent is carried as an int, with 1 meaning true.
                        vipIcon.isPresent = parcel.readInt() == 1;
                        break;
                    case 40357:
                        vipIcon.level = parcel.readInt();
                        break;
                    case 45243:
                        vipIcon.icon = parcel.readString();
                        break;
                }
            }
        }

        @Override
        public VipIcon createFromParcel(Parcel parcel) {
            return readVipIcon(parcel);
        }

        @Override
        public VipIcon[] newArray(int i) {
            return newVipIconArray(i);
        }
    };
    @SerializedName("icon")
    public String icon;
    @SerializedName("level")
    public int level;

    /**
     * Defaults keep icon non-null; isPresent starts as true.
     */
    public VipIcon() {
        this.isPresent = true;
        this.icon = "";
        this.level = 0;
    }

    public VipIcon(boolean isPresent) {
        this.isPresent = isPresent;
        this.icon = "";
        this.level = 0;
    }

    public VipIcon(boolean isPresent, int i) {
        this.isPresent = isPresent;
        this.icon = "";
        this.level = 0;
    }

    public DPObject toDPObject() {
        // Copies the three fields into a DPObject under the keys isPresent, Icon and level; the
        // icon key is capitalised, unlike its Gson name.
        return new DPObject("UserVipIcon").edit().put("isPresent", this.isPresent).put("Icon", this.icon).put("level", this.level).build();
    }

    @Override
    public void decode(ArchiveReader archiveReader) throws ArchiveException {
        // Reads tagged fields until nextFieldTag returns zero or less; unknown tags are passed
        // over with skipField.
        while (true) {
            int tag = archiveReader.nextFieldTag();
            if (tag > 0) {
                switch (tag) {
                    case 2633:
                        this.isPresent = archiveReader.readBoolean();
                        break;
                    case 40357:
                        this.level = archiveReader.readInt();
                        break;
                    case 45243:
                        this.icon = archiveReader.readString();
                        break;
                    default:
                        archiveReader.skipField();
                        break;
                }
            } else {
                return;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes tag and value pairs and finishes with -1, which the CREATOR reader needs in order
        // to stop; the order is free because reading goes by tag.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(45243);
        parcel.writeString(this.icon);
        parcel.writeInt(40357);
        parcel.writeInt(this.level);
        parcel.writeInt(-1);
    }
}
