package com.dianping.lite.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveCreator;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFormat;
import com.dianping.archive.ArchiveReader;
import com.dianping.model.BasicModel;

/**
 * A city of the city list. id names it; code keys the list's incremental updates, whose
 * operation is 1 to add or replace and 2 to remove. Cities sort by sortIndex and are grouped
 * and indexed by their first character.
 */
public class City extends BasicModel {
    public static final int TYPE = ArchiveFormat.hash16("City");
    private static final int ID = ArchiveFormat.hash16("ID");
    private static final int NAME = ArchiveFormat.hash16("Name");
    private static final int ENGLISH_NAME = ArchiveFormat.hash16("EnglishName");
    private static final int AREA_NAME = ArchiveFormat.hash16("AreaName");
    private static final int FIRST_CHAR = ArchiveFormat.hash16("FirstChar");
    private static final int CODE = ArchiveFormat.hash16("Code");
    private static final int GROUP = ArchiveFormat.hash16("Group");
    private static final int SORT_INDEX = ArchiveFormat.hash16("SortIndex");
    private static final int OPERATION = ArchiveFormat.hash16("Operation");
    private static final int IS_FOREIGN = ArchiveFormat.hash16("IsForeign");
    private static final int IS_PRESENT = ArchiveFormat.hash16("isPresent");

    public static final ArchiveCreator<City> ARCHIVE_CREATOR = new ArchiveCreator<City>() {
        @Override
        public City createInstance(int type) {
            return type == TYPE ? new City() : new City(false);
        }

        @Override
        public City[] createArray(int size) {
            return new City[size];
        }
    };

    public static final ArchiveCreator<City> DECODER = ARCHIVE_CREATOR;

    public int id;
    public String name;
    public String englishName;
    public String areaName;
    public String firstChar = "";
    public int code;
    public String group;
    public int sortIndex;
    public int operation;
    public boolean isForeign;
    /** False for a placeholder city that is no real choice. */
    public boolean isValid;
    /** True for the city the device was located in. */
    public boolean located;

    public City() {
        this(true);
    }

    public City(boolean isPresent) {
        this.isPresent = isPresent;
        this.isValid = isPresent;
    }

    /**
     * The int argument is ignored, as in the other models.
     */
    public City(boolean isPresent, int unused) {
        this(isPresent);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public String getGroup() {
        return group;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public int getOperation() {
        return operation;
    }

    public String getFirstChar() {
        return firstChar;
    }

    public String getFirstLetter() {
        return firstChar;
    }

    public boolean isForeign() {
        return isForeign;
    }

    public boolean isOverseas() {
        return isForeign;
    }

    public boolean isLocalCity() {
        return !isForeign;
    }

    @Override
    public void decode(ArchiveReader reader) throws ArchiveException {
        for (int hash = reader.readMemberHash(); hash > 0; hash = reader.readMemberHash()) {
            if (hash == ID) {
                id = reader.readInt();
            } else if (hash == NAME) {
                name = reader.readString();
            } else if (hash == ENGLISH_NAME) {
                englishName = reader.readString();
            } else if (hash == AREA_NAME) {
                areaName = reader.readString();
            } else if (hash == FIRST_CHAR) {
                firstChar = reader.readString();
            } else if (hash == CODE) {
                code = reader.readInt();
            } else if (hash == GROUP) {
                group = reader.readString();
            } else if (hash == SORT_INDEX) {
                sortIndex = reader.readInt();
            } else if (hash == OPERATION) {
                operation = reader.readInt();
            } else if (hash == IS_FOREIGN) {
                isForeign = reader.readBoolean();
            } else if (hash == IS_PRESENT) {
                isPresent = reader.readBoolean();
            } else {
                reader.skipAny();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(isPresent ? 1 : 0);
        out.writeInt(isValid ? 1 : 0);
        out.writeInt(located ? 1 : 0);
        out.writeInt(id);
        out.writeString(name);
        out.writeString(englishName);
        out.writeString(areaName);
        out.writeString(firstChar);
        out.writeInt(code);
        out.writeString(group);
        out.writeInt(sortIndex);
        out.writeInt(operation);
        out.writeInt(isForeign ? 1 : 0);
    }

    public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            City city = new City(in.readInt() == 1);
            city.isValid = in.readInt() == 1;
            city.located = in.readInt() == 1;
            city.id = in.readInt();
            city.name = in.readString();
            city.englishName = in.readString();
            city.areaName = in.readString();
            city.firstChar = in.readString();
            city.code = in.readInt();
            city.group = in.readString();
            city.sortIndex = in.readInt();
            city.operation = in.readInt();
            city.isForeign = in.readInt() == 1;
            return city;
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
