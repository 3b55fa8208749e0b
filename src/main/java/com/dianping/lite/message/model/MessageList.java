/*
 * Holds one page of message items with paging data (hasMore, total, nextCursor) and a response
 * code, message and version. It uses the same three forms as MessageItem: JSON keys, a tagged
 * archive and a Parcel stream ended by -1. The list field nests MessageItem records, so decode and
 * the parcel code hand each element to MessageItem's own creators. Both constructors start list as
 * an empty array rather than null.
 */
package com.dianping.lite.message.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveCreator;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.google.gson.annotations.SerializedName;

/**
 * 消息列表
 */
public class MessageList extends PageResult {

    /**
     * Only flag 22973 yields a list whose isPresent is true; any other flag gives one with
     * isPresent false and the same empty defaults.
     */
    public static final ArchiveCreator<MessageList> ARCHIVE_CREATOR = new ArchiveCreator<MessageList>() {

        @Override
        public MessageList createInstance(int _flag) {
            if (_flag == 22973) {
                return new MessageList();
            }
            return new MessageList(false);
        }

        @Override
        public MessageList[] createArray(int size) {
            return new MessageList[size];
        }
    };

    /**
     * 消息列表</p>
     */
    @SerializedName("list")
    public MessageItem[] list;
    @SerializedName("hasMore")
    public boolean hasMore;
    @SerializedName("total")
    public int total;
    @SerializedName("nextCursor")
    public String nextCursor;
    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;
    @SerializedName("version")
    public int version;

    @Override
    public void decode(ArchiveReader archiver) throws ArchiveException {
        // Same tag loop as MessageItem.decode. Tags of zero or below end the record, unknown tags
        // go to archiver.skip(), and a field whose tag is absent keeps its default, so list stays
        // an empty array.
        while (true) {
            int tag = archiver.nextFieldId();
            if (tag <= 0)
                break;
            switch (tag) {
                case 2633:
                    this.isPresent = archiver.readBoolean();
                    break;
                case 3851:
                    this.hasMore = archiver.readBoolean();
                    break;
                case 6013:
                    this.total = archiver.readInt();
                    break;
                case 9370:
                    // Element records are decoded through MessageItem.ARCHIVE_CREATOR, so
                    // MessageItem's own tags apply inside the array.
                    this.list = archiver.readArray(MessageItem.ARCHIVE_CREATOR);
                    break;
                case 11655:
                    this.nextCursor = archiver.readString();
                    break;
                case 22275:
                    this.code = archiver.readInt();
                    break;
                case 42085:
                    this.message = archiver.readString();
                    break;
                case 43620:
                    this.version = archiver.readInt();
                    break;
                default:
                    archiver.skip();
                    break;
            }
        }
        return;
    }

    public static final Parcelable.Creator<MessageList> CREATOR = new Parcelable.Creator<MessageList>() {

        @Override
        public MessageList createFromParcel(Parcel in) {
            MessageList obj = new MessageList();
            while (true) {
                int flag = in.readInt();
                if (flag == -1)
                    break;
                switch (flag) {
                    case 2633:
                        obj.isPresent = in.readInt() == 1;
                        break;
                    case 3851:
                        // hasMore travels as 1 or 0; only 1 reads back as true.
                        obj.hasMore = in.readInt() == 1;
                        break;
                    case 6013:
                        obj.total = in.readInt();
                        break;
                    case 9370:
                        // Reads the array that writeTypedArray wrote, building each element with
                        // MessageItem.CREATOR. A list written as null comes back as null, not as
                        // an empty array.
                        obj.list = in.createTypedArray(MessageItem.CREATOR);
                        break;
                    case 11655:
                        obj.nextCursor = in.readString();
                        break;
                    case 22275:
                        obj.code = in.readInt();
                        break;
                    case 42085:
                        obj.message = in.readString();
                        break;
                    case 43620:
                        obj.version = in.readInt();
                        break;
                }
            }
            return obj;
        }

        @Override
        public MessageList[] newArray(int size) {
            return new MessageList[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each field goes out as tag plus value. CREATOR matches by tag, so the write order need
        // not follow the switch order, but each value type must match its reader.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(11655);
        parcel.writeString(this.nextCursor);
        parcel.writeInt(42085);
        parcel.writeString(this.message);
        parcel.writeInt(22275);
        parcel.writeInt(this.code);
        parcel.writeInt(3851);
        parcel.writeInt(this.hasMore ? 1 : 0);
        parcel.writeInt(43620);
        parcel.writeInt(this.version);
        parcel.writeInt(6013);
        parcel.writeInt(this.total);
        parcel.writeInt(9370);
        // writeTypedArray writes the length and then each element through
        // MessageItem.writeToParcel. Each element carries its own -1 terminator, all ahead of this
        // list's final -1.
        parcel.writeTypedArray(this.list, flags);
        parcel.writeInt(-1);
    }

    /**
     * Defaults with isPresent true. CREATOR starts from this constructor, so a parcel missing a
     * tag leaves that field at these values.
     */
    public MessageList() {
        this.isPresent = true;
        this.nextCursor = "";
        this.message = "";
        this.code = 0;
        this.hasMore = false;
        this.version = 0;
        this.total = 0;
        this.list = new MessageItem[0];
    }

    /**
     * Identical defaults except isPresent, which ARCHIVE_CREATOR sets to false for flags other
     * than 22973.
     */
    public MessageList(boolean isReady) {
        this.isPresent = isReady;
        this.nextCursor = "";
        this.message = "";
        this.code = 0;
        this.hasMore = false;
        this.version = 0;
        this.total = 0;
        this.list = new MessageItem[0];
    }
}
