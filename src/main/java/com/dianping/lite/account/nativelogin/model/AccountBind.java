/*
 * Model for one bound-account entry: a name, an int state and BasicModel's isPresent flag. decode
 * fills it from an archive, writeToParcel and CREATOR copy it through a Parcel, and toDPObject
 * builds a DPObject from it. In the archive and the parcel, each field is tagged by an int key
 * that the readers dispatch on, so the writer and the readers must use the same keys.
 */
package com.dianping.lite.account.nativelogin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.archive.DPObject;
import com.dianping.archive.ModelFactory;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class AccountBind extends BasicModel
{
    /**
     * Factory for archive reads. The matching type key gives a present instance, and any other key
     * gives one with isPresent false.
     */
    public static final ModelFactory<AccountBind> DECODER = new ModelFactory() {
        public AccountBind[] newArray(int i) {
            return new AccountBind[i];
        }

        public AccountBind create(int i) {
            if (i == 31979) {
                return new AccountBind();
            } else {
                return new AccountBind(false);
            }
        }

        @Override
        public Object[] createArray(int i) {
            return newArray(i);
        }

        @Override
        public Object createInstance(int i) {
            return create(i);
        }
    };
    
    @SerializedName("name")
    public String name;

    @SerializedName("state")
    public int state;

    @Override
    public void decode(ArchiveReader reader) throws ArchiveException {
        // Reads key-value pairs until readMemberHash returns zero or less. Known keys fill one
        // field each, and skipAny consumes the value of any other key so later members stay
        // aligned.
        while (true) {
            int j = reader.readMemberHash();
            if (j <= 0) {
                return;
            }
            if (j != 2633) {
                if (j != 53430) {
                    if (j != 61071) {
                         reader.skipAny();
                    } else  {
                        this.name = reader.readString();
                    } 
                } else {
                    this.state = reader.readInt();
                }
            } else {
                this.isPresent = reader.readBoolean();
            }
        }
    }

    public static final Parcelable.Creator<AccountBind> CREATOR = new Parcelable.Creator() {
        public AccountBind[] createArray(int i) {
            return new AccountBind[i];
        }

        public AccountBind readFromParcel(Parcel parcel) {
            // Starts from the no-argument constructor, so isPresent is true and name is empty
            // until a key sets them. Reading stops at the -1 marker that writeToParcel writes
            // last.
            AccountBind obj = new AccountBind();
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return obj;
                }
                if (readInt != 2633) {
                    if (readInt != 53430) {
                        if (readInt != 61071) {
                            
                        } else  {
                            obj.name = parcel.readString();
                        } 
                    } else {
                        obj.state = parcel.readInt();
                    }
                } else {
                    obj.isPresent = parcel.readInt() == 1;
                }
            }
        }

        @Override
        public Object[] newArray(int i) {
            return createArray(i);
        }

        @Override
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

    };
    
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each field is written as a key followed by its value, ending with -1. The order is free
        // because the reader matches on keys, but each key here needs a branch in readFromParcel.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent?1:0);      

        parcel.writeInt(61071);
        parcel.writeString(this.name);      

        parcel.writeInt(53430);
        parcel.writeInt(this.state);      

        parcel.writeInt(-1);
    }

    /**
     * A null or empty input gives null, not an empty array. Null slots stay null at the same
     * index, so a two-element array with a null second entry maps to a DPObject and a null.
     */
    public static DPObject[] toDPObjectArray(AccountBind[] arr) {
        if (arr == null || arr.length <= 0) {
            return null;
        }
        DPObject[] results = new DPObject[arr.length];
        for (int i = 0, len = arr.length; i < len; i++) {
            if (arr[i] != null) {
                results[i] = arr[i].toDPObject();
            } else {
                results[i] = null;
            }
        }

        return results;
    }

    public DPObject toDPObject() {
        // The DPObject uses the capitalised names Name and State, while isPresent keeps its field
        // spelling.
        return new DPObject("AccountBind").edit()
                .put("isPresent",this.isPresent)
                .put("Name",this.name)
                .put("State",this.state)
                .build();
    }

    /**
     * Strings start empty and state at zero rather than null. readFromParcel uses this form, so
     * parceled objects begin as present.
     */
    public AccountBind() {
        this.isPresent = true;
        this.name="";
        this.state=0;
    }
    
    public AccountBind(boolean isPresent) {
        this.isPresent = isPresent;
        this.name="";
        this.state=0;
    }
}
