/*
 * Model carrying a mobile number, an int verifyCode and two token strings, token and newToken,
 * plus isPresent. Instances come from an archive through DECODER and decode, or from a Parcel
 * through CREATOR. writeToParcel writes every field under the same int keys the readers use and
 * ends with -1. Unlike the account-binding models, it has no DPObject conversion.
 */
package com.dianping.lite.account.nativelogin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.archive.ModelFactory;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class MobileVerifyInfo extends BasicModel
{
    /**
     * Factory for archive reads. The matching type key yields a present instance, and any other
     * key one with isPresent false.
     */
    public static final ModelFactory<MobileVerifyInfo> DECODER = new ModelFactory() {
        public MobileVerifyInfo[] newArray(int i) {
            return new MobileVerifyInfo[i];
        }

        public MobileVerifyInfo create(int i) {
            if (i == 64299) {
                return new MobileVerifyInfo();
            } else {
                return new MobileVerifyInfo(false);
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
    
    @SerializedName("mobile")
    public String mobile;

    /**
     * Held as an int, so leading zeros are not kept: 0123 and 123 are the same value here.
     */
    @SerializedName("verifyCode")
    public int verifyCode;

    @SerializedName("newToken")
    public String newToken;

    @SerializedName("token")
    public String token;

    @Override
    public void decode(ArchiveReader reader) throws ArchiveException {
        // Five keys map to fields. A key of zero or less ends the object, and skipAny consumes the
        // value of any other key so the next key is read from the right place.
        while (true) {
            int j = reader.readMemberHash();
            if (j <= 0) {
                return;
            }
            if (j != 2633) {
                if (j != 20712) {
                    if (j != 39697) {
                        if (j != 52490) {
                            if (j != 56588) {
                                 reader.skipAny();
                            } else  {
                                this.newToken = reader.readString();
                            } 
                        } else {
                            this.token = reader.readString();
                        }
                    } else {
                        this.verifyCode = reader.readInt();
                    }
                } else {
                    this.mobile = reader.readString();
                }
            } else {
                this.isPresent = reader.readBoolean();
            }
        }
    }

    public static final Parcelable.Creator<MobileVerifyInfo> CREATOR = new Parcelable.Creator() {
        public MobileVerifyInfo[] createArray(int i) {
            return new MobileVerifyInfo[i];
        }

        public MobileVerifyInfo readFromParcel(Parcel parcel) {
            // Starts from a present object with empty strings and a zero code. Each recognised key
            // overwrites one field until the -1 marker ends the loop.
            MobileVerifyInfo obj = new MobileVerifyInfo();
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return obj;
                }
                if (readInt != 2633) {
                    if (readInt != 20712) {
                        if (readInt != 39697) {
                            if (readInt != 52490) {
                                if (readInt != 56588) {
                                    
                                } else  {
                                    obj.newToken = parcel.readString();
                                } 
                            } else {
                                obj.token = parcel.readString();
                            }
                        } else {
                            obj.verifyCode = parcel.readInt();
                        }
                    } else {
                        obj.mobile = parcel.readString();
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

        parcel.writeInt(20712);
        parcel.writeString(this.mobile);      

        parcel.writeInt(39697);
        parcel.writeInt(this.verifyCode);      

        // newToken is written before token, unlike the order of decode's branches. This works
        // because readFromParcel matches on each key, not on position.
        parcel.writeInt(56588);
        parcel.writeString(this.newToken);      

        parcel.writeInt(52490);
        parcel.writeString(this.token);      

        parcel.writeInt(-1);
    }

    /**
     * Every string starts empty and verifyCode at zero, so a fresh object has no null fields.
     */
    public MobileVerifyInfo() {
        this.isPresent = true;
        this.mobile="";
        this.verifyCode=0;
        this.newToken="";
        this.token="";
    }
    
    public MobileVerifyInfo(boolean isPresent) {
        this.isPresent = isPresent;
        this.mobile="";
        this.verifyCode=0;
        this.newToken="";
        this.token="";
    }
}
