/*
 * Model for an account-binding result: a shouldShow flag and an array of AccountBind entries, plus
 * isPresent. Like AccountBind, it is read from an archive, copied through a Parcel and converted
 * to a DPObject. For each element of bindList it hands off to AccountBind's DECODER, CREATOR and
 * toDPObjectArray.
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

public class AccountBindResult extends BasicModel
{
    /**
     * Factory for archive reads. The matching type key yields a present instance, and any other
     * key one marked absent.
     */
    public static final ModelFactory<AccountBindResult> DECODER = new ModelFactory() {
        public AccountBindResult[] newArray(int i) {
            return new AccountBindResult[i];
        }

        public AccountBindResult create(int i) {
            if (i == 24173) {
                return new AccountBindResult();
            } else {
                return new AccountBindResult(false);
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
    
    @SerializedName("shouldShow")
    public boolean shouldShow;

    @SerializedName("bindList")
    public AccountBind[] bindList;

    @Override
    public void decode(ArchiveReader reader) throws ArchiveException {
        // Loops over member keys until readMemberHash gives zero or less. Unknown keys are skipped
        // so the stream stays aligned.
        while (true) {
            int j = reader.readMemberHash();
            if (j <= 0) {
                return;
            }
            if (j != 2633) {
                if (j != 18972) {
                    if (j != 32077) {
                         reader.skipAny();
                    } else  {
                        // Each array element is built by AccountBind.DECODER and filled by
                        // AccountBind.decode.
                        this.bindList = reader.readArray(AccountBind.DECODER);
                    } 
                } else {
                    this.shouldShow = reader.readBoolean();
                }
            } else {
                this.isPresent = reader.readBoolean();
            }
        }
    }

    public static final Parcelable.Creator<AccountBindResult> CREATOR = new Parcelable.Creator() {
        public AccountBindResult[] createArray(int i) {
            return new AccountBindResult[i];
        }

        public AccountBindResult readFromParcel(Parcel parcel) {
            // Starts with shouldShow false and an empty bindList. Each is replaced only if its key
            // appears before the -1 marker.
            AccountBindResult obj = new AccountBindResult();
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return obj;
                }
                if (readInt != 2633) {
                    if (readInt != 18972) {
                        if (readInt != 32077) {
                            
                        } else  {
                            // Pairs with writeTypedArray in writeToParcel and builds each element
                            // with AccountBind.CREATOR.
                            obj.bindList = parcel.createTypedArray(AccountBind.CREATOR);
                        } 
                    } else {
                        obj.shouldShow = parcel.readInt() == 1;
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
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent?1:0);      

        parcel.writeInt(18972);
        parcel.writeInt(this.shouldShow?1:0);      

        parcel.writeInt(32077);
        // writeTypedArray also accepts a null bindList, and createTypedArray then reads it back as
        // null.
        parcel.writeTypedArray(this.bindList, flags);      

        parcel.writeInt(-1);
    }


    public DPObject toDPObject() {
        // Because toDPObjectArray returns null for an empty array, an empty bindList becomes a
        // null BindList entry here, not an empty one.
        return new DPObject("AccountBindResult").edit()
                .put("isPresent",this.isPresent)
                .put("ShouldShow",this.shouldShow)
                .put("BindList",AccountBind.toDPObjectArray(this.bindList))
                .build();
    }

    /**
     * bindList starts as an empty array, so it is non-null until a decode or parcel read sets it.
     */
    public AccountBindResult() {
        this.isPresent = true;
        this.shouldShow=false;
        this.bindList=new AccountBind[0];
    }
    
    public AccountBindResult(boolean isPresent) {
        this.isPresent = isPresent;
        this.shouldShow=false;
        this.bindList=new AccountBind[0];
    }

    public AccountBindResult(boolean isPresent, int i) {
        this.isPresent = isPresent;
        this.shouldShow=false;
        this.bindList=new AccountBind[0];
    }
}
