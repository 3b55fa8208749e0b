/*
 * Models a badge entry with a picture, a count, a description and a url. It converts between an
 * ArchiveReader stream, an Android Parcel, Gson JSON and a DPObject. decode and CREATOR map the
 * same integer keys to fields, and writeToParcel emits those fields as key/value pairs closed by
 * -1. toDPObject copies the current fields into a new DPObject named "UserBinBadge". Input that
 * omits a field leaves the constructor default: "" for the strings and 0 for count.
 */
package com.dianping.lite.account.nativelogin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoder;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class UserBinBadge extends BasicModel {
    public static final Decoder<UserBinBadge> DECODER = new Decoder<UserBinBadge>() {
        @Override
        public UserBinBadge create(int type) {
            // Any type other than the matching one gives an instance with isPresent false.
            if (type == 0xf1cc) {
                return new UserBinBadge();
            } else {
                return new UserBinBadge(false);
            }
        }

        @Override
        public UserBinBadge[] newArray(int i) {
            return new UserBinBadge[i];
        }
    };
    public static final Parcelable.Creator<UserBinBadge> CREATOR = new Parcelable.Creator<UserBinBadge>() {
        @Override
        public UserBinBadge createFromParcel(Parcel parcel) {
            UserBinBadge obj = new UserBinBadge();
            while (true) {
                int key = parcel.readInt();
                if (key != -1) {
                    // The cases are hex spellings of the writeToParcel keys: 0xa49 = 2633
                    // isPresent, 0xfebf = 65215 desc, 0xb18b = 45451 pic, 0xc56e = 50542 url,
                    // 0x54a8 = 21672 count.
                    switch (key) {
                        case 0xa49:
                            // Only an int of 1 reads as true.
                            obj.isPresent = parcel.readInt() == 1;
                            break;
                        case 0xfebf:
                            obj.desc = parcel.readString();
                            break;
                        case 0xb18b:
                            obj.pic = parcel.readString();
                            break;
                        case 0xc56e:
                            obj.url = parcel.readString();
                            break;
                        case 0x54a8:
                            obj.count = parcel.readInt();
                            break;
                    }
                } else {
                    return obj;
                }
            }
        }

        @Override
        public UserBinBadge[] newArray(int size) {
            return new UserBinBadge[size];
        }
    };
    @SerializedName("pic")
    public String pic;
    @SerializedName("count")
    public int count;
    @SerializedName("desc")
    public String desc;
    @SerializedName("url")
    public String url;

    @Override
    public void decode(ArchiveReader archiveReader) throws ArchiveException {
        while (true) {
            int key = archiveReader.readMemberKey();
            // A key of zero or less ends the member list.
            if (key <= 0) {
                return;
            }
            if (key != 2633) {
                switch (key) {
                    case 21672:
                        this.count = archiveReader.readInt();
                        break;
                    case 45451:
                        this.pic = archiveReader.readString();
                        break;
                    case 50542:
                        this.url = archiveReader.readString();
                        break;
                    case 65215:
                        this.desc = archiveReader.readString();
                        break;
                    default:
                        // Unhandled members are skipped whole so the next readMemberKey lands on a
                        // key.
                        archiveReader.skipAny();
                        break;
                }
            } else {
                this.isPresent = archiveReader.readBoolean();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Pairs are written as pic, count, desc, url; CREATOR matches each by key, so this order
        // can change as long as each value follows its key and -1 comes last.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(45451);
        parcel.writeString(this.pic);
        parcel.writeInt(21672);
        parcel.writeInt(this.count);
        parcel.writeInt(65215);
        parcel.writeString(this.desc);
        parcel.writeInt(50542);
        parcel.writeString(this.url);
        parcel.writeInt(-1);
    }

    public DPObject toDPObject() {
        // The chained puts add isPresent and the four fields under their lowercase names, and
        // build then produces the DPObject.
        return new DPObject("UserBinBadge").edit().put("isPresent", this.isPresent).put("pic", this.pic).put("count", this.count).put("desc", this.desc).put("url", this.url).build();
    }

    public UserBinBadge() {
        this.isPresent = true;
        this.pic = "";
        this.count = 0;
        this.desc = "";
        this.url = "";
    }

    public UserBinBadge(boolean isPresent) {
        this.isPresent = isPresent;
        this.pic = "";
        this.count = 0;
        this.desc = "";
        this.url = "";
    }

    /**
     * Sets the same defaults as the other constructors, with isPresent taken from the first
     * argument.
     */
    public UserBinBadge(boolean isPresent, int i) {
        this.isPresent = isPresent;
        this.pic = "";
        this.count = 0;
        this.desc = "";
        this.url = "";
    }
}
