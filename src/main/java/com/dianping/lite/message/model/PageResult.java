/*
 * Holds paging metadata: a query id, two indices, a record count, an end flag and one more string.
 * The fields are only stored and carried here: Gson fills them by JSON name, decode reads them
 * from an ArchiveReader, and writeToParcel with CREATOR sends them through a Parcel as int
 * key/value pairs ended by -1. MessagePage reuses the same keys for these fields in its own
 * readers and writer.
 */
package com.dianping.lite.message.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveCreator;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class PageResult<T extends Parcelable> extends BasicModel {

    /**
     * The JSON name is "queryID" with a capital D while the Java field is queryId; both the parcel
     * and the archive paths use key 11655 for it.
     */
    @SerializedName("queryID")
    public String queryId;

    @SerializedName("emptyMsg")
    public String emptyMsg;

    @SerializedName("nextStartIndex")
    public int nextStartIndex;

    /**
     * isEnd and the two indices are stored as received; nothing in this class computes or checks
     * them, so a startIndex larger than nextStartIndex passes through unchanged.
     */
    @SerializedName("isEnd")
    public boolean isEnd;

    @SerializedName("startIndex")
    public int startIndex;

    @SerializedName("recordCount")
    public int recordCount;
    /**
     * Parcel reader for a bare PageResult; it starts from the no-arg constructor, so isPresent is
     * true, then overwrites fields as their keys arrive until -1.
     */
    public static final Parcelable.Creator<PageResult> CREATOR = new Parcelable.Creator() {
        public PageResult[] newArray(int size) {
            return new PageResult[size];
        }

        public PageResult createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public PageResult readFromParcel(Parcel source) {
            PageResult obj = new PageResult();

            while (true) {
                int m;
                if ((m = source.readInt()) == -1) {
                    return obj;
                }

                switch (m) {
                    case 42085:
                        obj.emptyMsg = source.readString();
                        break;
                    case 6013:
                        obj.recordCount = source.readInt();
                        break;
                    case 22275:
                        obj.nextStartIndex = source.readInt();
                        break;
                    case 11655:
                        obj.queryId = source.readString();
                        break;
                    case 43620:
                        obj.startIndex = source.readInt();
                        break;
                    case 3851:
                        // Any int other than 1 decodes as false.
                        obj.isEnd = source.readInt() == 1;
                        break;
                    case 2633:
                        obj.isPresent = source.readInt() == 1;
                }
            }
        }
    };
    public static final ArchiveCreator<PageResult> archiveCreator = new ArchiveCreator() {
        public PageResult[] createArray(int size) {
            return new PageResult[size];
        }

        public PageResult createInstance(int flags) {
            // Flag 9923 selects the no-arg constructor; every other flag builds an instance with
            // isPresent false.
            return flags == 9923 ? new PageResult() : new PageResult(false);
        }

        public Object[] newArray(int flags) {
            return this.createArray(flags);
        }

        public Object create(int flags) {
            return this.createInstance(flags);
        }
    };
    /**
     * Strings default to empty and numbers to zero, so no field is null after construction.
     */
    public PageResult() {
        this.isPresent = true;
        this.queryId = "";
        this.emptyMsg = "";
        this.nextStartIndex = 0;
        this.isEnd = false;
        this.startIndex = 0;
        this.recordCount = 0;
    }

    public PageResult(boolean initStatus) {
        this.isPresent = initStatus;
        this.queryId = "";
        this.emptyMsg = "";
        this.nextStartIndex = 0;
        this.isEnd = false;
        this.startIndex = 0;
        this.recordCount = 0;
    }

    /**
     * Stops on the first readFieldHash result of zero or less and hands unlisted keys to skipAny;
     * fields whose keys never appear keep their constructor defaults.
     */
    @Override
    public void decode(ArchiveReader reader) throws ArchiveException {
        while (true) {
            int m;
            if ((m = reader.readFieldHash()) <= 0) {
                return;
            }
            switch (m) {
                case 42085:
                    this.emptyMsg = reader.readString();
                    break;
                case 6013:
                    this.recordCount = reader.readInt();
                    break;
                case 22275:
                    this.nextStartIndex = reader.readInt();
                    break;
                case 11655:
                    this.queryId = reader.readString();
                    break;
                case 43620:
                    this.startIndex = reader.readInt();
                    break;
                case 3851:
                    this.isEnd = reader.readBoolean();
                    break;
                case 2633:
                    this.isPresent = reader.readBoolean();
                    break;
                default:
                    reader.skipAny();
            }
        }
    }

    /**
     * Writes isPresent and the six paging fields, each after its key, and ends with -1;
     * MessagePage.writeToParcel repeats this sequence before it adds its list.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(11655);
        out.writeString(this.queryId);
        out.writeInt(42085);
        out.writeString(this.emptyMsg);
        out.writeInt(22275);
        out.writeInt(this.nextStartIndex);
        out.writeInt(3851);
        out.writeInt(this.isEnd ? 1 : 0);
        out.writeInt(43620);
        out.writeInt(this.startIndex);
        out.writeInt(6013);
        out.writeInt(this.recordCount);
        out.writeInt(-1);
    }
}
