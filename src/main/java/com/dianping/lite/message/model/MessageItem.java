/*
 * Holds one message list entry and moves it between three forms: JSON through the SerializedName
 * keys, a tagged binary archive read by decode, and an Android Parcel written by writeToParcel and
 * read back by CREATOR. Each field has one numeric tag, and decode, CREATOR and writeToParcel all
 * use that same number for it. A new field therefore needs a case in both readers and a write
 * under one shared tag. Both constructors preset every string to empty and every int to zero, so
 * fields a payload leaves out come out empty rather than null.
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
 * 消息列表项
 */
public class MessageItem extends BasicModel {

    /**
     * Factory the archive reader uses to make instances. Only flag 2671 yields an item whose
     * isPresent is true; any other flag yields one whose isPresent is false. All other fields sit
     * at their defaults in both cases.
     */
    public static final ArchiveCreator<MessageItem> ARCHIVE_CREATOR = new ArchiveCreator<MessageItem>() {

        @Override
        public MessageItem createInstance(int _flag) {
            if (_flag == 2671) {
                return new MessageItem();
            }
            return new MessageItem(false);
        }

        @Override
        public MessageItem[] createArray(int size) {
            return new MessageItem[size];
        }
    };

    /**
     * 长用户id</p>
     */
    @SerializedName("longUserId")
    public String longUserId;

    /**
     * 元素id</p>
     */
    @SerializedName("elementId")
    public String elementId;

    /**
     * 未读数类型</p>
     */
    @SerializedName("unreadCountType")
    public int unreadCountType;

    /**
     * 未读数后缀</p>
     */
    @SerializedName("unreadCountSuffix")
    public String unreadCountSuffix;

    /**
     * 红点key</p>
     */
    @SerializedName("redDotKey")
    public String redDotKey;

    /**
     * 子业务类型</p>
     */
    @SerializedName("subBizType")
    public int subBizType;

    /**
     * 签名</p>
     */
    @SerializedName("signature")
    public String signature;

    /**
     * 广场图片地址</p>
     */
    @SerializedName("plazaImage")
    public String plazaImage;

    /**
     * 用户id</p>
     */
    @SerializedName("userID")
    public int userId;

    /**
     * 类型</p>
     */
    @SerializedName("type")
    public int type;

    /**
     * 子类型</p>
     */
    @SerializedName("subType")
    public int subType;

    /**
     * 消息id</p>
     */
    @SerializedName("iD")
    public int id;

    /**
     * 消息标题</p>
     */
    @SerializedName("title")
    public String title;

    /**
     * 消息内容</p>
     */
    @SerializedName("content")
    public String content;

    /**
     * 图片地址</p>
     */
    @SerializedName("image")
    public String image;

    /**
     * 消息时间</p>
     */
    @SerializedName("time")
    public String time;

    /**
     * 未读数</p>
     */
    @SerializedName("unreadCount")
    public int unreadCount;

    /**
     * 消息链接</p>
     */
    @SerializedName("uRL")
    public String url;

    /**
     * Has no SerializedName, so Gson maps it by its field name. The archive fills it from tag
     * 61400, and the parcel carries it under the same tag.
     */
    public String extraInfo;

    @Override
    public void decode(ArchiveReader archiver) throws ArchiveException {
        // Reads fields in whatever order the archive holds them. Each pass takes the next tag, a
        // tag of zero or below ends the record, and the switch routes the value into the matching
        // field. A field whose tag never appears keeps its constructor default. If a tag appears
        // twice, the later value wins.
        while (true) {
            int tag = archiver.nextFieldId();
            if (tag <= 0)
                break;
            switch (tag) {
                case 882:
                    this.type = archiver.readInt();
                    break;
                case 2331:
                    this.id = archiver.readInt();
                    break;
                // Tag 2633 carries the inherited isPresent flag inside the record, so the archive
                // can override the value set by the constructor.
                case 2633:
                    this.isPresent = archiver.readBoolean();
                    break;
                case 4087:
                    this.signature = archiver.readString();
                    break;
                case 4382:
                    this.elementId = archiver.readString();
                    break;
                case 9877:
                    this.plazaImage = archiver.readString();
                    break;
                case 14057:
                    this.title = archiver.readString();
                    break;
                case 18766:
                    this.url = archiver.readString();
                    break;
                case 22454:
                    this.content = archiver.readString();
                    break;
                case 33109:
                    this.unreadCountSuffix = archiver.readString();
                    break;
                case 35880:
                    this.unreadCountType = archiver.readInt();
                    break;
                case 36310:
                    this.userId = archiver.readInt();
                    break;
                case 39466:
                    this.redDotKey = archiver.readString();
                    break;
                case 43283:
                    this.unreadCount = archiver.readInt();
                    break;
                case 48396:
                    this.image = archiver.readString();
                    break;
                case 50890:
                    this.time = archiver.readString();
                    break;
                case 51321:
                    this.longUserId = archiver.readString();
                    break;
                case 51875:
                    this.subType = archiver.readInt();
                    break;
                case 61400:
                    this.extraInfo = archiver.readString();
                    break;
                case 62493:
                    this.subBizType = archiver.readInt();
                    break;
                // Tags this class doesn't know are handed to archiver.skip() instead of being read
                // into a field, and the loop continues with the next tag.
                default:
                    archiver.skip();
                    break;
            }
        }
        return;
    }

