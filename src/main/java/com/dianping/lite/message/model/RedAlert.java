/*
 * Models one red-dot alert with its author fields and converts it between three forms: JSON
 * through the SerializedName keys, a tagged binary archive read by decode, and a Parcel written by
 * writeToParcel and read by CREATOR. Every field is bound to one numeric tag shared by all three
 * code paths, and the parcel stream is a run of tag-value pairs closed by -1. userId and msgId are
 * longs and go through readLong and writeLong, while the other numbers are ints. Both constructors
 * preset strings to empty and numbers to zero.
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
 * 红点消息
 */
public class RedAlert extends BasicModel {

    /**
     * Only flag 61979 gives an alert whose isPresent is true; any other flag gives one with
     * isPresent false and otherwise identical empty defaults.
     */
    public static final ArchiveCreator<RedAlert> ARCHIVE_CREATOR = new ArchiveCreator<RedAlert>() {

        @Override
        public RedAlert createInstance(int _flag) {
            if (_flag == 61979) {
                return new RedAlert();
            }
            return new RedAlert(false);
        }

        @Override
        public RedAlert[] createArray(int size) {
            return new RedAlert[size];
        }
    };

    /**
     * userid</p>
     */
    @SerializedName("useridstr")
    public String userIdStr;

    /**
     * 添加时间</p>
     */
    @SerializedName("addtimestr")
    public String addTimeStr;

    /**
     * VIP图标地址</p>
     */
    @SerializedName("vipIcon")
    public String vipIcon;

    /**
     * 用户等级</p>
     */
    @SerializedName("userLevel")
    public String userLevel;

    /**
     * 作者粉丝数</p>
     */
    @SerializedName("fansCount")
    public int fansCount;

    /**
     * 作者动态数</p>
     */
    @SerializedName("feedCount")
    public int feedCount;

    /**
     * 添加时间 时间戳</p>
     */
    @SerializedName("addTime")
    public int addTime;

    /**
     * 本地头像链接地址</p>
     */
    @SerializedName("avatarLocLink")
    public String avatarLocLink;

    /**
     * 标题</p>
     */
    @SerializedName("title")
    public String title;

    /**
     * 作者头像地址链接</p>
     */
    @SerializedName("avatar")
    public String avatar;

    /**
     * 用户类型</p>
     */
    @SerializedName("userType")
    public String userType;

    /**
     * 用户id</p>
     */
    @SerializedName("userId")
    public long userId;

    /**
     * 消息id</p>
     */
    @SerializedName("msgId")
    public long msgId;

    @Override
    public void decode(ArchiveReader archiver) throws ArchiveException {
        // Tag loop: each nextFieldId result picks a field, and a result of zero or below ends the
        // record. Unknown tags go to archiver.skip(), and a field whose tag is absent keeps its
        // constructor default.
        while (true) {
            int tag = archiver.nextFieldId();
            if (tag <= 0)
                break;
            switch (tag) {
                case 2633:
                    // Tag 2633 is the same tag MessageItem and MessageList use for isPresent, so
                    // the archive can override the constructor's value here.
                    isPresent = archiver.readBoolean();
                    break;
                case 3269:
                    this.userLevel = archiver.readString();
                    break;
                // Title uses tag 14057, the same number MessageItem gives its title.
                case 14057:
                    this.title = archiver.readString();
                    break;
                case 14767:
                    this.vipIcon = archiver.readString();
                    break;
                case 32282:
                    this.feedCount = archiver.readInt();
                    break;
                case 32812:
                    // addTime is an int under tag 32812, separate from the string addTimeStr under
                    // tag 56503; each is filled only by its own tag.
                    this.addTime = archiver.readInt();
                    break;
                case 34365:
                    this.userType = archiver.readString();
                    break;
                case 34441:
                    this.userIdStr = archiver.readString();
                    break;
                case 36342:
                    // userId and msgId are longs and are read with readLong; the parcel path pairs
                    // writeLong with readLong in the same way.
                    this.userId = archiver.readLong();
                    break;
                case 47365:
                    this.avatarLocLink = archiver.readString();
                    break;
                case 55534:
                    this.avatar = archiver.readString();
                    break;
                case 56503:
                    this.addTimeStr = archiver.readString();
                    break;
                case 57390:
                    this.msgId = archiver.readLong();
                    break;
                case 60184:
                    this.fansCount = archiver.readInt();
                    break;
                default:
                    archiver.skip();
                    break;
            }
        }
        return;
    }

