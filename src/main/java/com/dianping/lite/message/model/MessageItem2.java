/*
 * Holds one message entry and moves it between three encodings: Gson fills the public fields by
 * their JSON names, decode reads them from an ArchiveReader stream keyed by integer field hashes,
 * and writeToParcel with CREATOR sends them through an Android Parcel as int key/value pairs ended
 * by -1. Both readers loop over keys and dispatch through a switch, so the order of fields in a
 * stream does not matter, but each key must carry the same value type in the writer and in both
 * readers. Nested entries in detailList go through MessageItem's own creators. Both constructors
 * give every field an empty, zero or false value before any reader runs.
 */
package com.dianping.lite.message.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveCreator;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

/**
 * Extends BasicModel, which supplies the isPresent flag that every encoding here reads and writes
 * under key 2633.
 */
public class MessageItem2 extends BasicModel {
    @SerializedName("actionType")
    public int actionType;
    @SerializedName("addTime")
    public String addTime;
    @SerializedName("appLink")
    public String appLink;
    @SerializedName("content")
    public String content;
    @SerializedName("feedtype")
    public int feedType;
    @SerializedName("image")
    public String image;
    /**
     * The only long field; its key 30893 is written with writeLong and read with readLong, and a
     * mismatch there would shift every later key in the parcel stream.
     */
    @SerializedName("itemid")
    public long itemId;
    @SerializedName("mainid")
    public String mainId;
    @SerializedName("originDel")
    public boolean originDel;
    @SerializedName("poi")
    public String poi;
    @SerializedName("replyid")
    public String replyId;
    @SerializedName("showReply")
    public boolean showReply;
    @SerializedName("status")
    public int status;
    @SerializedName("subTitle")
    public String subTitle;
    @SerializedName("subType")
    public int subType;
    @SerializedName("type")
    public int type;
    @SerializedName("speedAppLink")
    public String speedAppLink;
    /**
     * Starts as an empty array rather than null; the parcel path rebuilds it with
     * MessageItem.CREATOR and the archive path with MessageItem.ARCHIVE_CREATOR.
     */
    @SerializedName("detailList")
    public MessageItem[] detailList;
    /**
     * Rebuilds an instance from the key/value stream that writeToParcel produces; newArray serves
     * Parcel array helpers such as the createTypedArray call in MessagePage.
     */
    public static final Parcelable.Creator<MessageItem2> CREATOR = new Parcelable.Creator() {
        public MessageItem2[] newArray(int size) {
            return new MessageItem2[size];
        }

        public MessageItem2 createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        // Starts from the no-arg constructor, so isPresent is true and every field keeps its
        // default unless its key appears. Each pass reads one int key, then the value that key's
        // case expects; the loop ends only on -1, so a stream must finish with that marker.
        public MessageItem2 readFromParcel(Parcel source) {
            MessageItem2 obj = new MessageItem2();

            while (true) {
                int m;
                if ((m = source.readInt()) == -1) {
                    return obj;
                }

                switch (m) {
                    case 32812:
                        obj.addTime = source.readString();
                        break;
                    case 882:
                        obj.type = source.readInt();
                        break;
                    case 4130:
                        // Booleans travel as ints: 1 gives true and any other value, such as 0 or
                        // 2, gives false.
                        obj.showReply = source.readInt() == 1;
                        break;
                    case 3705:
                        obj.appLink = source.readString();
                        break;
                    case 33094:
                        obj.feedType = source.readInt();
                        break;
                    case 22454:
                        obj.content = source.readString();
                        break;
                    case 46875:
                        obj.originDel = source.readInt() == 1;
                        break;
                    case 19640:
                        obj.replyId = source.readString();
                        break;
                    case 2633:
                        // Key 2633 restores the inherited isPresent flag, overriding the true set
                        // by the constructor.
                        obj.isPresent = source.readInt() == 1;
                        break;
                    case 18270:
                        obj.subTitle = source.readString();
                        break;
                    case 30893:
                        obj.itemId = source.readLong();
                        break;
                    case 48396:
                        obj.image = source.readString();
                        break;
                    case 45478:
                        obj.detailList = source.createTypedArray(MessageItem.CREATOR);
                        break;
                    case 10272:
                        obj.status = source.readInt();
                        break;
                    case 61400:
                        obj.speedAppLink = source.readString();
                        break;
                    case 51875:
                        obj.subType = source.readInt();
                        break;
                    case 46979:
                        obj.actionType = source.readInt();
                        break;
                    case 14891:
                        obj.poi = source.readString();
                        break;
                    case 14108:
                        obj.mainId = source.readString();
                        break;
                }
            }
        }
    };
    /**
     * Factory for instances and arrays of this type, which MessagePage.decode passes to readArray
     * when it rebuilds a page's messages.
     */
    public static final ArchiveCreator<MessageItem2> archiveCreator = new ArchiveCreator() {
        public MessageItem2[] createArray(int size) {
            return new MessageItem2[size];
        }

        public MessageItem2 createInstance(int flags) {
            // Only the exact flag 53321 yields the no-arg instance with isPresent true; any other
            // flag, for example 0, yields an instance whose isPresent stays false until decode
            // reads key 2633.
            return flags == 53321 ? new MessageItem2() : new MessageItem2(false);
        }

        // Untyped bridges: newArray passes its argument on as the array size, and create passes it
        // on as the flag.
        public Object[] newArray(int flags) {
            return this.createArray(flags);
        }

        public Object create(int flags) {
            return this.createInstance(flags);
        }
    };

