/*
 * Models a user level with a picture, a title, an integer pow and a url. It fills from an
 * ArchiveReader stream, an Android Parcel or Gson JSON, and it exports to a DPObject. decode and
 * CREATOR recognise the same integer keys that writeToParcel emits before each value, ending with
 * -1. Constructors set empty strings and pow 0, so any field the input leaves out keeps those
 * values.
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

public class UserLevel extends BasicModel {
    public static final Decoder<UserLevel> DECODER = new Decoder<UserLevel>() {
        @Override
        public UserLevel create(int type) {
            // A non-matching type returns UserLevel(false) rather than null.
            if (type == 0xcc5) {
                return new UserLevel();
            } else {
                return new UserLevel(false);
            }
        }

        @Override
        public UserLevel[] newArray(int i) {
            return new UserLevel[i];
        }
    };
    public static final Parcelable.Creator<UserLevel> CREATOR = new Parcelable.Creator<UserLevel>() {
        @Override
        public UserLevel createFromParcel(Parcel parcel) {
            UserLevel obj = new UserLevel();
            while (true) {
                int key = parcel.readInt();
                if (key != -1) {
                    // The hex cases equal the decimal parcel keys: 0x396b = 14699 pic, 0x36e9 =
                    // 14057 title, 0x3a39 = 14905 pow, 0x4d4e = 19790 url.
                    switch (key) {
                        case 0xa49:
                            // Only 1 reads as true.
                            obj.isPresent = parcel.readInt() == 1;
                            break;
                        case 0x396b:
                            obj.pic = parcel.readString();
                            break;
                        case 0x36e9:
                            obj.title = parcel.readString();
                            break;
                        case 0x3a39:
                            obj.pow = parcel.readInt();
                            break;
                        case 0x4d4e:
                            obj.url = parcel.readString();
                            break;
                    }
                } else {
                    return obj;
                }
            }
        }

        @Override
        public UserLevel[] newArray(int size) {
            return new UserLevel[size];
        }
    };
    @SerializedName("pic")
    public String pic;
    @SerializedName("title")
    public String title;
    @SerializedName("pow")
    public int pow;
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
            // The nested tests act like a switch. For example, key 14905 is not 2633, not 14057
            // and not 14699, so it fails the test against 14905 and its value is read into pow.
            if (key == 2633) {
                this.isPresent = archiveReader.readBoolean();
            } else if (key != 14057) {
                if (key != 14699) {
                    if (key != 14905) {
                        if (key != 19790) {
                            // Any other key is skipped with its value, so the next readMemberKey
                            // starts at a key.
                            archiveReader.skipAny();
                        } else {
                            this.url = archiveReader.readString();
                        }
                    } else {
                        this.pow = archiveReader.readInt();
                    }
                } else {
                    this.pic = archiveReader.readString();
                }
            } else {
                this.title = archiveReader.readString();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(14699);
        parcel.writeString(this.pic);
        parcel.writeInt(14057);
        parcel.writeString(this.title);
        parcel.writeInt(14905);
        parcel.writeInt(this.pow);
        parcel.writeInt(19790);
        parcel.writeString(this.url);
        // -1 marks the end for CREATOR's read loop.
        parcel.writeInt(-1);
    }

    public DPObject toDPObject() {
        // The fields are stored as "Pic", "Title", "Pow" and "Url", with isPresent in lowercase,
        // in a new DPObject named "UserLevel".
        return new DPObject("UserLevel").edit().put("isPresent", this.isPresent).put("Pic", this.pic).put("Title", this.title).put("Pow", this.pow).put("Url", this.url).build();
    }

    public UserLevel() {
        this.isPresent = true;
        this.pic = "";
        this.title = "";
        // pow stays 0 if no pow key arrives.
        this.pow = 0;
        this.url = "";
    }

    public UserLevel(boolean isPresent) {
        this.isPresent = isPresent;
        this.pic = "";
        this.title = "";
        this.pow = 0;
        this.url = "";
    }

    public UserLevel(boolean isPresent, int i) {
        this.isPresent = isPresent;
        this.pic = "";
        this.title = "";
        this.pow = 0;
        this.url = "";
    }
}
