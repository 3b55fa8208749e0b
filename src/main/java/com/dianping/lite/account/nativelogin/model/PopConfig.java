/*
 * Holds a pop-up configuration: a present flag, a nested PopDialog, a version string and a
 * needShow flag. It can be filled three ways: DECODER and decode read it from an ArchiveReader
 * stream, writeToParcel and CREATOR round-trip it through an Android Parcel, and Gson fills it by
 * the SerializedName names. Both binary paths tag each field with the same integer key, so a
 * field's archive key and parcel key must stay equal. Decoding starts from a constructed instance,
 * so any field missing from the input keeps its constructor default.
 */
package com.dianping.lite.account.nativelogin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.archive.Decoder;
import com.dianping.model.BasicModel;
import com.dianping.lite.utils.SingleClassLoader;
import com.google.gson.annotations.SerializedName;

public class PopConfig extends BasicModel {
    public static final Decoder<PopConfig> DECODER = new Decoder<PopConfig>() {
        @Override
        public PopConfig create(int type) {
            // A matching type gives a present instance, and any other type still gives an object
            // with isPresent false, so the caller gets a non-null result either way.
            if (type == 14373) {
                return new PopConfig();
            } else {
                return new PopConfig(false);
            }
        }

        @Override
        public PopConfig[] newArray(int i) {
            return new PopConfig[i];
        }
    };
    public static final Parcelable.Creator<PopConfig> CREATOR = new Parcelable.Creator<PopConfig>() {
        @Override
        public PopConfig createFromParcel(Parcel parcel) {
            // The default constructor sets isPresent true and a non-present PopDialog, and each
            // key read below overwrites one field. The cases are hex forms of the writeToParcel
            // keys, e.g. 0x5db2 = 23986 for popDialog and 0x82d = 2093 for version.
            PopConfig obj = new PopConfig();
            while (true) {
                int key = parcel.readInt();
                // -1 is the marker writeToParcel writes last, so the loop ends only on it. Pairs
                // may come in any order because each key is matched on its own.
                if (key != -1) {
                    switch (key) {
                        case 0xa49:
                            obj.isPresent = parcel.readInt() == 1;
                            break;
                        case 0x5db2:
                            // readParcelable needs a class loader to find PopDialog.CREATOR; a
                            // popDialog written as null is read back as null.
                            obj.popDialog = (PopDialog) parcel.readParcelable(new SingleClassLoader(PopDialog.class));
                            break;
                        case 0x82d:
                            obj.version = parcel.readString();
                            break;
                        case 0xaf2b:
                            obj.needShow = parcel.readInt() == 1;
                            break;
                    }
                } else {
                    return obj;
                }
            }
        }

        @Override
        public PopConfig[] newArray(int size) {
            return new PopConfig[size];
        }
    };
    @SerializedName("popDialog")
    public PopDialog popDialog;
    @SerializedName("version")
    public String version;
    @SerializedName("needShow")
    public boolean needShow;

    @Override
    public void decode(ArchiveReader archiveReader) throws ArchiveException {
        while (true) {
            int key = archiveReader.readMemberKey();
            // A key of zero or less ends the member list and leaves the remaining fields at their
            // defaults.
            if (key <= 0) {
                return;
            }
            if (key == 2633) {
                this.isPresent = archiveReader.readBoolean();
            } else if (key != 2093) {
                switch (key) {
                    case 23986:
                        this.popDialog = archiveReader.readObject(PopDialog.DECODER);
                        break;
                    case 44843:
                        this.needShow = archiveReader.readBoolean();
                        break;
                    default:
                        archiveReader.skipAny();
                        break;
                }
            } else {
                this.version = archiveReader.readString();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(2633);
        // Booleans travel as 1 or 0, and the reader treats only 1 as true.
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(23986);
        parcel.writeParcelable(this.popDialog, i);
        parcel.writeInt(2093);
        parcel.writeString(this.version);
        parcel.writeInt(44843);
        parcel.writeInt(this.needShow ? 1 : 0);
        parcel.writeInt(-1);
    }

    public PopConfig() {
        this.isPresent = true;
        // Right after construction popDialog is an empty, non-present dialog rather than null,
        // until decoding replaces it.
        this.popDialog = new PopDialog(false, 0);
        this.version = "";
        this.needShow = false;
    }

    public PopConfig(boolean isPresent) {
        this.isPresent = isPresent;
        this.popDialog = new PopDialog(false, 0);
        this.version = "";
        this.needShow = false;
    }
}
