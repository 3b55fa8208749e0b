/*
 * Holds two arrays of TagItem, one under the JSON name priorityList and one under list, and
 * carries them through Gson, the archive reader and Android parcels. Each array is rebuilt element
 * by element through TagItem's CREATOR or archiveCreator, and both start empty, so neither is null
 * after construction.
 */
package com.dianping.lite.message.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveCreator;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class TagGroup extends BasicModel {


    /**
     * priorityList
     */
    @SerializedName("priorityList")
    public TagItem[] priorityTagList;

    /**
     * list
     */
    @SerializedName("list")
    public TagItem[] tagList;

    /**
     * Reads key/value pairs until -1; keys 29208 and 9370 each take a whole TagItem array, and the
     * -1 inside each nested item ends only that item.
     */
    public static final Parcelable.Creator<TagGroup> CREATOR = new Parcelable.Creator() {
        public TagGroup[] newArray(int size) {
            return new TagGroup[size];
        }

        public TagGroup createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public TagGroup readFromParcel(Parcel source) {
            TagGroup obj = new TagGroup();

            while (true) {
                int m;
                if ((m = source.readInt()) == -1) {
                    return obj;
                }

                switch (m) {
                    case 29208:
                        obj.priorityTagList = source.createTypedArray(TagItem.CREATOR);
                        break;
                    case 9370:
                        obj.tagList = source.createTypedArray(TagItem.CREATOR);
                        break;
                    case 2633:
                        obj.isPresent = source.readInt() == 1;
                }
            }
        }
    };

    public static final ArchiveCreator<TagGroup> ARCHIVE_CREATOR = new ArchiveCreator() {
        public TagGroup[] createArray(int size) {
            return new TagGroup[size];
        }

        public TagGroup createInstance(int flags) {
            // Flag 44220 returns the default group with isPresent true; any other flag gives
            // isPresent false.
            return flags == 44220 ? new TagGroup() : new TagGroup(false);
        }

        public Object[] newArray(int flags) {
            return this.createArray(flags);
        }

        public Object create(int flags) {
            return this.createInstance(flags);
        }
    };

    public TagGroup() {
        this.isPresent = true;
        this.priorityTagList = new TagItem[0];
        this.tagList = new TagItem[0];
    }

    public TagGroup(boolean initStatus) {
        this.isPresent = initStatus;
        this.priorityTagList = new TagItem[0];
        this.tagList = new TagItem[0];
    }


    /**
     * Loops until readFieldHash returns zero or less, reads both arrays through
     * TagItem.archiveCreator and hands unknown keys to skipAny.
     */
    @Override
    public void decode(ArchiveReader reader) throws ArchiveException {
        while (true) {
            int m;
            if ((m = reader.readFieldHash()) <= 0) {
                return;
            }
            switch (m) {
                case 29208:
                    this.priorityTagList = reader.readArray(TagItem.archiveCreator);
                    break;
                case 9370:
                    this.tagList = reader.readArray(TagItem.archiveCreator);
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
     * Writes isPresent, the priority array and the plain array, each after its key, then -1; key
     * 9370 is the same key MessagePage uses for its list.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(29208);
        out.writeTypedArray(this.priorityTagList, flags);
        out.writeInt(9370);
        out.writeTypedArray(this.tagList, flags);
        out.writeInt(-1);
    }
}
