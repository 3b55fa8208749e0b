/*
 * Represents a user grade with a level number, an image, a description and a url. It is readable
 * from an ArchiveReader stream, an Android Parcel or Gson JSON, and it can be turned into a
 * DPObject. decode and CREATOR share the integer keys that writeToParcel writes, and the parcel
 * form is a run of key/value pairs ended by -1. Decoding starts from defaults, so missing strings
 * stay "" and a missing level stays 0. toDPObject uses capitalised names for the four fields,
 * unlike the lowercase JSON names.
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

public class UserGrade extends BasicModel {
    public static final Decoder<UserGrade> DECODER = new Decoder<UserGrade>() {
        @Override
        public UserGrade create(int type) {
            // A non-matching type still returns a grade, with isPresent false.
            if (type == 0x20f7) {
                return new UserGrade();
            } else {
                return new UserGrade(false);
            }
        }

        @Override
        public UserGrade[] newArray(int i) {
            return new UserGrade[i];
        }
    };
    public static final Parcelable.Creator<UserGrade> CREATOR = new Parcelable.Creator<UserGrade>() {
        @Override
        public UserGrade createFromParcel(Parcel parcel) {
            UserGrade obj = new UserGrade();
            while (true) {
                int key = parcel.readInt();
                if (key != -1) {
                    // The hex cases equal the writeToParcel keys: 0xbd0c = 48396 image, 0x7291 =
                    // 29329 desc, 0xaf3a = 44858 level, 0x4d4e = 19790 url.
                    switch (key) {
                        case 0xa49:
                            // Only 1 is read as true.
                            obj.isPresent = parcel.readInt() == 1;
                            break;
                        case 0xbd0c:
                            obj.image = parcel.readString();
                            break;
                        case 0x7291:
                            obj.desc = parcel.readString();
                            break;
                        case 0xaf3a:
                            obj.level = parcel.readInt();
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
        public UserGrade[] newArray(int size) {
            return new UserGrade[size];
        }
    };
    @SerializedName("url")
    public String url;
    @SerializedName("image")
    public String image;
    @SerializedName("desc")
    public String desc;
    @SerializedName("level")
    public int level;

    @Override
    public void decode(ArchiveReader archiveReader) throws ArchiveException {
        while (true) {
            int key = archiveReader.readMemberKey();
            // A zero or negative key stops decoding.
            if (key <= 0) {
                return;
            }
            if (key != 2633) {
                switch (key) {
                    case 19790:
                        this.url = archiveReader.readString();
                        break;
                    case 29329:
                        this.desc = archiveReader.readString();
                        break;
                    case 44858:
                        this.level = archiveReader.readInt();
                        break;
                    case 48396:
                        this.image = archiveReader.readString();
                        break;
                    default:
                        // Unknown members are skipped so later keys are still read in step.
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
        parcel.writeInt(2633);
        // Each int key is followed directly by its value, and the -1 that closes the sequence is
        // what ends the CREATOR loop.
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(19790);
        parcel.writeString(this.url);
        parcel.writeInt(48396);
        parcel.writeString(this.image);
        parcel.writeInt(29329);
        parcel.writeString(this.desc);
        parcel.writeInt(44858);
        parcel.writeInt(this.level);
        parcel.writeInt(-1);
    }

    public DPObject toDPObject() {
        // Here the names are "Url", "Image", "Desc" and "Level", while isPresent stays lowercase;
        // anything reading this DPObject by name has to use these exact spellings.
        return new DPObject("UserGrade").edit().put("isPresent", this.isPresent).put("Url", this.url).put("Image", this.image).put("Desc", this.desc).put("Level", this.level).build();
    }

    public UserGrade() {
        this.isPresent = true;
        this.url = "";
        this.image = "";
        this.desc = "";
        // A level of 0 stands when the input has no level key.
        this.level = 0;
    }

    public UserGrade(boolean isPresent) {
        this.isPresent = isPresent;
        this.url = "";
        this.image = "";
        this.desc = "";
        this.level = 0;
    }

    /**
     * Sets the same defaults as the other constructors, with isPresent taken from the first
     * argument.
     */
    public UserGrade(boolean isPresent, int i) {
        this.isPresent = isPresent;
        this.url = "";
        this.image = "";
        this.desc = "";
        this.level = 0;
    }
}
