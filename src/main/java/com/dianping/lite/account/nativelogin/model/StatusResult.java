/*
 * Carries one integer status code plus the inherited isPresent flag, filled from an ArchiveReader
 * stream, an Android Parcel or Gson. The parcel and archive paths share key 2633 for isPresent and
 * key 44483 for code, and each stops at its end marker.
 */
package com.dianping.lite.account.nativelogin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.archive.Decoder;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class StatusResult extends BasicModel {
    public static final Decoder<StatusResult> DECODER = new Decoder<StatusResult>() {
        @Override
        public StatusResult create(int type) {
            // A non-matching type yields StatusResult(false) instead of null.
            if (type == 0x8657) {
                return new StatusResult();
            } else {
                return new StatusResult(false);
            }
        }

        @Override
        public StatusResult[] newArray(int i) {
            return new StatusResult[i];
        }
    };
    public static final Parcelable.Creator<StatusResult> CREATOR = new Parcelable.Creator<StatusResult>() {
        @Override
        public StatusResult createFromParcel(Parcel parcel) {
            StatusResult obj = new StatusResult();
            while (true) {
                int key = parcel.readInt();
                if (key != -1) {
                    switch (key) {
                        case 0xa49:
                            obj.isPresent = parcel.readInt() == 1;
                            break;
                        // 0xadc3 equals 44483, the key writeToParcel writes before code.
                        case 0xadc3:
                            obj.code = parcel.readInt();
                            break;
                    }
                } else {
                    return obj;
                }
            }
        }

        @Override
        public StatusResult[] newArray(int size) {
            return new StatusResult[size];
        }
    };
    @SerializedName("code")
    public int code;

    @Override
    public void decode(ArchiveReader archiveReader) throws ArchiveException {
        while (true) {
            int key = archiveReader.readMemberKey();
            // A key of zero or less ends decoding, and any field not yet seen keeps its default.
            if (key <= 0) {
                return;
            }
            if (key == 2633) {
                this.isPresent = archiveReader.readBoolean();
            } else if (key != 44483) {
                archiveReader.skipAny();
            } else {
                this.code = archiveReader.readInt();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        // CREATOR keeps reading pairs until it meets this -1.
        parcel.writeInt(-1);
    }

    public StatusResult() {
        this.isPresent = true;
        // code starts at 1, so input with no code key leaves it at 1, not 0.
        this.code = 1;
    }

    public StatusResult(boolean isPresent) {
        this.isPresent = isPresent;
        this.code = 1;
    }
}