    /**
     * Reads the tag-value pairs written by writeToParcel until a -1 tag. Example: the int 36342,
     * then the long 42, then -1 give an alert with userId 42 and every other field at its default,
     * with isPresent true.
     */
    public static final Parcelable.Creator<RedAlert> CREATOR = new Parcelable.Creator<RedAlert>() {

        @Override
        public RedAlert createFromParcel(Parcel in) {
            // Starting from the no-arg constructor means isPresent is true until tag 2633
            // overwrites it.
            RedAlert obj = new RedAlert();
            while (true) {
                int flag = in.readInt();
                if (flag == -1)
                    break;
                switch (flag) {
                    case 2633:
                        // Booleans travel as ints; only 1 reads back as true.
                        obj.isPresent = in.readInt() == 1;
                        break;
                    case 3269:
                        obj.userLevel = in.readString();
                        break;
                    case 14057:
                        obj.title = in.readString();
                        break;
                    case 14767:
                        obj.vipIcon = in.readString();
                        break;
                    case 32282:
                        obj.feedCount = in.readInt();
                        break;
                    case 32812:
                        obj.addTime = in.readInt();
                        break;
                    case 34365:
                        obj.userType = in.readString();
                        break;
                    case 34441:
                        obj.userIdStr = in.readString();
                        break;
                    case 36342:
                        obj.userId = in.readLong();
                        break;
                    case 47365:
                        obj.avatarLocLink = in.readString();
                        break;
                    case 55534:
                        obj.avatar = in.readString();
                        break;
                    case 56503:
                        obj.addTimeStr = in.readString();
                        break;
                    case 57390:
                        obj.msgId = in.readLong();
                        break;
                    case 60184:
                        obj.fansCount = in.readInt();
                        break;
                }
            }
            return obj;
        }

        @Override
        public RedAlert[] newArray(int size) {
            return new RedAlert[size];
        }
    };

    /**
     * Writes each field as tag then value and ends with -1. The order differs from the readers'
     * switch, which works because reading goes by tag. Each value must still use the write call
     * matching its reader, such as writeLong for userId and msgId, or the stream shifts.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(34441);
        parcel.writeString(this.userIdStr);
        parcel.writeInt(56503);
        parcel.writeString(this.addTimeStr);
        parcel.writeInt(14767);
        parcel.writeString(this.vipIcon);
        parcel.writeInt(3269);
        parcel.writeString(this.userLevel);
        parcel.writeInt(60184);
        parcel.writeInt(this.fansCount);
        parcel.writeInt(32282);
        parcel.writeInt(this.feedCount);
        parcel.writeInt(32812);
        parcel.writeInt(this.addTime);
        parcel.writeInt(47365);
        parcel.writeString(this.avatarLocLink);
        parcel.writeInt(14057);
        parcel.writeString(this.title);
        parcel.writeInt(55534);
        parcel.writeString(this.avatar);
        parcel.writeInt(34365);
        parcel.writeString(this.userType);
        parcel.writeInt(36342);
        parcel.writeLong(this.userId);
        parcel.writeInt(57390);
        parcel.writeLong(this.msgId);
        // Terminator that ends the CREATOR loop.
        parcel.writeInt(-1);
    }

    /**
     * CREATOR builds on this constructor, so tags absent from a parcel leave these values.
     */
    public RedAlert() {
        this.isPresent = true;
        this.userIdStr = "";
        this.addTimeStr = "";
        this.vipIcon = "";
        this.userLevel = "";
        this.fansCount = 0;
        this.feedCount = 0;
        this.addTime = 0;
        this.avatarLocLink = "";
        this.title = "";
        this.avatar = "";
        this.userType = "";
        this.userId = 0;
        this.msgId = 0;
    }

    /**
     * Identical defaults except isPresent, which ARCHIVE_CREATOR sets to false for flags other
     * than 61979.
     */
    public RedAlert(boolean isReady) {
        this.isPresent = isReady;
        this.userIdStr = "";
        this.addTimeStr = "";
        this.vipIcon = "";
        this.userLevel = "";
        this.fansCount = 0;
        this.feedCount = 0;
        this.addTime = 0;
        this.avatarLocLink = "";
        this.title = "";
        this.avatar = "";
        this.userType = "";
        this.userId = 0;
        this.msgId = 0;
    }
}
