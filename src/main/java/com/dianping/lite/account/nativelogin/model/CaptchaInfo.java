/*
 * Data model for a captcha: an image, a message, a picture length and a ticket. It decodes from
 * the archive format through FACTORY and decode, is filled by Gson through the serialized names,
 * and round-trips through a Parcel as tag and value pairs. decode and the Parcel reader use the
 * same integer tags for each field; the archive reader stops at a tag of zero or less, the Parcel
 * reader at -1.
 */
package com.dianping.lite.account.nativelogin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.archive.DecodingFactory;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class CaptchaInfo extends BasicModel {
    /**
     * createInstance gives a present instance only for one argument value; any other value gives
     * an instance with isPresent false.
     */
    public static final DecodingFactory<CaptchaInfo> FACTORY = new DecodingFactory<CaptchaInfo>() {
        @Override
        public CaptchaInfo createInstance(int i) {
            return i == 39697 ? new CaptchaInfo() : new CaptchaInfo(false);
        }

        @Override
        public CaptchaInfo[] createArray(int i) {
            return new CaptchaInfo[i];
        }
    };
    public static final Parcelable.Creator<CaptchaInfo> CREATOR = new Parcelable.Creator<CaptchaInfo>() {
        public CaptchaInfo[] newCaptchaInfoArray(int i) {
            return new CaptchaInfo[i];
        }

        public CaptchaInfo readCaptchaInfo(Parcel parcel) {
            // Starts from the present defaults, so fields missing from the parcel keep empty
            // strings and 0.
            CaptchaInfo captchaInfo = new CaptchaInfo();
            while (true) {
                int tag = parcel.readInt();
                if (tag == -1) {
                    return captchaInfo;
                }
                // unknown tags are skipped without consuming a value
                switch (tag) {
                    case 2633:
                        // isPresent is carried as an int, with 1 meaning true.
                        captchaInfo.isPresent = parcel.readInt() == 1;
                        break;
                    case 12128:
                        captchaInfo.message = parcel.readString();
                        break;
                    case 30226:
                        captchaInfo.pictureLength = parcel.readInt();
                        break;
                    case 48396:
                        captchaInfo.image = parcel.readString();
                        break;
                    case 49761:
                        captchaInfo.ticket = parcel.readString();
                        break;
                }
            }
        }

        @Override
        public CaptchaInfo createFromParcel(Parcel parcel) {
            return readCaptchaInfo(parcel);
        }

        @Override
        public CaptchaInfo[] newArray(int i) {
            return newCaptchaInfoArray(i);
        }
    };
    @SerializedName("image")
    public String image;
    @SerializedName("msg")
    public String message;
    @SerializedName("piclen")
    public int pictureLength;
    @SerializedName("ticket")
    public String ticket;

    /**
     * Defaults avoid null strings; isPresent starts as true.
     */
    public CaptchaInfo() {
        this.isPresent = true;
        this.pictureLength = 0;
        this.message = "";
        this.image = "";
        this.ticket = "";
    }

    /**
     * Used by FACTORY for other argument values, with isPresent false.
     */
    public CaptchaInfo(boolean isPresent) {
        this.isPresent = isPresent;
        this.pictureLength = 0;
        this.message = "";
        this.image = "";
        this.ticket = "";
    }

    @Override
    public void decode(ArchiveReader archiveReader) throws ArchiveException {
        // Reads tagged fields until nextFieldTag returns zero or less; unknown tags are passed
        // over with skipField, so unexpected fields don't stop decoding.
        while (true) {
            int tag = archiveReader.nextFieldTag();
            if (tag > 0) {
                switch (tag) {
                    case 2633:
                        this.isPresent = archiveReader.readBoolean();
                        break;
                    case 12128:
                        this.message = archiveReader.readString();
                        break;
                    case 30226:
                        this.pictureLength = archiveReader.readInt();
                        break;
                    case 48396:
                        this.image = archiveReader.readString();
                        break;
                    case 49761:
                        this.ticket = archiveReader.readString();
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
        // Writes each field as a tag followed by its value and ends with -1, the marker the
        // CREATOR reader stops at. The write order differs from the reader's switch, which accepts
        // any order because reading goes by tag.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(30226);
        parcel.writeInt(this.pictureLength);
        parcel.writeInt(12128);
        parcel.writeString(this.message);
        parcel.writeInt(48396);
        parcel.writeString(this.image);
        parcel.writeInt(49761);
        parcel.writeString(this.ticket);
        parcel.writeInt(-1);
    }
}
