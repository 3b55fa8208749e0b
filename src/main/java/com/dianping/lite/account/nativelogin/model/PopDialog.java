/*
 * Describes a dialog's display content: icon, title, body text, two labels and an array of
 * RichTextItem buttons. It offers the same three ways in: ArchiveReader decoding, a Parcel round
 * trip and Gson names. PopConfig nests one of these and reaches it through CREATOR on its parcel
 * path and through DECODER on its archive path. Each parcel field is written as an int key
 * followed by its value, with -1 at the end, and each archive key in decode equals the matching
 * parcel key. The constructors set every string to "" and buttons to an empty array, so fields
 * missing from the input stay empty.
 */
package com.dianping.lite.account.nativelogin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.archive.Decoder;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class PopDialog extends BasicModel {
    public static final Decoder<PopDialog> DECODER = new Decoder<PopDialog>() {
        @Override
        public PopDialog create(int type) {
            // A non-matching type still returns a dialog, with isPresent false.
            if (type == 33931) {
                return new PopDialog();
            } else {
                return new PopDialog(false);
            }
        }

        @Override
        public PopDialog[] newArray(int i) {
            return new PopDialog[i];
        }
    };
    public static final Parcelable.Creator<PopDialog> CREATOR = new Parcelable.Creator<PopDialog>() {
        @Override
        public PopDialog createFromParcel(Parcel parcel) {
            PopDialog obj = new PopDialog();
            while (true) {
                // The hex cases match the decimal keys in writeToParcel: 0x57b6 = 22454 content,
                // 0xb0bb = 45243 icon, 0x36e9 = 14057 title, 0x2689 = 9865 pageLabel, 0x7d20 =
                // 32032 closeLabel, 0x26fa = 9978 buttons.
                int key = parcel.readInt();
                if (key != -1) {
                    switch (key) {
                        case 0xa49:
                            obj.isPresent = parcel.readInt() == 1;
                            break;
                        case 0x57b6:
                            obj.content = parcel.readString();
                            break;
                        case 0xb0bb:
                            obj.icon = parcel.readString();
                            break;
                        case 0x36e9:
                            obj.title = parcel.readString();
                            break;
                        case 0x2689:
                            obj.pageLabel = parcel.readString();
                            break;
                        case 0x7d20:
                            obj.closeLabel = parcel.readString();
                            break;
                        case 0x26fa:
                            // createTypedArray reads a length and then builds each RichTextItem
                            // through its CREATOR; a null array written by writeTypedArray reads
                            // back as null, not empty.
                            obj.buttons = parcel.createTypedArray(RichTextItem.CREATOR);
                            break;
                    }
                } else {
                    return obj;
                }
            }
        }

        @Override
        public PopDialog[] newArray(int size) {
            return new PopDialog[size];
        }
    };
    @SerializedName("icon")
    public String icon;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("pageLabel")
    public String pageLabel;
    @SerializedName("closeLabel")
    public String closeLabel;
    @SerializedName("buttons")
    public RichTextItem[] buttons;

    @Override
    public void decode(ArchiveReader archiveReader) throws ArchiveException {
        while (true) {
            int key = archiveReader.readMemberKey();
            // A zero or negative key ends the member list.
            if (key <= 0) {
                return;
            }
            if (key != 2633) {
                switch (key) {
                    case 9865:
                        this.pageLabel = archiveReader.readString();
                        break;
                    case 9978:
                        // readArray builds one RichTextItem per element through
                        // RichTextItem.DECODER.
                        this.buttons = archiveReader.readArray(RichTextItem.DECODER);
                        break;
                    case 14057:
                        this.title = archiveReader.readString();
                        break;
                    case 22454:
                        this.content = archiveReader.readString();
                        break;
                    case 32032:
                        this.closeLabel = archiveReader.readString();
                        break;
                    case 45243:
                        this.icon = archiveReader.readString();
                        break;
                    default:
                        // Members with no case here are skipped whole, so extra fields in the
                        // stream do not shift the reads that follow.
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
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(45243);
        parcel.writeString(this.icon);
        parcel.writeInt(14057);
        parcel.writeString(this.title);
        parcel.writeInt(22454);
        parcel.writeString(this.content);
        parcel.writeInt(9865);
        parcel.writeString(this.pageLabel);
        parcel.writeInt(32032);
        parcel.writeString(this.closeLabel);
        parcel.writeInt(9978);
        // Each value directly follows its key, which is the only ordering CREATOR relies on; the
        // -1 that follows closes the sequence.
        parcel.writeTypedArray(this.buttons, i);
        parcel.writeInt(-1);
    }

    public PopDialog() {
        this.isPresent = true;
        this.icon = "";
        this.title = "";
        this.content = "";
        this.pageLabel = "";
        this.closeLabel = "";
        // An empty array lets callers loop over buttons straight after construction without a null
        // check.
        this.buttons = new RichTextItem[0];
    }

    public PopDialog(boolean isPresent) {
        this.isPresent = isPresent;
        this.icon = "";
        this.title = "";
        this.content = "";
        this.pageLabel = "";
        this.closeLabel = "";
        this.buttons = new RichTextItem[0];
    }

    /**
     * PopConfig's constructors use this form. It sets the same defaults as the one-argument form
     * and takes isPresent from its first argument.
     */
    public PopDialog(boolean isPresent, int i) {
        this.isPresent = isPresent;
        this.icon = "";
        this.title = "";
        this.content = "";
        this.pageLabel = "";
        this.closeLabel = "";
        this.buttons = new RichTextItem[0];
    }
}
