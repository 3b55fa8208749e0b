/*
 * Holds one page of message entries together with the paging fields it inherits from PageResult,
 * and carries them through Gson, the archive reader and Android parcels. Its decode and parcel
 * reader handle the inherited keys themselves instead of calling PageResult's versions, so those
 * keys and their value types must stay identical to PageResult's. The messages array is rebuilt
 * element by element through MessageItem2's CREATOR or archiveCreator.
 */
package com.dianping.lite.message.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveCreator;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.google.gson.annotations.SerializedName;

/**
 * Extends the raw PageResult; the static CREATOR declared here hides the parent's, so callers must
 * use MessagePage.CREATOR to get a MessagePage back from a parcel.
 */
public class MessagePage extends PageResult {

    /**
     * list
     */
    @SerializedName("list")
    public MessageItem2[] messages;
    /**
     * Reads key/value pairs until -1 into a default-constructed page, filling both the messages
     * array and the inherited paging fields.
     */
    public static final Parcelable.Creator<MessagePage> CREATOR = new Parcelable.Creator() {
        public MessagePage[] newArray(int size) {
            return new MessagePage[size];
        }

        public MessagePage createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public MessagePage readFromParcel(Parcel source) {
            MessagePage obj = new MessagePage();

            while (true) {
                int m;
                if ((m = source.readInt()) == -1) {
                    return obj;
                }

                switch (m) {
                    case 9370:
                        // Key 9370 carries the entries; each element is rebuilt by
                        // MessageItem2.CREATOR's own keyed loop, so the -1 inside that nested
                        // stream ends only the element, not the page.
                        obj.messages = source.createTypedArray(MessageItem2.CREATOR);
                        break;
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
                        obj.isEnd = source.readInt() == 1;
                        break;
                    case 2633:
                        obj.isPresent = source.readInt() == 1;
                }
            }
        }
    };
    public static final ArchiveCreator<MessagePage> ARCHIVE_CREATOR = new ArchiveCreator() {
        public MessagePage[] createArray(int size) {
            return new MessagePage[size];
        }

        public MessagePage createInstance(int flags) {
            // Only flag 20568 gives a default page with isPresent true; any other flag gives one
            // with isPresent false.
            return flags == 20568 ? new MessagePage() : new MessagePage(false);
        }

        public Object[] newArray(int flags) {
            return this.createArray(flags);
        }

        public Object create(int flags) {
            return this.createInstance(flags);
        }
    };

    /**
     * messages starts empty, not null, so a page that never receives key 9370 still has a
     * zero-length list.
     */
    public MessagePage() {
        this.isPresent = true;
        this.queryId = "";
        this.emptyMsg = "";
        this.nextStartIndex = 0;
        this.isEnd = false;
        this.startIndex = 0;
        this.recordCount = 0;
        this.messages = new MessageItem2[0];
    }

    /**
     * Identical defaults apart from isPresent, which comes from initStatus.
     */
    public MessagePage(boolean initStatus) {
        this.isPresent = initStatus;
        this.queryId = "";
        this.emptyMsg = "";
        this.nextStartIndex = 0;
        this.isEnd = false;
        this.startIndex = 0;
        this.recordCount = 0;
        this.messages = new MessageItem2[0];
    }

    /**
     * Reads keys until readFieldHash returns zero or less; 9370 fills messages through
     * MessageItem2.archiveCreator, the other listed keys fill the inherited fields, and any other
     * key is handed to skipAny.
     */
    @Override
    public void decode(ArchiveReader reader) throws ArchiveException {
        while (true) {
            int m;
            if ((m = reader.readFieldHash()) <= 0) {
                return;
            }
            switch (m) {
                case 9370:
                    this.messages = reader.readArray(MessageItem2.archiveCreator);
                    break;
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
     * Writes the inherited fields in the same order as PageResult.writeToParcel, then the messages
     * array under 9370, then the -1 end marker.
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
        out.writeInt(9370);
        out.writeTypedArray(this.messages, flags);
        out.writeInt(-1);
    }

}
