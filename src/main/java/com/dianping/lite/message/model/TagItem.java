/*
 * Holds one tag entry made of eight string fields, three ints and a string array, carried through
 * Gson by JSON name, through an ArchiveReader by integer key, and through an Android Parcel as
 * key/value pairs ended by -1. The parcel and archive readers share the same keys, and each key
 * keeps the value type the writer uses; for example 45244 is a string array in all three paths.
 * Both constructors leave every string empty, every int zero and depends a zero-length array.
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
 * The JSON mapping follows the annotations, not the Java names: countSuffix maps to "countSuf" and
 * bizId to "bizid", so renaming a field does not change its JSON name.
 */
public class TagItem extends BasicModel {

    /**
     * level
     */
    @SerializedName("level")
    public int level;

    /**
     * bizid
     */
    @SerializedName("bizid")
    public String bizId;

    /**
     * tagId
     */
    @SerializedName("tagId")
    public String tagId;

    /**
     * showText
     */
    @SerializedName("showText")
    public String showText;

    /**
     * parentTagId
     */
    @SerializedName("parentTagId")
    public String parentTagId;

    /**
     * version
     */
    @SerializedName("version")
    public String version;

    /**
     * depends
     */
    @SerializedName("depends")
    public String[] depends;


    /**
     * countText
     */
    @SerializedName("countText")
    public String countText;

    /**
     * countMax
     */
    @SerializedName("countMax")
    public int countMax;

    /**
     * countSuf
     */
    @SerializedName("countSuf")
    public String countSuffix;

    /**
     * showCount
     */
    @SerializedName("showCount")
    public int showCount;

    /**
     * extData
     */
    @SerializedName("extData")
    public String extData;
    /**
     * Starts from a default TagItem and reads key/value pairs until -1; the string fields use
     * readString, the three ints use readInt and depends uses createStringArray.
     */
    public static final Parcelable.Creator<TagItem> CREATOR = new Parcelable.Creator() {
        public TagItem[] newArray(int size) {
            return new TagItem[size];
        }

        public TagItem createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public TagItem readFromParcel(Parcel source) {
            TagItem obj = new TagItem();

            while (true) {
                int m;
                if ((m = source.readInt()) == -1) {
                    return obj;
                }

                switch (m) {
                    case 19683:
                        obj.parentTagId = source.readString();
                        break;
                    case 38941:
                        obj.extData = source.readString();
                        break;
                    case 24312:
                        obj.tagId = source.readString();
                        break;
                    case 45244:
                        // createStringArray reads back the length and strings that
                        // writeStringArray stored; a null array written on the other side comes
                        // back as null and replaces the empty default.
                        obj.depends = source.createStringArray();
                        break;
                    case 65408:
                        obj.showCount = source.readInt();
                        break;
                    case 41629:
                        obj.bizId = source.readString();
                        break;
                    case 49848:
                        obj.countText = source.readString();
                        break;
                    case 52373:
                        obj.version = source.readString();
                        break;
                    case 26488:
                        obj.countSuffix = source.readString();
                        break;
                    case 40024:
                        obj.countMax = source.readInt();
                        break;
                    case 56898:
                        obj.showText = source.readString();
                        break;
                    case 44858:
                        obj.level = source.readInt();
                        break;
                    // isPresent uses the 1/0 int convention, so only 1 restores true.
                    case 2633:
                        obj.isPresent = source.readInt() == 1;
                }
            }
        }
    };
    public static final ArchiveCreator<TagItem> archiveCreator = new ArchiveCreator() {
        public TagItem[] createArray(int size) {
            return new TagItem[size];
        }

        public TagItem createInstance(int flags) {
            // Only flag 9227 gives a default TagItem; any other value, for example 0, gives one
            // with isPresent false until key 2633 is read.
            return flags == 9227 ? new TagItem() : new TagItem(false);
        }

        public Object[] newArray(int flags) {
            return this.createArray(flags);
        }

        public Object create(int flags) {
            return this.createInstance(flags);
        }
    };
    /**
     * depends starts as an empty array, so code that loops over it works even when no key 45244
     * arrives.
     */
    public TagItem() {
        this.isPresent = true;
        this.level = 0;
        this.parentTagId = "";
        this.bizId = "";
        this.countMax = 0;
        this.countSuffix = "";
        this.countText = "";
        this.extData = "";
        this.showCount = 0;
        this.tagId = "";
        this.showText = "";
        this.version = "";
        this.depends = new String[0];
    }

    /**
     * Differs from the no-arg constructor only in taking isPresent from initStatus.
     */
    public TagItem(boolean initStatus) {
        this.isPresent = initStatus;
        this.level = 0;
        this.parentTagId = "";
        this.bizId = "";
        this.countMax = 0;
        this.countSuffix = "";
        this.countText = "";
        this.extData = "";
        this.showCount = 0;
        this.tagId = "";
        this.showText = "";
        this.version = "";
        this.depends = new String[0];
    }

    /**
     * Loops until readFieldHash returns zero or less and dispatches on the same keys as the parcel
     * reader; readStringArray fills depends, and unknown keys go to skipAny instead of ending the
     * loop.
     */
    @Override
    public void decode(ArchiveReader reader) throws ArchiveException {
        while (true) {
            int m;
            if ((m = reader.readFieldHash()) <= 0) {
                return;
            }

            switch (m) {
                case 19683:
                    this.parentTagId = reader.readString();
                    break;
                case 38941:
                    this.extData = reader.readString();
                    break;
                case 24312:
                    this.tagId = reader.readString();
                    break;
                case 45244:
                    this.depends = reader.readStringArray();
                    break;
                case 65408:
                    this.showCount = reader.readInt();
                    break;
                case 41629:
                    this.bizId = reader.readString();
                    break;
                case 49848:
                    this.countText = reader.readString();
                    break;
                case 52373:
                    this.version = reader.readString();
                    break;
                case 26488:
                    this.countSuffix = reader.readString();
                    break;
                case 40024:
                    this.countMax = reader.readInt();
                    break;
                case 56898:
                    this.showText = reader.readString();
                    break;
                case 44858:
                    this.level = reader.readInt();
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
     * Writes every field after its key, starting with isPresent and ending with depends and then
     * -1; the readers do not depend on this order, but they do depend on the value type written
     * for each key.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(44858);
        out.writeInt(this.level);
        out.writeInt(19683);
        out.writeString(this.parentTagId);
        out.writeInt(41629);
        out.writeString(this.bizId);
        out.writeInt(40024);
        out.writeInt(this.countMax);
        out.writeInt(26488);
        out.writeString(this.countSuffix);
        out.writeInt(49848);
        out.writeString(this.countText);
        out.writeInt(38941);
        out.writeString(this.extData);
        out.writeInt(65408);
        out.writeInt(this.showCount);
        out.writeInt(24312);
        out.writeString(this.tagId);
        out.writeInt(56898);
        out.writeString(this.showText);
        out.writeInt(52373);
        out.writeString(this.version);
        out.writeInt(45244);
        out.writeStringArray(this.depends);
        out.writeInt(-1);
    }
}