    /**
     * Non-null defaults mean a caller reading a fresh instance sees empty strings, zeros and a
     * zero-length detailList rather than null.
     */
    public MessageItem2() {
        this.isPresent = true;
        this.speedAppLink = "";
        this.feedType = 0;
        this.mainId = "";
        this.showReply = false;
        this.replyId = "";
        this.originDel = false;
        this.poi = "";
        this.type = 0;
        this.subType = 0;
        this.content = "";
        this.detailList = new MessageItem[0];
        this.status = 0;
        this.addTime = "";
        this.appLink = "";
        this.image = "";
        this.subTitle = "";
        this.actionType = 0;
        this.itemId = 0L;
    }

    /**
     * Same defaults as the no-arg constructor except isPresent, which takes initStatus;
     * archiveCreator takes this path for every flag but one.
     */
    public MessageItem2(boolean initStatus) {
        this.isPresent = initStatus;
        this.speedAppLink = "";
        this.feedType = 0;
        this.mainId = "";
        this.showReply = false;
        this.replyId = "";
        this.originDel = false;
        this.poi = "";
        this.type = 0;
        this.subType = 0;
        this.content = "";
        this.detailList = new MessageItem[0];
        this.status = 0;
        this.addTime = "";
        this.appLink = "";
        this.image = "";
        this.subTitle = "";
        this.actionType = 0;
        this.itemId = 0L;
    }

    /**
     * Reads fields in whatever order the archive supplies them until readFieldHash returns zero or
     * a negative value; fields whose keys never appear keep their current values, and keys not
     * listed here are handed to skipAny rather than ending the loop.
     */
    @Override
    public void decode(ArchiveReader reader) throws ArchiveException {
        while (true) {
            int m;
            if ((m = reader.readFieldHash()) <= 0) {
                return;
            }
            switch (m) {
                case 32812:
                    this.addTime = reader.readString();
                    break;
                case 882:
                    this.type = reader.readInt();
                    break;
                case 4130:
                    // The archive carries real booleans, so readBoolean is used here where the
                    // parcel reader compares an int with 1.
                    this.showReply = reader.readBoolean();
                    break;
                case 3705:
                    this.appLink = reader.readString();
                    break;
                case 33094:
                    this.feedType = reader.readInt();
                    break;
                case 22454:
                    this.content = reader.readString();
                    break;
                case 46875:
                    this.originDel = reader.readBoolean();
                    break;
                case 19640:
                    this.replyId = reader.readString();
                    break;
                case 2633:
                    this.isPresent = reader.readBoolean();
                    break;
                case 18270:
                    this.subTitle = reader.readString();
                    break;
                case 30893:
                    this.itemId = reader.readLong();
                    break;
                case 48396:
                    this.image = reader.readString();
                    break;
                case 45478:
                    this.detailList = reader.readArray(MessageItem.ARCHIVE_CREATOR);
                    break;
                case 10272:
                    this.status = reader.readInt();
                    break;
                case 61400:
                    this.speedAppLink = reader.readString();
                    break;
                case 51875:
                    this.subType = reader.readInt();
                    break;
                case 46979:
                    this.actionType = reader.readInt();
                    break;
                case 14891:
                    this.poi = reader.readString();
                    break;
                case 14108:
                    this.mainId = reader.readString();
                    break;
                default:
                    reader.skipAny();
            }
        }
    }

    /**
     * Writes each field as an int key followed by its value, isPresent first, and closes with -1
     * so the CREATOR loop stops. The write order differs from the order of the read switch because
     * readers dispatch on the key; a new field needs its key here, in readFromParcel and in
     * decode.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(61400);
        out.writeString(this.speedAppLink);
        out.writeInt(33094);
        out.writeInt(this.feedType);
        out.writeInt(14108);
        out.writeString(this.mainId);
        out.writeInt(4130);
        out.writeInt(this.showReply ? 1 : 0);
        out.writeInt(19640);
        out.writeString(this.replyId);
        out.writeInt(46875);
        out.writeInt(this.originDel ? 1 : 0);
        out.writeInt(14891);
        out.writeString(this.poi);
        out.writeInt(882);
        out.writeInt(this.type);
        out.writeInt(51875);
        out.writeInt(this.subType);
        out.writeInt(22454);
        out.writeString(this.content);
        out.writeInt(45478);
        // Written with writeTypedArray so the reader can rebuild it with createTypedArray and
        // MessageItem.CREATOR.
        out.writeTypedArray(this.detailList, flags);
        out.writeInt(10272);
        out.writeInt(this.status);
        out.writeInt(32812);
        out.writeString(this.addTime);
        out.writeInt(3705);
        out.writeString(this.appLink);
        out.writeInt(48396);
        out.writeString(this.image);
        out.writeInt(18270);
        out.writeString(this.subTitle);
        out.writeInt(46979);
        out.writeInt(this.actionType);
        out.writeInt(30893);
        out.writeLong(this.itemId);
        // End marker the reader waits for; without it readFromParcel would keep reading past this
        // object.
        out.writeInt(-1);
    }
}