    /**
     * Rebuilds an item from the stream writeToParcel produces: pairs of an int tag followed by its
     * value, ended by a -1 tag. For example, the ints 882, 3 and then -1 give an item with type 3
     * and every other field at its default.
     */
    public static final Parcelable.Creator<MessageItem> CREATOR = new Parcelable.Creator<MessageItem>() {

        @Override
        public MessageItem createFromParcel(Parcel in) {
            // Starts from the no-arg constructor, so isPresent begins true and is then overwritten
            // by tag 2633, which writeToParcel always writes first.
            MessageItem obj = new MessageItem();
            while (true) {
                int flag = in.readInt();
                if (flag == -1)
                    break;
                switch (flag) {
                    case 882:
                        obj.type = in.readInt();
                        break;
                    case 2331:
                        obj.id = in.readInt();
                        break;
                    case 2633:
                        // Booleans travel as ints, so only 1 reads back as true; writeToParcel
                        // writes 1 or 0.
                        obj.isPresent = in.readInt() == 1;
                        break;
                    case 4087:
                        obj.signature = in.readString();
                        break;
                    case 4382:
                        obj.elementId = in.readString();
                        break;
                    case 9877:
                        obj.plazaImage = in.readString();
                        break;
                    case 14057:
                        obj.title = in.readString();
                        break;
                    case 18766:
                        obj.url = in.readString();
                        break;
                    case 22454:
                        obj.content = in.readString();
                        break;
                    case 33109:
                        obj.unreadCountSuffix = in.readString();
                        break;
                    case 35880:
                        obj.unreadCountType = in.readInt();
                        break;
                    case 36310:
                        obj.userId = in.readInt();
                        break;
                    case 39466:
                        obj.redDotKey = in.readString();
                        break;
                    case 43283:
                        obj.unreadCount = in.readInt();
                        break;
                    case 48396:
                        obj.image = in.readString();
                        break;
                    case 50890:
                        obj.time = in.readString();
                        break;
                    case 51321:
                        obj.longUserId = in.readString();
                        break;
                    case 51875:
                        obj.subType = in.readInt();
                        break;
                    case 61400:
                        obj.extraInfo = in.readString();
                        break;
                    case 62493:
                        obj.subBizType = in.readInt();
                        break;
                }
            }
            return obj;
        }

        @Override
        public MessageItem[] newArray(int size) {
            return new MessageItem[size];
        }
    };

    /**
     * Writes every field as its tag followed by its value, in an order unlike the readers' switch.
     * That works because the reader dispatches on each tag, not on position. The value written
     * after a tag must use the call its reader expects (writeString with readString, writeInt with
     * readInt), or the stream falls out of step.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(51321);
        parcel.writeString(this.longUserId);
        parcel.writeInt(4382);
        parcel.writeString(this.elementId);
        parcel.writeInt(35880);
        parcel.writeInt(this.unreadCountType);
        parcel.writeInt(33109);
        parcel.writeString(this.unreadCountSuffix);
        parcel.writeInt(39466);
        parcel.writeString(this.redDotKey);
        parcel.writeInt(62493);
        parcel.writeInt(this.subBizType);
        parcel.writeInt(4087);
        parcel.writeString(this.signature);
        parcel.writeInt(9877);
        parcel.writeString(this.plazaImage);
        parcel.writeInt(36310);
        parcel.writeInt(this.userId);
        parcel.writeInt(882);
        parcel.writeInt(this.type);
        parcel.writeInt(51875);
        parcel.writeInt(this.subType);
        parcel.writeInt(2331);
        parcel.writeInt(this.id);
        parcel.writeInt(14057);
        parcel.writeString(this.title);
        parcel.writeInt(22454);
        parcel.writeString(this.content);
        parcel.writeInt(48396);
        parcel.writeString(this.image);
        parcel.writeInt(50890);
        parcel.writeString(this.time);
        parcel.writeInt(43283);
        parcel.writeInt(this.unreadCount);
        parcel.writeInt(18766);
        parcel.writeString(this.url);
        parcel.writeInt(61400);
        parcel.writeString(this.extraInfo);
        // The -1 terminator is what stops the read loop in CREATOR; without it the reader would
        // run on past this item's data.
        parcel.writeInt(-1);
    }

    /**
     * Default-state item with isPresent true. CREATOR starts from it, so fields missing from a
     * parcel keep these values.
     */
    public MessageItem() {
        this.isPresent = true;
        this.longUserId = "";
        this.elementId = "";
        this.unreadCountType = 0;
        this.unreadCountSuffix = "";
        this.redDotKey = "";
        this.subBizType = 0;
        this.signature = "";
        this.plazaImage = "";
        this.userId = 0;
        this.type = 0;
        this.subType = 0;
        this.id = 0;
        this.title = "";
        this.content = "";
        this.image = "";
        this.time = "";
        this.unreadCount = 0;
        this.url = "";
        this.extraInfo = "";
    }

    /**
     * Same defaults as the no-arg constructor, but isPresent takes the given value;
     * ARCHIVE_CREATOR passes false for any flag other than 2671.
     */
    public MessageItem(boolean isReady) {
        this.isPresent = isReady;
        this.longUserId = "";
        this.elementId = "";
        this.unreadCountType = 0;
        this.unreadCountSuffix = "";
        this.redDotKey = "";
        this.subBizType = 0;
        this.signature = "";
        this.plazaImage = "";
        this.userId = 0;
        this.type = 0;
        this.subType = 0;
        this.id = 0;
        this.title = "";
        this.content = "";
        this.image = "";
        this.time = "";
        this.unreadCount = 0;
        this.url = "";
        this.extraInfo = "";
    }
}
